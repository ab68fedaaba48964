/*
 * Reads the current filters from the intent, then builds three chip lists on flexbox layouts: all
 * sessions or my agenda, meetings shown or hidden, and one chip per category stored in the local
 * database. Each chip tap writes its option's type into the matching field and passes the same
 * value to that list's adapter, so field and adapter stay equal. returnFilters reads these fields
 * only when Show or Delete is pressed. The up button closes the screen without setting a result.
 */
package com.norralix.eventsbox.agenda;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.CatAgendaDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.model.CatAgenda;
import com.norralix.eventsbox.sqlite.EventDatabase;
import com.norralix.eventsbox.videos.VideoFilter;
import com.norralix.eventsbox.videos.VideosFilterAdapter;

import java.util.ArrayList;

/**
 * Filter screen of the agenda: all sessions or only my agenda, meetings shown or hidden, and one
 * session category. "Show" returns my_agenda, show_meetings and, when a category is chosen,
 * catSelected; "Delete" returns the filters cleared.
 */
public class FilterAgendaActivity extends AppCompatActivity {

    /**
     * 0 stands for all sessions and 1 for my agenda, the same types the two chips below carry.
     */
    private int myAgenda;
    /**
     * 1 shows meetings and 0 hides them. A caller that sends no extra gets 0, so meetings start
     * hidden, while Delete resets this to 1.
     */
    private int showMeetings;
    /**
     * 0 means no category filter.
     */
    private int idCatSelected;
    /**
     * Filled once from the database. returnFilters uses it to turn idCatSelected back into the
     * CatAgenda object it returns.
     */
    private final ArrayList<CatAgenda> catAgendas = new ArrayList<>();

    private VideosFilterAdapter myAgendaAdapter;
    private VideosFilterAdapter meetingsAdapter;
    private VideosFilterAdapter categoriesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_agenda);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getResources().getString(R.string.sort_filter));

        myAgenda = getIntent().getIntExtra("my_agenda", 0);
        showMeetings = getIntent().getIntExtra("show_meetings", 0);
        idCatSelected = getIntent().getIntExtra("cat_selected", 0);

        ArrayList<VideoFilter> myAgendaOptions = new ArrayList<>();
        myAgendaOptions.add(new VideoFilter(getString(R.string.agenda_filter_all), 0));
        myAgendaOptions.add(new VideoFilter(getString(R.string.agenda_filter_my), 1));
        myAgendaAdapter = new VideosFilterAdapter(this, myAgendaOptions, new VideosFilterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(VideoFilter videoFilter) {
                myAgenda = videoFilter.getType();
                myAgendaAdapter.setType(myAgenda);
            }
        });
        setChips(R.id.agenda_filter_my_recycler, myAgendaAdapter);
        // Setting the type after the adapter is attached starts the chips on the value from the
        // intent.
        myAgendaAdapter.setType(myAgenda);

        ArrayList<VideoFilter> meetingsOptions = new ArrayList<>();
        meetingsOptions.add(new VideoFilter(getString(R.string.agenda_filter_show_meetings), 1));
        meetingsOptions.add(new VideoFilter(getString(R.string.agenda_filter_hide_meetings), 0));
        meetingsAdapter = new VideosFilterAdapter(this, meetingsOptions, new VideosFilterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(VideoFilter videoFilter) {
                showMeetings = videoFilter.getType();
                meetingsAdapter.setType(showMeetings);
            }
        });
        setChips(R.id.agenda_filter_meetings_recycler, meetingsAdapter);
        meetingsAdapter.setType(showMeetings);
        // Callers whose agenda has no meetings ask for the section to be left out.
        if (getIntent().getBooleanExtra("hide_meetings", false)) {
            // Only the view is hidden: showMeetings still goes back to the caller with the value
            // from the intent.
            findViewById(R.id.agenda_filter_meetings).setVisibility(View.GONE);
        }

        EventDatabase eventDatabase = EventDatabase.getInstance(this);
        CatAgendaDAOImplem catAgendaDAOImplem = new DAOFactory().createCatAgendaDAOImplem();
        catAgendas.addAll(catAgendaDAOImplem.select(eventDatabase, this));
        ArrayList<VideoFilter> categoryOptions = new ArrayList<>();
        for (CatAgenda catAgenda : catAgendas) {
            // The category id becomes the chip's type, so a tapped chip's value compares directly
            // with idCatSelected.
            categoryOptions.add(new VideoFilter(catAgenda.getName(), catAgenda.getId()));
        }
        categoriesAdapter = new VideosFilterAdapter(this, categoryOptions, new VideosFilterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(VideoFilter videoFilter) {
                // Tapping the selected category again clears it.
                if (idCatSelected == videoFilter.getType()) {
                    // For example, with 3 selected, tapping 3 gives 0 and tapping 5 gives 5. Only
                    // one category can be active at a time.
                    idCatSelected = 0;
                } else {
                    idCatSelected = videoFilter.getType();
                }
                categoriesAdapter.setType(idCatSelected);
            }
        });
        setChips(R.id.agenda_filter_categories_recycler, categoriesAdapter);
        categoriesAdapter.setType(idCatSelected);
        if (catAgendas.isEmpty()) {
            // With no stored categories the section is hidden, and a cat_selected from the intent
            // then matches nothing, so no category is returned.
            findViewById(R.id.agenda_filter_categories).setVisibility(View.GONE);
        }

        TextView showButton = findViewById(R.id.agenda_filter_show);
        TextView deleteButton = findViewById(R.id.agenda_filter_delete);
        LinearLayout buttons = findViewById(R.id.agenda_filter_buttons);

        // Show is filled with the event colour and has white text. Delete below uses the same 4px
        // stroke and 10px corners but a white fill and coloured text.
        GradientDrawable showShape = new GradientDrawable();
        showShape.setCornerRadius(10f);
        showShape.setStroke(4, PreferencesNorralix.getColor(this));
        showShape.setColor(PreferencesNorralix.getColor(this));
        showButton.setBackground(showShape);
        showButton.setTextColor(Color.WHITE);

        GradientDrawable deleteShape = new GradientDrawable();
        deleteShape.setCornerRadius(10f);
        deleteShape.setStroke(4, PreferencesNorralix.getColor(this));
        deleteShape.setColor(Color.WHITE);
        deleteButton.setBackground(deleteShape);
        deleteButton.setTextColor(PreferencesNorralix.getColor(this));

        GradientDrawable buttonsShape = new GradientDrawable();
        // A plain light grey frame around the button bar, independent of the event colour.
        buttonsShape.setStroke(4, Color.parseColor("#e8e7e7"));
        buttonsShape.setColor(Color.WHITE);
        buttons.setBackground(buttonsShape);

        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnFilters();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myAgenda = 0;
                // Delete sets the defaults and returns at once, so the user does not also need to
                // press Show.
                showMeetings = 1;
                idCatSelected = 0;
                returnFilters();
            }
        });
    }

    private void setChips(int recyclerId, VideosFilterAdapter adapter) {
        RecyclerView recyclerView = findViewById(recyclerId);
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this);
        // Chips run in rows packed to the start edge.
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The category goes back as "catSelected" only when one is chosen; its absence clears the
     * caller's category filter.
     */
    private void returnFilters() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("my_agenda", myAgenda);
        returnIntent.putExtra("show_meetings", showMeetings);
        // An id of 0, or one missing from the loaded categories, adds no extra. If two categories
        // share an id, the later one overwrites the earlier in the intent.
        for (CatAgenda catAgenda : catAgendas) {
            if (catAgenda.getId() == idCatSelected) {
                returnIntent.putExtra("catSelected", catAgenda);
            }
        }
        // Both Show and Delete end with RESULT_OK. The up button finishes without calling
        // setResult.
        setResult(RESULT_OK, returnIntent);
        finish();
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
