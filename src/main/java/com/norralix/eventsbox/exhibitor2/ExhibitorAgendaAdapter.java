/*
 * Lists the agenda sessions linked to an exhibitor, one row per session. Each row shows the
 * session name and a line that joins the day text from ParseLocalTime.getStyleDayMonth, a middle
 * dot, and either a start time or a start–end range. Taps on a row go to the OnItemClickListener
 * given at construction. The stored context lets each Agenda give its date and times as local
 * values.
 */
package com.norralix.eventsbox.exhibitor2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.agenda.Agenda;
import com.norralix.eventsbox.api.ParseLocalTime;

import java.util.List;

public class ExhibitorAgendaAdapter extends RecyclerView.Adapter<ExhibitorAgendaAdapter.AnimeViewHolder> {

    private final List<Agenda> items;
    private final Context context;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Agenda item);
    }

    public ExhibitorAgendaAdapter(List<Agenda> items, Context context, OnItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public AnimeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_listview_exhibitor_agenda, viewGroup, false);
        return new AnimeViewHolder(v);
    }

    public class AnimeViewHolder extends RecyclerView.ViewHolder {

        public final TextView name;
        public final TextView date;

        public AnimeViewHolder(View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.agenda_exhibitor_name);
            date = (TextView) itemView.findViewById(R.id.agenda_exhibitor_date);
        }

        /**
         * A new click listener is set on every bind, so a recycled row always reports the session
         * it now shows.
         */
        public void bind(final Agenda item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(final AnimeViewHolder viewHolder, int i) {
        final Agenda item = items.get(i);
        viewHolder.bind(item, listener);
        viewHolder.name.setText(item.getName());

        String auxDate = ParseLocalTime.getStyleDayMonth(item.getDateLocal(context));

        String auxHoras = "";

        // A flag of 1 means the session has no end time, so only the start is shown. Any other
        // value shows a range; for example, "10:00:00" and "11:30:00" give "10:00 - 11:30".
        if (item.getNo_end_time() == 1) {
            auxHoras = parseDateStart(item.getTimeStartLocal(context));
        } else {
            auxHoras = parseDateStart(item.getTimeStartLocal(context)) + " - " + parseDateStart(item.getTimeEndLocal(context));
        }

        // For example, the day text followed by " · 10:00 - 11:30".
        String auxDateFinal = auxDate + " · " + auxHoras;

        viewHolder.date.setText(auxDateFinal);
    }

    /**
     * Keeps the first two colon-separated fields, so "09:30:00" becomes "09:30". The input needs
     * at least one ':' or sep[1] throws ArrayIndexOutOfBoundsException.
     */
    private String parseDateStart(String timeStartLocal) {

        String result = "";

        String[] sep = timeStartLocal.split(":");

        result = sep[0] + ":" + sep[1];

        return result;
    }
}
