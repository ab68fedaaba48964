package com.norralix.eventsbox;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.norralix.eventsbox.singleton.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in with LinkedIn. LinkedIn's own sign-in page is a service that is not rebuilt here: this
 * screen takes the member's LinkedIn e-mail and password, asks LinkedIn's OAuth token endpoint for
 * the member's access token (the backend stand-in answers it from its sample data), and returns
 * RESULT_OK with the token under "access_token". The callers then read the profile from /v2/me.
 */
public class JoinLinkedin extends AppCompatActivity {

    private EditText mail, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_linkedin);

        mail = findViewById(R.id.join_linkedin_mail);
        password = findViewById(R.id.join_linkedin_password);
    }

    public void signIn(View view) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.linkedin.com/oauth/v2/accessToken",
                response -> {
                    if (isFinishing())
                        return;

                    try {
                        String accessToken = new JSONObject(response).getString("access_token");

                        Intent intent = new Intent();
                        intent.putExtra("access_token", accessToken);
                        setResult(RESULT_OK, intent);
                        finish();
                    } catch (JSONException e) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.linkedin_sign_in_failed), Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    if (isFinishing())
                        return;

                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.linkedin_sign_in_failed), Toast.LENGTH_SHORT).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("grant_type", "password");
                params.put("username", mail.getText().toString().trim());
                params.put("password", password.getText().toString());
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }
}
