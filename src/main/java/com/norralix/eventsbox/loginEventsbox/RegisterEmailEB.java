/*
 * Registers a new account for the email passed in the "mail" extra. register(View) runs
 * checkPassword, which requires both password fields to match after trimming and the privacy
 * checkbox to be ticked before register() posts the form. On success, the validation code,
 * activation token and user id are stored in PreferencesNorralix, and ContainerCodeActivity opens
 * with the mail and type 2 while this screen finishes.
 */
package com.norralix.eventsbox.loginEventsbox;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.container.ContainerCodeActivity;
import com.norralix.eventsbox.singleton.VolleySingleton;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterEmailEB extends AppCompatActivity {

    // VIEW
    private LinearLayout change_mail;
    private TextView change_text;
    private TextView mail;
    private EditText password1, password2;
    private CheckBox checkBox;
    /**
     * Starts empty; onCreate replaces it with the "mail" extra, which may be null.
     */
    private String email="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_email_eb);

        change_text = findViewById(R.id.register_email_eb_change_title);
        change_text.setPaintFlags(change_text.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        checkBox = findViewById(R.id.register_email_eb_checkbox);
        password1 = findViewById(R.id.register_email_eb_pass1);
        password2 = findViewById(R.id.register_email_eb_pass2);
        mail = findViewById(R.id.register_email_eb_mail);
        change_mail = findViewById(R.id.register_email_eb_change);

        PreferencesApp.disableCopyPaste(password1);
        PreferencesApp.disableCopyPaste(password2);

        // The change-email row only finishes this screen, returning to whichever activity started
        // it.
        change_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        email = getIntent().getStringExtra("mail");

        // The text view is what register() later reads as the user, not the email field.
        mail.setText(email);

    }

    /**
     * Click handler: it runs the checks in checkPassword, which calls the no-argument register()
     * only when they pass.
     */
    public void register(View v){
        //Comprovo que las contrase単as coison
        checkPassword();
    }

    private void checkPassword(){
        // Both values are trimmed before comparing, so "abc " matches "abc", and two empty fields
        // also count as matching.
        if(password1.getText().toString().trim().equals(password2.getText().toString().trim())){
            //SON IGUALES
            if(checkBox.isChecked()){
                register();
            }
            else{
                Toast.makeText(this,""+getResources().getString(R.string.privacy_policy_error), Toast.LENGTH_SHORT).show();
            }
        }
        else{
            Toast.makeText(this,""+getResources().getString(R.string.ml_pw_match), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the register form. A reply that cannot be parsed shows the same no-internet toast as a
     * network error.
     */
    public void register(){

        // Request a string response from the provided URL.
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.eventsapp.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //Analize data
                        try {
                            parseJSONregister(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "register");
                params.put("api_key", "YOUR_API_KEY");
                params.put("user",mail.getText().toString().trim());
                // Only the first password is sent, since checkPassword has already required both
                // to match.
                params.put("password",password1.getText().toString().trim());
                params.put("lang",Locale.getDefault().getLanguage());
                params.put("s", String.valueOf(1));
                params.put("os","android");
                params.put("eb", "1");

                return params;
            }
        };

        // Add the request to the RequestQueue.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }
    /**
     * An error of 0 requires "token", "id" and "validate_code"; any other error shows the server's
     * error_name text.
     */
    private void parseJSONregister(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if(error == 0){
            String token = jsonObject.getString("token");
            int id = jsonObject.getInt("id");

            PreferencesNorralix.setCodeRegister(this, jsonObject.getString("validate_code"));
            // The token goes into the activation slot, not the login token slot that PasswordEB
            // fills.
            PreferencesNorralix.setTokenActivate(this, token);
            PreferencesNorralix.setId(id, this);

            Intent intent = new Intent(this, ContainerCodeActivity.class);
            intent.putExtra("mail", mail.getText().toString());
            intent.putExtra("type",2);
            startActivity(intent);
            // Finishing removes the registration form from the back stack.
            finish();
        }
        else{
            Toast.makeText(this, error_name, Toast.LENGTH_SHORT).show();
        }
    }
}
