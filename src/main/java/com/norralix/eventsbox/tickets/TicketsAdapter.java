/*
 * Binds tickets from a list owned by the caller to rows that show the subject, the message and a
 * status label, and reports row taps through OnItemClickListener. The list is held by reference,
 * so the owner changes it directly and then calls notifyDataSetChanged.
 */
package com.norralix.eventsbox.tickets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;

import java.util.ArrayList;

public class TicketsAdapter extends RecyclerView.Adapter<TicketsAdapter.MyViewHolder> {

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public final TextView subject, message, state;

        public MyViewHolder(View view) {
            super(view);

            this.subject = (TextView) view.findViewById(R.id.ticket_subject);
            this.message = (TextView) view.findViewById(R.id.ticket_message);
            this.state = (TextView) view.findViewById(R.id.ticket_state);
        }

        /**
         * The click listener is registered again on every bind, so a recycled row reports the
         * ticket now at its position, not the one it showed earlier.
         */
        public void bind(final Ticket ticket, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(ticket);
                }
            });
        }
    }

    private final Context mContext;
    /**
     * The same list instance the constructor received; its size is the item count.
     */
    private final ArrayList<Ticket> ticketArrayList;
    private final TicketsAdapter.OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Ticket item);
    }

    public TicketsAdapter(Context context, ArrayList<Ticket> ticketArrayList, OnItemClickListener listener) {
        this.mContext = context;
        this.ticketArrayList = ticketArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_ticket, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        holder.bind(ticketArrayList.get(position), listener);

        Ticket ticket = ticketArrayList.get(position);
        holder.subject.setText(ticket.getSubject().trim());
        holder.message.setText(ticket.getMessage().trim());

        // States 0 to 3 get their status strings. Other values get empty text, which also clears
        // old text left in a recycled row.
        switch (ticket.getState()) {
            case 0:
                holder.state.setText(R.string.ticket_status_0);
                break;
            case 1:
                holder.state.setText(R.string.ticket_status_1);
                break;
            case 2:
                holder.state.setText(R.string.ticket_status_2);
                break;
            case 3:
                holder.state.setText(R.string.ticket_status_3);
                break;
            default:
                holder.state.setText("");
                break;
        }
    }

    @Override
    public int getItemCount() {
        return ticketArrayList.size();
    }
}
