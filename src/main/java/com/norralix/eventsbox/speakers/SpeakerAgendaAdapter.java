/*
 * Lists Agenda sessions in a RecyclerView, using one row layout for all items. onBindViewHolder
 * fills the title, the location, a date or date-and-time line, and comma-joined speaker and
 * moderator names. It relies on parseFecha to cut seconds off times and on removeLastChar to drop
 * the trailing comma. Each row passes taps to the OnItemClickListener given at construction, and
 * the last row hides its separator.
 */
package com.norralix.eventsbox.speakers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.agenda.Agenda;
import com.norralix.eventsbox.api.ParseLocalTime;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.model.Speaker;

import java.util.ArrayList;

public class SpeakerAgendaAdapter extends RecyclerView.Adapter<SpeakerAgendaAdapter.MyViewHolder> {

    public interface OnItemClickListener{
        void onItemClick(Agenda item);
    }

    private final ArrayList<Agenda> agendaArrayList;
    private final Context mContext;
    private final OnItemClickListener listener;

    public SpeakerAgendaAdapter(Context context, ArrayList<Agenda> agendas, OnItemClickListener listener){
        mContext = context;
        agendaArrayList = agendas;
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_speaker_agenda, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Sets the click handler again on every bind, so a reused holder reports the session it
        // currently shows.
        holder.bind (agendaArrayList.get(position),listener);
        Agenda eAgenda = agendaArrayList.get(position);

        holder.name.setText(eAgenda.getName().trim());

        // The location goes into the view found by item_speaker_agenda_date; an empty location
        // hides that whole layout with GONE.
        if (eAgenda.getLocation().equals("")){
            holder.date_layout.setVisibility(View.GONE);
        } else {
            holder.date_layout.setVisibility(View.VISIBLE);
            holder.date.setText(eAgenda.getLocation());
        }

        // When the hide-hours setting is 1, only the formatted start date is shown. Otherwise the
        // time text is built first and then prefixed with that date.
        if (PreferencesNorralix.getHideAgendaHours(mContext) == 1){
            holder.hour.setText(ParseLocalTime.getStyleDateYear(eAgenda.getDateStartLocal(mContext)));

        } else {
            // A session with no end time, or one whose start and end times are equal, shows only
            // the start, e.g. "09:30". Any other session shows a range such as "09:30 - 10:15".
            if (eAgenda.getNo_end_time() == 1){
                holder.hour.setText(parseFecha(eAgenda.getTimeStartLocal(mContext)));
            } else {
                if (eAgenda.getTimeStartLocal(mContext).equals(eAgenda.getTimeEndLocal(mContext))){
                    holder.hour.setText(parseFecha(eAgenda.getTimeStartLocal(mContext)));
                } else {
                    holder.hour.setText(parseFecha(eAgenda.getTimeStartLocal(mContext)) + " - " + parseFecha(eAgenda.getTimeEndLocal(mContext)));
                }
            }
            // Reads back the text set just above, so it must run after the time branch. The result
            // is the formatted date, a comma and a space, then the times.
            holder.hour.setText( ParseLocalTime.getStyleDateYear(eAgenda.getDateStartLocal(mContext)) + ", " + holder.hour.getText().toString());
        }

        // An empty list hides the block. A non-empty list in which every id is 0 still shows the
        // block, with empty text.
        if (eAgenda.getSpeakersArray().size() == 0){
            holder.speakers_layout.setVisibility(View.GONE);
        } else {
            holder.speakers_layout.setVisibility(View.VISIBLE);
            String speakers = "";
            for (Speaker speaker : eAgenda.getSpeakersArray()) {
                // Entries with id 0 are skipped. Each name is followed by ", ", so two speakers
                // build "Ana Ruiz, Leo Paz, ". trim drops the final space and removeLastChar drops
                // the comma, giving "Ana Ruiz, Leo Paz".
                if (speaker.getId() != 0) {
                    speakers = speakers+speaker.getName()+" "+speaker.getLastname()+", ";
                }
            }
            holder.speakers.setText(removeLastChar(speakers.trim()));
        }

        // Moderators are joined into their own view with the same rules as speakers.
        if (eAgenda.getModeratorsArray().size() == 0){
            holder.moderators_layout.setVisibility(View.GONE);
        } else {
            holder.moderators_layout.setVisibility(View.VISIBLE);
            String speakers = "";
            for (Speaker speaker : eAgenda.getModeratorsArray()) {
                if (speaker.getId() != 0) {
                    speakers = speakers+speaker.getName()+" "+speaker.getLastname()+", ";
                }
            }
            holder.moderators.setText(removeLastChar(speakers.trim()));
        }

        // Set both ways because holders are reused: a row that was last before more items arrived
        // must show its separator again. INVISIBLE keeps the row height unchanged.
        if (position == agendaArrayList.size()-1){
            holder.separator.setVisibility(View.INVISIBLE);
        } else {
            holder.separator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return agendaArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        final TextView date;
        final LinearLayout date_layout;
        final TextView speakers;
        final LinearLayout speakers_layout;
        final TextView moderators;
        final LinearLayout moderators_layout;
        final TextView name;
        final TextView hour;
        final View separator;

        public MyViewHolder(@NonNull View view){
            super (view);
            date = view.findViewById(R.id.item_speaker_agenda_date);
            date_layout = view.findViewById(R.id.item_speaker_agenda_date_layout);
            speakers = view.findViewById(R.id.item_speaker_agenda_speakers);
            speakers_layout = view.findViewById(R.id.item_speaker_agenda_speakers_layout);
            moderators = view.findViewById(R.id.item_speaker_agenda_moderators);
            moderators_layout = view.findViewById(R.id.item_speaker_agenda_moderators_layout);
            name = view.findViewById(R.id.item_speaker_agenda_name);
            hour = view.findViewById(R.id.item_speaker_agenda_hour);
            separator = view.findViewById(R.id.separatorSpeaker);
        }

        public void bind (final Agenda item, final OnItemClickListener listener){
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick (item);
                }
            });
        }
    }

    /**
     * Keeps the text before the first colon and the text between the first and second colons, so
     * "09:30:00" becomes "09:30" and "09:30" stays as it is. Input with no colon throws
     * ArrayIndexOutOfBoundsException.
     */
    public String parseFecha(String fecha){
        final String[] split = fecha.split(":");
        return split[0]+":"+split[1];
    }

    /**
     * Removes one trailing comma if there is one; null, empty or comma-free strings come back
     * unchanged. Only a comma in the very last position counts, which is why callers trim first.
     */
    public String removeLastChar(String s) {
        if ((s == null) || (s.length() == 0) || (s.charAt(s.length() - 1)!=',')) {
            return s;
        }
        return s.substring(0, s.length() - 1);
    }
}
