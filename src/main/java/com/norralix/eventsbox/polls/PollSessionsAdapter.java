/*
 * Shows a list of PollSession items in a RecyclerView, one inflated row per session with its name,
 * an optional location and a formatted day and time range. Rows are built in onCreateViewHolder
 * and refilled in onBindViewHolder, which also attaches a click handler that passes the bound
 * session to the caller's OnItemClickListener. The adapter reads straight from the list it was
 * given, so later changes to that list only show once the caller notifies the adapter.
 */
package com.norralix.eventsbox.polls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.model.PollSession;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PollSessionsAdapter extends RecyclerView.Adapter<PollSessionsAdapter.MyViewHolder> {

    private final Context mContext;
    private final ArrayList<PollSession> pollSessionArrayList;
    private final OnItemClickListener listener;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView location;
        public final TextView date;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.item_qa_session_name);
            date = view.findViewById(R.id.item_qa_session_date);
            location = view.findViewById(R.id.item_qa_session_location);
        }

        /**
         * Called on every bind, so a recycled row's click reports the session now shown in it
         * rather than the one it held before.
         */
        public void bind(final PollSession pollSession, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(pollSession);
                }
            });
        }

    }

    public PollSessionsAdapter(Context mContext, ArrayList<PollSession> pollSessionArrayList, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.pollSessionArrayList = pollSessionArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_qa_sessions, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PollSessionsAdapter.MyViewHolder holder, int position) {
        PollSession pollSession = pollSessionArrayList.get(position);

        holder.bind(pollSession, listener);

        holder.name.setText(pollSession.getName());
        holder.location.setText(pollSession.getLocation());

        // Cleared first because rows are recycled: if parsing below fails, the row would otherwise
        // keep the date text of the session it last showed.
        holder.date.setText("");

        // Location must not be null here; an empty string hides the view, and the else branch is
        // needed to show it again on a recycled row.
        if (pollSession.getLocation().equals(""))
            holder.location.setVisibility(View.GONE);
        else
            holder.location.setVisibility(View.VISIBLE);

        try {
            //FECHA
            SimpleDateFormat formatSMS = new SimpleDateFormat("yyyy-MM-dd");
            Date date = formatSMS.parse(pollSession.getDateLocal(mContext));

            // Al dia de la semana se le coloca la primera letra en mayusculas
            formatSMS = new SimpleDateFormat("EEEE dd");
            String d = formatSMS.format(date);
            // Only the first character is upper-cased and the rest lower-cased, so a weekday
            // rendered as "lunes 05" by the default locale becomes "Lunes 05".
            d = d.substring(0, 1).toUpperCase() + d.substring(1).toLowerCase();

            // HORA
            String[] time_start = pollSession.getTimeStartLocal(mContext).split(":");
            String[] time_end = pollSession.getTimeEndLocal(mContext).split(":");

            // Keeps only hours and minutes: a start of "09:30:00" splits into ["09","30","00"] and
            // yields "09:30". Each time string needs at least one colon, otherwise index 1 is out
            // of range and that exception is not caught below.
            String dateText = d + ", " + time_start[0] + ":" + time_start[1] + " - " + time_end[0] + ":" + time_end[1];
            holder.date.setText(dateText);


        }catch (ParseException e) {
            // A date that does not match yyyy-MM-dd leaves the date view empty while the name and
            // location are already filled.
            e.printStackTrace();
        }
    }

    public interface OnItemClickListener{
        void onItemClick(PollSession pollSession);
    }

    @Override
    public int getItemCount() {
        return pollSessionArrayList.size();
    }
}
