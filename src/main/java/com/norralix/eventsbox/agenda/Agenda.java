/*
 * Models one agenda session: it is built either empty or from a server JSON object. The JSON
 * constructor also writes rows through DAOs and sets or removes slot reminder alarms. Which JSON
 * shape it reads depends on whether the stored token is empty. Dates and times are kept as server
 * strings and passed through ParseLocalTime.changeDateToLocal on demand, and the Date helpers
 * parse that result with the pattern yyyy-MM-dd HH:mm:ss. Speaker, moderator and sponsor ids are
 * held as comma-separated strings and resolved against the database only when asked, while
 * getMy(Context) works out whether the user has the session from limited, price, inscription and
 * the stored favourites.
 */
package com.norralix.eventsbox.agenda;

import android.content.Context;
import android.text.TextUtils;

import com.norralix.eventsbox.agendaRooms.AgendaRoom;
import com.norralix.eventsbox.agendaRooms.AgendaRoomDAOImplem;
import com.norralix.eventsbox.api.ParseLocalTime;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesFavs;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.SpeakersDAOImplem;
import com.norralix.eventsbox.dao.SponsorDAOImplem;
import com.norralix.eventsbox.model.AgendaSlot;
import com.norralix.eventsbox.model.Speaker;
import com.norralix.eventsbox.model.Sponsor;
import com.norralix.eventsbox.notifications.NotificationUtils;
import com.norralix.eventsbox.speedMeetings.SpeedMeeting;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances compare equal by id alone (see equals), so lists of agendas can be searched or
 * deduplicated with a bare Agenda whose id is set.
 */
public class Agenda implements Serializable{

    /**
     * Column names for the Agenda database table; several differ from both the field names and the
     * JSON keys read in the constructor, e.g. COLUMN_DESC is "desc_agenda" and COLUMN_MY_RATED is
     * "my_rated" while the field is my_rate.
     */
    public static final String TABLE_NAME = "Agenda";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_EVENT = "id_event";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_DESC = "desc_agenda";
    public static final String COLUMN_LOCATION = "location";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_DATE_END = "date_end";
    public static final String COLUMN_TIME_START = "time_start";
    public static final String COLUMN_TIME_END = "time_end";
    public static final String COLUMN_MY = "my";
    public static final String COLUMN_CATEGORIES = "categories";
    public static final String COLUMN_RATED = "rated";
    public static final String COLUMN_TIMES_RATED = "times_rated";
    public static final String COLUMN_MY_RATED= "my_rated";
    public static final String COLUMN_LIST_SPEAKERS = "list_speakers";
    public static final String COLUMN_LIST_MODERATORS = "list_moderators";
    public static final String COLUMN_LIST_SPONSORS = "list_sponsors";
    public static final String COLUMN_STREAMING_PLATFORM = "streaming_platform";
    public static final String COLUMN_STREAMING_CONTENT = "streaming_content";
    public static final String COLUMN_ROOM = "room";
    public static final String COLUMN_PRICE = "price";
    public static final String COLUMN_EVENT_AVAILABLE = "event_available";
    public static final String COLUMN_INSCRIPTION = "inscription";
    public static final String COLUMN_AGENDA_AVAILABLE = "agenda_available";
    public static final String COLUMN_IMAGE_STREAMING = "image_streaming";
    public static final String COLUMN_DATETIME_ORDER = "datetime_order";
    public static final String COLUMN_URL_OUT = "url_out";
    public static final String COLUMN_URL_OUT_ACTIVATED = "url_out_activated";
    public static final String COLUMN_STREAMING_ACTIVATED = "streaming_activated";
    public static final String COLUMN_QA_ACTIVATED = "qa_activated";
    public static final String COLUMN_POLL_ACTIVATED = "poll_activated";
    public static final String COLUMN_POLL_SESSION = "poll_session";
    public static final String COLUMN_QA_SESSION = "qa_session";
    public static final String COLUMN_CHANNEL = "channel";
    public static final String COLUMN_CHANNEL_ACTIVATED = "channel_activated";
    public static final String COLUMN_REACTIONS_ACTIVATED = "reactions_activated";
    public static final String COLUMN_NO_END_TIME = "no_end_time";
    public static final String COLUMN_LIST_LIMITED = "limited";
    public static final String COLUMN_LIST_CAPACITY = "capacity";
    public static final String COLUMN_LIST_ASSISTANTS = "assistants";
    public static final String COLUMN_LIST_SLOT = "slot";
    public static final String COLUMN_ORDER = "agenda_order";
    public static final String COLUMN_HIDDEN = "hidden";
    public static final String COLUMN_IN_QUEUE = "in_queue";
    public static final String COLUMN_ID_QUEUE = "id_queue";
    public static final String COLUMN_QUEUE = "queue";
    public static final String COLUMN_IMAP = "imap_point";
    public static final String COLUMN_TOTAL_QUEUE = "total_queue";

    /**
     * String fields start as "" and numeric ones as 0, so an Agenda from the empty constructor or
     * from JSON with missing keys still gives the string getters something to split and compare.
     */
    private int id = 0;
    private int id_event = 0;
    private String name = "";
    private String desc = "";
    private String location = "";
    /**
     * date and time_start hold the server's date and time parts; the local-time getters join them
     * with a single space before conversion.
     */
    private String date = "";
    /**
     * date_end is copied from date in the JSON constructor, so end values are computed on the
     * start's day.
     */
    private String date_end = "";
    private String time_start = "";
    private String time_end = "";
    /**
     * Flag set from the server's "my" key; getMy(Context) only returns it when limited is 1.
     */
    private int my = 0;
    private String categories = "";
    /**
     * selected and position are set only through their setters; neither constructor fills them.
     */
    private int selected = 0;
    private int position = 0;
    private double rated = 0.0;
    private int times_rated = 0;
    private int my_rate = 0;
    private String list_speakers = "";
    private String list_moderators = "";
    private String list_sponsors = "";
    private int room = 0;
    private double price = 0.0;
    private int event_available = 0;
    private int inscription = 0;
    private int agenda_available = 0;
    private String image_streaming = "";
    /**
     * When non-empty, getDateOrderLocal uses this full date-time string instead of date plus
     * time_start.
     */
    private String datetime_order="";

    private int url_out_activated = 0;
    private String url_out = "";

    private int reactions_activated = 0;

    private int qa_activated = 0;
    private int qa_session = 0;

    private int poll_activated = 0;
    private int poll_session = 0;

    private int channel = 0;
    private int channel_activated = 0;

    private String streaming_platform = "";
    private String streaming_content = "";

    private int streaming_activated = 0;

    private int limited = 0;
    private int capacity = 0;
    private int assistants = 0;
    private int slot = 0;

    /**
     * queue and total_queue come from top-level JSON keys, while in_queue and id_queue come from
     * the nested "in_queue" object.
     */
    private int queue = 0;
    private int in_queue = 0;
    private int total_queue = 0;
    private int id_queue = 0;

    /**
     * 1-based position of this session in the server list, set to count+1 by the JSON constructor.
     */
    private int order = 0;
    private int hidden = 0;

    private int imap = 0;

    private int no_end_time = 0;

    /**
     * pay, is_group, date_time, agendaGroup and speedMeeting are not read from JSON; they only
     * change through their setters, and speedMeeting stays null until set.
     */
    private boolean pay = false;

    private boolean is_group = false;
    private Date date_time;

    private AgendaGroup agendaGroup = new AgendaGroup();

    private SpeedMeeting speedMeeting;

    /**
     * Held lists that only change through their setters; getArrayListSpeakers and
     * getArrayListModerators build fresh lists from the database on every call instead of filling
     * these.
     */
    private ArrayList<Speaker> speakersArray = new ArrayList<>();
    private ArrayList<Speaker> moderatorsArray = new ArrayList<>();

    public Agenda(){

    }

    /**
     * count is the index of obj in the server list: it gives order and, with no token, triggers
     * the room-table wipe at index 0. getJSONArray and getJSONObject throw JSONException on
     * wrongly typed keys, and a slot time that does not match the parse pattern throws
     * ParseException. Rows inserted before either failure stay written.
     */
    public Agenda(JSONObject obj, int count, EventDatabase dbHelper, AgendaSlotDAOImplem dbAgendaSlot, Context context) throws JSONException, ParseException {
        AgendaRoomDAOImplem dbAgendaRoom;

        // The token decides which JSON layout is read below: an empty token means the layout with
        // "content", "tracks" and a nested "room" object; any other value means flat top-level
        // fields.
        String token = PreferencesNorralix.getToken(context);
        setId(obj.optInt("id", 0));

        // Example: the first item of the list (count 0) gets order 1, the third gets 3.
        setOrder(count+1);

        setDate(obj.optString("date", ""));
        setDate_end(getDate());
        setTime_start(obj.optString("time_start", ""));
        setTime_end(obj.optString("time_end", ""));
        setRated(obj.optDouble("rated", 0));
        setTimes_rated(obj.optInt("times_rated", 0));
        setMy(obj.optInt("my", 0));
        setMy_rate(obj.optInt("my_rate", 0));
        setLimited(obj.optInt("limited", 0));
        setCapacity(obj.optInt("capacity", 0));
        // Several JSON keys differ from the field names: "assistance" fills assistants,
        // "hidden_detail" fills hidden, and further down "polls_session" and "polls_activated"
        // fill the poll fields.
        setAssistants(obj.optInt("assistance", 0));
        setSlot(obj.optInt("slot", 0));
        setHidden(obj.optInt("hidden_detail", 0));
        setNo_end_time(obj.optInt("no_end_time", 0));
        setDatetime_order(obj.optString("datetime_order", ""));
        setImage_streaming(obj.optString("image_streaming", ""));
        setReactions_activated(obj.optInt("reactions_activated", 0));
        setImap(obj.optInt("imap_point", 0));
        setPrice(obj.optDouble("price", 0));
        setEvent_available(obj.optInt("event_available", 0));
        setInscription(obj.optInt("inscription", 0));
        setAgenda_available(obj.optInt("agenda_available", 0));

        setStreaming_activated(obj.optInt("streaming_activated", 0));
        setStreaming_platform(obj.optString("streaming_platform", ""));

        setQa_session(obj.optInt("qa_session", 0));
        setQa_activated(obj.optInt("qa_activated", 0));

        setPoll_session(obj.optInt("polls_session", 0));
        setPoll_activated(obj.optInt("polls_activated", 0));

        setChannel_activated(obj.optInt("channel_activated", 0));
        setChannel(obj.optInt("channel", 0));

        setTotal_queue(obj.optInt("total_queue", 0));
        setQueue(obj.optInt("queue", 0));

        // The queue membership comes in a sub-object; when it is absent in_queue and id_queue keep
        // their default 0.
        JSONObject queueJSON = obj.optJSONObject("in_queue");

        if (queueJSON != null) {
            setIn_queue(queueJSON.optInt("in_queue", 0));
            setId_queue(queueJSON.optInt("queue", 0));
        }

        setUrl_out_activated(obj.optInt("url_out_activated", 0));
        setUrl_out(obj.optString("url_out", ""));

        // An active external URL turns off streaming, Q&A, polls and channel, overriding the
        // values just read; this must run after those four setters or they would undo it.
        // Reactions are left as read. With url_out_activated 1 but an empty url_out, nothing is
        // changed.
        if (getUrl_out_activated() == 1 && !getUrl_out().equals("")) {
            setStreaming_activated(0);
            setQa_activated(0);
            setPoll_activated(0);
            setChannel_activated(0);
        }

        // Without a token, ids and lists are stored as the raw strings the server sends, and the
        // room, name and texts come from nested structures.
        if(token.equals("")){

            dbAgendaRoom = new AgendaRoomDAOImplem();

            // Forcing limited to 0 makes getMy(Context) skip the server "my" flag and decide by
            // price, inscription or favourites instead.
            setLimited(0);
            // In this layout the room id is "id_room", because "room" holds the full room object
            // inserted below.
            setRoom(obj.optInt("id_room", 0));

            setCategories(obj.optString("tracks", ""));
            setList_speakers(obj.optString("speakers", ""));
            setList_moderators(obj.optString("moderators", ""));
            setList_sponsors(obj.optString("sponsors", ""));

            // The room table is cleared only while reading the first item, so rooms from later
            // items in the same pass are added after the wipe instead of being removed.
            if(count==0) {
                dbAgendaRoom.delete(dbHelper, context);
            }
            if(obj.has("room")) {
                JSONObject roomJSON = obj.optJSONObject("room");
                if(roomJSON != null) {
                    AgendaRoom room = new AgendaRoom(roomJSON);
                    dbAgendaRoom.insert(room, dbHelper, context);
                }
            }

            // Picks the localized texts: the first entry is the default, and any entry whose
            // "lang" matches the device language overwrites it. Example: entries [es, en] on an
            // English device give the en texts; on a French device the es texts stay; if several
            // entries match, the last one wins.
            if(obj.has("content")){

                JSONArray array = obj.getJSONArray("content");
                for(int i = 0; i < array.length(); i++){
                    JSONObject content = array.getJSONObject(i);
                    String lan = content.optString("lang", "");

                    if(i==0 || lan.equals(Locale.getDefault().getLanguage())) {
                        setName(content.optString("name", ""));
                        setDesc(content.optString("desc", ""));
                        setLocation(content.optString("location", ""));
                        setStreaming_content(content.optString("streaming_content", ""));
                    }
                }
            }
        } else {
            // With a token, texts and the room id are plain top-level fields, and the id lists
            // arrive as JSON arrays that are flattened to strings below.
            setName(obj.optString("name", ""));
            setDesc(obj.optString("desc", ""));
            setLocation(obj.optString("location", ""));
            setStreaming_content(obj.optString("streaming_content", ""));
            setRoom(obj.optInt("room", 0));

            if(obj.has("categories")){
                JSONArray catArray = obj.getJSONArray("categories");
                ArrayList<Integer> list = new ArrayList<>();

                for(int i = 0; i < catArray.length(); i++){
                    int categorie = catArray.optInt(i);
                    list.add(categorie);
                }
                // List.toString with brackets removed gives ids separated by comma and space: [3,
                // 7] becomes "3, 7", unlike the TextUtils.join results below.
                setCategories(list.toString().replace("[", "").replace("]", ""));
            }

            if(obj.has("list_speakers")){
                JSONArray spkArray = obj.getJSONArray("list_speakers");
                ArrayList<Integer> list = new ArrayList<>();
                for(int i = 0; i < spkArray.length(); i++){
                    int speak = spkArray.optInt(i);
                    list.add(speak);
                }
                // TextUtils.join gives ids with no spaces, e.g. [12, 45] becomes "12,45", the form
                // getArrayListSpeakers splits and parses.
                setList_speakers(TextUtils.join(",", list));
            }

            if(obj.has("moderators")){
                JSONArray modArray = obj.getJSONArray("moderators");
                ArrayList<Integer> list = new ArrayList<>();
                for(int i = 0; i < modArray.length(); i++){
                    int mod = modArray.optInt(i);
                    list.add(mod);
                }
                setList_moderators(TextUtils.join(",", list));
            }

            if(obj.has("sponsors")){
                JSONArray modArray = obj.getJSONArray("sponsors");
                ArrayList<Integer> list = new ArrayList<>();
                for(int i = 0; i < modArray.length(); i++){
                    int mod = modArray.optInt(i);
                    list.add(mod);
                }
                setList_sponsors(TextUtils.join(",", list));
            }
        }

        // Slots are read in both layouts, after all the agenda fields are set, because the alarm
        // checks below call getMy(context) and use this object's date.
        if(obj.has("slots")){
            JSONArray slotArray = obj.getJSONArray("slots");
            for(int i = 0; i < slotArray.length(); i++){
                JSONObject o = slotArray.getJSONObject(i);

                // Each slot is tied to this agenda's id and to the agenda's date, not a date of
                // its own, so its local start is computed from that date and the slot's
                // time_start.
                AgendaSlot agSlot = new AgendaSlot();

                agSlot.setId(o.optInt("id"));
                agSlot.setId_agenda(getId());
                agSlot.setAgenda_date(getDate());
                agSlot.setTime_start(o.optString("time_start"));
                agSlot.setTime_end(o.optString("time_end"));
                agSlot.setCapacity(o.optInt("capacity"));
                agSlot.setAssistance(o.optInt("assistance"));
                agSlot.setMy(o.optInt("my"));

                dbAgendaSlot.insert(agSlot, dbHelper, context);

                NotificationUtils notificationUtils = new NotificationUtils(context);

                // Runs once per slot: when the user does not have the session by getMy(Context)'s
                // rules, any slot alarm for this agenda is removed.
                if(getMy(context) == 0){
                    notificationUtils.removeAlarmSlotAgenda(this);
                }

                // A slot the user holds gets a reminder five minutes (5 * 60 * 1000 = 300000 ms)
                // before its start, e.g. a start at 10:00:00 sets the alarm for 09:55:00.
                if(agSlot.getMy() == 1) {

                    // The local date and time are joined with a space and must match yyyy-MM-dd
                    // HH:mm:ss exactly; a time without seconds makes parse throw ParseException
                    // out of the constructor.
                    String sDate =  agSlot.getAgendaDateLocal(context)+ " "+ agSlot.getTimeStartLocal(context);
                    SimpleDateFormat formatter  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    Date date = formatter.parse(sDate);

                    // Only starts after the stored server time get an alarm, so slots already
                    // begun or past are skipped.
                    if(date.after(PreferencesApp.getServerDateDate(context))) {
                        notificationUtils.setAlarmSlotAgenda(date.getTime() - 5 * 60 * 1000,
                                this, agSlot.getTimeStartLocal(context));
                    }
                }
            }
        }
    }

    public String getDatetime_order() {
        return datetime_order;
    }

    public void setDatetime_order(String datetime_order) {
        this.datetime_order = datetime_order;
    }

    /**
     * Returns only the local date part. It uses datetime_order when present and otherwise falls
     * back to date plus time_start through getDateLocal.
     */
    public String getDateOrderLocal(Context context) {
        String finalDate;

        if(getDatetime_order().isEmpty()){
            finalDate = getDateLocal(context);
        } else {
            String dateCompleted = ParseLocalTime.changeDateToLocal(context, getDatetime_order());
            // The converted string is expected as "date time"; index 0 of the space split is the
            // date.
            finalDate = dateCompleted.split(" ")[0];
        }
        return finalDate;
    }

    public String getImage_streaming() {
        return image_streaming;
    }

    public void setImage_streaming(String image_streaming) {
        this.image_streaming = image_streaming;
    }

    public AgendaGroup getAgendaGroup() {
        return agendaGroup;
    }

    public void setAgendaGroup(AgendaGroup agendaGroup) {
        this.agendaGroup = agendaGroup;
    }

    public int getId_queue() {
        return id_queue;
    }

    public void setId_queue(int id_queue) {
        this.id_queue = id_queue;
    }

    public int getTotal_queue() {
        return total_queue;
    }

    public void setTotal_queue(int total_queue) {
        this.total_queue = total_queue;
    }

    public boolean isIs_group() {
        return is_group;
    }

    public void setIs_group(boolean is_group) {
        this.is_group = is_group;
    }

    public int getAgenda_available() {
        return agenda_available;
    }

    public void setAgenda_available(int agenda_available) {
        this.agenda_available = agenda_available;
    }

    public int getReactions_activated() {
        return reactions_activated;
    }

    public void setReactions_activated(int reactions_activated) {
        this.reactions_activated = reactions_activated;
    }

    public boolean isPay() {
        return pay;
    }

    public void setPay(boolean pay) {
        this.pay = pay;
    }

    public int getInscription() {
        return inscription;
    }

    public void setInscription(int inscription) {
        this.inscription = inscription;
    }

    public int getEvent_available() {
        return event_available;
    }

    public void setEvent_available(int event_available) {
        this.event_available = event_available;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getRoom() {
        return room;
    }

    public void setRoom(int room) {
        this.room = room;
    }

    public int getUrl_out_activated() {
        return url_out_activated;
    }

    public void setUrl_out_activated(int url_out_activated) {
        this.url_out_activated = url_out_activated;
    }

    public String getUrl_out() {
        return url_out;
    }

    public void setUrl_out(String url_out) {
        this.url_out = url_out;
    }

    public Date getDate_time() {
        return date_time;
    }

    public void setDate_time(Date date_time) {
        this.date_time = date_time;
    }

    public SpeedMeeting getSpeedMeeting() {
        return speedMeeting;
    }

    public void setSpeedMeeting(SpeedMeeting speedMeeting) {
        this.speedMeeting = speedMeeting;
    }

    public String getList_sponsors() {
        return list_sponsors;
    }

    public void setList_sponsors(String list_sponsors) {
        this.list_sponsors = list_sponsors;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getChannel_activated() {
        return channel_activated;
    }

    public void setChannel_activated(int channel_activated) {
        this.channel_activated = channel_activated;
    }

    public int getStreaming_activated() {
        return streaming_activated;
    }

    public void setStreaming_activated(int streaming_activated) {
        this.streaming_activated = streaming_activated;
    }

    public int getPoll_activated() {
        return poll_activated;
    }

    public void setPoll_activated(int poll_activated) {
        this.poll_activated = poll_activated;
    }

    public int getPoll_session() {
        return poll_session;
    }

    public void setPoll_session(int poll_session) {
        this.poll_session = poll_session;
    }

    public int getQa_activated() {
        return qa_activated;
    }

    public void setQa_activated(int qa_activated) {
        this.qa_activated = qa_activated;
    }

    public int getQa_session() {
        return qa_session;
    }

    public void setQa_session(int qa_session) {
        this.qa_session = qa_session;
    }

    public String getStreaming_platform() {
        return streaming_platform;
    }

    public void setStreaming_platform(String streaming_platform) {
        this.streaming_platform = streaming_platform;
    }

    public String getStreaming_content() {
        return streaming_content;
    }

    public void setStreaming_content(String streaming_content) {
        this.streaming_content = streaming_content;
    }

    public int getImap() {
        return imap;
    }

    public void setImap(int imap) {
        this.imap = imap;
    }

    public int getHidden() {
        return hidden;
    }

    public void setHidden(int hidden) {
        this.hidden = hidden;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public int getQueue() {
        return queue;
    }

    public void setQueue(int queue) {
        this.queue = queue;
    }

    public int getIn_queue() {
        return in_queue;
    }

    public void setIn_queue(int in_queue) {
        this.in_queue = in_queue;
    }

    public double getRated() {
        return rated;
    }

    public void setRated(double rated) {
        this.rated = rated;
    }

    public int getTimes_rated() {
        return times_rated;
    }

    public void setTimes_rated(int times_rated) {
        this.times_rated = times_rated;
    }

    public int getMy_rate() {
        return my_rate;
    }

    public void setMy_rate(int my_rate) {
        this.my_rate = my_rate;
    }

    public int getId_event() {
        return id_event;
    }

    public void setId_event(int id_event) {
        this.id_event = id_event;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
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

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Decides whether the user has this session. When limited is 1 the server's my flag wins.
     * Otherwise a priced session (price > 0) uses inscription, and a free one returns 1 only if
     * its id is in the stored favourites. Example: limited 0, price 0, favourites "12,45", id 45
     * gives 1; id 4 gives 0.
     */
    public int getMy(Context context) {

        int myFinal = 0;

        if(limited == 1){
            myFinal = my;

        } else {

            if (price > 0) {

                myFinal = inscription;
            } else {

                // Matching is by whole list element, so id 4 does not match "45". An empty
                // favourites string splits to [""] and matches no id.
                List<String> fav_list = Arrays.asList(PreferencesFavs.getFavSessions(context).split(","));

                if (fav_list.contains(String.valueOf(id))) {

                    myFinal = 1;
                }
            }
        }
        return myFinal;
    }

    /**
     * Favourite check alone, ignoring limited and price: returns 1 only when the id is one of the
     * comma-separated stored favourite ids.
     */
    public int getFavorite(Context context) {

        int myFinal = 0;

        List<String> fav_list = Arrays.asList(PreferencesFavs.getFavSessions(context).split(","));

        if (fav_list.contains(String.valueOf(id))) {

            myFinal = 1;
        }
        return myFinal;
    }

    public int getMy() {
        return my;
    }

    public void setMy(int my) {
        this.my = my;
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public String getList_speakers() {
        return list_speakers;
    }

    public void setList_speakers(String list_speakers) {
        this.list_speakers = list_speakers;
    }

    /**
     * Resolves list_speakers into Speaker objects in list order, keeping duplicates. An empty
     * string yields an empty list without touching the database.
     */
    public ArrayList<Speaker> getArrayListSpeakers(EventDatabase dbHelper, SpeakersDAOImplem dbSpeakers, Context context) {
        ArrayList<Speaker> spekersArray = new ArrayList<>();
        if (!list_speakers.equals("")) {

            String[] speakearr = list_speakers.split(",");

            for (String speakear : speakearr) {

                // Each entry must be a plain integer with no spaces; an entry such as " 7" makes
                // Integer.parseInt throw NumberFormatException.
                Speaker specker = dbSpeakers.selectSpeaker(dbHelper, Integer.parseInt(speakear), context);

                // A Speaker with id 0 is taken as not found in the database and left out.
                if(specker.getId()!=0){
                    spekersArray.add(specker);
                }
            }
        }
        return spekersArray;
    }

    /**
     * Same resolution as getArrayListSpeakers but over list_moderators; ids the database returns
     * as 0 are dropped.
     */
    public ArrayList<Speaker> getArrayListModerators(EventDatabase dbHelper, SpeakersDAOImplem dbSpeakers, Context context) {
        ArrayList<Speaker> spekersArray = new ArrayList<>();
        if (!list_moderators.equals("")) {

            String[] speakearr = list_moderators.split(",");

            for (String speakear : speakearr) {

                Speaker specker = dbSpeakers.selectSpeaker(dbHelper, Integer.parseInt(speakear), context);
                if(specker.getId()!=0){
                    spekersArray.add(specker);
                }
            }
        }
        return spekersArray;
    }

    /**
     * Resolves list_sponsors through the sponsor DAO in list order; entries must be plain
     * integers, and sponsors returned with id 0 are skipped.
     */
    public ArrayList<Sponsor> getArrayListSponsors(EventDatabase dbHelper, SponsorDAOImplem dbSponsors, Context context) {

        ArrayList<Sponsor> sponsorsArray = new ArrayList<>();

        if (!list_sponsors.equals("")) {

            String[] sponsorArr = list_sponsors.split(",");

            for (String sponsorId : sponsorArr) {

                Sponsor sponsor = dbSponsors.selectSponsor(dbHelper, Integer.parseInt(sponsorId), context);

                if(sponsor.getId()!=0){
                    sponsorsArray.add(sponsor);
                }
            }
        }
        return sponsorsArray;
    }

    public int getLimited() {
        return limited;
    }

    public void setLimited(int limited) {
        this.limited = limited;
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public int getAssistants() {
        return assistants;
    }

    public void setAssistants(int assistants) {
        this.assistants = assistants;
    }

    /**
     * Free places as capacity minus assistants, e.g. 50 - 48 = 2. Nothing clamps it, so more
     * assistants than capacity gives a negative number.
     */
    public int getAssistantsLeft() {
        return getCapacity() - getAssistants();
    }

    public String getList_moderators() {
        return list_moderators;
    }

    public void setList_moderators(String list_moderators) {
        this.list_moderators = list_moderators;
    }

    public int getNo_end_time() {
        return no_end_time;
    }

    public void setNo_end_time(int no_end_time) {
        this.no_end_time = no_end_time;
    }

    public ArrayList<Speaker> getSpeakersArray() {
        return speakersArray;
    }

    public void setSpeakersArray(ArrayList<Speaker> speakersArray) {
        this.speakersArray = speakersArray;
    }

    public ArrayList<Speaker> getModeratorsArray() {
        return moderatorsArray;
    }

    public void setModeratorsArray(ArrayList<Speaker> moderatorsArray) {
        this.moderatorsArray = moderatorsArray;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate_end() {
        return date_end;
    }

    public void setDate_end(String date_end) {
        this.date_end = date_end;
    }

    public String getTime_start() {
        return time_start;
    }

    public void setTime_start(String time_start) {
        this.time_start = time_start;
    }

    public String getTime_end() {
        return time_end;
    }

    public void setTime_end(String time_end) {
        this.time_end = time_end;
    }

    //Get Local times and dates
    public String getDateLocal(Context context){
        // Joins date and time_start with one space, converts the pair, and returns the part before
        // the first space. The local date can differ from date when the conversion crosses
        // midnight.
        String toReturnLocalCompletedDate = ParseLocalTime.changeDateToLocal(context,getDate()+" "+ getTime_start());
        String[] separatedDate = toReturnLocalCompletedDate.split(" ");
        return separatedDate[0];
    }

    public String getTimeStartLocal(Context context){
        String toReturnLocalCompletedDate = ParseLocalTime.changeDateToLocal(context,getDate()+" "+ getTime_start());
        String[] separatedDate = toReturnLocalCompletedDate.split(" ");
        // Index 1 is the time part; a converted string without a space would make this throw
        // ArrayIndexOutOfBoundsException.
        return separatedDate[1];
    }

    public String getTimeEndLocal(Context context){
        // Uses date_end, which the JSON constructor sets equal to date, so the end time is
        // converted on the start's day.
        String toReturnLocalCompletedDate = ParseLocalTime.changeDateToLocal(context,getDate_end()+" "+ getTime_end());
        String[] separatedDate = toReturnLocalCompletedDate.split(" ");
        return separatedDate[1];
    }

    public String getDateStartLocal(Context context){
        return ParseLocalTime.changeDateToLocal(context,getDate()+" "+ getTime_start());
    }

    public String getDateEndLocal(Context context){
        return ParseLocalTime.changeDateToLocal(context,getDate_end()+" "+ getTime_end());
    }

    /**
     * Parses the local start string with yyyy-MM-dd HH:mm:ss in the default locale. If parsing
     * fails, the stack trace is printed and the current time is returned instead of null.
     */
    public Date dateStart(Context context){

        String sDate =  getDateStartLocal(context);
        SimpleDateFormat formatter  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Starts as the current time so that a failed parse still returns a non-null Date.
        Date date = new Date();

        try {

            date = formatter.parse(sDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Same as dateStart but built from date_end and time_end; it also falls back to the current
     * time when the string does not parse.
     */
    public Date dateEnd(Context context){

        String sDate =  getDateEndLocal(context);
        SimpleDateFormat formatter  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date date = new Date();

        try {

            date = formatter.parse(sDate);

        } catch (ParseException e) {

            e.printStackTrace();
        }

        return date;
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj instanceof Agenda && this.id == ((Agenda) obj).id;
    }

}
