package com.norralix.eventsbox.eventInfo;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.blankPages.MapBlankPageFragment;
import com.norralix.eventsbox.model.BlankPage;

/**
 * One information page of the event (extra "page") on its own screen, titled with the page title.
 * The page is the embedded blank page that MapBlankPageFragment shows.
 */
public class BlankPageEmbedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank_page_embed);

        BlankPage blankPage = (BlankPage) getIntent().getSerializableExtra("page");

        setTitle(blankPage.getTitle());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_blank_page_embed, MapBlankPageFragment.newInstance(blankPage.getId()))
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
