/*
 * Shows one row per SharedList in a RecyclerView and sends clicks to an OnItemClickListener
 * supplied by the caller. onBindViewHolder fills the name and code, colors the copy and delete
 * labels with the event color from PreferencesNorralix, and calls bind to attach the three click
 * handlers. The adapter reads the caller's ArrayList directly, so the caller must notify the
 * adapter after changing it.
 */
package com.norralix.eventsbox.sharedList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;

import java.util.ArrayList;

/**
 * One row per shared list: its name and code, with actions to copy the code and to leave or delete
 * the list. The list is held by reference.
 */
public class SharedListsAdapter extends RecyclerView.Adapter<SharedListsAdapter.MyViewHolder> {

    private final Context mContext;
    private final ArrayList<SharedList> sharedListArrayList;
    private final OnItemClickListener listener;

    /**
     * Three callbacks, one for each tappable area of a row; each receives the SharedList shown in
     * that row.
     */
    public interface OnItemClickListener {
        void onItemClick(SharedList item);

        void onDeleteClick(SharedList item);

        void onCopyClick(SharedList item);
    }

    /**
     * The list is kept by reference, so adding or removing lists outside the adapter changes what
     * getItemCount and onBindViewHolder see.
     */
    public SharedListsAdapter(Context mContext, ArrayList<SharedList> sharedListArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.sharedListArrayList = sharedListArrayList;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The row count is read from the list on every call, so it tracks changes to that list.
        return sharedListArrayList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_shared_list, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The position indexes straight into the list, so the list must not shrink without
        // notifying the adapter.
        SharedList sharedList = sharedListArrayList.get(position);
        // Holders are reused, so bind runs on every bind; it replaces the handlers and each click
        // reports the list now shown.
        holder.bind(sharedList, listener);

        holder.name.setText(sharedList.getName());
        holder.code.setText(sharedList.getCode());
        // The event color is read from preferences on every bind, so rebound rows pick up a
        // changed color.
        holder.copy.setTextColor(PreferencesNorralix.getColor(mContext));
        holder.delete.setTextColor(PreferencesNorralix.getColor(mContext));
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView code;
        public final TextView copy;
        public final TextView delete;

        public MyViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.item_shared_list_name);
            code = itemView.findViewById(R.id.item_shared_list_code);
            copy = itemView.findViewById(R.id.item_shared_list_copy);
            delete = itemView.findViewById(R.id.item_shared_list_delete);
        }

        /**
         * The copy and delete views get their own click listeners, so a tap on them goes to
         * onCopyClick or onDeleteClick, and a tap elsewhere on the row goes to onItemClick.
         */
        public void bind(final SharedList item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
            copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCopyClick(item);
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDeleteClick(item);
                }
            });
        }
    }
}
