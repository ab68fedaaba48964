package com.norralix.eventsbox.meetings;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.model.Meeting;
import com.norralix.eventsbox.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MeetingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<Meeting> meetingArrayList;
    private final Context mContext;
    private final OnItemClickListener listener;
    private final AttendeeDAOImplem attendeeDAOImplem;
    private final EventDatabase eventDatabase;

    @Override
    public int getItemViewType(int position) {
        // The row's status doubles as its view type: 8 is a header row, 9 is a date row, and any
        // other value is a meeting card. The bind code styles cards only for statuses 0, 1 and 3.
        return meetingArrayList.get(position).getStatus();
    }

    public MeetingsAdapter(ArrayList<Meeting> meetingArrayList, Context mContext, AttendeeDAOImplem attendeeDAOImplem ,EventDatabase eventDatabase, final OnItemClickListener listener) {
        this.meetingArrayList = meetingArrayList;
        this.mContext = mContext;
        this.listener = listener;
        this.attendeeDAOImplem=attendeeDAOImplem;
        this.eventDatabase=eventDatabase;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;

        // Header and date rows inflate the same layout but use different holder classes.
        // onBindViewHolder casts by view type, so each case here must create the class that its
        // bind case casts to.
        switch (viewType) {
            case 8:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_meeting_header, parent, false);
                viewHolder = new MyViewHolderHeader(view);
                break;
            case 9:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_meeting_header, parent, false);
                viewHolder = new MyViewHolderDate(view);
                break;
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_meeting, parent, false);
                viewHolder = new MyViewHolderMeeting(view);
                break;
        }

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final Meeting meeting = meetingArrayList.get(position);

        int viewType = holder.getItemViewType();

        switch (viewType) {
            case 8:
                final MyViewHolderHeader viewHolderHeader = (MyViewHolderHeader) holder;
                viewHolderHeader.title.setText(meeting.getComment());
                break;
            case 9:
                final MyViewHolderDate viewHolderDate = (MyViewHolderDate) holder;

                try {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    // For date rows, the comment field holds a "yyyy-MM-dd" string. If parsing
                    // fails, the exception is only logged and the recycled title keeps whatever it
                    // showed before.
                    Date date = simpleDateFormat.parse(meeting.getComment());
                    SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("EEEE");
                    String dayOfTheWeek = simpleDateFormat1.format(date);
                    // Capitalise the first letter because some locales give weekday names in lower
                    // case. The EEEE format never yields an empty string, so substring(0, 1) is
                    // safe.
                    dayOfTheWeek = dayOfTheWeek.substring(0, 1).toUpperCase() + dayOfTheWeek.substring(1);

                    SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("MMMM");
                    String monthName = simpleDateFormat2.format(date);

                    // The result reads "Weekday, Month DD". The day is the third hyphen-separated
                    // piece of the raw string, so any leading zero is kept, e.g. "05".
                    viewHolderDate.title.setText(dayOfTheWeek + ", "+ monthName +" "+ meeting.getComment().split("-")[2]);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            default:
                final MyViewHolderMeeting viewHolder = (MyViewHolderMeeting) holder;

                Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, meeting.getUser(), mContext);
                String name_label = attendee.getName(mContext) + " " + attendee.getLastName(mContext);
                viewHolder.name.setText(name_label);

                // Times must contain at least one colon. Only hours and minutes are kept, so
                // "09:30:00" becomes "09:30".
                String[] time_start_array = meeting.getTime_start().split(":");
                String time_start = time_start_array[0]+":"+time_start_array[1];

                String time_end_array[] = meeting.getTime_end().split(":");
                String time_end = time_end_array[0]+":"+time_end_array[1];

                // An end time of "00:00:00" means there is no end time, so only the start time is
                // shown.
                if (meeting.getTime_end().equals("00:00:00")) {
                    viewHolder.hour.setText(time_start);
                } else {
                    viewHolder.hour.setText(time_start+" - "+time_end);
                }

                // Every branch sets the visibility explicitly, because recycled holders may still
                // carry the value from a previous row.
                if(!meeting.getLocation().equals("")){
                    viewHolder.location.setVisibility(View.VISIBLE);
                    viewHolder.location.setText(meeting.getLocation());
                }else{
                    viewHolder.location.setVisibility(View.GONE);
                }

                try {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = simpleDateFormat.parse(meeting.getDate());
                    SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("EEEE");
                    String dayOfTheWeek = simpleDateFormat1.format(date);
                    dayOfTheWeek = dayOfTheWeek.substring(0, 1).toUpperCase() + dayOfTheWeek.substring(1);

                    SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("MMMM");
                    String monthName = simpleDateFormat2.format(date);

                    // Meeting cards use a different order from date rows: "Weekday DD Month".
                    viewHolder.date.setText(dayOfTheWeek + " "+ meeting.getDate().split("-")[2] +" "+monthName);

                } catch (ParseException e) {
                    e.printStackTrace();
                }


                if (!attendee.getImg(mContext).equals("")) {
                    viewHolder.noImage.setVisibility(View.GONE);
                    Picasso.get().load(attendee.getImg(mContext)).into(viewHolder.image);
                }else {
                    // No photo: show the initial on a circle in the event colour
                    viewHolder.noImage.setVisibility(View.VISIBLE);
                    viewHolder.image.setVisibility(View.GONE);

                    if(!attendee.getName(mContext).equals("")){
                        // The initial is the first character of the first name. An empty name
                        // shows "-" instead.
                        String letter = String.valueOf( attendee.getName(mContext).charAt(0));
                        viewHolder.noImage.setText(letter);
                    }else{
                        viewHolder.noImage.setText("-");
                    }

                    viewHolder.noImage.setAlpha(0.7f);

                    // This cast requires the noImage background in the layout to be a
                    // GradientDrawable.
                    GradientDrawable drawableText = (GradientDrawable) viewHolder.noImage.getBackground();
                    drawableText.setColor(PreferencesNorralix.getColor(mContext));
                    viewHolder.noImage.setBackground(drawableText);
                }

                // Every status branch below hides imageMiddle, so this load only takes visible
                // effect for statuses outside 0, 1 and 3.
                if (!attendee.getImg(mContext).equals("")) {
                    Picasso.get().load(attendee.getImg(mContext)).into(viewHolder.imageMiddle);
                }

                // For status 1, accept is hidden but its background and text are still set.
                // Decline is shown labelled "cancel".
                if (meeting.getStatus()==1) {
                    viewHolder.status.setBackgroundColor(mContext.getResources().getColor(R.color.verde));
                    viewHolder.accept.setVisibility(View.GONE);
                    viewHolder.decline.setVisibility(View.VISIBLE);
                    viewHolder.pending.setVisibility(View.GONE);
                    viewHolder.message.setVisibility(View.VISIBLE);
                    viewHolder.add_calendar.setVisibility(View.GONE);
                    viewHolder.imageMiddle.setVisibility(View.GONE);
                    viewHolder.image.setVisibility(View.VISIBLE);

                    GradientDrawable drawable = new GradientDrawable();
                    GradientDrawable drawable2 = new GradientDrawable();
                    drawable.setCornerRadius(100);
                    drawable2.setColor(mContext.getResources().getColor(R.color.purple_completed));
                    drawable.setColor(mContext.getResources().getColor(R.color.red_scanner));
                    drawable2.setCornerRadius(100);
                    viewHolder.decline.setBackground(drawable);
                    viewHolder.accept.setBackground(drawable2);
                    viewHolder.accept.setText(mContext.getResources().getString(R.string.complete_check));
                    viewHolder.decline.setText(mContext.getResources().getString(R.string.cancel));

                }else if(meeting.getStatus()==0){

                    viewHolder.status.setBackgroundColor(mContext.getResources().getColor(R.color.gris));
                    viewHolder.message.setVisibility(View.INVISIBLE);

                    if (meeting.getSender().equals("me")) {
                        viewHolder.accept.setVisibility(View.VISIBLE);
                        viewHolder.decline.setVisibility(View.VISIBLE);
                        viewHolder.pending.setVisibility(View.VISIBLE);
                        viewHolder.add_calendar.setVisibility(View.GONE);
                        viewHolder.imageMiddle.setVisibility(View.GONE);
                        viewHolder.image.setVisibility(View.VISIBLE);

                        GradientDrawable drawable = new GradientDrawable();
                        drawable.setCornerRadius(100);
                        drawable.setColor(mContext.getResources().getColor(R.color.red_scanner));
                        viewHolder.decline.setBackground(drawable);
                        viewHolder.decline.setText(mContext.getResources().getString(R.string.cancel));

                        GradientDrawable drawableAccept = new GradientDrawable();
                        drawableAccept.setCornerRadius(100);
                        drawableAccept.setColor(mContext.getResources().getColor(R.color.white));
                        drawableAccept.setStroke(1, mContext.getResources().getColor(R.color.titulos_contactos_gris));
                        viewHolder.accept.setBackground(drawableAccept);
                        viewHolder.accept.setText(mContext.getResources().getString(R.string.meeting_pending));
                        viewHolder.accept.setClickable(false);
                        viewHolder.accept.setFocusable(false);
                        viewHolder.accept.setTextColor(mContext.getResources().getColor(R.color.titulos_contactos_gris));
                        viewHolder.accept.setTypeface(Typeface.DEFAULT);


                    } else if (meeting.getSender().equals("he")) {
                        viewHolder.accept.setVisibility(View.VISIBLE);
                        viewHolder.decline.setVisibility(View.VISIBLE);
                        viewHolder.pending.setVisibility(View.VISIBLE);
                        viewHolder.add_calendar.setVisibility(View.GONE);

                        GradientDrawable drawable = new GradientDrawable();
                        GradientDrawable drawableAccept = new GradientDrawable();
                        drawable.setCornerRadius(100);
                        drawableAccept.setColor(mContext.getResources().getColor(R.color.green_scanner));
                        drawable.setColor(mContext.getResources().getColor(R.color.red_scanner));
                        drawableAccept.setCornerRadius(100);
                        viewHolder.decline.setBackground(drawable);
                        viewHolder.accept.setBackground(drawableAccept);

                        viewHolder.imageMiddle.setVisibility(View.GONE);
                        viewHolder.image.setVisibility(View.VISIBLE);
                        // Re-enable clicks and focus, because this holder may last have been bound
                        // under the "me" branch, which turns them off.
                        viewHolder.accept.setClickable(true);
                        viewHolder.accept.setFocusable(true);

                        // Text colour and typeface are reset for the same reason: the "me" branch
                        // changes both.
                        viewHolder.accept.setTextColor(mContext.getResources().getColor(R.color.white));
                        viewHolder.accept.setTypeface(Typeface.DEFAULT_BOLD);

                        viewHolder.accept.setText(mContext.getResources().getString(R.string.accept));
                        viewHolder.decline.setText(mContext.getResources().getString(R.string.meeting_reject));
                    }

                } else if (meeting.getStatus()==3) {
                    viewHolder.accept.setVisibility(View.GONE);
                    viewHolder.decline.setVisibility(View.VISIBLE);
                    viewHolder.pending.setVisibility(View.GONE);
                    viewHolder.add_calendar.setVisibility(View.GONE);
                    viewHolder.imageMiddle.setVisibility(View.GONE);
                    viewHolder.image.setVisibility(View.VISIBLE);
                    viewHolder.message.setVisibility(View.VISIBLE);
                    viewHolder.status.setBackgroundColor(mContext.getResources().getColor(R.color.purple_completed));

                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setColor(mContext.getResources().getColor(R.color.white));
                    viewHolder.decline.setText(mContext.getResources().getString(R.string.meeting_finished));
                    viewHolder.decline.setTextColor(mContext.getResources().getColor(R.color.titulos_contactos_gris));
                    viewHolder.decline.setBackground(drawable);
                    viewHolder.decline.setClickable(false);
                    viewHolder.decline.setFocusable(false);
                }

                if (attendee.getImg(mContext).equals("")) {
                    viewHolder.image.setVisibility(View.GONE);
                }

                // Listeners are re-attached on every bind so that they capture this row's Meeting
                // and not a recycled one.
                viewHolder.bind(meeting, listener);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return meetingArrayList.size();
    }

    /**
     * The list is cleared in place and refilled. The constructor keeps the caller's list rather
     * than a copy, so this also changes that list. Passing the adapter's own list leaves it empty,
     * because clear runs before addAll.
     */
    public void updateData(ArrayList<Meeting> meetings) {
        meetingArrayList.clear();
        meetingArrayList.addAll(meetings);
        notifyDataSetChanged();
    }

    /**
     * These callbacks are fired from meeting cards only. Header and date rows get no listeners.
     */
    public interface OnItemClickListener {
        void onItemClick(Meeting item);
        void acceptClick(Meeting item);
        void declineClick(Meeting item);
        void messagesClick(Meeting item);
    }

    /**
     * This holder serves every meeting card. Each of its views is restyled on every bind, because
     * holders are reused across statuses.
     */
    public class MyViewHolderMeeting extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView accept;
        public final TextView decline;
        public final ImageView message;
        public final TextView name;
        public final TextView hour;
        public final TextView date;
        public final TextView location;
        public final ImageView pending;
        public final ImageButton add_calendar;
        public final ImageView imageMiddle;
        public final View status;
        public final CardView cardView;
        public final TextView noImage;

        public MyViewHolderMeeting(@NonNull View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.meeting_image);
            accept = itemView.findViewById(R.id.meeting_accept);
            decline = itemView.findViewById(R.id.meeting_decline);
            message = itemView.findViewById(R.id.meeting_message);
            name = itemView.findViewById(R.id.meeting_name);
            hour = itemView.findViewById(R.id.meeting_hour);
            date = itemView.findViewById(R.id.meeting_date);
            location = itemView.findViewById(R.id.meeting_location);
            pending = itemView.findViewById(R.id.meeting_pending);
            add_calendar = itemView.findViewById(R.id.meeting_calendar);
            imageMiddle = itemView.findViewById(R.id.meeting_image_middle);
            status = itemView.findViewById(R.id.status_meeting);
            cardView = itemView.findViewById(R.id.meeting_layout);
            noImage = itemView.findViewById(R.id.noImage);
        }

        /**
         * Attaches the four click targets to the given item.
         */
        public void bind(final Meeting item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(item);
                }
            });

            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.acceptClick(item);
                }
            });

            decline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.declineClick(item);
                }
            });

            message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.messagesClick(item);
                }
            });
        }
    }

    /**
     * Kept separate from MyViewHolderDate, even though the fields match, so that the view-type
     * casts stay distinct.
     */
    public class MyViewHolderHeader extends RecyclerView.ViewHolder {
        public final TextView title;

        public MyViewHolderHeader(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.meeting_header_title);
        }
    }

    public class MyViewHolderDate extends RecyclerView.ViewHolder {
        public final TextView title;

        public MyViewHolderDate(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.meeting_header_title);
        }
    }
}
