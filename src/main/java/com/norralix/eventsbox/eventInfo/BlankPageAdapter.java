/*
 * Binds a list of BlankPage items to rows inflated from item_recycler_blank_page. Each icon is
 * tinted with the event colour read from PreferencesNorralix, and row taps go to the caller's
 * listener. The adapter keeps the caller's list by reference, so changes to that list show only
 * after the adapter is notified.
 */
package com.norralix.eventsbox.eventInfo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.model.BlankPage;

import java.util.ArrayList;

/**
 * Rows of the event's information pages: icon in the event colour and title. A click reports the
 * page.
 */
public class BlankPageAdapter extends RecyclerView.Adapter<BlankPageAdapter.MyViewHolder> {
    /**
     * Needed only to read the event colour at bind time.
     */
    private final FragmentActivity mContext;
    private final ArrayList<BlankPage> blankPageArrayList;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(BlankPage item);
    }

    public BlankPageAdapter(FragmentActivity mContext, ArrayList<BlankPage> blankPageArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.blankPageArrayList = blankPageArrayList;
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView title;

        public MyViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.blank_page_item_icon);
            title = view.findViewById(R.id.blank_page_item_title);
        }

        /**
         * Holders are recycled, so the click listener is set again on every bind, capturing the
         * page now shown. Otherwise a tap could report a page the row no longer displays.
         */
        public void bind(final BlankPage blankPage, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(blankPage);
                }
            });
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_blank_page, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        BlankPage blankPage = blankPageArrayList.get(position);
        holder.bind(blankPage, listener);

        // getIcon is used as a drawable resource id.
        holder.icon.setImageResource(blankPage.getIcon());
        // The colour is read on every bind, so a changed event colour shows on rows bound
        // afterwards.
        holder.icon.setColorFilter(PreferencesNorralix.getColor(mContext));
        holder.title.setText(blankPage.getTitle());
    }

    @Override
    public int getItemCount() {
        // The count follows the shared list's current size.
        return blankPageArrayList.size();
    }
}
