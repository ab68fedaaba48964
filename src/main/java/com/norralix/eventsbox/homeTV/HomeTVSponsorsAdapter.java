/*
 * Shows a list of Sponsor objects as rows that display either a wide banner or a logo card. The
 * logo card holds an image or a one-letter placeholder. The enable_banner value given to the
 * constructor applies to every row, and onBindViewHolder uses it with each sponsor's banner string
 * to choose between the banner and the logo card. Clicking a row reports the sponsor and its
 * bind-time position to the OnItemClickListener.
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
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.model.Sponsor;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HomeTVSponsorsAdapter extends RecyclerView.Adapter<HomeTVSponsorsAdapter.MyViewHolder> {
    private final ArrayList<Sponsor> sponsorArrayList;
    private final OnItemClickListener listener;
    private final Context mContext;
    /**
     * Only the value 1 turns banners on. Any other value makes every row use the logo card.
     */
    private final int enable_banner;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final ImageView logo, banner;
        private final TextView name, empty_logo;
        private final RelativeLayout logo_card;
        private final CardView banner_card;

        public MyViewHolder(View view) {
            super(view);
            logo = (ImageView) view.findViewById(R.id.home_tv_sponsor_item_logo);
            name = (TextView) view.findViewById(R.id.home_tv_sponsor_item_name);
            banner = (ImageView) view.findViewById(R.id.home_tv_sponsor_item_banner);
            banner_card = (CardView) view.findViewById(R.id.home_tv_sponsor_item_banner_card);
            logo_card = (RelativeLayout) view.findViewById(R.id.home_tv_sponsor_item_logo_card);
            empty_logo = (TextView) view.findViewById(R.id.home_tv_sponsor_item_empty_logo);
        }

        public void bind(final Sponsor sponsor, int position, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(sponsor, position);
                }
            });
        }
    }


    public HomeTVSponsorsAdapter(Context mContext, ArrayList<Sponsor> sponsorArrayList, int enable_banner, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.sponsorArrayList = sponsorArrayList;
        this.listener = listener;
        this.enable_banner = enable_banner;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_home_tv_sponsor_item, parent, false);


        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull HomeTVSponsorsAdapter.MyViewHolder holder, int position) {
        Sponsor sponsor = sponsorArrayList.get(position);
        holder.bind(sponsor, position, listener);


        // The banner is used only when banners are on and this sponsor has a banner. For example,
        // enable_banner 1 with an empty banner still shows the logo card.
        if(enable_banner == 1 && !sponsor.getBanner().equals("")){
            holder.banner_card.setVisibility(View.VISIBLE);
            holder.logo_card.setVisibility(View.GONE);

            if (!sponsor.getBanner().equals("")) Picasso.get().load(sponsor.getBanner()).into(holder.banner);
            // The placeholder lives outside the logo card, so it is hidden here explicitly in case
            // a recycled row last showed it.
            holder.empty_logo.setVisibility(View.GONE);
        } else {
            holder.banner_card.setVisibility(View.GONE);
            holder.logo_card.setVisibility(View.VISIBLE);

            // The outline is rebuilt on every bind in the logo branch. It has a 2 px stroke and a
            // 10 px corner radius.
            GradientDrawable bgShape = new GradientDrawable();
            bgShape.setCornerRadius(10);
            bgShape.setStroke(2, Color.parseColor("#e8e7e7"));
            holder.logo_card.setBackground(bgShape);

            // An empty logo string shows the placeholder. Any other value is loaded with Picasso.
            if(sponsor.getLogo().equals("")){
                holder.logo.setVisibility(View.GONE);
                holder.empty_logo.setVisibility(View.VISIBLE);

                // The placeholder shows the sponsor name's first character, for example "Zeta"
                // gives "Z", or "-" when the name is empty.
                if(!sponsor.getName().equals("")){
                    String letter = String.valueOf(sponsor.getName().charAt(0));
                    holder.empty_logo.setText(letter);
                } else {
                    holder.empty_logo.setText("-");
                }
                holder.empty_logo.setAlpha(.7f);

                // The placeholder's existing GradientDrawable background is recolored from
                // PreferencesNorralix, so the layout must give it that drawable type.
                GradientDrawable bgShape2 = (GradientDrawable) holder.empty_logo.getBackground();
                bgShape2.setColor(PreferencesNorralix.getColor(mContext));
                holder.empty_logo.setBackground(bgShape2);

            } else {
                holder.logo.setVisibility(View.VISIBLE);
                holder.empty_logo.setVisibility(View.GONE);

                Picasso.get().load(sponsor.getLogo()).into(holder.logo);
            }
        }

        // The name is set in both branches, so it shows whether the row has a banner or a logo.
        holder.name.setText(sponsor.getName());
    }

    @Override
    public int getItemCount() {
        return sponsorArrayList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(Sponsor sponsor, int position);
    }
}
