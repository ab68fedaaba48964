/*
 * Lets the user pick a sort order and category or subcategory filters for exhibitors, then hands
 * them back to the calling screen. It reads the extras "sort", "cats", "menu_type" and
 * "menu_content", and on Show returns "orderExhibitors" and the same category list with RESULT_OK.
 * Category taps change the CatExhibitor objects in place, and each change starts a new
 * CountResults. That task loads exhibitors through the DAO off the main thread, applies the
 * menu_type restriction, counts the matches and writes the count onto the Show button. The chosen
 * sort lives in the sort field and is copied into videosFilterAdapter through setType.
 */
package com.norralix.eventsbox.exhibitor;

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
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.model.CatExhibitor;
import com.norralix.eventsbox.model.Exhibitor;
import com.norralix.eventsbox.model.SubCatExhibitor;
import com.norralix.eventsbox.sqlite.EventDatabase;
import com.norralix.eventsbox.videos.VideoFilter;
import com.norralix.eventsbox.videos.VideosFilterAdapter;

import java.util.ArrayList;
import java.util.Arrays;

public class FilterExhibitor2Activity extends AppCompatActivity {

    /**
     * -1 means no sort; the only other values set come from the two sort options built in
     * onCreate, type 0 and type 1.
     */
    private int sort = -1;
    /**
     * 1 keeps only exhibitors sharing a category id with menu_content, 2 keeps only exhibitors
     * whose id is listed there, and any other value applies no restriction.
     */
    private int menu_type = 0;
    private String menu_content = "";

    private LinearLayout buttons;
    private LinearLayout categories;
    private TextView showButton;
    private TextView deleteButton;

    private RecyclerView recyclerViewCat;
    private SearchView searchView;
    /**
     * Shared by the UI callbacks and CountResults; entries are changed in place, and this same
     * list is sent back as the result.
     */
    private ArrayList<CatExhibitor> catExhibitors;

    private ExhibitorFilter2Adapter exhibitorFilterAdapter;
    private VideosFilterAdapter videosFilterAdapter;

    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    private ExhibitorDAOImplem exhibitorDAOImplem;

    /**
     * Needed for the unchecked cast of the "cats" serializable extra.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_exhibitor2);

        if(getSupportActionBar() != null){

            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        catExhibitors = new ArrayList<>();

        if(getIntent().hasExtra("sort"))
            sort = getIntent().getIntExtra("sort",-1);

        if(getIntent().hasExtra("cats"))
            catExhibitors = (ArrayList<CatExhibitor>)getIntent().getSerializableExtra("cats");

        if(getIntent().hasExtra("menu_type"))
            menu_type = getIntent().getIntExtra("menu_type",0);

        if(getIntent().hasExtra("menu_content"))
            menu_content = getIntent().getStringExtra("menu_content");

        setTitle(getResources().getString(R.string.sort_filter));

        categories = findViewById(R.id.exhibitor_sort_categories);

        searchView = findViewById(R.id.exhibitor_cat_searchview);

        daoFactory = new DAOFactory();

        eventDatabase = EventDatabase.getInstance(this);
        exhibitorDAOImplem = daoFactory.createExhibitorDAOImplem();

        // With no categories the list section stays hidden and exhibitorFilterAdapter stays null,
        // which is why the clear button checks it before notifying.
        if (catExhibitors.size() == 0) {
            categories.setVisibility(View.GONE);
            searchView.setVisibility(View.GONE);
        } else {
            categories.setVisibility(View.VISIBLE);
            searchView.setVisibility(View.VISIBLE);

            recyclerViewCat = findViewById(R.id.exhibitor_cat_recycler_view);
            exhibitorFilterAdapter = new ExhibitorFilter2Adapter(FilterExhibitor2Activity.this, catExhibitors, new ExhibitorFilter2Adapter.OnItemClickListener() {
                @Override
                public void onItemClick(CatExhibitor cat) {
                    // The category's new state is copied onto every subcategory, so selecting a
                    // category with three subcategories selects all three.
                    cat.setSelected(!cat.isSelected());

                    for (SubCatExhibitor subCatExhibitor : cat.getSubCategoriesFilter()) {
                        subCatExhibitor.setSelected(cat.isSelected());
                    }

                    exhibitorFilterAdapter.notifyDataSetChanged();

                    new  CountResults().execute();
                }

                @Override
                public void refreshSubCats() {
                    exhibitorFilterAdapter.notifyDataSetChanged();

                    new  CountResults().execute();
                }

                @Override
                public void showHideSubcategories(CatExhibitor catExhibitor) {
                    catExhibitor.setHidden(!catExhibitor.isHidden());
                    exhibitorFilterAdapter.notifyDataSetChanged();

                    new  CountResults().execute();
                }
            });
            recyclerViewCat.setAdapter(exhibitorFilterAdapter);
            recyclerViewCat.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    exhibitorFilterAdapter.setFilter(query);
                    // Returning false leaves the SearchView's default handling in place.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    exhibitorFilterAdapter.setFilter(newText);
                    return false;
                }
            });
        }

        ArrayList<VideoFilter> videoFilters = new ArrayList<VideoFilter>();
        // The second argument becomes the value stored in sort when that option is tapped.
        videoFilters.add(new VideoFilter(getString(R.string.sort_name),0));
        videoFilters.add(new VideoFilter(getString(R.string.sort_stand),1));

        RecyclerView recyclerViewVideosFilter = findViewById(R.id.exhibitor_sort_recycler_view);

        videosFilterAdapter = new VideosFilterAdapter(FilterExhibitor2Activity.this, videoFilters, new VideosFilterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(VideoFilter videoFilter) {

                // Tapping the active sort again clears it
                if (sort == videoFilter.getType()) {
                    sort = -1;
                } else {
                    sort = videoFilter.getType();
                }

                // Pushes the current choice, including -1, so the adapter can show which option is
                // active.
                videosFilterAdapter.setType(sort);
            }
        });

        recyclerViewVideosFilter.setAdapter(videosFilterAdapter);

        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        recyclerViewVideosFilter.setLayoutManager(layoutManager);

        // Applies the sort received in the intent before any tap.
        videosFilterAdapter.setType(sort);

        showButton = findViewById(R.id.agenda_filter_show);
        deleteButton = findViewById(R.id.agenda_filter_delete);
        buttons = findViewById(R.id.agenda_filter_buttons);

        // Filled with the preference color, so the white text set below stays readable on the Show
        // button.
        GradientDrawable shape0 = new GradientDrawable();
        shape0.setCornerRadius(10);
        shape0.setStroke(4, PreferencesNorralix.getColor(this));
        shape0.setColor(PreferencesNorralix.getColor(this));

        showButton.setBackground(shape0);
        showButton.setTextColor(Color.WHITE);

        GradientDrawable shape1 = new GradientDrawable();
        shape1.setCornerRadius(10);
        shape1.setStroke(4, PreferencesNorralix.getColor(this));
        shape1.setColor(Color.WHITE);

        deleteButton.setBackground(shape1);
        deleteButton.setTextColor(PreferencesNorralix.getColor(this));

        // Gives the button bar a grey border on a white fill.
        GradientDrawable shape3 = new GradientDrawable();
        shape3.setStroke(4, Color.parseColor("#e8e7e7"));
        shape3.setColor(Color.WHITE);

        buttons.setBackground(shape3);

        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                // The outgoing key differs from the incoming "sort" extra, so the caller must read
                // "orderExhibitors".
                intent.putExtra("orderExhibitors",sort);
                // The same list instance, carrying the selections made on this screen.
                intent.putExtra("cats", catExhibitors);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //pour enlever tous les filtres
                for(CatExhibitor catExhibitor : catExhibitors){
                    catExhibitor.setSelected(false);

                    // Also expands every category, so the list returns to its fully open state.
                    catExhibitor.setHidden(false);

                    for(SubCatExhibitor subCatExhibitor : catExhibitor.getSubCategoriesFilter()){
                        subCatExhibitor.setSelected(false);
                    }
                }
                // Clearing the text goes through the query listener registered above, so the
                // adapter filter is reset as well when categories exist.
                searchView.setQuery("", true);
                searchView.clearFocus();
                if (exhibitorFilterAdapter != null) {
                    exhibitorFilterAdapter.notifyDataSetChanged();
                }
                new  CountResults().execute();
            }
        });

        searchView.clearFocus();

        // Fills in the count on the Show button as soon as the screen opens.
        new  CountResults().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A new instance runs for every change; with AsyncTask's default serial executor the tasks run
     * in launch order, so the last one launched sets the final label.
     */
    public class CountResults extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {

            // Ids are kept as strings so they can be compared with the comma-separated category
            // fields of each exhibitor.
            ArrayList<String> cats = new ArrayList<>();
            ArrayList<String> subcats = new ArrayList<>();

            for (CatExhibitor catExhibitor : catExhibitors) {

                if (catExhibitor.isSelected()) {
                    cats.add(String.valueOf(catExhibitor.getId()));
                }

                for (SubCatExhibitor subCatExhibitor : catExhibitor.getSubCategoriesFilter()) {
                    if (subCatExhibitor.isSelected()) {
                        subcats.add(String.valueOf(subCatExhibitor.getId()));
                    }
                }
            }

            ArrayList<Exhibitor> exhibitors = new ArrayList<>();

            if (menu_type == 1) {

                // For example, menu_content "3,7" keeps an exhibitor whose categories are "5,7";
                // the break stops it being added twice when several of its categories match.
                final String[] cats_content = menu_content.split(",");
                ArrayList<String> array_content = new ArrayList<>(Arrays.asList(cats_content));

                for (Exhibitor exhibitor : exhibitorDAOImplem.select(eventDatabase, getApplicationContext())) {
                    String[] exhibitorCats = exhibitor.getCategories().split(",");

                    for (String cat: exhibitorCats) {
                        if (array_content.contains(cat)) {
                            exhibitors.add(exhibitor);
                            break;
                        }
                    }
                }


            } else if (menu_type == 2) {
                final String[] cats_content = menu_content.split(",");
                ArrayList<String> array_content = new ArrayList<>(Arrays.asList(cats_content));

                for (Exhibitor exhibitor: exhibitorDAOImplem.select(eventDatabase, getApplicationContext())) {
                    // Here menu_content lists exhibitor ids, so "4,9" keeps only the exhibitors
                    // with id 4 or 9.
                    if (array_content.contains(String.valueOf(exhibitor.getId()))) {
                        exhibitors.add(exhibitor);
                    }
                }

            } else {
                exhibitors.addAll(exhibitorDAOImplem.select(eventDatabase, getApplicationContext()));
            }

            // An exhibitor is counted if it has any selected category or any selected subcategory;
            // with cats ["2"] and subcats ["9"], an exhibitor with categories "4" and
            // subcategories "9,10" counts.
            if (! cats.isEmpty() || ! subcats.isEmpty()) {

                int numberOfExhibitors = 0;

                for (Exhibitor exhibitor : exhibitors) {
                    boolean isOk = false;

                    for (String cat : cats) {
                        // Matching is on exact tokens, so "1" does not match "12", and a space
                        // after a comma stops a match.
                        if (Arrays.asList(exhibitor.getCategories().split(",")).contains(cat)) {
                            isOk = true;
                            break;
                        }
                    }

                    for (String subCat : subcats) {
                        if (Arrays.asList(exhibitor.getSubcategories().split(",")).contains(subCat)) {
                            isOk = true;
                            break;
                        }
                    }

                    if (isOk) {
                        numberOfExhibitors++;
                    }
                }

                return numberOfExhibitors;
            }
            else {
                // With nothing selected, the count is every exhibitor left after the menu_type
                // restriction.
                return exhibitors.size();
            }

        }

        @Override
        protected void onPostExecute(Integer number) {
            super.onPostExecute(number);

            // onPostExecute runs on the UI thread, where the button text may be changed.
            showButton.setText(getString(R.string.show_title) + " (" + number + ")");
        }

    }
}
