package com.norralix.eventsbox.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.SplashScreenMapActivity;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dynamicJoin.JoinCountryAdapter;
import com.norralix.eventsbox.dynamicJoin.JoinOption;
import com.norralix.eventsbox.model.Meetmap;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.Locale;

/**
 * App settings: the app language, chosen among the event's languages. The choice is stored as the
 * app language that every screen applies on start, and the event content is loaded again in it.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        setTitle(R.string.settings_title);

        Meetmap meetmap = new DAOFactory().createMeetmapDAO().selectMeetmapById(EventDatabase.getInstance(getApplicationContext()), PreferencesNorralix.getIdEvent(getApplicationContext()), getApplicationContext());

        // Each language code is shown by its own name, e.g. "es" as "español".
        final ArrayList<String> codes = new ArrayList<>();
        final ArrayList<String> names = new ArrayList<>();
        for (JoinOption joinOption : meetmap.getLangsArrayList()) {
            String code = joinOption.getValue().trim();
            if (code.equals("")) continue;
            Locale locale = new Locale(code);
            codes.add(code);
            names.add(locale.getDisplayLanguage(locale));
        }
        String current = PreferencesNorralix.getAppLang(getApplicationContext());
        String currentName = codes.contains(current) ? names.get(codes.indexOf(current)) : "";

        RecyclerView recyclerView = findViewById(R.id.recycler_settings_langs);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new JoinCountryAdapter(currentName, names, this, new JoinCountryAdapter.OnItemClickListener() {
            @Override
            public void onClick(String name) {
                String lang = codes.get(names.indexOf(name));
                PreferencesNorralix.setAppLang(getApplicationContext(), lang);
                PreferencesApp.setLocale(getApplicationContext(), lang);

                // The event content (menu titles, texts) is requested in the app language.
                Intent intent = new Intent(getApplicationContext(), SplashScreenMapActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }));
    }
}
