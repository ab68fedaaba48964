/*
 * Opens an interactive map focused on one point, given the point id in the "imap" intent extra.
 * onCreate searches every stored map for that point. When a map holds it, a
 * MapInteractiveMapFragment for that map and point is added to the content container; otherwise
 * only the action bar is shown. The Up button closes the screen.
 */
package com.norralix.eventsbox.agenda;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.iMaps.InteractiveMapsDAOImplem;
import com.norralix.eventsbox.iMaps.MapInteractiveMapFragment;
import com.norralix.eventsbox.model.InteractiveMap;
import com.norralix.eventsbox.model.PointMap;
import com.norralix.eventsbox.sqlite.EventDatabase;

public class AgendaInteractiveMap extends AppCompatActivity {

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private InteractiveMapsDAOImplem interactiveMapsDAOImplem;

    private final int idPoint = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agenda_interactive_map);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The action bar shows no title and takes the event colour from preferences.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }

        eventDatabase = EventDatabase.getInstance(getApplication());
        daoFactory = new DAOFactory();
        interactiveMapsDAOImplem = daoFactory.createInteractiveMapsDAOImplem();

        int iIdPoint = getIntent().getIntExtra("imap", 0);
        int idInteractiveMap = 0;
        // A missing extra defaults to 0, which stops here before the database is read.
        if (iIdPoint == 0) return;
        // The scan does not stop at a match, so if several maps contain the point the last one
        // returned by the DAO wins; for example point 7 found in maps 2 and 5 opens map 5.
        for (InteractiveMap interactiveMap : interactiveMapsDAOImplem.select(eventDatabase, getApplicationContext())){
            for (PointMap pointMap : interactiveMap.getPointMapArrayList()){
                if (iIdPoint == pointMap.getIdPoint()){
                    idInteractiveMap = interactiveMap.getId();
                }
            }
        }
        // Map id 0 means no stored map contains the point, and then no fragment is added.
        if (idInteractiveMap == 0 || iIdPoint == 0) return;

        MapInteractiveMapFragment mapInteractiveMapFragment = new MapInteractiveMapFragment(idInteractiveMap, iIdPoint);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.content_agenda_map, mapInteractiveMapFragment);
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
