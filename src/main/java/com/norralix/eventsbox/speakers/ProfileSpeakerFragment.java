/*
 * Shows one speaker's profile from the local event database and records taps on the speaker's
 * contact icons. newInstance stores the speaker id in the arguments, onCreate reads it back, and
 * onCreateView loads the speaker, fills or hides each detail row and icon, and starts two
 * background tasks. LoadAgendas and LoadModerators fetch the sessions where the speaker talks or
 * moderates and resolve each session's comma-separated id lists into Speaker objects. Back on the
 * main thread, each task refills its adapter's list and reveals its section. The email, Facebook,
 * LinkedIn, Twitter and Instagram taps post an interaction through addInteraccion, which reads the
 * shared interaction field, so callers set that field just before calling.
 */
package com.norralix.eventsbox.speakers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.agenda.Agenda;
import com.norralix.eventsbox.agenda.AgendaDAOImplem;
import com.norralix.eventsbox.agendaPopup.AgendaPopupActivity;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.SpeakersDAOImplem;
import com.norralix.eventsbox.model.Speaker;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Fragmento para el perfil de un speaker.
 */
public class ProfileSpeakerFragment extends Fragment {

    /**
     * Speaker to show, read from the "idSpeaker" argument in onCreate; it stays 0 when the
     * fragment was built without arguments.
     */
    private int idSpeaker;
    private ImageView picUser, linkedin, facebook, twitter, email, instagram;
    private TextView name,company,position,city, titleDesc, titleSesion, titleModerator;
    private LinearLayout social_networks_layout, desc_layout, speakers_layout, moderators_layout, companyLayout, positionLayout, cityLayout;
    private WebView description_webview;

    private RelativeLayout web_icon;
    private RecyclerView recyclerView, recyclerModerator;
    /**
     * Each adapter is built around the same ArrayList instance held in agendaArrayList or
     * agendaModeratorArray, and the tasks change those lists in place, so the fields must never be
     * reassigned to new lists.
     */
    private SpeakerAgendaAdapter adapter;
    private SpeakerAgendaModeratorAdapter adapterModerator;
    private ArrayList<Agenda> agendaArrayList, agendaModeratorArray;

    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    private SpeakersDAOImplem speakersDAOImplem;
    private AgendaDAOImplem agendaDAOImplem;
    /**
     * Set in onCreateView and read later by the click listeners, both background tasks and
     * addInteraccion's getParams, so all of them assume it is already loaded.
     */
    private Speaker speaker;

    /**
     * Label of the last tapped contact icon, for example "mail" or "twitter", sent as the
     * interaction text.
     */
    private String interaction = "";

    private final boolean isResumed = false;

    public static boolean interacted = false;

    public ProfileSpeakerFragment() { }

    /**
     * Puts the id in the arguments so that onCreate can recover it; for example, newInstance(12)
     * gives idSpeaker 12 once onCreate runs.
     */
    public static ProfileSpeakerFragment newInstance(int idSpeaker) {
        ProfileSpeakerFragment fragment = new ProfileSpeakerFragment();
        Bundle args = new Bundle();
        args.putInt("idSpeaker", idSpeaker);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The default 0 is used only when the bundle exists but lacks the key.
            idSpeaker = getArguments().getInt("idSpeaker", 0);}

        //Actualizamos el color de los bordes del pop up del speaker
        GradientDrawable d = (GradientDrawable) getResources().getDrawable(R.drawable.background_profile_box);
        // Gives the profile box border a 2 px stroke in the event's colour from
        // PreferencesNorralix before the layout that uses it is inflated.
        d.setStroke(2, PreferencesNorralix.getColor(getContext()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile_speaker, container, false);

        picUser = view.findViewById(R.id.speaker_profile_image);
        name = view.findViewById(R.id.speaker_profile_name);
        position = view.findViewById(R.id.speaker_profile_position);
        positionLayout = view.findViewById(R.id.speaker_profile_position_layout);
        company = view.findViewById(R.id.speaker_profile_company);
        companyLayout = view.findViewById(R.id.speaker_profile_company_layout);
        city = view.findViewById(R.id.speaker_profile_city);
        cityLayout = view.findViewById(R.id.speaker_profile_city_layout);
        social_networks_layout = view.findViewById(R.id.speaker_profile_social_networks);
        desc_layout = view.findViewById(R.id.speaker_profile_description_layout);
        speakers_layout = view.findViewById(R.id.speaker_profile_speakers_layout);
        moderators_layout = view.findViewById(R.id.speaker_profile_moderators_layout);
        description_webview = view.findViewById(R.id.speaker_profile_description_webview);
        titleDesc = view.findViewById(R.id.speaker_profile_title_description);
        linkedin = view.findViewById(R.id.speaker_profile_linkedin);
        facebook = view.findViewById(R.id.speaker_profile_facebook);
        twitter = view.findViewById(R.id.speaker_profile_twitter);
        email = view.findViewById(R.id.speaker_profile_mail);
        instagram = view.findViewById(R.id.speaker_profile_instagram);
        recyclerView = view.findViewById(R.id.speaker_profile_recycler_agenda);
        titleSesion = view.findViewById(R.id.speaker_profile_title_recycler);
        titleModerator = view.findViewById(R.id.speaker_profile_title_recycler_moderator);
        recyclerModerator = view.findViewById(R.id.speaker_profile_recycler_agenda_moderator);
        web_icon = view.findViewById(R.id.item_exhibitor_web);

        // The database and both DAOs are kept in fields because the background tasks reuse them
        // after this method returns.
        eventDatabase = EventDatabase.getInstance(getContext());
        daoFactory = new DAOFactory();
        speakersDAOImplem = daoFactory.createSpeakerDAOImplem();
        agendaDAOImplem = daoFactory.createAgendaDAOImplem();

        agendaArrayList = new ArrayList<>();
        agendaModeratorArray = new ArrayList<>();

        //consulta del speaker
        speaker = speakersDAOImplem.selectSpeaker(eventDatabase, idSpeaker, getActivity());

        // Only the image getter is checked for null below. Name, last name and the other text
        // fields go straight to trim or equals(""), so they are expected to be non-null strings,
        // with "" meaning absent.
        name.setText(speaker.getName().trim() + " " + speaker.getLastname().trim());

        if(speaker.getPosition().equals("")){
            positionLayout.setVisibility(View.GONE);
        }else{
            positionLayout.setVisibility(View.VISIBLE);
            position.setText(speaker.getPosition());
        }

        if(speaker.getCompany().equals("")){
            companyLayout.setVisibility(View.GONE);
        }else{
            companyLayout.setVisibility(View.VISIBLE);
            company.setText(speaker.getCompany());
        }

        // There are four cases: both values empty hides the row; both present gives "City,
        // Country"; otherwise whichever one is non-empty is shown on its own.
        if((speaker.getCity().equals("") && speaker.getCountry().equals(""))){
            cityLayout.setVisibility(View.GONE);
        }else{
            if(!speaker.getCountry().equals("") && !speaker.getCity().equals("")){
                cityLayout.setVisibility(View.VISIBLE);
                city.setText(speaker.getCity() + ", " + speaker.getCountry());
            }else{
                cityLayout.setVisibility(View.VISIBLE);
                // Reached only when exactly one of the two is empty, so one of these branches
                // always sets the text.
                if(speaker.getCity().equals("")){
                    city.setText(speaker.getCountry());
                }else if(speaker.getCountry().equals("")){
                    city.setText(speaker.getCity());
                }
            }
        }

        if(speaker.getDescription().equals("")){
            desc_layout.setVisibility(View.GONE);
        }else {
            desc_layout.setVisibility(View.VISIBLE);
            // Scrollbars are turned off, so the description shows as plain content inside the
            // profile instead of as a separate scrolling box.
            description_webview.setScrollbarFadingEnabled(true);
            description_webview.setVerticalScrollBarEnabled(false);
            description_webview.setHorizontalScrollBarEnabled(false);
            WebSettings webSettings = description_webview.getSettings();
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setAllowFileAccess(true);

            // Wraps the stored HTML fragment in a full page with a white, zero-margin body so it
            // lines up with the native views around it; the title uses only the first name.
            String desc = "<!DOCTYPE html><html><head><title>"+speaker.getName()+"</title></head><body style=\"background-color:white; margin: 0; padding: 0\" >" + speaker.getDescription() +
                    "</body></html>";

            // The page passes through PreferencesApp.sanitizeHtml before loading, with no base URL
            // and no history URL.
            description_webview.loadDataWithBaseURL(null, PreferencesApp.sanitizeHtml(desc), "text/html", "utf-8", null);
        }

        // When the image is null or "", nothing is loaded and picUser keeps whatever the layout
        // gives it.
        if(speaker.getImage() != null){
            if(!speaker.getImage().equals("")){
                Picasso.get().load(speaker.getImage()).into(picUser);
            }
        }

        /*
        * Aqui controlamos cuantas redes sociales tiene para mostrar el layout o no,
        * sin este control deja un espacio innecesario en el caso de que el speaker
        * no tenga rrss.
        * */

        int rrss = 0;

        // Each icon that has a value adds one to rrss and gets its own listener; icons with "" are
        // set to GONE and are never clickable.
        if(speaker.getEmail().equals("")){
            email.setVisibility(View.GONE);
        }else{
            rrss += 1;
            email.setVisibility(View.VISIBLE);
            email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The address goes both into the mailto URI and into EXTRA_EMAIL, and the
                        // chooser lets the user pick the mail app.
                        String[] mail = new String[1];
                        mail[0] = speaker.getEmail();
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto", speaker.getEmail(), null));
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, mail);
                        startActivity(Intent.createChooser(emailIntent, "Send email..."));
                    }catch (Exception e){
                        // Any exception here, such as no app handling the intent, ends in a short
                        // "Error" toast instead of a crash.
                        Toast.makeText(getContext(), "Error", Toast.LENGTH_SHORT).show();
                    }
                    // This runs after the try/catch, so the "mail" interaction is posted even when
                    // no mail app opened.
                    interaction="mail";
                    addInteraccion();
                }
            });
        }

        if(speaker.getFacebook().equals("")){
            facebook.setVisibility(View.GONE);
        }else{
            rrss += 1;
            facebook.setVisibility(View.VISIBLE);
            facebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // openLink opens the URL and then posts the interaction with the given label.
                    openLink(speaker.getFacebook(),"facebook");
                }
            });
        }

        if(speaker.getLinkedin().equals("")){
            linkedin.setVisibility(View.GONE);
        }else{
            rrss += 1;
            linkedin.setVisibility(View.VISIBLE);
            linkedin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(speaker.getLinkedin(),"linkedin");
                }
            });
        }

        if(speaker.getTwitter().equals("")){
            twitter.setVisibility(View.GONE);
        }else{
            rrss += 1;
            twitter.setVisibility(View.VISIBLE);
            twitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(speaker.getTwitter(),"twitter");
                }
            });
        }

        if(speaker.getInstagram().equals("")){
            instagram.setVisibility(View.GONE);
        }else{
            rrss += 1;
            instagram.setVisibility(View.VISIBLE);
            instagram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(speaker.getInstagram(),"instagram");
                }
            });
        }

        if(speaker.getWeb().equals("")){
            web_icon.setVisibility(View.GONE);
        }else{
            // The web icon counts toward rrss, but its listener calls openUrl directly and posts
            // no interaction.
            rrss += 1;
            web_icon.setVisibility(View.VISIBLE);
            web_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreferencesApp.openUrl(speaker.getWeb(),getActivity());
                }
            });
        }

        // For example, a speaker with only a web address gives rrss = 1 and the row stays visible;
        // with nothing set, rrss = 0 and the row is hidden.
        if(rrss == 0){
            social_networks_layout.setVisibility(View.GONE);
        }else{
            social_networks_layout.setVisibility(View.VISIBLE);
        }

        //parte de agenda

        adapter = new SpeakerAgendaAdapter(getContext(), agendaArrayList, new SpeakerAgendaAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Agenda agenda) {
                // Passes the tapped Agenda object itself as the "agenda" extra to
                // AgendaPopupActivity.
                Intent agengaPopUp = new Intent(getActivity(), AgendaPopupActivity.class);
                agengaPopUp.putExtra("agenda", agenda);
                startActivity(agengaPopUp);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // Moderated sessions open the same popup in the same way as sessions where the speaker
        // talks.
        adapterModerator = new SpeakerAgendaModeratorAdapter(getContext(), agendaModeratorArray, new SpeakerAgendaModeratorAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Agenda agenda) {
                Intent agengaPopUp = new Intent(getActivity(), AgendaPopupActivity.class);
                agengaPopUp.putExtra("agenda", agenda);
                startActivity(agengaPopUp);
            }
        });

        //Ahora hacemos lo mismo con la agenda para los moderators
        recyclerModerator.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerModerator.setAdapter(adapterModerator);

        // Builds a new pill-shaped background (corner radius 100), filled and stroked in the event
        // colour, for the web icon on each view creation.
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(100);
        shape.setStroke(1,PreferencesNorralix.getColor(getActivity()));
        shape.setColor(PreferencesNorralix.getColor(getActivity()));
        web_icon.setBackground(shape);

        // Both sections start hidden; a task makes its section visible only when it returns at
        // least one session.
        speakers_layout.setVisibility(View.GONE);
        moderators_layout.setVisibility(View.GONE);

        // The two tasks run on their own and may finish in either order; each one touches only its
        // own list, adapter and layout.
        new LoadAgendas().execute();
        new LoadModerators().execute();

        return view;
    }

    /**
     * Loads the sessions in which the speaker takes part as a speaker. Each session's speaker and
     * moderator id strings are resolved into Speaker lists off the main thread.
     */
    private class LoadAgendas extends AsyncTask<String,String,ArrayList<Agenda>> {

        @Override
        protected ArrayList<Agenda> doInBackground(String... strings) {
            ArrayList<Agenda> array;
            int speakerId;
            Speaker speakerIt;
            // The DAO takes the speaker id as a String, so the int is converted here.
            array = agendaDAOImplem.selectSpeakerAgenda(eventDatabase, String.valueOf(speaker.getId()), getActivity());
            for (Agenda agenda : array) {
                ArrayList<Speaker> speakersArray = new ArrayList<>();
                ArrayList<Speaker> moderatorsArray = new ArrayList<>();
                // An empty list string leaves speakersArray empty. Otherwise each comma-separated
                // entry must parse as an int; for example "4,9" gives lookups for ids 4 and 9.
                if (!agenda.getList_speakers().equals("")) {
                    String[] texto = agenda.getList_speakers().split(",");
                    for (String items : texto) {
                        speakerId = Integer.parseInt(items);
                        speakerIt = speakersDAOImplem.selectSpeaker(eventDatabase, speakerId, getActivity());
                        // A lookup that comes back with id 0 is not added, so with "4,9" and no
                        // row for 9, only speaker 4 is kept.
                        if (speakerIt.getId() != 0) {
                            speakersArray.add(speakerIt);
                        }
                    }
                }
                if (!agenda.getList_moderators().equals("")) {
                    String[] texto = agenda.getList_moderators().split(",");
                    for (String items : texto) {
                        speakerId = Integer.parseInt(items);
                        speakerIt = speakersDAOImplem.selectSpeaker(eventDatabase, speakerId, getActivity());
                        if (speakerIt.getId() != 0) {
                            moderatorsArray.add(speakerIt);
                        }
                    }
                }
                // Both lists are set even when empty, so every returned Agenda carries non-null
                // speaker and moderator arrays.
                agenda.setSpeakersArray(speakersArray);
                agenda.setModeratorsArray(moderatorsArray);
            }
            return array;
        }

        @Override
        protected void onPostExecute(ArrayList<Agenda> agendaIt){
            super.onPostExecute(agendaIt);
            // The list is cleared and refilled in place instead of replaced, because the adapter
            // keeps a reference to this exact list.
            agendaArrayList.clear();
            agendaArrayList.addAll(agendaIt);

            // The section is only ever made visible here, never hidden again; an empty result
            // leaves it as onCreateView set it.
            if(agendaArrayList.size() != 0){
                speakers_layout.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Same resolution as LoadAgendas, but it starts from the sessions the speaker moderates and
     * feeds the moderator list, adapter and layout.
     */
    private class LoadModerators extends AsyncTask<String,String,ArrayList<Agenda>> {

        @Override
        protected ArrayList<Agenda> doInBackground(String... strings) {
            ArrayList<Agenda> array;
            int speakerId;
            Speaker speakerIt;
            // The id is again passed as a String, this time to the moderator query.
            array = agendaDAOImplem.selectSpeakerAgendaModerator(eventDatabase, String.valueOf(speaker.getId()), getActivity());
            for (Agenda agenda : array) {
                ArrayList<Speaker> speakersArray = new ArrayList<>();
                ArrayList<Speaker> moderatorsArray = new ArrayList<>();
                if (!agenda.getList_speakers().equals("")) {
                    String[] texto = agenda.getList_speakers().split(",");
                    for (String items : texto) {
                        speakerId = Integer.parseInt(items);
                        speakerIt = speakersDAOImplem.selectSpeaker(eventDatabase, speakerId, getActivity());
                        if (speakerIt.getId() != 0) {
                            speakersArray.add(speakerIt);
                        }
                    }
                }
                if (!agenda.getList_moderators().equals("")) {
                    String[] texto = agenda.getList_moderators().split(",");
                    for (String items : texto) {
                        speakerId = Integer.parseInt(items);
                        speakerIt = speakersDAOImplem.selectSpeaker(eventDatabase, speakerId, getActivity());
                        if (speakerIt.getId() != 0) {
                            moderatorsArray.add(speakerIt);
                        }
                    }
                }
                agenda.setSpeakersArray(speakersArray);
                agenda.setModeratorsArray(moderatorsArray);
            }
            return array;
        }

        @Override
        protected void onPostExecute(ArrayList<Agenda> agendaIt){
            super.onPostExecute(agendaIt);
            // In-place refresh, as in LoadAgendas, so adapterModerator still sees the same list
            // object.
            agendaModeratorArray.clear();
            agendaModeratorArray.addAll(agendaIt);

            // A non-empty result reveals the moderator section; an empty one leaves it hidden.
            if(agendaModeratorArray.size() != 0){
                moderators_layout.setVisibility(View.VISIBLE);
            }
            adapterModerator.notifyDataSetChanged();
        }
    }



    /**
     * Posts an interaction record without waiting for or handling the result, so failures are
     * silent. The text sent is whatever interaction holds when this method is called, so
     * callers set it first.
     */
    public void addInteraccion(){
        // Copied into a final local because getParams runs later, when Volley sends the request. A
        // later change to interaction therefore does not alter this request.
        final String text = interaction;
        // Both listeners are empty, so neither the response nor an error changes any state or the
        // UI.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://apiv1.events-api.example/api/index.php",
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
            protected Map<String,String> getParams(){
                Map<String, String> params = new HashMap<>();
                params.put("action", "add_interaction");
                // The event id and token come from PreferencesNorralix and are read when the
                // request is sent.
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                // The "user" field carries the id of the speaker being viewed.
                params.put("user", String.valueOf(speaker.getId()));
                params.put("device", "android");
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("text", text);
                params.put("os", "android");
                // Sends the device's language code from the default Locale, such as "es" or "en".
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };
        // The request goes onto the shared Volley queue and runs asynchronously; this method
        // returns right away.
        VolleySingleton.getInstance(getContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Hides the soft keyboard using the window token of the view that currently has focus in the
     * given activity, with no flags (0).
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                activity.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Opens the link first and then assigns the label, which must happen before addInteraccion
     * copies interaction; for example, openLink(url, "linkedin") posts "linkedin".
     */
    public void openLink(String link, String inter){
        PreferencesApp.openUrl(link,getContext());
        interaction=inter;
        addInteraccion();
    }
}
