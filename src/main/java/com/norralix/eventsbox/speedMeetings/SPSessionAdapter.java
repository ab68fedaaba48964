/*
 * Shows speed meeting sessions as list rows and reports taps on open sessions to a caller-supplied
 * listener. onBindViewHolder first calls MyViewHolder.bind to set the row's click handling and
 * dimming from the session's closed flag, then sets the title. When show_notis is set, it also
 * totals notification counts from the shared MapNorralixActivity.meeting_sessions_notis list. The
 * adapter holds the caller's list, so item count and row contents follow whatever that list holds
 * when the RecyclerView binds.
 */
package com.norralix.eventsbox.speedMeetings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;

import java.util.ArrayList;

/**
 * This class is to handle the adapter for the speed meetings sessions.
 *
 */
public class SPSessionAdapter extends RecyclerView.Adapter<SPSessionAdapter.MyViewHolder> {

    private final Context mContext;
    private final ArrayList<SPSession> sessionArrayList;
    private final OnItemClickListener listener;
    /**
     * Chosen at construction; when false, every row hides its badge and the shared notification
     * list is never read.
     */
    final boolean show_notis;

    /**
     * The interface Tap click listener.
     */
    public interface OnItemClickListener {

        /**
         * On item click.
         *
         * @param session the session
         */
        void onItemClick(SPSession session);



    }

    public SPSessionAdapter(Context context, ArrayList<SPSession> dataset, boolean show_notis, OnItemClickListener listener) {
        mContext = context;
        sessionArrayList = dataset;
        this.listener = listener;
        this.show_notis = show_notis;
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_speedmeeting, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Binding click state first keeps recycled holders from keeping the listener or alpha of a
        // session shown earlier.
        holder.bind(sessionArrayList.get(position), listener);

        SPSession session = sessionArrayList.get(position);

        holder.title.setText(session.getName());

        if(show_notis) {
            int counter = 0;
            // Every entry whose id matches adds both its manage and feedback counts, so duplicates
            // are summed. For example, two matching entries each with 1 manage and 2 feedback give
            // 6.
            for (SPSession session_aux : MapNorralixActivity.meeting_sessions_notis){
                if(session_aux.getId() == session.getId()){
                    counter = counter + session_aux.getNotisManage() + session_aux.getNotisFeedback(mContext);
                }
            }

            // A total of zero or less hides the badge instead of showing "0".
            if(counter > 0){
                holder.notis.setVisibility(View.VISIBLE);
                // The empty-string prefix turns the int into text, so setText shows the number
                // rather than treating it as a resource id.
                holder.notis.setText(""+counter);
            } else {
                holder.notis.setVisibility(View.GONE);
            }
        } else {
            holder.notis.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return sessionArrayList.size();
    }

    /**
     * The type My view holder.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * The Title.
         */
        final TextView title;

        final TextView notis;

        /**
         * Instantiates a new My view holder.
         *
         * @param view the view
         */
        public MyViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.item_spsession_title);
            notis = view.findViewById(R.id.item_sp_noti_2);

        }

        /**
         * Bind.
         *
         * @param session the session
         * @param listener    the listener
         */
        public void bind(final SPSession session, final OnItemClickListener listener) {

            // A closed session (getClosed() equal to 1) is dimmed to 70% opacity and gets no click
            // handler. The else branch restores full opacity and a handler because a recycled view
            // may still hold the settings of a closed row.
            if (session.getClosed() == 1) {
                itemView.setAlpha(0.7f);
                itemView.setOnClickListener(null);
            } else {
                itemView.setAlpha(1.0f);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(session);
                    }
                });
            }

        }


    }


}
