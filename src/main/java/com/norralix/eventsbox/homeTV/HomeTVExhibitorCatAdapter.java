/*
 * Shows exhibitor categories as text chips. HomeTVExhibitorsAdapter creates one of these adapters
 * inside each exhibitor row and passes in the categories that matched that exhibitor. Each chip
 * gets only the category name and a rounded background drawn in code.
 */
package com.norralix.eventsbox.homeTV;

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
import com.norralix.eventsbox.model.CatExhibitor;

import java.util.ArrayList;

public class HomeTVExhibitorCatAdapter extends RecyclerView.Adapter<HomeTVExhibitorCatAdapter.MyViewHolder> {
    private final ArrayList<CatExhibitor> catExhibitorArrayList;
    private final OnItemClickListener listener;
    private final Context mContext;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView name;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.home_tv_exhibitor_cat_item_name);
        }

        /**
         * Called from every bind with the category and the listener. It registers no click
         * handler.
         */
        public void bind(final CatExhibitor catExhibitor, final OnItemClickListener listener) {
        }
    }


    public HomeTVExhibitorCatAdapter(Context mContext, ArrayList<CatExhibitor> catExhibitorArrayList, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.catExhibitorArrayList = catExhibitorArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_home_tv_exhibitor_cat_item, parent, false);


        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull HomeTVExhibitorCatAdapter.MyViewHolder holder, int position) {
        CatExhibitor catExhibitor = catExhibitorArrayList.get(position);
        holder.bind(catExhibitor, listener);

        // Sets the chip text to the category name.
        holder.name.setText(catExhibitor.getName());

        // A new drawable is built on every bind, so no two chips share one background instance.
        // The radius of 10 is in pixels.
        GradientDrawable bgShape = new GradientDrawable();
        bgShape.setCornerRadius(10);
        // A fixed light grey fill that does not depend on the color from PreferencesNorralix.
        bgShape.setColor(Color.parseColor("#e8e7e7"));
        holder.name.setBackground(bgShape);
    }

    @Override
    public int getItemCount() {
        return catExhibitorArrayList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(CatExhibitor catExhibitor);
    }
}
