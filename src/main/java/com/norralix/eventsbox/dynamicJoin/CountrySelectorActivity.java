/*
 * Builds the names of all ISO countries, sorts them and shows them in a one-column list. A tap
 * ends the screen with RESULT_OK, returning the picked name together with the Join object it
 * received, which is not modified here.
 */
package com.norralix.eventsbox.dynamicJoin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.model.Join;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Picks the country of a "country" field. The field comes in under the "join" extra and goes back
 * under the same key, with the country's name, in the device language, under "country".
 */
public class CountrySelectorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_selector);

        // The caller must supply the "join" extra, because its title is read straight away.
        final Join join = (Join) getIntent().getSerializableExtra("join");
        setTitle(join.getTitle());

        ArrayList<String> countries = new ArrayList<>();
        // A Locale with only a country part makes getDisplayCountry name that country in the
        // device's default language, so "DE" gives "Germany" on an English device and "Allemagne"
        // on a French one.
        for (String code : Locale.getISOCountries()) {
            countries.add(new Locale("", code).getDisplayCountry());
        }
        // The natural String order compares character codes, not language rules, so a name that
        // starts with an accented letter, such as "Åland Islands", sorts after "Zimbabwe".
        Collections.sort(countries);

        RecyclerView recyclerView = findViewById(R.id.recycler_country_selector);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The field's current value goes to the adapter alongside the sorted names.
        recyclerView.setAdapter(new JoinCountryAdapter(join.getValue(), countries, this, new JoinCountryAdapter.OnItemClickListener() {
            @Override
            public void onClick(String country) {
                // The reply carries no data from the launching intent except the Join, so the
                // caller gets the field back and knows which one to fill.
                Intent intent = new Intent();
                intent.putExtra("join", join);
                intent.putExtra("country", country);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }));
    }
}
