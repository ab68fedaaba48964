/*
 * Shows one event passed in by the previous screen and lets the user continue to mail login for
 * it. onCreate reads the first Event from the "event" parcelable list extra, looks up the card
 * views and calls fillEventInfo to show the background image or a placeholder, a formatted date or
 * date range, and the name. Tapping the card stores the event id in PreferencesNorralix and opens
 * LoginMailEB, passing the same event back as a one-element list. parseFecha turns a "yyyy-MM-dd
 * HH:mm:ss" string into day, the localized R.string.of word, short month name and year.
 */
package com.norralix.eventsbox.loginEventsbox;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.model.Event;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SelectEventEB extends AppCompatActivity {

    private Event event;
    private CardView cardView;
    private ImageView logo;
    private ImageView emptyImage;
    private TextView date;
    private TextView title;
    private TextView eb_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_event_eb);

        Intent intent = getIntent();
        // Only the first element of the extra list is used, so the caller must send a list with at
        // least one Event or get(0) throws.
        event = (Event) intent.getParcelableArrayListExtra("event").get(0);

        cardView = (CardView) findViewById(R.id.item_eb_card);
        logo = (ImageView) findViewById(R.id.item_eb_image);
        emptyImage = (ImageView) findViewById(R.id.empty_eb_image);
        date = (TextView) findViewById(R.id.item_eb_day);
        title = (TextView) findViewById(R.id.item_eb_title);
        eb_login = (TextView)findViewById(R.id.eb_login);
        // OR-ing in the underline flag keeps whatever paint flags the view already had.
        eb_login.setPaintFlags(eb_login.getPaintFlags() |
                Paint.UNDERLINE_TEXT_FLAG);
        // Must run after the view lookups above, because fillEventInfo writes into those fields.
        fillEventInfo();


        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), LoginMailEB.class);
                // The id is written to preferences before the next activity starts, and the event
                // is re-wrapped in the same one-element list shape this activity reads.
                PreferencesNorralix.setIdEvent(event.getId(),getApplicationContext());
                ArrayList<Event> eventlist = new ArrayList<>();
                eventlist.add(event);
                intent.putParcelableArrayListExtra("event",eventlist);
                startActivity(intent);
            }
        });

    }

    private void fillEventInfo(){
        // An empty background string means no image, so the placeholder view is shown instead;
        // otherwise Picasso loads the image into logo.
        if (!event.getBackground().equals("")){
            emptyImage.setVisibility(View.GONE);
            logo.setVisibility(View.VISIBLE);
            Picasso.get()
                    .load(event.getBackground())
                    .into(logo);
        } else {
            logo.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
        }

        if (!event.getDate_end().equals("")){
            // Hay fecha fin
            try {
                // Both dates are formatted inside one try, so a bad end date also keeps the start
                // date from being shown.
                date.setText(parseFecha(event.getDate_start()) + " - " + parseFecha(event.getDate_end()));
            } catch (ParseException e) {
                // On a parse failure the date view keeps its layout text.
                e.printStackTrace();
            }
        } else {
            // No hay fecha fin
            try {
                date.setText(parseFecha(event.getDate_start()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        title.setText(event.getName());
    }

    /**
     * Formats "yyyy-MM-dd HH:mm:ss" as day of month without padding, the R.string.of text, the
     * abbreviated month name in the default locale and the four-digit year; any other input shape
     * throws ParseException to the caller.
     */
    private String parseFecha(String fecha) throws ParseException {
        String inicioWeek = "";

        String inputPattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        Date date = inputFormat.parse(fecha);


        Calendar c = Calendar.getInstance();

        c.setTime(date);

        int dayMonth = c.get(Calendar.DAY_OF_MONTH);

        String month = new SimpleDateFormat("MMM").format(c.getTime());

        int year = c.get(Calendar.YEAR);


        inicioWeek = dayMonth + " "+this.getApplicationContext().getString(R.string.of) +" " + month + " " + year;

        return inicioWeek;
    }

    public void login (View v) {
        // Opens LoginMailEB with no extras, so unlike the card click it sends no event list and
        // does not update the stored event id.
        startActivity(new Intent(this, LoginMailEB.class));
    }
}
