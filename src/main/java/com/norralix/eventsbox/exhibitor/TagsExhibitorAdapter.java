/*
 * Shows exhibitor category tags in a RecyclerView, each one a text label on a rounded background
 * that is coloured at bind time. The adapter keeps the caller's list by reference.
 * onCreateViewHolder inflates the tag row, and onBindViewHolder picks each tag's colour, using the
 * app-wide colour from PreferencesNorralix when the tag has none of its own.
 */
package com.norralix.eventsbox.exhibitor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.model.CatExhibitor;

import java.util.List;

public class TagsExhibitorAdapter extends RecyclerView.Adapter<TagsExhibitorAdapter.AnimeViewHolder> {

    /**
     * This is the caller's list itself, not a copy, so the caller's later changes appear here once
     * the adapter is notified.
     */
    private final List<CatExhibitor> items;
    private final Context context;

    public TagsExhibitorAdapter(List<CatExhibitor> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public AnimeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_listview_tags_exhibitor, viewGroup, false);
        return new AnimeViewHolder(v);
    }

    public class AnimeViewHolder extends RecyclerView.ViewHolder {

        public final TextView name;

        public AnimeViewHolder(View itemView) {
            super(itemView);
            name  = (TextView) itemView.findViewById(R.id.agendaCategoria);
        }
    }

    @Override
    public void onBindViewHolder(AnimeViewHolder viewHolder, int i) {
        CatExhibitor item = items.get(i);
        // A new drawable is made on every bind, so a recycled row never keeps the colour of the
        // item it showed before.
        GradientDrawable drawable = new GradientDrawable();
        // An empty string means the tag has no colour of its own. Any other value goes to
        // Color.parseColor, which accepts forms such as "#RRGGBB" and throws
        // IllegalArgumentException on text it cannot read.
        if (item.getColor().equals("")) {
            drawable.setColor(PreferencesNorralix.getColor(context));
        }else {
            drawable.setColor(Color.parseColor(item.getColor()));
        }
        drawable.setCornerRadius(6); // to curve the edge

        // Apply the drawable to the layout view background
        viewHolder.name.setBackground(drawable);
        viewHolder.name.setText(item.getName());
    }
}
