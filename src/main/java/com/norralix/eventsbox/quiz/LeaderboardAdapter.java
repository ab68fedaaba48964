/*
 * Shows leaderboard entries in a RecyclerView, one row per LeaderBoard in the list passed in. The
 * adapter keeps that list by reference, so the caller changes it and then notifies the adapter.
 * onBindViewHolder fills each row from the entry's attendee (full name, company, and either a
 * photo or an initial badge) and from its correct count and time. Score and time are tinted with
 * the color from PreferencesNorralix, and a tap on a row hands that row's entry to the
 * OnItemClickListener.
 */
package com.norralix.eventsbox.quiz;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.quiz.model.LeaderBoard;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class LeaderboardAdapter extends RecyclerView.Adapter<LeaderboardAdapter.MyViewHolder> {

    /**
     * Held by reference, not copied; getItemCount and onBindViewHolder read it directly, so
     * changes show only after a notify call.
     */
    private final ArrayList<LeaderBoard> leaderBoardArrayList;
    private final Context context;
    private final OnItemClickListener listener;

    public LeaderboardAdapter(ArrayList<LeaderBoard> leaderDataArrayList, Context context, OnItemClickListener listener) {
        this.leaderBoardArrayList = leaderDataArrayList;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_leaderboard, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

        final LeaderBoard leaderBoard = leaderBoardArrayList.get(position);

        // bind runs on every bind, so a recycled holder's click reports the entry it shows now,
        // not one it showed before.
        holder.bind(leaderBoard, listener);

        // Rows without an attendee skip name, company and picture; only points and time below are
        // set for every row.
        if(leaderBoard.getAttendee() != null) {

            holder.name.setText(leaderBoard.getAttendee().getName(context) + " " + leaderBoard.getAttendee().getLastName(context));
            holder.company.setText(leaderBoard.getAttendee().getCompany(context));

            // An empty image string switches to the letter badge; otherwise Picasso loads the
            // image into imageView. Each branch sets the visibility of both views because holders
            // are reused.
            if (!leaderBoard.getAttendee().getImg(context).equals("")) {

                holder.imageView.setVisibility(View.VISIBLE);
                holder.noImage.setVisibility(View.INVISIBLE);
                Picasso.get().load(leaderBoard.getAttendee().getImg(context)).into(holder.imageView);

            } else {

                holder.imageView.setVisibility(View.INVISIBLE);
                holder.noImage.setVisibility(View.VISIBLE);

                // Badge text is the first character of the first name, e.g. "Anna" gives "A", or
                // "-" when the name is empty.
                String str;
                if (!leaderBoard.getAttendee().getName(context).equals("")) {

                    Character c = leaderBoard.getAttendee().getName(context).charAt(0);
                    str = String.valueOf(c);

                } else {
                    str = "-";
                }
                holder.noImage.setText(str);
                holder.noImage.setAlpha(0.7f);
                // The layout must give noImage a GradientDrawable background, or this cast throws;
                // its fill takes the event color, over the badge's 70% opacity set above.
                GradientDrawable gd = (GradientDrawable) holder.noImage.getBackground();
                gd.setColor(PreferencesNorralix.getColor(context));
                holder.noImage.setBackground(gd);

            }

        }

        // getTime is treated as seconds and split into minutes within the hour and leftover
        // seconds, each padded to two digits. For example, 3725 gives 125 / 60 = 2 minutes and 5
        // seconds, shown as "02:05", so whole hours don't appear.
        int min = (leaderBoardArrayList.get(position).getTime() % 3600) / 60;
        int sec = leaderBoardArrayList.get(position).getTime() % 60;
        String time = String.format("%02d:%02d", min, sec);

        // Correct count followed by " pts", e.g. 7 gives "7 pts".
        holder.points.setText(leaderBoardArrayList.get(position).getCorrect() + " pts");
        holder.time.setText(time);
        holder.points.setTextColor((PreferencesNorralix.getColor(context)));
        holder.time.setTextColor((PreferencesNorralix.getColor(context)));

    }

    @Override
    public int getItemCount() {
        return leaderBoardArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView points;
        public final ImageView imageView;
        public final TextView time;
        public final TextView company;
        public final TextView noImage;
        public MyViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.leader_name);
            points = v.findViewById(R.id.leader_points);
            imageView = v.findViewById(R.id.leader_image);
            time= v.findViewById(R.id.leader_time);
            company = v.findViewById(R.id.loader_company);
            noImage = v.findViewById(R.id.noImage);
        }

        /**
         * Replaces the row's click listener each time, capturing the entry and listener passed in.
         */
        public void bind(final LeaderBoard leaderBoard, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(leaderBoard);
                }
            });
        }

    }

    public interface OnItemClickListener {
        void onItemClick(LeaderBoard leaderBoard);
    }
}
