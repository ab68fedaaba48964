/*
 * Shows the current event's attendees in a RecyclerView and keeps that list in step with the local
 * database. onCreateView wires the views, starts a background load and a polling handler, and
 * builds the adapter over the static attendesView list. Every reload path clears and refills that
 * same list in place, then notifies the adapter. Order comes from the stored filter preference: 0
 * by order, 1 by score, 2 by name, 3 by surname. The menu opens a filter screen whose result swaps
 * in a filtered list and shows a count banner, and the hide button drops the filter and reloads.
 */
package com.norralix.eventsbox.attendees;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.api.URLS;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.MeetmapDAOImplem;
import com.norralix.eventsbox.dynamicFilter.FilterAttendeeTags;
import com.norralix.eventsbox.messages.MessageActivity;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.model.Join;
import com.norralix.eventsbox.model.Meetmap;
import com.norralix.eventsbox.model.Sort.SortName;
import com.norralix.eventsbox.model.Sort.SortOrder;
import com.norralix.eventsbox.model.Sort.SortScore;
import com.norralix.eventsbox.model.Sort.SortSurname;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;

public class MapExploreFragment extends Fragment {
    private AttendeeDAOImplem attendeeDAO;
    private DAOFactory daoFactory;
    private RecyclerView listViewAttendees;
    /**
     * Backs the adapter; reloads mutate this object rather than replacing it, so the adapter built
     * in onCreateView keeps seeing the current rows.
     */
    public static ArrayList<Attendee> attendesView;
    private AttendeeAdapterRecycler attendeeAdapter;
    private com.norralix.eventsbox.sqlite.EventDatabase eventDatabase;
    private RelativeLayout linearLayout;
    private ImageButton imageButton;
    private TextView results_filter;
    private MeetmapDAOImplem meetmapDAOImplem;
    private Meetmap meetmap;
    /**
     * Tag joins chosen in the last filter run; passed back to the filter screen on the next launch
     * and emptied when the filter is hidden.
     */
    private ArrayList<Join> joinArrayListFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Without this flag the fragment's onPrepareOptionsMenu and onOptionsItemSelected are not
        // called.
        this.setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu){
        super.onPrepareOptionsMenu(menu);
        // Clearing first removes items already in the menu, so only the menu_delegates entries
        // appear.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_delegates, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id= item.getItemId();
        if(id==R.id.meu_delegates_filter){
            // Request code 1 is the one onActivityResult treats as a tag filter result; the
            // previous joins go along so the filter screen can start from them.
            Intent intent= new Intent(getActivity(), FilterAttendeeTags.class);
            intent.putExtra("join",joinArrayListFilter);
            intent.putExtra("show_total",true);
            startActivityForResult(intent,1);
            return true;
        }
        else if(id==R.id.menu_delegates_search){
            startActivity(new Intent(getActivity(), SearchActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v= inflater.inflate(R.layout.fragment_map_explore, container, false);
        // Applies the stored app language before any string resource below is read, such as the
        // filter count title.
        com.norralix.eventsbox.api.PreferencesApp.setLocale(getActivity(), com.norralix.eventsbox.api.PreferencesNorralix.getAppLang(getActivity()));

        daoFactory= new DAOFactory();

        //GET ATTENDEE TABLE MANAGER
        attendeeDAO= daoFactory.createAttendeeDAO();

        meetmapDAOImplem=daoFactory.createMeetmapDAO();

        //GET DATABASE INSTANCE
        eventDatabase= com.norralix.eventsbox.sqlite.EventDatabase.getInstance(getActivity());

        joinArrayListFilter=new ArrayList<>();

        // The result is dereferenced on the next line, so a meetmap must exist for the stored
        // event id.
        meetmap=meetmapDAOImplem.selectMeetmapById(eventDatabase,com.norralix.eventsbox.api.PreferencesNorralix.getIdEvent(getActivity()),getActivity());

        // This event sorts attendees by name
        if(meetmap.getId()==URLS.BMW_EVENT){
            // For this one event the sort preference is forced to 2 (name) each time the view is
            // built, overriding any earlier choice.
            PreferencesNorralix.setFilterAttendees(2,getActivity());
        }

        results_filter= (TextView)v.findViewById(R.id.filter_results);
        linearLayout= (RelativeLayout)v.findViewById(R.id.layoutFilterList);
        imageButton= (ImageButton)v.findViewById(R.id.hideFilters);
        //ATTENDEE LIST
        listViewAttendees= (RecyclerView)v.findViewById(R.id.listMapExplore);

        // Banner background: 4 px rounded corners, 1 px white border, fill taken from the stored
        // app color.
        GradientDrawable shape2= new GradientDrawable();
        shape2.setCornerRadius(4);
        shape2.setStroke(1, Color.WHITE);
        shape2.setColor(PreferencesNorralix.getColor(getActivity()));
        results_filter.setBackground(shape2);
        // The banner starts at "0" and stays hidden until a filter result with criteria arrives.
        results_filter.setText(("0 "+getResources().getString(R.string.filter_results_title)));
        linearLayout.setVisibility(View.GONE);

        attendesView = new ArrayList<>();


        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sorts with the preference still in effect and only then resets it to 0, so this
                // reload keeps the current order but later reloads sort by SortOrder. Clearing the
                // joins and the suggested flag makes the next filter screen open empty.
                linearLayout.setVisibility(View.GONE);
                attendesView.clear();
                attendesView.addAll(attendeeDAO.onlyAttendees(eventDatabase,getActivity()));
                if(PreferencesNorralix.getFilterAttendees(getContext())==0){
                    Collections.sort(attendesView, new SortOrder());
                } else if(com.norralix.eventsbox.api.PreferencesNorralix.getFilterAttendees(getContext())==1){
                    Collections.sort(attendesView, new SortScore());
                } else if(com.norralix.eventsbox.api.PreferencesNorralix.getFilterAttendees(getContext())==2){
                    Collections.sort(attendesView, new SortName(getContext()));
                } else if(com.norralix.eventsbox.api.PreferencesNorralix.getFilterAttendees(getContext())==3){
                    Collections.sort(attendesView, new SortSurname(getContext()));
                }
                attendeeAdapter.notifyDataSetChanged();
                com.norralix.eventsbox.api.PreferencesNorralix.setFilterAttendees(0,getContext());
                com.norralix.eventsbox.dynamicJoin.FilterAttendeeDynamicActivity.suggestedSelectedFinal =false;
                joinArrayListFilter.clear();

            }
        });


        // onPostExecute runs on the main thread, which is busy in this method until it returns, so
        // attendeeAdapter is assigned before the task touches it.
        new MapExploreFragment.load_attendees().execute();

        final android.os.Handler handler = new android.os.Handler();

        // Keep refreshing while the shown list differs from the database
        handler.postDelayed(new Runnable()
        {
            public void run()
            {
                // The runnable can fire after the fragment is detached; then it does nothing and
                // does not re-post.
                if(isAdded() && getActivity()!=null) {
                    // Only counts are compared, and the runnable re-posts only after a refresh.
                    // Example: 10 shown and 12 stored triggers a refresh and a new check 4 s
                    // later; once both are 12 the polling stops for good. This database query runs
                    // on the main thread.
                    if (attendesView.size()!=attendeeDAO.onlyAttendees(eventDatabase,getActivity()).size()) {
                        refresh_attendees();
                        handler.postDelayed(this, 4000);
                    }
                }
            }
        }, 1000);



        attendeeAdapter = new AttendeeAdapterRecycler(getContext(), attendesView, new AttendeeAdapterRecycler.OnItemClickListener() {
            @Override
            public void onItemClick(Attendee item, CircleImageView img) {

                // When the networking setting is 2, row taps are ignored.
                if(PreferencesNorralix.getNetworkingActivated(getActivity())==2)return;
                Intent intent = new Intent(getActivity(), com.norralix.eventsbox.attendees.DetailAttendeeActivity.class);
                Bundle bundle = new Bundle();
                // The explore extra set to 1 tells the detail screen it was opened from this list.
                intent.putExtra("idAttendee", item.getId());
                intent.putExtra("explore",1);
                intent.putExtras(bundle);
                startActivity(intent);

            }

            @Override
            public void openMessageAttendee(Attendee item) {
                // The message screen gets the id, name and image URL plus the whole serializable
                // attendee.
                Intent intent= new Intent(getContext(), MessageActivity.class);
                Bundle bundle= new Bundle();
                bundle.putInt("idUser", item.getId());
                bundle.putString("name", item.getName(getContext()));
                bundle.putString("urlImage", item.getImg(getContext()));
                bundle.putSerializable("attendee",item);
                bundle.putString("detail","detailActivity");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // Tablets get a three-column grid and other devices a single-column list.
        if(com.norralix.eventsbox.api.PreferencesApp.isTablet(getActivity())==true){
            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getContext(), 3);
            listViewAttendees.setLayoutManager(mLayoutManager);
        }
        else
        {
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            listViewAttendees.setLayoutManager(mLayoutManager);
        }
        listViewAttendees.setAdapter(attendeeAdapter);

        return v;
    }
    /**
     * Reads attendees off the main thread and sorts them in onPostExecute; the String parameters
     * are not used, and execute() is called with none.
     */
    private class load_attendees extends AsyncTask<String, String, ArrayList<Attendee>> {

        @Override
        protected ArrayList<Attendee> doInBackground(String... urls) {

            return attendeeDAO.onlyAttendees(eventDatabase, getActivity());

        }


        @Override
        protected void onPostExecute(final ArrayList<Attendee> loadedAttendees) {
            super.onPostExecute(loadedAttendees);

            // The load can finish after the fragment is detached, in which case the list is left
            // untouched.
            if(isAdded() && getActivity()!=null) {

                attendesView.clear();
                attendesView.addAll(loadedAttendees);
                // A preference value outside 0 to 3 matches no branch and leaves the list in the
                // order the DAO returned it.
                if(PreferencesNorralix.getFilterAttendees(getContext())==0){
                    Collections.sort(attendesView, new SortOrder());
                } else if(com.norralix.eventsbox.api.PreferencesNorralix.getFilterAttendees(getContext())==1){
                    Collections.sort(attendesView, new SortScore());
                } else if(com.norralix.eventsbox.api.PreferencesNorralix.getFilterAttendees(getContext())==2){
                    Collections.sort(attendesView, new SortName(getContext()));
                } else if(com.norralix.eventsbox.api.PreferencesNorralix.getFilterAttendees(getContext())==3){
                    Collections.sort(attendesView, new SortSurname(getContext()));
                }
                attendeeAdapter.notifyDataSetChanged();
            }

        }
    }
    /**
     * Synchronous reload on the calling thread, used by the polling runnable; it applies the same
     * preference-based sort as the initial load.
     */
    public void refresh_attendees(){
        if(isAdded() && getActivity()!=null) {

            attendesView.clear();
            attendesView.addAll(attendeeDAO.onlyAttendees(eventDatabase, getActivity()));
            if (PreferencesNorralix.getFilterAttendees(getContext()) == 0) {
                Collections.sort(attendesView, new SortOrder());
            } else if (com.norralix.eventsbox.api.PreferencesNorralix.getFilterAttendees(getContext()) == 1) {
                Collections.sort(attendesView, new SortScore());
            } else if (com.norralix.eventsbox.api.PreferencesNorralix.getFilterAttendees(getContext()) == 2) {
                Collections.sort(attendesView, new SortName(getContext()));
            } else if (com.norralix.eventsbox.api.PreferencesNorralix.getFilterAttendees(getContext()) == 3) {
                Collections.sort(attendesView, new SortSurname(getContext()));
            }
            attendeeAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // The filtered list is read from the static field on MapNorralixActivity and not
                // from the returned intent.
                ArrayList att_filter = MapNorralixActivity.att_filter;
                // An empty fields list means no filter criteria are active, so the banner is
                // hidden; otherwise it shows the match count, for example 7 matches gives "7 "
                // followed by the title.
                ArrayList<?> fields = (ArrayList<?>) data.getSerializableExtra("fields");
                ArrayList<Join> joins = (ArrayList<Join>) data.getSerializableExtra("join");
                joinArrayListFilter.clear();
                // Saved so the next filter launch receives these joins.
                joinArrayListFilter.addAll(joins);
                attendesView.clear();
                attendesView.addAll(att_filter);
                attendeeAdapter.notifyDataSetChanged();

                if(fields.size()==0){
                    linearLayout.setVisibility(View.GONE);
                }else{
                    linearLayout.setVisibility(View.VISIBLE);
                    results_filter.setText((att_filter.size()+" "+getResources().getString(R.string.filter_results_title)));
                }


            }
        } else if(requestCode == 2){
            if (resultCode == Activity.RESULT_OK) {
                ArrayList att_filter = MapNorralixActivity.att_filter;
                // Handled like request code 1, but the banner depends on the allRoles extra and
                // the saved joins are left unchanged.
                ArrayList<?> roles = (ArrayList<?>) data.getSerializableExtra("allRoles");
                attendesView.clear();
                attendesView.addAll(att_filter);
                attendeeAdapter.notifyDataSetChanged();

                if(roles.size()==0){
                    linearLayout.setVisibility(View.GONE);
                }else{
                    linearLayout.setVisibility(View.VISIBLE);
                    results_filter.setText(att_filter.size()+" "+getResources().getString(R.string.filter_results_title));
                }


            }
        } else {
            // Any other request code reloads the full list; the null check skips this when a
            // result arrives before the adapter has been created.
            if (attendeeAdapter != null) {
                attendesView.clear();
                attendesView.addAll(attendeeDAO.onlyAttendees(eventDatabase, getActivity()));
                if (PreferencesNorralix.getFilterAttendees(getContext()) == 0) {
                    Collections.sort(attendesView, new SortOrder());
                } else if (com.norralix.eventsbox.api.PreferencesNorralix.getFilterAttendees(getContext()) == 1) {
                    Collections.sort(attendesView, new SortScore());
                } else if (com.norralix.eventsbox.api.PreferencesNorralix.getFilterAttendees(getContext()) == 2) {
                    Collections.sort(attendesView, new SortName(getContext()));
                } else if (com.norralix.eventsbox.api.PreferencesNorralix.getFilterAttendees(getContext()) == 3) {
                    Collections.sort(attendesView, new SortSurname(getContext()));
                }
                attendeeAdapter.notifyDataSetChanged();

            }
        }
    }


    @Override
    public void onResume(){
        super.onResume();

    }

}
