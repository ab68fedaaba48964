/*
 * RecyclerView adapter that shows each CatExhibitor as a row with a three-state checkbox, an
 * expand arrow and a nested list of its subcategories, filtered by lowercase search text. Parent
 * checkbox and arrow clicks go to the activity's OnItemClickListener. Subcategory clicks are
 * handled here: the subcategory is toggled, the parent's selected and indeterminate state is
 * recomputed from all its subcategories, and then refreshSubCats is called. Filtering hides rows
 * and never removes them, so positions always match catExhibitorList.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.model.CatExhibitor;
import com.norralix.eventsbox.model.ExhibitorProductCat;

import java.util.List;

public class ProductFilterAdapter extends RecyclerView.Adapter<ProductFilterAdapter.MyViewHolder>{




    private final OnItemClickListener listener;
    private final Context mContext;

    private final List<CatExhibitor> catExhibitorList;

    /**
     * Lowercase search text. It starts empty, and an empty filter matches every name because
     * contains("") is true.
     */
    private String filter;


    public ProductFilterAdapter(Context context, List<CatExhibitor> catExhibitorList, OnItemClickListener listener) {
        this.mContext=context;
        this.catExhibitorList=catExhibitorList;
        this.listener=listener;
        filter="";
    }

    public void setFilter(String filter){
        // The text is lowercased once here so the contains checks in onBindViewHolder ignore case.
        // A null argument would throw here. All rows are rebound afterwards.
        this.filter=filter.toLowerCase();
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_exhbiitor_cat_filter, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        final  CatExhibitor catExhibitor=catExhibitorList.get(position);
        holder.bind(catExhibitor,listener);

        // A row is shown when its own name or any subcategory name contains the filter. For
        // example, filter "bio" keeps a category whose subcategory is named "Organic bio" even
        // though the category name does not match.
        boolean isVisible=false;
        if(catExhibitor.getName().toLowerCase().contains(filter)){
            isVisible=true;
        }
        for(ExhibitorProductCat cat:catExhibitor.productCatArrayList){
            if(cat.getName().toLowerCase().contains(filter)){
                isVisible=true;
                break;
            }
        }

        // A category with no subcategories is always hidden, even with an empty filter.
        if(catExhibitor.productCatArrayList.size()==0){
            isVisible=false;
        }

        // Hidden rows get zero-size layout params as well as GONE, so they leave no gap. Visible
        // rows get their params restored because holders are recycled.
        if(isVisible){
            holder.itemView.setVisibility(View.VISIBLE);
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        }
        else{
            holder.itemView.setVisibility(View.GONE);
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0,0));
        }


        holder.name.setText(catExhibitor.getName());

        // Indeterminate is checked first, so a mixed category shows the mixed icon whatever its
        // selected flag holds.
        if(catExhibitor.isIndeterminate()){
            holder.checkbox.setImageResource(R.drawable.ic_check_box_indeterminate);
        }
        else if(catExhibitor.isSelected()){
            holder.checkbox.setImageResource(R.drawable.ic_check_box_selected);
        }
        else{
            holder.checkbox.setImageResource(R.drawable.ic_check_box_not_selected);
        }
        holder.checkbox.setImageTintList(ColorStateList.valueOf(Color.parseColor("#333333")));


        if(catExhibitor.productCatArrayList.size()==0){
            holder.recyclerView.setVisibility(View.GONE);
            holder.arrow.setVisibility(View.GONE);



        }
        else{
            holder.arrow.setVisibility(View.VISIBLE);

            // While a search is active the subcategories are shown even for a collapsed category,
            // so matching subcategories stay visible. The arrow then points up.
            if (catExhibitor.isHidden()&&filter.equals("")) {
                holder.recyclerView.setVisibility(View.GONE);
                holder.arrow.setImageResource(R.drawable.ic_arrow_down);
            } else {
                holder.recyclerView.setVisibility(View.VISIBLE);
                holder.arrow.setImageResource(R.drawable.ic_arrow_up);
            }

            // A new nested adapter is built on every bind and given the current filter and the
            // category's own subcategory list.
            ProductFilterSubCatAdapter productFilterSubCatAdapter=new ProductFilterSubCatAdapter(mContext, catExhibitor.productCatArrayList,filter, new ProductFilterSubCatAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(ExhibitorProductCat exhibitorProductCat) {
                    exhibitorProductCat.setSelected(!exhibitorProductCat.isSelected());

                    //On recalcule l'etat de la categorie a partir de ses sous categories
                    int counterIn=catExhibitor.productCatArrayList.size();
                    int counterInSelected=0;
                    int counterInUnSelected=0;

                    for(ExhibitorProductCat cat:catExhibitor.productCatArrayList){
                        if(cat.isSelected()){
                            counterInSelected++;
                        }
                        else{
                            counterInUnSelected++;
                        }
                    }

                    if(counterIn==counterInSelected){
                        catExhibitor.setIndeterminate(false);
                        catExhibitor.setSelected(true);
                    }
                    else if(counterIn==counterInUnSelected){
                        catExhibitor.setIndeterminate(false);
                        catExhibitor.setSelected(false);
                    }
                    else{
                        catExhibitor.setIndeterminate(true);
                        catExhibitor.setSelected(false);
                    }

                    // Lets the activity rebind every row with the new parent state and recount the
                    // matching products.
                    listener.refreshSubCats();
                }
            });
            holder.recyclerView.setAdapter(productFilterSubCatAdapter);
            holder.recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        }

    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        if(catExhibitorList==null) {
            return 0;
        }
        return catExhibitorList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public final TextView name;
        public final ImageView checkbox;
        public final ImageView arrow;
        public final RecyclerView recyclerView;

        public MyViewHolder(View view) {
            super(view);

            name = view.findViewById(R.id.item_recycler_exhibitor_cat_filter_name);
            checkbox = view.findViewById(R.id.item_recycler_exhibitor_cat_filter_checkbox);
            arrow = view.findViewById(R.id.item_recycler_exhibitor_cat_filter_arrow);
            recyclerView =view.findViewById(R.id.item_recycler_exhibitor_cat_filter_subcategories);


        }

        /**
         * Listeners are set again on every bind, so a recycled holder always acts on the category
         * it currently shows.
         */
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

    /**
     * Implemented by FilterProductsActivity. onItemClick receives parent checkbox clicks,
     * refreshSubCats is called after a subcategory click, and showHideSubcategories receives arrow
     * clicks.
     */
    public interface OnItemClickListener {
        void onItemClick(CatExhibitor catExhibitor);
        void refreshSubCats();
        void showHideSubcategories(CatExhibitor catExhibitor);
    }


}
