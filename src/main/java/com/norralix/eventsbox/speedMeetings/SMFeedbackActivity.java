/*
 * Collects feedback after a speed meeting, passed in the "meeting" extra, in one of two modes
 * chosen by the "state" extra: a star rating with an optional comment, or a choice among four
 * reason chips. The submit button checks the input for the active mode and then posts the meeting
 * id, session, done flag, rate, reason and comment. The response is parsed on a background task;
 * on success it emits a "meeting_update" socket event and sets mError to 0. The thanks dialog that
 * follows returns the updated meeting as the activity result and finishes. The fields done, rate,
 * reason and comment are written by the click handlers and read when the request builds its
 * parameters.
 */
package com.norralix.eventsbox.speedMeetings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.SocketInstance;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SMFeedbackActivity extends AppCompatActivity implements View.OnClickListener {

    private SpeedMeeting speedMeeting = new SpeedMeeting();
    private TextView title, reason1, reason2, reason3, reason4;
    private RatingBar ratingBar;
    private EditText editText;
    private Button button;
    private LinearLayout layoutReason;

    private int done = 0; //done=1 Yes - done=0 No
    /**
     * Stays 0 in reason mode, so that mode always posts a rate of 0.
     */
    private int rate = 0;
    /**
     * Empty until a chip is tapped; the fourth chip stores "1" instead of its text.
     */
    private String reason = "";
    private String comment = "";

    /**
     * Starts at -1 and is set to 0 only by parseJSONgetAddFeedback when the response has error 0;
     * the thanks popup appears only at 0.
     */
    private int mError = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smfeedback);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }

        final int state = getIntent().getIntExtra("state", 0); //state=1 Yes - state=2 No
        speedMeeting = (SpeedMeeting) getIntent().getSerializableExtra("meeting");

        title = findViewById(R.id.feedback_title);
        ratingBar = findViewById(R.id.feedback_rating);
        editText = findViewById(R.id.feedback_edittext);
        button = findViewById(R.id.feedback_button);
        reason1 = findViewById(R.id.feedback1);
        reason2 = findViewById(R.id.feedback2);
        reason3 = findViewById(R.id.feedback3);
        reason4 = findViewById(R.id.feedback4);
        layoutReason = findViewById(R.id.feedback_reason);

        button.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
        // A filled, rounded rectangle in the event color replaces the tinted background, so the
        // white text set below stays readable.
        GradientDrawable gd = new GradientDrawable();
        gd.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
        gd.setColor(PreferencesNorralix.getColor(getApplicationContext()));
        gd.setCornerRadius(5);
        button.setTextColor(Color.WHITE);
        button.setBackground(gd);


        // A state other than 1 or 2 matches neither branch, so every view stays visible and no
        // chip gets a listener, while the submit handler still takes its reason path.
        if (state == 1) {
            title.setText(getString(R.string.feedback_yes_rate));
            layoutReason.setVisibility(View.GONE);
        } else if (state == 2) {
            title.setText(getString(R.string.feedback_title_2));
            ratingBar.setVisibility(View.GONE);
            editText.setVisibility(View.GONE);

            reason1.setOnClickListener(this);
            reason2.setOnClickListener(this);
            reason3.setOnClickListener(this);
            reason4.setOnClickListener(this);

            // One thin-outlined pill is shared by all four chips; onClick gives the selected chip
            // a thicker stroke.
            GradientDrawable gd1 = new GradientDrawable();
            gd1.setCornerRadius(100);
            gd1.setStroke(1, PreferencesNorralix.getColor(getApplicationContext()));

            reason1.setBackground(gd1);
            reason2.setBackground(gd1);
            reason3.setBackground(gd1);
            reason4.setBackground(gd1);
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == 1) {
                    // getRating returns a float and the cast truncates it, so 3.5 stars posts as 3
                    // and anything under 1 becomes 0.
                    rate = (int) ratingBar.getRating();
                    if (!editText.getText().toString().trim().equals("")) {
                        comment = editText.getText().toString().trim();
                    } else {
                        comment = "";
                    }
                    done = 1;

                    // A rate of 0 means no whole star was chosen, so an alert is shown and nothing
                    // is posted.
                    if (rate == 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SMFeedbackActivity.this);
                        builder.setMessage(getString(R.string.feedback_yes_rate_alert)).setTitle("");
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else {
                        sendFeecback();
                    }
                } else {
                    done = 0;
                    if (reason.equals("")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SMFeedbackActivity.this);
                        builder.setMessage(getString(R.string.feedback_yes_reason_alert)).setTitle("");
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else if (reason.equals("1")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SMFeedbackActivity.this);
                        builder.setMessage(getString(R.string.feedback_copy_title)).setTitle(getString(R.string.feedback_copy_desc));
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else {
                        sendFeecback();
                    }
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the feedback through the shared Volley queue. On success, the body goes to
     * parseFeedback for parsing off the main thread. On failure, only a no-internet toast appears,
     * and the user can tap the button again to resend.
     */
    private void sendFeecback() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.conference-app.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                new parseFeedback().execute(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "mm_add_feedback");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("os", "android");

                params.put("meeting", String.valueOf(speedMeeting.getId()));
                params.put("session", String.valueOf(speedMeeting.getSession()));
                params.put("done", String.valueOf(done));
                params.put("rate", String.valueOf(rate));
                params.put("reason", reason);

                // The comment key is always sent, with an empty value when the user typed nothing.
                if (!comment.equals("")) {
                    params.put("comment", comment);
                } else {
                    params.put("comment", "");
                }
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Builds a non-cancelable dialog from the cancel-meeting layout, with the icon, close button
     * and second button hidden, leaving a single Ok button. Only that button can leave the dialog.
     * It marks the meeting as having feedback, stores the done flag from this submission, returns
     * the meeting under "meeting" with RESULT_OK and finishes the activity.
     */
    public void popupFeedback(Context context) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_cancel_meeting, null);
        alert.setView(layout);
        alert.setCancelable(false);
        final AlertDialog alertDialog = alert.create();

        ImageView icon = layout.findViewById(R.id.cancel_meeting_icon);
        icon.setVisibility(View.GONE);
        TextView title = layout.findViewById(R.id.cancel_meeting_title_text);
        title.setText(getString(R.string.feedback_thanks));
        TextView desc = layout.findViewById(R.id.cancel_meeting_text);
        desc.setText("");

        ImageButton close = layout.findViewById(R.id.cancel_meeting_close);
        close.setVisibility(View.GONE);

        Button no = layout.findViewById(R.id.cancel_meeting_button_no);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speedMeeting.setFeedback(1);
                speedMeeting.setFeedback_done(done);
                Intent intent = new Intent();
                intent.putExtra("meeting", speedMeeting);
                setResult(RESULT_OK, intent);

                finish();

                alertDialog.dismiss();
            }
        });
        Button yes = layout.findViewById(R.id.cancel_meeting_button_yes);
        yes.setVisibility(View.GONE);

        no.setText("Ok");

        yes.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
        no.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
        // An outlined, unfilled shape, so the button text is drawn in the event color rather than
        // white.
        GradientDrawable gd = new GradientDrawable();
        gd.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
        gd.setCornerRadius(5);
        no.setBackground(gd);
        no.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));

        alertDialog.show();
    }

    /**
     * Handles taps on the four reason chips. Each tap gives the tapped chip a 4px stroke and every
     * other chip a 1px stroke, so exactly one chip looks selected. The reason becomes the tapped
     * chip's trimmed text, or "1" for the fourth chip; any other view id changes nothing.
     */
    @Override
    public void onClick(View v) {

        GradientDrawable gd = new GradientDrawable();
        GradientDrawable gd1 = new GradientDrawable();
        gd.setStroke(4, PreferencesNorralix.getColor(getApplicationContext()));
        gd.setCornerRadius(100);

        gd1.setCornerRadius(100);
        gd1.setStroke(1, PreferencesNorralix.getColor(getApplicationContext()));

        switch (v.getId()) {
            case R.id.feedback1:
                reason1.setBackground(gd);
                reason2.setBackground(gd1);
                reason3.setBackground(gd1);
                reason4.setBackground(gd1);

                reason = reason1.getText().toString().trim();
                break;
            case R.id.feedback2:
                reason1.setBackground(gd1);
                reason2.setBackground(gd);
                reason3.setBackground(gd1);
                reason4.setBackground(gd1);

                reason = reason2.getText().toString().trim();
                break;
            case R.id.feedback3:
                reason1.setBackground(gd1);
                reason2.setBackground(gd1);
                reason3.setBackground(gd);
                reason4.setBackground(gd1);

                reason = reason3.getText().toString().trim();
                break;
            case R.id.feedback4:
                reason1.setBackground(gd1);
                reason2.setBackground(gd1);
                reason3.setBackground(gd1);
                reason4.setBackground(gd);

                reason = "1";
                break;
            default:
                break;
        }
    }

    /**
     * doInBackground parses the response off the main thread. A JSONException is printed and
     * leaves mError unchanged, so no popup follows. onPostExecute runs on the main thread and
     * skips the popup while the activity is finishing.
     */
    private class parseFeedback extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                parseJSONgetAddFeedback(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (mError == 0 && !isFinishing()) {
                popupFeedback(SMFeedbackActivity.this);
            }
        }
    }

    /**
     * getInt and getString throw JSONException when "error" or "error_name" is missing. When error
     * is 0, the socket update is emitted only if "status" is present, but mError becomes 0 either
     * way.
     */
    private void parseJSONgetAddFeedback(String strings) throws JSONException {
        JSONObject jsonObject = new JSONObject(strings);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0) {
            if(jsonObject.has("status")){
                int state = jsonObject.getInt("status");
                SocketInstance.getInstance().emit("meeting_update", speedMeeting.getId(), state, PreferencesNorralix.getIdEvent(getApplicationContext()));
            }
            mError = 0;
        }
    }
}
