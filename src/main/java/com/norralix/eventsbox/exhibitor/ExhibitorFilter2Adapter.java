/*
 * Shows exhibitor categories as checkable rows, each able to expand into a nested list of
 * subcategories, and narrows the rows shown by a case-insensitive text filter. A checkbox tap goes
 * to onItemClick and an arrow tap goes to showHideSubcategories, leaving it to the listener to
 * change a category's selection and expansion. This adapter only reads isSelected and isHidden
 * when binding. A tap on a subcategory flips that SubCatExhibitor's selected flag directly and
 * then calls refreshSubCats.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.model.CatExhibitor;
import com.norralix.eventsbox.model.SubCatExhibitor;

import java.util.List;

public class ExhibitorFilter2Adapter extends RecyclerView.Adapter<ExhibitorFilter2Adapter.MyViewHolder> {

    private final Context mContext;
    private final List<CatExhibitor> catExhibitorList;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(CatExhibitor item);
        void showHideSubcategories(CatExhibitor catExhibitor);
        void refreshSubCats();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final ImageView checkbox;
        public final ImageView arrow;
        public final RecyclerView recyclerView;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.item_recycler_exhibitor_cat_filter_name);
            checkbox = (ImageView) view.findViewById(R.id.item_recycler_exhibitor_cat_filter_checkbox);
            arrow = (ImageView) view.findViewById(R.id.item_recycler_exhibitor_cat_filter_arrow);
            recyclerView = (RecyclerView) view.findViewById(R.id.item_recycler_exhibitor_cat_filter_subcategories);
        }

        public void bind(final CatExhibitor catExhibitor, final OnItemClickListener listener) {
            checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(catExhibitor);
                }
            });
            arrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.showHideSubcategories(catExhibitor);
                }
            });
        }
    }

    public ExhibitorFilter2Adapter(Context mContext, List<CatExhibitor> catExhibitorList, final OnItemClickListener listener){
        this.mContext = mContext;
        this.catExhibitorList = catExhibitorList;
        this.listener = listener;
    }

    /**
     * Holds the current filter text, always in lower case once set through setFilter. The initial
     * "" matches every name, because contains("") is always true.
     */
    private String filter = "";

    /**
     * Lower-casing here lets onBindViewHolder compare it against lower-cased names.
     * notifyDataSetChanged rebinds every row so visibility follows the new text. A null argument
     * throws.
     */
    public void setFilter(String filter){
        this.filter = filter.toLowerCase();
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_exhbiitor_cat_filter, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final CatExhibitor catExhibitor = catExhibitorList.get(position);
        holder.bind(catExhibitor, listener);
        // A category stays visible if its own name or any subcategory name contains the filter.
        // For example, with the filter "med", a category "Health" holding a subcategory "Medical
        // devices" is shown.
        boolean show_category = catExhibitor.getName().toLowerCase().contains(filter);
        for(SubCatExhibitor subCatExhibitor : catExhibitor.getSubCategoriesFilter()) {
            if(subCatExhibitor.getName().toLowerCase().contains(filter)) {
                show_category = true;
                break;
            }
        }
        // Rows that fail the filter stay in the adapter. They are collapsed to GONE with 0×0
        // layout params instead of being removed, and the visible branch restores MATCH_PARENT by
        // WRAP_CONTENT because holders are recycled between the two states.
        if(show_category) {
            holder.itemView.setVisibility(View.VISIBLE);
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        else {
            holder.itemView.setVisibility(View.GONE);
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
        }
        holder.name.setText(catExhibitor.getName());
        if(catExhibitor.isSelected())
            holder.checkbox.setImageResource(R.drawable.ic_check_box_selected);
        else
            holder.checkbox.setImageResource(R.drawable.ic_check_box_not_selected);
        // The checkbox tint is set after the image on every bind, so both the selected and
        // unselected drawables get the same tint.
        holder.checkbox.setImageTintList(ColorStateList.valueOf(Color.parseColor("#333333")));

        // A category with no subcategories gets neither the arrow nor the nested list, so
        // showHideSubcategories cannot be triggered for it.
        if(catExhibitor.getSubCategoriesFilter().size() == 0) {
            holder.recyclerView.setVisibility(View.GONE);
            holder.arrow.setVisibility(View.GONE);
        }
        else {
            holder.arrow.setVisibility(View.VISIBLE);
            // A category is collapsed only when it is marked hidden and no filter is set. Any
            // non-empty filter forces every shown category open so matching subcategories are
            // visible. The down arrow marks a collapsed row and the up arrow an open one.
            if(catExhibitor.isHidden() && filter.equals("")) {
                holder.recyclerView.setVisibility(View.GONE);
                holder.arrow.setImageResource(R.drawable.ic_arrow_down);
            }
            else {
                holder.recyclerView.setVisibility(View.VISIBLE);
                holder.arrow.setImageResource(R.drawable.ic_arrow_up);
            }
            // A new nested adapter is built on every bind and receives the current filter. Its
            // click handler toggles the selected flag on the shared SubCatExhibitor object itself,
            // then asks the outer listener to refresh.
            ExhibitorFilterSubCatAdapter adapter = new ExhibitorFilterSubCatAdapter(mContext, catExhibitor.getSubCategoriesFilter(), filter, new ExhibitorFilterSubCatAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(SubCatExhibitor item) {
                    item.setSelected(!item.isSelected());
                    listener.refreshSubCats();
                }
            });
            holder.recyclerView.setAdapter(adapter);
            holder.recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        }
    }

    @Override
    public int getItemCount() {
        // A null category list is treated as empty rather than failing.
        if(catExhibitorList == null)
            return 0;
        return catExhibitorList.size();
    }

}
