/*
 * Live attendee search screen. It loads one full list from the database, from getDelegates when
 * the intent carries a "delegates" extra and otherwise from onlyAttendees. On every text change it
 * refills the public static arrayListSearch with case-insensitive substring matches on name, first
 * plus last name, position and company, then refreshes the ListView and switches the empty page. A
 * tapped result opens DetailAttendeeActivity with only an "isSearch" flag and the index into
 * arrayListSearch, so the results must stay in that static list while the detail screen is used.
 */
package com.norralix.eventsbox.attendees;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.text.Normalizer;
import java.util.ArrayList;

import pelvovio.norralix.com.emptypage.EmptyPage;

public class SearchActivity extends AppCompatActivity {

    private ListView listViewSearch;
    private AttendeeAdapter attendeeAdapter;
    private ArrayList<Attendee> attendeeArrayList;
    private AttendeeDAOImplem attendeeDAOImplem;
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    private EditText attendeeName;
    private int indexAttendee;

    /**
     * True when the launching intent has a "delegates" extra of any value.
     */
    private boolean from_delegates = false;

    /**
     * Shared static result list. onCreate replaces it with a new instance, and the watcher clears
     * and refills it in place, which the adapter relies on because it is bound to this same
     * instance.
     */
    public static ArrayList<Attendee> arrayListSearch;

    private EmptyPage emptyPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        if ( getSupportActionBar() != null ) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        // hasExtra only checks that the key is present; the value itself is not read.
        from_delegates = intent.hasExtra("delegates");

        eventDatabase       = EventDatabase.getInstance(this);
        daoFactory          = new DAOFactory();
        attendeeDAOImplem   = daoFactory.createAttendeeDAO();

        emptyPage           = (EmptyPage) findViewById(R.id.empty_page_attendees);
        attendeeName        = (EditText) findViewById(R.id.attendeeSearch);
        listViewSearch      = (ListView) findViewById(R.id.listSearch);

        arrayListSearch     = new ArrayList<>();

        if ( from_delegates ) {
            attendeeArrayList   = attendeeDAOImplem.getDelegates(eventDatabase, getApplicationContext());
        } else {
            attendeeArrayList   = attendeeDAOImplem.onlyAttendees(eventDatabase, this);
        }

        // The adapter shows the filtered list, not attendeeArrayList, so nothing shows until the
        // watcher fills it.
        attendeeAdapter     = new AttendeeAdapter(this, arrayListSearch, R.layout.item_listview_attendee, getApplicationContext());

        listViewSearch.setAdapter(attendeeAdapter);  //Ponemos layout en listview
        listViewSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id) { //Click en cada objeto ListView
                // A networking setting of 2 turns off opening details from the search results.
                if ( PreferencesNorralix.getNetworkingActivated(getApplicationContext()) == 2 ) {
                    return;
                }

                Attendee attendee = (Attendee) parent.getItemAtPosition(position);

                int idAttendee = attendee.getId();

                // Finds the tapped attendee's index by id in the result list, which is the
                // adapter's list. If ids repeat, the last match wins.
                for ( int i = 0; i < arrayListSearch.size(); i++ ) {
                    if ( arrayListSearch.get(i).getId() == idAttendee ) {
                        indexAttendee = i;
                    }
                }

                Intent intent = new Intent(getApplicationContext(), DetailAttendeeActivity.class);
                Bundle bundle = new Bundle();

                //Indicamos que venimos del SearchActivity
                intent.putExtra("isSearch", 1);
                // Only the index goes into the intent, not the list; it indexes into the static
                // arrayListSearch.
                intent.putExtra("indexAttendee", indexAttendee);

                intent.putExtras(bundle); //metemos bundle

                startActivity(intent);
            }
        });

        attendeeName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the typed query has its accents removed, and both sides are lowercased. For
                // example, typing "José" becomes "jose" and matches a name field containing
                // "Jose". An empty query matches every attendee, because contains("") is always
                // true.
                String typedText = attendeeName.getText().toString();
                String normalizedText = removeDiacriticalMarks(typedText);

                arrayListSearch.clear();

                for ( Attendee attendee: attendeeArrayList ) {
                    // The joined first and last name lets a query such as "ana lopez" match across
                    // both fields.
                    String name = attendee.getName_search() + " " + attendee.getLast_name_search();

                    if ( name.toLowerCase().contains(normalizedText.toLowerCase()) || attendee.getPosition_search().toLowerCase().contains(normalizedText.toLowerCase()) ||
                            attendee.getCompany_search().toLowerCase().contains(normalizedText.toLowerCase()) || attendee.getName_search().toLowerCase().contains(normalizedText.toLowerCase()) ||
                            attendee.getLast_name_search().toLowerCase().contains(normalizedText.toLowerCase())) {
                        arrayListSearch.add(attendee);
                    }
                }

                //Refrescamos adapter
                attendeeAdapter.notifyDataSetChanged();

                // The empty page shows whenever the filter leaves no results.
                if( arrayListSearch.isEmpty() ) {
                    emptyPage.setVisibility( View.VISIBLE );
                } else {
                    emptyPage.setVisibility( View.GONE );
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //Le seteamos un texto vacio para que muestre todo literalmente
        attendeeName.setText("");
        attendeeAdapter.notifyDataSetChanged();

        // The visibility is decided again here from the list after the setText above.
        if( arrayListSearch.isEmpty() ) {
            emptyPage.setVisibility( View.VISIBLE );
        } else {
            emptyPage.setVisibility( View.GONE );
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow just closes this screen.
        if (item.getItemId() == android.R.id.home) {    //retroceder activity
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clearing the field fires the watcher, which refills the list with every attendee.
     */
    public void clearText(View v){
        attendeeName.setText("");
    }

    //Metodo para eliminar acentos y caracteres diacriticos
    public static String removeDiacriticalMarks(String string) {
        // NFD splits an accented letter into its base letter plus combining marks, and the regex
        // then removes the marks, so "é" becomes "e" and "ñ" becomes "n".
        return Normalizer.normalize(string, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }
}
