package com.norralix.eventsbox;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.loginEventsbox.EventsBoxActivity;
import com.norralix.eventsbox.sqlite.EventDatabase;

/**
 * Shown instead of the event when it is closed: the event's closing text (extra "text"), and a way
 * back to the event list, the way the drawer's change-event entry leaves an event.
 */
public class ClosedNewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_closed_new);

        TextView text = findViewById(R.id.closed_text);
        String closed = getIntent().getStringExtra("text");
        if (closed != null) {
            text.setText(Html.fromHtml(closed));
        }
    }

    public void changeEvent(View view) {
        PreferencesNorralix.setIdEvent(0, getApplicationContext());
        EventDatabase.mInstance = null;

        Intent intent = new Intent(getApplicationContext(), EventsBoxActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
