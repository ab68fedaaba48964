/*
 * Attendee RecyclerView adapter with two row variants chosen by PreferencesApp.isTablet. Phones
 * get name, company and avatar; tablets add a position line, a colored tag from the attendee's
 * JoinMain entry and a message button. The tablet check is repeated when creating holders, when
 * looking up views and when binding. The tablet-only views exist only when it is true, so all
 * three places must agree. Row taps reach onItemClick together with the avatar view, and message
 * taps reach openMessageAttendee.
 */
package com.norralix.eventsbox.attendees;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.CustomView.RoundedBitmap;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dynamicJoin.JoinMain;
import com.norralix.eventsbox.model.Attendee;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class AttendeeAdapterRecycler extends RecyclerView.Adapter<AttendeeAdapterRecycler.MyViewHolder> {

    private final Context mContext;
    private final ArrayList<Attendee> attendeeArrayList;
    private final AttendeeAdapterRecycler.OnItemClickListener listener;

    public interface OnItemClickListener {
        /**
         * The tapped row's avatar view is handed over with the attendee. onBindViewHolder gives it
         * the transition name "profile" plus the position, e.g. "profile3" for the fourth row.
         */
        void onItemClick(Attendee attendee, CircleImageView imageView);
        void openMessageAttendee(Attendee attendee);
    }

    public AttendeeAdapterRecycler(Context context, ArrayList<Attendee> attendeeArrayList, final AttendeeAdapterRecycler.OnItemClickListener listener) {
        this.mContext = context;
        this.attendeeArrayList = attendeeArrayList;
        this.listener = listener;
    }

    @Override
    public AttendeeAdapterRecycler.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // viewType is ignored, so every row in one adapter instance uses the same layout, picked
        // by device class.
        if (PreferencesApp.isTablet(mContext)) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_attendee_tablet, parent, false);
            return new AttendeeAdapterRecycler.MyViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_attendee, parent, false);
            return new AttendeeAdapterRecycler.MyViewHolder(view);
        }





    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(AttendeeAdapterRecycler.MyViewHolder holder, int position) {

        // This local is captured by the message click listener below. The other lines re-read the
        // same element from the list.
        Attendee attendee = attendeeArrayList.get(position);

        holder.bind(attendeeArrayList.get(position), listener);
        //region Name
        holder.nameAttendee.setText(attendeeArrayList.get(position).getName(mContext).trim() + " " + attendeeArrayList.get(position).getLastName(mContext).trim());
        //endregion

        if (PreferencesApp.isTablet(mContext)) {

            // Recycled rows may have been hidden for a previous attendee
            holder.messageAttendee.setVisibility(View.VISIBLE);

            // Hides messaging on the row whose id equals the id stored in PreferencesNorralix. The
            // stored value goes through Integer.valueOf before the comparison.
            if (attendee.getId() == Integer.valueOf(PreferencesNorralix.getId(mContext))) {
                holder.messageAttendee.setVisibility(View.INVISIBLE);
            }

            // Each of these three checks can only hide the button after the reset to VISIBLE
            // above. The button stays shown only when all of them pass.
            if (!PreferencesNorralix.getPermsMessages(mContext)) {
                holder.messageAttendee.setVisibility(View.INVISIBLE);
            }

            // A networking value of 2, on the attendee or in the stored preference, hides the
            // button.
            if (attendee.getNetworking() == 2 || PreferencesNorralix.getNetworkingActivated(mContext) == 2) {
                holder.messageAttendee.setVisibility(View.INVISIBLE);
            }

            // Reading the visibility back turns the three checks into one decision. The message
            // listener is attached only when the button is shown.
            if (holder.messageAttendee.getVisibility() == View.VISIBLE) {
                holder.messageAttendee.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.openMessageAttendee(attendee);

                    }
                });
            }
            // INVISIBLE rather than GONE keeps the position line's space in the tablet row.
            if (attendee.getPosition(mContext).equals("")) {
                holder.positionAttendee.setVisibility(View.INVISIBLE);
            } else {
                holder.positionAttendee.setVisibility(View.VISIBLE);
                holder.positionAttendee.setText(attendee.getPosition(mContext));
            }

            // The tag is reset to hidden first, so a recycled row shows no stale tag unless this
            // attendee has a JoinMain with a non-empty value.
            holder.tagAttendee.setVisibility(View.INVISIBLE);

            JoinMain main = attendee.getMain(mContext);
            if (main != null) {
                if (!main.getValue().equals("")) {
                    holder.tagAttendee.setVisibility(View.VISIBLE);
                    holder.tagAttendee.setText(main.getValue());

                    // A new drawable is built on every bind, so each row's tag color is set
                    // independently.
                    GradientDrawable drawable = new GradientDrawable();

                    if (main.getColor().equals("")) {
                        drawable.setColor(PreferencesNorralix.getColor(mContext));
                    } else {
                        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and
                        // throws IllegalArgumentException on anything it cannot parse. An empty
                        // color falls back to the preference color.
                        drawable.setColor(Color.parseColor(main.getColor()));
                    }

                    drawable.setCornerRadius(50);

                    holder.tagAttendee.setBackground(drawable);

                    holder.tagAttendee.setTextColor(mContext.getResources().getColor(R.color.white));

                }
            }


        }

        //region Company

        if (attendeeArrayList.get(position).getCompany(mContext).equals("")) {

            holder.companyAttendee.setVisibility(View.GONE);

            // On tablets this overrides the GONE just set, so an empty company keeps its space
            // instead of collapsing.
            if (PreferencesApp.isTablet(mContext)) {
                holder.companyAttendee.setVisibility(View.INVISIBLE);
            }

        } else {

            holder.companyAttendee.setVisibility(View.VISIBLE);

            holder.companyAttendee.setText(attendeeArrayList.get(position).getCompany(mContext));
        }

        //endregion

        //region Image

        if (!attendeeArrayList.get(position).getImg(mContext).equals("")) {
            Picasso.get().load(attendeeArrayList.get(position).getImg(mContext)).transform(new RoundedBitmap.BitmapTransform()).into(holder.imageAttendee);

            // Both views are re-shown here because the no-image branch hides the image, and on
            // tablets removes it entirely.
            holder.noImageAttendee.setVisibility(View.GONE);
            holder.imageAttendee.setVisibility(View.VISIBLE);

        } else {

            holder.noImageAttendee.setVisibility(View.VISIBLE);
            holder.imageAttendee.setVisibility(View.INVISIBLE);

            if (!attendeeArrayList.get(position).getName(mContext).equals("")) {
                String name = String.valueOf(attendeeArrayList.get(position).getName(mContext).charAt(0));
                holder.noImageAttendee.setText(name);
            } else {
                holder.noImageAttendee.setText("-");
            }

            holder.noImageAttendee.setAlpha(0.7f);

            // The badge background must be a GradientDrawable in both row layouts for this cast to
            // succeed.
            GradientDrawable bgShape = (GradientDrawable) holder.noImageAttendee.getBackground();

            bgShape.setColor(PreferencesNorralix.getColor(mContext));

            holder.noImageAttendee.setBackground(bgShape);

            // On tablets the missing image is removed with GONE rather than left INVISIBLE. The
            // image branch above restores VISIBLE on reuse.
            if (PreferencesApp.isTablet(mContext)) {
                holder.imageAttendee.setVisibility(View.GONE);
            }
        }

        //endregion
        holder.imageAttendee.setTransitionName("profile" + position);
    }

    @Override
    public int getItemCount() {
        return attendeeArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        final CircleImageView imageAttendee;
        final TextView nameAttendee;
        final TextView companyAttendee;
        final TextView noImageAttendee;
        /**
         * These three are not final because they are assigned only on tablets. On phones they stay
         * null, and onBindViewHolder touches them only inside its isTablet check.
         */
        TextView positionAttendee;
        TextView tagAttendee;
        LinearLayout messageAttendee;

        public MyViewHolder(View view) {
            super(view);
            imageAttendee = view.findViewById(R.id.itemImageContactAdapter);
            nameAttendee = view.findViewById(R.id.itemNameContactAttendee);
            companyAttendee = view.findViewById(R.id.itemCompanyContact);
            noImageAttendee = view.findViewById(R.id.itemNoImageExplore);


            // Reading the adapter's mContext is why MyViewHolder is an inner class rather than a
            // static one.
            if (PreferencesApp.isTablet(mContext)) {
                positionAttendee = view.findViewById(R.id.itemPositionContact);
                tagAttendee = view.findViewById(R.id.itemTagContact);
                messageAttendee = view.findViewById(R.id.itemMessageContact);
            }

        }

        public void bind(final Attendee attendee, final OnItemClickListener listener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes this holder's avatar view, the one carrying the per-position
                    // transition name.
                    listener.onItemClick(attendee,imageAttendee);
                }
            });
        }
    }
}
