/*
 * Binds attendees to list rows, showing the full name, the trimmed note and either a rounded photo
 * loaded by Picasso or a coloured badge with the name's first letter. It reads straight from the
 * list passed to the constructor, so the owner changes that list and then calls
 * notifyDataSetChanged. Rows are recycled through convertView. For that reason each branch of
 * getView sets the visibility of both the image and the badge, so a reused row never keeps the
 * previous attendee's state.
 */
package com.norralix.eventsbox.notes;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norralix.eventsbox.CustomView.RoundedBitmap;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.model.Attendee;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class NotesAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final ArrayList<Attendee> attendeeArrayList;
    private final int item_layout;
    private final Activity activity;

    /**
     * The first argument is used both for the inflater and as the context for the attendee
     * getters.
     */
    public NotesAdapter(Activity context, ArrayList<Attendee> xarrayList, int xlayout, Context contextx) {
        this.activity = context;
        this.attendeeArrayList = xarrayList;
        this.item_layout = xlayout;

        this.inflater = (LayoutInflater) activity.getSystemService(context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return this.attendeeArrayList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return attendeeArrayList.get(arg0);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, not the attendee id; callers use getItem to reach the
        // attendee.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // A row is inflated only when there is no recycled view; every later line rebinds all
            // fields.
            convertView = inflater.inflate(this.item_layout, null);
        }

        ImageView itemImage = (ImageView) convertView.findViewById(R.id.itemImageNote);
        TextView itemName = (TextView) convertView.findViewById(R.id.itemNameNote);
        TextView itemDesc = (TextView) convertView.findViewById(R.id.itemDescNote);
        TextView itemNoImage =  (TextView) convertView.findViewById(R.id.itemNoImageNote);

        // First name and last name are joined with a single space.
        itemName.setText(attendeeArrayList.get(position).getName(activity)+" "+attendeeArrayList.get(position).getLastName(activity));
        itemDesc.setText(attendeeArrayList.get(position).getNote().trim());

        // An empty image string selects the letter badge instead of a photo.
        if(!attendeeArrayList.get(position).getImg(activity).equals("")) {
            Picasso.get().load(attendeeArrayList.get(position).getImg(activity)).transform(new RoundedBitmap.BitmapTransform()).into(itemImage);
            itemImage.setVisibility(View.VISIBLE);
            itemNoImage.setVisibility(View.GONE);
        }
        else {
            itemNoImage.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the image's space, so the row layout stays the same while the badge
            // shows.
            itemImage.setVisibility(View.INVISIBLE);

            if(!attendeeArrayList.get(position).getName(activity).equals("")) {
                // The badge shows the first character of the name; an empty name gives "-"
                // instead.
                itemNoImage.setText(String.valueOf(attendeeArrayList.get(position).getName(activity).charAt(0)));
            }
            else {
                itemNoImage.setText("-");
            }

            itemNoImage.setAlpha(0.7f);

            // The cast needs the badge background to be a GradientDrawable; it is recoloured on
            // each bind from the colour preference.
            GradientDrawable bgShape = (GradientDrawable)itemNoImage.getBackground();
            bgShape.setColor(PreferencesNorralix.getColor(activity));
            itemNoImage.setBackground(bgShape);
        }

        return convertView;
    }
}
