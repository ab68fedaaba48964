/*
 * Shows a list of agenda sessions that can be picked for payment, one row per Agenda in the
 * caller's list. onCreateViewHolder inflates a row and MyViewHolder caches its views.
 * onBindViewHolder fills the row, wires its clicks through bind to the OnItemClickListener, and
 * gets the start hour and duration from parseHour and parseTime. Ticking a box writes the choice
 * into the shared Agenda with setPay before the listener is told, so the list itself holds the
 * selection. Rows already owned, or full, get a disabled checkbox and a badge.
 */
package com.norralix.eventsbox.agenda;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.ParseLocalTime;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AgendaPaymentAdapter extends RecyclerView.Adapter<AgendaPaymentAdapter.MyViewHolder> {
    /**
     * Callbacks for the hosting screen: one for a tap on the whole row, and one for a change of
     * the row's checkbox with its new state.
     */
    public interface OnItemClickListener {
        void onItemClick(Agenda agenda);

        void onCheckBoxClick(Agenda agenda, boolean isChecked);
    }

    /**
     * The caller's list is kept as given, so the caller must notify the adapter after changing it
     * for getItemCount and binding to match.
     */
    private final ArrayList<Agenda> agendaArrayList;
    private final Context context;
    private final OnItemClickListener listener;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final CheckBox checkBox;
        public final TextView name;
        public final TextView price;
        public final TextView date;
        public final TextView hour;
        public final TextView time;
        public final WebView desc;
        public final TextView full;
        public final TextView bought;

        public MyViewHolder(View v) {
            super(v);
            checkBox = v.findViewById(R.id.agenda_payment_item_checkbox);
            name = v.findViewById(R.id.agenda_payment_item_name);
            price = v.findViewById(R.id.agenda_payment_item_price);
            date = v.findViewById(R.id.agenda_payment_item_date);
            hour = v.findViewById(R.id.agenda_payment_item_hour);
            time = v.findViewById(R.id.agenda_payment_item_time);
            desc = v.findViewById(R.id.agenda_payment_item_desc);
            full = v.findViewById(R.id.agenda_payment_item_full);
            bought = v.findViewById(R.id.agenda_payment_item_bought);
        }

        /**
         * Listeners are attached again on each bind, so a recycled holder reports the Agenda it
         * now shows rather than the one it showed before.
         */
        public void bind(final Agenda agenda, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(agenda);
                }
            });
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Storing the state in the model lets a row that scrolls away and is rebound
                    // show the same tick through isPay.
                    agenda.setPay(isChecked);
                    listener.onCheckBoxClick(agenda, isChecked);
                }
            });
        }
    }

    public AgendaPaymentAdapter(ArrayList<Agenda> agendaArrayList, Context context, OnItemClickListener listener) {
        this.agendaArrayList = agendaArrayList;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return agendaArrayList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_agenda_payment, parent, false);
        return new MyViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        Agenda item = agendaArrayList.get(position);
        holder.bind(item, listener);
        // bind has already attached the change listener, so this call fires setPay and
        // onCheckBoxClick whenever the recycled box's old state differs from item.isPay().
        holder.checkBox.setChecked(item.isPay());
        holder.name.setText(item.getName());
        holder.price.setText(item.getPrice() + " €");
        holder.date.setText(ParseLocalTime.getNewsDate(item.getDateLocal(context)));
        // An empty description hides the WebView. Otherwise the description is wrapped in a
        // minimal white page titled with the item name and passed through sanitizeHtml before it
        // is loaded.
        if (item.getDesc().equals("")) {
            holder.desc.setVisibility(View.GONE);
        } else {
            holder.desc.setVisibility(View.VISIBLE);
            holder.desc.setScrollbarFadingEnabled(true);
            holder.desc.setVerticalScrollBarEnabled(false);
            holder.desc.setHorizontalScrollBarEnabled(false);
            WebSettings wSettings = holder.desc.getSettings();
            wSettings.setLoadsImagesAutomatically(true);
            wSettings.setAllowFileAccess(true);
            String html = "<!DOCTYPE html><html><head><title>" + item.getName() + "</title></head><body style=\"background-color:white;\" >" + item.getDesc() + "</body></html>";
            holder.desc.loadDataWithBaseURL(null, PreferencesApp.sanitizeHtml(html), "text/html", "utf-8", null);
        }
        // The hour is cleared before parsing, so a failed parse leaves it blank instead of showing
        // the previous item's hour.
        holder.hour.setText("");
        parseHour(item, holder);
        holder.time.setText("");
        parseTime(item, holder);
        // Holders are reused, so the enabled state and both badges are reset here before the
        // checks below change them.
        holder.checkBox.setEnabled(true);
        holder.full.setVisibility(View.GONE);
        holder.bought.setVisibility(View.GONE);
        // An owned session takes priority over the full check. Its bought badge is drawn as a
        // white pill, outlined and lettered in the app colour.
        if(item.getMy(context) == 1) {
            holder.bought.setVisibility(View.VISIBLE);
            holder.checkBox.setEnabled(false);
            GradientDrawable shape = new GradientDrawable();
            shape.setStroke(1, PreferencesNorralix.getColor(context));
            shape.setCornerRadius(200);
            shape.setColor(Color.WHITE);
            holder.bought.setBackground(shape);
            holder.bought.setTextColor(PreferencesNorralix.getColor(context));
        }else if(item.getAssistantsLeft() <= 0 && item.getLimited() != 0) {
            holder.full.setVisibility(View.VISIBLE);
            holder.checkBox.setEnabled(false);
            GradientDrawable shape = new GradientDrawable();
            shape.setStroke(1, Color.parseColor("#e8e7e7"));
            shape.setCornerRadius(200);
            shape.setColor(Color.parseColor("#e8e7e7"));
            holder.full.setBackground(shape);
        }
    }

    /**
     * Converts the local start time from 24-hour text to a 12-hour clock. For example, "14:05:00"
     * becomes "02:05 PM" in an English locale.
     */
    void parseHour(Agenda item, MyViewHolder holder) {
        SimpleDateFormat input = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat output = new SimpleDateFormat("hh:mm a");
        try {
            Date startTime = input.parse(item.getTimeStartLocal(context)); // parse input
            if (startTime != null) {
                holder.hour.setText(output.format(startTime));
            }    // format output
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the length in whole minutes. For "09:00:00" to "10:30:00" the difference is 5,400,000
     * ms, which is 5400 seconds, so 90 is shown before the minutes string. Integer division drops
     * leftover seconds, and an end earlier than the start gives a negative count.
     */
    void parseTime(Agenda item, MyViewHolder holder) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        try {
            Date date1 = sdf.parse(item.getTimeStartLocal(context));
            Date date2 = sdf.parse(item.getTimeEndLocal(context));
            if(date2 != null && date1 != null) {
                long difference = date2.getTime() - date1.getTime();
                long  seconds  = difference / 1000;
                long  minutes   = seconds / 60;
                holder.time.setText(minutes + " " + context.getString(R.string.minutes));
            }
        }catch(ParseException e){
            e.printStackTrace();
        }
    }
}
