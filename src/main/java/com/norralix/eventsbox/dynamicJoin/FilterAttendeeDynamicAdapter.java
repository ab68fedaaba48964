/*
 * Shows one row per dynamic filter field, each with a spinner listing the field title as a
 * placeholder and then the field's option values. Every change of a row's spinner is written into
 * the int array passed in at construction, indexed by row position. FilterAttendeeDynamicActivity
 * reads the choices from that same array, so a choice survives when the row is scrolled away and
 * its view recycled.
 */
package com.norralix.eventsbox.dynamicJoin;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Spinner;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.model.Join;

import java.util.ArrayList;

public class FilterAttendeeDynamicAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<Join> joinArrayList;
    private final int item_layout;
    /**
     * This is the same array object as the caller's, not a copy; the adapter both restores from it
     * and writes to it.
     */
    private final int[] selections;
    private final LayoutInflater inflater;

    /**
     * joinArrayList is shared with the activity, which indexes subrolesPosition by the same row
     * positions; selections is that subrolesPosition, where each row keeps its choice.
     */
    public FilterAttendeeDynamicAdapter(Activity activity, ArrayList<Join> joinArrayList, int item_layout, int[] selections) {

        this.activity = activity;
        this.joinArrayList = joinArrayList;
        this.item_layout = item_layout;
        this.selections = selections;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }


    @Override
    public int getCount() {
        return joinArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return joinArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View vista = convertView;
        // A recycled row is reused as is, and its spinner adapter and listener are replaced below
        // for the new position.
        if (vista == null)
            vista = inflater.inflate(item_layout, null);

        Spinner spinner = (Spinner) vista.findViewById(R.id.filterRolItem);
        spinner.getBackground().setColorFilter(activity.getResources().getColor(R.color.blanco), PorterDuff.Mode.SRC_ATOP);

        // First entry is the field title as a placeholder, followed by its options
        ArrayList<JoinOption> joinOption=  joinArrayList.get(position).getJoinOptions();
        // The array has one extra slot for the placeholder, so spinner position p maps to option
        // p-1, which is the offset getSpiners subtracts.
        String[] option_array = new String[joinOption.size()+1];
        option_array[0] = joinArrayList.get(position).getTitle() +" ...";
        for (int i = 0 ; i < joinOption.size() ; i++) {
            option_array[i+1] = joinOption.get(i).getValue();
        }

        ArrayAdapter<String> adapter = new ArrayAdapter(activity, R.layout.item_spinner_filter, option_array);
        adapter.setDropDownViewResource(R.layout.item_spinner_filter_content);

        // Setting an adapter resets the selection to 0, so the row's choice is restored from
        // selections, which keeps each choice made.
        spinner.setAdapter(adapter);
        spinner.setSelection(selections[position]);
        // Setting a new listener replaces any listener left on a recycled view, so each row writes
        // only to its current position.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int selected, long id) {
                selections[position] = selected;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        return vista;
    }


}
