/*
 * Shows each subcategory as a row with its name and a checkbox image that mirrors its selected
 * flag, and hides rows whose lowercased name does not contain the filter string given at
 * construction. A tap on a row is passed to OnItemClickListener with that row's SubCatExhibitor.
 * The adapter never changes selection itself, so the caller must flip the flag and notify the
 * adapter before the checkbox image changes.
 */
package com.norralix.eventsbox.exhibitor;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.model.SubCatExhibitor;

import java.util.List;

public class ExhibitorFilterSubCatAdapter extends RecyclerView.Adapter<ExhibitorFilterSubCatAdapter.MyViewHolder>  {

    private final List<SubCatExhibitor> subCatExhibitorList;
    private final OnItemClickListener listener;
    private final Context mContext;
    /**
     * Final, so a different query needs a new adapter; it is compared with contains, so an empty
     * filter keeps every row visible.
     */
    private final String filter;

    public ExhibitorFilterSubCatAdapter(Context mContext, List<SubCatExhibitor> subCatExhibitorList, String filter, OnItemClickListener listener) {
        this.mContext = mContext;
        this.subCatExhibitorList = subCatExhibitorList;
        this.listener = listener;
        this.filter = filter;
    }

    @NonNull
    @Override
    public ExhibitorFilterSubCatAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_exhbiitor_sub_cat_filter, parent, false);
        return new ExhibitorFilterSubCatAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ExhibitorFilterSubCatAdapter.MyViewHolder holder, int position) {
        SubCatExhibitor subCatExhibitor = subCatExhibitorList.get(position);
        // Runs on every bind, replacing the click listener so a recycled view reports the item now
        // at this position rather than the one it showed before.
        holder.bind(subCatExhibitor, listener);

        // Items not matching the filter are hidden and collapsed
        if (subCatExhibitor.getName().toLowerCase().contains(filter)) {
            holder.itemView.setVisibility(View.VISIBLE);
            // Full size must be restored here because RecyclerView reuses views, and a view
            // collapsed to 0x0 for a hidden item may come back for a matching one.
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        } else {
            holder.itemView.setVisibility(View.GONE);
            // GONE alone is not enough here, so the params are shrunk to 0x0 to keep the hidden
            // row from taking space.
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
        }


        holder.name.setText(subCatExhibitor.getName());

        if (subCatExhibitor.isSelected())
            holder.checkbox.setImageResource(R.drawable.ic_check_box_selected);
        else
            holder.checkbox.setImageResource(R.drawable.ic_check_box_not_selected);

        holder.checkbox.setImageTintList(ColorStateList.valueOf(Color.parseColor("#333333")));
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of a NullPointerException.
        return subCatExhibitorList == null ? 0: subCatExhibitorList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public final TextView name;
        public final ImageView checkbox;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.item_recycler_exhibitor_sub_cat_filter_name);
            checkbox = view.findViewById(R.id.item_recycler_exhibitor_sub_cat_filter_checkbox);
        }

        /**
         * The item is captured as final, so the click reports the object bound at that moment.
         */
        public void bind(final SubCatExhibitor subCatExhibitor, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(subCatExhibitor);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(SubCatExhibitor subCatExhibitor);
    }

}
