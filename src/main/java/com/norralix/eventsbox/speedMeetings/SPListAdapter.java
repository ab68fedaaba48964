package com.norralix.eventsbox.speedMeetings;

import android.content.Context;
import android.graphics.Color;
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
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * This class is to handle the adapter for the listview on the speed
 * meetings tab.
 *
 */
public class SPListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private final ArrayList<SpeedMeeting> speedMeetingArrayList;
    private final ArrayList<SPSession> sessionsArrayList;
    private final OnItemClickListener listener;
    private final AttendeeDAOImplem attendeeDAOImplem;
    private final EventDatabase eventDatabase;
    private final boolean activated;
    private final boolean manage_activated;

    /**
     * The interface Tap click listener.
     */
    public interface OnItemClickListener {

        /**
         * On item click.
         *
         * @param meeting the meeting
         */
        void onItemClick(SpeedMeeting meeting);

        void acceptMeeting(SpeedMeeting meeting);

        void sendMessage(SpeedMeeting meeting);

        void declineMeeting(SpeedMeeting meeting);

        void giveFeedback(SpeedMeeting meeting);

        void createCall(SpeedMeeting meeting);

    }

    public SPListAdapter(Context context, boolean activated, boolean manage_activated, ArrayList<SpeedMeeting> dataset, ArrayList<SPSession> sessionsArrayList, AttendeeDAOImplem attendeeDAOImplem, EventDatabase eventDatabase, OnItemClickListener listener) {
        mContext = context;
        speedMeetingArrayList = dataset;
        this.sessionsArrayList = sessionsArrayList;
        this.listener = listener;
        this.attendeeDAOImplem = attendeeDAOImplem;
        this.activated = activated;
        this.manage_activated = manage_activated;
        this.eventDatabase = eventDatabase;
    }

    @Override
    public int getItemViewType(int position) {
        return speedMeetingArrayList.get(position).getStatus();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        switch (viewType) {
            case 8:
                View header = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_listview_meeting_header, parent, false);
                return new MyViewHolderHeader(header);
            case 9:
                View date = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_listview_meeting_header, parent, false);
                return new MyViewHolderDate(date);
            default:
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_listview_sp_list, parent, false);
                return new MyViewHolder(view);
        }


    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holderi, int position) {

        final SpeedMeeting speedMeeting = speedMeetingArrayList.get(position);

        switch (holderi.getItemViewType()) {
            case 8:
                MyViewHolderHeader holder1 = (MyViewHolderHeader) holderi;
                holder1.title.setText(speedMeeting.getComment());

                break;
            case 9:
                MyViewHolderDate holder2 = (MyViewHolderDate) holderi;
                Date date1 = null;
                try {
                    date1 = new SimpleDateFormat("yyyy-MM-dd").parse(speedMeeting.getComment());

                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE");
                    String dayWeek = simpleDateFormat.format(date1);
                    dayWeek = dayWeek.substring(0,1).toUpperCase() + dayWeek.substring(1);

                    SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("MMMM");
                    String monthW = simpleDateFormat2.format(date1);

                    holder2.title.setText(dayWeek + " " + speedMeeting.getComment().split("-")[2]);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                break;
            default:
                MyViewHolder holder = (MyViewHolder) holderi;
                holder.bind(speedMeetingArrayList.get(position), listener);

                // Use this attendee to get attendee details information
                Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, speedMeeting.getUser(), mContext);

                holder.name.setText(attendee.getName(mContext) + " " + attendee.getLastName(mContext));

                String[] timesL = speedMeeting.getTimeStartLocal(mContext).split(":");
                String timeStartLocalF = timesL[0] + ":" + timesL[1];

                String[] times2L = speedMeeting.getTimeEndLocal(mContext).split(":");
                String timeEndLocalF = times2L[0] + ":" + times2L[1];

                holder.hour.setText(timeStartLocalF + " - " + timeEndLocalF);

                if (!timeStartLocalF.equals(timeEndLocalF))
                    holder.hour.setText(timeStartLocalF + " - " + timeEndLocalF);
                else holder.hour.setText(timeStartLocalF);

                if (!speedMeeting.getTable().equals("")) {
                    holder.location.setVisibility(View.VISIBLE);
                    holder.location.setText(speedMeeting.getTable());

                } else holder.location.setVisibility(View.GONE);

                Date date = null;
                try {
                    date = new SimpleDateFormat("yyyy-MM-dd").parse(speedMeeting.getDateLocal(mContext));

                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE");
                    String dayWeek = simpleDateFormat.format(date);
                    dayWeek = dayWeek.substring(0,1).toUpperCase() + dayWeek.substring(1);

                    SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("MMMM");
                    String monthW = simpleDateFormat2.format(date);

                    if (Locale.getDefault().getLanguage().equals("es"))
                        holder.date.setText(dayWeek + " " + speedMeeting.getDateLocal(mContext).split("-")[2] + " de " + monthW);
                    else holder.date.setText(dayWeek + " " + speedMeeting.getDateLocal(mContext).split("-")[2] + " " + monthW);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (attendee.getCompany(mContext).equals("")) {
                    holder.company.setVisibility(View.GONE);
                } else {
                    holder.company.setVisibility(View.VISIBLE);
                    holder.company.setText(attendee.getCompany(mContext));
                }

                if (!attendee.getImg(mContext).equals("")) {
                    holder.noImage.setVisibility(View.GONE);
                    holder.image.setVisibility(View.VISIBLE);
                    Picasso.get()
                            .load(attendee.getImg(mContext))
                            .into(holder.image);
                } else {
                    holder.noImage.setVisibility(View.VISIBLE);
                    holder.image.setVisibility(View.GONE);
                    if (!attendee.getName(mContext).equals("")) {
                        String letter = String.valueOf(attendee.getName(mContext).charAt(0));
                        holder.noImage.setText(letter);
                    } else holder.noImage.setText("-");
                    holder.noImage.setAlpha(0.7f);

                    GradientDrawable drawable = (GradientDrawable) holder.noImage.getBackground();
                    drawable.setColor(PreferencesNorralix.getColor(mContext));
                    holder.noImage.setBackground(drawable);
                }

                if (speedMeeting.getStatus() == 1) {
                    holder.status.setBackgroundColor(mContext.getResources().getColor(R.color.verde));

                    holder.accept.setVisibility(View.VISIBLE);
                    holder.decline.setVisibility(View.VISIBLE);
                    holder.pending.setVisibility(View.GONE);
                    holder.message.setVisibility(View.VISIBLE);
                    holder.add_calendar.setVisibility(View.GONE);
                    holder.image.setVisibility(View.VISIBLE);

                    GradientDrawable foundBG = new GradientDrawable();
                    foundBG.setCornerRadius(100);
                    foundBG.setColor(mContext.getResources().getColor(R.color.red_scanner));
                    holder.decline.setBackground(foundBG);
                    holder.accept.setVisibility(View.GONE);
                    holder.decline.setText(mContext.getResources().getString(R.string.cancel));

                    String dateAux = speedMeeting.getDateLocal(mContext) + " " + speedMeeting.getTimeEndLocal(mContext);
                    String dateAux2 = speedMeeting.getDateLocal(mContext) + " " + speedMeeting.getTimeStartLocal(mContext);

                    Date d1 = null;
                    Date d2 = null;

                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        d1 = format.parse(dateAux);
                        d2 = format.parse(dateAux2);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    if (speedMeeting.getFeedback() == 1) {
                        holder.feedback.setVisibility(View.VISIBLE);
                        holder.decline.setVisibility(View.GONE);
                        holder.feedback.setTextColor(PreferencesNorralix.getColor(mContext));
                        holder.feedback.setTypeface(Typeface.DEFAULT);
                        holder.feedback.setBackground(null);

                        if (speedMeeting.getFeedback_done() == 1)
                            holder.feedback.setText(mContext.getString(R.string.complete_check));
                        else
                            holder.feedback.setText(mContext.getString(R.string.meeting_not_completed));

                        if (PreferencesNorralix.getMeetingsFeedbackActivated(mContext) == 0)
                            holder.feedback.setVisibility(View.GONE);
                    } else {
                        Date d3 = PreferencesApp.getServerDateDate(mContext);

                        if (d3.after(d1)) {
                            holder.feedback.setText(mContext.getString(R.string.feedback));
                            holder.feedback.setVisibility(View.VISIBLE);
                            holder.decline.setVisibility(View.GONE);

                            GradientDrawable fBG = new GradientDrawable();
                            fBG.setCornerRadius(100);
                            fBG.setColor(mContext.getResources().getColor(R.color.green_scanner));
                            holder.feedback.setBackground(fBG);
                            holder.feedback.setTextColor(Color.WHITE);
                            holder.feedback.setTypeface(Typeface.DEFAULT_BOLD);

                            if (PreferencesNorralix.getMeetingsFeedbackActivated(mContext) == 0) {
                                holder.feedback.setVisibility(View.GONE);
                            }
                        } else {
                            if (!d3.before(d2)) {
                                if (!manage_activated)
                                    holder.decline.setVisibility(View.GONE);


                                for (SPSession session : sessionsArrayList) {
                                    if (session.getId() == speedMeeting.getSession()) {
                                        if (session.getVideocall_activated() == 1) {
                                            holder.feedback.setText("Entrar a la reunión");
                                            holder.feedback.setVisibility(View.VISIBLE);
                                            holder.decline.setVisibility(View.GONE);
                                            GradientDrawable fBG = new GradientDrawable();
                                            fBG.setCornerRadius(100);
                                            fBG.setColor(mContext.getResources().getColor(R.color.green_scanner));
                                            holder.feedback.setBackground(fBG);
                                            holder.feedback.setTextColor(Color.WHITE);
                                            holder.feedback.setTypeface(Typeface.DEFAULT_BOLD);

                                            holder.feedback.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    listener.createCall(speedMeeting);
                                                }
                                            });
                                        }
                                    }
                                }
                            } else {
                                holder.feedback.setVisibility(View.GONE);
                                if (!manage_activated)
                                    holder.decline.setVisibility(View.GONE);
                            }
                        }
                    }

                } else if (speedMeeting.getStatus() == 0) {
                    holder.feedback.setVisibility(View.GONE);
                    holder.status.setBackgroundColor(mContext.getResources().getColor(R.color.gris));
                    holder.message.setVisibility(View.INVISIBLE);

                    if (speedMeeting.getSender().equals("me")) {
                        holder.accept.setVisibility(View.VISIBLE);
                        holder.decline.setVisibility(View.VISIBLE);
                        holder.pending.setVisibility(View.VISIBLE);
                        holder.add_calendar.setVisibility(View.GONE);
                        holder.image.setVisibility(View.VISIBLE);

                        GradientDrawable foundBG = new GradientDrawable();
                        foundBG.setCornerRadius(100);
                        foundBG.setColor(mContext.getResources().getColor(R.color.red_scanner));
                        holder.decline.setBackground(foundBG);
                        holder.decline.setText(mContext.getResources().getString(R.string.cancel));

                        GradientDrawable foundBG2 = new GradientDrawable();
                        foundBG2.setCornerRadius(100);
                        foundBG2.setColor(mContext.getResources().getColor(R.color.white));
                        foundBG2.setStroke(1, mContext.getResources().getColor(R.color.titulos_contactos_gris));

                        holder.accept.setBackground(foundBG2);
                        holder.accept.setText(mContext.getResources().getString(R.string.meeting_pending));
                        holder.accept.setClickable(false);
                        holder.accept.setFocusable(false);
                        holder.accept.setTextColor(mContext.getResources().getColor(R.color.titulos_contactos_gris));
                        holder.accept.setTypeface(Typeface.DEFAULT);

                    } else if (speedMeeting.getSender().equals("he")) {
                        holder.accept.setVisibility(View.VISIBLE);
                        holder.decline.setVisibility(View.VISIBLE);
                        holder.pending.setVisibility(View.VISIBLE);
                        holder.add_calendar.setVisibility(View.GONE);

                        GradientDrawable bg = new GradientDrawable();
                        GradientDrawable foundBG = new GradientDrawable();
                        bg.setCornerRadius(100);
                        foundBG.setColor(mContext.getResources().getColor(R.color.green_scanner));
                        bg.setColor(mContext.getResources().getColor(R.color.red_scanner));
                        foundBG.setCornerRadius(100);

                        holder.decline.setBackground(bg);
                        holder.accept.setBackground(foundBG);
                        holder.image.setVisibility(View.VISIBLE);
                        holder.accept.setClickable(true);
                        holder.accept.setFocusable(true);
                        holder.accept.setTextColor(mContext.getResources().getColor(R.color.white));
                        holder.accept.setTypeface(Typeface.DEFAULT_BOLD);
                        holder.accept.setText(mContext.getResources().getString(R.string.accept));
                        holder.decline.setText(mContext.getResources().getString(R.string.meeting_reject));


                    }
                }

                if (!activated) {
                    holder.feedback.setVisibility(View.GONE);
                    holder.accept.setVisibility(View.GONE);
                    holder.decline.setVisibility(View.GONE);
                    holder.pending.setVisibility(View.GONE);
                    holder.add_calendar.setVisibility(View.GONE);
                }

                if (!PreferencesNorralix.getPermsMessages(mContext)) {
                    holder.message.setVisibility(View.GONE);
                }

                break;
        }


    }


    @Override
    public int getItemCount() {
        return speedMeetingArrayList.size();
    }

    /**
     * The type My view holder.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * The Name.
         */
        public final TextView name;

        /**
         * The Company.
         */
        public final TextView company;

        /**
         * The Image.
         */
        public final ImageView image;

        /**
         * The Accept and the No image.
         */
        public final TextView accept, noImage;

        /**
         * The Decline.
         */
        public final TextView decline;

        /**
         * The Pending.
         */
        public final ImageView pending;

        /**
         * The Add calendar.
         */
        public final ImageButton add_calendar;

        /**
         * The Message.
         */
        public final ImageView message;

        /**
         * The Hour.
         */
        public final TextView hour;

        /**
         * The Date.
         */
        public final TextView date;

        /**
         * The Location.
         */
        public final TextView location;

        public final TextView feedback;

        /**
         * The Status.
         */
        public final View status;

        /**
         * The Card view.
         */
        public final CardView cardView;


        /**
         * Instantiates a new My view holder.
         *
         * @param view the view
         */
        public MyViewHolder(View view) {
            super(view);

            image = view.findViewById(R.id.sp_image);
            accept = view.findViewById(R.id.sp_accept);
            decline = view.findViewById(R.id.sp_decline);
            message = view.findViewById(R.id.sp_message);
            name = view.findViewById(R.id.sp_name);
            company = view.findViewById(R.id.sp_company);
            hour = view.findViewById(R.id.sp_hour);
            date = view.findViewById(R.id.sp_date);
            location = view.findViewById(R.id.sp_location);
            pending = view.findViewById(R.id.sp_pending);
            add_calendar = view.findViewById(R.id.sp_calendar);
            status = view.findViewById(R.id.status_sp);
            cardView = view.findViewById(R.id.sp_layout);
            noImage = view.findViewById(R.id.noImage);
            feedback = view.findViewById(R.id.sp_feedback);

        }

        /**
         * Bind.
         *
         * @param speedMeeting the meeting
         * @param listener     the listener
         */
        public void bind(final SpeedMeeting speedMeeting, final OnItemClickListener listener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(speedMeeting);
                }
            });

            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.acceptMeeting(speedMeeting);
                }
            });

            decline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.declineMeeting(speedMeeting);
                }
            });

            message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.sendMessage(speedMeeting);
                }
            });

            if (speedMeeting.getFeedback() == 0)
            feedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.giveFeedback(speedMeeting);
                }
            });

        }

    }

    public class MyViewHolderHeader extends RecyclerView.ViewHolder {

        public final TextView title;


        public MyViewHolderHeader(View view) {
            super(view);

            title = view.findViewById(R.id.meeting_header_title);

        }

    }

    public class MyViewHolderDate extends RecyclerView.ViewHolder {

        public final TextView title;


        public MyViewHolderDate(View view) {
            super(view);

            title = view.findViewById(R.id.meeting_header_title);

        }

    }


}
