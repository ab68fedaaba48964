package com.norralix.eventsbox.speedMeetings;

import android.content.Context;

import com.norralix.eventsbox.api.ParseLocalTime;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * A 1-to-1 meetings session from mm_get_sessions. Not stored: the screens keep the parsed
 * sessions in memory. notisManage and notisFeedback are badge counters the app computes from the
 * meetings list (requests to answer, meetings waiting for feedback).
 */
public class SPSession implements Serializable {

    private int id = 0;
    private String name = "";
    private int type = 0;
    private int type_exhibitor = 0;
    private int closed = 0;
    private int auto_accept_requests = 0;
    private int max_meetings_user = 0;
    private int publish_agenda = 0;
    private int show_suggestions = 0;
    private int videocall_activated = 0;
    private boolean finished = false;
    private int notisManage = 0;
    private int notisFeedback = 0;

    public SPSession() {
    }

    /**
     * Missing keys keep the defaults. The session counts as finished when it carries an end
     * ("date_end" and "time_end") that, in device time, is already before the event's current
     * server time.
     */
    public SPSession(JSONObject obj, Context context) {
        setId(obj.optInt("id", 0));
        name = obj.optString("name", "");
        type = obj.optInt("type", 0);
        type_exhibitor = obj.optInt("type_exhibitor", 0);
        closed = obj.optInt("closed", 0);
        auto_accept_requests = obj.optInt("auto_accept_requests", 0);
        max_meetings_user = obj.optInt("max_meetings_user", 0);
        publish_agenda = obj.optInt("publish_agenda", 0);
        show_suggestions = obj.optInt("show_suggestions", 0);
        videocall_activated = obj.optInt("videocall_activated", 0);

        String dateEnd = obj.optString("date_end", "");
        String timeEnd = obj.optString("time_end", "");
        if (!dateEnd.isEmpty() && !timeEnd.isEmpty()) {
            try {
                Date end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .parse(ParseLocalTime.changeDateToLocal(context, dateEnd + " " + timeEnd));
                finished = PreferencesApp.getServerDateDate(context).after(end);
            } catch (ParseException ignored) {
                // An unreadable end leaves the session open.
            }
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getType_exhibitor() {
        return type_exhibitor;
    }

    public int getClosed() {
        return closed;
    }

    public int getAuto_accept_requests() {
        return auto_accept_requests;
    }

    public int getMax_meetings_user() {
        return max_meetings_user;
    }

    public int getPublish_agenda() {
        return publish_agenda;
    }

    public int getShow_suggestions() {
        return show_suggestions;
    }

    public int getVideocall_activated() {
        return videocall_activated;
    }

    public boolean isFinished() {
        return finished;
    }

    public int getNotisManage() {
        return notisManage;
    }

    public void setNotisManage(int notisManage) {
        this.notisManage = notisManage;
    }

    /**
     * Meetings waiting for feedback count only while the event has meeting feedback turned on.
     */
    public int getNotisFeedback(Context context) {
        return PreferencesNorralix.getMeetingsFeedbackActivated(context) == 1 ? notisFeedback : 0;
    }

    public void setNotisFeedback(int notisFeedback) {
        this.notisFeedback = notisFeedback;
    }
}
