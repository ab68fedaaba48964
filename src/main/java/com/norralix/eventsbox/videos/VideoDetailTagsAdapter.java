/*
 * Shows a list of VideoTag objects as chips in a RecyclerView. onCreateViewHolder inflates each
 * row, MyViewHolder keeps its text view, and onBindViewHolder fills the row with the tag's name, a
 * text size, a rounded white outline and a tap handler that reports the tag. The adapter keeps the
 * list it was given, so later changes to that list appear only after the owner notifies the
 * adapter.
 */
package com.norralix.eventsbox.videos;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.videos.tags.VideoTag;

import java.util.List;

/**
 * Shows a video's tags as chips. In a list row (small) the chips use a smaller text than on the
 * video's detail screen. A tap on a chip reports its tag to the listener.
 */
public class VideoDetailTagsAdapter extends RecyclerView.Adapter<VideoDetailTagsAdapter.MyViewHolder> {

    /**
     * Gets the tag of the chip that was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(VideoTag videoTag);
    }

    /**
     * May be null; getItemCount then reports zero, so nothing is bound.
     */
    private final List<VideoTag> videoTagList;
    private final boolean small;
    private final OnItemClickListener listener;

    public VideoDetailTagsAdapter(Context mContext, List<VideoTag> videoTagList, boolean small, final OnItemClickListener listener) {
        this.videoTagList = videoTagList;
        this.small = small;
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_video_filter, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // The listener captures this tag, so each rebind replaces the handler left by the holder's
        // previous position.
        final VideoTag videoTag = videoTagList.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(videoTag);
            }
        });

        holder.name.setText(videoTag.getName());
        // Sizes are in scale-independent pixels, so the user's font scale still applies: 11sp in a
        // list row, 14sp on the detail screen.
        holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, small ? 11 : 14);

        // A new drawable on each bind keeps recycled rows from sharing one background. Radius and
        // stroke width are raw pixels, not dp.
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(10f);
        shape.setStroke(2, Color.parseColor("#e8e7e7"));
        shape.setColor(Color.WHITE);
        holder.name.setBackground(shape);
    }

    @Override
    public int getItemCount() {
        return videoTagList == null ? 0 : videoTagList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;

        public MyViewHolder(View itemView) {
            super(itemView);
            // Looked up once per holder, so a bind does not have to search the row again.
            name = itemView.findViewById(R.id.item_recycler_video_filter_name);
        }
    }
}
