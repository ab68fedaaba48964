/*
 * Shows one agenda session as a popup screen and lets the user star it, add it to the device
 * calendar or join its stream. The session arrives as an intent extra and is resolved against the
 * local database: room, categories, speakers, sponsors and moderators are each looked up by id,
 * and attached documents are observed through a view model. The star has two sources of truth,
 * chosen by the shared list's id. With a nonzero shared-list id it edits that list on the server;
 * otherwise it edits the user's favorites, either on the server when a login token exists or only
 * in local preferences when it does not. refreshMyAgenda is the single place that redraws the
 * star, and every toggle path calls it once its local state has been updated.
 */
package com.norralix.eventsbox.agendaPopup;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.agenda.Agenda;
import com.norralix.eventsbox.agendaRooms.AgendaRoom;
import com.norralix.eventsbox.agendaRooms.AgendaRoomDAOImplem;
import com.norralix.eventsbox.agendaStream.AgendaDetailStreamActivity;
import com.norralix.eventsbox.api.AccesPageAPI;
import com.norralix.eventsbox.api.ParseLocalTime;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesFavs;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.CatAgendaDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.SpeakersDAOImplem;
import com.norralix.eventsbox.dao.SponsorDAOImplem;
import com.norralix.eventsbox.documents.DocumentViewerActivity;
import com.norralix.eventsbox.documents.doc.DocumentViewModel;
import com.norralix.eventsbox.model.CatAgenda;
import com.norralix.eventsbox.model.Document;
import com.norralix.eventsbox.model.Speaker;
import com.norralix.eventsbox.model.Sponsor;
import com.norralix.eventsbox.sharedList.SharedList;
import com.norralix.eventsbox.sharedList.SharedListDAOImplem;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.speakers.DetailSpeakerActivity;
import com.norralix.eventsbox.sponsors.DetailSponsorActivity;
import com.norralix.eventsbox.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AgendaPopupActivity extends AppCompatActivity {

    /**
     * One database handle shared by every DAO lookup in onCreate and by the shared-list save after
     * a toggle.
     */
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private SpeakersDAOImplem speakersDAOImplem;
    private Agenda agenda;

    private SponsorDAOImplem sponsorDAOImplem;

    private ImageView bookmark;
    private CatAgendaDAOImplem catAgendaDAOImplem;

    private AgendaRoomDAOImplem agendaRoomDAOImplem;
    /**
     * An id of 0 marks "no shared list", which switches every star decision to personal favorites;
     * onCreate replaces this default when a "sharedList" extra is present.
     */
    private SharedList sharedList = new SharedList();
    private SharedListDAOImplem sharedListDAOImplem;

    /**
     * Redraws the star from local state only, so callers must update the shared list or the
     * favorites before calling it.
     */
    public void refreshMyAgenda() {

        if (sharedList.getId() != 0) {

            // Sessions are held as a comma-joined id string, for example "3,7,12", which splits
            // into "3","7","12"; session 7 then shows a filled star and session 8 an empty one.
            if (Arrays.asList(sharedList.getSessions().split(",")).contains(String.valueOf(agenda.getId())))
                bookmark.setImageResource(R.drawable.ic_star_new);
            else bookmark.setImageResource(R.drawable.ic_star_new_empty);

        } else {

            // With no shared list, the session's own favorite flag decides, and 1 means starred.
            if (agenda.getFavorite(getApplicationContext()) == 1)
                bookmark.setImageResource(R.drawable.ic_star_new);
            else bookmark.setImageResource(R.drawable.ic_star_new_empty);

        }

        // The tint is reapplied on every redraw because setImageResource swaps the drawable, and
        // both star icons take the event's theme color.
        bookmark.setColorFilter(PreferencesNorralix.getColor(getApplicationContext()),
                PorterDuff.Mode.SRC_IN);

    }

    /**
     * Asks the server to add (fav 1) or remove (fav 0) one session in the current shared list; the
     * local list and the star change only after the server confirms, in parseChangeFavSharedList.
     */
    public void changeFavSharedList(int fav, Agenda agendaSelected) {

        String ACTION = "shared_list_remove_session";
        if (fav == 1) ACTION = "shared_list_add_session";

        // The anonymous request class can only capture an effectively final local, so the
        // reassigned ACTION is copied here.
        String finalACTION = ACTION;
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://apiv1.events-platform.example/api/v1.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The reply can arrive after the popup was closed; returning early avoids
                        // touching views and toasts of a finishing activity.
                        if (isFinishing()) return;

                        try {
                            // A malformed reply only prints a stack trace, so the star simply
                            // stays as it was and no toast is shown.
                            parseChangeFavSharedList(response, fav, agendaSelected);
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (isFinishing()) return;

                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.no_internet),
                                Toast.LENGTH_SHORT).show();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("action", finalACTION);
                parametros.put("os", "android");
                parametros.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                parametros.put("api_key", "YOUR_API_KEY");
                parametros.put("id", String.valueOf(sharedList.getId()));
                parametros.put("session_id", String.valueOf(agendaSelected.getId()));

                return parametros;
            }
        };
        // Enqueuing returns at once; the result comes back later through one of the two listeners
        // above.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }

    /**
     * Expects a reply of the form {"error":{"code","message"},"body":{"result"}}; a missing key
     * throws JSONException, which the caller catches.
     */
    public void parseChangeFavSharedList(String response, int fav, Agenda agendaSelected) throws JSONException, IOException {

        JSONObject obj = new JSONObject(response);
        int CODE = obj.getJSONObject("error").getInt("code");
        String MESSAGE = obj.getJSONObject("error").getString("message");

        // A nonzero code shows the server's message, while code 0 with a false result shows the
        // generic connection message.
        if (CODE == 0) {
            if (obj.getJSONObject("body").getBoolean("result")) {

                // Removal path: the id is dropped from the local copy and the updated list is
                // saved.
                if (fav == 0) {

                    String[] indexSessions = sharedList.getSessions().split(",");
                    List<String> list = new ArrayList<String>();
                    Collections.addAll(list, indexSessions);
                    // Splitting an empty string yields one empty element, so without this step ""
                    // would join back as ",7" after adding 7 instead of "7".
                    list.removeIf(str -> str.equals(""));

                    // Only the first match is removed; when the id is absent nothing is saved,
                    // although the star is still redrawn below.
                    int borrado = list.indexOf(String.valueOf(agendaSelected.getId()));
                    if (borrado >= 0) {
                        list.remove(borrado);
                        sharedList.setSessions(TextUtils.join(",", list));
                        // The same sharedList object is both saved and later read by
                        // refreshMyAgenda, so the new session string must be set on it before this
                        // call.
                        sharedListDAOImplem.insert(sharedList, eventDatabase, getApplicationContext());
                    }

                } else {

                    String[] indexSessions = sharedList.getSessions().split(",");
                    List<String> list = new ArrayList<String>();
                    Collections.addAll(list, indexSessions);
                    list.removeIf(str -> str.equals(""));

                    // Appends at the end, so "3,7" plus session 12 becomes "3,7,12".
                    list.add(String.valueOf(agendaSelected.getId()));
                    sharedList.setSessions(TextUtils.join(",", list));
                    sharedListDAOImplem.insert(sharedList, eventDatabase, getApplicationContext());

                }

                refreshMyAgenda();

            } else
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(getApplicationContext(), MESSAGE, Toast.LENGTH_SHORT).show();

    }

    /**
     * Toggles a personal favorite, where fav 1 adds and fav 0 removes; the path depends on whether
     * a login token is stored.
     */
    public void changeFav(int fav, Agenda agendaSelected) {

        // An empty token means no logged-in user, so the change is kept only in local preferences
        // and no request is sent.
        if (PreferencesNorralix.getToken(getApplicationContext()).equals("")) {

            if (fav == 0)
                PreferencesFavs.deleteFavoriteSession(getApplicationContext(), agendaSelected.getId());
            else
                PreferencesFavs.addFavoriteSession(getApplicationContext(), agendaSelected.getId());

            // The return keeps the anonymous user off the network path below.
            refreshMyAgenda();
            return;

        }

        // A logged-in user's change goes to the server first; local preferences are updated only
        // in parseChangeFav after success.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://apiv1.events-platform.example/api/favorites.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (isFinishing()) return;

                        try {
                            parseChangeFav(response, fav, agendaSelected);
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (isFinishing()) return;

                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.no_internet),
                                Toast.LENGTH_SHORT).show();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("action", "set");
                parametros.put("os", "android");
                parametros.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                parametros.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                parametros.put("type", "session");
                // The server receives the wanted end state, 0 or 1, and not a toggle, so a retry
                // sends the same value.
                parametros.put("set", String.valueOf(fav));
                parametros.put("content", String.valueOf(agendaSelected.getId()));

                return parametros;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);


    }

    /**
     * Unlike the shared-list parser, this one reads only the error code; any code 0 reply is taken
     * as success.
     */
    public void parseChangeFav(String response, int fav, Agenda agendaSelected) throws JSONException, IOException {

        JSONObject obj = new JSONObject(response);
        int CODE = obj.getJSONObject("error").getInt("code");
        String MESSAGE = obj.getJSONObject("error").getString("message");

        if (CODE == 0) {

            // Local preferences are mirrored so that getFavorite, which refreshMyAgenda reads,
            // reflects the server's new state.
            if (fav == 0)
                PreferencesFavs.deleteFavoriteSession(getApplicationContext(), agendaSelected.getId());
            else
                PreferencesFavs.addFavoriteSession(getApplicationContext(), agendaSelected.getId());

            refreshMyAgenda();

        } else
            Toast.makeText(getApplicationContext(), MESSAGE, Toast.LENGTH_SHORT).show();

    }

    /**
     * Reads the session from the intent, builds every section of the popup and wires all click
     * handlers; each section hides itself when it has nothing to show.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_agenda_popup);

        // The "agenda" extra is required, since almost every later line dereferences agenda; a
        // missing "sharedList" extra keeps the id-0 default.
        agenda = (Agenda) getIntent().getSerializableExtra("agenda");
        if (getIntent().hasExtra("sharedList"))
            sharedList = (SharedList) getIntent().getSerializableExtra("sharedList");

        // The database must be ready before refreshMyAgenda and the room and speaker lookups below
        // use the DAOs.
        eventDatabase = EventDatabase.getInstance(getApplicationContext());

        daoFactory = new DAOFactory();
        speakersDAOImplem = daoFactory.createSpeakerDAOImplem();
        sponsorDAOImplem = daoFactory.createSponsorDAOImplem();
        catAgendaDAOImplem = daoFactory.createCatAgendaDAOImplem();
        agendaRoomDAOImplem = daoFactory.createAgendaRoomDAOImplem();
        sharedListDAOImplem = daoFactory.createSharedListDAOImplem();

        // The view model is scoped to this activity; its document query is observed near the end
        // of onCreate.
        DocumentViewModel documentViewModel = ViewModelProviders.of(this).get(DocumentViewModel.class);

        bookmark = (ImageView) findViewById(R.id.agendaMy);
        // The first draw happens before the listener is attached, so the star is correct as soon
        // as the popup appears.
        refreshMyAgenda();
        bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The click reads the current state the same way refreshMyAgenda does and requests
                // the opposite; for example, a starred session sends 0 to remove it.
                if (sharedList.getId() != 0) {

                    if (Arrays.asList(sharedList.getSessions().split(",")).contains(String.valueOf(agenda.getId())))
                        changeFavSharedList(0, agenda);
                    else changeFavSharedList(1, agenda);

                } else {

                    if (agenda.getFavorite(getApplicationContext()) == 1)
                        changeFav(0, agenda);
                    else changeFav(1, agenda);

                }

            }
        });

        ImageView image = (ImageView) findViewById(R.id.agenda_popup_image);

        ImageView close = (ImageView) findViewById(R.id.agenda_popup_close);

        TextView name = (TextView) findViewById(R.id.agenda_popup_name);

        LinearLayout date_layout = (LinearLayout) findViewById(R.id.agenda_popup_date_layout);
        TextView date = (TextView) findViewById(R.id.agenda_popup_date);

        LinearLayout multidate_layout = (LinearLayout) findViewById(R.id.agenda_popup_multi_date_layout);
        TextView multidate = (TextView) findViewById(R.id.agenda_popup_multi_date);

        LinearLayout location_layout = (LinearLayout) findViewById(R.id.agenda_popup_location_layout);
        TextView location = (TextView) findViewById(R.id.agenda_popup_location);

        LinearLayout desc_layout = (LinearLayout) findViewById(R.id.agenda_popup_desc_webview_layout);
        WebView desc = (WebView) findViewById(R.id.agenda_popup_desc_webview);

        RecyclerView cats = (RecyclerView) findViewById(R.id.agenda_popup_cats_recyclerview);

        LinearLayout speakers_layout = (LinearLayout) findViewById(R.id.agenda_popup_speakers_layout);
        RecyclerView speakers = (RecyclerView) findViewById(R.id.agenda_popup_speakers_recyclerview);

        LinearLayout sponsors_layout = (LinearLayout) findViewById(R.id.agenda_popup_sponsors_layout);
        RecyclerView sponsors = (RecyclerView) findViewById(R.id.agenda_popup_sponsors_recyclerview);

        LinearLayout moderators_layout = (LinearLayout) findViewById(R.id.agenda_popup_moderators_layout);
        RecyclerView moderators = (RecyclerView) findViewById(R.id.agenda_popup_moderators_recyclerview);

        LinearLayout save_layout = (LinearLayout) findViewById(R.id.agenda_popup_save_layout);
        TextView save = (TextView) findViewById(R.id.agenda_popup_save);

        LinearLayout documents_layout = (LinearLayout) findViewById(R.id.agenda_popup_documents_layout);
        RecyclerView documents = (RecyclerView) findViewById(R.id.agenda_popup_documents_recyclerview);

        LinearLayout room_layout = (LinearLayout) findViewById(R.id.agenda_popup_room_layout);
        TextView room = (TextView) findViewById(R.id.agenda_popup_room);

        LinearLayout access_room = (LinearLayout) findViewById(R.id.agenda_popup_access_room);
        LinearLayout access_session = (LinearLayout) findViewById(R.id.agenda_popup_access_session);
        ImageView access_session_image = (ImageView) findViewById(R.id.agenda_popup_access_session_image);
        TextView access_session_text = (TextView) findViewById(R.id.agenda_popup_access_session_text);

        // Room 0 means the session has no room; a lookup result whose id_room is 0 is treated as
        // not found and the room row stays as the layout left it.
        if (agenda.getRoom() != 0) {

            AgendaRoom agendaRoom = agendaRoomDAOImplem.selectRoom(eventDatabase, agenda.getRoom(), getApplicationContext());

            if (agendaRoom.getId_room() != 0) {
                room_layout.setVisibility(View.VISIBLE);
                room.setText(agendaRoom.getName());
            }

        }

        // The room button is filled with the theme color, while the session button below is white
        // with a theme-colored border; both use a 2-pixel stroke and a 5-pixel corner radius.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
        gradientDrawable.setColor(PreferencesNorralix.getColor(getApplicationContext()));
        gradientDrawable.setCornerRadius(5);
        access_room.setBackground(gradientDrawable);

        GradientDrawable gradientDrawable2 = new GradientDrawable();
        gradientDrawable2.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
        gradientDrawable2.setColor(Color.WHITE);
        gradientDrawable2.setCornerRadius(5);
        access_session.setBackground(gradientDrawable2);

        access_session_image.setImageTintList(ColorStateList.valueOf(PreferencesNorralix.getColor(getApplicationContext())));
        access_session_text.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));

        access_room.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAgendaRoom(agenda);
            }
        });

        access_session.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An activated, non-empty external URL wins over the in-app stream; otherwise
                // openAgenda applies the access checks.
                if (agenda.getUrl_out_activated() == 1 && !agenda.getUrl_out().equals("")) {

                    PreferencesApp.openUrl(agenda.getUrl_out(), getApplicationContext());

                } else {

                    openAgenda(agenda);

                }

            }
        });

        // Without a room there is nothing to join, so only the room button is hidden here.
        if (agenda.getRoom() == 0)
            access_room.setVisibility(View.GONE);

        // This check runs after the room check and hides both buttons for anonymous users,
        // whatever the room value.
        if (PreferencesNorralix.getToken(getApplicationContext()).equals("")) {

            access_room.setVisibility(View.GONE);
            access_session.setVisibility(View.GONE);

        }

        // The image is loaded asynchronously into the view; an empty image URL hides the view
        // entirely.
        if (!agenda.getImage_streaming().equals("")) {

            Picasso.get().load(agenda.getImage_streaming()).into(image);
            image.setVisibility(View.VISIBLE);

        } else image.setVisibility(View.GONE);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Underlines the label text already set in the layout, spanning its full length.
        SpannableString content = new SpannableString(save.getText().toString());
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        save.setText(content);

        save_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both calendars default to the current time, so if parsing fails the calendar
                // entry starts and ends now rather than crashing.
                Calendar beginTime = Calendar.getInstance();
                Calendar endTime = Calendar.getInstance();
                // The local start and end strings must match this pattern exactly, for example
                // "2024-05-10 09:30:00", or parse throws and the defaults are kept.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                String str_date = agenda.getDateStartLocal(getApplicationContext());
                String end_date = agenda.getDateEndLocal(getApplicationContext());

                try {

                    Date startDate = formatter.parse(str_date);
                    Date endDate = formatter.parse(end_date);

                    beginTime = toCalendar(startDate);
                    endTime = toCalendar(endDate);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // An edit intent with the event item type opens a calendar editor prefilled with
                // these values; the HTML description is reduced to plain text first.
                Intent intent = new Intent(Intent.ACTION_EDIT)
                        .setType("vnd.android.cursor.item/event")
                        .putExtra(CalendarContract.Events.TITLE, agenda.getName())
                        .putExtra(CalendarContract.Events.DESCRIPTION, Html.fromHtml(agenda.getDesc()).toString())
                        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis())
                        .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTimeInMillis())
                        .putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false)
                        .putExtra(CalendarContract.Events.EVENT_LOCATION, agenda.getLocation());

                startActivity(intent);

            }
        });

        name.setText(agenda.getName());

        // A preference value of 1 hides the hours row for every session.
        if (PreferencesNorralix.getHideAgendaHours(getApplicationContext()) == 1)
            date_layout.setVisibility(View.GONE);
        else {

            // Only one time is shown when the session has no end time or when the start and end
            // match; otherwise a range is shown, for example "09:30:00" and "11:00:00" give "09:30
            // - 11:00".
            if (agenda.getNo_end_time() == 1)
                date.setText(parseFecha(agenda.getTimeStartLocal(getApplicationContext())));
            else if (agenda.getTimeStartLocal(getApplicationContext()).equals(agenda.getTimeEndLocal(getApplicationContext())))
                date.setText(parseFecha(agenda.getTimeStartLocal(getApplicationContext())));
            else
                date.setText(parseFecha(agenda.getTimeStartLocal(getApplicationContext())) + " - " + parseFecha(agenda.getTimeEndLocal(getApplicationContext())));

        }

        // The raw start and end dates decide whether the session spans several days, while the
        // text shown uses the local dates.
        if (agenda.getDate().equals(agenda.getDate_end())) multidate_layout.setVisibility(View.GONE);
        else {
            multidate_layout.setVisibility(View.VISIBLE);
            multidate.setText(ParseLocalTime.getStyleDayMonth(agenda.getDateLocal(getApplicationContext())) + " - " + ParseLocalTime.getStyleDayMonth(agenda.getDateEndLocal(getApplicationContext())));
        }

        if (agenda.getLocation().equals("")) {
            location_layout.setVisibility(View.GONE);
        } else location.setText(agenda.getLocation());

        ArrayList<CatAgenda> catArrayList = new ArrayList<>();
        // The categories arrive as a bracketed list, for example "[3, 7]", which becomes "3", "
        // 7"; each part is trimmed before parsing, and "[]" yields one empty part that is skipped.
        String[] index_categories = agenda.getCategories().replace("[", "").replace("]", "").trim().split(",");
        List<CatAgenda> lista = catAgendaDAOImplem.select(eventDatabase, getApplicationContext());
        // The outer loop runs over the stored categories, so the chips follow database order
        // rather than the session's own order; an id repeated in the session adds that category
        // twice.
        for (CatAgenda cat : lista)
            for (String aux : index_categories)
                if (!aux.equals(""))
                    if (Integer.parseInt(aux.trim()) == cat.getId())
                        catArrayList.add(cat);
        if (catArrayList.isEmpty())
            cats.setVisibility(View.GONE);
        else {

            AgendaPopupCatAdapter catAdapter = new AgendaPopupCatAdapter(getApplicationContext(), catArrayList);

            // The flexbox manager lays the category chips in left-aligned rows that wrap, instead
            // of a single scrolling line.
            FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getApplicationContext());
            layoutManager.setFlexDirection(FlexDirection.ROW);
            layoutManager.setJustifyContent(JustifyContent.FLEX_START);
            cats.setLayoutManager(layoutManager);

            cats.setAdapter(catAdapter);

        }

        // An empty description hides the whole web view block.
        if (agenda.getDesc().equals(""))
            desc_layout.setVisibility(View.GONE);
        else {

            desc.setScrollbarFadingEnabled(true);
            desc.setVerticalScrollBarEnabled(false);
            desc.setHorizontalScrollBarEnabled(false);
            WebSettings settings = desc.getSettings();
            settings.setLoadsImagesAutomatically(true);
            settings.setAllowFileAccess(true);
            // With a null base URL, only absolute links and image sources can resolve; the name
            // becomes the page title and the description becomes the body on a white background,
            // all passed through sanitizeHtml before loading.
            desc.loadDataWithBaseURL(null,
                    PreferencesApp.sanitizeHtml(
                            "<!DOCTYPE html><html><head><title>" + agenda.getName() +
                                    "</title></head><body style=\"background-color:white;\" >" + agenda.getDesc() +
                                    "</body></html>"), "text/html", "utf-8", null);

        }

        // The speaker ids must be plain comma-separated integers with no spaces, since each part
        // goes to parseInt untrimmed and "5, 9" would throw; a lookup returning id 0 is dropped.
        ArrayList<Speaker> speakerArrayList = new ArrayList<>();
        if (!agenda.getList_speakers().equals("")) {

            String[] index_speakers = agenda.getList_speakers().split(",");
            for (String index : index_speakers) {

                int ID = Integer.parseInt(index);

                Speaker speaker = speakersDAOImplem.selectSpeaker(eventDatabase, ID, getApplicationContext());
                if (speaker.getId() != 0)
                    speakerArrayList.add(speaker);

            }

        }
        if (speakerArrayList.isEmpty())
            speakers_layout.setVisibility(View.GONE);
        else {

            // Each tap is recorded through AccesPageAPI with the speaker's id before the detail
            // screen opens.
            AgendaPopupSpeakersAdapter popupSpeakersAdapter = new AgendaPopupSpeakersAdapter(getApplicationContext(), speakerArrayList, new AgendaPopupSpeakersAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(Speaker speakerSelected) {

                    new AccesPageAPI(getApplicationContext(), 48).addInteractionContent(speakerSelected.getId());

                    int ID = speakerSelected.getId();
                    // Finds the tapped speaker's position in the list shown, for example the id of
                    // the third entry gives 2; if no id matches, the position stays 0.
                    int indice = 0;

                    for (int i = 0; i < speakerArrayList.size(); i++)
                        if (speakerArrayList.get(i).getId() == ID) {
                            indice = i;
                            break;
                        }

                    Intent intent = new Intent(getApplicationContext(), DetailSpeakerActivity.class);
                    Bundle bundle = new Bundle();
                    // The detail screen receives the whole list together with that position, not
                    // just the one speaker.
                    intent.putExtra("listaSpeakers", speakerArrayList);
                    intent.putExtra("indexSpeaker", indice);
                    intent.putExtras(bundle);
                    startActivity(intent);

                }
            });
            speakers.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
            speakers.setAdapter(popupSpeakersAdapter);

        }

        // Sponsors follow the same rules as speakers: plain comma-separated integer ids, with id-0
        // lookups dropped.
        ArrayList<Sponsor> sponsorArrayList = new ArrayList<>();
        if (!agenda.getList_sponsors().equals("")) {

            String[] index_speakers = agenda.getList_sponsors().split(",");
            for (String index : index_speakers) {

                int ID = Integer.parseInt(index);

                Sponsor sponsor = sponsorDAOImplem.selectSponsor(eventDatabase, ID, getApplicationContext());
                if (sponsor.getId() != 0)
                    sponsorArrayList.add(sponsor);

            }

        }
        if (sponsorArrayList.isEmpty())
            sponsors_layout.setVisibility(View.GONE);
        else {

            AgendaPopupSponsorsAdapter popupSponsorsAdapter = new AgendaPopupSponsorsAdapter(getApplicationContext(), sponsorArrayList, new AgendaPopupSponsorsAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(Sponsor sponsorSelected) {

                    // Records the tap with the sponsor's id before the detail screen opens.
                    new AccesPageAPI(getApplicationContext(), 53).addInteractionContent(sponsorSelected.getId());

                    int ID = sponsorSelected.getId();
                    int indice = 0;

                    // This loop has no break, so with a repeated id it keeps the last matching
                    // position.
                    for (int i = 0; i < sponsorArrayList.size(); i++)
                        if (sponsorArrayList.get(i).getId() == ID)
                            indice = i;

                    Intent intent = new Intent(getApplicationContext(), DetailSponsorActivity.class);
                    Bundle bundle = new Bundle();
                    intent.putExtra("listaSponsors", sponsorArrayList);
                    intent.putExtra("indexSponsor", indice);
                    intent.putExtras(bundle);
                    startActivity(intent);

                }
            });
            sponsors.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
            sponsors.setAdapter(popupSponsorsAdapter);

        }

        // Moderators are speakers: the same DAO, adapter and detail screen are used, but the list
        // shown is built from the moderator ids.
        ArrayList<Speaker> moderatorsArrayList = new ArrayList<>();
        if (!agenda.getList_moderators().equals("")) {

            String[] index_speakers = agenda.getList_moderators().split(",");
            for (String index : index_speakers) {

                int ID = Integer.parseInt(index);

                Speaker speaker = speakersDAOImplem.selectSpeaker(eventDatabase, ID, getApplicationContext());
                if (speaker.getId() != 0)
                    moderatorsArrayList.add(speaker);

            }

        }
        if (moderatorsArrayList.isEmpty())
            moderators_layout.setVisibility(View.GONE);
        else {

            AgendaPopupSpeakersAdapter popupSpeakersAdapter = new AgendaPopupSpeakersAdapter(getApplicationContext(), moderatorsArrayList, new AgendaPopupSpeakersAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(Speaker speakerSelected) {

                    new AccesPageAPI(getApplicationContext(), 48).addInteractionContent(speakerSelected.getId());

                    int ID = speakerSelected.getId();
                    int indice = 0;

                    // The position is looked up in the moderator list, which is also the list
                    // passed on, so the index and the list always match.
                    for (int i = 0; i < moderatorsArrayList.size(); i++)
                        if (moderatorsArrayList.get(i).getId() == ID) {
                            indice = i;
                            break;
                        }

                    Intent intent = new Intent(getApplicationContext(), DetailSpeakerActivity.class);
                    Bundle bundle = new Bundle();
                    intent.putExtra("listaSpeakers", moderatorsArrayList);
                    intent.putExtra("indexSpeaker", indice);
                    intent.putExtras(bundle);
                    startActivity(intent);

                }
            });
            moderators.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
            moderators.setAdapter(popupSpeakersAdapter);

        }

        // The documents block starts hidden and appears only once the observer delivers a
        // non-empty list.
        ArrayList<Document> docArrayList = new ArrayList<>();
        documents_layout.setVisibility(View.GONE);
        // The observer is tied to this activity's lifecycle and can fire more than once; each
        // delivery rebuilds the adapter from the latest list.
        documentViewModel.getAllAgenda(PreferencesNorralix.getIdEvent(getApplicationContext()), agenda.getId()).observe(this, new Observer<List<Document>>() {
            @Override
            public void onChanged(List<Document> docs) {

                // Clearing first makes the list mirror the latest delivery instead of piling
                // documents up across updates.
                docArrayList.clear();
                docArrayList.addAll(docs);

                if (docArrayList.size() == 0)
                    documents_layout.setVisibility(View.GONE);
                else {

                    documents_layout.setVisibility(View.VISIBLE);

                    AgendaPopupDocumentsAdapter popupDocumentsAdapter = new AgendaPopupDocumentsAdapter(getApplicationContext(), docArrayList, new AgendaPopupDocumentsAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(Document docSelected) {

                            // The viewer receives only the document's file value, under the "url"
                            // key.
                            Intent intent = new Intent(getApplicationContext(), DocumentViewerActivity.class);
                            intent.putExtra("url", docSelected.getFile());
                            startActivity(intent);

                            // The click is recorded after the viewer is started, using an
                            // AccesPageAPI built from the document's id.
                            new AccesPageAPI(getApplicationContext(), docSelected.getId()).addClickDoc();

                        }
                    });
                    documents.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                    documents.setAdapter(popupDocumentsAdapter);

                }

            }
        });

    }

    /**
     * Wraps a parsed date in a Calendar in the default time zone, so that getTimeInMillis can feed
     * the calendar intent.
     */
    private Calendar toCalendar(Date date) {
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        return instance;
    }

    /**
     * Keeps only the hours and minutes of a "HH:mm:ss" time.
     */
    public String parseFecha(String s) {

        // Needs at least one colon, or parts[1] throws; for example "14:05:00" gives "14:05", and
        // "14:05" also gives "14:05".
        String[] parts = s.split(":");
        return parts[0] + ":" + parts[1];

    }

    /**
     * Opens the stream screen for the session's room without the "only_session" extra, then closes
     * the popup so that Back does not return to it.
     */
    private void openAgendaRoom(Agenda agendaSelected) {

        Intent intent = new Intent(this, AgendaDetailStreamActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("agenda", agendaSelected);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();

    }

    /**
     * Access gate for the session stream: a paid session the user is not registered for, or a
     * limited one they have not joined, shows an alert and stays on the popup.
     */
    private void openAgenda(Agenda agendaSelected) {

        // A price above 0 with getMy equal to 0 blocks access; the alert cannot be dismissed by
        // tapping outside, only by its OK button.
        if (agendaSelected.getMy(getApplicationContext()) == 0 && agendaSelected.getPrice() > 0) {

            String MESSAGE = getResources().getString(R.string.agenda_no_access);

            final androidx.appcompat.app.AlertDialog.Builder builder1 = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder1.setCancelable(false);
            builder1.setTitle(agendaSelected.getName()).setMessage(MESSAGE).setPositiveButton("OK", null).show();

        } else if (agendaSelected.getLimited() == 1 && agendaSelected.getMy(getApplicationContext()) == 0) {

            // A limited session the user has not joined shows the registration message by default.
            String MESSAGE = getResources().getString(R.string.agenda_limited_register_error);

            // Zero or fewer places left switches to the "full" message, so a session with -1
            // places left also counts as full.
            if (agendaSelected.getAssistantsLeft() <= 0)
                MESSAGE = getResources().getString(R.string.agenda_limited_full_error);

            final androidx.appcompat.app.AlertDialog.Builder builder1 = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder1.setCancelable(false);
            builder1.setTitle(agendaSelected.getName()).setMessage(MESSAGE).setPositiveButton("OK", null).show();

        } else {

            Intent intent = new Intent(this, AgendaDetailStreamActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("agenda", agendaSelected);
            // "only_session" is true only when the session has a room, telling the stream screen
            // which case it is handling.
            bundle.putSerializable("only_session", agendaSelected.getRoom() != 0);
            intent.putExtras(bundle);
            startActivity(intent);
            // The popup closes behind the stream screen, as it does in openAgendaRoom.
            finish();

        }

    }

}
