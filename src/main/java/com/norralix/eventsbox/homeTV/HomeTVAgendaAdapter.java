/*
 * Binds agenda entries for the TV home screen into cards whose content depends on the entry type.
 * Speed-meeting entries show the other attendee's name and photo read from the event database, the
 * meeting's time range and the session name matched from MapNorralixActivity.meeting_sessions. All
 * other entries show the agenda name, the date with optional hours, the location, and a live badge
 * while the current time lies between the entry's start and end. Each card's tap is forwarded,
 * with its item and position, to the listener given to the constructor, and parseFecha shortens
 * "HH:mm:ss" times to "HH:mm".
 */
package com.norralix.eventsbox.homeTV;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.CustomView.RoundedBitmap;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.agenda.Agenda;
import com.norralix.eventsbox.api.ParseLocalTime;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.speedMeetings.SPSession;
import com.norralix.eventsbox.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;

public class HomeTVAgendaAdapter extends RecyclerView.Adapter<HomeTVAgendaAdapter.MyViewHolder>{

    private final ArrayList<Agenda> agendaArrayList;

    public interface OnItemClickListener {
        void onItemClick(Agenda item, int index);
    }

    private final OnItemClickListener listener;

    private final Context mContext;

    public HomeTVAgendaAdapter(Context context, ArrayList<Agenda> agendaArrayList, final OnItemClickListener listener){
        this.mContext = context;
        this.agendaArrayList = agendaArrayList;
        this.listener = listener;
    }

    @Override
    public HomeTVAgendaAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_home_tv_agenda_item, parent, false);

        return new HomeTVAgendaAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(HomeTVAgendaAdapter.MyViewHolder holder, int position) {

        // Holders are recycled, so each bind first resets the live badge, card outline and photo
        // before a branch sets what it needs.
        Agenda agenda = agendaArrayList.get(position);
        holder.bind(agenda, position, listener);

        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius((float) 10);
        gd.setStroke(2,Color.parseColor("#E62F11")); // outline color
        gd.setColor(Color.parseColor("#E62F11"));
        holder.liveTag.setBackground(gd);

        holder.liveTag.setVisibility(View.GONE);

        GradientDrawable gd2 = new GradientDrawable();
        gd2.setCornerRadius((float) 10);
        gd2.setStroke(2,Color.parseColor("#e8e7e7")); // outline color
        holder.card.setBackground(gd2);

        holder.img.setVisibility(View.GONE);

        // Entries with a speed meeting attached use the meeting layout; all others use the session
        // layout.
        if(agenda.getSpeedMeeting() != null){

            GradientDrawable gd3 = new GradientDrawable();
            gd3.setCornerRadius((float) 10);
            gd3.setStroke(2,Color.parseColor("#888888")); // outline color
            gd3.setColor(Color.parseColor("#888888"));
            holder.typeTag.setBackground(gd3);
            holder.typeTag.setTextColor(Color.parseColor("#ffffff"));
            holder.typeTag.setText("Meeting1to1");

            EventDatabase eventDatabase = EventDatabase.getInstance(mContext);

            DAOFactory daoFactory = new DAOFactory();

            // The attendee is queried from the event database each time a meeting card is bound.
            final Attendee attendee= daoFactory.createAttendeeDAO().selectAttendee(eventDatabase,agenda.getSpeedMeeting().getUser(),mContext);
            String user = "";

            // The name is cleared before the lookup result is checked, so a recycled card never
            // keeps a previous attendee's name.
            holder.name.setText(user);

            // An attendee id of 0 means no match was found: the name stays blank and no photo is
            // loaded.
            if(attendee.getId() != 0){

                user = attendee.getName(mContext) + " " + attendee.getLastName(mContext);

                holder.name.setText(user);

                // The photo view is made visible only when the attendee has a non-empty image
                // address.
                if(!attendee.getImg(mContext).equals("")) {
                    holder.img.setVisibility(View.VISIBLE);
                    Picasso.get().load(attendee.getImg(mContext)).transform(new RoundedBitmap.BitmapTransform()).into(holder.img);
                }
            }

            String date = agenda.getDateLocal(mContext) + " 14:00:00";
            String dateD = ParseLocalTime.getStyleDateYear(date);

            // Start and end are cut to hours and minutes, so "09:30:00" and "10:00:00" give "09:30
            // - 10:00".
            String hourTxt = parseFecha(agenda.getSpeedMeeting().getTime_start()) + " - " + parseFecha(agenda.getSpeedMeeting().getTime_end());

            holder.date.setText(dateD + ", " + hourTxt);

            // Location text and icon stay INVISIBLE, keeping their space, unless a session id
            // matches the meeting's session; if several match, the last one's name is shown.
            holder.location.setVisibility(View.INVISIBLE);
            holder.locationIcon.setVisibility(View.INVISIBLE);
            for (SPSession session: MapNorralixActivity.meeting_sessions) {

                if(session.getId() == agenda.getSpeedMeeting().getSession()){
                    holder.location.setVisibility(View.VISIBLE);
                    holder.locationIcon.setVisibility(View.VISIBLE);
                    holder.location.setText(session.getName());
                }

            }


        }else{

            GradientDrawable gd3 = new GradientDrawable();
            gd3.setCornerRadius((float) 10);
            gd3.setStroke(2,Color.parseColor("#333333")); // outline color
            gd3.setColor(Color.parseColor("#ffffff"));
            holder.typeTag.setBackground(gd3);
            holder.typeTag.setTextColor(Color.parseColor("#333333"));
            holder.typeTag.setText(mContext.getString(R.string.home_tv_agenda_session));


            holder.name.setText(agenda.getName());

            String date = agenda.getDateLocal(mContext) + " 14:00:00";
            String dateD = ParseLocalTime.getStyleDateYear(date);

            String hourTxt = "";
            // A hide-hours setting of 1 shows the date only, with no time part.
            if(PreferencesNorralix.getHideAgendaHours(mContext) == 1){

                holder.date.setText(dateD);

            }else{

                // A single time is shown when the entry has no end time or when start equals end;
                // otherwise a range such as "14:00 - 15:30" is built.
                if(agenda.getNo_end_time() == 1){
                    hourTxt = parseFecha(agenda.getTimeStartLocal(mContext));
                }else{
                    if(agenda.getTimeStartLocal(mContext).equals(agenda.getTimeEndLocal(mContext))){
                        hourTxt = parseFecha(agenda.getTimeStartLocal(mContext));
                    }else{
                        hourTxt = parseFecha(agenda.getTimeStartLocal(mContext)) + " - " + parseFecha(agenda.getTimeEndLocal(mContext));
                    }
                }

                holder.date.setText(dateD + ", " + hourTxt);
            }

            // An empty location hides both the text and its icon while keeping their space in the
            // layout.
            if(agenda.getLocation().equals("")){
                holder.location.setVisibility(View.INVISIBLE);
                holder.locationIcon.setVisibility(View.INVISIBLE);
            }else{
                holder.location.setVisibility(View.VISIBLE);
                holder.locationIcon.setVisibility(View.VISIBLE);
                holder.location.setText(agenda.getLocation());
            }

            Date current_date = new Date();

            // Both comparisons are strict, so at the exact start or end moment the live badge
            // stays hidden.
            if(current_date.after(agenda.dateStart(mContext)) && current_date.before(agenda.dateEnd(mContext))){
                holder.liveTag.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public int getItemCount() {
        return agendaArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView liveTag;
        private final TextView typeTag;
        private final LinearLayout card;
        private final TextView name;
        private final TextView date;
        private final TextView location;
        private final ImageView locationIcon;
        private final ImageView img;

        public MyViewHolder(View itemView) {
            super(itemView);

            this.card = itemView.findViewById(R.id.home_tv_agenda_item_card);
            this.liveTag = itemView.findViewById(R.id.home_tv_agenda_item_tag_live);
            this.typeTag = itemView.findViewById(R.id.home_tv_agenda_item_tag_type);
            this.name = itemView.findViewById(R.id.home_tv_agenda_item_name);
            this.date = itemView.findViewById(R.id.home_tv_agenda_item_date);
            this.location = itemView.findViewById(R.id.home_tv_agenda_item_location);
            this.locationIcon = itemView.findViewById(R.id.home_tv_agenda_item_location_icon);
            this.img = itemView.findViewById(R.id.home_tv_agenda_item_img);

        }

        /**
         * The position captured here is what the listener receives, so it reflects the list as it
         * was when this card was bound.
         */
        public void bind(final Agenda agenda, int index, final OnItemClickListener listener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(agenda, index);
                }
            });
        }
    }

    /**
     * Splits on colons and keeps the first two parts, so "14:05:00" becomes "14:05"; a string with
     * no colon makes parts[1] throw ArrayIndexOutOfBoundsException.
     */
    public String parseFecha(String fecha){
        String[] parts = fecha.split(":");
        String hora = parts[0] + ":" + parts[1];

        return hora;
    }

}
