/*
 * Binds a list of Slot objects into a time picker where header slots become day titles and all
 * other slots become tappable time chips. getItemViewType maps getHeader() == 1 to type 1 and
 * everything else to type 2, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * fills it. Chips are filled with the preference color when the slot is selected or already a
 * meeting, outlined otherwise, and greyed when the slot id is 0. Tapping a chip hands its Slot to
 * the OnItemClickListener given to the constructor.
 */
package com.norralix.eventsbox.meetingSlots;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.model.Slot;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MeetingChooseDateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, so adapter positions index straight into the caller's list.
     */
    private final ArrayList<Slot> slotArrayList;
    private final Context mContext;
    private final MeetingChooseDateAdapter.OnItemClickListener listener;

    public MeetingChooseDateAdapter(Context context, ArrayList<Slot> slotArrayList, final MeetingChooseDateAdapter.OnItemClickListener listener) {
        this.mContext = context;
        this.slotArrayList = slotArrayList;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Type 1 comes from getItemViewType for header slots; any other value gets the chip
        // layout.
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_meeting_header_choose, parent, false);
            return new MyViewHolderHeader(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_dialog_meeting_slots, parent, false);
            return new MyViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Switching on the holder's own type keeps the cast in line with the layout
        // onCreateViewHolder built for it.
        final int itemType = holder.getItemViewType();
        switch (itemType) {
            case 1:
                MyViewHolderHeader myViewHolderHeader = (MyViewHolderHeader) holder;
                Slot slot = slotArrayList.get(position);
                try {
                    // getDateLocal must return "yyyy-MM-dd"; if parsing fails the recycled header
                    // keeps whatever title it showed before.
                    myViewHolderHeader.title.setText(parseFecha(slot.getDateLocal(mContext)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                final MyViewHolder myViewHolder = (MyViewHolder) holder;
                final Slot selectedList = slotArrayList.get(position);
                // The click listener is set again on every bind, so a recycled holder always
                // reports the slot now at this position.
                myViewHolder.bind(selectedList, this.listener);
                // Selected slots and slots already booked as meetings get a solid fill in the
                // preference color with white text.
                if (selectedList.getSelected() == 1 || selectedList.getIs_meeting() == 1){
                    GradientDrawable gd = new GradientDrawable();
                    gd.setCornerRadius(3);
                    gd.setStroke(2, PreferencesNorralix.getColor(mContext));
                    gd.setColor(PreferencesNorralix.getColor(mContext));
                    myViewHolder.date.setBackground(gd);
                    myViewHolder.date.setTextColor(mContext.getResources().getColor(R.color.white));
                } else {
                    GradientDrawable gd = new GradientDrawable();
                    gd.setCornerRadius(3);
                    gd.setStroke(2, mContext.getResources().getColor(R.color.blackEventsBox));
                    myViewHolder.date.setBackground(gd);
                    myViewHolder.date.setTextColor(mContext.getResources().getColor(R.color.titulos_contactos_gris));
                }
                // Keeps hours and minutes only, e.g. "09:30:00" splits into "09", "30", "00" and
                // shows "09:30"; the string must contain at least one colon or separated[1]
                // throws.
                String [] separated =selectedList.getTimeStartLocal(mContext).split(":");
                String dateText =    separated[0]+":"+separated[1];
                myViewHolder.date.setText(dateText);
                // Runs after the color choice above, so a slot with id 0 always ends up with the
                // grey fill whatever its selected or meeting flags say.
                if (selectedList.getId() == 0){
                    GradientDrawable gd = new GradientDrawable();
                    gd.setCornerRadius(3);
                    gd.setStroke(2, mContext.getResources().getColor(R.color.blackEventsBox));
                    gd.setColor(Color.parseColor("#e2e2e2"));
                    myViewHolder.date.setBackground(gd);
                    myViewHolder.date.setTextColor(mContext.getResources().getColor(R.color.titulos_contactos_gris));
                }
                break;
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Only a header flag of exactly 1 gives a header row; every other value gives a chip.
        return slotArrayList.get(position).getHeader() == 1 ? 1 : 2;
    }

    @Override
    public int getItemCount() {
        return slotArrayList.size();
    }



    public class MyViewHolderHeader extends RecyclerView.ViewHolder {
        public final TextView title;

        public MyViewHolderHeader(final View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.meeting_header_title_choose);
        }
    }

    // Holder principal
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final TextView date;

        public MyViewHolder(final View view) {
            super(view);
            date = (TextView)view.findViewById(R.id.item_dialog_meeting_slots_date);
        }

        /**
         * Captures the slot in the listener so the click reports the item bound last, not the
         * position.
         */
        public void bind(final Slot item, final MeetingChooseDateAdapter.OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Slot item);
    }

    /**
     * Parses "yyyy-MM-dd" and formats it as the full weekday name plus unpadded day of month in
     * the default locale, then upper-cases the first letter, e.g. "lunes 7" becomes "Lunes 7".
     */
    private String parseFecha(String fecha) throws ParseException {
        String inicioWeek = "";

        String inputPattern = "yyyy-MM-dd";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        Date date = inputFormat.parse(fecha);
        String outputPattern = "EEEE d";
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        String dayWeek = outputFormat.format(date);
        // substring(0,1) assumes a non-empty formatted string, which "EEEE d" always yields.
        dayWeek  = dayWeek.substring(0,1).toUpperCase() + dayWeek.substring(1);

        return dayWeek;
    }

}
