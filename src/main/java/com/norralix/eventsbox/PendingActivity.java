package com.norralix.eventsbox;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.loginEventsbox.EventsBoxActivity;
import com.norralix.eventsbox.sqlite.EventDatabase;

/**
 * Shown when the registration for the selected event waits for the organiser's validation. The
 * only way on is back to the event list; the event is unselected so the list does not enter it
 * again.
 */
public class PendingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending);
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
