/*
 * Shows an exhibitor's members in a RecyclerView, using one of three row layouts: a plain row, a
 * row with message and meeting-request buttons, or a row for a member the current user already has
 * a speed meeting with. getItemViewType picks the layout from several inputs: the user's
 * attendee-status preference, the member's meeting flag, the exhibitor's meetings switch, whether
 * any sessions are loaded, and whether the meetings list holds an entry for that member's user id.
 * onCreateViewHolder and onBindViewHolder then build and fill the matching holder. setMeetings and
 * setSessions replace those lists and trigger a full rebind, so rows can change layout once the
 * data arrives. Taps are forwarded to the OnItemClickListener given to the constructor, carrying
 * either the member or the matched meeting.
 */
package com.norralix.eventsbox.exhibitor2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.CustomView.RoundedBitmap;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.model.Exhibitor;
import com.norralix.eventsbox.model.ExhibitorMember;
import com.norralix.eventsbox.model.Meetmap;
import com.norralix.eventsbox.speedMeetings.SPSession;
import com.norralix.eventsbox.speedMeetings.SpeedMeeting;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ExhibitorMembersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Only its size is read here: while it is empty, no row can get the meeting-request or meeting
     * layout (types 2 and 3).
     */
    private ArrayList<SPSession> sessionsArrayList = new ArrayList<>();
    /**
     * Searched by user id, both to choose type 3 and to find the meeting shown in that row.
     */
    private List<SpeedMeeting> meetings = new ArrayList<>();
    /**
     * Kept by reference, not copied, so a caller that changes this list must notify the adapter
     * itself.
     */
    private final List<ExhibitorMember> items;
    private final Context context;
    private final OnItemClickListener listener;
    private final Meetmap meetmap;
    private final Exhibitor exhibitor;

    /**
     * The first four callbacks receive the member behind the tapped row or button. The last four
     * receive the SpeedMeeting matched to that member in a type 3 row.
     */
    public interface OnItemClickListener {
        void onItemClick(ExhibitorMember member);
        void onMessageClick(ExhibitorMember member);
        void requestMeeting(ExhibitorMember member);
        void myMeetings(ExhibitorMember member);

        void meetingFeedback(SpeedMeeting meeting);
        void meetingCall(SpeedMeeting meeting);
        void meetingCancel(SpeedMeeting meeting);
        void meetingDetail(SpeedMeeting meeting);
    }

    /**
     * The meetings and sessions lists start empty, so every row is type 1 until setSessions
     * supplies a non-empty list.
     */
    public ExhibitorMembersAdapter(List<ExhibitorMember> items, Exhibitor exhibitor, Meetmap meetmap, Context context,
                                   final OnItemClickListener listener) {
        this.items = items;
        this.exhibitor = exhibitor;
        this.context = context;
        this.listener = listener;
        this.meetmap = meetmap;
    }

    /**
     * Copies the given list into a new one, so later changes to the caller's list do not affect
     * lookups. notifyDataSetChanged makes RecyclerView call getItemViewType again for every row,
     * which is how rows move into or out of type 3.
     */
    void setMeetings(ArrayList<SpeedMeeting> meetings){
        this.meetings = new ArrayList<>();
        this.meetings.addAll(meetings);
        notifyDataSetChanged();
    }

    /**
     * Same copy-then-refresh pattern as setMeetings. Going from an empty list to a non-empty one
     * is what unlocks types 2 and 3 for eligible members.
     */
    void setSessions(ArrayList<SPSession> sessions){
        this.sessionsArrayList = new ArrayList<>();
        this.sessionsArrayList.addAll(sessions);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns 1 for a plain row, 2 for a row that can request a meeting, and 3 for a row with an
     * existing meeting. onCreateViewHolder and onBindViewHolder both branch on these same numbers.
     */
    @Override
    public int getItemViewType(int position) {
        ExhibitorMember item = items.get(position);
        // Only applies when the stored attendee-status preference is 0. Then a member whose
        // attendee status is not 3, or whose registration is not validated (1), gets the plain
        // row. For example, status 3 with validated 0 gives type 1.
        if (PreferencesNorralix.getAttendeeStatusActive(context) == 0 && (item.getAttendee().getStatus() != 3 || item.getAttendee().getRegister_validated() != 1)){
            return 1;
        }else {
            // All three must hold: the member accepts meetings, the exhibitor has meetings
            // activated, and at least one session is loaded.
            if (item.getMeeting() == 1 && exhibitor.getMeetings_activated() == 1 && sessionsArrayList.size() > 0) {
                for (SpeedMeeting sp : meetings){
                    // Matches by number: the member's user id is a string and goes through
                    // Integer.parseInt, which throws NumberFormatException if the id is not a
                    // decimal integer. The first match is enough to choose type 3.
                    if (sp.getUser() == Integer.parseInt(item.getUser())){
                        return 3;
                    }
                }
                // No meeting matched this member, so the row offers to request one.
                return 2;
            } else {
                return 1;
            }
        }
    }

    /**
     * All three layouts are inflated on every call, and the one matching viewType is wrapped. Any
     * type other than 2 or 3 gets the plain MemberViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_listview_members, viewGroup, false);

        View view2 = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_listview_members_request_meeting, viewGroup, false);

        View view3 = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_listview_members_meeting, viewGroup, false);

        if (viewType == 2){
            return new MemberRequestMeetingViewHolder(view2);
        }else if (viewType == 3){
            return new MemberMeetingViewHolder(view3);
        }

        return new MemberViewHolder(view);
    }

    /**
     * Branches on the holder's type, which was set by getItemViewType, so each cast below matches
     * the holder class that onCreateViewHolder created.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ExhibitorMember item = items.get(position);

        if (holder.getItemViewType() == 2){
            MemberRequestMeetingViewHolder memberRequestMeetingViewHolder = (MemberRequestMeetingViewHolder) holder;
            memberRequestMeetingViewHolder.bind(item,listener);

            // An empty image URL switches to a text avatar: the first letter of the name, or "-"
            // when the name is empty. It is tinted with the configured color.
            if(!item.getImage().equals("")) {
                Picasso.get().load(item.getImage()).transform(new RoundedBitmap.BitmapTransform()).into(memberRequestMeetingViewHolder.image);
                memberRequestMeetingViewHolder.no_image.setVisibility(View.GONE);
                memberRequestMeetingViewHolder.image.setVisibility(View.VISIBLE);
            }else{
                memberRequestMeetingViewHolder.no_image.setVisibility(View.VISIBLE);
                memberRequestMeetingViewHolder.image.setVisibility(View.GONE);
                if (!item.getName().equals("")){
                    memberRequestMeetingViewHolder.no_image.setText(String.valueOf(item.getName().charAt(0)));
                }else{
                    memberRequestMeetingViewHolder.no_image.setText("-");
                }
                memberRequestMeetingViewHolder.no_image.setAlpha(0.7f);
                // The cast assumes the avatar view's background is a GradientDrawable. Its fill is
                // recolored with the configured color rather than replaced.
                GradientDrawable gradientDrawable = (GradientDrawable) memberRequestMeetingViewHolder.no_image.getBackground();
                gradientDrawable.setColor(PreferencesNorralix.getColor(context));
                memberRequestMeetingViewHolder.no_image.setBackground(gradientDrawable);
            }

            memberRequestMeetingViewHolder.name.setText(item.getName()+" "+item.getLast_name());
            memberRequestMeetingViewHolder.position.setText(item.getPosition());
            memberRequestMeetingViewHolder.position.setVisibility(item.getPosition().equals("") ? View.GONE : View.VISIBLE);

            // The message button is drawn white with a 2-pixel border in the configured color. The
            // request and my-meetings buttons below are filled with that color and use white text.
            GradientDrawable btnStroke = new GradientDrawable();
            btnStroke.setStroke(2, PreferencesNorralix.getColor(context));
            btnStroke.setCornerRadius(3);
            btnStroke.setColor(Color.WHITE);
            memberRequestMeetingViewHolder.send_message_layout.setBackground(btnStroke);
            memberRequestMeetingViewHolder.send_message.setTextColor(PreferencesNorralix.getColor(context));

            GradientDrawable requestMeetingshape = new GradientDrawable();
            requestMeetingshape.setStroke(2, PreferencesNorralix.getColor(context));
            requestMeetingshape.setCornerRadius(3);
            requestMeetingshape.setColor(PreferencesNorralix.getColor(context));
            memberRequestMeetingViewHolder.request_meeting_layout.setBackground(requestMeetingshape);
            memberRequestMeetingViewHolder.request_meeting.setTextColor(Color.WHITE);
            memberRequestMeetingViewHolder.my_meetings.setBackground(requestMeetingshape);
            memberRequestMeetingViewHolder.my_meetings.setTextColor(Color.WHITE);

            // When the member is the current user (ids compared as strings), messaging and
            // requesting are hidden and only the my-meetings button shows. Both branches set every
            // visibility, because holders are reused between rows.
            if(item.getUser().equals(PreferencesNorralix.getId(context))) {
                memberRequestMeetingViewHolder.send_message_layout.setVisibility(View.GONE);
                memberRequestMeetingViewHolder.request_meeting_layout.setVisibility(View.GONE);
                memberRequestMeetingViewHolder.my_meetings.setVisibility(View.VISIBLE);
            }else{
                memberRequestMeetingViewHolder.send_message_layout.setVisibility(View.VISIBLE);
                memberRequestMeetingViewHolder.request_meeting_layout.setVisibility(View.VISIBLE);
                memberRequestMeetingViewHolder.my_meetings.setVisibility(View.GONE);
            }

        }else if (holder.getItemViewType() == 3){
            MemberMeetingViewHolder memberMeetingViewHolder = (MemberMeetingViewHolder) holder;
            memberMeetingViewHolder.bind(item,listener);

            // Scans the whole list, so if several meetings share this user id, the last one wins.
            // If none matches, the default-constructed SpeedMeeting stays in place.
            SpeedMeeting speedMeetingAux = new SpeedMeeting();
            for(SpeedMeeting sp : meetings){
                if (sp.getUser() == Integer.parseInt(item.getUser())){
                    speedMeetingAux = sp;
                }
            }

            // An effectively final copy, because the anonymous click listeners below cannot
            // capture speedMeetingAux, which is reassigned in the loop.
            SpeedMeeting speedMeeting = speedMeetingAux;
            memberMeetingViewHolder.my_meeting_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.meetingCancel(speedMeeting);
                }
            });
            memberMeetingViewHolder.my_meeting_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.meetingCall(speedMeeting);
                }
            });
            memberMeetingViewHolder.my_meeting_feedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.meetingFeedback(speedMeeting);
                }
            });
            memberMeetingViewHolder.my_meeting_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.meetingDetail(speedMeeting);
                }
            });

            if(!item.getImage().equals("")) {
                Picasso.get().load(item.getImage()).transform(new RoundedBitmap.BitmapTransform()).into(memberMeetingViewHolder.image);
                memberMeetingViewHolder.no_image.setVisibility(View.GONE);
                memberMeetingViewHolder.image.setVisibility(View.VISIBLE);
            }else{
                memberMeetingViewHolder.no_image.setVisibility(View.VISIBLE);
                memberMeetingViewHolder.image.setVisibility(View.GONE);
                if (!item.getName().equals("")){
                    memberMeetingViewHolder.no_image.setText(String.valueOf(item.getName().charAt(0)));
                }else{
                    memberMeetingViewHolder.no_image.setText("-");
                }
                memberMeetingViewHolder.no_image.setAlpha(0.7f);
                GradientDrawable gradientDrawable = (GradientDrawable) memberMeetingViewHolder.no_image.getBackground();
                gradientDrawable.setColor(PreferencesNorralix.getColor(context));
                memberMeetingViewHolder.no_image.setBackground(gradientDrawable);
            }

            memberMeetingViewHolder.name.setText(item.getName()+" "+item.getLast_name());
            memberMeetingViewHolder.position.setText(item.getPosition());
            memberMeetingViewHolder.position.setVisibility(item.getPosition().equals("") ? View.GONE : View.VISIBLE);

            GradientDrawable requestMeetingshape = new GradientDrawable();
            requestMeetingshape.setStroke(2, PreferencesNorralix.getColor(context));
            requestMeetingshape.setCornerRadius(3);
            requestMeetingshape.setColor(PreferencesNorralix.getColor(context));
            memberMeetingViewHolder.send_message.setBackground(requestMeetingshape);
            memberMeetingViewHolder.send_message.setTextColor(Color.WHITE);

            // Every action starts hidden, because recycled holders keep visibility from the
            // previous row. The time checks below then show only the actions that fit the
            // meeting's moment.
            memberMeetingViewHolder.my_meeting_call.setVisibility(View.GONE);
            memberMeetingViewHolder.my_meeting_cancel.setVisibility(View.GONE);
            memberMeetingViewHolder.my_meeting_feedback.setVisibility(View.GONE);
            memberMeetingViewHolder.my_meeting_feedback_done.setVisibility(View.GONE);
            // Both strings are the meeting's local date plus a local time, joined by a space so
            // that they match the pattern below. For example, a time of 14:30:00 yields "<date>
            // 14:30:00".
            String strDateEnd = speedMeeting.getDateLocal(context)+" "+speedMeeting.getTimeEndLocal(context);
            String strDateStart = speedMeeting.getDateLocal(context)+" "+speedMeeting.getTimeStartLocal(context);

            // The pattern requires seconds. A time such as 14:30 without seconds fails to parse
            // and lands in the catch block.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date dateMeetingEnd = simpleDateFormat.parse(strDateEnd);
                Date dateMeetingStart = simpleDateFormat.parse(strDateStart);
                // Compares against the date from PreferencesApp.getServerDateDate, not the device
                // clock.
                Date dateNow = PreferencesApp.getServerDateDate(context);

                // After the end, cancelling is no longer offered. Feedback 0 shows the feedback
                // button. Otherwise, a done label shows, reading not-completed when feedback_done
                // is 0 and complete otherwise.
                if (dateNow.after(dateMeetingEnd)) {
                    memberMeetingViewHolder.my_meeting_cancel_2.setVisibility(View.GONE);
                    if (speedMeeting.getFeedback() == 0) {
                        memberMeetingViewHolder.my_meeting_feedback.setVisibility(View.VISIBLE);
                    } else {
                        memberMeetingViewHolder.my_meeting_feedback_done.setVisibility(View.VISIBLE);
                        if (speedMeeting.getFeedback_done() == 0){
                            memberMeetingViewHolder.my_meeting_feedback_done.setText(context.getString(R.string.meeting_not_completed));
                        }else{
                            memberMeetingViewHolder.my_meeting_feedback_done.setText(context.getString(R.string.complete_check));
                        }
                    }
                }else{
                    // Before the start, cancel is shown. Between start and end, including exactly
                    // at the start instant, call is shown and my_meeting_cancel_2 is hidden.
                    if (dateNow.before(dateMeetingStart)){
                        memberMeetingViewHolder.my_meeting_cancel.setVisibility(View.VISIBLE);
                    }else{
                        memberMeetingViewHolder.my_meeting_call.setVisibility(View.VISIBLE);
                        memberMeetingViewHolder.my_meeting_cancel_2.setVisibility(View.GONE);
                    }
                }
            } catch (ParseException e) {
                // If the date strings cannot be parsed, the row falls back to showing just the
                // cancel action.
                e.printStackTrace();
                memberMeetingViewHolder.my_meeting_cancel.setVisibility(View.VISIBLE);
            }

            memberMeetingViewHolder.my_meeting_layout.setVisibility(View.VISIBLE);

            // Keeps the hour and minute parts. For example, 09:15:00 becomes 09:15. A time string
            // with no colon makes index 1 throw ArrayIndexOutOfBoundsException.
            String[] timeStartAux = speedMeeting.getTimeStartLocal(context).split(":");
            String timeStart = timeStartAux[0]+":"+timeStartAux[1];

            String[] timeEndAux = speedMeeting.getTimeEndLocal(context).split(":");
            String timeEnd = timeEndAux[0]+":"+timeEndAux[1];

            memberMeetingViewHolder.my_meeting_hour.setText(timeStart+" - "+timeEnd);
            // Equal start and end times show a single time, so 10:00 to 10:00 displays as "10:00"
            // instead of "10:00 - 10:00".
            if (!timeStart.equals(timeEnd)){
                memberMeetingViewHolder.my_meeting_hour.setText(timeStart+" - "+timeEnd);
            }else{
                memberMeetingViewHolder.my_meeting_hour.setText(timeStart);
            }

            // Cleared first so that if the date fails to parse, a reused holder shows no date
            // instead of the previous row's date.
            memberMeetingViewHolder.my_meeting_date.setText("");
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date date = formatter.parse(speedMeeting.getDateLocal(context));

                SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE");
                String dayOfTheWeek = simpleDateformat.format(date);
                // The weekday name comes from the default locale and has its first letter
                // uppercased. For example, a lowercase "lunes" becomes "Lunes". An empty name
                // would make substring throw.
                dayOfTheWeek = dayOfTheWeek.substring(0, 1).toUpperCase() + dayOfTheWeek.substring(1);

                SimpleDateFormat simpleDateMonth = new SimpleDateFormat("MMMM");
                String monthOfTheWeek = simpleDateMonth.format(date);

                // The day number is the third dash-separated part of the date string, used as
                // written, so a leading zero stays. Spanish inserts "de" before the month. Other
                // languages put the month right after the day.
                if (Locale.getDefault().getLanguage().equals("es")){
                    memberMeetingViewHolder.my_meeting_date.setText(dayOfTheWeek+" "+speedMeeting.getDateLocal(context).split("-")[2]+" de "+monthOfTheWeek);
                }else{
                    memberMeetingViewHolder.my_meeting_date.setText(dayOfTheWeek+" "+speedMeeting.getDateLocal(context).split("-")[2]+" "+monthOfTheWeek);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }else{
            // The plain row, used for type 1 and any other value.
            MemberViewHolder memberViewHolder = (MemberViewHolder) holder;
            memberViewHolder.bind(item,listener);

            // The chat button is hidden at the start of every bind of this row. The two checks
            // below can only hide it again.
            memberViewHolder.chat_layout.setVisibility(View.GONE);

            if(!item.getImage().equals("")){
                Picasso.get().load(item.getImage()).transform(new RoundedBitmap.BitmapTransform()).into(memberViewHolder.image);
                memberViewHolder.no_image.setVisibility(View.GONE);
                memberViewHolder.image.setVisibility(View.VISIBLE);
            }else{
                memberViewHolder.no_image.setVisibility(View.VISIBLE);
                memberViewHolder.image.setVisibility(View.GONE);
                if (!item.getName().equals("")){
                    memberViewHolder.no_image.setText(String.valueOf(item.getName().charAt(0)));
                }else{
                    memberViewHolder.no_image.setText("-");
                }
                memberViewHolder.no_image.setAlpha(0.7f);
                GradientDrawable gradientDrawable = (GradientDrawable) memberViewHolder.no_image.getBackground();
                gradientDrawable.setColor(PreferencesNorralix.getColor(context));
                memberViewHolder.no_image.setBackground(gradientDrawable);
            }

            memberViewHolder.name.setText(item.getName()+" "+item.getLast_name());
            memberViewHolder.position.setText(item.getPosition());

            memberViewHolder.position.setVisibility(item.getPosition().equals("") ? View.GONE : View.VISIBLE);

            GradientDrawable gradientDrawableChat = new GradientDrawable();
            gradientDrawableChat.setCornerRadius(10);
            gradientDrawableChat.setStroke(2,PreferencesNorralix.getColor(context));
            memberViewHolder.chat_layout.setBackground(gradientDrawableChat);
            memberViewHolder.chat_image.setColorFilter(PreferencesNorralix.getColor(context));

            if (!PreferencesNorralix.getPermsMessages(context)){
                memberViewHolder.chat_layout.setVisibility(View.GONE);
            }

            // Same attendee-status and registration test as in getItemViewType.
            if (PreferencesNorralix.getAttendeeStatusActive(context) == 0 &&
                    (item.getAttendee().getStatus() != 3 || item.getAttendee().getRegister_validated() != 1)){
                memberViewHolder.chat_layout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Holder for the plain layout. Its views are looked up once here and reused across binds.
     */
    public class MemberViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView position;
        public final RelativeLayout chat_layout;
        public final TextView no_image;
        public final ImageView chat_image;
        public final CircleImageView image;

        public MemberViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.member_name);
            position = (TextView) view.findViewById(R.id.member_position);
            no_image = (TextView) view.findViewById(R.id.member_no_image);
            chat_layout = (RelativeLayout) view.findViewById(R.id.member_chat_layout);
            chat_image = (ImageView) view.findViewById(R.id.member_chat_image);
            image = (CircleImageView) view.findViewById(R.id.member_image);
        }
        /**
         * Called on every bind, so the listeners are replaced each time and always carry the
         * member currently shown.
         */
        public void bind(final ExhibitorMember item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
            chat_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMessageClick(item);
                }
            });
        }
    }

    /**
     * Holder for the row that offers messaging and meeting requests. onBindViewHolder decides
     * which of its buttons are visible.
     */
    public class MemberRequestMeetingViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView position;
        public final RelativeLayout send_message_layout;
        public final RelativeLayout request_meeting_layout;

        public final TextView send_message;
        public final TextView request_meeting;
        public final TextView my_meetings;
        public final TextView no_image;

        public final CircleImageView image;

        public MemberRequestMeetingViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.member_name);
            position = (TextView) view.findViewById(R.id.member_position);
            no_image = (TextView) view.findViewById(R.id.member_no_image);
            image = (CircleImageView) view.findViewById(R.id.member_image);

            send_message = (TextView) view.findViewById(R.id.exhibitor_member_send_message);
            send_message_layout = (RelativeLayout) view.findViewById(R.id.exhibitor_member_send_message_layout);
            request_meeting = (TextView) view.findViewById(R.id.exhibitor_member_request_meeting);
            request_meeting_layout = (RelativeLayout) view.findViewById(R.id.exhibitor_member_request_meeting_layout);
            my_meetings = (TextView) view.findViewById(R.id.exhibitor_member_my_meetings);
        }
        /**
         * A whole-row tap opens the member. Each button sends its own callback with the same
         * member.
         */
        public void bind(final ExhibitorMember item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });

            send_message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMessageClick(item);
                }
            });

            request_meeting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.requestMeeting(item);
                }
            });

            my_meetings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.myMeetings(item);
                }
            });
        }
    }

    /**
     * Holder for a member with an existing meeting. The meeting-specific click listeners are set
     * in onBindViewHolder, because they need the matched SpeedMeeting rather than the member.
     */
    public class MemberMeetingViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView position;
        public final TextView no_image;

        public final TextView my_meeting_feedback;
        public final TextView my_meeting_feedback_done;
        public final TextView my_meeting_cancel;
        public final TextView my_meeting_cancel_2;
        public final TextView my_meeting_call;

        public final TextView my_meeting_header;
        public final TextView my_meeting_date;
        public final TextView my_meeting_hour;

        public final CircleImageView image;

        public final TextView send_message;

        public final LinearLayout my_meeting_layout;
        public final LinearLayout networking_layout;

        public MemberMeetingViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.member_name);
            position = (TextView) view.findViewById(R.id.member_position);
            no_image = (TextView) view.findViewById(R.id.member_no_image);
            image = (CircleImageView) view.findViewById(R.id.member_image);

            send_message = (TextView) view.findViewById(R.id.exhibitor_member_send_message);

            my_meeting_feedback = (TextView) view.findViewById(R.id.exhibitor_my_meeting_feedback);
            my_meeting_feedback_done = (TextView) view.findViewById(R.id.exhibitor_my_meeting_feedback_done);
            my_meeting_cancel = (TextView) view.findViewById(R.id.exhibitor_my_meeting_cancel);
            my_meeting_cancel_2 = (TextView) view.findViewById(R.id.exhibitor_my_meeting_cancel_2);
            my_meeting_call = (TextView) view.findViewById(R.id.exhibitor_my_meeting_call);

            my_meeting_header = (TextView) view.findViewById(R.id.exhibitor_my_meeting_header);
            my_meeting_date = (TextView) view.findViewById(R.id.exhibitor_my_meeting_date);
            my_meeting_hour = (TextView) view.findViewById(R.id.exhibitor_my_meeting_hour);

            my_meeting_layout = (LinearLayout) view.findViewById(R.id.exhibitor_my_meeting_layout);
            networking_layout = (LinearLayout) view.findViewById(R.id.exhibitor_networking_layout);
        }
        /**
         * Only handles the member-level taps (row and message). The meeting actions get their
         * listeners in onBindViewHolder.
         */
        public void bind(final ExhibitorMember item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
            send_message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMessageClick(item);
                }
            });
        }
    }
}
