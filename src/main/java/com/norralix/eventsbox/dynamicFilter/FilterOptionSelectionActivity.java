/*
 * Shows one join's options as chips in a centred, wrapping flexbox list and marks those already
 * listed in the join's comma-separated value. A type 6 join keeps its header and a menu filter
 * action, so several chips can be set before confirming; any other type returns on the first chip
 * tap. Both exits rewrite the value through setValueFromSelection and send the join back under
 * "join" with RESULT_OK. Home closes with no result.
 */
package com.norralix.eventsbox.dynamicFilter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dynamicJoin.JoinOption;
import com.norralix.eventsbox.model.Join;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilterOptionSelectionActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private LinearLayout header;
    private Join join;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // join is set in onCreate, which runs before the menu is built. Only type 6 gets the
        // filter action; other types show no items from this menu.
        if(join.getType() == 6) {
            getMenuInflater().inflate(R.menu.menu_filter_attendee, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == android.R.id.home){
            finish();
            return true;
        }

        // The confirm path for type 6 joins; it returns the same way a chip tap does for other
        // types.
        if(id == R.id.filter_attendee){
            setValueFromSelection();
            Intent intent = new Intent();
            intent.putExtra("join", join);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_option_selection);

        recyclerView = findViewById(R.id.recycler_filter_tag);
        header = findViewById(R.id.filter_results_layout);

        // The caller must pass a Serializable Join under "join"; onCreate, the menu and both exits
        // all read it.
        join = (Join)getIntent().getSerializableExtra("join");

        if(join.getType() != 6){
            header.setVisibility(View.GONE);
        }

        // The join's value holds the chosen option ids, comma separated; the chips show them.
        List<String> selectedIds = Arrays.asList(join.getValue().split(","));
        for (JoinOption option : join.getJoinOptions()) {
            // Example: the value "4,9" marks the options with ids 4 and 9 as selected (1) and
            // every other option as 0.
            option.setSelected(selectedIds.contains(String.valueOf(option.getId())) ? 1 : 0);
        }

        if(getSupportActionBar()!=null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setTitle(join.getTitle());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }

        // Joins of type 6 are confirmed from the menu; all others return on the first tap
        JoinOptionTagAdapter joinOptionTagAdapter = new JoinOptionTagAdapter(join, join.getJoinOptions(), this, new JoinOptionTagAdapter.OnItemClickListener() {
            @Override
            public void onClick(Join join, JoinOption option) {
                // setValueFromSelection reads the selected flags on the same option list that was
                // handed to the adapter.
                if(join.getType() != 6){
                    setValueFromSelection();
                    Intent intent = new Intent();
                    intent.putExtra("join", join);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
        // Chips flow left to right in rows that wrap and are centred; with nested scrolling off,
        // the list does not scroll on its own.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this);
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setJustifyContent(JustifyContent.CENTER);
        recyclerView.setLayoutManager(flexboxLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        recyclerView.setAdapter(joinOptionTagAdapter);

    }

    /**
     * The join goes back with its value set to the chosen option ids, comma separated (for
     * example "4,9"), which is what the join form reads and sends.
     */
    private void setValueFromSelection() {
        // If no option is selected, TextUtils.join returns an empty string, so the join goes back
        // with an empty value.
        ArrayList<String> ids = new ArrayList<>();
        for (JoinOption option : join.getJoinOptions()) {
            if (option.getSelected() == 1) ids.add(String.valueOf(option.getId()));
        }
        join.setValue(TextUtils.join(",", ids));
    }
}
