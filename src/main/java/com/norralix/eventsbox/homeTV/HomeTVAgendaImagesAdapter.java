/*
 * Binds agenda entries for the TV home screen as image tiles, each showing the entry's streaming
 * image loaded with Picasso above the entry name, and forwards a tile's tap with its item and
 * position to the listener passed to the constructor.
 */
package com.norralix.eventsbox.homeTV;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.agenda.Agenda;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HomeTVAgendaImagesAdapter extends RecyclerView.Adapter<HomeTVAgendaImagesAdapter.MyViewHolder>{

    private final ArrayList<Agenda> agendaArrayList;

    public interface OnItemClickListener {
        void onItemClick(Agenda item, int index);
    }

    private final OnItemClickListener listener;

    private final Context mContext;

    public HomeTVAgendaImagesAdapter(Context context, ArrayList<Agenda> agendaArrayList, final OnItemClickListener listener){
        this.mContext = context;
        this.agendaArrayList = agendaArrayList;
        this.listener = listener;
    }

    @Override
    public HomeTVAgendaImagesAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_home_tv_agenda_image_item, parent, false);

        return new HomeTVAgendaImagesAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(HomeTVAgendaImagesAdapter.MyViewHolder holder, int position) {

        Agenda agenda = agendaArrayList.get(position);
        // The click listener is set again on every bind, so a recycled tile always reports the
        // entry and position it now shows.
        holder.bind(agenda, position, listener);

        // An empty streaming image address makes the image view INVISIBLE, which keeps the tile
        // the same size as tiles that do have a picture.
        if(!agenda.getImage_streaming().equals("")){
            Picasso.get().load(agenda.getImage_streaming()).into(holder.image);
            holder.image.setVisibility(View.VISIBLE);
        }else{
            holder.image.setVisibility(View.INVISIBLE);
        }

        holder.name.setText(agenda.getName());

    }

    @Override
    public int getItemCount() {
        return agendaArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final TextView name;

        public MyViewHolder(View itemView) {
            super(itemView);

            this.image = itemView.findViewById(R.id.home_tv_agenda_image_item_image);
            this.name = itemView.findViewById(R.id.home_tv_agenda_image_item_name);

        }

        /**
         * The listener receives the position captured at bind time.
         */
        public void bind(final Agenda agenda, int index, final OnItemClickListener listener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(agenda, index);
                }
            });
        }
    }

    /**
     * Keeps the text before the second colon, turning "09:15:00" into "09:15"; input without a
     * colon throws ArrayIndexOutOfBoundsException.
     */
    public String parseFecha(String fecha){
        String[] parts = fecha.split(":");
        String hora = parts[0] + ":" + parts[1];

        return hora;
    }

}
