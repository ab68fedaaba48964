/*
 * Lets the user choose one abstract category and a sort order, shows how many stored abstracts
 * match the category, and returns both choices to the caller. The starting values come from the
 * "sort" and "cat" extras. Tapping a category or the delete button changes idCatSelected and
 * reruns CountResults, which counts in the background and writes the total onto the show button.
 * The show button finishes with RESULT_OK and the extras "orderExhibitors" and "cat"; leaving by
 * the up arrow finishes without setting a result.
 */
package com.norralix.eventsbox.abstracts;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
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
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.sqlite.EventDatabase;
import com.norralix.eventsbox.videos.VideoFilter;
import com.norralix.eventsbox.videos.VideosFilterAdapter;

import java.util.ArrayList;

public class FilterAbstractActivity extends AppCompatActivity {

    private AbstractFilterAdapter abstractFilterAdapter;
    private VideosFilterAdapter videosFilterAdapter;
    private LinearLayout categories;
    private LinearLayout buttons;
    private TextView showButton;
    private TextView deleteButton;
    /**
     * Selected category id, where 0 means no category filter; it is compared with
     * CatAbstract.getId.
     */
    private int idCatSelected;
    private DAOFactory daoFactory;
    private ArrayList<CatAbstract> catAbstracts;
    private CatAbstractDAOImplem catAbstractDAOImplem;
    private AbstractDAOImplem abstractDAOImplem;
    private EventDatabase eventDatabase;
    /**
     * Sort type taken from VideoFilter.getType: 0 for the entry labelled sort_name, 1 for the one
     * labelled sort_stand, as built below.
     */
    private int sort = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_abstract);

        if(getSupportActionBar() != null){
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The extras override the defaults only when present; otherwise sort stays 0 and
        // idCatSelected stays 0.
        if (getIntent().hasExtra("sort")) {
            sort = getIntent().getIntExtra("sort",0);
        }

        if (getIntent().hasExtra("cat")) {
            idCatSelected = getIntent().getIntExtra("cat",0);
        }

        setTitle(getResources().getString(R.string.sort_filter));

        categories = findViewById(R.id.exhibitor_sort_categories);
        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(this);
        catAbstractDAOImplem = daoFactory.createCatAbstractDAOImplem();
        abstractDAOImplem = daoFactory.createAbstractDAOImplem();

        catAbstracts = new ArrayList<>();
        // The category query runs on the main thread, unlike the abstract count in CountResults.
        catAbstracts.addAll(catAbstractDAOImplem.select(eventDatabase, getApplicationContext()));

        // With no categories the whole category section is hidden; the count still runs with the
        // idCatSelected from the intent.
        if (catAbstracts.size() == 0) {
            categories.setVisibility(View.GONE);
        }

        RecyclerView recyclerView = findViewById(R.id.exhibitor_cat_recycler_view);
        abstractFilterAdapter = new AbstractFilterAdapter(this, catAbstracts, new AbstractFilterAdapter.OnItemClickListener() {
            @Override public void onItemClick(CatAbstract cat) {
                // Tapping the selected category clears the filter and tapping another one replaces
                // it, so at most one category is selected. Example: with 5 selected, tapping 5
                // gives 0 and tapping 7 gives 7.
                if (idCatSelected == cat.getId()) {
                    idCatSelected = 0;
                } else {
                    idCatSelected = cat.getId();
                }

                abstractFilterAdapter.setType(idCatSelected);
                new CountResults().execute();
            }
        });

        recyclerView.setAdapter(abstractFilterAdapter);

        FlexboxLayoutManager staggeredGridLayoutManager = new FlexboxLayoutManager(this);
        staggeredGridLayoutManager.setFlexDirection(FlexDirection.ROW);
        staggeredGridLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        // Passes the starting selection from the intent to the adapter once the recycler is set
        // up.
        abstractFilterAdapter.setType(idCatSelected);

        ArrayList<VideoFilter> videoFilterList = new ArrayList<>();
        videoFilterList.add(new VideoFilter(getString(R.string.sort_name), 0));
        videoFilterList.add(new VideoFilter(getString(R.string.sort_stand), 1));

        recyclerView = findViewById(R.id.exhibitor_sort_recycler_view);
        // Changing the sort does not rerun CountResults, because the count depends only on the
        // category.
        videosFilterAdapter = new VideosFilterAdapter(this, videoFilterList, new VideosFilterAdapter.OnItemClickListener() {
            @Override public void onItemClick(VideoFilter video) {
                sort = video.getType();
                videosFilterAdapter.setType(video.getType());
            }
        });

        recyclerView.setAdapter(videosFilterAdapter);

        FlexboxLayoutManager staggeredSortLayoutManager = new FlexboxLayoutManager(this);
        staggeredSortLayoutManager.setFlexDirection(FlexDirection.ROW);
        staggeredSortLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        recyclerView.setLayoutManager(staggeredSortLayoutManager);

        videosFilterAdapter.setType(sort);

        showButton = findViewById(R.id.agenda_filter_show);
        deleteButton = findViewById(R.id.agenda_filter_delete);
        buttons = findViewById(R.id.agenda_filter_buttons);

        // The show button is filled with the event colour and has white text, and the delete
        // button is the reverse; both get a 4-pixel stroke in the event colour.
        GradientDrawable rightSMSDrawable = new GradientDrawable();
        rightSMSDrawable.setCornerRadius(10f);
        rightSMSDrawable.setStroke(4, PreferencesNorralix.getColor(this));

        rightSMSDrawable.setColor(PreferencesNorralix.getColor(this));
        showButton.setBackground(rightSMSDrawable);
        showButton.setTextColor(Color.WHITE);

        // A new drawable is needed here; setting white on the first one would also turn the show
        // button's background white.
        rightSMSDrawable = new GradientDrawable();
        rightSMSDrawable.setCornerRadius(10f);
        rightSMSDrawable.setStroke(4, PreferencesNorralix.getColor(this));

        rightSMSDrawable.setColor(Color.WHITE);
        deleteButton.setBackground(rightSMSDrawable);
        deleteButton.setTextColor(PreferencesNorralix.getColor(this));

        rightSMSDrawable = new GradientDrawable();
        rightSMSDrawable.setStroke(4, Color.parseColor("#e8e7e7"));
        rightSMSDrawable.setColor(Color.WHITE);
        buttons.setBackground(rightSMSDrawable);

        showButton.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("orderExhibitors", sort);
                returnIntent.putExtra("cat", idCatSelected);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the category filter; sort keeps its value.
                idCatSelected = 0;
                abstractFilterAdapter.setType(idCatSelected);
                new CountResults().execute();
            }
        });

        // The first count runs at start, so the show button shows a number before any tap.
        new CountResults().execute();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads every stored abstract on a background thread and counts those in the selected
     * category; onPostExecute writes the total on the main thread.
     */
    public class CountResults extends AsyncTask<Void, Void, Integer> {

        @Override protected Integer doInBackground(Void... voids) {

            ArrayList<Abstract> abstractArrayList;

            abstractArrayList = abstractDAOImplem.select(eventDatabase, getApplicationContext());

            int num = 0;

            // With no category selected, every stored abstract counts.
            if (idCatSelected == 0) {
                num += abstractArrayList.size();
            } else {
                for (Abstract abs : abstractArrayList) {
                    // Wrapping both sides in commas matches whole ids only. Example: categories
                    // "3,12" becomes ",3,12,", which contains ",12," for id 12 but not ",2," for
                    // id 2.
                    if (("," + abs.getCategories() + ",").contains("," + idCatSelected + ",")) {
                        num++;
                    }
                }
            }

            return num;
        }

        @Override protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // Example: with 4 matches the text is the show_title string followed by " (4)".
            showButton.setText(getString(R.string.show_title) + " (" + integer.toString() + ")");
        }
    }
}
