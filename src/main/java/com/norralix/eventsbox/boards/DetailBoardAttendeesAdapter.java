/*
 * Lists a board's members in a RecyclerView: each row shows a photo or a coloured initial badge,
 * the full name and the company, all read through Attendee getters that take the context. Each
 * bind also sets the row's click handler to the attendee at that position. The separator is hidden
 * only on the row whose position equals the list's last index.
 */
package com.norralix.eventsbox.boards;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.model.Attendee;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Lists the members of a board: photo or initial, full name and company. A tap on a row reports
 * that row's attendee to the listener.
 */
public class DetailBoardAttendeesAdapter extends RecyclerView.Adapter<DetailBoardAttendeesAdapter.MyViewHolder> {

    private final List<Attendee> attendees;
    private final OnItemClickListener listener;
    private final Context mContext;

    /**
     * The list is kept as given and must not be null, since getItemCount calls size on it
     * directly.
     */
    public DetailBoardAttendeesAdapter(Context context, List<Attendee> attendees, final OnItemClickListener listener) {
        this.mContext = context;
        this.attendees = attendees;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_detail_board_attendee, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Attendee attendee = attendees.get(position);
        holder.bind(attendee, listener);

        // Both branches set the visibility, since a recycled row may show the other state.
        if (!attendee.getImg(mContext).equals("")) {
            // The attendee's image string is passed to Picasso as the image source, and Picasso
            // loads it into the ImageView asynchronously.
            holder.noImage.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);
            Picasso.get().load(attendee.getImg(mContext)).into(holder.imageView);
        } else {
            holder.noImage.setVisibility(View.VISIBLE);
            // INVISIBLE, unlike GONE, keeps the image view's space in the layout while the badge
            // is shown.
            holder.imageView.setVisibility(View.INVISIBLE);
            if (!attendee.getName(mContext).equals("")) {
                // The badge shows the first character of the first name, for example "Marie" gives
                // "M". An empty first name shows "-".
                holder.noImage.setText(String.valueOf(attendee.getName(mContext).charAt(0)));
            } else {
                holder.noImage.setText("-");
            }
            holder.noImage.setAlpha(0.7f);
            // The cast requires the badge background in the row layout to be a shape drawable, or
            // it throws ClassCastException.
            GradientDrawable drawable = (GradientDrawable) holder.noImage.getBackground();
            drawable.setColor(PreferencesNorralix.getColor(mContext));
            holder.noImage.setBackground(drawable);
        }

        // First and last name are joined with one space, so an empty last name leaves a trailing
        // space.
        holder.name.setText(attendee.getName(mContext) + " " + attendee.getLastName(mContext));
        holder.company.setText(attendee.getCompany(mContext));

        // No separator under the last member.
        holder.separator.setVisibility(position == attendees.size() - 1 ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // Counts the list passed to the constructor.
        return attendees.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final View separator;
        public final ImageView imageView;
        public final TextView name;
        public final TextView company;
        public final TextView noImage;

        public MyViewHolder(View v) {
            super(v);
            imageView = v.findViewById(R.id.detail_board_user_image);
            name = v.findViewById(R.id.detail_board_user_name);
            company = v.findViewById(R.id.detail_board_user_company);
            separator = v.findViewById(R.id.separatorSpeakerAgenda);
            noImage = v.findViewById(R.id.itemNoImage);
        }

        public void bind(final Attendee attendee, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the attendee from the most recent bind of this holder, not the one
                    // it was created for.
                    listener.onItemClick(attendee);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Attendee attendee);
    }
}
