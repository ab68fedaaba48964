package com.norralix.eventsbox.accessControl;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.norralix.eventsbox.R;

/**
 * The access control module of the menu. The app holds only the table of accesses (user, date),
 * which nothing fills, and no server action for it, so the module shows its empty page.
 */
public class MapAccessControlFragment extends Fragment {

    public MapAccessControlFragment() {
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map_access_control, container, false);
    }
}
