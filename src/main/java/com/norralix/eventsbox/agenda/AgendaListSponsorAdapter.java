/*
 * Feeds a RecyclerView with sponsors, one logo image per row, and reports a tapped sponsor to the
 * OnItemClickListener given at construction. Logos are loaded by Picasso when the sponsor has one.
 */
package com.norralix.eventsbox.agenda;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.model.Sponsor;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AgendaListSponsorAdapter extends RecyclerView.Adapter<AgendaListSponsorAdapter.MyViewHolder> {

    private final Context mContext;
    private final OnItemClickListener listener;
    private final ArrayList<Sponsor> sponsorArrayList;

    public AgendaListSponsorAdapter(Context context, ArrayList<Sponsor> sessionsArrayList, OnItemClickListener listener){
        this.mContext = context;
        this.sponsorArrayList = sessionsArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_agenda_sponsor, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        Sponsor sponsor = sponsorArrayList.get(position);
        // An empty logo string leaves the row blank. The pending Picasso load for this recycled
        // view is cancelled and the image cleared, so an earlier sponsor's logo cannot appear or
        // arrive late.
        if (!sponsor.getLogo().equals("")){
            Picasso.get().load(sponsor.getLogo()).into(holder.imageView);
        } else {
            Picasso.get().cancelRequest(holder.imageView);
            holder.imageView.setImageDrawable(null);
        }
        holder.bind(sponsor, listener);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        if (sponsorArrayList == null) return 0;
        return sponsorArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        final ImageView imageView;

        public MyViewHolder(View view){
            super(view);
            imageView = view.findViewById(R.id.image_sponsor);
        }

        public void bind(final Sponsor sponsor, final OnItemClickListener listener){
            // The listener is replaced on every bind, so a recycled row reports the sponsor it now
            // shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(sponsor);
                }
            });
        }
    }

    public interface OnItemClickListener{
        void onItemClick(Sponsor item);
    }


}
