/*
 * Shows Poll items in a RecyclerView as rows with the question, a closed icon, a voted icon and a
 * leading icon, and reports row taps through OnItemClickListener. onBindViewHolder chooses the
 * look from three integer flags on the poll: closed dims the row and shows the closed icon,
 * my_vote shows the voted icon for open polls, and play switches the row to a tinted background
 * built from the color in PreferencesNorralix with white text and icons. Because rows are
 * recycled, each branch sets every property it touches so no styling carries over from a previous
 * poll.
 */
package com.norralix.eventsbox.polls;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.model.Poll;

import java.util.ArrayList;

public class PollsAdapter extends RecyclerView.Adapter<PollsAdapter.MyViewHolder> {

    private final Context mContext;
    private final ArrayList<Poll> pollArrayList;
    private final OnItemClickListener listener;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final ImageView closed;
        public final ImageView voted;
        public final LinearLayout linearLayout;
        public final ImageView icon;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.item_poll_title);
            closed = view.findViewById(R.id.item_poll_closed);
            voted = view.findViewById(R.id.item_poll_voted);
            linearLayout = view.findViewById(R.id.item_poll_layout);
            icon = view.findViewById(R.id.item_poll_icon);
        }

        public void bind(final Poll poll, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(poll);
                }
            });
        }

    }

    public PollsAdapter(Context mContext, ArrayList<Poll> pollArrayList, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.pollArrayList = pollArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_poll, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PollsAdapter.MyViewHolder holder, int position) {
        Poll poll = pollArrayList.get(position);

        holder.title.setText(poll.getQuestion());

        // Rebinds the click handler on each bind so a tap reports the poll currently displayed in
        // the recycled row.
        holder.bind(poll, listener);

        // Only the value 1 counts as closed; any other value, including 0, is styled as open. A
        // closed poll hides the voted icon even when my_vote is set.
        if (poll.getClosed() == 1) {
            holder.linearLayout.setAlpha(0.5f);
            holder.closed.setVisibility(View.VISIBLE);
            holder.voted.setVisibility(View.GONE);
        } else {
            holder.linearLayout.setAlpha(1f);
            holder.closed.setVisibility(View.GONE);

            // Any nonzero my_vote counts as having voted.
            if (poll.getMy_vote() == 0)
                holder.voted.setVisibility(View.GONE);
            else
                holder.voted.setVisibility(View.VISIBLE);

        }

        // Only play == 1 gets the highlighted style; both branches set the same five properties so
        // a recycled row never keeps the other style.
        if (poll.getPlay() == 1) {
            holder.icon.setColorFilter(mContext.getResources().getColor(android.R.color.white));
            holder.linearLayout.setBackgroundColor(getColorWithAlpha(PreferencesNorralix.getColor(mContext),0.66f));
            holder.title.setTextColor(mContext.getResources().getColor(android.R.color.white));
            holder.voted.setColorFilter(mContext.getResources().getColor(android.R.color.white));
            holder.closed.setColorFilter(mContext.getResources().getColor(android.R.color.white));

        } else {
            holder.icon.setColorFilter(mContext.getResources().getColor(R.color.gris_inputs_focus));
            holder.linearLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            holder.title.setTextColor(mContext.getResources().getColor(R.color.titulos_contactos));
            holder.voted.setColorFilter(PreferencesNorralix.getColor(mContext));
            holder.closed.setColorFilter(mContext.getResources().getColor(R.color.blackEventsBox));
        }
    }

    private int getColorWithAlpha(int color, float ratio) {
        // Scales the color's existing alpha rather than replacing it: an opaque color (alpha 255)
        // with ratio 0.66 gives round(168.3) = 168, while red, green and blue stay unchanged.
        int alpha = Math.round(Color.alpha(color) * ratio);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return Color.argb(alpha, r, g, b);
    }

    public interface OnItemClickListener{
        void onItemClick(Poll poll);
    }

    @Override
    public int getItemCount() {
        return pollArrayList.size();
    }
}
