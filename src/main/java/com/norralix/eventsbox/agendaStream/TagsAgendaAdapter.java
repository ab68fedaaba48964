/*
 * Shows agenda categories as rounded pills. Each pill shows the category name on a background of
 * that category's color, or dark grey when no color is set.
 */
package com.norralix.eventsbox.agendaStream;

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
import com.norralix.eventsbox.model.CatAgenda;

import java.util.List;

public class TagsAgendaAdapter extends RecyclerView.Adapter<TagsAgendaAdapter.AnimeViewHolder> {

  private final List<CatAgenda> items;
  private final Context context;

  public TagsAgendaAdapter(List<CatAgenda> items, Context context) {
    this.items = items;
    this.context = context;
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public AnimeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    View view = LayoutInflater.from(viewGroup.getContext())
      .inflate(R.layout.item_recycler_agenda_popup_cat, viewGroup, false);

    return new AnimeViewHolder(view);
  }

  @Override
  public void onBindViewHolder(AnimeViewHolder viewHolder, int i) {
    CatAgenda cat = items.get(i);
    viewHolder.title.setText(cat.getName());

    // A new drawable is built on each bind, so recycled rows never share a background.
    GradientDrawable gradientDrawable = new GradientDrawable();
    // An empty color falls back to #333333. Any other value must be a form Color.parseColor
    // accepts, such as #RRGGBB; otherwise it throws IllegalArgumentException.
    if(cat.getColor().equals("")){
      gradientDrawable.setStroke(2, Color.parseColor("#333333"));
      gradientDrawable.setColor(Color.parseColor("#333333"));
    } else {
      // The 2 px stroke uses the fill color, so the outline blends into the pill.
      gradientDrawable.setStroke(2, Color.parseColor(cat.getColor()));
      gradientDrawable.setColor(Color.parseColor(cat.getColor()));
    }
    // A 100 px radius exceeds half the height of a typical small row, so the ends become fully
    // rounded.
    gradientDrawable.setCornerRadius(100.0f);

    viewHolder.background.setBackground(gradientDrawable);
  }

  public class AnimeViewHolder extends RecyclerView.ViewHolder {

    public final TextView title;
    public final LinearLayout background;

    public AnimeViewHolder(View view) {
      super(view);
      title = view.findViewById(R.id.agenda_popup_item_cat);
      background = view.findViewById(R.id.agenda_popup_item_cat_layout);
    }

  }

}
