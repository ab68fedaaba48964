/*
 * Binds a list of SubCatExhibitor items to tag labels, each drawn on a rounded background in the
 * sub-category's own color, or in the app color from PreferencesNorralix when that color is blank.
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
import com.norralix.eventsbox.model.SubCatExhibitor;

import java.util.List;

public class SubTagsExhibitorAdapter extends RecyclerView.Adapter<SubTagsExhibitorAdapter.AnimeViewHolder> {
    /**
     * Kept by reference, so the item count follows any changes the owner makes to the list.
     */
    private final List<SubCatExhibitor> items;
    private final Context context;



    public SubTagsExhibitorAdapter(List<SubCatExhibitor> items, Context context) {
        this.items = items;
        this.context = context;


    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public AnimeViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_tags_exhibitor, parent, false);
        return new AnimeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AnimeViewHolder holder, final int position) {
        final SubCatExhibitor subCatExhibitor = items.get(position);
        GradientDrawable gradientDrawable = new GradientDrawable();
        
        // An empty string means the tag has no color of its own; any other value goes to
        // Color.parseColor, which accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException for text it cannot parse.
        if(subCatExhibitor.getColor().equals("")){
            gradientDrawable.setColor( PreferencesNorralix.getColor(context));
        }else{
            gradientDrawable.setColor( Color.parseColor(subCatExhibitor.getColor()));
        }

        // A new drawable is made on each bind, so every tag keeps its own color.
        gradientDrawable.setCornerRadius(6);
        holder.name.setBackground(gradientDrawable);
        holder.name.setText(subCatExhibitor.getName());


    }


    /**
     * Holds the tag's single TextView, looked up once when the row is inflated.
     */
    public class AnimeViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public AnimeViewHolder(final View v) {
            super(v);
            name = v.findViewById(R.id.agendaCategoria);
        }
    }


}
