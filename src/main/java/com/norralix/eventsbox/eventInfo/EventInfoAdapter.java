/*
 * Binds InfoCell items to rows inflated from item_recycler_event_info. Each row shows a radio
 * mark, a title and a value, and the mark is checked only when the cell's selected flag is 1. Taps
 * on the row or on its radio mark both go to the caller's listener, which updates the selection
 * and redraws.
 */
package com.norralix.eventsbox.eventInfo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.model.InfoCell;

import java.util.ArrayList;

/**
 * Rows of the event's map points to choose from: a radio mark (the selected cell), name and
 * address. A click reports the cell; the caller marks it selected and redraws.
 */
public class EventInfoAdapter extends RecyclerView.Adapter<EventInfoAdapter.MyViewHolder> {
    private final ArrayList<InfoCell> infoCellArrayList;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(InfoCell item);
    }

    public EventInfoAdapter(ArrayList<InfoCell> infoCellArrayList, FragmentActivity mContext, OnItemClickListener listener) {
        this.infoCellArrayList = infoCellArrayList;
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Shows the selection state only, because checking comes from the data on each bind.
         */
        private final RadioButton selected;
        private final TextView title, value;

        public MyViewHolder(View view) {
            super(view);
            selected = view.findViewById(R.id.event_info_item_selected);
            title = view.findViewById(R.id.event_info_item_title);
            value = view.findViewById(R.id.event_info_item_value);
        }

        /**
         * Runs on every bind because holders are recycled, so the listener captures the cell now
         * shown.
         */
        public void bind(final InfoCell infoCell, final OnItemClickListener listener) {
            View.OnClickListener click = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(infoCell);
                }
            };
            itemView.setOnClickListener(click);
            // A RadioButton handles its own taps, so without this a tap on the mark would never
            // reach the row's listener.
            selected.setOnClickListener(click);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_event_info, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        InfoCell infoCell = infoCellArrayList.get(position);
        holder.bind(infoCell, listener);

        // The check state is reset from the data on every bind, so a recycled row does not keep
        // another cell's mark. Any value other than 1 leaves it unchecked.
        holder.selected.setChecked(infoCell.getSelected() == 1);
        holder.title.setText(infoCell.getTitle());
        holder.value.setText(infoCell.getValue());
    }

    @Override
    public int getItemCount() {
        // The count follows the caller's list, which stays shared with this adapter.
        return infoCellArrayList.size();
    }
}
