/*
 * Renders product categories as pill-shaped tags whose text and one-pixel outline use the event
 * colour read from PreferencesNorralix. Each bind builds a fresh rounded GradientDrawable for the
 * row's layout and pads the name with spaces so the text does not touch the outline.
 */
package com.norralix.eventsbox.exhibitor2;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.model.ExhibitorProductCat;

import java.util.List;

public class TagsExhibitorProductAdapter extends RecyclerView.Adapter<TagsExhibitorProductAdapter.AnimeViewHolder> {
    private final List<ExhibitorProductCat> items;
    private final Context context;

    public TagsExhibitorProductAdapter(List<ExhibitorProductCat> models,Context context) {
        this.items = models;
        this.context =context;
    }

    @Override
    public int getItemCount() {
        // The list must be non-null; a null list throws here.
        return items.size();
    }


    @Override
    public AnimeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_listview_tags_product, viewGroup, false);
        return new AnimeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(TagsExhibitorProductAdapter.AnimeViewHolder viewHolder, int i) {

        // A new drawable per bind keeps rows from sharing one mutable background.
        GradientDrawable gradientDrawable= new GradientDrawable();
        // Read on every bind, so a changed preference colour shows on the next bind without
        // rebuilding the adapter.
        int color = PreferencesNorralix.getColor(context);
        // The radius is in pixels; 100 rounds the ends fully for any row up to 200 px tall.
        float cornerRadius=100;
        gradientDrawable.setCornerRadius(cornerRadius);
        gradientDrawable.setStroke(1, color);
        viewHolder.layout.setBackground(gradientDrawable);

        // The two spaces on each side add horizontal room inside the outline.
        viewHolder.textView.setText("  "+items.get(i).getName()+"  ");
        viewHolder.textView.setTextColor(color);

    }



    public class AnimeViewHolder extends RecyclerView.ViewHolder {
        public final TextView textView;
        public final LinearLayout layout;

        public AnimeViewHolder(View v) {
            super(v);
            textView =v.findViewById(R.id.agendaCategoria);
            layout=v.findViewById(R.id.agenda_tag_layout);
        }
    }

}
