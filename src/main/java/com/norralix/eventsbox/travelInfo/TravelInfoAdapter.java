/*
 * Shows a list of Join rows as title and value pairs, each with an optional header, and passes a
 * tapped row to the listener given at construction. The adapter stores the caller's list itself,
 * not a copy, and reads it on every bind and count.
 */
package com.norralix.eventsbox.travelInfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.model.Join;

import java.util.ArrayList;

public class TravelInfoAdapter extends RecyclerView.Adapter<TravelInfoAdapter.MyViewHolder> {

    private final Context mContext;

    private final ArrayList<Join> joinArrayList;

    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Join join);
    }

    public TravelInfoAdapter(Context mContext, ArrayList<Join> joinArrayList, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.joinArrayList = joinArrayList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_travel_info, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Join join = joinArrayList.get(position);
        // bind runs on every bind, not once per holder, because holders are recycled and a tap
        // must report the Join now at this position.
        holder.bind(join, listener);
        holder.title.setText(join.getTitle());
        // An empty value is shown as "-". getValue must not be null, since equals is called on it.
        if(join.getValue().equals("")) holder.value.setText("-");
        else holder.value.setText(join.getValue());

        // Visibility is set in both branches because a recycled holder may still show a header
        // from an earlier row.
        if(join.getTravel_info_header().equals("")) holder.header.setVisibility(View.GONE);
        else{
            holder.header.setVisibility(View.VISIBLE);
            holder.header.setText(join.getTravel_info_header());
        }
    }

    @Override
    public int getItemCount() {
        return joinArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public final TextView title, value, header;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.travel_info_title);
            value = view.findViewById(R.id.travel_info_value);
            header = view.findViewById(R.id.travel_info_header);
        }

        /**
         * Each call replaces the row view's previous click listener. The listener is only called
         * on a tap, so it must be non-null by then.
         */
        public void bind(final Join join, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(join);
                }
            });
        }
    }

}
