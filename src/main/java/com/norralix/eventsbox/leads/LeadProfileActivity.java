/*
 * Shows one attendee's profile, lets the user edit and save a note for them, and opens their
 * contact channels. onCreate wires the views, takes the attendee from the intent (a list plus an
 * index, or a single object), then fills the screen with setAttendeeInfo and attaches contact
 * handlers with buttonsContact. Saving posts the note to the server. Only a reply whose error
 * field is zero also stores it in the local database through the attendee DAO. Each contact tap
 * opens the channel and then posts an interaction record labelled with that channel.
 */
package com.norralix.eventsbox.leads;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.clans.fab.FloatingActionButton;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.messages.MessageActivity;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LeadProfileActivity extends AppCompatActivity {

    private FloatingActionButton linkedinFab, twitterFab, facebookFab, instaFab, youtubeFab, soundcloudFab, behanceFab, mailFab;
    private Attendee attendee;
    private CircleImageView photoUser;
    private TextView name, company, position, web, description;
    private EditText nota;
    private Button saveNote, chatBtn;
    private ImageView closeBtn;
    /**
     * Label of the last contact channel tapped. openLink and the mail handler set it just before
     * addInteraccion reads it.
     */
    private String interaction = "";
    /**
     * Note text of the save whose reply is being handled. onResponse sets it right before
     * parseChangeNote stores it locally.
     */
    private String sentNote = "";
    /**
     * Filled only when the intent carries listaAttendees; otherwise it stays an empty list.
     */
    private ArrayList<Attendee> arrayListLead;
    /**
     * indexAttendee picks the shown entry from arrayListLead. idShared is the id from preferences,
     * parsed once; an attendee with this id gets no note or contact controls.
     */
    private int indexAttendee, idShared;
    private LinearLayout buttonsLayout;
    private AttendeeDAOImplem attendeeDAOImplem;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lead_profile);

        idShared = Integer.parseInt(PreferencesNorralix.getId(getApplicationContext()));

        // The database handle and DAO are kept for parseChangeNote, which writes a saved note to
        // local storage.
        eventDatabase = EventDatabase.getInstance(getApplicationContext());
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        linkedinFab = findViewById(R.id.menu_item_linkedin);
        twitterFab = findViewById(R.id.menu_item_twitter);
        facebookFab = findViewById(R.id.menu_item_facebook);
        instaFab = findViewById(R.id.menu_item_insta);
        youtubeFab = findViewById(R.id.menu_item_youtube);
        soundcloudFab = findViewById(R.id.menu_item_soundcloud);
        behanceFab = findViewById(R.id.menu_item_behance);
        mailFab = findViewById(R.id.menu_item_mail);
        photoUser = findViewById(R.id.lead_profile_photo);
        name = findViewById(R.id.lead_profile_name);
        company = findViewById(R.id.lead_profile_company);
        position = findViewById(R.id.lead_profile_position);
        web = findViewById(R.id.lead_profile_text_web);
        description = findViewById(R.id.lead_profile_descripcio);
        nota = findViewById(R.id.lead_profile_note_et);
        saveNote = findViewById(R.id.button_save_note_id);
        buttonsLayout = findViewById(R.id.lead_profile_layout_buttons);
        chatBtn = findViewById(R.id.chatBtn);
        closeBtn = findViewById(R.id.lead_profile_close);

        // The note field and the save button each get their own rounded, white-filled drawable
        // stroked with the colour from preferences. The save text uses the same colour, which
        // parseChangeNote restores after showing OK.
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(3);
        shape.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
        shape.setColor(getResources().getColor(R.color.white));
        nota.setBackground(shape);
        GradientDrawable shapeButton = new GradientDrawable();
        shapeButton.setCornerRadius(3);
        shapeButton.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
        shapeButton.setColor(getResources().getColor(R.color.white));
        saveNote.setBackground(shapeButton);
        saveNote.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen, running the reverse of the entering transition if one was set
                // up.
                supportFinishAfterTransition();
            }
        });

        saveNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changenote();
            }
        });

        chatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the attendee's id, name and image URL as separate extras, plus the whole
                // serialized attendee and a detail marker, to the message screen.
                Intent intent = new Intent(getApplicationContext(), MessageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("idUser", attendee.getId());
                bundle.putString("name", attendee.getName(getApplicationContext()));
                bundle.putString("urlImage", attendee.getImg(getApplicationContext()));
                bundle.putSerializable("attendee", attendee);
                bundle.putString("detail", "detailActivity");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // The attendee must be assigned before setAttendeeInfo and buttonsContact, since both read
        // it. If the intent has neither extra, both are skipped and the views stay as inflated.
        arrayListLead = new ArrayList<>();
        if (getIntent().hasExtra("listaAttendees")) {
            // The cast is unchecked, so the extra must hold Attendee objects. A missing
            // indexAttendee falls back to 0, the first entry.
            arrayListLead = (ArrayList<Attendee>) getIntent().getSerializableExtra("listaAttendees");
            indexAttendee = getIntent().getIntExtra("indexAttendee", 0);

            attendee = arrayListLead.get(indexAttendee);

            setAttendeeInfo();
            buttonsContact();
        } else if (getIntent().hasExtra("singleAttendee")) {
            attendee = (Attendee) getIntent().getSerializableExtra("singleAttendee");

            setAttendeeInfo();
            buttonsContact();
        }
    }

    /**
     * Copies the attendee's fields into the views and hides what does not apply. The photo loads
     * only for a non-empty URL. Each contact button is hidden when its value is the empty string,
     * so only filled-in channels can be tapped.
     */
    private void setAttendeeInfo() {
        if (!attendee.getImg(getApplicationContext()).equals("")) {
            Picasso.get().load(attendee.getImg(getApplicationContext())).into(photoUser);
        }
        // Example: name Ana and last name Ruiz show as "Ana Ruiz"; an empty last name leaves a
        // trailing space.
        name.setText(attendee.getName(getApplicationContext()) + " " + attendee.getLastName(getApplicationContext()));
        company.setText(attendee.getCompany(getApplicationContext()));
        position.setText(attendee.getPosition(getApplicationContext()));
        web.setText(attendee.getWeb(getApplicationContext()));
        description.setText(attendee.getDescription(getApplicationContext()));
        nota.setText(attendee.getNote());
        // Puts the cursor after the last character of the loaded note, so typing continues at the
        // end.
        int pos = nota.getText().length();
        nota.setSelection(pos);
        // For the profile whose id matches the stored id, the contact row, note field and save
        // button are all removed.
        if (attendee.getId() == idShared) {
            buttonsLayout.setVisibility(View.GONE);
            nota.setVisibility(View.GONE);
            saveNote.setVisibility(View.GONE);
        }
        if (attendee.getLinkedin(getApplicationContext()).equals("")) {
            linkedinFab.setVisibility(View.GONE);
        }
        if (attendee.getTwitter(getApplicationContext()).equals("")) {
            twitterFab.setVisibility(View.GONE);
        }
        if (attendee.getFacebook(getApplicationContext()).equals("")) {
            facebookFab.setVisibility(View.GONE);
        }
        if (attendee.getContactmail(getApplicationContext()).equals("")) {
            mailFab.setVisibility(View.GONE);
        }
        if (attendee.getInstagram(getApplicationContext()).equals("")) {
            instaFab.setVisibility(View.GONE);
        }
        if (attendee.getYoutube(getApplicationContext()).equals("")) {
            youtubeFab.setVisibility(View.GONE);
        }
        if (attendee.getSoundCloud(getApplicationContext()).equals("")) {
            soundcloudFab.setVisibility(View.GONE);
        }
        if (attendee.getBehance(getApplicationContext()).equals("")) {
            behanceFab.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the note when the button is pressed and posts it with the event id, the attendee id
     * and the stored token. The reply arrives asynchronously: onResponse hands it to
     * parseChangeNote, and onErrorResponse shows the failure on the button.
     */
    public void changenote() {
        final String noteText = nota.getText().toString();
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://api.eventplatform.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Set before parsing so that parseChangeNote stores the text of this
                            // request, not whatever the field holds by now.
                            sentNote = noteText;
                            parseChangeNote(response);
                        } catch (JSONException | IOException e) {
                            // A reply that is not JSON or lacks the expected keys ends here. The
                            // note is not stored locally and the button keeps its Save label.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the button shows ERROR in red and stays disabled for 1000 ms.
                        // It then goes back to colorNorralix rather than the event colour.
                        Toast.makeText(getApplicationContext(), "" + getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        saveNote.setText("ERROR");
                        saveNote.setTextColor(Color.RED);
                        saveNote.setEnabled(false);
                        // A Handler created here posts to the main thread, where Volley delivers
                        // its callbacks, so the delayed reset can touch the button.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                saveNote.setText(R.string.save);
                                saveNote.setTextColor(getResources().getColor(R.color.colorNorralix));
                                saveNote.setEnabled(true);
                            }
                        }, 1000);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "attendee_update_note");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("id_user", String.valueOf(attendee.getId()));
                // getParams runs when Volley builds the request body; the note text was read when
                // the save was started.
                params.put("note", noteText);
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("os", "android");
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Reads the server's error code, and only 0 counts as success. Example: a reply with error 0
     * stores the note, shows OK and hides the keyboard. A reply with error 1 changes nothing, so
     * the button keeps its current label.
     */
    public void parseChangeNote(String respuesta) throws JSONException, IOException {
        JSONObject objeto = new JSONObject(respuesta);
        int parameter = objeto.getInt("error");
        // The value is not used, but getString throws JSONException when error_name is absent, so
        // such a reply is handled like an unreadable one.
        objeto.getString("error_name");
        if (parameter == 0) {
            // The local copy is trimmed while the server got the untrimmed text: "  hi " is sent
            // as is and stored as "hi".
            attendeeDAOImplem.setNote(eventDatabase, attendee.getId(), sentNote.trim(), getApplicationContext());
            saveNote.setText("OK");
            hideSoftKeyboard(LeadProfileActivity.this);
            final Handler handler = new Handler();
            // After 500 ms the label returns to Save in the colour from preferences.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    saveNote.setText(R.string.save);
                    saveNote.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));
                }
            }, 500);
        }
    }

    /**
     * Hides the on-screen keyboard for whichever view holds focus. With nothing focused there is
     * no window token to pass, so it returns early.
     */
    public static void hideSoftKeyboard(Activity activity) {
        View focused = activity.getCurrentFocus();
        if (focused == null) {
            return;
        }
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                focused.getWindowToken(), 0);
    }

    /**
     * Attaches one click handler to each contact button. Each handler reads the attendee at tap
     * time and, after opening the channel, records an interaction labelled with the channel name.
     */
    public void buttonsContact() {

        mailFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String recipientList = attendee.getContactmail(getApplicationContext());
                    String[] recipients = {recipientList};
                    // A mailto SENDTO intent offers only apps that handle mail. The address is
                    // given both in the URI and as EXTRA_EMAIL.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto", attendee.getContactmail(getApplicationContext()), null));
                    intent.putExtra(Intent.EXTRA_EMAIL, recipients);
                    startActivity(Intent.createChooser(intent, "Send email..."));
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
                }
                // Runs after the try/catch, so the mail interaction is posted even when no mail
                // app could be started.
                interaction = "mail";
                addInteraccion();
            }
        });

        linkedinFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink(attendee.getLinkedin(getApplicationContext()), "linkedin");
            }
        });

        twitterFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink(attendee.getTwitter(getApplicationContext()), "twitter");
            }
        });

        facebookFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink(attendee.getFacebook(getApplicationContext()), "facebook");
            }
        });

        youtubeFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink(attendee.getYoutube(getApplicationContext()), "youtube");
            }
        });

        instaFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink(attendee.getInstagram(getApplicationContext()), "instagram");
            }
        });

        behanceFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink(attendee.getBehance(getApplicationContext()), "behance");
            }
        });

        soundcloudFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink(attendee.getSoundCloud(getApplicationContext()), "soundcloud");
            }
        });

    }

    /**
     * Sets interaction before calling addInteraccion, which copies it while building the request;
     * swapping the two lines would send the previous label.
     */
    public void openLink(String link, String inter) {
        PreferencesApp.openUrl(link, getApplicationContext());
        interaction = inter;
        addInteraccion();
    }

    /**
     * Sent without waiting for a result: success and error responses are both ignored. The text
     * parameter comes from the interaction field when the request is created.
     */
    public void addInteraccion() {
        // Copied into a local so that getParams, which Volley calls later when encoding the body,
        // sends this label even if another tap changes interaction in the meantime.
        final String text = interaction;
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://api.eventplatform.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "add_interaction");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                // The user parameter is the shown attendee's id, not the id stored in preferences.
                params.put("user", String.valueOf(attendee.getId()));
                params.put("device", "android");
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("text", text);
                params.put("os", "android");
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }
}
