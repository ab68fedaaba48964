/*
 * Shows the event's sessions one day and one room at a time, with arrow buttons stepping through
 * the distinct session dates and the stored rooms, plus an optional "my agenda" mode and a
 * single-category filter. On a first opening it runs a strict chain of POST requests: agenda,
 * speakers, sponsors, rooms, agenda categories, speed meeting sessions and meetings, boards,
 * exhibitors and documents. Each reply is parsed into the local database or into static lists
 * before the next request is sent; once the agenda has been opened, only the rooms are refreshed.
 * A network error in the chain jumps to loadAgendas, which reads the database into allAgendas,
 * rooms and days and calls updateData to fill the list that the adapter shows. Favourite toggles
 * post to a separate endpoint and change local preferences only when the server reports success.
 */
package com.norralix.eventsbox.agendaRooms;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.eventsbox.CustomView.SimpleDividerItemDecoration;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.agenda.Agenda;
import com.norralix.eventsbox.agenda.AgendaDAOImplem;
import com.norralix.eventsbox.agenda.AgendaSlotDAOImplem;
import com.norralix.eventsbox.agenda.CategoriaAgendaFilterAdapter;
import com.norralix.eventsbox.agenda.FilterAgendaActivity;
import com.norralix.eventsbox.agendaPopup.AgendaPopupActivity;
import com.norralix.eventsbox.api.AgendaAPI;
import com.norralix.eventsbox.api.IResult;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesFavs;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.BoardsDAOImplem;
import com.norralix.eventsbox.dao.CatAgendaDAOImplem;
import com.norralix.eventsbox.dao.CatSponsor2DAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.SpeakersDAOImplem;
import com.norralix.eventsbox.dao.SponsorDAOImplem;
import com.norralix.eventsbox.documents.doc.DocumentViewModel;
import com.norralix.eventsbox.exhibitor.CatExhibitorDAOImplem;
import com.norralix.eventsbox.exhibitor.ExhibitorDAOImplem;
import com.norralix.eventsbox.exhibitor2.ProductCatDAOImplem;
import com.norralix.eventsbox.exhibitor2.ProductDAOImplem;
import com.norralix.eventsbox.model.Board;
import com.norralix.eventsbox.model.CatAgenda;
import com.norralix.eventsbox.model.CatExhibitor;
import com.norralix.eventsbox.model.CatSponsor2;
import com.norralix.eventsbox.model.Document;
import com.norralix.eventsbox.model.Exhibitor;
import com.norralix.eventsbox.model.ExhibitorProductCat;
import com.norralix.eventsbox.model.Sort.SortAgenda;
import com.norralix.eventsbox.model.Speaker;
import com.norralix.eventsbox.model.Sponsor;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.speedMeetings.SPSession;
import com.norralix.eventsbox.speedMeetings.SpeedMeeting;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

/**
 * Most network and AsyncTask callbacks below check isAdded() and getActivity() before touching
 * views or context, because replies can arrive after the fragment has left its activity; when that
 * check fails, the chain simply stops at that link.
 */
public class MapAgendaRoomFragment extends Fragment {
    /**
     * Data access objects for the local tables that the download chain rewrites. All are created
     * in onCreateView from daoFactory and used with eventDatabase, so none of them can be used
     * before the view has been created.
     */
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    private AgendaDAOImplem agendaDAOImplem;
    private AgendaSlotDAOImplem agendaSlotDAOImplem;
    private CatAgendaDAOImplem catAgendaDAOImplem;
    private SpeakersDAOImplem speakersDAOImplem;
    private BoardsDAOImplem boardsDAOImplem;
    private SponsorDAOImplem sponsorDAOImplem;
    private CatSponsor2DAOImplem catSponsor2DAOImplem;
    private ExhibitorDAOImplem exhibitorDAOImplem;
    private CatExhibitorDAOImplem catExhibitorDAOImplem;
    private AgendaRoomDAOImplem agendaRoomDAOImplem;
    private ProductDAOImplem productDAOImplem;
    private ProductCatDAOImplem productCatDAOImplem;
    private AttendeeDAOImplem attendeeDAOImplem;


    /**
     * Sends the agenda and agenda-category requests. Its replies come back through
     * mResultCallback, so that callback has to exist before this object is built.
     */
    private AgendaAPI agendaAPI;
    /**
     * Scoped to this fragment; parseJSONgetDocuments uses it to replace the stored documents of
     * the current event.
     */
    private DocumentViewModel documentViewModel;

    /**
     * loadAgendas hides the spinner and shows the header once it has read the stored data.
     */
    private SpinKitView spinKitView;
    private LinearLayout headerView;
    private EmptyPage emptyPage;

    private TextView date_text;
    private ImageView date_left;
    private ImageView date_right;
    private LinearLayout date_container;


    private TextView room_text;
    private ImageView room_left;
    private ImageView room_right;
    private LinearLayout room_container;


    /**
     * Id of the one category filter in force, where 0 means no category filter. It is set from the
     * filter screen's result and reset to 0 by the filter row's close button.
     */
    int idCatAgenda = 0;
    /**
     * Index into days of the day on display. The arrows change it by one, and updateData hides the
     * arrow at each end of the range, so taps keep it between 0 and days.size()-1.
     */
    int day_selected = 0;
    /**
     * Distinct session dates as text, in the order they first appear in allAgendas. loadAgendas
     * rebuilds the list, and updateData parses each entry with the pattern yyyy-MM-dd for the
     * header.
     */
    final ArrayList<String> days = new ArrayList<>();

    /**
     * Index into rooms of the room on display. The room arrows move it one step at a time, under
     * the same end rule as day_selected.
     */
    int room_selected = 0;
    /**
     * Rooms read from the local table by loadAgendas, in the order the DAO returns them.
     * updateData matches sessions to the selected room by its id_room.
     */
    final ArrayList<AgendaRoom> rooms = new ArrayList<>();


    private RecyclerView recyclerView;
    private AgendaRoomAdapter agendaRoomAdapter;

    /**
     * Menu inflated in onPrepareOptionsMenu. It is null until that runs, which is why loadAgendas
     * checks it before changing the filter item.
     */
    private Menu myMenu;

    /**
     * 1 restricts the list to sessions that are the user's own or marked as favourite; 0 shows
     * all. The value is sent to the filter screen and read back from its result.
     */
    private int my_agenda = 0;

    private RecyclerView.LayoutManager lManagerFilter;
    private CategoriaAgendaFilterAdapter categoriaAgendaFilterAdapter;
    /**
     * Filter row holding the chosen category and a close button. It is visible exactly while
     * idCatAgenda is non-zero: every place that sets a category shows it, and every place that
     * resets the id hides it.
     */
    private LinearLayout linearLayoutFilter;
    private RecyclerView recyclerSub;
    private ImageButton imageButton;
    /**
     * Categories from the local table; only their count is used here, to decide whether the filter
     * menu item is visible. loadAgendas replaces this list object rather than refilling it.
     */
    private ArrayList<CatAgenda> catAgendaArrayList = new ArrayList<>();


    /**
     * Every stored session, unfiltered. updateData filters this list again on each change of day,
     * room, mode or category.
     */
    private final ArrayList<Agenda> allAgendas = new ArrayList<>();
    /**
     * The filtered list handed to AgendaRoomAdapter. The adapter holds this very object, so the
     * list is only cleared and refilled, never reassigned, and notifyDataSetChanged is needed
     * after each refill.
     */
    private final ArrayList<Agenda> agendas = new ArrayList<>();

    /**
     * Receives AgendaAPI replies and routes them by request type; it stays null until
     * initVolleyCallback runs.
     */
    private IResult mResultCallback = null;




    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);


        // Without this call the host never calls onPrepareOptionsMenu or onOptionsItemSelected for
        // this fragment.
        setHasOptionsMenu(true);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The menu is cleared and inflated again on every call, so items from earlier calls do not
        // pile up, and myMenu then points at the fresh instance.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.map_agenda,menu);
        myMenu = menu;

        // The "my" and "all" items start hidden. The filter item shows only once categories exist,
        // and catAgendaArrayList stays empty until loadAgendas has run.
        myMenu.findItem(R.id.menu_agenda_all).setVisible(false);
        myMenu.findItem(R.id.menu_agenda_my).setVisible(false);
        myMenu.findItem(R.id.menu_agenda_filter).setVisible(catAgendaArrayList.size() != 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // The "my" and "all" items swap visibility so that only the item which would change the
        // mode is offered. The list is then filtered again with the new my_agenda value.
        if (id == R.id.menu_agenda_my) {
            myMenu.findItem(R.id.menu_agenda_my).setVisible(false);
            myMenu.findItem(R.id.menu_agenda_all).setVisible(true);
            my_agenda= 1;
            updateData();

        } else if (id == R.id.menu_agenda_all){
            myMenu.findItem(R.id.menu_agenda_my).setVisible(true);
            myMenu.findItem(R.id.menu_agenda_all).setVisible(false);
            my_agenda= 0;
            updateData();

        }else if (id == R.id.menu_agenda_filter){

            // The filter screen receives the current mode and category so it can show them.
            // Request code 4 is the code that onActivityResult checks for.
            Intent intent = new Intent(getActivity(), FilterAgendaActivity.class);
            intent.putExtra("my_agenda",my_agenda);
            intent.putExtra("show_meetings",false);
            intent.putExtra("cat_selected",idCatAgenda);
            intent.putExtra("hide_meetings",true);
            startActivityForResult(intent, 4);
        }

        // The superclass is called for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result from the filter screen, started with code 4, changes the
        // filters; a cancelled screen leaves them as they were.
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            if(data.hasExtra("catSelected"))
            {
                // A chosen category becomes the only entry of a one-item list shown in the
                // horizontal filter row, and its id becomes the category filter.
                CatAgenda catSelected = (CatAgenda) data.getSerializableExtra("catSelected");

                ArrayList<CatAgenda> list = new ArrayList<>();
                list.add(catSelected);
                idCatAgenda = catSelected.getId();
                linearLayoutFilter.setVisibility(View.VISIBLE);
                categoriaAgendaFilterAdapter = new CategoriaAgendaFilterAdapter(list,getActivity());

                recyclerSub.setAdapter(categoriaAgendaFilterAdapter);

            }else
            {
                // A result without a category removes the category filter and hides the row.
                idCatAgenda = 0;
                linearLayoutFilter.setVisibility(View.GONE);

            }

            // The mode also comes back from the filter screen. It defaults to all sessions (0)
            // when the extra is absent.
            my_agenda = data.getIntExtra("my_agenda",0);

            updateData();


        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {



        View root= inflater.inflate(R.layout.fragment_map_agenda_room, container, false);






        // Must run before AgendaAPI is created, because the callback is passed to its constructor
        // and would otherwise still be null.
        initVolleyCallback();

        agendaAPI = new AgendaAPI(mResultCallback, getActivity());
        documentViewModel = ViewModelProviders.of(this).get(DocumentViewModel.class);


        spinKitView = (SpinKitView) root.findViewById(R.id.spin_kit_agenda);

        headerView = (LinearLayout) root.findViewById(R.id.header_view);


        emptyPage = (EmptyPage) root.findViewById(R.id.no_agendas);






        // The day and room header stays hidden until loadAgendas has read the data.
        headerView.setVisibility(View.GONE);


        date_text = (TextView) root.findViewById(R.id.date_text);
        date_left = (ImageView) root.findViewById(R.id.date_left);
        date_right = (ImageView) root.findViewById(R.id.date_right);
        date_container = (LinearLayout) root.findViewById(R.id.date_container);


        room_text = (TextView) root.findViewById(R.id.room_text);
        room_left = (ImageView) root.findViewById(R.id.room_left);
        room_right = (ImageView) root.findViewById(R.id.room_right);
        room_container = (LinearLayout) root.findViewById(R.id.room_container);


        // The texts are blanked so that nothing shows until updateData fills them.
        date_text.setText("");
        room_text.setText("");

        // The date bar takes the event colour stored in preferences.
        date_container.setBackgroundColor(PreferencesNorralix.getColor(getContext()));


        // Every DAO comes from one factory, and all of them are used with the same eventDatabase
        // instance obtained here.
        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(getActivity());
        agendaSlotDAOImplem = daoFactory.createAgendaSlotDAOImplem();
        agendaDAOImplem = daoFactory.createAgendaDAOImplem();
        catAgendaDAOImplem = daoFactory.createCatAgendaDAOImplem();

        speakersDAOImplem = daoFactory.createSpeakerDAOImplem();
        boardsDAOImplem = daoFactory.createBoardsDAOImplem();
        sponsorDAOImplem = daoFactory.createSponsorDAOImplem();
        catSponsor2DAOImplem = daoFactory.createCatSponsor2DAOImplem();

        exhibitorDAOImplem = daoFactory.createExhibitorDAOImplem();
        catExhibitorDAOImplem = daoFactory.createCatExhibitorDAOImplem();

        agendaRoomDAOImplem = daoFactory.createAgendaRoomDAOImplem();

        productDAOImplem = daoFactory.createProductDAOImplem();
        productCatDAOImplem = daoFactory.createProductCatDAOImplem();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();


        // Each arrow moves its index by one and filters again. updateData makes the arrow at the
        // end of its range invisible, which keeps the index inside the list.
        date_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                day_selected--;
                updateData();
            }
        });

        date_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                day_selected++;
                updateData();
            }
        });


        room_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                room_selected--;
                updateData();
            }
        });

        room_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                room_selected++;
                updateData();
            }
        });




        recyclerView = root.findViewById(R.id.recycler_agenda_room);
        // Tapping a row opens the session popup with the Agenda as an extra. Tapping a bookmark
        // sends the server the opposite of the current favourite state.
        agendaRoomAdapter = new AgendaRoomAdapter(agendas, getActivity(), new AgendaRoomAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Agenda agendaSelected) {
                Intent intent = new Intent(getActivity(), AgendaPopupActivity.class);
                intent.putExtra("agenda",agendaSelected);

                startActivity(intent);
            }

            @Override
            public void onBookmarkClick(Agenda agendaSelected) {
                // A favourite value of 1 means set, so the session is cleared with 0; any other
                // value is set with 1.
                if(agendaSelected.getFavorite(getActivity()) == 1)
                {
                    changeFav(0,  agendaSelected);
                }else
                {
                    changeFav(1,  agendaSelected);
                }
            }
        });
        // Rows are laid out vertically with a divider between them.
        recyclerView.setAdapter(agendaRoomAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));


        linearLayoutFilter = (LinearLayout) root.findViewById(R.id.layoutFilterAgenda);
        imageButton = (ImageButton) root.findViewById(R.id.hideFilterAgenda);
        // The category row stays hidden until a category is chosen on the filter screen.
        linearLayoutFilter.setVisibility(View.GONE);

        recyclerSub = (RecyclerView) root.findViewById(R.id.listFilterAgenda);
        // The filter row scrolls horizontally; onActivityResult only ever gives it a single chosen
        // category.
        lManagerFilter = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerSub.setLayoutManager(lManagerFilter);

        // Closing the filter row drops the category filter but keeps the current my_agenda mode.
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearLayoutFilter.setVisibility(View.GONE);
                idCatAgenda = 0;
                updateData();
            }
        });



        // Once the agenda has been opened only the rooms are refreshed; otherwise the full download chain starts
        if(PreferencesApp.getAgendaOpen(getActivity()))
        {
            getAgendaRooms();
        }else
        {
            agendaAPI.getAgenda();
        }


        return root;
    }

    /**
     * Asks the server to set (1) or clear (0) the favourite state of one session. The local
     * favourite store changes only after parseChangeFav reads error code 0 from the reply.
     */
    public void changeFav(final int fav,final  Agenda agendaSelected)
    {


        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.service.example/api/favorites.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply is ignored once the fragment has left its activity, because
                        // parsing needs the activity for preferences and toasts.
                        if (isAdded() && getActivity() != null) {
                            try {
                                parseChangeFav(response,fav,agendaSelected);
                            } catch (JSONException | IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded() && getActivity() != null) {
                            // Any network failure is reported as a lack of connection, and the
                            // local favourite state stays unchanged.
                            Toast.makeText(getActivity(),getResources().getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
                        }



                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();


                // Form fields of the POST: type "session" marks the content id as an agenda
                // session, and set carries the requested state.
                params.put("action", "set");
                params.put("os", "android");
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("type", "session");
                params.put("set", String.valueOf(fav));
                params.put("content", String.valueOf(agendaSelected.getId()));



                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);

    }

    /**
     * Reads the nested error object. Code 0 means the server accepted the change; any other code
     * shows the server's message as a toast.
     */
    public void parseChangeFav(String response,int fav,Agenda agendaSelected) throws JSONException, IOException {


        JSONObject jsonObject;



        jsonObject = new JSONObject(response);

        // getJSONObject and getInt throw when "error" or its "code" is missing, so such a reply
        // leaves the preferences untouched and the caller only logs the exception.
        int error = jsonObject.getJSONObject("error").getInt("code");
        String error_announcement = jsonObject.getJSONObject("error").getString("message");


        if(error == 0)
        {

            // The local favourite store mirrors the value just sent: 0 removes the session id, and
            // any other value adds it.
            if(fav == 0)
            {
                PreferencesFavs.deleteFavoriteSession(getActivity(), agendaSelected.getId());

            }else
            {
                PreferencesFavs.addFavoriteSession(getActivity(), agendaSelected.getId());

            }

            // Redraws every row so the bookmark reflects the new state. The filtered list itself
            // is not rebuilt here, so membership in my-agenda mode changes only on the next
            // updateData.
            agendaRoomAdapter.notifyDataSetChanged();

        }else
        {

            Toast.makeText(getActivity(),error_announcement,Toast.LENGTH_SHORT).show();
        }



    }

    @Override
    public void onResume() {
        super.onResume();

        // On returning to this screen, sessions are read again from the database and filtered, but
        // only once a first load has filled both days and allAgendas; the days list itself is not
        // rebuilt here.
        if(!days.isEmpty())
        {
            if(!allAgendas.isEmpty())
            {
                allAgendas.clear();
                allAgendas.addAll(agendaDAOImplem.select(eventDatabase,getActivity()));
                updateData();
            }
        }


    }






    //GET ROOMS

    private void getAgendaRooms() {
        // Without a stored token no rooms are requested, and the list is built from whatever the
        // database already holds.
        if(PreferencesNorralix.getToken(getActivity()).equals(""))
        {
            loadAgendas();
        }else
        {
            // Rooms are requested for the current event in the device language. The reply is
            // parsed off the main thread by parseAgendaRooms.
            StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.service.example/api/index.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if(isAdded())
                            {
                                if (getActivity()!=null){
                                    new parseAgendaRooms().execute(response);
                                }
                            }


                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if(isAdded())
                            {
                                if (getActivity() != null){


                                    // A failed room request still shows the agenda from stored
                                    // data, and the chain ends here.
                                    loadAgendas();
                                }
                            }



                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("action", "get_room_all");
                    params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                    params.put("token", PreferencesNorralix.getToken(getContext()));
                    params.put("lang", Locale.getDefault().getLanguage());
                    params.put("api_key","YOUR_API_KEY");


                    return params;
                }
            };
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);

        }
    }



    /**
     * The "results" member is an object whose values are rooms, so it is walked by key rather than
     * by index. Each room is written to the table as soon as it is read.
     */
    private void parseJSONgetAgendaRooms(String response) throws JSONException {;

        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        if(error == 0)
        {

            JSONObject results = jsonObject.getJSONObject("results");

            // Rooms are inserted in the iteration order of the JSON object's keys.
            Iterator<String> keys = results.keys();
            while(keys.hasNext()){
                String key = keys.next();

                final JSONObject object = results.getJSONObject(key);




                AgendaRoom agendaRoom = new AgendaRoom(object);

                agendaRoomDAOImplem.insert(agendaRoom, eventDatabase, getActivity());


            }
        }




    }

    /**
     * Replaces the stored rooms on a worker thread, then continues the chain on the main thread.
     */
    private class parseAgendaRooms extends AsyncTask<String, String, String>{

        @Override
        protected String doInBackground(String... params) {
            try {

                // The table is emptied before parsing, so a reply that fails part way leaves only
                // the rooms inserted before the failure. The chain continues either way.
                agendaRoomDAOImplem.delete(eventDatabase,getActivity());

                parseJSONgetAgendaRooms(params[0]);

            } catch (JSONException e) {
                e.printStackTrace();

            }


            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (isAdded()){
                if (getActivity() != null){

                    // Branch point between the two start paths. When the agenda has been opened
                    // before, the room refresh ends in loadAgendas; on a first run the chain goes
                    // on to the agenda categories.
                    if(PreferencesApp.getAgendaOpen(getActivity()))
                    {
                        loadAgendas();
                    }else
                    {
                        agendaAPI.getCategoriesAgenda();
                    }

                }
            }
        }
    }



    /**
     * Builds the listener passed to AgendaAPI. Successful replies go by request type to the
     * background parser for that type; any other type is ignored.
     */
    void initVolleyCallback(){
        mResultCallback = new IResult() {


            @Override
            public void notifySuccess(String requestType,final String response) throws JSONException {

                // "cat_agenda_get" leads on to the speed meetings through parseCatAgenda, and
                // "agenda_get" leads on to the speakers through parseAgenda.
                switch (requestType) {
                    case "cat_agenda_get":
                        if(isAdded())
                        {
                            if (getActivity()!=null){
                                new parseCatAgenda().execute(response);
                            }
                        }

                        break;
                    case "agenda_get":
                        if(isAdded())
                        {
                            if (getActivity()!=null){

                                new parseAgenda().execute(response);

                            }
                        }

                        break;
                }



            }
            @Override
            public void notifyError(String requestType,VolleyError error) {
                if(isAdded())
                {
                    if (getActivity() != null){


                        // Any AgendaAPI failure, whatever the request, ends the chain and shows
                        // the stored data.
                        loadAgendas();
                    }
                }

            }
        };
    }

    /**
     * Link after the agenda in the first-run chain: requests every speaker of the event. The reply
     * goes to parseSpeakers, and a network error goes to loadAgendas.
     */
    private void getSpeakers() {



        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.service.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(isAdded())
                        {
                            if (getActivity() != null){


                                new parseSpeakers().execute(response);
                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(isAdded())
                        {
                            if (getActivity() != null){


                                loadAgendas();
                            }
                        }

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();


                // Request fields: the event id and token from preferences, plus the device
                // language code.
                params.put("action", "speaker_get_all_static");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("api_key","YOUR_API_KEY");



                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);

    }



    /**
     * Collects all speakers in memory before touching the table, so a reply that throws during
     * parsing leaves the stored speakers intact.
     */
    private void parseJSONgetSpeakers(String response) throws JSONException {;

        JSONObject jsonObject = new JSONObject(response);

        // A non-zero error code leaves the list empty, yet the delete below still runs, so the
        // stored speakers are removed without replacement.
        int error = jsonObject.getInt("error");
        ArrayList<Speaker> speakers = new ArrayList<Speaker>();
        if(error == 0)
        {
            JSONArray objects = jsonObject.getJSONArray("results");
            for(int i = 0; i<objects.length();i++)
            {
                final JSONObject object = objects.getJSONObject(i);





                Speaker speaker = new Speaker(object,i);

                speakers.add(speaker);


            }
        }
        // The delete and the inserts both run on the worker thread of parseSpeakers.
        speakersDAOImplem.delete(eventDatabase,getActivity());
        for(Speaker speaker : speakers)
        {
            speakersDAOImplem.insert(speaker, eventDatabase, getActivity());
        }




    }

    private class parseSpeakers extends AsyncTask<String, String, String>{

        @Override
        protected String doInBackground(String... params) {
            try {

                // Speakers are replaced once the response parses; if the parse fails, the stored
                // speakers are kept and the chain stops.
                parseJSONgetSpeakers(params[0]);
                return "ok";

            } catch (JSONException e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if(isAdded())
            {
                if (getActivity()!=null){


                    // null means the reply could not be parsed, so the chain stops and stored data
                    // is shown; otherwise the sponsors are fetched next.
                    if(s == null)
                    {
                        loadAgendas();
                    }else
                    {
                        getSponsors();
                    }
                }
            }


        }
    }

    /**
     * Requests the sponsors together with their categories. parseSponsors moves on to the rooms
     * afterwards, while a network error stops the chain at loadAgendas.
     */
    private void getSponsors() {


        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.service.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if(isAdded())
                        {
                            if (getActivity()!=null){

                                new parseSponsors().execute(response);
                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(isAdded())
                        {
                            if (getActivity() != null){


                                loadAgendas();
                            }
                        }

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();


                params.put("action", "sponsor_get_all_static");
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("api_key","YOUR_API_KEY");

                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);

    }



    /**
     * Both tables are emptied only after error, error_name, total, results and categories have
     * been read. getString, getInt and getJSONArray throw on a missing key, so such a reply
     * changes nothing, and neither does a non-zero error code.
     */
    private void parseJSONgetSponsors(String response) throws JSONException {;

        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");
        if(error == 0)
        {
            JSONArray objects = jsonObject.getJSONArray("results");
            JSONArray categories = jsonObject.getJSONArray("categories");
            sponsorDAOImplem.delete(eventDatabase,getActivity());
            catSponsor2DAOImplem.delete(eventDatabase,getActivity());
            for(int i = 0; i<objects.length();i++)
            {
                final JSONObject object = objects.getJSONObject(i);


                Sponsor sponsor = new Sponsor(object,i);

                sponsorDAOImplem.insert(sponsor, eventDatabase, getActivity());
            }

            for(int i = 0; i<categories.length();i++)
            {
                final JSONObject object = categories.getJSONObject(i);

                // Categories are built field by field. A missing field throws and stops the loop,
                // so only the categories inserted before it remain.
                int id = object.getInt("id");
                String name = object.getString("name");
                String color = object.getString("color");
                int columns = object.getInt("columns");

                CatSponsor2 catSponsor2 = new CatSponsor2();
                catSponsor2.setId(id);
                catSponsor2.setName(name);
                catSponsor2.setColumns(columns);
                catSponsor2.setColor(color);
                // Order is the 1-based position in the reply: the third category gets order 3.
                catSponsor2.setOrder(i+1);

                catSponsor2DAOImplem.insert(catSponsor2, eventDatabase, getActivity());
            }
        }




    }

    /**
     * Parses the sponsors on a worker thread; whatever the outcome, the chain moves on to the
     * rooms.
     */
    private class parseSponsors extends AsyncTask<String, String, String>{

        @Override
        protected String doInBackground(String... params) {
            try {


                // Sponsors and sponsor categories are cleared together, since the same response
                // refills both, once its error code and arrays are read.
                parseJSONgetSponsors(params[0]);

            } catch (JSONException e) {
                e.printStackTrace();

            }


            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if(isAdded())
            {
                if (getActivity()!=null){


                    // Without a stored token, getAgendaRooms goes straight to loadAgendas, so the
                    // categories, speed meetings, boards, exhibitors and documents are only
                    // fetched when a token exists.
                    getAgendaRooms();
                }
            }


        }
    }

    /**
     * Requests the exhibitors with their categories and product categories. parseExhibitors parses
     * the reply and then asks for the documents.
     */
    private void getExhibitors() {








        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.service.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Same guard as the other listeners, with the two checks in the reverse
                        // order.
                        if(getActivity() != null)
                        {
                            if(isAdded())
                            {

                                new parseExhibitors().execute(response);
                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(isAdded())
                        {
                            if (getActivity() != null){


                                loadAgendas();
                            }
                        }

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();


                params.put("action", "exhibitor_get_all");
                params.put("api_key","YOUR_API_KEY");
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());





                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);

    }



    /**
     * All four tables are emptied only after error, error_name and the three arrays have been
     * read; getJSONArray throws on a missing array, so a reply lacking any of them changes
     * nothing.
     */
    private void parseJSONgetExhibitors(String response) throws JSONException {;

        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        if(error == 0)
        {
            JSONArray objects = jsonObject.getJSONArray("results");
            JSONArray categories = jsonObject.getJSONArray("categories");
            JSONArray categories_product = jsonObject.getJSONArray("categories_product");
            exhibitorDAOImplem.delete(eventDatabase,getActivity());
            catExhibitorDAOImplem.delete(eventDatabase,getActivity());
            productDAOImplem.delete(eventDatabase,getActivity());
            productCatDAOImplem.delete(eventDatabase,getActivity());
            // Product categories are stored before exhibitors, and exhibitors before the exhibitor
            // categories.
            for(int i=0; i< categories_product.length();i++)
            {
                JSONObject object = categories_product.getJSONObject(i);
                ExhibitorProductCat exhibitorProductCat = new ExhibitorProductCat(object,i);
                productCatDAOImplem.insert(exhibitorProductCat,eventDatabase,getActivity());
            }
            for(int i = 0; i<objects.length();i++)
            {
                final JSONObject object = objects.getJSONObject(i);




                // Each exhibitor is built from the whole reply as well as its own entry, and
                // receives the product DAO, the attendee DAO and the database.
                Exhibitor exhibitor = new Exhibitor(jsonObject,object,i,productDAOImplem,attendeeDAOImplem,eventDatabase,getActivity());

                exhibitorDAOImplem.insert(exhibitor, eventDatabase, getActivity());


            }

            for(int i = 0; i<categories.length();i++)
            {
                final JSONObject object = categories.getJSONObject(i);


                CatExhibitor catExhibitor = new CatExhibitor(object,i);

                catExhibitorDAOImplem.insert(catExhibitor, eventDatabase, getActivity());
            }
        }




    }

    /**
     * Runs the exhibitor parse on a worker thread, then fetches the documents whatever the parse
     * outcome.
     */
    private class parseExhibitors extends AsyncTask<String, String, String>{

        @Override
        protected String doInBackground(String... params) {
            try {


                // Exhibitors, their categories, products and product categories are all emptied
                // once the response's error code and arrays are read.
                parseJSONgetExhibitors(params[0]);

            } catch (JSONException e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if(isAdded())
            {
                if (getActivity()!=null){


                    getDocuments();
                }
            }


        }
    }

    /**
     * Last request of the first-run chain; both its reply and its failure end in loadAgendas.
     */
    private void getDocuments() {








        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.service.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {

                        if(isAdded())
                        {
                            if (getActivity()!=null){


                                try {
                                    // The documents of the current event are replaced once the
                                    // reply parses, on the main thread. The agenda is then shown
                                    // even if parsing threw.
                                    parseJSONgetDocuments(response);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                loadAgendas();

                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if(isAdded())
                        {
                            if (getActivity() != null){


                                loadAgendas();
                            }
                        }

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();


                params.put("action", "document_get_all");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os","android");








                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);

    }

    /**
     * Documents whose getMy() is 2 are left out. The event's stored documents are deleted whenever
     * the reply parses past error_name, even with a non-zero error code, but new ones are inserted
     * only on code 0.
     */
    private void parseJSONgetDocuments(String response) throws JSONException {;

        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        ArrayList<Document> documents = new ArrayList<Document>();
        if(error == 0)
        {


            JSONArray objects = jsonObject.getJSONArray("results");
            for(int i = 0; i<objects.length();i++)
            {
                final JSONObject object = objects.getJSONObject(i);


                Document document = new Document(object,i,getActivity());

                if(document.getMy()!= 2)
                {
                    documents.add(document);
                }



            }

        }
        // Deletion is by event id, so documents of other events stay stored.
        documentViewModel.deleteAllEvent(PreferencesNorralix.getIdEvent(getActivity()));
        if(error == 0)
        {
            documentViewModel.insertAll(documents);
        }




    }




    /**
     * Fetches the event's board channels after the speed meeting list. parseBoardsTask parses the
     * boards and then moves on to the exhibitors.
     */
    private void getNewBoards() {


        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.service.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {



                        if(isAdded())
                        {
                            if (getActivity()!=null){

                                // The board table is emptied on the main thread before the worker
                                // parses, so a reply with an error code, or one that fails to
                                // parse, leaves no boards stored.
                                boardsDAOImplem.delete(eventDatabase,getActivity());


                                new MapAgendaRoomFragment.parseBoardsTask().execute(response);

                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if(isAdded())
                        {
                            if (getActivity() != null){


                                loadAgendas();
                            }
                        }

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();


                params.put("action", "board_get_channels");
                params.put("event",String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token",PreferencesNorralix.getToken(getActivity()));
                params.put("os", "android");



                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);

    }



    /**
     * Builds one board per result, passing its position in the reply; error, error_name and total
     * must all be present before any board is inserted.
     */
    private void parseJSONgetNewBoards(String response) throws JSONException {;

        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");
        if(error == 0)
        {
            JSONArray objects = jsonObject.getJSONArray("results");
            // "last" is read once and shared by every board built below. getJSONObject throws if
            // it is missing, before any board is inserted.
            JSONObject last = jsonObject.getJSONObject("last");
            for(int i = 0; i<objects.length();i++)
            {
                final JSONObject object = objects.getJSONObject(i);


                Board board = new Board(object,last,null,null,getActivity(),i);

                boardsDAOImplem.insert(board, eventDatabase, getActivity());
            }

        }else
        {
            // Parsing runs on a background thread; the toast must be shown on the UI thread
            final Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, error_name, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }





    }

    /**
     * Parses the boards on a worker thread, then continues with the exhibitors whatever the
     * outcome.
     */
    public class parseBoardsTask extends AsyncTask<String, String, String>
    {

        @Override
        protected String doInBackground(String... params) {


            try {
                parseJSONgetNewBoards(params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }


            return null;
        }




        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if(isAdded())
            {
                if (getActivity() != null){


                    getExhibitors();
                }
            }

        }
    }

    /**
     * Writes each session as soon as it is parsed; the Agenda constructor also receives the slot
     * DAO and the database.
     */
    public void parseJsongetAgenda(String response) throws JSONException, ParseException {


        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        if(error == 0)
        {
            JSONArray objects = jsonObject.getJSONArray("results");
            for(int i = 0; i<objects.length();i++)
            {
                final JSONObject object = objects.getJSONObject(i);

                Agenda agenda = new Agenda(object,i,eventDatabase,agendaSlotDAOImplem,getActivity());


                agendaDAOImplem.insert(agenda, eventDatabase, getActivity());
            }

            // Agenda categories are replaced only when the reply carries "tracks"; otherwise the
            // stored categories stay as they were.
            if(jsonObject.has("tracks"))
            {
                catAgendaDAOImplem.delete(eventDatabase,getActivity());
                objects = jsonObject.getJSONArray("tracks");
                for(int i=0; i< objects.length();i++)
                {
                    final JSONObject object = objects.getJSONObject(i);

                    CatAgenda catAgenda = new CatAgenda(object,i);

                    catAgendaDAOImplem.insert(catAgenda, eventDatabase, getActivity());

                }
            }


        }



    }

    /**
     * Builds all categories in memory, then deletes the table and inserts them again on the
     * calling worker thread.
     */
    public void parseJsongetCategoriesAgenda(String response) throws JSONException {


        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        ArrayList<CatAgenda> catAgendas = new ArrayList<CatAgenda>();
        if(error == 0)
        {
            JSONArray objects = jsonObject.getJSONArray("results");
            for(int i = 0; i<objects.length();i++)
            {
                final JSONObject object = objects.getJSONObject(i);


                CatAgenda catAgenda = new CatAgenda(object,i);
                catAgendas.add(catAgenda);
            }

        }
        catAgendaDAOImplem.delete(eventDatabase,getActivity());
        for(CatAgenda catAgenda : catAgendas)
        {
            catAgendaDAOImplem.insert(catAgenda, eventDatabase, getActivity());
        }


    }


    /**
     * Parses the agenda categories on a worker thread.
     */
    private class parseCatAgenda extends AsyncTask<String, String, String>{

        @Override
        protected String doInBackground(String... params) {
            try {


                // Categories are replaced once the response parses. If the response reports an
                // error, none remain and the filter menu item is hidden. If it fails to parse, the
                // stored categories are kept and the chain stops.
                parseJsongetCategoriesAgenda(params[0]);
                return "ok";
            } catch (JSONException e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(isAdded())
            {
                if (getActivity() != null){

                    // A reply that could not be parsed ends the chain at loadAgendas; otherwise
                    // the speed meeting sessions come next.
                    if(s == null)
                    {
                        loadAgendas();
                    }else
                    {
                        getSpeedMeetingSessions();
                    }
                }
            }

        }
    }

    /**
     * Handles the agenda reply, which is the first link of the first-run chain.
     */
    private class parseAgenda extends AsyncTask<String, String, String>{

        @Override
        protected String doInBackground(String... params) {
            try {


                // Sessions and their slots are emptied before parsing, so a reply that fails part
                // way leaves only the sessions inserted before the failure. Speakers are fetched
                // next in every case.
                agendaDAOImplem.delete(eventDatabase,getActivity());
                agendaSlotDAOImplem.delete(eventDatabase,getActivity());


                parseJsongetAgenda(params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(isAdded())
            {
                if (getActivity() != null){

                    getSpeakers();
                }
            }

        }
    }

    //SPEEDMEETINGS
    private void getSpeedMeetingSessions() {

        // The reply is handed to parseSpeedMeetingSessions, and a network error stops the chain at
        // loadAgendas.
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.service.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(isAdded())
                        {
                            if (getActivity()!=null){

                                new MapAgendaRoomFragment.parseSpeedMeetingSessions().execute(response);
                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(isAdded())
                        {
                            if (getActivity() != null){


                                loadAgendas();
                            }
                        }

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // Multi-role users get a different action name; the other fields sent are the
                // same.
                if(PreferencesNorralix.getMultiRol(getActivity()))
                {
                    params.put("action", "mm_get_sessions_multi");
                }else
                {
                    params.put("action", "mm_get_sessions");
                }


                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));

                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);

    }

    /**
     * doInBackground returns the reply unchanged, so the parsing itself happens in onPostExecute
     * on the main thread.
     */
    public class parseSpeedMeetingSessions extends AsyncTask<String, String, String>
    {

        @Override
        protected String doInBackground(String... params) {
            return params[0];
        }




        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The speed meeting sessions live in a static list on MapNorralixActivity. It is
            // emptied here, on the main thread, before the new results are added.
            MapNorralixActivity.meeting_sessions.clear();
            try {
                parseJSONgetSpeedMeetingSessions(s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(isAdded())
            {
                if (getActivity() != null){

                    getSpeedMeetingList();
                }
            }

        }
    }

    /**
     * Adds one SPSession per result to the static list emptied just before the call. A non-zero
     * error code leaves that list empty.
     */
    private void parseJSONgetSpeedMeetingSessions(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if(error == 0)
        {
            JSONArray objects = jsonObject.getJSONArray("results");

            for(int i=0; i<objects.length();i++)
            {
                JSONObject object = objects.getJSONObject(i);
                // Each session is built with the activity as context, read here on the main
                // thread.
                SPSession spSession = new SPSession(object,getActivity());

                MapNorralixActivity.meeting_sessions.add(spSession);
            }

        }

    }

    /**
     * Fetches the user's speed meetings. A reply leads on to the boards, and a failure leads to
     * loadAgendas.
     */
    private void getSpeedMeetingList() {

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.service.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(isAdded())
                        {
                            if (getActivity()!=null){

                                try {
                                    // The meetings list is also static on MapNorralixActivity. It
                                    // is emptied and refilled on the main thread, and the chain
                                    // moves on to boards whether or not parsing succeeded.
                                    MapNorralixActivity.my_meetings.clear();
                                    parseJSONgetSpeedMeetingList(response);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                getNewBoards();
                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(isAdded())
                        {
                            if (getActivity() != null){


                                loadAgendas();
                            }
                        }

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();


                // Only the event id and the token are sent with this action.
                params.put("action", "mm_get_meetings");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));

                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);

    }

    /**
     * Adds each meeting to the static list on MapNorralixActivity; nothing is added when the error
     * code is non-zero.
     */
    private void parseJSONgetSpeedMeetingList(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if(error == 0)
        {
            JSONArray objects = jsonObject.getJSONArray("results");

            for(int i=0; i<objects.length();i++)
            {
                JSONObject object = objects.getJSONObject(i);


                SpeedMeeting speedMeeting = new SpeedMeeting(object);

                MapNorralixActivity.my_meetings.add(speedMeeting);

            }

        }

    }


    /**
     * Most paths through the download chain end here. It marks the agenda as opened, so later
     * creations of the view only refresh the rooms; it also reveals the header, loads sessions,
     * rooms and categories from the database and derives the days before filtering.
     */
    public void loadAgendas()
    {
        if(isAdded())
        {
            if (getActivity() != null){

                PreferencesApp.setAgendaOpen(getActivity(),true);
                headerView.setVisibility(View.VISIBLE);

                spinKitView.setVisibility(View.GONE);
                allAgendas.clear();
                allAgendas.addAll(agendaDAOImplem.select(eventDatabase,getActivity()));

                rooms.clear();
                rooms.addAll(agendaRoomDAOImplem.select(eventDatabase,getActivity()));

                // The filter item follows the category count. If the menu does not exist yet,
                // onPrepareOptionsMenu applies the same rule when it builds the menu.
                catAgendaArrayList = catAgendaDAOImplem.select(eventDatabase,getActivity());
                if(myMenu != null)
                {
                    myMenu.findItem(R.id.menu_agenda_filter).setVisible(catAgendaArrayList.size() != 0);
                }

                Collections.sort(agendas, new SortAgenda());



                // Days are rebuilt from scratch each time. For sessions dated A, B, A, C in
                // allAgendas order, the list becomes A, B, C, so its order follows allAgendas.
                days.clear();


                for(Agenda agenda : allAgendas)
                {
                    if(!days.contains(agenda.getDateOrderLocal(getActivity())))
                    {
                        days.add(agenda.getDateOrderLocal(getActivity()));
                    }
                }


                // day_selected and room_selected are kept, not reset, and updateData reads both
                // lists at those indexes.
                updateData();



            }
        }

    }


    /**
     * Rebuilds agendas from allAgendas for the selected day and room, updates the header texts and
     * arrows, and switches between the list and the empty page. It expects day_selected and
     * room_selected to be valid indexes whenever both lists are non-empty.
     */
    public void updateData()
    {
        // Stored day strings are parsed with the first pattern and shown with the second, which
        // gives the full weekday name in the default locale followed by day and month.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE dd/MM");



        // Cleared first, so the early return below leaves the list empty.
        agendas.clear();

        // With no days or no rooms there is nothing to index: the header is hidden, the empty page
        // is shown, and none of the code below runs.
        if(days.isEmpty() || rooms.isEmpty())
        {
            headerView.setVisibility(View.GONE);
            emptyPage.setVisibility(View.VISIBLE);
            return;
        }



        try {
            // A day string that does not parse leaves the previous header text in place; the list
            // is still filtered.
            Date date = simpleDateFormat.parse(days.get(day_selected));
            date_text.setText(dateFormat.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // With three days, index 0 hides the left arrow, index 2 hides the right one, and index 1
        // shows both; with a single day, both arrows are hidden.
        date_left.setVisibility((day_selected == 0 ? View.INVISIBLE : View.VISIBLE));
        date_right.setVisibility((day_selected == days.size()-1 ? View.INVISIBLE : View.VISIBLE));


        // The room header shows the selected room's name, and the room arrows follow the same end
        // rule as the day arrows.
        final AgendaRoom agendaRoom_selected = rooms.get(room_selected);
        room_text.setText(agendaRoom_selected.getName());

        room_left.setVisibility((room_selected == 0 ? View.INVISIBLE : View.VISIBLE));
        room_right.setVisibility((room_selected == rooms.size()-1 ? View.INVISIBLE : View.VISIBLE));


        String day = days.get(day_selected);



        // Keep sessions of the selected day and room, then apply the "my agenda" and category filters
        for(Agenda agenda : allAgendas)
        {
            // Days are matched by the same getDateOrderLocal string that built days, so each
            // session falls under exactly one day entry.
            if(agenda.getDateOrderLocal(getActivity()).equals(day))
            {
                // Rooms match by id: the session's room value must equal the selected room's
                // id_room.
                if(agendaRoom_selected.getId_room() == agenda.getRoom())
                {
                    // In my-agenda mode a session is kept only if getMy or getFavorite is
                    // non-zero. In either mode, a non-zero idCatAgenda then also requires its text
                    // form, for example 12 becoming "12", to be contained in getCategories().
                    if(my_agenda ==1)
                    {
                        if(agenda.getMy(getActivity()) != 0 || agenda.getFavorite(getActivity()) != 0)
                        {
                            if(idCatAgenda !=0)
                            {
                                if(agenda.getCategories().contains(String.valueOf(idCatAgenda)))
                                {
                                    agendas.add(agenda);
                                }
                            }else
                            {
                                agendas.add(agenda);
                            }
                        }
                    }
                    else
                    {
                        if(idCatAgenda !=0)
                        {
                            if(agenda.getCategories().contains(String.valueOf(idCatAgenda)))
                            {
                                agendas.add(agenda);
                            }
                        }else
                        {
                            agendas.add(agenda);
                        }
                    }
                }

            }

        }


        // The adapter shares the agendas object, so one notification redraws the list with the new
        // selection.
        agendaRoomAdapter.notifyDataSetChanged();


        // Covers the case where a day and a room exist but no session passes the filters.
        if(agendas.isEmpty())
        {
            emptyPage.setVisibility(View.VISIBLE);

        }else
        {
            emptyPage.setVisibility(View.GONE);
        }

    }

}
