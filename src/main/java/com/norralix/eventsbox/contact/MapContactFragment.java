/*
 * Shows a contact form for the current event and posts its subject and message to the server with
 * Volley. onCreateView tints the inputs, labels and button with the colour from
 * PreferencesNorralix and records an access through AccesPageAPI. It also shows the event's
 * contact text from its Meetmap record, hiding that view when the text is empty. The send button
 * checks both fields, then disables itself and shows a non-cancelable progress dialog until the
 * request ends. The response, parse-failure and error paths each re-enable the button and dismiss
 * the dialog, and only a reply with error 0 clears the form.
 */
package com.norralix.eventsbox.contact;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.AccesPageAPI;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.model.Meetmap;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MapContactFragment extends Fragment {

    private EditText subject,message;
    private Button send;
    private ProgressDialog progressDialog;
    private TextView contact_text,subjectTitle,messageTitle;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View root = inflater.inflate(R.layout.fragment_map_contact, container, false);

        subject=(EditText) root.findViewById(R.id.contact_subject);
        message=(EditText) root.findViewById(R.id.contact_message);
        send=(Button) root.findViewById(R.id.contact_send_message);
        contact_text=(TextView) root.findViewById(R.id.contact_text);
        subjectTitle=(TextView) root.findViewById(R.id.contact_subject_title);
        messageTitle=(TextView) root.findViewById(R.id.contact_message_title);
        // The dialog is not cancelable, so only the code below can close it; each path that ends a
        // request must call dismiss or the screen stays blocked.
        progressDialog=new ProgressDialog(getActivity());
        progressDialog.setTitle(getResources().getString(R.string.contact_sending_message));
        progressDialog.setCancelable(false);

        ((GradientDrawable)subject.getBackground()).setStroke(1, PreferencesNorralix.getColor(getContext()));
        ((GradientDrawable)message.getBackground()).setStroke(1, PreferencesNorralix.getColor(getContext()));
        subjectTitle.setTextColor(PreferencesNorralix.getColor(getContext()));
        messageTitle.setTextColor(PreferencesNorralix.getColor(getContext()));
        ((GradientDrawable)send.getBackground()).setColor(PreferencesNorralix.getColor(getActivity()));



        // This runs each time the view is created, so returning to the fragment records another
        // access.
        AccesPageAPI accessPage=new AccesPageAPI(getActivity(),24);
        accessPage.addInteraction();


        DAOFactory daoFactory=new DAOFactory();
        Meetmap meetmap=daoFactory.createMeetmapDAO().selectMeetmapById(EventDatabase.getInstance(getActivity()),PreferencesNorralix.getIdEvent(getActivity()),getActivity());

        contact_text.setText(meetmap.getContact_text());

        // getContact_text must not be null here, since equals is called on it; an empty string
        // hides the view.
        if(meetmap.getContact_text().equals(""))
            contact_text.setVisibility(View.GONE);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are checked after trimming, so input of only whitespace is refused
                // with a toast and nothing is sent.
                if(subject.getText().toString().trim().equals(""))
                    Toast.makeText(getActivity(),getResources().getString(R.string.contact_empty_subject),Toast.LENGTH_SHORT).show();
                else if(message.getText().toString().trim().equals(""))
                    Toast.makeText(getActivity(),getResources().getString(R.string.contact_empty_message),Toast.LENGTH_SHORT).show();
                else{
                    // Disabling clicks before sending stops a second request while the first is
                    // pending.
                    send.setClickable(false);
                    progressDialog.show();
                    sendContact();
                }
            }
        });

        return root;
    }


    private void sendContact(){

        // Volley delivers these listener callbacks on the main thread, which lets them update
        // views directly.
        StringRequest myReq = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply can arrive after the fragment is detached; getResources and
                        // the views are only touched while it is still added.
                        if (isAdded() && getActivity() != null) {
                            try {
                                parseJSONsendContact(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                                send.setClickable(true);
                                progressDialog.dismiss();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded() && getActivity() != null) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            send.setClickable(true);
                            progressDialog.dismiss();
                        }
                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "meetmap_contact");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("subject", subject.getText().toString().trim());
                params.put("message", message.getText().toString().trim());
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("token", PreferencesNorralix.getToken(getActivity()));

                return params;
            }};

        // The request joins the shared queue from VolleySingleton and runs asynchronously, so
        // sendContact returns at once.
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(myReq);
    }

    private void parseJSONsendContact(String response) throws JSONException {
        JSONObject jsonObject=new JSONObject(response);
        int error=jsonObject.getInt("error");
        // The value is unused, but getString throws if "error_name" is missing, sending such
        // responses to the JSONException path.
        jsonObject.getString("error_name");
        // Any non-zero error value is treated like a network failure and shows the no_internet
        // message.
        if(error==0){
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setCancelable(false);
            builder.setMessage(getResources().getString(R.string.contact_sent))
                    .setPositiveButton("OK", null)
                    .show();
            // The fields are cleared only after a confirmed send, so a failed attempt keeps the
            // user's text for a retry.
            subject.setText("");
            message.setText("");
        }else{
            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
        // Both error values reach these lines; a JSONException thrown above skips them.
        send.setClickable(true);
        progressDialog.dismiss();
    }

}
