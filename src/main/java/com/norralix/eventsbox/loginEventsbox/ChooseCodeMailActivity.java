package com.norralix.eventsbox.loginEventsbox;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.SplashScreenMapActivity;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.sqlite.EventDatabase;

/**
 * Start of the login for a user without a token: either find the event by its access code
 * (EventCodeEB, then SelectEventEB, LoginMailEB and PasswordEB or RegisterEmailEB) or log in
 * with the e-mail (LoginMailEB without an event). A stored event whose cached settings allow
 * use without login is entered instead, as SplashScreenActivity.intentAfterCheckUpdate does.
 */
public class ChooseCodeMailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_code_mail);

        int event = PreferencesNorralix.getIdEvent(getApplicationContext());
        if (event != 0 && new DAOFactory().createMeetmapDAO().selectMeetmapById(EventDatabase.getInstanceApp(getApplicationContext()),
                event, getApplicationContext()).getEnable_app_no_login() == 1) {
            startActivity(new Intent(getApplicationContext(), SplashScreenMapActivity.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        }
    }

    public void eventCode(View view) {
        startActivity(new Intent(this, EventCodeEB.class));
    }

    public void mail(View view) {
        startActivity(new Intent(this, LoginMailEB.class));
    }
}
