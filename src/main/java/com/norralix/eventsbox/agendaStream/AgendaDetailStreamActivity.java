/*
 * Opens the detail screen for one agenda session. It reads the session and an optional
 * only_session flag from the intent, then posts a rooms request that sends the event id and token.
 * When the request succeeds with error code 0, every returned room is stored locally. The detail
 * fragment is added only from the request callbacks: on success, on a JSON error, or on a network
 * error. So the screen appears even when rooms cannot be fetched. If the session's room is found
 * and only_session is false, the fragment gets that room and the room's live session instead of
 * the session that was passed in.
 */
package com.norralix.eventsbox.agendaStream;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.agenda.Agenda;
import com.norralix.eventsbox.agenda.AgendaDAOImplem;
import com.norralix.eventsbox.agendaRooms.AgendaRoom;
import com.norralix.eventsbox.agendaRooms.AgendaRoomDAOImplem;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgendaDetailStreamActivity extends AppCompatActivity {

  /**
   * Stays false unless the intent carries "only_session". When it is true, the passed session is
   * kept even if its room is found.
   */
  private boolean only_session = false;

  private EventDatabase eventDatabase;
  private DAOFactory daoFactory;
  private AgendaDAOImplem agendaDAOImplem;
  private AgendaRoomDAOImplem agendaRoomDAOImplem;

  private Agenda agendaSelected;
  /**
   * Starts as an empty AgendaRoom, so the fragment still gets a room object when no room matches
   * or the request fails.
   */
  private AgendaRoom agendaRoom = new AgendaRoom();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_agenda_detail_stream);

    if(getSupportActionBar()!=null){
      getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setTitle("");
    }

    eventDatabase = EventDatabase.getInstance(getApplicationContext());
    daoFactory = new DAOFactory();
    agendaDAOImplem = daoFactory.createAgendaDAOImplem();
    agendaRoomDAOImplem = daoFactory.createAgendaRoomDAOImplem();

    agendaSelected = (Agenda) getIntent().getSerializableExtra("agenda");
    if(getIntent().hasExtra("only_session")){
      only_session = getIntent().getBooleanExtra("only_session", false);
    }

    // The fragment is not shown here. loadAgenda runs from the request callbacks once the rooms
    // reply or the error arrives.
    getRooms();
  }

  private void loadAgenda(){
    AgendaDetailStreamFragment agendaDetailStreamFragment = AgendaDetailStreamFragment.newInstance(agendaSelected, agendaRoom, only_session);
    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
    fragmentTransaction.replace(R.id.agenda_detail_frame, agendaDetailStreamFragment);
    fragmentTransaction.addToBackStack(null);
    // The callback may run after the activity state has been saved, and commitAllowingStateLoss
    // avoids the IllegalStateException a plain commit would throw then.
    fragmentTransaction.commitAllowingStateLoss();
  }

  private void getRooms(){

    StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://apiv1.events.example/api/rooms.php",
      new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
          // Once the activity is closing, the reply is dropped and no fragment is committed.
          if (isFinishing()) return;
          try {
            // A parse failure is only logged. loadAgenda still runs with whatever room and session
            // were set before the exception.
            parseJSONgetRooms(response);
          } catch (JSONException e) {
            e.printStackTrace();
          }

          loadAgenda();
        }
      },
      new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          if (isFinishing()) return;
          // After a network error, the fragment shows the session from the intent with the empty
          // room.
          loadAgenda();
        }
      }) {
      @Override
      protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "get_all_basic");
        params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
        params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
        return params;
      }
    };

    VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
  }

  private void parseJSONgetRooms(String data) throws JSONException {
    JSONObject jsonObject = new JSONObject(data);

    // A missing "error" object or "code" throws JSONException, which the response listener
    // catches.
    int code = jsonObject.getJSONObject("error").getInt("code");

    // Any nonzero code leaves the stored rooms, agendaRoom and agendaSelected unchanged.
    if (code == 0) {
      JSONArray jsonArray = jsonObject.getJSONObject("body").getJSONArray("rooms");
      for (int i = 0; i < jsonArray.length(); i++) {
        JSONObject roomJson = jsonArray.getJSONObject(i);
        AgendaRoom agendaRoom = new AgendaRoom(roomJson);
        // Every room is stored, not only the one that matches the session.
        agendaRoomDAOImplem.insert(agendaRoom, eventDatabase, getApplicationContext());
        // Unless only the session was requested, show the room's current live session
        if(agendaRoom.getId_room() == agendaSelected.getRoom() && !only_session){
          this.agendaRoom = agendaRoom;
          // For example, a session in room 4 whose room reports live_session 17 is swapped for
          // session 17. Later rooms in the loop are compared against room 17's session.
          this.agendaSelected = agendaDAOImplem.selectAgenda(eventDatabase, agendaRoom.getLive_session(), getApplicationContext());
        }
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Respond to the action bar's Up/Home button
    int id = item.getItemId();

    switch (id) {
      case android.R.id.home:
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    // Back finishes the activity directly instead of popping the fragment transaction that
    // loadAgenda put on the back stack.
    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
      finish();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
}
