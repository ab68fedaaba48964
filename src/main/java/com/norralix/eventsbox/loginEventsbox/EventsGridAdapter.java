/*
 * Binds a list of Event objects to RecyclerView items, each showing the name, main image and a
 * formatted start date, and reports taps through OnItemClickListener. Every position uses the same
 * layout, and an event with id -1 shows the header part of that layout instead of the card. The
 * list is held by reference, as the constructor assigns it directly.
 */
package com.norralix.eventsbox.loginEventsbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.model.Event;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class EventsGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private final List<Event> events;
    private final OnItemClickListener listener;


    public interface OnItemClickListener {
        void onItemClick(Event item);
    }

    public EventsGridAdapter(Context mContext, List<Event> events, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.events = events;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        Event current = events.get(position);

        // The separator flag becomes the view type, but onCreateViewHolder inflates the same
        // layout for every type.
        return current.getIsSeparator();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_events_card, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder smallholder = (ViewHolder) holder;

        Event event = events.get(position);

        smallholder.title.setText(event.getName());

        // An id of -1 marks a section header instead of an event card
        if (event.getId() == -1){
            smallholder.header_view.setVisibility(View.VISIBLE);
            smallholder.cardView.setVisibility(View.GONE);
        } else {
            smallholder.header_view.setVisibility(View.GONE);
            smallholder.cardView.setVisibility(View.VISIBLE);
        }

        // An empty image path cancels any pending Picasso load and clears the drawable. This way a
        // recycled holder neither keeps the previous event's image nor receives it later.
        if (!event.getMain_image().equals("")){
            Picasso.get().load(event.getMain_image()).into(smallholder.image);
        } else {
            Picasso.get().cancelRequest(smallholder.image);
            smallholder.image.setImageDrawable(null);
        }

        try {
            // date_start is expected as yyyy-MM-dd HH:mm:ss and shown as day, full month name and
            // year. For example, day 07 of a month becomes "07 <month>, <year>", with the month
            // name in the device's default locale.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date parseDate = formatter.parse(event.getDate_start());

            SimpleDateFormat dia = new SimpleDateFormat("dd");
            SimpleDateFormat anio = new SimpleDateFormat("yyyy");
            SimpleDateFormat mes = new SimpleDateFormat("MMMM");

            String stringdia = dia.format(parseDate);
            String stringanio = anio.format(parseDate);
            String stringmes = mes.format(parseDate);

            String publicationDate = stringdia + " " + stringmes + ", " + stringanio;

            smallholder.day.setText(publicationDate);
        } catch (ParseException e){
            e.printStackTrace();
            // Cleared on a bad date so a recycled holder does not keep the previous event's date.
            smallholder.day.setText("");
        }

        smallholder.bind(event, listener);
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    /**
     * Holds the views of one item. Both the card views and the header views are looked up for
     * every item, since one layout serves both.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView title;
        public final TextView day;

        public final CardView cardView;

        public final TextView header_title;

        public final LinearLayout header_view;

        public ViewHolder(View view){
            super(view);

            image = (ImageView) view.findViewById(R.id.item_event_image);
            title = (TextView) view.findViewById(R.id.item_event_title);
            day = (TextView) view.findViewById(R.id.item_event_day);
            cardView = (CardView) view.findViewById(R.id.item_event_cardview);

            header_title = (TextView) view.findViewById(R.id.itemHeaderEventTitle);

            header_view = (LinearLayout) view.findViewById(R.id.itemHeaderEvent);
        }

        /**
         * The click listener is set again on each bind, so a tap reports the event currently bound
         * to this recycled view.
         */
        public void bind(final Event item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }
}
