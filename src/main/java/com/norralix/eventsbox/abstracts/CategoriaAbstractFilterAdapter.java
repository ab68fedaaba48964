/*
 * Shows CatAbstract categories as tag rows in a RecyclerView, one row per list element. Binding a
 * row sets its name text and gives two of its views rounded backgrounds coloured from the
 * category's colour string, with the app colour as the fallback. The adapter holds the caller's
 * list itself rather than a copy, so edits to that list appear only after the caller notifies the
 * adapter.
 */
package com.norralix.eventsbox.abstracts;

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

import java.util.List;

public class CategoriaAbstractFilterAdapter extends RecyclerView.Adapter<CategoriaAbstractFilterAdapter.AnimeViewHolder> {

    /**
     * The caller's list; the position passed to onBindViewHolder indexes it directly.
     */
    private final List<CatAbstract> items;
    /**
     * In this class it is used only to read the fallback colour resource.
     */
    private final Context context;

    public CategoriaAbstractFilterAdapter(final List<CatAbstract> items, Context context){
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public AnimeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself, but passing the
        // parent still lets the layout params from the XML apply.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_listview_tags, viewGroup, false);
        return new AnimeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AnimeViewHolder animeViewHolder, int i) {

        // Fresh drawables on each bind keep a recycled row from keeping or sharing the background
        // of the position it showed before.
        GradientDrawable statusDrawable = new GradientDrawable();
        GradientDrawable colorDrawable = new GradientDrawable();
        GradientDrawable layoutDrawable = new GradientDrawable();

        // An empty colour string falls back to colorNorralix. A non-empty value must be a format
        // Color.parseColor accepts, such as "#RRGGBB", or binding throws IllegalArgumentException.
        if (!items.get(i).getColor().equals("")) {
            int colorTag = Color.parseColor(items.get(i).getColor());
            statusDrawable.setColor(colorTag);
            colorDrawable.setColor(colorTag);
        } else {
            statusDrawable.setColor(context.getResources().getColor(R.color.colorNorralix));
            colorDrawable.setColor(context.getResources().getColor(R.color.colorNorralix));
        }

        // Only statusDrawable and colorDrawable get the 8-pixel radius; layoutDrawable is set
        // without a colour or radius.
        statusDrawable.setCornerRadius(8f);
        colorDrawable.setCornerRadius(8f);
        animeViewHolder.color.setBackground(colorDrawable);
        animeViewHolder.status.setBackground(statusDrawable);
        animeViewHolder.layout.setBackground(layoutDrawable);

        animeViewHolder.textView.setText(items.get(i).getName());
    }

    /**
     * Looks up the four row views once per inflated row, so later binds make no findViewById
     * calls.
     */
    public class AnimeViewHolder extends RecyclerView.ViewHolder{
        public final TextView textView;
        public final View status;
        public final View color;
        public final ConstraintLayout layout;

        public AnimeViewHolder(View itemView) {
            super(itemView);
            textView = (TextView)itemView.findViewById(R.id.agendaCategoria);
            status = itemView.findViewById(R.id.agenda_tag_status);
            color = itemView.findViewById(R.id.agenda_tag_color);
            layout = (ConstraintLayout)itemView.findViewById(R.id.agenda_tag_layout);
        }
    }
}
