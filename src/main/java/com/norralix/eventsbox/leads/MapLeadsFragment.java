/*
 * Lists the leads stored on the device and opens the scanner or a lead's profile. onCreateView
 * builds the DAOs and an adapter over leadArrayList. Each onResume starts a loadLeads task, which
 * reads the Lead table off the main thread and refills that same list on the main thread. The scan
 * button opens NewAddLeadActivity directly when the camera permission is held; otherwise it goes
 * through requestPermissionLauncher, whose callback opens it once permission is granted. Taps on a
 * row or on its note action both go through openLead, which needs the lead's attendee to be stored
 * locally.
 */
package com.norralix.eventsbox.leads;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norralix.eventsbox.CustomView.SimpleDividerItemDecoration;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.sqlite.EventDatabase;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import pelvovio.norralix.com.emptypage.EmptyPage;

/**
 * The lead scanner module: the leads scanned so far (table Lead, written by NewAddLeadActivity)
 * and a button that opens the scanner. A lead opens its profile, where a note can be kept.
 */
public class MapLeadsFragment extends Fragment {

    private EventDatabase eventDatabase;
    private LeadsDAOImplem leadsDAOImplem;
    private AttendeeDAOImplem attendeeDAOImplem;

    /**
     * Handed to leadsAdapter when it is created, then refilled in place by loadLeads, which
     * notifies the adapter afterwards. The list object itself is never replaced.
     */
    private ArrayList<LeadNM> leadArrayList;
    private LeadsAdapter leadsAdapter;
    private EmptyPage emptyPage;

    /**
     * Registered as a field initializer because AndroidX requires registerForActivityResult before
     * the fragment is started. A denial only shows a dialog.
     */
    final ActivityResultLauncher<String> requestPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    openScanner();
                } else {
                    new AlertDialog.Builder(getContext())
                            .setTitle(getString(R.string.camera_permission))
                            .setCancelable(true)
                            .setPositiveButton("OK", null)
                            .show();
                }
            });

    public MapLeadsFragment() {
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Required so that onPrepareOptionsMenu below is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clears every item already in the menu, so the toolbar shows no actions while this module
        // is open.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_leads, container, false);

        eventDatabase = EventDatabase.getInstance(getActivity());
        DAOFactory daoFactory = new DAOFactory();
        leadsDAOImplem = daoFactory.createLeadsDAOImplem();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        emptyPage = view.findViewById(R.id.no_leads);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_leads);

        leadArrayList = new ArrayList<>();
        // Both callbacks end in openLead. Only a row tap passes its photo view, so only a row tap
        // gets the shared-element transition.
        leadsAdapter = new LeadsAdapter(getActivity(), leadArrayList, new LeadsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(LeadNM item, CircleImageView photo) {
                openLead(item, photo);
            }

            @Override
            public void addNote(LeadNM leadNM) {
                // The note is written on the lead's profile.
                openLead(leadNM, null);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        recyclerView.setAdapter(leadsAdapter);

        FloatingActionButton scan = view.findViewById(R.id.leads_scan);
        // Tints the button with the colour stored in preferences, so it matches the rest of the
        // app.
        scan.setBackgroundTintList(ColorStateList.valueOf(PreferencesNorralix.getColor(getActivity())));
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the camera permission already granted the scanner opens at once. Otherwise
                // the launcher asks for it, and its callback decides what happens next.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    openScanner();
                } else {
                    requestPermissionLauncher.launch(Manifest.permission.CAMERA);
                }
            }
        });

        return view;
    }

    /**
     * Reloads on every return, so leads scanned meanwhile show up.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Creates a new task every time, because an AsyncTask instance can be executed only once.
        new loadLeads().execute();
    }

    private void openScanner() {
        startActivity(new Intent(getActivity(), NewAddLeadActivity.class));
    }

    /**
     * As NewAddLeadActivity does after a scan, the profile opens only for an attendee stored
     * locally. With a photo view, the profile opens with the photo as shared element.
     */
    private void openLead(LeadNM leadNM, CircleImageView photo) {
        // An attendee id of 0 means no attendee is stored for this lead. In that case the tap does
        // nothing.
        Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, leadNM.getId(), getActivity());
        if (attendee.getId() == 0) {
            return;
        }
        Intent intent = new Intent(getActivity(), LeadProfileActivity.class);
        intent.putExtra("singleAttendee", attendee);
        if (photo != null) {
            // The tapped photo animates into the view in LeadProfileActivity that carries the
            // transition name "profile".
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), photo, "profile");
            startActivity(intent, options.toBundle());
        } else {
            startActivity(intent);
        }
    }

    private class loadLeads extends AsyncTask<String, String, ArrayList<LeadNM>> {

        @Override
        protected ArrayList<LeadNM> doInBackground(String... strings) {
            // Runs off the main thread. If the fragment is already detached, getActivity is null,
            // and select then returns an empty list without opening the database.
            return leadsDAOImplem.select(eventDatabase, getActivity());
        }

        @Override
        protected void onPostExecute(ArrayList<LeadNM> leads) {
            super.onPostExecute(leads);
            // The task can finish after the fragment has left its activity. In that case the
            // result is dropped and no view is touched.
            if (!isAdded() || getActivity() == null) {
                return;
            }
            leadArrayList.clear();
            leadArrayList.addAll(leads);
            leadsAdapter.notifyDataSetChanged();
            // The empty page is visible exactly when the table had no leads.
            emptyPage.setVisibility(leadArrayList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
