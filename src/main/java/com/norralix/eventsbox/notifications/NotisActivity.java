/*
 * Opens the right screen for a tapped notification from the "type" and "event" intent extras. An
 * empty event or an unrecognised type sends the user to SplashScreenActivity; otherwise the
 * EventDatabase singleton is cleared, the event id is stored, and MapNorralixActivity is started
 * with the same type. Every path finishes this activity, so it never stays on the back stack.
 */
package com.norralix.eventsbox.notifications;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.SplashScreenActivity;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.sqlite.EventDatabase;

public class NotisActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notis);

        String type = getIntent().getStringExtra("type");
        String event = getIntent().getStringExtra("event");

        // Returns before parseInt, so an empty id never reaches the integer conversion.
        if(event.equals("")){
            startActivity(new Intent(this,SplashScreenActivity.class));
            finish();
            return;
        }

        // A non-numeric id throws NumberFormatException here.
        int event_id = Integer.parseInt(event);

        // The cached database instance is cleared and the new event id stored before
        // MapNorralixActivity is launched, so both are in place when it starts.
        EventDatabase.mInstance = null;
        PreferencesNorralix.setIdEvent(event_id,NotisActivity.this);

        Intent i = new Intent(NotisActivity.this, MapNorralixActivity.class);
        // Each of the eight recognised types is forwarded unchanged as the "type" extra.
        switch (type){
            case "message":
                i.putExtra("type", "message");
                startActivity(i);
                finish();
                break;
            case "meet":
                i.putExtra("type", "meet");
                startActivity(i);
                finish();
                break;
            case "board":
                i.putExtra("type", "board");
                startActivity(i);
                finish();
                break;
            case "agenda":
                i.putExtra("type", "agenda");
                startActivity(i);
                finish();
                break;
            case "1to1":
                i.putExtra("type", "1to1");
                startActivity(i);
                finish();
                break;
            case "feedback":
                i.putExtra("type", "feedback");
                startActivity(i);
                finish();
                break;
            case "exhibitor":
                i.putExtra("type", "exhibitor");
                startActivity(i);
                finish();
                break;
            case "noti":
                i.putExtra("type", "noti");
                startActivity(i);
                finish();
                break;
            // Unknown types fall back to the splash screen instead of MapNorralixActivity.
            default:
                startActivity(new Intent(NotisActivity.this,SplashScreenActivity.class));
                finish();
                break;
        }
    }
}
