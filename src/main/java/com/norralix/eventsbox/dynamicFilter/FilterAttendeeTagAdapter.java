/*
 * Lists every filter Join as a row holding its title followed by a flexbox of chips for all of its
 * options, selected or not. Chip taps are handled by a nested JoinOptionTagAdapter and passed up
 * as a Join to this adapter's listener; in FilterAttendeeTags that listener recomputes the
 * results. from_meetings only changes whether the first row shows its separator.
 */
package com.norralix.eventsbox.dynamicFilter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.dynamicJoin.JoinOption;
import com.norralix.eventsbox.model.Join;

import java.util.List;

public class FilterAttendeeTagAdapter extends RecyclerView.Adapter<FilterAttendeeTagAdapter.AnimeViewHolder> {
    private final List<Join> joins;
    private final Context context;
    private final OnItemClickListener listener;
    /**
     * When true, the first row's separator is hidden; every other row shows it.
     */
    private final boolean from_meetings;

    public interface OnItemClickListener {
        void onClick(Join title);
    }

    public FilterAttendeeTagAdapter(List<Join> joins, boolean from_meetings, Context context, OnItemClickListener listener) {
        this.joins = joins;
        this.context = context;
        this.listener = listener;
        this.from_meetings = from_meetings;
    }

    @Override
    public int getItemCount() {
        return joins.size();
    }

    @NonNull
    @Override
    public AnimeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_filter_tag, parent, false);

        return new AnimeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AnimeViewHolder holder, int position) {
        // Both branches set visibility because a recycled holder may still carry the state of
        // another position.
        if (from_meetings && position == 0){
            holder.separator.setVisibility(View.GONE);
        }else {
            holder.separator.setVisibility(View.VISIBLE);
        }

        // The title gets a trailing ellipsis and space as a lead-in to its chips.
        holder.textView.setText(joins.get(position).getTitle() + "... ");
        // Unlike FilterAttendee2Adapter, the full option list is passed, not only the selected
        // ones; the listener forwards whichever Join the nested adapter reports.
        JoinOptionTagAdapter adapter = new JoinOptionTagAdapter(joins.get(position), joins.get(position).getJoinOptions(), context, new JoinOptionTagAdapter.OnItemClickListener() {
            @Override
            public void onClick(Join join, JoinOption joinOption) {
                listener.onClick(join);
            }
        });
        // Chips flow left to right and wrap; nested scrolling is off so only the outer list
        // scrolls.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(context);

        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        holder.recyclerView.setLayoutManager(flexboxLayoutManager);
        holder.recyclerView.setNestedScrollingEnabled(false);
        holder.recyclerView.setAdapter(adapter);
    }

    public class AnimeViewHolder extends RecyclerView.ViewHolder {
        public final RecyclerView recyclerView;
        public final TextView textView;
        private final LinearLayout separator;

        public AnimeViewHolder(@NonNull View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.recycler_filter_tag);
            textView = itemView.findViewById(R.id.textview_filter_tag);
            separator = itemView.findViewById(R.id.filter_separator);
        }
    }
}
