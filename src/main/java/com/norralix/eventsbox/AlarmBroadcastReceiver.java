package com.norralix.eventsbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.notifications.NotificationUtils;
import com.norralix.eventsbox.notifications.NotisActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Receives the reminders that NotificationUtils schedules: an agenda session about to start
 * (extras id, name, date) and the end of a 1-to-1 meeting (the same plus state 2 and event), which
 * asks for feedback. Tapping the notification opens the matching module through NotisActivity.
 */
public class AlarmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String name = intent.getStringExtra("name");
        String date = intent.getStringExtra("date");
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

        Intent open = new Intent(context, NotisActivity.class);
        open.putExtra("event", String.valueOf(intent.getIntExtra("event", PreferencesNorralix.getIdEvent(context))));

        NotificationUtils notificationUtils = new NotificationUtils(context);

        if (intent.getIntExtra("state", 0) == 2) {
            open.putExtra("type", "feedback");
            notificationUtils.showNotificationNoti(name, context.getResources().getString(R.string.alarm_meeting_feedback), timeStamp, open);
        } else {
            open.putExtra("type", "agenda");
            notificationUtils.showNotificationAgenda(context.getResources().getString(R.string.alarm_agenda_start, name, date), timeStamp, open);
        }
    }
}
