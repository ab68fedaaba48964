/*
 * Shows the event's delegates in a vertical list, filled from attendeeDAO.getDelegates on a
 * background task when the view is created. A preference value from 0 to 3 picks the sort: order,
 * score, name or surname. Any other value keeps the order the DAO returned. The filter menu opens
 * a filter screen for a result, and on return the list is replaced from a static list kept by the
 * map activity and the chosen fields appear in a horizontal strip. The hide button reloads every
 * delegate and clears the filter. All updates refill one shared list in place and then notify the
 * adapter.
 */
package com.norralix.eventsbox.delegates;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.attendees.AttendeeAdapterHorizontal;
import com.norralix.eventsbox.attendees.AttendeeAdapterRecycler;
import com.norralix.eventsbox.attendees.DetailAttendeeActivity;
import com.norralix.eventsbox.attendees.RolesSelectedAdapter;
import com.norralix.eventsbox.attendees.SearchActivity;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dynamicFilter.FilterAttendeeTags;
import com.norralix.eventsbox.dynamicJoin.FieldsSelectedAdapter;
import com.norralix.eventsbox.messages.MessageActivity;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.model.Join;
import com.norralix.eventsbox.model.Sort.SortName;
import com.norralix.eventsbox.model.Sort.SortOrder;
import com.norralix.eventsbox.model.Sort.SortScore;
import com.norralix.eventsbox.model.Sort.SortSurname;
import com.norralix.eventsbox.sqlite.EventDatabase;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;

public class MapDelegates2Fragment extends Fragment {
    private ImageButton imageButton;
    private LinearLayout linearLayout;
    /**
     * Public and static, and the very same object the adapter displays. It is reassigned only in
     * onCreateView before the adapter is built, and every later change clears and refills it in
     * place so the adapter keeps seeing it.
     */
    public static ArrayList<Attendee> attendesView;
    private FieldsSelectedAdapter fieldsSelectedAdapter;
    private RecyclerView listViewAttendees, recyclerSub;
    private AttendeeDAOImplem attendeeDAO;
    private AttendeeAdapterRecycler attendeeAdapter;
    private AttendeeAdapterHorizontal attendee2Adapter;
    private EventDatabase eventDatabase;
    /**
     * The current filter joins. They are sent to the filter screen as the "join" extra, replaced
     * by the joins it returns, and emptied by a reset.
     */
    private ArrayList<Join> joinArrayListFilter;
    private RecyclerView.LayoutManager lManager;
    private DAOFactory daoFactory;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_map_delegates2, container, false);
        daoFactory = new DAOFactory();
        attendeeDAO = daoFactory.createAttendeeDAO();
        joinArrayListFilter = new ArrayList<>();
        eventDatabase = EventDatabase.getInstance(getActivity());
        linearLayout = v.findViewById(R.id.layoutFilterListDelegate);
        imageButton = v.findViewById(R.id.hideFiltersDelegate);
        listViewAttendees = v.findViewById(R.id.listMapDelegate);

        // The filter strip stays hidden until a filter result brings back at least one field or
        // role.
        linearLayout.setVisibility(View.GONE);
        recyclerSub = v.findViewById(R.id.listFilterDelegate);
        // Horizontal manager for the strip of selected fields or roles. The attendee list gets its
        // own vertical manager further down.
        lManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        recyclerSub.setLayoutManager(lManager);

        // Created before the adapter receives it, so the adapter, both tasks and onActivityResult
        // all work on this one list.
        attendesView = new ArrayList<>();

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh task is needed on each click, because an AsyncTask instance can only be
                // executed once.
                new reset_attendees().execute();
            }
        });

        attendeeAdapter = new AttendeeAdapterRecycler(getContext(), attendesView, new AttendeeAdapterRecycler.OnItemClickListener() {
            @Override
            public void onItemClick(Attendee item, CircleImageView imageView) {
                if(PreferencesNorralix.getNetworkingActivated(getActivity()) == 2) {

                } else {
                    // Finds where the clicked attendee sits in the shown list, and the last match
                    // wins. For ids [4, 9, 7], clicking 7 gives index 2. If no id matches, the
                    // index stays 0.
                    int idClicked = item.getId();
                    int filterPosition = 0;
                    for(int i = 0; i < attendesView.size(); i++) {
                        if(attendesView.get(i).getId() == idClicked) {
                            filterPosition = i;
                        }
                    }
                    Intent intent = new Intent(getActivity(), DetailAttendeeActivity.class);
                    Bundle bundle = new Bundle();
                    intent.putExtra("idAttendee", item.getId());
                    intent.putExtra("delegates", 1);
                    intent.putExtra("indexAttendee", filterPosition);
                    // Shared-element transition that carries the clicked avatar into the detail
                    // screen under the name "profile".
                    ActivityOptionsCompat options = ActivityOptionsCompat.
                            makeSceneTransitionAnimation(getActivity(), imageView, "profile");
                    intent.putExtras(bundle);
                    startActivity(intent, options.toBundle());
                }

            }

            @Override
            public void openMessageAttendee(Attendee item) {
                // The message screen gets the attendee's id, display name, image URL and the
                // attendee itself, plus a "detail" marker.
                Intent intent = new Intent(getContext(), MessageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("idUser", item.getId());
                bundle.putString("name", item.getName(getContext()));
                bundle.putString("urlImage",item.getImg(getContext()));
                bundle.putSerializable("attendee",item);
                bundle.putString("detail", "detailActivity");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // This local manager hides the horizontal field of the same name, and only the attendee
        // list uses it.
        RecyclerView.LayoutManager lManager = new LinearLayoutManager(getContext());
        listViewAttendees.setLayoutManager(lManager);
        listViewAttendees.setAdapter(attendeeAdapter);


        // Started after the adapter is attached, so the sorted result lands in the list that is
        // already on screen.
        new load_attendees().execute();

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Needed so that this fragment's onPrepareOptionsMenu and onOptionsItemSelected are
        // called.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing first stops the host activity's items from staying next to the delegates menu.
        // Every prepare rebuilds the menu from menu_delegates.
        menu.clear();
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.menu_delegates, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();

        if (id == R.id.meu_delegates_filter) {
            Intent intent = new Intent(getActivity(), FilterAttendeeTags.class);
            intent.putExtra("join", joinArrayListFilter);
            // Request code 1 ties this launch to the first branch of onActivityResult.
            startActivityForResult(intent, 1);

            return true;
        } else if (id == R.id.menu_delegates_search) {
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            intent.putExtra("delegates", 1);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 1 and 2 take the filtered list from MapNorralixActivity.att_filter, not from the
        // intent. Any other code, whatever its result, reloads all delegates and re-sorts.
        if ( requestCode == 1 ) {
            if(resultCode == Activity.RESULT_OK){
                ArrayList<Attendee> att_selected = MapNorralixActivity.att_filter;
                // The size of this list decides the strip. With two fields the strip is shown with
                // an adapter over those two, and with zero fields it is hidden.
                ArrayList fields = (ArrayList) data.getSerializableExtra("fields");
                ArrayList<Join> joins = (ArrayList<Join>) data.getSerializableExtra("join");
                // Replaced in place, so the field keeps the same list object and the next filter
                // launch sends the new joins.
                joinArrayListFilter.clear();
                joinArrayListFilter.addAll(joins);


                // Clearing and refilling instead of assigning keeps the adapter pointed at the
                // same list.
                attendesView.clear();
                attendesView.addAll(att_selected);
                attendeeAdapter.notifyDataSetChanged();

                if(fields.size() == 0) {
                    linearLayout.setVisibility(View.GONE);
                } else {
                    linearLayout.setVisibility(View.VISIBLE);
                    fieldsSelectedAdapter = new FieldsSelectedAdapter(fields, getActivity());
                    recyclerSub.setAdapter(fieldsSelectedAdapter);
                }
            }
        } else if ( requestCode == 2 ) {
            if(resultCode == Activity.RESULT_OK){
                ArrayList<Attendee> att_selected = MapNorralixActivity.att_filter;
                // This branch uses roles instead of fields and leaves joinArrayListFilter
                // untouched.
                ArrayList allRoles = (ArrayList) data.getSerializableExtra("allRoles");

                attendesView.clear();
                attendesView.addAll(att_selected);
                attendeeAdapter.notifyDataSetChanged();

                if(allRoles.size() == 0) {
                    linearLayout.setVisibility(View.GONE);
                } else {
                    linearLayout.setVisibility(View.VISIBLE);
                    RolesSelectedAdapter rolesSelectedAdapter = new RolesSelectedAdapter(allRoles, getActivity());
                    recyclerSub.setAdapter(rolesSelectedAdapter);
                }
            }
        } else {
            // Unlike the AsyncTasks, this reload reads and sorts on the calling thread before
            // notifying the adapter.
            if (attendeeAdapter != null) {
                attendesView.clear();
                attendesView.addAll(attendeeDAO.getDelegates(eventDatabase, getActivity()));


                // The same preference switch as in the tasks. A value outside 0 to 3 leaves the
                // DAO order unchanged.
                if (PreferencesNorralix.getFilterDelegates(getContext()) == 0) {
                    Collections.sort(attendesView, new SortOrder());
                } else if (PreferencesNorralix.getFilterDelegates(getContext()) == 1) {
                    Collections.sort(attendesView, new SortScore());
                } else if (PreferencesNorralix.getFilterDelegates(getContext()) == 2) {
                    Collections.sort(attendesView, new SortName(getContext()));
                } else if (PreferencesNorralix.getFilterDelegates(getContext()) == 3) {
                    Collections.sort(attendesView, new SortSurname(getContext()));
                }

                attendeeAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sets the fall-down layout animation, notifies the adapter so the items are laid out again,
     * and schedules the animation to play. The RecyclerView must already have an adapter.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();

        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * Reads and sorts into a separate list on the background thread. Only onPostExecute, on the
     * main thread, touches the shared list.
     */
    private class load_attendees extends AsyncTask<String, String, ArrayList<Attendee>> {

        @Override
        protected ArrayList<Attendee> doInBackground(String... params) {
            ArrayList<Attendee> attendeeArrayList = attendeeDAO.getDelegates(eventDatabase, getActivity());

            // For example, a stored value of 2 sorts by name with SortName, and 3 sorts by surname
            // with SortSurname.
            if (PreferencesNorralix.getFilterDelegates(getContext()) == 0) {
                Collections.sort(attendeeArrayList, new SortOrder());
            } else if (PreferencesNorralix.getFilterDelegates(getContext()) == 1) {
                Collections.sort(attendeeArrayList, new SortScore());
            } else if (PreferencesNorralix.getFilterDelegates(getContext()) == 2) {
                Collections.sort(attendeeArrayList, new SortName(getContext()));
            } else if (PreferencesNorralix.getFilterDelegates(getContext()) == 3) {
                Collections.sort(attendeeArrayList, new SortSurname(getContext()));
            }

            return attendeeArrayList;
        }

        @Override
        protected void onPostExecute(ArrayList<Attendee> attendees) {
            super.onPostExecute(attendees);
            // Skips the update once the fragment has left its activity, so the adapter and views
            // are not touched after detachment.
            if (!isAdded() || getActivity() == null) {
                return;
            }
            attendesView.clear();
            attendesView.addAll(attendees);
            attendeeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads and sorts into a separate list on the background thread. The joins are cleared and
     * the shared list is swapped on the main thread.
     */
    private class reset_attendees extends AsyncTask<String, String, ArrayList<Attendee>> {

        @Override
        protected ArrayList<Attendee> doInBackground(String... params) {
            ArrayList<Attendee> attendeeArrayList = attendeeDAO.getDelegates(eventDatabase, getActivity());

            if (PreferencesNorralix.getFilterDelegates(getContext()) == 0) {
                Collections.sort(attendeeArrayList, new SortOrder());
            } else if (PreferencesNorralix.getFilterDelegates(getContext()) == 1) {
                Collections.sort(attendeeArrayList, new SortScore());
            } else if (PreferencesNorralix.getFilterDelegates(getContext()) == 2) {
                Collections.sort(attendeeArrayList, new SortName(getContext()));
            } else if (PreferencesNorralix.getFilterDelegates(getContext()) == 3) {
                Collections.sort(attendeeArrayList, new SortSurname(getContext()));
            }

            return attendeeArrayList;
        }

        @Override
        protected void onPostExecute(ArrayList<Attendee> attendees) {
            super.onPostExecute(attendees);
            if (!isAdded() || getActivity() == null) {
                return;
            }
            // Emptying the joins means the next filter screen is sent an empty "join" extra, and
            // hiding the strip drops the shown fields or roles.
            joinArrayListFilter.clear();
            linearLayout.setVisibility(View.GONE);
            attendesView.clear();
            attendesView.addAll(attendees);
            attendeeAdapter.notifyDataSetChanged();
        }
    }

}
