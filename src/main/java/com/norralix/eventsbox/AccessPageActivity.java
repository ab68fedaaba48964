/*
 * Gates the selected event behind its access code. onCreate loads the event whose id is stored in
 * PreferencesNorralix. If a code was already accepted for that id, it goes straight to the mail
 * login. Otherwise enter checks the typed code against the event's: a match is recorded under that
 * event id and opens the login, and a mismatch shows an error dialog.
 */
package com.norralix.eventsbox;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.container.ContainerMailActivity;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.model.Meetmap;
import com.norralix.eventsbox.sqlite.EventDatabase;

/**
 * Access-code gate of the selected event. The typed code is compared with the event's access code
 * (as the event list's access-code dialog does); a match is remembered for the event and goes on
 * to the mail login.
 */
public class AccessPageActivity extends AppCompatActivity {

    private EditText code;
    private Meetmap meetmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_access_page);

        code = findViewById(R.id.access_page_code);

        int idEvent = PreferencesNorralix.getIdEvent(getApplicationContext());
        meetmap = new DAOFactory().createMeetmapDAO().selectMeetmapById(EventDatabase.getInstance(getApplicationContext()), idEvent, getApplicationContext());

        if (PreferencesNorralix.getAccessCode(idEvent, getApplicationContext())) {
            openLogin();
        }
    }

    public void enter(View view) {
        // Both sides are trimmed, so stray spaces do not matter: a stored " AB12 " matches a typed
        // "AB12".
        if (meetmap.getAccessCode().trim().equals(code.getText().toString().trim())) {
            PreferencesNorralix.setAccessCode(PreferencesNorralix.getIdEvent(getApplicationContext()), getApplicationContext());
            openLogin();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.access_code_error_title))
                    .setPositiveButton(getResources().getString(R.string.accept), null)
                    .show();
        }
    }

    private void openLogin() {
        startActivity(new Intent(getApplicationContext(), ContainerMailActivity.class));
        // Finishing removes this gate from the back stack, so Back from the login does not return
        // here.
        finish();
    }
}
