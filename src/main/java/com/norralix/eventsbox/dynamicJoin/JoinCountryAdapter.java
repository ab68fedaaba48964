/*
 * Shows a list of strings as white rounded chips, drawing the one equal to country_selected with a
 * dark border and the rest with a light one. Tapping a chip makes it the selected string, rebinds
 * every row so the highlight moves, and passes the string to the OnItemClickListener given at
 * construction.
 */
package com.norralix.eventsbox.dynamicJoin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;

import java.util.List;

public class JoinCountryAdapter extends RecyclerView.Adapter<JoinCountryAdapter.AnimeViewHolder> {

    private final List<String> items;
    private final Context context;
    /**
     * Not final, because a tap replaces it. A null value or a value not in items leaves every chip
     * with the light border.
     */
    private String country_selected;
    private final OnItemClickListener listener;

    public JoinCountryAdapter(String country_selected, List<String> items, Context context, OnItemClickListener listener) {
        this.country_selected = country_selected;
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public AnimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_filter_tag_item, parent, false);
        return new AnimeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AnimeViewHolder holder, int position) {
        final String item = items.get(position);

        // A new drawable is built on each bind, so a recycled row never keeps a previous row's
        // border.
        GradientDrawable bgShape = new GradientDrawable();

        // Selected country gets a dark border, the rest a light one
        if (item.equals(country_selected)) {
            bgShape.setCornerRadius(10);
            bgShape.setStroke(4, Color.parseColor("#333333"));
            bgShape.setColor(Color.WHITE);
        } else {
            bgShape.setCornerRadius(10);
            bgShape.setStroke(4, Color.parseColor("#e8e7e7"));
            bgShape.setColor(Color.WHITE);
        }

        holder.textView.setText(item);
        holder.layout.setBackground(bgShape);

        holder.layout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                country_selected = item;
                // Rebinds every row so the previously selected chip loses its dark border. The
                // listener is called after the redraw is requested.
                notifyDataSetChanged();
                listener.onClick(item);
            }
        });
    }

    /**
     * Holds the text and container views looked up once per inflated row, so onBindViewHolder does
     * not search the layout again.
     */
    public class AnimeViewHolder extends RecyclerView.ViewHolder {

        public final TextView textView ;
        public final LinearLayout layout;

        public AnimeViewHolder(View v) {
            super(v);

            textView = v.findViewById(R.id.joinOptionFilter);
            layout = v.findViewById(R.id.layoutFilterJoin);
        }
    }

    /**
     * Receives the text of the tapped chip.
     */
    public interface OnItemClickListener {
        public void onClick(String filter);
    }

}
