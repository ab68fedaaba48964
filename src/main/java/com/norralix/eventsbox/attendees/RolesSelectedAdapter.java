/*
 * RecyclerView adapter that shows each role as a text chip on a rounded background filled with the
 * role's own color. Names that are exactly one of eight language codes (de, es, en, fr, it, ca,
 * ru, pt, after trimming) are replaced by the matching string resource, and any other name is
 * shown unchanged.
 */
package com.norralix.eventsbox.attendees;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.model.Roles;

import java.util.List;

public class RolesSelectedAdapter extends RecyclerView.Adapter<RolesSelectedAdapter.AnimeViewHolder> {
    /**
     * The list is kept by reference, so changes to it show after the adapter is notified.
     */
    private final List<Roles> items;
    private final Context context;

    public class AnimeViewHolder extends RecyclerView.ViewHolder {
        public final TextView textView;

        public AnimeViewHolder ( View v ) {
            super (v);
            textView        = (TextView) v.findViewById(R.id.listSubrole);
        }
    }

    public RolesSelectedAdapter (List<Roles> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount () {
        return items.size();
    }

    @Override
    public AnimeViewHolder onCreateViewHolder ( ViewGroup viewGroup, int viewType ) {
        View v = LayoutInflater.from ( viewGroup.getContext() ).inflate(R.layout.item_listview_subroles_selected, viewGroup, false);
        return new AnimeViewHolder (v);
    }

    @Override
    public void onBindViewHolder ( final AnimeViewHolder viewHolder, final int i ) {
        GradientDrawable border = new GradientDrawable();
        // Color.parseColor throws IllegalArgumentException if the role's color string cannot be
        // parsed.
        border.setColor(Color.parseColor(items.get(i).getColor()));
        border.setCornerRadius((float) 7.0);

        viewHolder.textView.setBackgroundDrawable(border);
        // The raw name is set first, and the translation below overwrites it only when the result
        // is non-empty.
        viewHolder.textView.setText(items.get(i).getName());

        // Trimmed only for matching; the default branch keeps the untrimmed name.
        String nombre = items.get(i).getName().trim();
        String newNombre = "";

        switch ( nombre ) {
            case "de":
                newNombre = context.getResources().getString( R.string.de );
                break;
            case "es":
                newNombre = context.getResources().getString( R.string.es );
                break;
            case "en":
                newNombre = context.getResources().getString( R.string.en );
                break;
            case "fr":
                newNombre = context.getResources().getString( R.string.fr );
                break;
            case "it":
                newNombre = context.getResources().getString( R.string.it );
                break;
            case "ca":
                newNombre = context.getResources().getString( R.string.ca );
                break;
            case "ru":
                newNombre = context.getResources().getString( R.string.ru );
                break;
            case "pt":
                newNombre = context.getResources().getString( R.string.pt );
                break;
            default:
                newNombre = items.get(i).getName();
        }

        // An empty resource string leaves the raw name set above in place.
        if ( !newNombre.equals("") ) {
            viewHolder.textView.setText( newNombre );
        }
    }
}
