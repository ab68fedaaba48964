/*
 * Shows the fixed list of sort choices as chips, each a VideoFilter with a label and a type
 * number, and passes taps to a listener. setType stores the selected type and redraws all rows. A
 * row gets the #333333 border when its type equals that value and the #e8e7e7 border otherwise. A
 * type of 0 therefore highlights none of the four choices the filter screen passes in.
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

import java.util.List;

public class VideosFilterAdapter extends RecyclerView.Adapter<VideosFilterAdapter.MyViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(VideoFilter videoFilter);
    }

    private final Context mContext;
    private final List<VideoFilter> filterList;
    private final OnItemClickListener listener;
    /**
     * Selected sort type, compared on each bind with each VideoFilter's getType.
     */
    private int type=0;

    public VideosFilterAdapter(Context mContext, List<VideoFilter> filterList, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.filterList = filterList;
        this.listener = listener;
    }

    /**
     * Rebinds every visible row, since any row may gain or lose the highlight.
     */
    public void setType(int type) {
        this.type=type;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VideosFilterAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_video_filter, parent, false);

        return new VideosFilterAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull VideosFilterAdapter.MyViewHolder holder, int position) {
        VideoFilter videoFilter = filterList.get(position);
        // A listener is set on every bind, so a recycled holder reports the filter now at its
        // position.
        holder.bind(videoFilter, listener);

        holder.name.setText(videoFilter.getName());

        // A new drawable is built on each bind, and the two cases differ only in stroke colour.
        // One drawable shared across views would share its state.
        if(videoFilter.getType()==type) {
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
        if(filterList == null) {
            return 0;
        } else {
            return filterList.size();
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public final TextView name;
        public MyViewHolder(View itemView) {
            super(itemView);

            // Uses the same row layout and text id as the tag chips, so both chip lists look
            // alike.
            name = (TextView) itemView.findViewById(R.id.item_recycler_video_filter_name);

        }

        public void bind(final VideoFilter videoFilter, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(videoFilter);
                }
            });
        }
    }
}
