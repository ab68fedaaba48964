package com.norralix.eventsbox.iMaps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.agenda.Agenda;
import com.norralix.eventsbox.api.ParseLocalTime;

import java.util.ArrayList;

/**
 * Cards of the sessions held at a point of an interactive map: name, date and time, location. A
 * tap on a card reports its session to the listener.
 */
public class MapAgendaAdapter extends RecyclerView.Adapter<MapAgendaAdapter.MyViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(Agenda agenda);
    }

    private final Context mContext;
    private final ArrayList<Agenda> agendaArrayList;
    /**
     * Width in pixels of the dialog the cards sit in; 0 (a dialog not yet laid out) keeps the
     * layout's own width.
     */
    private final int width;
    private final OnItemClickListener listener;

    public MapAgendaAdapter(Context mContext, ArrayList<Agenda> agendaArrayList, int width, OnItemClickListener listener) {
        this.mContext = mContext;
        this.agendaArrayList = agendaArrayList;
        this.width = width;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_map_agenda, parent, false);
        // Cards take most of the dialog's width, so the next one peeks in at the edge.
        if (width > 0) {
            itemView.getLayoutParams().width = width * 4 / 5;
        }
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Agenda agenda = agendaArrayList.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(agenda);
            }
        });

        GradientDrawable card = new GradientDrawable();
        card.setCornerRadius(10f);
        card.setStroke(2, Color.parseColor("#e8e7e7"));
        card.setColor(Color.WHITE);
        holder.itemView.setBackground(card);

        holder.name.setText(agenda.getName());
        String date = ParseLocalTime.getStyleDateYear(agenda.getDateLocal(mContext) + " 14:00:00");
        holder.date.setText(date + ", " + ParseLocalTime.parseHour(agenda.getDateStartLocal(mContext))
                + " - " + ParseLocalTime.parseHour(agenda.getDateEndLocal(mContext)));
        holder.location.setText(agenda.getLocation());
        holder.location.setVisibility(agenda.getLocation().equals("") ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return agendaArrayList == null ? 0 : agendaArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView date;
        public final TextView location;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.map_agenda_name);
            date = view.findViewById(R.id.map_agenda_date);
            location = view.findViewById(R.id.map_agenda_location);
        }
    }
}
