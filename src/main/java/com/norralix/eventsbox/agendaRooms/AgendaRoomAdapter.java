/*
 * Shows the agenda sessions of a room as RecyclerView rows, each with a name, start and end times
 * cut to hours and minutes, an optional location, and a bookmark star. OnItemClickListener has two
 * callbacks: one for a tap on the row and one for a tap on the star. The adapter never changes
 * favorite state itself; the star icon reflects getFavorite only at bind time. The star's tint
 * comes from the preference color, and the star is hidden when the favorites permission preference
 * is off.
 */
package com.norralix.eventsbox.agendaRooms;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.agenda.Agenda;
import com.norralix.eventsbox.api.PreferencesNorralix;

import java.util.ArrayList;

public class AgendaRoomAdapter extends RecyclerView.Adapter<AgendaRoomAdapter.MyViewHolder> {

    /**
     * Unlike the popup adapters, a null list is not tolerated, because getItemCount calls size on
     * it directly.
     */
    private final ArrayList<Agenda> agendaArrayList;
    private final Context context;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Agenda item);
        void onBookmarkClick(Agenda agenda);
    }

    public AgendaRoomAdapter(
            ArrayList<Agenda> agendaArrayList,
            Context context,
            OnItemClickListener listener) {
        this.agendaArrayList = agendaArrayList;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public AgendaRoomAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_agenda_room, parent, false);
        return new AgendaRoomAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final AgendaRoomAdapter.MyViewHolder holder, final int position) {
        final Agenda agenda = agendaArrayList.get(position);

        // Rebinding on each bind makes a recycled row report the session it now shows.
        holder.bind(agenda, listener);

        holder.name.setText(agenda.getName());

        // Show only hours and minutes
        String[] parts_start = agenda.getTimeStartLocal(context).split(":");
        String[] parts_end = agenda.getTimeEndLocal(context).split(":");

        holder.start.setText(parts_start[0]+":"+parts_start[1]);
        holder.end.setText(parts_end[0]+":"+parts_end[1]);

        holder.location.setText(agenda.getLocation());
        // The whole location container is hidden, not just the text, so an empty location leaves
        // no empty block in the row.
        if (agenda.getLocation().isEmpty()) {
            holder.location_container.setVisibility(View.GONE);
        } else {
            holder.location_container.setVisibility(View.VISIBLE);
        }

        // Reset to visible first, because a recycled row may have been hidden by the permission
        // check at the end of this method.
        holder.bookmark.setVisibility(View.VISIBLE);
        // Only the value 1 shows a filled star; any other value shows the empty star.
        if (agenda.getFavorite(context) == 1) {
            holder.bookmark.setImageResource(R.drawable.ic_star_new);
        } else {
            holder.bookmark.setImageResource(R.drawable.ic_star_new_empty);
        }
        // SRC_IN keeps the icon's shape and replaces its color with the preference color, for both
        // the filled and the empty star.
        holder.bookmark.setColorFilter(PreferencesNorralix.getColor(context), PorterDuff.Mode.SRC_IN);

        holder.bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the captured agenda to the listener, and the adapter does nothing else,
                // so the star's icon stays as bound until the row is bound again.
                listener.onBookmarkClick(agenda);
            }
        });

        // Checked last so that it overrides the VISIBLE set above, which keeps the star hidden
        // whenever the favorites permission is off.
        if (!PreferencesNorralix.getPermsFavs(context)) {
            holder.bookmark.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return agendaArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView start;
        public final TextView end;
        public final ImageView bookmark;
        public final TextView location;
        public final LinearLayout location_container;

        public MyViewHolder(View itemView) {
            super(itemView);
            name = (itemView.findViewById(R.id.agenda_room_name));
            start = itemView.findViewById(R.id.agenda_room_date_start);
            end = itemView.findViewById(R.id.agenda_room_date_end);
            bookmark = itemView.findViewById(R.id.agendaMy);
            location = itemView.findViewById(R.id.agenda_room_location);
            location_container = itemView.findViewById(R.id.agenda_room_location_container);
        }

        public void bind(final Agenda agenda, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(agenda);
                }
            });
        }

    }

}
