/*
 * Binds a list of Agenda items into RecyclerView rows, using a tablet or phone row layout. Each
 * row is filled either as a speed meeting with another attendee or as a regular session with room,
 * bookmark, action button, hours, dates, location and speakers. The constructor creates the DAOs
 * and loads the event's Meetmap once. onBindViewHolder reads those shared fields, the
 * type_webinar, from_groups and from_fav flags and the optional SharedList to decide each view's
 * visibility and text. Speakers, moderators and sponsors load in AsyncTask subclasses, which write
 * to a row only if its tag still points at the same Agenda, and every click goes to a
 * caller-supplied OnItemClickListener.
 */
package com.norralix.eventsbox.agenda;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.agendaRooms.AgendaRoom;
import com.norralix.eventsbox.agendaRooms.AgendaRoomDAOImplem;
import com.norralix.eventsbox.api.ParseLocalTime;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.api.URLS;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.CatAgendaDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.MeetmapDAOImplem;
import com.norralix.eventsbox.dao.SpeakersDAOImplem;
import com.norralix.eventsbox.dao.SponsorDAOImplem;
import com.norralix.eventsbox.dynamicJoin.JoinMain;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.model.CatAgenda;
import com.norralix.eventsbox.model.Meetmap;
import com.norralix.eventsbox.model.Speaker;
import com.norralix.eventsbox.model.Sponsor;
import com.norralix.eventsbox.sharedList.SharedList;
import com.norralix.eventsbox.speedMeetings.SPSession;
import com.norralix.eventsbox.speedMeetings.SpeedMeeting;
import com.norralix.eventsbox.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Keeps one Agenda list reference for its whole life. getItemCount, position lookups and the
 * previous-row date comparison all read that same list.
 */
public class AgendaAdapter3 extends RecyclerView.Adapter<AgendaAdapter3.MyViewHolder> {

    /**
     * Not null from construction, so the getId() check near the end of onBindViewHolder needs no
     * null test. A list whose id is non-zero switches rows into list-editing mode.
     */
    private SharedList sharedList = new SharedList();

    /**
     * Only affects rows bound after this call, because rows already on screen keep the stars they
     * were drawn with. Callers need to notify the adapter for visible rows to change.
     */
    public void setSharedList(SharedList sharedList) {
        this.sharedList = sharedList;
    }

    /**
     * Backing data indexed directly by position, and position - 1 is read for the webinar date
     * header. Changes to it must be followed by a notify call so positions stay in step.
     */
    private final ArrayList<Agenda> agendaArrayList;
    private final Context context;
    private final OnItemClickListener listener;
    private final EventDatabase eventDatabase;
    private final SponsorDAOImplem sponsorDAOImplem;
    private final SpeakersDAOImplem speakersDAOImplem;
    private final AttendeeDAOImplem attendeeDAOImplem;
    private final AgendaRoomDAOImplem agendaRoomDAOImplem;
    private final CatAgendaDAOImplem catAgendaDAOImplem;
    private final MeetmapDAOImplem meetmapDAOImplem;
    /**
     * When true, a date card header is shown on the first row of each run of equal local order
     * dates.
     */
    boolean type_webinar;
    /**
     * Loaded once in the constructor for the event id from preferences. Every bind reads its
     * color-track flag and its layout code.
     */
    private final Meetmap meetmap;

    /**
     * When true, every row gets a register-style button and loses its bookmark and footer,
     * overriding the button state set earlier in the bind.
     */
    boolean from_groups;
    /**
     * When true, the action button and bookmark are hidden on every row. This check runs after the
     * group and layout blocks, so it wins over them.
     */
    boolean from_fav;

    /**
     * Builds all DAOs from one DAOFactory and reads the Meetmap synchronously, so constructing the
     * adapter does a database query on the calling thread.
     */
    public AgendaAdapter3(ArrayList<Agenda> agendaArrayList, Context context, boolean type_webinar, boolean from_groups, boolean from_favs, OnItemClickListener listener) {

        this.agendaArrayList = agendaArrayList;
        this.context = context;
        this.listener = listener;
        this.type_webinar = type_webinar;
        this.from_groups = from_groups;
        this.from_fav = from_favs;

        DAOFactory daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(context);
        sponsorDAOImplem = daoFactory.createSponsorDAOImplem();
        speakersDAOImplem = daoFactory.createSpeakerDAOImplem();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        agendaRoomDAOImplem = daoFactory.createAgendaRoomDAOImplem();
        catAgendaDAOImplem = daoFactory.createCatAgendaDAOImplem();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();

        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(context), context);

    }



    @Override
    public int getItemCount() {
        // Row count is just the size of the list passed to the constructor.
        return agendaArrayList.size();
    }

    /**
     * Picks the row layout with PreferencesApp.isTablet. The MyViewHolder constructor asks the
     * same question to decide whether to look up the recycler and sponsor views, so the two checks
     * must agree.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if(PreferencesApp.isTablet(context)){
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_listview_agenda_tablet, parent, false);
            return new MyViewHolder(v);
        }else{
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_listview_agenda2, parent, false);
            return new MyViewHolder(v);
        }

    }

    /**
     * Holders are recycled, so every row is set from scratch. First come default visibilities,
     * then either the speed-meeting branch or the session branch. After that come the date header,
     * status color, group, from_groups, layout 77, from_fav and shared-list blocks in that order,
     * and each later block may overwrite what an earlier one set.
     */
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        Agenda agenda = agendaArrayList.get(position);
        // Replaces the row click each time, so the tap carries this position's Agenda and not the
        // one the holder showed before.
        holder.bind(agenda, listener);

        // Resets the row to a baseline before the branches below. Without this, a recycled row
        // could keep a room, multi-date line, footer, image or separator that belonged to another
        // agenda.
        holder.linearLayoutHour.setVisibility(View.VISIBLE);
        holder.linearLayoutRoom.setVisibility(View.GONE);
        holder.linearLayoutMultiDate.setVisibility(View.GONE);
        holder.footer.setVisibility(View.GONE);
        holder.agendaImageLayout.setVisibility(View.GONE);
        holder.date_separator.setVisibility(View.GONE);
        // These tags record which Agenda the row shows right now. Each AsyncTask compares its own
        // Agenda with the tag in onPostExecute and drops its result if the row was rebound while
        // it loaded.
        holder.speakers.setTag(agenda);
        holder.moderators.setTag(agenda);
        // sponsors is only looked up in the tablet layout and stays null on phones, hence the null
        // check.
        if(holder.sponsors != null){
            holder.sponsors.setTag(agenda);
        }

        // A non-null SpeedMeeting marks the row as a one-to-one meeting, so the session-only
        // sections (seating, button, moderators, speakers, bookmark, sponsors) are hidden.
        if(agenda.getSpeedMeeting() != null){

            holder.linearLayoutSeating.setVisibility(View.GONE);
            holder.agendaLimited.setVisibility(View.GONE);

            SpeedMeeting speedMeeting = agenda.getSpeedMeeting();

            holder.linearLayoutModerators.setVisibility(View.GONE);
            holder.linearLayoutSpeakers.setVisibility(View.GONE);
            holder.bookmark.setVisibility(View.GONE);
            if(holder.linearLayoutSponsors != null){
                holder.linearLayoutSponsors.setVisibility(View.GONE);
            }

            // The meeting partner is looked up by speedMeeting.getUser() through a locally created
            // database handle and attendee DAO.
            EventDatabase eventDatabase = EventDatabase.getInstance(context);
            DAOFactory daoFactory = new DAOFactory();
            AttendeeDAOImplem attendeeDAOImplem = daoFactory.createAttendeeDAO();
            Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, speedMeeting.getUser(), context);

            holder.company.setVisibility(View.GONE);

            // An attendee id of 0 is treated as not found; then only the 'meeting with' prefix is
            // shown, without a name.
            if(attendee.getId() != 0) {

                holder.name.setText(context.getResources().getString(R.string.add_calendar_meeting_with) + " " + attendee.getName(context) + " " + attendee.getLastName(context));
                String company = attendee.getCompany(context);
                // The company line appears only when the partner's company text is non-empty;
                // otherwise the hide done just above stays in effect.
                if(!company.equals("")){
                    holder.company.setVisibility(View.VISIBLE);
                    holder.company.setText(company);
                }

            }else{
                holder.name.setText(context.getResources().getString(R.string.add_calendar_meeting_with));
            }

            // Shows the meeting's start and end as hours and minutes through parseDateStart, e.g.
            // '09:30:00' and '10:00:00' give '09:30 - 10:00'.
            holder.hour.setText(parseDateStart(speedMeeting.getTimeStartLocal(context)) + " - " + parseDateStart(speedMeeting.getTimeEndLocal(context)));

            // Location starts empty and hidden and is only filled from a matching meeting session
            // below.
            holder.location.setText("");
            holder.linearLayoutLocation.setVisibility(View.GONE);
            // Scans the static meeting_sessions list for the session id of this meeting. If
            // several entries match, the last match's name is the one left on screen.
            for (SPSession session : MapNorralixActivity.meeting_sessions) {
                if(session.getId() == speedMeeting.getSession()){
                    holder.location.setText(session.getName());
                    holder.linearLayoutLocation.setVisibility(View.VISIBLE);
                }
            }

        }else{

            // Seating is hidden for every session except the single agenda id checked below.
            holder.linearLayoutSeating.setVisibility(View.GONE);

            // For agenda id 64922 only, reads the logged-in attendee by the id stored in
            // preferences, which must parse as an int or parseInt throws. It shows the non-empty
            // value getNotMain returns for 89820 as the seating text.
            if(agenda.getId() == 64922){
                Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, Integer.parseInt(PreferencesNorralix.getId(context)), context);
                if(attendee.getId() != 0){
                    JoinMain joinMain = attendee.getNotMain(context, 89820);
                    if(!joinMain.getValue().equals("")){
                        holder.seating.setText(joinMain.getValue());
                        holder.linearLayoutSeating.setVisibility(View.VISIBLE);
                    }
                }
            }

            // A room of 0 means no room. A room whose lookup returns id_room 0 also leaves the
            // room row hidden.
            if(agenda.getRoom() != 0){
                AgendaRoom agendaRoom = agendaRoomDAOImplem.selectRoom(eventDatabase, agenda.getRoom(), context);
                if(agendaRoom.getId_room() != 0){
                    holder.linearLayoutRoom.setVisibility(View.VISIBLE);
                    holder.room.setText(agendaRoom.getName());
                }
            }

            holder.company.setVisibility(View.GONE);

            // Bookmark is made visible again here because the speed-meeting branch of a previous
            // bind may have hidden it. The star is filled when getFavorite is 1 and empty
            // otherwise, then tinted with the event color.
            holder.bookmark.setVisibility(View.VISIBLE);
            if(agenda.getFavorite(context) == 1){
                holder.bookmark.setImageResource(R.drawable.ic_star_new);
            }else{
                holder.bookmark.setImageResource(R.drawable.ic_star_new_empty);
            }
            holder.bookmark.setColorFilter(PreferencesNorralix.getColor(context), PorterDuff.Mode.SRC_IN);
            // The tap is only forwarded; the adapter does not flip the star itself, so the caller
            // has to refresh the row to show the new state.
            holder.bookmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onBookmarkClick(agenda);
                }
            });
            // The star is hidden when favorites are not permitted in preferences, or when
            // URLS.king_agenda contains this agenda's id as a string.
            if(!PreferencesNorralix.getPermsFavs(context) || URLS.king_agenda.contains(String.valueOf(agenda.getId()))){
                holder.bookmark.setVisibility(View.GONE);
            }

            //LIMITED AGENDA
            if(agenda.getLimited() == 0){

                // For a session that is not limited, the button appears only when the price is
                // above 0. It reads 'registered' if getMy is 1, 'no access' if event_available is
                // 0, and otherwise shows a filled 'buy session' button.
                if(agenda.getPrice() > 0){

                    holder.agendaLimited.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onLimitedClick(agenda);
                        }
                    });
                    holder.agendaLimited.setVisibility(View.VISIBLE);

                    // El asistente tiene esta agenda.
                    if(agenda.getMy(context) == 1){
                        holder.agendaLimited.setText(context.getResources().getString(R.string.limited_agenda_registered));
                        holder.agendaLimited.setTextColor(Color.BLACK);
                        // Two button styles recur in this method. A white fill with a 2px black
                        // outline and radius 5 is used for status texts (registered, no access,
                        // full, queue), and an event-color fill with white text is used for buy
                        // and register.
                        GradientDrawable gradientDrawable = new GradientDrawable();
                        gradientDrawable.setColor(Color.WHITE);
                        gradientDrawable.setStroke(2, Color.BLACK);
                        gradientDrawable.setCornerRadius(5);
                        holder.agendaLimited.setBackground(gradientDrawable);
                    }else{

                        // event_available 0 shows 'no access' instead of a buy button for a priced
                        // session the attendee has not got.
                        if(agenda.getEvent_available() == 0){

                            holder.agendaLimited.setText(R.string.no_access);
                            holder.agendaLimited.setTextColor(Color.BLACK);
                            GradientDrawable gradientDrawable = new GradientDrawable();
                            gradientDrawable.setColor(Color.WHITE);
                            gradientDrawable.setStroke(2, Color.BLACK);
                            gradientDrawable.setCornerRadius(5);
                            holder.agendaLimited.setBackground(gradientDrawable);

                        }else{

                            holder.agendaLimited.setText(R.string.buy_session);
                            holder.agendaLimited.setTextColor(Color.WHITE);
                            GradientDrawable gradientDrawable = new GradientDrawable();
                            gradientDrawable.setColor(PreferencesNorralix.getColor(context));
                            gradientDrawable.setStroke(2, PreferencesNorralix.getColor(context));
                            gradientDrawable.setCornerRadius(5);
                            holder.agendaLimited.setBackground(gradientDrawable);

                        }

                    }

                }else{

                    holder.agendaLimited.setVisibility(View.GONE);

                }


            }else{

                // Limited sessions always show the button, and every tap goes to onLimitedClick.
                // Only the text and style below change from case to case.
                holder.agendaLimited.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onLimitedClick(agenda);
                    }
                });
                holder.agendaLimited.setVisibility(View.VISIBLE);

                // Checks run in a fixed order: already registered, then agenda_available 0, then
                // remaining seats, then price. The first condition that holds decides the text.
                if(agenda.getMy(context) == 1){

                    holder.agendaLimited.setText(context.getResources().getString(R.string.limited_agenda_registered));
                    holder.agendaLimited.setTextColor(Color.BLACK);
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setColor(Color.WHITE);
                    gradientDrawable.setStroke(2, Color.BLACK);
                    gradientDrawable.setCornerRadius(5);
                    holder.agendaLimited.setBackground(gradientDrawable);

                }else{

                    // agenda_available 0 shows 'no access' before seats or price are looked at.
                    if(agenda.getAgenda_available() == 0){

                        holder.agendaLimited.setText(R.string.no_access);
                        holder.agendaLimited.setTextColor(Color.BLACK);
                        GradientDrawable gradientDrawable = new GradientDrawable();
                        gradientDrawable.setColor(Color.WHITE);
                        gradientDrawable.setStroke(2, Color.BLACK);
                        gradientDrawable.setCornerRadius(5);
                        holder.agendaLimited.setBackground(gradientDrawable);

                    }else{

                        // Free seats are capacity minus assistants; e.g. capacity 30 with 30
                        // assistants gives 0, so the session counts as full and the queue texts
                        // are used. An overbooked session gives a negative number and is treated
                        // the same way.
                        int available = agenda.getCapacity() - agenda.getAssistants();
                        if(available <= 0){

                            // Queue 0 means there is no waiting list, so the text reads completed.
                            // Otherwise in_queue 1 gives the leave-queue text and any other value
                            // gives the join-queue text.
                            if(agenda.getQueue() == 0){

                                holder.agendaLimited.setText(context.getResources().getString(R.string.limited_agenda_completed));

                            }else{

                                if(agenda.getIn_queue() == 1){
                                    holder.agendaLimited.setText(context.getResources().getString(R.string.queue_delete_button));
                                }else{
                                    holder.agendaLimited.setText(context.getResources().getString(R.string.queue_add_button));
                                }

                            }

                            holder.agendaLimited.setTextColor(Color.BLACK);
                            GradientDrawable gradientDrawable = new GradientDrawable();
                            gradientDrawable.setColor(Color.WHITE);
                            gradientDrawable.setStroke(2, Color.BLACK);
                            gradientDrawable.setCornerRadius(5);
                            holder.agendaLimited.setBackground(gradientDrawable);

                        }else{

                            // Si tiene precio y no lo ha comprado:
                            if(agenda.getPrice() > 0){

                                // A priced limited session with seats left shows 'no access' when
                                // event_available is 0, and the filled 'buy session' button
                                // otherwise.
                                if(agenda.getEvent_available() == 0){

                                    holder.agendaLimited.setText(R.string.no_access);
                                    holder.agendaLimited.setTextColor(Color.BLACK);
                                    GradientDrawable gradientDrawable = new GradientDrawable();
                                    gradientDrawable.setColor(Color.WHITE);
                                    gradientDrawable.setStroke(2, Color.BLACK);
                                    gradientDrawable.setCornerRadius(5);
                                    holder.agendaLimited.setBackground(gradientDrawable);

                                }else{

                                    holder.agendaLimited.setText(R.string.buy_session);
                                    holder.agendaLimited.setTextColor(Color.WHITE);
                                    GradientDrawable gradientDrawable = new GradientDrawable();
                                    gradientDrawable.setColor(PreferencesNorralix.getColor(context));
                                    gradientDrawable.setStroke(2, PreferencesNorralix.getColor(context));
                                    gradientDrawable.setCornerRadius(5);
                                    holder.agendaLimited.setBackground(gradientDrawable);

                                }

                            }else{

                                //Tiene capacidad y no es pago:
                                holder.agendaLimited.setText(context.getResources().getString(R.string.limited_agenda_register));
                                // A free limited session with seats left gets the filled register
                                // button in the event color.
                                holder.agendaLimited.setTextColor(Color.WHITE);
                                GradientDrawable gradientDrawable = new GradientDrawable();
                                gradientDrawable.setColor(PreferencesNorralix.getColor(context));
                                gradientDrawable.setStroke(2, PreferencesNorralix.getColor(context));
                                gradientDrawable.setCornerRadius(5);
                                holder.agendaLimited.setBackground(gradientDrawable);

                            }

                        }

                    }

                }

            }

            // A preference value of 1 hides the hour row for every session. Any other value shows
            // it.
            if(PreferencesNorralix.getHideAgendaHours(context) == 1){
                holder.linearLayoutHour.setVisibility(View.GONE);
            }else{

                // When no_end_time is 1, or start equals end, only the start is shown; e.g.
                // '14:00:00' to '14:00:00' gives '14:00'. Otherwise the row shows 'start - end' in
                // hours and minutes.
                if(agenda.getNo_end_time() == 1){
                    holder.hour.setText(parseDateStart(agenda.getTimeStartLocal(context)));
                }else if(agenda.getTimeStartLocal(context).equals(agenda.getTimeEndLocal(context))){
                    holder.hour.setText(parseDateStart(agenda.getTimeStartLocal(context)));
                }else{
                    holder.hour.setText(parseDateStart(agenda.getTimeStartLocal(context)) + " - " + parseDateStart(agenda.getTimeEndLocal(context)));
                }

            }

            //MULTIDATE
            if(agenda.getDate().equals(agenda.getDate_end())){

                // The multi-date line appears only when the date and date_end strings differ, and
                // it then shows both local dates in day-month style.
                holder.linearLayoutMultiDate.setVisibility(View.GONE);

            }else{

                holder.linearLayoutMultiDate.setVisibility(View.VISIBLE);
                holder.multiDate.setText(ParseLocalTime.getStyleDayMonth(agenda.getDateLocal(context)) + " - " + ParseLocalTime.getStyleDayMonth(agenda.getDateEndLocal(context)));

            }

            // Group rows later replace this name with the group's name.
            holder.name.setText(agenda.getName());
            // An empty location string hides the location row.
            if(agenda.getLocation().equals("")){
                holder.linearLayoutLocation.setVisibility(View.GONE);
            }else{
                holder.linearLayoutLocation.setVisibility(View.VISIBLE);
                holder.location.setText(agenda.getLocation());
            }

            // Tablets show speakers, moderators and sponsors as horizontal lists, while phones
            // show speakers and moderators as comma-separated text. Each label is cleared first so
            // a recycled row shows no stale text while its task runs.
            if(PreferencesApp.isTablet(context)){

                //SPEAKERS
                holder.speakers.setText("");
                // THREAD_POOL_EXECUTOR lets the three lookups run in parallel, instead of queueing
                // behind every other task on AsyncTask's serial default executor.
                new select_speakers_recycler(holder.speakers, agenda, holder.linearLayoutSpeakers, holder.speakersRecycler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                //MODERATORS
                holder.moderators.setText("");
                new select_moderators_recycler(holder.moderators, agenda, holder.linearLayoutModerators, holder.moderatorsRecycler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                // SPONSORS
                holder.sponsors.setText("");
                new select_sponsors_recycler(holder.sponsors, agenda, holder.linearLayoutSponsors, holder.sponsorsRecycler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }else{

                holder.speakers.setText("");
                // Phone rows get joined name text in holder.speakers and no list.
                new select_speakers(holder.speakers, agenda, holder.linearLayoutSpeakers).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                //MODERATORS
                holder.moderators.setText("");
                new select_moderators(holder.moderators, agenda, holder.linearLayoutModerators).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


            }

        }

        //SHOW DATES

        GradientDrawable shape = new GradientDrawable();
        // Date card shape: 5dp corners converted to pixels for the screen density, a light grey
        // 2px stroke and a white fill. Layout 77 later changes this same shape object.
        shape.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics()));
        shape.setStroke(2, Color.parseColor("#e8e7e7"));
        shape.setColor(Color.WHITE);
        holder.date_card.setBackground(shape);
        holder.date_status.setBackgroundColor(PreferencesNorralix.getColor(context));
        // Header text is the local order date plus the start time, formatted by getStyleDateYear.
        holder.date.setText(ParseLocalTime.getStyleDateYear(agenda.getDateOrderLocal(context) + " " + agenda.getTimeStartLocal(context)));

        // Webinar lists show a date card on row 0 and on each row whose local order date differs
        // from the previous row's, e.g. dates A, A, B give cards on rows 0 and 2. Headers only
        // group correctly if the list is sorted by date.
        if (type_webinar) {

            if (position == 0) {
                holder.date_card.setVisibility(View.VISIBLE);
            } else {
                if (agenda.getDateOrderLocal(context).equals(agendaArrayList.get(position - 1).getDateOrderLocal(context))) {
                    holder.date_card.setVisibility(View.GONE);
                } else {
                    holder.date_card.setVisibility(View.VISIBLE);
                }
            }

            holder.date_status.setVisibility(View.GONE);
        }else{

            // Lists that are not webinars never show the date card.
            holder.date_card.setVisibility(View.GONE);

        }

        //SHOW STATUS AGENDA
        holder.status.setVisibility(View.VISIBLE);
        // The status bar defaults to the event color, and the track color below may replace it.
        holder.status.setBackgroundColor(PreferencesNorralix.getColor(context));

        //AGENDA COLOR TRACKS
        if(meetmap.getAgenda_color_track() == 1 && !agenda.getCategories().equals("")){
            // Only the first category id in the comma-separated list picks the color; e.g. '12,40'
            // looks up category 12. That id must parse as an int, and an empty category color
            // keeps the event color.
            String[] split = agenda.getCategories().split(",");
            CatAgenda catAgenda = catAgendaDAOImplem.selectCatAgenda(eventDatabase, Integer.parseInt(split[0]), context);
            if(!catAgenda.getColor().equals("")){
                holder.status.setBackgroundColor(Color.parseColor(catAgenda.getColor()));
            }
        }

        //IS GROUP
        if(agenda.isIs_group()){

            // Group rows hide the bookmark, multi-date and hour, show the group's name and get a
            // filled action button that calls onLimitedClick.
            holder.bookmark.setVisibility(View.GONE);

            holder.name.setText(agenda.getAgendaGroup().getName());

            holder.linearLayoutMultiDate.setVisibility(View.GONE);
            holder.linearLayoutHour.setVisibility(View.GONE);

            //Get Button
            holder.agendaLimited.setVisibility(View.VISIBLE);
            holder.agendaLimited.setTextColor(Color.WHITE);
            GradientDrawable gradientDrawable2 = new GradientDrawable();
            gradientDrawable2.setColor(PreferencesNorralix.getColor(context));
            gradientDrawable2.setStroke(2, PreferencesNorralix.getColor(context));
            gradientDrawable2.setCornerRadius(5);
            holder.agendaLimited.setBackground(gradientDrawable2);

            holder.agendaLimited.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onLimitedClick(agenda);
                }
            });

            // When isRegister is true, the button shows the fixed 'Select session' text and the
            // caption is hidden. Otherwise the company line is reused as a group caption, and both
            // texts come from string resources.
            if(agenda.getAgendaGroup().isRegister()){

                holder.company.setVisibility(View.GONE);
                holder.agendaLimited.setText("Select session");

            }else{

                holder.company.setVisibility(View.VISIBLE);
                holder.company.setText(context.getString(R.string.agenda_groups_title));
                holder.agendaLimited.setText(context.getString(R.string.agenda_groups_button));

            }

        }else{
            //NO ES UN GRUPO
            ArrayList<AgendaGroup> agendaGroups = PreferencesNorralix.getAgendaGroups(context);
            for(AgendaGroup agendaGroup : agendaGroups){
                if(agendaGroup.getSessions().contains(agenda.getId())){
                }
            }

        }

        // Runs after the group block, so in group-selection lists every row becomes a register
        // button whatever its limited state. Only agenda_available 0 turns it back to the outlined
        // 'no access' style.
        if(from_groups){

            //Get Button
            holder.agendaLimited.setText(context.getResources().getString(R.string.limited_agenda_register));
            holder.agendaLimited.setTextColor(Color.WHITE);
            GradientDrawable gradientDrawable2 = new GradientDrawable();
            gradientDrawable2.setColor(PreferencesNorralix.getColor(context));
            gradientDrawable2.setStroke(2, PreferencesNorralix.getColor(context));
            gradientDrawable2.setCornerRadius(5);
            holder.agendaLimited.setBackground(gradientDrawable2);

            holder.agendaLimited.setVisibility(View.VISIBLE);
            holder.agendaLimited.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onLimitedClick(agenda);
                }
            });

            holder.bookmark.setVisibility(View.GONE);
            holder.footer.setVisibility(View.GONE);

            if(agenda.getAgenda_available() == 0){

                holder.agendaLimited.setText(R.string.no_access);
                holder.agendaLimited.setTextColor(Color.BLACK);
                // Reuses gradientDrawable2, recoloring it to the outlined style, and sets it on
                // the button again.
                gradientDrawable2.setColor(Color.WHITE);
                gradientDrawable2.setStroke(2, Color.BLACK);
                gradientDrawable2.setCornerRadius(5);
                holder.agendaLimited.setBackground(gradientDrawable2);

            }

        }

        //LAYOUT 77
        if(meetmap.getLayout_agenda_app() == 77){

            // Meetmap layout code 77 gives a flat card with no elevation and no margins. It also
            // forces the status bar hidden, shows the streaming image when there is one, and gives
            // the date card no outline and 8dp padding.
            holder.agenda_card.setElevation(0);
            LinearLayout.LayoutParams linearLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayout.setMargins(0, 0, 0, 0);
            holder.agenda_card.setLayoutParams(linearLayout);

            //Forzar no mostrar colors track en todo caso...
            holder.status.setVisibility(View.GONE);

            //SHOW IMAGEN
            if(!agenda.getImage_streaming().equals("")){
                holder.agendaImageLayout.setVisibility(View.VISIBLE);
                // Picasso loads the image into agendaImage asynchronously. Rows with an empty
                // image URL keep the hidden state set by the reset at the top of the bind.
                Picasso.get().load(agenda.getImage_streaming()).into(holder.agendaImage);
            }

            holder.date_status.setVisibility(View.GONE);
            // A stroke width of 0 removes the outline from the shape built earlier, and the shape
            // is set on the card again.
            shape.setStroke(0, Color.parseColor("#e8e7e7"));
            shape.setColor(Color.WHITE);
            holder.date_card.setBackground(shape);
            int padding_dates_5_agendas = context.getResources().getDimensionPixelSize(R.dimen.dp_8);
            holder.date.setPadding(padding_dates_5_agendas, padding_dates_5_agendas, padding_dates_5_agendas, padding_dates_5_agendas);
            // The separator copies the date card's visibility, so it only appears where a date
            // header appears.
            holder.date_separator.setVisibility(holder.date_card.getVisibility());

        }

        // Favorites lists hide the action button and star last, overriding the session, group and
        // from_groups blocks.
        if(from_fav){
            holder.agendaLimited.setVisibility(View.GONE);
            holder.bookmark.setVisibility(View.GONE);
        }

        // A non-zero shared list id switches to list-editing mode. The action button is hidden and
        // the star shows whether the session is in sharedList.getSessions(), not the favorite
        // flag, while star visibility stays as earlier blocks left it.
        if(sharedList.getId() != 0){

            //SAVE IN LIST

            holder.agendaLimited.setVisibility(View.GONE);

            // Commas are added on both sides so only whole ids match; e.g. sessions '12,345' with
            // id 34 tests ',12,345,' for ',34,' and finds nothing, while id 345 matches.
            if(("," + sharedList.getSessions() + ",").contains("," + agenda.getId() + ",")){
                holder.bookmark.setImageResource(R.drawable.ic_star_new);
            }else{
                holder.bookmark.setImageResource(R.drawable.ic_star_new_empty);
            }

        }

    }

    /**
     * Keeps the first two colon-separated parts of a time string, e.g. '08:05:00' becomes '08:05'.
     * The input needs at least one colon or index 1 is out of range.
     */
    private String parseDateStart(String dateStart_p){
        String[] splitDateStart = dateStart_p.split(":");
        return splitDateStart[0] + ":" + splitDateStart[1];
    }

    /**
     * Looks up every row view once. The last five fields are not final because they are assigned
     * only for tablets and stay null on phone layouts.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public final ImageView agendaImage;
        public final LinearLayout agendaImageLayout;
        public final CardView agenda_card;
        public final TextView footer;
        public final TextView room;
        public final LinearLayout linearLayoutRoom;
        public final TextView name;
        public final TextView company;
        public final TextView hour;
        public final TextView speakers;
        public final TextView moderators;
        public final TextView location;
        public final TextView seating;
        public final ImageView bookmark;
        public final LinearLayout linearLayoutSpeakers;
        public final LinearLayout linearLayoutModerators;
        public final LinearLayout linearLayoutLocation;
        public final LinearLayout linearLayoutHour;
        public final LinearLayout linearLayoutSeating;
        public final View status;
        public final TextView multiDate;
        public final LinearLayout linearLayoutMultiDate;
        public final LinearLayout date_separator;
        public final CardView date_card;
        public final View date_status;
        public final TextView date;
        public final LinearLayout date_view;
        public final TextView agendaLimited;
        /**
         * The recycler and sponsor views below are looked up only for tablets, so onBindViewHolder
         * touches them only on the tablet path or after a null check.
         */
        public RecyclerView speakersRecycler;
        public RecyclerView moderatorsRecycler;
        public RecyclerView sponsorsRecycler;
        public LinearLayout linearLayoutSponsors;
        public TextView sponsors;

        public MyViewHolder(View itemView) {
            super(itemView);

            agendaImage = itemView.findViewById(R.id.agendaImage);
            agendaImageLayout = itemView.findViewById(R.id.agendaImageLayout);
            agenda_card = itemView.findViewById(R.id.agenda_card);
            footer = itemView.findViewById(R.id.agendaFooter);
            room = itemView.findViewById(R.id.agendaRoom);
            linearLayoutRoom = itemView.findViewById(R.id.layoutRoomAgenda);
            name = itemView.findViewById(R.id.agendaName);
            company = itemView.findViewById(R.id.agendaCompany);
            hour = itemView.findViewById(R.id.agendaHour);
            speakers = itemView.findViewById(R.id.agendaSpeaker);
            moderators = itemView.findViewById(R.id.agendaModerator);
            location = itemView.findViewById(R.id.agendaLocation);
            seating = itemView.findViewById(R.id.agendaSeating);
            bookmark = itemView.findViewById(R.id.agendaMy);
            linearLayoutSpeakers = itemView.findViewById(R.id.layoutSpeakerAgenda);
            linearLayoutModerators = itemView.findViewById(R.id.layoutModeratorAgenda);
            linearLayoutLocation = itemView.findViewById(R.id.layoutLocationAgenda);
            linearLayoutHour = itemView.findViewById(R.id.layoutHourAgenda);
            linearLayoutSeating = itemView.findViewById(R.id.layoutSeatingAgenda);
            status = itemView.findViewById(R.id.status_agenda);
            multiDate = itemView.findViewById(R.id.agendaMultiDate);
            linearLayoutMultiDate = itemView.findViewById(R.id.layoutMultiDateAgenda);
            date_separator = itemView.findViewById(R.id.agenda_date_separator);
            date_card = itemView.findViewById(R.id.agenda_date_card);
            date_status = itemView.findViewById(R.id.agenda_date_status);
            date = itemView.findViewById(R.id.agenda_date);
            date_view = itemView.findViewById(R.id.agenda_date_layout);
            agendaLimited = itemView.findViewById(R.id.agendaLimited);

            // Matches the layout choice made in onCreateViewHolder, so these views are looked up
            // only in the tablet row.
            if(PreferencesApp.isTablet(AgendaAdapter3.this.context)){

                speakersRecycler = itemView.findViewById(R.id.agendaSpeakerRecycler);
                moderatorsRecycler = itemView.findViewById(R.id.agendaModeratorRecycler);
                sponsorsRecycler = itemView.findViewById(R.id.agendaSponsorRecycler);
                linearLayoutSponsors = itemView.findViewById(R.id.layoutSponsorAgenda);
                sponsors = itemView.findViewById(R.id.agendaSponsor);

            }

        }

        /**
         * Called on every bind, so the click always reports the Agenda currently shown in the row.
         */
        public void bind(final Agenda agenda, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(agenda);
                }
            });
        }

    }

    /**
     * Callbacks for a row tap, a star tap and an action-button tap. Each gets the row's Agenda,
     * and any state change and refresh is left to the implementer.
     */
    public interface OnItemClickListener {
        void onItemClick(Agenda agenda);
        void onBookmarkClick(Agenda agenda);
        void onLimitedClick(Agenda agenda);
    }

    /**
     * Loads speakers for one agenda on a worker thread and fills the tablet horizontal list on the
     * main thread. The TextView called moderators here is the row's speakers label, and its tag is
     * used as the staleness check.
     */
    private class select_speakers_recycler extends AsyncTask<Integer, String, ArrayList<Speaker>> {

        private final TextView moderators;
        private final Agenda agenda;
        private final LinearLayout linearLayout;
        private final RecyclerView recyclerView;

        public select_speakers_recycler(TextView moderators, Agenda agenda, LinearLayout linearLayout, RecyclerView recyclerView){
            this.moderators = moderators;
            this.agenda = agenda;
            this.linearLayout = linearLayout;
            this.recyclerView = recyclerView;
        }

        @Override
        protected ArrayList<Speaker> doInBackground(Integer... integers) {
            return agenda.getArrayListSpeakers(eventDatabase, speakersDAOImplem, context);
        }

        @Override
        protected void onPostExecute(ArrayList<Speaker> speakers) {
            super.onPostExecute(speakers);
            // Identity comparison: if the holder was rebound to another Agenda during the load,
            // the result belongs to a different row and is dropped untouched.
            if(this.moderators.getTag() != agenda){
                return;
            }

            // An empty result hides the section. Otherwise a new AgendaListSpeakerAdapter with a
            // click handler that does nothing is attached, with a horizontal LinearLayoutManager.
            if(speakers.size() == 0){
                this.linearLayout.setVisibility(View.GONE);
            }else{
                this.linearLayout.setVisibility(View.VISIBLE);
                AgendaListSpeakerAdapter agendaListSpeakerAdapter = new AgendaListSpeakerAdapter(context, speakers, new AgendaListSpeakerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(Speaker speaker) {

                    }
                });
                this.recyclerView.setAdapter(agendaListSpeakerAdapter);
                this.recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                agendaListSpeakerAdapter.notifyDataSetChanged();
            }
            // The section label is set after the list, whether or not the list is empty.
            this.moderators.setText(context.getResources().getString(R.string.detail_agenda_speakers));

        }

    }

    /**
     * Same flow as select_speakers_recycler, but it calls getArrayListModerators and writes the
     * moderators label.
     */
    private class select_moderators_recycler extends AsyncTask<Integer, String, ArrayList<Speaker>> {

        private final TextView moderators;
        private final Agenda agenda;
        private final LinearLayout linearLayout;
        private final RecyclerView recyclerView;

        public select_moderators_recycler(TextView moderators, Agenda agenda, LinearLayout linearLayout, RecyclerView recyclerView){
            this.moderators = moderators;
            this.agenda = agenda;
            this.linearLayout = linearLayout;
            this.recyclerView = recyclerView;
        }

        @Override
        protected ArrayList<Speaker> doInBackground(Integer... integers) {
            return agenda.getArrayListModerators(eventDatabase, speakersDAOImplem, context);
        }

        @Override
        protected void onPostExecute(ArrayList<Speaker> speakers) {
            super.onPostExecute(speakers);
            if(this.moderators.getTag() != agenda){
                return;
            }

            if(speakers.size() == 0){
                this.linearLayout.setVisibility(View.GONE);
            }else{
                this.linearLayout.setVisibility(View.VISIBLE);
                AgendaListSpeakerAdapter agendaListSpeakerAdapter = new AgendaListSpeakerAdapter(context, speakers, new AgendaListSpeakerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(Speaker speaker) {

                    }
                });
                this.recyclerView.setAdapter(agendaListSpeakerAdapter);
                this.recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                agendaListSpeakerAdapter.notifyDataSetChanged();
            }
            this.moderators.setText(context.getResources().getString(R.string.detail_agenda_moderators));

        }
    }

    /**
     * Same flow for sponsors, read through sponsorDAOImplem. Its TextView is the sponsors label,
     * which onBindViewHolder tags only when that view exists.
     */
    private class select_sponsors_recycler extends AsyncTask<Integer, String, ArrayList<Sponsor>> {

        private final TextView moderators;
        private final Agenda agenda;
        private final LinearLayout linearLayout;
        private final RecyclerView recyclerView;

        public select_sponsors_recycler(TextView moderators, Agenda agenda, LinearLayout linearLayout, RecyclerView recyclerView){
            this.moderators = moderators;
            this.agenda = agenda;
            this.linearLayout = linearLayout;
            this.recyclerView = recyclerView;
        }

        @Override
        protected ArrayList<Sponsor> doInBackground(Integer... integers) {
            return agenda.getArrayListSponsors(eventDatabase, sponsorDAOImplem, context);
        }

        @Override
        protected void onPostExecute(ArrayList<Sponsor> sponsors) {
            super.onPostExecute(sponsors);
            // The tag check keeps a slow sponsor load from filling a row that now shows another
            // agenda.
            if(this.moderators.getTag() != agenda){
                return;
            }

            if(sponsors.size() == 0){
                this.linearLayout.setVisibility(View.GONE);
            }else{
                this.linearLayout.setVisibility(View.VISIBLE);
                AgendaListSponsorAdapter agendaListSponsorAdapter = new AgendaListSponsorAdapter(context, sponsors, new AgendaListSponsorAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(Sponsor sponsor) {

                    }
                });
                this.recyclerView.setAdapter(agendaListSponsorAdapter);
                this.recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                agendaListSponsorAdapter.notifyDataSetChanged();
            }
            this.moderators.setText(context.getResources().getString(R.string.detail_agenda_sponsors));

        }
    }

    /**
     * Phone variant: joins the speaker names into a single line of text instead of building a
     * list.
     */
    private class select_speakers extends AsyncTask<Integer, String, ArrayList<Speaker>> {

        private final TextView speakers;
        private final Agenda agenda;
        private final LinearLayout linearLayout;

        public select_speakers(TextView speakers, Agenda agenda, LinearLayout linearLayout){
            this.speakers = speakers;
            this.agenda = agenda;
            this.linearLayout = linearLayout;
        }

        @Override
        protected ArrayList<Speaker> doInBackground(Integer... integers) {
            return agenda.getArrayListSpeakers(eventDatabase, speakersDAOImplem, context);
        }

        @Override
        protected void onPostExecute(ArrayList<Speaker> speakers_list) {
            super.onPostExecute(speakers_list);
            // Drops the result when the label's tag no longer points at this task's Agenda.
            if(this.speakers.getTag() != agenda){
                return;
            }

            String speakers = "";
            if(speakers_list.size() == 0){
                this.linearLayout.setVisibility(View.GONE);
            }else{
                this.linearLayout.setVisibility(View.VISIBLE);
                // Skips entries with id 0 and appends 'name lastname, ' for each of the others;
                // e.g. two speakers give 'A B, C D, ' before the cleanup below.
                for(Speaker p_speaker : speakers_list){
                    if(p_speaker.getId() != 0){
                        speakers += p_speaker.getName() + " " + p_speaker.getLastname() + ", ";
                    }
                }
            }

            // trim removes the final space first, so removeLastChar sees the trailing comma as the
            // last character; 'A B, C D, ' becomes 'A B, C D'.
            speakers = removeLastChar(speakers.trim());
            this.speakers.setText(speakers);

        }
    }

    /**
     * Same as select_speakers, but reads moderators and writes the moderators label.
     */
    private class select_moderators extends AsyncTask<Integer, String, ArrayList<Speaker>> {

        private final TextView moderators;
        private final Agenda agenda;
        private final LinearLayout linearLayout;

        public select_moderators(TextView moderators, Agenda agenda, LinearLayout linearLayout){
            this.moderators = moderators;
            this.agenda = agenda;
            this.linearLayout = linearLayout;
        }

        @Override
        protected ArrayList<Speaker> doInBackground(Integer... integers) {
            return agenda.getArrayListModerators(eventDatabase, speakersDAOImplem, context);
        }

        @Override
        protected void onPostExecute(ArrayList<Speaker> speakers_list) {
            super.onPostExecute(speakers_list);
            // Uses the same tag staleness check as the other tasks, against the moderators label.
            if(this.moderators.getTag() != agenda){
                return;
            }

            String speakers = "";
            if(speakers_list.size() == 0){
                this.linearLayout.setVisibility(View.GONE);
            }else{
                this.linearLayout.setVisibility(View.VISIBLE);
                for(Speaker p_speaker : speakers_list){
                    if(p_speaker.getId() != 0){
                        speakers += p_speaker.getName() + " " + p_speaker.getLastname() + ", ";
                    }
                }
            }

            speakers = removeLastChar(speakers.trim());
            this.moderators.setText(speakers);

        }
    }

    /**
     * Returns the input unchanged when it is null, empty or does not end in a comma. Otherwise it
     * drops exactly one trailing comma, e.g. 'A B,' gives 'A B'.
     */
    public String removeLastChar(String s) {
        if (s == null || s.length() == 0 || s.charAt(s.length()-1) != ',') {
            return s;
        }
        return s.substring(0, s.length()-1);
    }

}
