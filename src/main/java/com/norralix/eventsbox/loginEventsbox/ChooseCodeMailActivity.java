package com.norralix.eventsbox.loginEventsbox;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.container.ContainerMailActivity;

/**
 * Start of the login for a user without a token: either find the event by its access code
 * (EventCodeEB, then SelectEventEB, LoginMailEB and PasswordEB or RegisterEmailEB) or log in
 * with the e-mail (ContainerMailActivity).
 */
public class ChooseCodeMailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_code_mail);
    }

    public void eventCode(View view) {
        startActivity(new Intent(this, EventCodeEB.class));
    }

    public void mail(View view) {
        startActivity(new Intent(this, ContainerMailActivity.class));
    }
}
