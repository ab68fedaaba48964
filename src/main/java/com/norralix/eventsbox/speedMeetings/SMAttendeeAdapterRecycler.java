/*
 * Shows attendees in a RecyclerView, one row per entry of the supplied list, each inflated from
 * item_listview_attendee. onBindViewHolder fills in the name and company and shows either a loaded
 * photo or an initial on a badge in the theme colour. It dims completed rows and picks a status
 * icon from the attendee's me and available flags, or from whether MapNorralixActivity.my_meetings
 * holds a meeting in this session with that attendee. A row tap goes through OnItemClickListener
 * along with the row's image view, and each image gets a transition name built from its position.
 */
package com.norralix.eventsbox.speedMeetings;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.CustomView.RoundedBitmap;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.model.Attendee;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class SMAttendeeAdapterRecycler extends RecyclerView.Adapter<SMAttendeeAdapterRecycler.MyViewHolder> {

    private final OnItemClickListener listener;
    private final ArrayList<Attendee> attendeeArrayList;
    private final Context mContext;
    /**
     * Session whose id is compared with each meeting's session when the status icon is chosen.
     */
    private final SPSession spSession;

    /**
     * Receives the bound attendee and that row's CircleImageView, so the caller can reach the
     * row's image.
     */
    public interface OnItemClickListener {
        void onItemClick(Attendee attendee, CircleImageView circleImageView);
    }

    /**
     * The list is stored by reference, so the adapter reads the caller's list, and any change to
     * it needs a notify call before rows reflect it.
     */
    public SMAttendeeAdapterRecycler(final Context context, SPSession spSession, ArrayList<Attendee> arrayList, final OnItemClickListener listener1) {
        mContext = context;
        attendeeArrayList = arrayList;
        listener = listener1;
        this.spSession = spSession;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_attendee, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The click listener is set again on every bind, so a recycled row reports the attendee
        // now at this position and not the one it showed before.
        holder.bind(attendeeArrayList.get(position), listener);

        Attendee attendee = attendeeArrayList.get(position);

        // First and last name are trimmed separately and joined by one space, e.g. "Ann " and "
        // Lee" give "Ann Lee"; an empty last name leaves a trailing space.
        holder.nameAttendee.setText(attendeeArrayList.get(position).getName(mContext).trim() + " " + attendeeArrayList.get(position).getLastName(mContext).trim());

        // Both branches set visibility because holders are reused: a row that hid the company for
        // one attendee must show it again for the next.
        if (attendeeArrayList.get(position).getCompany(mContext).equals("")) {
            holder.companyAttendee.setVisibility(View.GONE);
        } else {
            holder.companyAttendee.setVisibility(View.VISIBLE);
            holder.companyAttendee.setText(attendeeArrayList.get(position).getCompany(mContext));
        }

        // With an image string the photo is loaded and the letter badge hidden; otherwise the
        // badge is shown and the photo set INVISIBLE, which keeps its layout space.
        if (!attendeeArrayList.get(position).getImg(mContext).equals("")) {
            Picasso.get().load(attendeeArrayList.get(position).getImg(mContext)).transform(new RoundedBitmap.BitmapTransform()).into(holder.imageAttendee);
            holder.noImageAttendee.setVisibility(View.GONE);
            holder.imageAttendee.setVisibility(View.VISIBLE);

        } else {
            holder.noImageAttendee.setVisibility(View.VISIBLE);
            holder.imageAttendee.setVisibility(View.INVISIBLE);

            if (!attendeeArrayList.get(position).getName(mContext).equals("")) {
                // Takes the first character of the untrimmed name; the empty check above keeps
                // charAt(0) from throwing on an empty name.
                String firstChar = String.valueOf(attendeeArrayList.get(position).getName(mContext).charAt(0));
                holder.noImageAttendee.setText(firstChar);
            } else {
                holder.noImageAttendee.setText("-");
            }
            holder.noImageAttendee.setAlpha(0.7f);

            // The badge's background must be a GradientDrawable in the layout, or this cast throws
            // ClassCastException.
            GradientDrawable myGrad = (GradientDrawable) holder.noImageAttendee.getBackground();
            myGrad.setColor(PreferencesNorralix.getColor(mContext));
            holder.noImageAttendee.setBackground(myGrad);
        }

        // Completed rows are drawn at 0.8 alpha; the else branch resets to 1 so a reused holder
        // does not keep the dimming.
        if(attendee.getComplete() == 1){
            holder.relativeLayout.setAlpha((float) 0.8);
        } else {
            holder.relativeLayout.setAlpha(1f);
        }

        holder.already.setVisibility(View.VISIBLE);

        // Priority order: the user's own row gets the green check, then a busy attendee gets the
        // red dot, and only otherwise are meetings checked.
        if(attendee.getMe() == 1) { //utente stesso
            holder.already.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_check));
            holder.already.setColorFilter(mContext.getResources().getColor(R.color.green_scanner));
        } else {

            if (attendee.getAvailable() == 0) { //occupato
                holder.already.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_mini_circle));
                holder.already.setColorFilter(mContext.getResources().getColor(R.color.red_scanner));
            } else {

                boolean i_can_see = false;
                // Scans the whole static meeting list without breaking; the flag ends true if any
                // meeting matches both this session id and this attendee id.
                for (SpeedMeeting meeting : MapNorralixActivity.my_meetings) {
                    if (meeting.getSession() == spSession.getId() && meeting.getUser() == attendee.getId()) {
                        i_can_see = true;
                    }
                }

                // A matching meeting shows the green check; with no match the dot is tinted with
                // R.color.verde instead of red.
                if (i_can_see) {
                    holder.already.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_check));
                    holder.already.setColorFilter(mContext.getResources().getColor(R.color.green_scanner));
                } else {
                    holder.already.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_mini_circle));
                    holder.already.setColorFilter(mContext.getResources().getColor(R.color.verde));
                }
            }
        }

        // Each position gets its own name, e.g. the fourth row's image is "profile3".
        holder.imageAttendee.setTransitionName("profile" + position);
    }

    @Override
    public int getItemCount() {
        return attendeeArrayList.size();
    }

    /**
     * Caches the row's views once per inflated item so binding avoids repeated findViewById
     * lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        final CircleImageView imageAttendee;
        final TextView nameAttendee;
        final TextView companyAttendee;
        final ImageView already;
        final TextView noImageAttendee;
        final RelativeLayout relativeLayout;

        public MyViewHolder(View itemView) {
            super(itemView);

            imageAttendee = itemView.findViewById(R.id.itemImageContactAdapter);
            nameAttendee = itemView.findViewById(R.id.itemNameContactAttendee);
            companyAttendee = itemView.findViewById(R.id.itemCompanyContact);
            already = itemView.findViewById(R.id.itemMeetingAlready);
            relativeLayout = itemView.findViewById(R.id.itemAllItem);

            noImageAttendee = itemView.findViewById(R.id.itemNoImageExplore);
        }

        public void bind(final Attendee attendee, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(attendee, imageAttendee);
                }
            });
        }
    }
}
