/*
 * Shows each CatAgenda as a tag with its name and two coloured markers. onCreateViewHolder
 * inflates the tag layout and AnimeViewHolder caches its views. onBindViewHolder builds fresh
 * rounded backgrounds, using the category's own colour or, when it has none, the app colour from
 * PreferencesNorralix.
 */
package com.norralix.eventsbox.agenda;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.model.CatAgenda;

import java.util.List;

public class CategoriaAgendaFilterAdapter extends RecyclerView.Adapter<CategoriaAgendaFilterAdapter.AnimeViewHolder> {

    private final List<CatAgenda> items;
    private final Context context;

    public class AnimeViewHolder extends RecyclerView.ViewHolder {
        public final TextView textView;
        public final ConstraintLayout layout;
        public final View status;
        public final View color;

        public AnimeViewHolder(View v) {
            super(v);
            textView = v.findViewById(R.id.agendaCategoria);
            status = v.findViewById(R.id.agenda_tag_status);
            color = v.findViewById(R.id.agenda_tag_color);
            layout = v.findViewById(R.id.agenda_tag_layout);
        }
    }

    public CategoriaAgendaFilterAdapter(List<CatAgenda> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public AnimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_tags, parent, false);
        return new AnimeViewHolder(v);
    }


    /**
     * New drawables are made on every bind, so recycled holders never share a shape or keep a
     * previous category's colour.
     */
    @Override
    public void onBindViewHolder(AnimeViewHolder holder, int position) {
        GradientDrawable colorShape = new GradientDrawable();
        GradientDrawable statusShape = new GradientDrawable();
        GradientDrawable layoutShape = new GradientDrawable();
        // Color.parseColor accepts strings such as "#3366CC" or "#803366CC" and throws
        // IllegalArgumentException for other text, so stored colours must use that form. An empty
        // string falls back to the app colour.
        if(!items.get(position).getColor().equals("")){
            colorShape.setColor(Color.parseColor(items.get(position).getColor()));
            statusShape.setColor(Color.parseColor(items.get(position).getColor()));
        }else{
            colorShape.setColor(PreferencesNorralix.getColor(context));
            statusShape.setColor(PreferencesNorralix.getColor(context));
        }
        statusShape.setCornerRadius(8);
        colorShape.setCornerRadius(8);

        holder.color.setBackground(colorShape);
        holder.status.setBackground(statusShape);

        // layoutShape is given no colour, so the row layout is drawn with no fill, which replaces
        // any earlier background.
        holder.layout.setBackground(layoutShape);
        holder.textView.setText(items.get(position).getName());
    }
}
