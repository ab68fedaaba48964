/*
 * Shows video tags as selectable chips and passes each tap to a listener supplied by the caller.
 * The adapter keeps the caller's list by reference, so refilling that list and then notifying the
 * adapter updates the rows. setType stores the id of the selected tag and redraws every row.
 * onBindViewHolder gives the row whose tag id equals that value the #333333 border, and every
 * other row gets the #e8e7e7 border. A tap reports the tag the row holds at that moment.
 */
package com.norralix.eventsbox.videos;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.videos.tags.VideoTag;

import java.util.List;

public class VideoTagsFilterAdapter extends RecyclerView.Adapter<VideoTagsFilterAdapter.MyViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(VideoTag videoTag);
    }

    private final Context mContext;
    private final List<VideoTag> videoTagList;
    private final OnItemClickListener listener;
    /**
     * Id of the highlighted tag. It starts at 0, so no row is highlighted unless a tag has id 0.
     */
    private int type=0;

    public VideoTagsFilterAdapter(Context mContext, List<VideoTag> videoTagList, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.videoTagList = videoTagList;
        this.listener = listener;
    }

    /**
     * The adapter does not record which rows change, so every visible row is rebound to pick up
     * the new highlight.
     */
    public void setType(int type) {
        this.type=type;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VideoTagsFilterAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_video_filter, parent, false);

        return new VideoTagsFilterAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoTagsFilterAdapter.MyViewHolder holder, int position) {
        VideoTag videoTag = videoTagList.get(position);
        // A new click listener is set on every bind, so a recycled holder reports the tag now at
        // its position, not the tag it showed before.
        holder.bind(videoTag, listener);

        holder.name.setText(videoTag.getName());

        // Each bind builds a new drawable. A single instance set on several views would share its
        // state across rows.
        if(videoTag.getId()==type) {
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius( 10f);
            shape.setStroke(4, Color.parseColor("#333333"));
            shape.setColor(Color.WHITE);
            holder.name.setBackground(shape);
        }else{
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius( 10f);
            shape.setStroke(4, Color.parseColor("#e8e7e7"));
            shape.setColor(Color.WHITE);
            holder.name.setBackground(shape);
        }

    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        if(videoTagList == null) {
            return 0;
        } else {
            return videoTagList.size();
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public final TextView name;
        public MyViewHolder(View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.item_recycler_video_filter_name);

        }

        /**
         * The listener passed in here is the adapter's own, captured together with this row's tag.
         */
        public void bind(final VideoTag videoTag, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(videoTag);
                }
            });
        }
    }
}
