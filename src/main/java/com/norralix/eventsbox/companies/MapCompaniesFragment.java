/*
 * Lists the distinct company names of the stored attendees, loading them off the main thread and
 * showing them through CompaniesAdapter. onCreateView builds an empty list, hands it to the
 * adapter and starts load_companies. The task reads attendees through the attendee DAO, drops
 * blanks and duplicates, and orders the names. onPostExecute then copies the result into that same
 * list before notifying the adapter. Names that start with an ASCII letter or digit after accent
 * stripping come first, and all others follow them. Clicking a company does nothing.
 */
package com.norralix.eventsbox.companies;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.CustomView.SimpleDividerItemDecoration;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.model.Sort.SortStrings;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;

public class MapCompaniesFragment extends Fragment {

    private ArrayList<String> companiesArrayList;
    private ArrayList<Attendee> attendeeArrayList;
    private RecyclerView.LayoutManager lManager;
    private RecyclerView recyclerView;
    private CompaniesAdapter companiesAdapter;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;
    private EventDatabase eventDatabase;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing the menu here, together with setHasOptionsMenu on attach, leaves the toolbar
        // without options while this fragment is shown.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View root = inflater.inflate(R.layout.fragment_map_companies, container, false);
        eventDatabase=EventDatabase.getInstance(getActivity());
        daoFactory=new DAOFactory();
        attendeeDAOImplem=daoFactory.createAttendeeDAO();

        companiesArrayList=new ArrayList<>();
        attendeeArrayList=new ArrayList<>();
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_companies);
        lManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(lManager);
        // The list object is shared with the adapter, so it must only be changed in place, never
        // replaced by a new list.
        companiesAdapter = new CompaniesAdapter(getActivity(), companiesArrayList,new CompaniesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String string) {
            }
        });

        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        recyclerView.setAdapter(companiesAdapter);

        new load_companies().execute();




        return root;
    }

    private class load_companies extends AsyncTask<String,String,ArrayList<String>>{

        @Override
        protected ArrayList<String> doInBackground(String... strings) {
            ArrayList<Attendee> attendees = attendeeDAOImplem.select(eventDatabase, getActivity());
            ArrayList<String> sort1=new ArrayList();
            ArrayList<String> sort2=new ArrayList();

            ArrayList<String> company=new ArrayList();

            for(Attendee attendee : attendees){
                // Names that are empty or only whitespace are skipped, which also keeps charAt(0)
                // in the adapter from failing.
                if(!attendee.getCompany_search().trim().equals("")) {
                    // Duplicates are checked twice: first the trimmed raw name, then the
                    // accent-stripped form. "Café" and "Cafe" collapse into the single entry
                    // "Cafe". Stored names are trimmed and accent-stripped.
                    if (!company.contains(attendee.getCompany_search().trim())) {
                        String companyNormalized= Normalizer.normalize(attendee.getCompany_search().trim(), Normalizer.Form.NFD)
                                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
                        // ArrayList.contains uses equals, so the check is case-sensitive and
                        // "cafe" and "Cafe" stay two entries.
                        if (!company.contains(companyNormalized)) {
                            company.add(companyNormalized);
                        }
                    }
                }
            }

            // Order within each group comes from SortStrings; the split below only moves names
            // with a non-alphanumeric start to the end. For "Zeta", "Ete" and "@home", the test
            // sees "Z", "E" and "@", so "@home" goes after the other two whatever order
            // SortStrings gives.
            Collections.sort(company, new SortStrings());

            for(String name : company){
                if (Pattern.matches("[a-zA-Z0-9]+", String.valueOf(Normalizer.normalize(name, Normalizer.Form.NFD)
                        .replaceAll("\\p{InCombiningDiacriticalMarks}+", "").charAt(0)))) {
                    sort1.add(name);
                }else{
                    sort2.add(name);
                }
            }
            Collections.sort(sort2, new SortStrings());
            sort1.addAll(sort2);

            return sort1;
        }

        @Override
        protected void onPostExecute(ArrayList<String> strings) {
            super.onPostExecute(strings);

            companiesArrayList.clear();
            companiesArrayList.addAll(strings);
            companiesAdapter.notifyDataSetChanged();

        }
    }




}
