/*
 * Binds a list of abstract categories to a RecyclerView, drawing each item as a tag label that
 * shows the category name on a rounded, coloured background.
 */
package com.norralix.eventsbox.abstracts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;

import java.util.List;

/**
 * Shows the list it was given by reference, so changes to that list appear only after this adapter
 * is notified.
 */
public class TagsAbstractAdapter extends RecyclerView.Adapter<TagsAbstractAdapter.AnimeViewHolder> {

    private final List<CatAbstract> items;
    private final Context context;

    public TagsAbstractAdapter(List<CatAbstract> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public class AnimeViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;

        public AnimeViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.agendaCategoria);
        }

    }

    @Override
    public int getItemCount() { return items.size(); }

    @Override
    public AnimeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        //Inflate the layout, initialize the View Holder
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_listview_tags_exhibitor, viewGroup, false);

        return new AnimeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AnimeViewHolder holder, int position) {


        // A new drawable is made on each bind, giving every tag the same fixed blue fill with
        // 6-pixel corners whatever the category.
        GradientDrawable shape =  new GradientDrawable();
        shape.setColor(Color.parseColor("#83B5D6"));
        shape.setCornerRadius(6);
        holder.name.setBackground(shape);

        holder.name.setText(items.get(position).getName());
    }
}
