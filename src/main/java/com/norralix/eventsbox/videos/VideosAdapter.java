/*
 * Renders video rows with a name, a description with HTML tags removed, a date and time, an
 * optional image, and up to two category chips plus a "see more" chip. The owner supplies videos
 * and the full tag list through setVideos and setVideoTags. Each copies into a new list and
 * redraws. The tags must be set before any row binds, because each row matches its video's
 * comma-separated category ids against that list. Taps on a row or on any of its chips go to the
 * same listener, with that row's video.
 */
package com.norralix.eventsbox.videos;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.ParseLocalTime;
import com.norralix.eventsbox.videos.tags.VideoTag;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideosAdapter extends RecyclerView.Adapter<VideosAdapter.MyViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(Video video);
    }

    private final Context mContext;
    private List<Video> videoList;
    private List<VideoTag> videoTagList;
    private final OnItemClickListener listener;

    /**
     * The videos are copied into a new list, so later changes to the caller's list do not reach
     * the adapter until this is called again.
     */
    void setVideos(List<Video> videos) {
        videoList = new ArrayList<>();
        videoList.addAll(videos);
        notifyDataSetChanged();
    }
    void setVideoTags(List<VideoTag> videos) {
        videoTagList = new ArrayList<>();
        videoTagList.addAll(videos);
        notifyDataSetChanged();
    }
    public VideosAdapter(Context mContext, List<Video> videoList, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.videoList = videoList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public VideosAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_video, parent, false);

        return new VideosAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull VideosAdapter.MyViewHolder holder, int position) {
        Video video = videoList.get(position);
        holder.bind(video, listener);


        holder.name.setText(video.getName());
        // Tags are stripped first, and Html.fromHtml still decodes entities, so "a &amp; b" shows
        // as "a & b".
        holder.desc.setText(Html.fromHtml(stripTags(video.getDesc())));

        // The local date string must contain a space followed by a time with at least one colon,
        // or indexing throws. For a second part of "14:05:00", the row shows the ParseLocalTime
        // date followed by " - 14:05".
        String dateSearch = video.getDateLocal(mContext);
        String[] dateStartSplit = dateSearch.split(" ");
        String[] hourStartSplit = dateStartSplit[1].split(":");
        holder.date.setText(ParseLocalTime.getNewsDate(video.getDateLocal(mContext))+" - "+hourStartSplit[0]+":"+hourStartSplit[1]);

        // An empty description hides the view so no blank gap is left in the row.
        if(video.getDesc().equals("")) {
            holder.desc.setVisibility(View.GONE);
        } else {
            holder.desc.setVisibility(View.VISIBLE);
        }

        // A stored image URL wins. Otherwise a video on the "youtube" platform gets a thumbnail
        // URL built from its url field. Any other video has its image hidden.
        if(!video.getImage().equals("")) {
            Picasso.get()
                    .load(video.getImage())
                    .into(holder.image);
            holder.image.setVisibility(View.VISIBLE);
        }else if(video.getPlatform().equals("youtube")){
            holder.image.setVisibility(View.VISIBLE);
            String image ="https://i1.ytimg.com/vi/"+video.getUrl()+"/0.jpg";
            Picasso.get()
                    .load(image)
                    .into(holder.image);
        }else{
            holder.image.setVisibility(View.GONE);
        }

        // Show at most two tags, then a "see more" entry for the rest
        ArrayList<VideoTag> videoTagList1 = new ArrayList<>();

        // Tags are taken in the order of the full tag list, not in the video's category order.
        // Example: categories "3,7,9,12" with tags 3, 7 and 9 in the list adds 3 and 7. On
        // matching 9 it adds one chip with 4 - 2 = 2 and stops. That number counts category ids,
        // whether or not they matched.
        for(VideoTag videotag : videoTagList){
            if(Arrays.asList(video.getCategories().split(",")).contains(String.valueOf(videotag.getId()))){
                if(videoTagList1.size()>=2) {
                    VideoTag videoTagTemp = new VideoTag();
                    videoTagTemp.setName(mContext.getResources().getString(R.string.see_x_more).replace("$total",(video.getCategories().split(",").length-2)+""));
                    videoTagList1.add(videoTagTemp);
                    break;
                }else {
                    videoTagList1.add(videotag);
                }
            }
        }

        // Taps on a chip are routed to this row's video listener, so tapping a tag acts like
        // tapping the row.
        VideoDetailTagsAdapter tagsAdapter = new VideoDetailTagsAdapter(mContext, videoTagList1 , true, new VideoDetailTagsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(VideoTag videoTag) {
                listener.onItemClick(video);
            }
        });


        holder.recyclerViewTags.setAdapter(tagsAdapter);
        // A new chip adapter and layout manager are set on every bind, replacing whatever a
        // recycled holder held.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(mContext);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);



        holder.recyclerViewTags.setLayoutManager(layoutManager);

        // Hides the chip strip when none of the video's categories matched a known tag.
        if(videoTagList1.size()==0) {
            holder.recyclerViewTags.setVisibility(View.GONE);
        } else {
            holder.recyclerViewTags.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        if(videoList == null) {
            return 0;
        } else {
            return videoList.size();
        }
    }

    /**
     * Removes each <...> span with a lazy match, so "<b>Hi</b> there" becomes "Hi there". Because
     * . does not match a line break, a tag split across lines is left in place. A null source
     * throws.
     */
    public static String stripTags(String source) {
        return source.replaceAll("<.*?>","");
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView desc;
        public final TextView date;
        public final ImageView image;
        public final ImageView play;
        public final RecyclerView recyclerViewTags;
        public MyViewHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.item_recycler_video_name);
            desc = itemView.findViewById(R.id.item_recycler_video_desc);
            date = itemView.findViewById(R.id.item_recycler_video_date);
            image = itemView.findViewById(R.id.item_recycler_video_image);
            play = itemView.findViewById(R.id.item_recycler_video_play);
            recyclerViewTags = itemView.findViewById(R.id.item_recycler_video_tags);

        }

        /**
         * The video is captured per bind, so a recycled holder reports the video now shown.
         */
        public void bind(final Video video, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(video);
                }
            });
        }
    }
}
