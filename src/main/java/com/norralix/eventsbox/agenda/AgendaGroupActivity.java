/*
 * Shows the sessions of one agenda group passed in the launching intent, and lets the user toggle
 * registration on a limited session. onCreate reads all sessions from the local database, keeps
 * those whose id is in the group's session list and hands them to the adapter; tapping a row opens
 * the session popup. A confirmed tap on the limited control posts a request through the shared
 * Volley queue. parseChangeLimited then applies a successful reply to the session object, the
 * local database and the static session list in MapAgendaFragment, and closes with RESULT_OK.
 */
package com.norralix.eventsbox.agenda;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.agendaPopup.AgendaPopupActivity;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AgendaGroupActivity extends AppCompatActivity {

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private AgendaDAOImplem agendaDAOImplem;

    private AgendaGroup agendaGroup;

    private RecyclerView recyclerView;
    private AgendaAdapter3 agendaAdapter3;
    private ArrayList<Agenda> agendaArrayList;
    private ImageView close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agenda_group);

        //databse
        eventDatabase = EventDatabase.getInstance(getApplicationContext());
        daoFactory = new DAOFactory();
        agendaDAOImplem = daoFactory.createAgendaDAOImplem();

        // The caller must put a serializable AgendaGroup under "group"; without it agendaGroup is
        // null and the filtering loop below throws.
        agendaGroup = (AgendaGroup) getIntent().getSerializableExtra("group");

        //recyclerview
        recyclerView = findViewById(R.id.agenda_group_recyclerview);
        close = findViewById(R.id.agenda_group_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        agendaArrayList = new ArrayList<>();
        // The listener routes the adapter's row taps, bookmark taps and limited-session taps back
        // to this activity.
        agendaAdapter3 = new AgendaAdapter3(agendaArrayList, getApplicationContext(), false, true, false, new AgendaAdapter3.OnItemClickListener() {
            @Override
            public void onItemClick(Agenda agendaSelected) {
                Intent intent = new Intent(getApplicationContext(), AgendaPopupActivity.class);
                intent.putExtra("agenda", agendaSelected);
                startActivity(intent);
            }

            @Override
            public void onBookmarkClick(Agenda agendaSelected) {

            }

            @Override
            public void onLimitedClick(final Agenda agendaSelected) {
                // A session whose getAgenda_available() is 0 gets no dialog; otherwise the user
                // must confirm before any request is sent, and cancelling does nothing.
                if (agendaSelected.getAgenda_available() == 0) return;
                new AlertDialog.Builder(AgendaGroupActivity.this).setTitle(agendaSelected.getName()).setMessage(getResources().getString(R.string.limited_agenda_register_completed))
                        .setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                changeLimited(agendaSelected);
                            }
                        }).setNegativeButton(getResources().getString(R.string.cancel), null).show();
            }
        });

        recyclerView.setAdapter(agendaAdapter3);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        //add agenda
        for (Agenda agenda : agendaDAOImplem.select(eventDatabase, getApplicationContext())){
            if (agendaGroup.getSessions().contains(agenda.getId())){
                agendaArrayList.add(agenda);
            }
        }
        // The adapter holds agendaArrayList itself, so it only learns of the rows added above
        // through this notification.
        agendaAdapter3.notifyDataSetChanged();
    }

    /**
     * Posts the toggle for one session; the reply is handled by parseChangeLimited, and any
     * network or HTTP failure only shows the no-internet toast.
     */
    public void changeLimited(final Agenda agenda){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://apiv1.eventplatform.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply can arrive after the screen was closed, so both callbacks drop it
                // while the activity is finishing.
                if (isFinishing()) return;

                try {
                    parseChangeLimited(response, agenda);
                } catch (JSONException e) {
                    // A malformed reply or a missing key is only logged, leaving the session and
                    // the screen unchanged.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isFinishing()) return;
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "session_set");
                params.put("id", String.valueOf(agenda.getId()));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("os", "android");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Both error and error_name must be present even on success, since both are read before the
     * check.
     */
    public void parseChangeLimited(String response, Agenda agendaSelected) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        String string = jsonObject.getString("error_name");
        if (error ==0){
            // getMy() picks the direction: 0 registers and raises assistants by one, anything else
            // unregisters and lowers it by one; for example a session with 12 assistants and my 0
            // ends with 13 and my 1.
            if (agendaSelected.getMy() == 0){
                agendaSelected.setAssistants(agendaSelected.getAssistants()+1);
                agendaSelected.setMy(1);
                // Entries in MapAgendaFragment.agendas are matched by id and only get the my flag,
                // not the assistant count.
                for (Agenda agenda : MapAgendaFragment.agendas){
                    if (agendaSelected.getId() == agenda.getId()) agenda.setMy(1);
                }
            }else{
                agendaSelected.setAssistants(agendaSelected.getAssistants()-1);
                agendaSelected.setMy(0);
                for (Agenda agenda : MapAgendaFragment.agendas){
                    if (agendaSelected.getId() == agenda.getId()) agenda.setMy(0);
                }
            }
            // The updated object is written back through insert so the local database holds the
            // new state, then RESULT_OK is returned and the screen closes.
            agendaDAOImplem.insert(agendaSelected, eventDatabase, getApplicationContext());
            setResult(RESULT_OK, new Intent());
            finish();
        }else{
            // On a non-zero error the server's error_name text is shown as is and the screen stays
            // open.
            Toast.makeText(getApplicationContext(), string, Toast.LENGTH_SHORT).show();
        }
    }
}
