/*
 * Lists JoinOption entries as rounded, filled chips in a RecyclerView, with no click handling.
 * Each chip's fill comes from the option's own color string, or from the color stored in
 * PreferencesNorralix when that string is empty. Its text is the option value, swapped for a
 * localized language name for the codes ca, de, en, es, fr, it, pt and ru.
 */
package com.norralix.eventsbox.dynamicJoin;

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

import java.util.ArrayList;

public class FieldsSelectedAdapter extends RecyclerView.Adapter<FieldsSelectedAdapter.AnimeViewHolder>  {


    private final Context context;
    /**
     * Read on every bind and never changed here, so changes the caller makes to this list show
     * only after it notifies the adapter.
     */
    private final ArrayList<JoinOption> items;


    public FieldsSelectedAdapter(ArrayList<JoinOption> items, Context context) {
        this.items = items;
        this.context = context;
    }



    public class AnimeViewHolder extends RecyclerView.ViewHolder   {
        public final TextView textView;

        public AnimeViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.listSubrole);

        }

    }

    @Override
    public int getItemCount() {

        return items.size();

    }


    @Override
    public AnimeViewHolder onCreateViewHolder(ViewGroup viewGroup,
                                              int viewType) {

        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.item_listview_subroles_selected, viewGroup, false);


        return new AnimeViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AnimeViewHolder viewHolder, int i) {

        GradientDrawable shape =  new GradientDrawable();
        // getColor() must not return null. A non-empty value must be a format Color.parseColor
        // accepts, such as "#RRGGBB", or it throws IllegalArgumentException. An empty value falls
        // back to the color from PreferencesNorralix.
        if(!items.get(i).getColor().equals("")) {
            shape.setColor(Color.parseColor(items.get(i).getColor()));
        } else {
            shape.setColor(PreferencesNorralix.getColor(context));
        }
        shape.setCornerRadius( 7 );

        // setBackgroundDrawable is the older name of setBackground; either one puts the rounded
        // shape behind the text.
        viewHolder.textView.setBackgroundDrawable(shape);
        // The raw value is set first so that it stays on screen when the switch below yields no
        // replacement.
        viewHolder.textView.setText(items.get(i).getValue());

        String name ="";
        // Matching uses the trimmed value, so " fr " still maps to R.string.fr; any other value
        // goes to default and keeps its untrimmed form.
        switch (items.get(i).getValue().trim()) {
            case "ca":
                name = context.getResources().getString(R.string.ca);
                break;
            case "de":
                name = context.getResources().getString(R.string.de);
                break;
            case "en":
                name = context.getResources().getString(R.string.en);
                break;
            case "es":
                name = context.getResources().getString(R.string.es);
                break;
            case "fr":
                name = context.getResources().getString(R.string.fr);
                break;
            case "it":
                name = context.getResources().getString(R.string.it);
                break;
            case "pt":
                name = context.getResources().getString(R.string.pt);
                break;
            case "ru":
                name = context.getResources().getString(R.string.ru);
                break;
            default:
                name = items.get(i).getValue();
                break;
        }

        // An empty name leaves the text set above in place.
        if(!name.equals("")){
            //locale name
            viewHolder.textView.setText(name);
        }


    }
}
