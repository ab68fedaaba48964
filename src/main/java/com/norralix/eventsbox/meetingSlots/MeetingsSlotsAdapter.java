/*
 * Renders a mixed list of MeetingSlot rows for a meetings screen: section headers, date headers
 * and meeting cards. The slot's status doubles as the view type, with 8 for a section header, 9
 * for a date header and any other value for a meeting card. For each card the bind looks up the
 * other attendee through AttendeeDAOImplem in the EventDatabase, then fills name, time, location,
 * date and avatar, and sets the accept and decline buttons by status and by sender. Card, accept,
 * decline and message taps are forwarded to OnItemClickListener with the bound slot. updateData
 * swaps the list contents in place and redraws everything.
 */
package com.norralix.eventsbox.meetingSlots;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.model.MeetingSlot;
import com.norralix.eventsbox.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MeetingsSlotsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The same list object the caller passed in; updateData clears and refills it, so the caller's
     * list changes too.
     */
    private final ArrayList<MeetingSlot> meetingArrayList;
    private final Context mContext;
    private final MeetingsSlotsAdapter.OnItemClickListener listener;

    private final AttendeeDAOImplem attendeeDAOImplem;
    private final EventDatabase eventDatabase;

    @Override
    public int getItemViewType(int position) {
        // Status is returned unchanged as the view type, so onCreateViewHolder and
        // onBindViewHolder must both treat 8 and 9 as headers and every other status as a meeting
        // card.
        return meetingArrayList.get(position).getStatus();
    }

    public MeetingsSlotsAdapter(final ArrayList<MeetingSlot> meetingArrayList, Context context, AttendeeDAOImplem attendeeDAOImplem, EventDatabase eventDatabase, final OnItemClickListener listener) {
        this.meetingArrayList = meetingArrayList;
        this.mContext = context;
        this.listener = listener;
        this.attendeeDAOImplem = attendeeDAOImplem;
        this.eventDatabase = eventDatabase;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Date headers reuse the header layout; only the holder class differs.
        switch (viewType) {
            case 8: // CABECERA
                return new MyViewHolderHeader(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_meeting_header, parent, false));
            case 9: // CABECERA FECHA
               return new MyViewHolderDate(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_meeting_header, parent, false));
            default:
                return new MyViewHolderMeeting(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_meeting_slots, parent, false));
        }
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Fetched before the switch because every branch reads from the same slot.
        final MeetingSlot selectedList = meetingArrayList.get(position);
        final int itemType = holder.getItemViewType();
        switch (itemType) {
            case 8: {
                MyViewHolderHeader myViewHolder = (MyViewHolderHeader) holder;
                // Header rows carry their display text in the comment field rather than in a
                // separate title.
                myViewHolder.title.setText(selectedList.getComment());
                break;
            }
            case 9:
                MyViewHolderDate myViewHolderDate = (MyViewHolderDate) holder;
                myViewHolderDate.title.setText(selectedList.getComment());
                break;
            default:
                final MyViewHolderMeeting myViewHolder = (MyViewHolderMeeting) holder;
                // The attendee is queried from the database on every bind of a meeting row; the
                // result is not cached between binds.
                Attendee attendee =attendeeDAOImplem.selectAttendee(eventDatabase,selectedList.getUser(),mContext);
                myViewHolder.name.setText(attendee.getName(mContext) + " " + attendee.getLastName(mContext));
                // Start and end are trimmed to hours and minutes, e.g. "10:00:00" and "11:30:00"
                // give "10:00 - 11:30"; both strings need at least one colon.
                String [] separated =selectedList.getTime_start().split(":");
                String from =    separated[0]+":"+separated[1];
                separated =selectedList.getTime_end().split(":");
                String to =    separated[0]+":"+separated[1];
                // An end time of exactly "00:00:00" is treated as no end time, so only the start
                // is shown.
                if (!selectedList.getTime_end().equals("00:00:00")) {
                    myViewHolder.hour.setText(from + " - " + to);
                } else {
                    myViewHolder.hour.setText(from);
                }

                // An empty location hides the view, and the visibility is set both ways so
                // recycled rows don't keep an old location.
                if (!selectedList.getLocation().equals("")) {
                    myViewHolder.location.setVisibility(View.VISIBLE);
                    myViewHolder.location.setText( selectedList.getLocation());
                } else {
                    myViewHolder.location.setVisibility(View.GONE);
                }

                try {
                    // Weekday is the full name with its first letter upper-cased, the day number
                    // is copied from the third dash-separated part of the raw string so it keeps
                    // any leading zero, and the month is the full name in the default locale.
                    Date date = new SimpleDateFormat("yyyy-MM-dd").parse(selectedList.getDate());
                    SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
                    String d = sdf.format(date);
                    d  = d.substring(0,1).toUpperCase() + d.substring(1);
                    sdf = new SimpleDateFormat("MMMM");
                    String m = sdf.format(date);
                    myViewHolder.date.setText(d +" "+selectedList.getDate().split("-")[2]+" "+m);
                } catch (ParseException e) {
                    e.printStackTrace();
                }



                // With an image URL the photo is shown; otherwise a letter avatar replaces it.
                if(!attendee.getImg(mContext).equals("")){
                    myViewHolder.noImage.setVisibility(View.GONE);
                    myViewHolder.image.setVisibility(View.VISIBLE);
                    Picasso.get()
                            .load(attendee.getImg(mContext))
                            .into(myViewHolder.image);
                }else{
                    myViewHolder.noImage.setVisibility(View.VISIBLE);
                    myViewHolder.image.setVisibility(View.GONE);

                    String letra = "";
                    if (!attendee.getName(mContext).equals("")) {
                        // Uses the first character of the first name; an empty name shows "-".
                        letra = String.valueOf(attendee.getName(mContext).charAt(0));
                        myViewHolder.noImage.setText(letra);
                    } else {
                        myViewHolder.noImage.setText("-");
                    }
                    myViewHolder.noImage.setAlpha((float) 0.7);
                    // The cast requires the layout background of noImage to be a GradientDrawable;
                    // it is tinted with the preference color.
                    GradientDrawable drawable2 = (GradientDrawable) myViewHolder.noImage.getBackground();
                    drawable2.setColor(PreferencesNorralix.getColor(mContext));
                    myViewHolder.noImage.setBackground(drawable2);
                }

                // The same URL is loaded a second time into the centered image view, which the
                // status branches below show or hide.
                if(!attendee.getImg(mContext).equals("")){
                    Picasso.get()
                            .load(attendee.getImg(mContext))
                            .into(myViewHolder.imageMiddle);
                }


                // Status 1 shows a green bar, a purple complete button, a red cancel button and
                // the message icon.
                if (selectedList.getStatus() == 1) {
                    myViewHolder.status.setBackgroundColor(mContext.getResources().getColor(R.color.verde));
                    myViewHolder.accept.setVisibility(View.VISIBLE);
                    myViewHolder.decline.setVisibility(View.VISIBLE);
                    myViewHolder.pending.setVisibility(View.GONE);
                    myViewHolder.message.setVisibility(View.VISIBLE);
                    myViewHolder.add_calendar.setVisibility(View.GONE);
                    myViewHolder.imageMiddle.setVisibility(View.GONE);
                    myViewHolder.image.setVisibility(View.VISIBLE);

                    //Acepted Buttons
                    GradientDrawable test2 = new GradientDrawable();
                    GradientDrawable test4 = new GradientDrawable();
                    test2.setCornerRadius(100);
                    test4.setColor(mContext.getResources().getColor(R.color.purple_completed));
                    test2.setColor(mContext.getResources().getColor(R.color.red_scanner));

                    test4.setCornerRadius(100);
                    myViewHolder.decline.setBackground(test2);
                    myViewHolder.accept.setBackground(test4);
                    myViewHolder.accept.setText(mContext.getResources().getString(R.string.complete_check));
                    myViewHolder.decline.setText(mContext.getResources().getString(R.string.cancel));

                } else if (selectedList.getStatus() == 0) {
                    myViewHolder.status.setBackgroundColor(mContext.getResources().getColor(R.color.gris));
                    myViewHolder.message.setVisibility(View.INVISIBLE);
                    // For requests the user sent, accept becomes a white, grey-outlined pending
                    // label in normal weight, and decline offers cancel.
                    if (selectedList.getSender().equals("me")) {
                        myViewHolder.accept.setVisibility(View.VISIBLE);
                        myViewHolder.decline.setVisibility(View.VISIBLE);
                        myViewHolder.pending.setVisibility(View.VISIBLE);
                        myViewHolder.add_calendar.setVisibility(View.GONE);
                        myViewHolder.imageMiddle.setVisibility(View.GONE);
                        myViewHolder.image.setVisibility(View.VISIBLE);


                        GradientDrawable test2 = new GradientDrawable();
                        test2.setCornerRadius(100);
                        test2.setColor(mContext.getResources().getColor(R.color.red_scanner));
                        myViewHolder.decline.setBackground(test2);
                        myViewHolder.decline.setText(mContext.getResources().getString(R.string.cancel));

                        GradientDrawable test = new GradientDrawable();
                        test.setCornerRadius(100);
                        test.setColor(mContext.getResources().getColor(R.color.white));
                        test.setStroke(1, mContext.getResources().getColor(R.color.titulos_contactos_gris));
                        myViewHolder.accept.setBackground(test);
                        myViewHolder.accept.setText(mContext.getResources().getString(R.string.meeting_pending));


                        myViewHolder.accept.setClickable(false);
                        myViewHolder.accept.setFocusable(false);
                        myViewHolder.accept.setTextColor(mContext.getResources().getColor(R.color.titulos_contactos_gris));
                        myViewHolder.accept.setTypeface(Typeface.DEFAULT);

                    } else if (selectedList.getSender().equals("he")) {
                        myViewHolder.accept.setVisibility(View.VISIBLE);
                        myViewHolder.decline.setVisibility(View.VISIBLE);
                        myViewHolder.pending.setVisibility(View.VISIBLE);
                        myViewHolder.add_calendar.setVisibility(View.GONE);


                        GradientDrawable test = new GradientDrawable();
                        GradientDrawable test2 = new GradientDrawable();
                        test.setCornerRadius(100);
                        test2.setColor(mContext.getResources().getColor(R.color.green_scanner));
                        test.setColor(mContext.getResources().getColor(R.color.red_scanner));
                        test2.setCornerRadius(100);
                        myViewHolder.decline.setBackground(test);
                        myViewHolder.accept.setBackground(test2);
                        myViewHolder.imageMiddle.setVisibility(View.GONE);
                        myViewHolder.image.setVisibility(View.VISIBLE);
                        myViewHolder.accept.setClickable(true);
                        myViewHolder.accept.setFocusable(true);
                        myViewHolder.accept.setTextColor(mContext.getResources().getColor(R.color.white));
                        myViewHolder.accept.setTypeface(Typeface.DEFAULT_BOLD);
                        myViewHolder.accept.setText(mContext.getResources().getString(R.string.accept));
                        myViewHolder.decline.setText(mContext.getResources().getString(R.string.meeting_reject));
                    }
                } else if (selectedList.getStatus() == 3) {
                    myViewHolder.accept.setVisibility(View.GONE);
                    myViewHolder.decline.setVisibility(View.VISIBLE);
                    myViewHolder.pending.setVisibility(View.GONE);
                    myViewHolder.add_calendar.setVisibility(View.GONE);
                    myViewHolder.imageMiddle.setVisibility(View.GONE);
                    myViewHolder.image.setVisibility(View.VISIBLE);
                    myViewHolder.message.setVisibility(View.VISIBLE);
                    myViewHolder.status.setBackgroundColor(mContext.getResources().getColor(R.color.purple_completed));


                    GradientDrawable test = new GradientDrawable();
                    test.setColor(mContext.getResources().getColor(R.color.white));
                    myViewHolder.decline.setText(mContext.getResources().getString(R.string.meeting_finished));
                    myViewHolder.decline.setTextColor(mContext.getResources().getColor(R.color.titulos_contactos_gris));
                    myViewHolder.decline.setBackground(test);

                    myViewHolder.decline.setClickable(false);
                    myViewHolder.decline.setFocusable(false);

                }

                // Must stay after the status branches, because each of them sets image to VISIBLE
                // even when there is no photo to show.
                if (attendee.getImg(mContext).equals("")) {
                    myViewHolder.image.setVisibility(View.GONE);
                }

                // Listeners are set last and again on every bind, so all four callbacks report the
                // slot now in this row.
                myViewHolder.bind(selectedList, this.listener);
                break;
        }

    }

    @Override
    public int getItemCount() {
        return meetingArrayList.size();
    }

    /**
     * Clears and refills the held list instead of replacing it, then notifyDataSetChanged rebinds
     * every row.
     */
    public void updateData(ArrayList<MeetingSlot> updatedData) {
        meetingArrayList.clear();
        meetingArrayList.addAll(updatedData);
        notifyDataSetChanged();
    }

    // Holder principal
    public class MyViewHolderMeeting extends RecyclerView.ViewHolder {

        public final ImageView image;
        public final TextView accept;
        public final TextView decline;
        public final TextView name;
        public final TextView hour;
        public final TextView date;
        public final TextView location;
        public final ImageView message;
        public final ImageView pending;
        public final ImageButton add_calendar;
        public final ImageView imageMiddle;
        public final View status;
        public final CardView cardView;
        public final TextView noImage;

        public MyViewHolderMeeting(final View view) {
            super(view);
            image = (ImageView)view.findViewById(R.id.meeting_image);
            accept = (TextView) view.findViewById(R.id.meeting_accept);
            decline = (TextView) view.findViewById(R.id.meeting_decline);
            message = (ImageView)view.findViewById(R.id.meeting_message);
            name = (TextView) view.findViewById(R.id.meeting_name);
            hour = (TextView) view.findViewById(R.id.meeting_hour);
            date = (TextView) view.findViewById(R.id.meeting_date);
            location = (TextView) view.findViewById(R.id.meeting_location);
            pending = (ImageView) view.findViewById(R.id.meeting_pending);
            add_calendar = (ImageButton) view.findViewById(R.id.meeting_calendar);
            imageMiddle = (ImageView)view.findViewById(R.id.meeting_image_middle);
            status = view.findViewById(R.id.status_meeting);
            cardView = view.findViewById(R.id.meeting_layout);
            noImage = (TextView) view.findViewById(R.id.noImage);
        }

        /**
         * Each listener captures the bound item, so callbacks don't depend on the adapter position
         * at click time.
         */
        public void bind(final MeetingSlot item, final MeetingsSlotsAdapter.OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });

            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.acceptClick(item);
                }
            });

            decline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.declineClick(item);
                }
            });

            message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.messagesClick(item);
                }
            });
        }
    }

    public class MyViewHolderHeader extends RecyclerView.ViewHolder {
        public final TextView title;

        public MyViewHolderHeader(final View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.meeting_header_title);
        }
    }


    /**
     * Uses the same title id as MyViewHolderHeader; the separate class only tells date headers
     * (type 9) apart from section headers (type 8).
     */
    public class MyViewHolderDate extends RecyclerView.ViewHolder {
        public final TextView title;

        public MyViewHolderDate(final View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.meeting_header_title);
        }
    }

    /**
     * Callbacks for the whole card and for the decline, message and accept controls, each given
     * the bound slot.
     */
    public interface OnItemClickListener {
        void onItemClick(MeetingSlot item);

        void declineClick(MeetingSlot item);

        void messagesClick(MeetingSlot item);

        void acceptClick(MeetingSlot item);
    }

}
