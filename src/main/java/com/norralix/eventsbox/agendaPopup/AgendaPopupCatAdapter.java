/*
 * Binds a list of CatAgenda entries to pill-shaped category labels in a RecyclerView. The adapter
 * keeps the list it is given and inflates one row layout per view holder. On each bind it writes
 * the category name and a rounded background whose fill and outline use the category's color. A
 * null list is treated as empty, so the popup shows no rows instead of failing.
 */
package com.norralix.eventsbox.agendaPopup;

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

import java.util.ArrayList;

public class AgendaPopupCatAdapter extends RecyclerView.Adapter<AgendaPopupCatAdapter.MyViewHolder> {

    private final Context mContext;
    private final ArrayList<CatAgenda> catAgendaArrayList;

    /**
     * Holds the label and its container, looked up once per inflated row, so that binding only has
     * to set text and background.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final LinearLayout background;

        public MyViewHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.agenda_popup_item_cat);
            background = (LinearLayout) view.findViewById(R.id.agenda_popup_item_cat_layout);
        }

    }


    public AgendaPopupCatAdapter(Context mContext, ArrayList<CatAgenda> catAgendaArrayList) {
        this.mContext = mContext;
        this.catAgendaArrayList = catAgendaArrayList;
    }

    @Override
    public AgendaPopupCatAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_agenda_popup_cat, parent, false);

        return new AgendaPopupCatAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AgendaPopupCatAdapter.MyViewHolder holder, int position) {
        CatAgenda catAgenda = catAgendaArrayList.get(position);
        holder.title.setText(catAgenda.getName());

        // A new drawable is made on each bind so that a recycled row never shares its background
        // with another row.
        GradientDrawable gdaDrawable = new GradientDrawable();

        // A category with no color falls back to dark grey #333333 for both the 2-pixel outline
        // and the fill. Otherwise the stored string is parsed with Color.parseColor, which expects
        // forms such as #RRGGBB or #AARRGGBB.
        if (catAgenda.getColor().equals("")){
            gdaDrawable.setStroke(2, Color.parseColor("#333333"));
            gdaDrawable.setColor(Color.parseColor("#333333"));
        } else {
            gdaDrawable.setStroke(2, Color.parseColor(catAgenda.getColor()));
            gdaDrawable.setColor(Color.parseColor(catAgenda.getColor()));
        }
        // A 100-pixel radius is more than half the height of a one-line label, so the rounded ends
        // meet and the label becomes a pill.
        gdaDrawable.setCornerRadius(100f);

        holder.background.setBackground(gdaDrawable);

    }

    @Override
    public int getItemCount() {
        if (catAgendaArrayList == null)
            return 0;
        else
            return catAgendaArrayList.size();
    }

}
