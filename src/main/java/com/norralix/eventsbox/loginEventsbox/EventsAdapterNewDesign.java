/*
 * Shows a list of events as cards in a RecyclerView, each with a background image or a
 * placeholder, a formatted date range and a title. Each bound card forwards a tap to the listener
 * given at construction, passing its Event. Dates arrive as "yyyy-MM-dd HH:mm:ss" strings and are
 * reformatted for display; if parsing fails, the raw strings are shown.
 */
package com.norralix.eventsbox.loginEventsbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.model.Event;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class EventsAdapterNewDesign extends RecyclerView.Adapter<EventsAdapterNewDesign.EventosViewHolder> {

    private final ArrayList<Event> datos;
    private final Context context;
    private final OnItemClickListener listener;

    public EventsAdapterNewDesign(ArrayList<Event> datos, Context context, OnItemClickListener listener) {
        this.datos = datos;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Returns the day of month, the localized "of" string, the month's abbreviated name in the
     * default locale and the year, separated by spaces. Throws ParseException if the input does
     * not match the pattern.
     */
    private String parseFecha(String date) throws ParseException {
        final String inputPattern = "yyyy-MM-dd HH:mm:ss";

        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);

        Date date2 = inputFormat.parse(date);

        Calendar cal = Calendar.getInstance();
        cal.setTime(date2);

        SimpleDateFormat monthParse = new SimpleDateFormat("MMM");

        return cal.get(Calendar.DATE) + " " + context.getString(R.string.of) + " " + monthParse.format(cal.getTime()) + " " + cal.get(Calendar.YEAR);
    }

    public interface OnItemClickListener{
        void onItemClick(Event myevent);
    }

    @NonNull
    @Override
    public EventosViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_event_cardview_layout, parent,false);

        return new EventosViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EventosViewHolder holder, int position) {
        holder.bindInscritos(datos.get(position), context, listener);
    }

    @Override
    public int getItemCount() {
        return datos.size();
    }

    public class EventosViewHolder extends RecyclerView.ViewHolder {

        private final ImageView logo;
        private final ImageView emptyImage;
        private final TextView title;
        private final TextView date;

        public EventosViewHolder(@NonNull View itemView) {
            super(itemView);

            logo = itemView.findViewById(R.id.item_event_image);
            emptyImage = itemView.findViewById(R.id.empty_event_image);
            title = itemView.findViewById(R.id.item_event_title);
            date = itemView.findViewById(R.id.item_event_day);
        }

        /**
         * A null event leaves the card as it was last bound, including its previous click
         * listener.
         */
        public void bindInscritos(final Event event, Context context, final OnItemClickListener listener) {

            if (event != null) {

                // An empty background string shows the placeholder image in place of the loaded
                // one.
                if (!event.getBackground().equals("")) {
                    emptyImage.setVisibility(View.GONE);
                    logo.setVisibility(View.VISIBLE);
                    Picasso.get().load(event.getBackground()).into(logo);
                } else {
                    logo.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.VISIBLE);
                }

                // When date_end is empty, only the start date is shown; otherwise both are joined
                // with " - ".
                if (!event.getDate_end().equals("")) {
                    try {
                        date.setText(parseFecha(event.getDate_start()) + " - " + parseFecha(event.getDate_end()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                        // If either date fails to parse, both raw strings are shown, because the
                        // whole range is built in one step.
                        date.setText(event.getDate_start() + " - " + event.getDate_end());
                    }
                } else {
                    try {
                        date.setText(parseFecha(event.getDate_start()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                        date.setText(event.getDate_start());
                    }
                }

                title.setText(event.getName());

                // The listener is set on each bind, so a recycled card always reports the event it
                // currently shows.
                itemView.setOnClickListener(view -> listener.onItemClick(event));
            }
        }
    }
}
