/*
 * Lets the user choose one exhibitor category and a sort order, shows how many exhibitors fall in
 * the chosen category, and returns both choices to the calling activity as a result. The previous
 * choices arrive as intent extras. Categories and exhibitors are read from the local EventDatabase
 * through DAOs. Each category tap toggles the selection and starts a CountResults task, which
 * recounts off the main thread and updates the show button's label. Sort taps only change the sort
 * value; show returns the current choices, while delete clears the category, keeps the sort and
 * returns.
 */
package com.norralix.eventsbox.exhibitor;

import android.app.Activity;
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
import com.norralix.eventsbox.model.CatExhibitor;
import com.norralix.eventsbox.model.Exhibitor;
import com.norralix.eventsbox.sqlite.EventDatabase;
import com.norralix.eventsbox.videos.VideoFilter;
import com.norralix.eventsbox.videos.VideosFilterAdapter;

import java.util.ArrayList;

public class FilterExhibitorActivity extends AppCompatActivity {

    private LinearLayout categories;
    private ArrayList<CatExhibitor> catExhibitors;
    private ExhibitorFilterAdapter exhibitorFilterAdapter;
    /**
     * Last category item tapped, or null when nothing is selected; it is not rebuilt from the
     * "cat" extra, so it stays null until the user taps a category.
     */
    private CatExhibitor catExhibitor = null;
    /**
     * Id of the selected category, with 0 meaning no category; CountResults reads it when the task
     * runs, not when it is started.
     */
    private int idCatSelected;
    /**
     * Sort choice: -1 for none, 0 for name, 1 for stand, matching the VideoFilter types built
     * below.
     */
    private int sort = -1;
    private VideosFilterAdapter videosFilterAdapter;
    private TextView showButton;
    private TextView deleteButton;
    private LinearLayout buttons;
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    private CatExhibitorDAOImplem catExhibitorDAOImplem;
    private ExhibitorDAOImplem exhibitorDAOImplem;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_filter_exhibitor);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Missing extras leave sort at -1 and idCatSelected at 0, so the screen then opens with
        // nothing selected.
        if(this.getIntent().hasExtra("sort")){
            this.sort = this.getIntent().getIntExtra("sort",-1);
        }
        if(this.getIntent().hasExtra("cat")){
            this.idCatSelected = this.getIntent().getIntExtra("cat",0);
        }
        setTitle(this.getResources().getString(R.string.sort_filter));
        categories = findViewById(R.id.exhibitor_sort_categories);

        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(this);
        catExhibitorDAOImplem = daoFactory.createCatExhibitorDAOImplem();
        exhibitorDAOImplem = daoFactory.createExhibitorDAOImplem();

        catExhibitors = new ArrayList<>();
        catExhibitors.addAll(catExhibitorDAOImplem.select(eventDatabase, getApplicationContext()));
       // With no stored categories the category section is hidden, but its list is still set up,
       // empty, below.
       if(catExhibitors.size() == 0){
            categories.setVisibility(View.GONE);
        }

        RecyclerView recyclerView = findViewById(R.id.exhibitor_cat_recycler_view);
        exhibitorFilterAdapter = new ExhibitorFilterAdapter(this, catExhibitors, new ExhibitorFilterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CatExhibitor item) {
                catExhibitor = item;

                // Tapping the selected category again deselects it
                if(idCatSelected == catExhibitor.getId()){
                    // Example: with category 5 selected, tapping 5 sets the id to 0 and clears
                    // catExhibitor; tapping 3 after that sets the id to 3.
                    idCatSelected = 0;
                    catExhibitor = null;
                }else{
                    idCatSelected = catExhibitor.getId();
                }
                // The adapter gets the new id, including 0 after a deselect, so what it shows
                // follows idCatSelected.
                exhibitorFilterAdapter.setType(idCatSelected);
                // Each category tap starts a fresh count because the total depends only on the
                // category.
                new CountResults().execute();
            }

        });

        // Flexbox lays the category items out in rows from the start edge instead of a single
        // scrolling line.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(exhibitorFilterAdapter);
        // Passes the id from the intent so that a category chosen earlier is marked when the
        // screen opens.
        exhibitorFilterAdapter.setType(idCatSelected);

        ArrayList<VideoFilter> videoFilters = new ArrayList<>();
        // Types 0 and 1 are the values later sent back as "orderExhibitors".
        videoFilters.add(new VideoFilter(getString(R.string.sort_name), 0));
        videoFilters.add(new VideoFilter(getString(R.string.sort_stand), 1));

        recyclerView = findViewById(R.id.exhibitor_sort_recycler_view);
        videosFilterAdapter = new VideosFilterAdapter(this, videoFilters, new VideosFilterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(VideoFilter item) {
                // Same toggle as for categories: tapping the active sort again returns sort to -1.
                // No recount follows, since ordering does not change how many exhibitors match.
                if(sort == item.getType()){
                    sort = -1;
                }else{
                    sort = item.getType();
                }
                videosFilterAdapter.setType(sort);
            }

        });

        layoutManager = new FlexboxLayoutManager(this);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(videosFilterAdapter);
        // Marks the sort passed in through the intent, or nothing when it is -1.
        videosFilterAdapter.setType(sort);


        showButton = findViewById(R.id.agenda_filter_show);
        deleteButton = findViewById(R.id.agenda_filter_delete);
        buttons = findViewById(R.id.agenda_filter_buttons);

        // The show button is filled with the event color and has white text, the delete button is
        // white with an outline and text in that color, and the button bar gets a light grey
        // border.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(10);
        gradientDrawable.setStroke(4, PreferencesNorralix.getColor(this));
        gradientDrawable.setColor(PreferencesNorralix.getColor(this));
        showButton.setBackground(gradientDrawable);
        showButton.setTextColor(Color.WHITE);


        gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(10);
        gradientDrawable.setStroke(4, PreferencesNorralix.getColor(this));
        gradientDrawable.setColor(Color.WHITE);
        deleteButton.setBackground(gradientDrawable);
        deleteButton.setTextColor(PreferencesNorralix.getColor(this));


        gradientDrawable = new GradientDrawable();
        gradientDrawable.setStroke(4, Color.parseColor("#e8e7e7"));
        gradientDrawable.setColor(Color.WHITE);
        buttons.setBackground(gradientDrawable);

        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller reads "orderExhibitors" for the sort and "cat" for the category id.
                Intent intent = new Intent();
                intent.putExtra("orderExhibitors", sort);
                intent.putExtra("cat", idCatSelected);
                // "cat" always carries idCatSelected, but "catSelected" depends only on the last
                // tapped item. An item with a non-zero id is attached, an item with id 0 adds
                // nothing, and no tap or a deselecting tap sends an empty CatExhibitor.
                if(catExhibitor != null) {
                    if (catExhibitor.getId() != 0) {
                        intent.putExtra("catSelected", catExhibitor);
                        setResult(Activity.RESULT_OK, intent);
                    }else{
                        setResult(Activity.RESULT_OK, intent);
                    }
                }else{
                    intent.putExtra("catSelected", new CatExhibitor());
                    setResult(Activity.RESULT_OK, intent);
                }
                // finish() runs after setResult, so the caller receives RESULT_OK with this
                // intent.
                finish();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the category state and the adapter before building the result, so "cat"
                // is 0 and "catSelected" is an empty CatExhibitor; the sort is kept as it is.
                idCatSelected = 0;
                catExhibitor = null;
                exhibitorFilterAdapter.setType(0);

                Intent intent = new Intent();
                intent.putExtra("orderExhibitors", sort);
                intent.putExtra("cat", idCatSelected);
                intent.putExtra("catSelected", new CatExhibitor());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        // First count, for the category given in the intent; the label has no count until this
        // task completes.
        new CountResults().execute();
    }


    /**
     * Counts the exhibitors matching idCatSelected on a worker thread and writes the total into
     * the show button label on the main thread. It is an inner class because it reads the
     * activity's fields and views.
     */
    public class CountResults extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            int count = 0;
            // All exhibitors are loaded on every run and filtered here in memory.
            ArrayList<Exhibitor> exhibitors = exhibitorDAOImplem.select(eventDatabase, getApplicationContext());
            // With no category selected, every exhibitor counts.
            if(idCatSelected == 0){
                count += exhibitors.size();
            }else {
                for (Exhibitor exhibitor :
                        exhibitors) {
                    // The id is compared in string form; for example, category 7 is looked up as
                    // "7" in the exhibitor's categories.
                    if (exhibitor.getCategories().contains(String.valueOf(idCatSelected))) {
                        count++;
                    }
                }
            }
            return count;
        }


        @Override
        protected void onPostExecute(Integer count) {
            super.onPostExecute(count);
            // With a count of 12 the label is the show_title text followed by " (12)".
            showButton.setText(getString(R.string.show_title)+" ("+count+")");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes without setResult, so the caller gets RESULT_CANCELED and no
        // extras.
        if(item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
