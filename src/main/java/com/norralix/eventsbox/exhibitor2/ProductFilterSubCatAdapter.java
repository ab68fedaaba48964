/*
 * Shows product subcategories as checkbox rows in a RecyclerView and hides each row whose
 * lowercased name does not contain the filter string. On every bind a row gets the item's name, a
 * checked or unchecked icon taken from its selected flag, and a click handler that passes that
 * item to the caller's listener. The adapter never changes the selected flag itself, so the icon
 * only reflects whatever the flag holds at the next bind.
 */
package com.norralix.eventsbox.exhibitor2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.model.ExhibitorProductCat;

import java.util.List;

public class ProductFilterSubCatAdapter extends RecyclerView.Adapter<ProductFilterSubCatAdapter.MyViewHolder> {

    private final List<ExhibitorProductCat> exhibitorProductCats;
    private final Context mContext;
    private final OnItemClickListener listener;
    /**
     * Substring that each lowercased name is tested against in onBindViewHolder; it is final, so a
     * different filter needs a new adapter instance.
     */
    private final String filter;

    // constructor
    public ProductFilterSubCatAdapter(Context context, List<ExhibitorProductCat> exhibitorProductCats, String mfilter, final OnItemClickListener listener) {
        this.mContext = context;
        this.exhibitorProductCats = exhibitorProductCats;
        this.listener = listener;
        this.filter = mfilter;
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_exhbiitor_sub_cat_filter, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Visibility is decided per bind, so the list size stays the full list size and
        // filtered-out rows still occupy positions.
        final ExhibitorProductCat exhibitorProductCat = exhibitorProductCats.get(position);

        holder.bind(exhibitorProductCat, listener);

        // Example: filter "wood" and name "Hardwood Floors" give "hardwood floors", which contains
        // "wood", so the row shows; an empty filter matches every name.
        if (exhibitorProductCat.getName().toLowerCase().contains(filter)) {
            holder.itemView.setVisibility(View.VISIBLE);
            // Full-width, wrap-height params are set again here because a recycled holder may
            // still carry the zero-size params from a hidden item.
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            holder.itemView.setVisibility(View.GONE);
            // GONE alone keeps the RecyclerView slot; zero-size params collapse it so hidden rows
            // leave no gap.
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
        }

        holder.name.setText(exhibitorProductCat.getName());
        if (exhibitorProductCat.isSelected()) {
            holder.checkbox.setImageResource(R.drawable.ic_check_box_selected);
        } else {
            holder.checkbox.setImageResource(R.drawable.ic_check_box_not_selected);
        }
        // The same fixed tint is applied to both icons, so selection shows only through the
        // drawable choice.
        holder.checkbox.setImageTintList(ColorStateList.valueOf(Color.parseColor("#333333")));
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return exhibitorProductCats == null ? 0 : exhibitorProductCats.size();
    }

    public interface OnItemClickListener {
        void onItemClick(ExhibitorProductCat exhibitorProductCat);
    }

    // View holder class, where all view components are defined
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final ImageView checkbox;

        public MyViewHolder(View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.item_recycler_exhibitor_sub_cat_filter_name);
            checkbox = (ImageView) itemView.findViewById(R.id.item_recycler_exhibitor_sub_cat_filter_checkbox);
        }

        /**
         * Called on every bind because holders are recycled, so the click always reports the item
         * currently shown rather than the one first bound.
         */
        public void bind(final ExhibitorProductCat exhibitorProductCat, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(exhibitorProductCat);
                }
            });
        }
    }
}
