package com.norralix.eventsbox.sharedList;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.agenda.MapAgendaFragment;
import com.norralix.eventsbox.api.PreferencesNorralix;

/**
 * The agenda for one shared list (extra "shared_list"): the agenda screen in its shared-list mode,
 * where the bookmark of a session adds it to or removes it from this list.
 */
public class SharedListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shared_list);

        SharedList sharedList = (SharedList) getIntent().getSerializableExtra("shared_list");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(sharedList.getName());
        }

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.shared_list_container, MapAgendaFragment.newSharedListInstance(sharedList))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
