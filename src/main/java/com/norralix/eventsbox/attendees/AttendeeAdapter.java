/*
 * Fills ListView rows with attendees: the adapter reports its count, items and ids from the list
 * it was given, and getView reuses a recycled row when one is passed or inflates the configured
 * layout. Each row then gets the full name, an optional company line and an avatar. When an
 * attendee has an image URL, Picasso loads it with a rounded transform into the circle view.
 * Otherwise a tinted text badge shows the first character of the first name in its place.
 */
package com.norralix.eventsbox.attendees;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norralix.eventsbox.CustomView.RoundedBitmap;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.model.Attendee;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class AttendeeAdapter extends BaseAdapter {

    private final Activity activity;
    private final ArrayList<Attendee> attendeeArrayList;
    private final LayoutInflater inflater;
    private final int item_layout;

    /**
     * The context parameter is never stored. The inflater comes from the activity, and the
     * activity is also what every Attendee getter receives.
     */
    public AttendeeAdapter(Activity activity, ArrayList<Attendee> attendeeArrayList, int item_layout, Context context) {
        this.activity = activity;
        this.attendeeArrayList = attendeeArrayList;
        this.item_layout = item_layout;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return attendeeArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return attendeeArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so it is not stable when items are inserted or removed
        // ahead of a row.
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are inflated only when the list has no recycled row to hand back. With a null
            // parent, the root's XML layout params are not resolved against the list.
            convertView = inflater.inflate(item_layout, null);
        }

        CircleImageView imageViewProfile = convertView.findViewById(R.id.itemImageContactAdapter);
        TextView textViewProfile = convertView.findViewById(R.id.itemNameContactAttendee);
        TextView textViewCompany = convertView.findViewById(R.id.itemCompanyContact);
        TextView textViewNoImage = convertView.findViewById(R.id.itemNoImageExplore);

        //region Name
        textViewProfile.setText(attendeeArrayList.get(position).getName(activity).trim() + " " + attendeeArrayList.get(position).getLastName(activity).trim());
        //endregion

        //region Company

        if (attendeeArrayList.get(position).getCompany(activity).equals("")) {

            // GONE collapses the empty company line. The else branch must set VISIBLE again
            // because a recycled row may have hidden it for a previous attendee.
            textViewCompany.setVisibility(View.GONE);

        } else {

            textViewCompany.setVisibility(View.VISIBLE);

            textViewCompany.setText(attendeeArrayList.get(position).getCompany(activity));
        }

        //endregion

        //region Image

        if (!attendeeArrayList.get(position).getImg(activity).equals("")) {

            // Both visibilities are reset here because the no-image branch below changes them, and
            // recycled rows keep that state.
            Picasso.get().load(attendeeArrayList.get(position).getImg(activity)).transform(new RoundedBitmap.BitmapTransform()).into(imageViewProfile);

            textViewNoImage.setVisibility(View.GONE);
            imageViewProfile.setVisibility(View.VISIBLE);

        } else {

            textViewNoImage.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the image's slot in the layout while the badge shows, unlike GONE.
            imageViewProfile.setVisibility(View.INVISIBLE);

            if (!attendeeArrayList.get(position).getName(activity).equals("")) {
                // For a name "Ana" the badge reads "A". The emptiness check keeps charAt(0) from
                // throwing, so an empty name shows "-". The character is taken from the untrimmed
                // name.
                textViewNoImage.setText(String.valueOf(attendeeArrayList.get(position).getName(activity).charAt(0)));
            } else {
                textViewNoImage.setText("-");
            }

            textViewNoImage.setAlpha(0.7f);

            // The cast requires the badge background in the row layout to be a GradientDrawable.
            // It is tinted with PreferencesNorralix.getColor and set back on the view.
            GradientDrawable bgShape = (GradientDrawable) textViewNoImage.getBackground();

            bgShape.setColor(PreferencesNorralix.getColor(activity));

            textViewNoImage.setBackground(bgShape);
        }

        //endregion

        return convertView;
    }
}
