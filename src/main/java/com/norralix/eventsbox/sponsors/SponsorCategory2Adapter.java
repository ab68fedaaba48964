package com.norralix.eventsbox.sponsors;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.AccesPageAPI;
import com.norralix.eventsbox.model.CatSponsor2;
import com.norralix.eventsbox.model.Sponsor;

import java.util.ArrayList;

/**
 * One row per sponsor category: its name and a grid of its sponsors, with as many columns as the
 * category asks for. Tapping a sponsor opens the sponsor detail paged over the flat sponsor list,
 * which the callers keep in category order, so the pager follows the order on screen.
 */
public class SponsorCategory2Adapter extends RecyclerView.Adapter<SponsorCategory2Adapter.MyViewHolder> {

    private final Context mContext;
    private final ArrayList<Sponsor> sponsorArrayList;
    private final ArrayList<CatSponsor2> catSponsorArrayList;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(CatSponsor2 item);

        void onSponsorClick(Sponsor sponsor);
    }

    public SponsorCategory2Adapter(Context mContext, ArrayList<Sponsor> sponsorArrayList, ArrayList<CatSponsor2> catSponsorArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.sponsorArrayList = sponsorArrayList;
        this.catSponsorArrayList = catSponsorArrayList;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return catSponsorArrayList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_sponsor_category2, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final CatSponsor2 catSponsor2 = catSponsorArrayList.get(position);

        holder.name.setText(catSponsor2.getName());
        // The fallback "others" group is built without a colour.
        if (catSponsor2.getColor() != null && !catSponsor2.getColor().equals("")) {
            holder.name.setTextColor(Color.parseColor(catSponsor2.getColor()));
        } else {
            holder.name.setTextColor(holder.defaultNameColors);
        }
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(catSponsor2);
            }
        });

        // A fresh inner adapter and layout manager on every bind, since a recycled row may have
        // shown another category.
        Sponsor2Adapter sponsor2Adapter = new Sponsor2Adapter(mContext, catSponsor2.getSponsors(), new Sponsor2Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(Sponsor sponsor) {
                listener.onSponsorClick(sponsor);
                new AccesPageAPI(mContext, 53).addInteractionContent(sponsor.getId());

                // A copy, because the callers refill their list on every search keystroke.
                Intent intent = new Intent(mContext, DetailSponsorActivity.class);
                intent.putExtra("listaSponsors", new ArrayList<>(sponsorArrayList));
                intent.putExtra("indexSponsor", sponsorArrayList.indexOf(sponsor));
                mContext.startActivity(intent);
            }
        });
        holder.recyclerView.setLayoutManager(new GridLayoutManager(mContext, Math.max(1, catSponsor2.getColumns())));
        holder.recyclerView.setNestedScrollingEnabled(false);
        holder.recyclerView.setAdapter(sponsor2Adapter);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final RecyclerView recyclerView;
        private final ColorStateList defaultNameColors;

        public MyViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.item_sponsor_category2_name);
            defaultNameColors = name.getTextColors();
            recyclerView = itemView.findViewById(R.id.item_sponsor_category2_sponsors);
        }
    }
}
