/*
 * Lets the user tick product categories and subcategories, and shows how many products the current
 * ticks match. The category tree arrives in the "cats" intent extra and is handed to
 * ProductFilterAdapter, which shares the same list. The adapter callbacks and the delete button
 * change selection flags on those objects directly. Every change starts a new CountResults task,
 * which loads all products through ProductDAOImplem off the main thread and writes the count into
 * the show button label. The show button sends the list back in a "cats" extra with RESULT_OK.
 */
package com.norralix.eventsbox.exhibitor2;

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

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.model.CatExhibitor;
import com.norralix.eventsbox.model.ExhibitorProduct;
import com.norralix.eventsbox.model.ExhibitorProductCat;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class FilterProductsActivity extends AppCompatActivity {


    /**
     * The adapter and CountResults read this same list instance, so a flag set in one place is
     * seen by all of them. It starts empty so that the size check below still works when no extra
     * is sent.
     */
    private ArrayList<CatExhibitor> catExhibitors;

    private RecyclerView recyclerViewCat;
    private LinearLayout categories;
    private SearchView searchView;
    private ProductFilterAdapter productFilterAdapter;
    private TextView showButton,deleteButton;
    private LinearLayout buttons;

    //variables BDD
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    private ProductDAOImplem productDAOImplem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_products);

        if(getSupportActionBar()!=null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if(getSupportActionBar()!=null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        catExhibitors=new ArrayList<CatExhibitor>();

        // Without this extra the list stays empty, and the category list and search field are
        // hidden below.
        if(getIntent().hasExtra("cats")){
            catExhibitors= (ArrayList<CatExhibitor>) getIntent().getSerializableExtra("cats");
        }

        this.setTitle(getResources().getString(R.string.filter));
        categories=(LinearLayout)findViewById(R.id.exhibitor_sort_categories);

        searchView=(SearchView)findViewById(R.id.exhibitor_cat_searchview);

        //BDD
        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(this);
        productDAOImplem = daoFactory.createProductDAOImplem();

        // With no categories, productFilterAdapter and recyclerViewCat stay null and no query
        // listener is set; the delete handler checks the adapter for null because of this.
        if(catExhibitors.size()==0) {
            categories.setVisibility(View.GONE);
            searchView.setVisibility(View.GONE);
        }
        else{
            categories.setVisibility(View.VISIBLE);
            searchView.setVisibility(View.VISIBLE);

            recyclerViewCat=(RecyclerView)findViewById(R.id.exhibitor_cat_recycler_view);
            productFilterAdapter=new ProductFilterAdapter(this, catExhibitors, new ProductFilterAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(CatExhibitor cat) {
                    // A parent checkbox click clears the mixed state and toggles the parent. The
                    // new value is then copied to every subcategory. An indeterminate parent has
                    // selected set to false, so its first click selects all of its subcategories.
                    cat.setIndeterminate(false);
                    cat.setSelected(!cat.isSelected());
                    for(ExhibitorProductCat productCat:cat.productCatArrayList){
                        productCat.setSelected(cat.isSelected());
                    }
                    productFilterAdapter.notifyDataSetChanged();

                    // The count reads only subcategory flags, so it has to start after the loop
                    // above has run.
                    new CountResults().execute();
                }

                @Override
                public void refreshSubCats() {
                    productFilterAdapter.notifyDataSetChanged();

                    new CountResults().execute();
                }

                @Override
                public void showHideSubcategories(CatExhibitor catExhibitor) {
                    // Expanding or collapsing does not change any selection flag, but the count is
                    // rerun anyway.
                    catExhibitor.setHidden(!catExhibitor.isHidden());
                    productFilterAdapter.notifyDataSetChanged();

                    new CountResults().execute();
                }
            });
            recyclerViewCat.setAdapter(productFilterAdapter);
            RecyclerView.LayoutManager managerCat = new LinearLayoutManager(getApplicationContext());
            recyclerViewCat.setLayoutManager(managerCat);

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Both submit and each keystroke refilter the adapter. Returning false leaves
                    // SearchView's default handling in place.
                    productFilterAdapter.setFilter(query);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    productFilterAdapter.setFilter(newText);
                    return false;
                }
            });
        }

        showButton=(TextView)findViewById(R.id.agenda_filter_show);
        deleteButton=(TextView)findViewById(R.id.agenda_filter_delete);
        buttons=(LinearLayout)findViewById(R.id.agenda_filter_buttons);

        // The show button is filled with the color from PreferencesNorralix, and the delete button
        // is white with that color as outline and text. Corner radius and stroke width are in
        // pixels.
        GradientDrawable shape =  new GradientDrawable();
        shape.setCornerRadius(10);
        shape.setStroke(4,PreferencesNorralix.getColor(this));
        shape.setColor(PreferencesNorralix.getColor(this));
        showButton.setBackground(shape);
        showButton.setTextColor(Color.WHITE);

        GradientDrawable shapeDelete =  new GradientDrawable();
        shapeDelete.setCornerRadius(10);
        shapeDelete.setStroke(4,PreferencesNorralix.getColor(this));
        shapeDelete.setColor(Color.WHITE);
        deleteButton.setBackground(shapeDelete);
        deleteButton.setTextColor(PreferencesNorralix.getColor(this));

        GradientDrawable shapeButtons =  new GradientDrawable();
        shapeButtons.setStroke(4,Color.parseColor("#e8e7e7"));
        shapeButtons.setColor(Color.WHITE);
        buttons.setBackground(shapeButtons);

        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the list with its current selection flags to the caller.
                Intent intent = new Intent();
                intent.putExtra("cats", catExhibitors);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets every flag. Setting hidden to false means every category is expanded
                // again, as on first display.
                for(CatExhibitor cat: catExhibitors){
                    cat.setSelected(false);
                    cat.setHidden(false);
                    cat.setIndeterminate(false);
                    for(ExhibitorProductCat subcat:cat.productCatArrayList){
                        subcat.setSelected(false);
                    }
                }

                // Submitting an empty query fires the query listener, when one is installed, which
                // clears the adapter filter so every category row can show again.
                searchView.setQuery("",true);
                searchView.clearFocus();
                if(productFilterAdapter!=null) {
                    productFilterAdapter.notifyDataSetChanged();
                }

                new CountResults().execute();
            }
        });

        // Stops the search field from starting out focused.
        searchView.clearFocus();

        //On compte le nombre de resultats
        new CountResults().execute();

    }

    /**
     * Counts the products that match the selected subcategories, in the background. A fresh
     * instance is created for each count because an AsyncTask can execute only once.
     */
    public class CountResults extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... voids) {
            // Only subcategory flags are collected. A ticked parent counts only through its
            // subcategories, so a parent with none adds nothing.
            List<String> catIds = new ArrayList<String>();
            for (CatExhibitor cat:catExhibitors){
                for(ExhibitorProductCat subcat: cat.productCatArrayList){
                    if(subcat.isSelected()){
                        catIds.add(String.valueOf(subcat.getId()));
                    }
                }
            }

            ArrayList<ExhibitorProduct> listProduct= productDAOImplem.select(eventDatabase, getApplicationContext());
            // No subcategory selected means no filter, so every product is counted.
            if(catIds.isEmpty()){
                return listProduct.size();
            }
            else{
                // A product is counted once if its categories text holds any selected id. For
                // example, with ids 4 and 12 selected and categories "4,7", the match on 4 counts
                // it and breaks out of the loop.
                int counter=0;
                for (ExhibitorProduct product:listProduct) {
                    boolean isSelected = false;
                    for (String catId : catIds) {
                        if (containsId(product.getCategories(), catId)) {
                            isSelected = true;
                            break;
                        }
                    }

                    if (isSelected) {
                        counter++;
                    }
                }

                return counter;
            }
        }

        /**
         * Matches catId only as a whole token: the lookarounds reject a letter or digit on either
         * side. So "1" is found in "3,1,7" or "[1]" but not in "12" or "21". Pattern.quote makes
         * the id match literally.
         */
        private boolean containsId(String categories, String catId) {
            return Pattern.compile("(?<![A-Za-z0-9])" + Pattern.quote(catId) + "(?![A-Za-z0-9])")
                    .matcher(categories).find();
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);

            // Runs on the main thread, so it may update the view. For example, 5 matches gives the
            // show_title text followed by " (5)".
            showButton.setText(getString(R.string.show_title)+" ("+integer+")");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow enabled in onCreate only closes the screen. No result is set, so the caller
        // receives RESULT_CANCELED.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
