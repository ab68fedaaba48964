/*
 * Shows one board's name, description and public or private status, and the attendees and roles it
 * allows. onCreate reads the board id from the intent, loads the board from the local SQLite
 * store, fills the header and sets up two RecyclerViews over lists this activity owns. It then
 * calls getDetailBoard, which posts a request to the API. parseJSONgetDetailBoard looks up the
 * returned id arrays in the local database, adds the matching rows to the lists and notifies the
 * adapters. Tapping an attendee opens DetailAttendeeActivity for that attendee alone.
 */
package com.norralix.eventsbox.boards;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.eventsbox.CustomView.SimpleDividerItemDecoration;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.attendees.DetailAttendeeActivity;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.RolesDAOImplem;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.model.Board;
import com.norralix.eventsbox.model.Roles;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoardDetailActivity extends AppCompatActivity {

    private Board board;
    /**
     * Taken from the "id_board" extra, and 0 when the extra is missing.
     */
    private int id_board;

    private RecyclerView recyclerUsers, recyclerRoles;
    private DetailBoardAttendeesAdapter attendeesAdapter;
    private RecyclerView.LayoutManager layoutManagerUsers;
    private DetailBoardRolesAdapter rolesAdapter;
    private RecyclerView.LayoutManager layoutManagerRoles;
    private LinearLayout layoutUsers, layoutRoles;

    /**
     * Both lists are handed to the adapters and only ever grow: parseJSONgetDetailBoard appends to
     * them and nothing clears them.
     */
    private final ArrayList<Attendee> arrayListUsers = new ArrayList<>();
    private final ArrayList<Roles> arrayListRoles = new ArrayList<>();

    private TextView title, desc, title1, title2;
    private ImageView close, imageBoard;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_board_detail);

        // Setting up of Toolbar
        Toolbar toolbar = findViewById(R.id.toolbarDetailboard);
        toolbar.setBackgroundColor(PreferencesNorralix.getColor(BoardDetailActivity.this));
        setSupportActionBar(toolbar);

        title = findViewById(R.id.title_board_detail);
        desc = findViewById(R.id.desc_board_detail);
        close = findViewById(R.id.detail_board_close);
        title1 = findViewById(R.id.detail_board_title1);
        title2 = findViewById(R.id.detail_board_title2);
        imageBoard = findViewById(R.id.detail_board_image);
        layoutRoles = findViewById(R.id.linear_detail_board_roles);
        layoutUsers = findViewById(R.id.linear_detail_board_users);
        recyclerUsers = findViewById(R.id.recycler_detail_board_users);
        recyclerRoles = findViewById(R.id.recycler_detail_board_roles);
        layoutManagerUsers = new LinearLayoutManager(this);
        layoutManagerRoles = new LinearLayoutManager(this);

        // get the board id from intent
        Intent intent = getIntent();
        // The board loaded with this id is used without a null check, both for the header and
        // later in getParams.
        id_board = intent.getIntExtra("id_board", 0);

        //getting board from sqlite
        board = new DAOFactory().createBoardsDAOImplem().selectBoard(EventDatabase.getInstance(BoardDetailActivity.this), id_board, getApplicationContext());

        title.setText(board.getName());
        desc.setText(board.getDesc());

        // A getPrivate() value of 0 selects the public texts and icon, and any other value selects
        // the private ones.
        if(board.getPrivate() == 0){
            title1.setText(getResources().getString(R.string.detail_board_public1));
            title2.setText(getResources().getString(R.string.detail_board_public2));
            imageBoard.setImageDrawable(getResources().getDrawable(R.drawable.ic_board_public));
        }else{
            title1.setText(getResources().getString(R.string.detail_board_private1));
            title2.setText(getResources().getString(R.string.detail_board_private2));
            imageBoard.setImageDrawable(getResources().getDrawable(R.drawable.ic_board_private));
        }

        attendeesAdapter = new DetailBoardAttendeesAdapter(this, arrayListUsers, new DetailBoardAttendeesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Attendee attendee) {

                // When the networking setting equals 2, a tap does nothing. Otherwise only an
                // attendee with a non-zero id is opened.
                if (PreferencesNorralix.getNetworkingActivated(getApplicationContext()) == 2) {

                } else {
                    if (attendee.getId() != 0) {

                        // The detail screen receives a list holding just this attendee, with index
                        // 0 and the single flag set to 1. The list travels as a Serializable
                        // extra, so its elements must serialise at runtime.
                        ArrayList<Attendee> list = new ArrayList<>();
                        list.add(attendee);

                        final Intent i = new Intent(getApplicationContext(), DetailAttendeeActivity.class);
                        final Bundle args = new Bundle();

                        i.putExtra("indexAttendee", 0);
                        i.putExtra("listaAttendees", list);
                        i.putExtra("single", 1);

                        i.putExtras(args);
                        startActivity(i);
                    }
                }
            }
        });

        recyclerUsers.setLayoutManager(layoutManagerUsers);
        recyclerUsers.addItemDecoration(new SimpleDividerItemDecoration(this));
        recyclerUsers.setAdapter(attendeesAdapter);

        rolesAdapter = new DetailBoardRolesAdapter(this, arrayListRoles);

        recyclerRoles.setLayoutManager(layoutManagerRoles);
        recyclerRoles.addItemDecoration(new SimpleDividerItemDecoration(this));
        recyclerRoles.setAdapter(rolesAdapter);

        // Turning nested scrolling off stops the two lists from handling scroll gestures
        // themselves and leaves scrolling to the enclosing layout.
        recyclerRoles.setNestedScrollingEnabled(false);
        recyclerUsers.setNestedScrollingEnabled(false);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Must run after both adapters are created, because the parser calls notifyDataSetChanged
        // on them.
        getDetailBoard();
    }


    private void getDetailBoard(){
        String url = "https://api.example/api/index.php";

        // Volley calls onResponse on the main thread, so the parser can update views directly. A
        // JSON error is only printed, and a network error is ignored, so in both cases the screen
        // keeps just the header.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    parseJSONgetDetailBoard(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            @Override
            protected Map<String, String> getParams() {
                // Form fields sent with the POST; the board id comes from the board loaded in
                // onCreate.
                Map<String, String> params = new HashMap<>();
                params.put("action", "board_get_allowed");
                params.put("board", String.valueOf( board.getId() ));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("os", "android");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * The response must hold an integer error and a string error_name, or getInt and getString
     * throw. Only error == 0 changes the screen. Its result must carry users and roles, each an
     * array of integer ids.
     */
    private void parseJSONgetDetailBoard(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if(error == 0){

            // getString returns the value's text whether result is a nested object or a
            // JSON-encoded string, so reparsing it works in both cases.
            JSONObject result = new JSONObject(jsonObject.getString("result"));

            String users = result.getString("users");
            String roles = result.getString("roles");

            JSONArray usersarray = new JSONArray(users);
            JSONArray rolesarray = new JSONArray(roles);

            // An empty array hides its section. Otherwise the section is shown and each id is
            // looked up in the local database.
            if(usersarray.length() == 0){
                layoutUsers.setVisibility(View.GONE);
            }else{
                layoutUsers.setVisibility(View.VISIBLE);

                for(int i=0; i<usersarray.length(); i++){

                    int id_ = usersarray.getInt(i);

                    Attendee a = new AttendeeDAOImplem().selectAttendee(EventDatabase.getInstance(getApplicationContext()), id_, getApplicationContext());
                    // Attendees that come back with id 0 are dropped. For users [5, 9] where 9
                    // returns id 0, only attendee 5 is listed, and the section can end up visible
                    // but empty.
                    if(a.getId() != 0){
                        arrayListUsers.add(a);
                    }
                }
                attendeesAdapter.notifyDataSetChanged();

            }

            if(rolesarray.length() == 0){
                layoutRoles.setVisibility(View.GONE);
            }else{
                layoutRoles.setVisibility(View.VISIBLE);
                for(int i=0; i<rolesarray.length(); i++){

                    int id_ = rolesarray.getInt(i);

                    Roles r = new RolesDAOImplem().selectRole(EventDatabase.getInstance(getApplicationContext()), id_, getApplicationContext());
                    // Roles whose colour is null are skipped in the same way, so the roles section
                    // can also be visible with fewer rows than ids.
                    if(r.getColor() != null) {
                        arrayListRoles.add(r);
                    }
                }
                rolesAdapter.notifyDataSetChanged();
            }
        }
    }
}
