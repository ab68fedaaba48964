/*
 * Fills video cards from a video list and a shared tag list. Each bind picks a thumbnail source,
 * collects the names of the tags whose id appears in the video's comma-separated category ids, and
 * wires two click targets. The card and its play button report to different listener methods, both
 * with the adapter position captured at bind time.
 */
package com.norralix.eventsbox.homeTV;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.videos.Video;
import com.norralix.eventsbox.videos.tags.VideoTag;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Adapter for video cards: thumbnail with a play button, name and the names of the video's tags. A
 * click on the card reports the video for its detail, a click on the play button for playing it;
 * both with the position.
 */
public class HomeTVVideosAdapter extends RecyclerView.Adapter<HomeTVVideosAdapter.MyViewHolder> {
    private final ArrayList<Video> videoArrayList;
    private final ArrayList<VideoTag> videoTagArrayList;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Video video, int position);

        void onItemVideoClick(Video video, int position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image, play;
        private final TextView name, tags;

        public MyViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.home_tv_video_item_image);
            play = view.findViewById(R.id.home_tv_video_item_play);
            name = view.findViewById(R.id.home_tv_video_item_name);
            tags = view.findViewById(R.id.home_tv_video_item_tags);
        }

        /**
         * Both listeners are replaced on every bind, so a recycled card reports the video and
         * position of its current binding.
         */
        public void bind(final Video video, final int position, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(video, position);
                }
            });
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemVideoClick(video, position);
                }
            });
        }
    }

    public HomeTVVideosAdapter(Context mContext, ArrayList<Video> videoArrayList, ArrayList<VideoTag> videoTagArrayList, final OnItemClickListener listener) {
        // Both lists are kept by reference; the tag list is scanned in full for every card.
        this.videoArrayList = videoArrayList;
        this.videoTagArrayList = videoTagArrayList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_home_tv_video_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Video video = videoArrayList.get(position);
        holder.bind(video, position, listener);

        holder.name.setText(video.getName());

        // A video without its own image shows the YouTube thumbnail when it is a YouTube video.
        if (!video.getImage().equals("")) {
            Picasso.get().load(video.getImage()).into(holder.image);
        } else if (video.getPlatform().equals("youtube")) {
            // For YouTube videos the url field goes into the thumbnail path as the video id.
            Picasso.get().load("https://i1.ytimg.com/vi/" + video.getUrl() + "/0.jpg").into(holder.image);
        } else {
            // Cancelling drops any load still pending from the card's previous video, which would
            // otherwise fill the image after it has been cleared here.
            Picasso.get().cancelRequest(holder.image);
            holder.image.setImageDrawable(null);
        }

        // Tags are matched against the video's category ids the same way the video list does.
        ArrayList<String> tagNames = new ArrayList<>();
        for (VideoTag videoTag : videoTagArrayList) {
            // Commas are added on both sides so one id cannot match inside another. Categories
            // "3,12" become ",3,12,": tag 12 matches ",12,", while tag 1 does not, because ",1,"
            // is absent. Empty categories give ",,", which matches no tag with a non-empty id.
            if (("," + video.getCategories() + ",").contains("," + videoTag.getId() + ",")) {
                tagNames.add(videoTag.getName());
            }
        }
        // TextUtils.join gives an empty string when no tag matched.
        holder.tags.setText(TextUtils.join(", ", tagNames));
        // Visibility is set both ways because holders are recycled: a card that showed tags must
        // hide the line when its new video has none.
        holder.tags.setVisibility(tagNames.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // One card per video; tags do not change the count.
        return videoArrayList.size();
    }
}
