/*
 * Turns a list of Exhibitor objects into rows that show a logo or a one-letter placeholder, the
 * name, and a horizontal strip of category chips. onBindViewHolder resolves each exhibitor's
 * comma-separated category ids against the category list passed to the constructor. It gives the
 * matches to a new HomeTVExhibitorCatAdapter in the row's nested RecyclerView. Clicking a row
 * reports the exhibitor and its bind-time position to the OnItemClickListener.
 */
package com.norralix.eventsbox.homeTV;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.model.CatExhibitor;
import com.norralix.eventsbox.model.Exhibitor;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HomeTVExhibitorsAdapter extends RecyclerView.Adapter<HomeTVExhibitorsAdapter.MyViewHolder> {
    private final ArrayList<Exhibitor> exhibitorArrayList;
    private final OnItemClickListener listener;
    private final Context mContext;
    /**
     * The full category list used to look up category ids. Only the entries an exhibitor
     * references are shown in its row.
     */
    private final ArrayList<CatExhibitor> catExhibitorArrayList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final ImageView logo;
        private final TextView name, empty_logo;
        private final RelativeLayout logo_card;
        private final RecyclerView recyclerView;

        public MyViewHolder(View view) {
            super(view);
            logo = (ImageView) view.findViewById(R.id.home_tv_exhibitor_item_logo);
            empty_logo = (TextView) view.findViewById(R.id.home_tv_exhibitor_item_empty_logo);
            logo_card = (RelativeLayout) view.findViewById(R.id.home_tv_exhibitor_item_card);
            name = (TextView) view.findViewById(R.id.home_tv_exhibitor_item_name);
            recyclerView = (RecyclerView) view.findViewById(R.id.home_tv_exhibitor_item_cats);
        }

        public void bind(final Exhibitor exhibitor, int position, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(exhibitor, position);
                }
            });
        }
    }


    public HomeTVExhibitorsAdapter(Context mContext, ArrayList<Exhibitor> exhibitorArrayList, ArrayList<CatExhibitor> catExhibitorArrayList, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.exhibitorArrayList = exhibitorArrayList;
        this.catExhibitorArrayList = catExhibitorArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_home_tv_exhibitor_item, parent, false);


        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull HomeTVExhibitorsAdapter.MyViewHolder holder, int position) {
        Exhibitor exhibitor = exhibitorArrayList.get(position);
        holder.bind(exhibitor, position, listener);


        // The logo card's rounded outline is rebuilt on every bind. It has a stroke 2 px wide and
        // a corner radius of 10 px, and uses the same color literal as the category chip fill.
        GradientDrawable bgShape = new GradientDrawable();
        bgShape.setCornerRadius(10);
        bgShape.setStroke(2, Color.parseColor("#e8e7e7"));
        holder.logo_card.setBackground(bgShape);


        // An empty logo string shows the placeholder instead of asking Picasso to load it.
        if(exhibitor.getLogo().equals("")){
            holder.logo.setVisibility(View.GONE);
            holder.empty_logo.setVisibility(View.VISIBLE);

            // The placeholder shows the exhibitor name's first character, for example "Acme" gives
            // "A", or "-" when the name is empty.
            if(!exhibitor.getName().equals("")){
                String letter = String.valueOf(exhibitor.getName().charAt(0));
                holder.empty_logo.setText(letter);
            } else {
                holder.empty_logo.setText("-");
            }

            holder.empty_logo.setAlpha(.7f);

            // The placeholder's existing background is recolored with the color from
            // PreferencesNorralix. The layout must give it a GradientDrawable background, or this
            // cast fails.
            GradientDrawable bgShape2 = (GradientDrawable) holder.empty_logo.getBackground();
            bgShape2.setColor(PreferencesNorralix.getColor(mContext));
            holder.empty_logo.setBackground(bgShape2);

        } else {
            // Both visibilities are set here too, so a recycled holder that last showed a
            // placeholder switches back.
            holder.logo.setVisibility(View.VISIBLE);
            holder.empty_logo.setVisibility(View.GONE);
            Picasso.get().load(exhibitor.getLogo()).into(holder.logo);
        }

        holder.name.setText(exhibitor.getName());


        // Each comma-separated chunk is compared as text with each category id, and the first
        // match is taken. Order follows the exhibitor's string, and chunks are not trimmed. For
        // example, "3,5" with catalog ids 1, 3 and 5 gives [3, 5], while "3, 5" gives only [3]
        // because " 5" does not match "5". A repeated id adds the category twice. An empty string
        // splits into one empty chunk.
        ArrayList<CatExhibitor> cats = new ArrayList<>();
        String[] chunks = exhibitor.getCategories().split(",");
        for(String chunk : chunks){
            for(CatExhibitor catExhibitor : catExhibitorArrayList) {
                if(chunk.equals("" + catExhibitor.getId())){
                    cats.add(catExhibitor);
                    break;
                }
            }
        }

        // A new child adapter is built on every bind, so a recycled row never keeps the previous
        // exhibitor's chips.
        HomeTVExhibitorCatAdapter catExhibitorAdapter = new HomeTVExhibitorCatAdapter(mContext, cats, new HomeTVExhibitorCatAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CatExhibitor catExhibitor) {

            }
        });
        holder.recyclerView.setAdapter(catExhibitorAdapter);
        // The chips scroll horizontally and are not reversed.
        holder.recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));


    }

    @Override
    public int getItemCount() {
        return exhibitorArrayList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(Exhibitor exhibitor, int position);
    }
}
