/*
 * Fragment listing favourite attendees, loaded through LoadFavorites when the view is created and
 * again on every later resume. first_load keeps the first onResume, which follows onCreateView,
 * from starting a second load. Tapping an attendee opens DetailAttendeeActivity with the whole
 * list, the tapped index and a shared-element transition on the avatar, unless the networking
 * setting is 2. The message action opens MessageActivity with the attendee's id, name, image and
 * the attendee object.
 */
package com.norralix.eventsbox.favorites;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.attendees.AttendeeAdapterRecycler;
import com.norralix.eventsbox.attendees.DetailAttendeeActivity;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.messages.MessageActivity;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.sqlite.EventDatabase;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class MapAttendeeFavorite extends Fragment {

    /**
     * Final and shared with the adapter; LoadFavorites refills its contents in place.
     */
    private final ArrayList<Attendee> attendeeArrayList = new ArrayList<>();
    private AttendeeAdapterRecycler adapterRecycler;
    private RecyclerView recyclerView;
    private LinearLayout emptyPage;

    private SpinKitView spinKit;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;

    /**
     * True until the first onResume, which only clears it.
     */
    private boolean first_load = true;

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
    public void onResume() {
        super.onResume();
        // Later resumes, for example returning from the detail or message screen, reload so
        // changes to favourites appear.
        if (first_load)
            first_load = false;
        else
            new LoadFavorites().execute();
    }

    public static MapAttendeeFavorite newInstance(int page,String title) {

        MapAttendeeFavorite myFragment = new MapAttendeeFavorite();

        Bundle args = new Bundle();
        args.putInt("someInt", page);
        args.putString("someTitle", title);

        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_map_attendee_favorite, container, false);

        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(getActivity());

        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerAttendeeFavorite);
        emptyPage = (LinearLayout) view.findViewById(R.id.no_attendee_favorite);
        spinKit = (SpinKitView) view.findViewById(R.id.spin_kit_attendee_favorite);
        spinKit.setVisibility(View.VISIBLE);

        adapterRecycler = new AttendeeAdapterRecycler(getContext(), attendeeArrayList, new AttendeeAdapterRecycler.OnItemClickListener() {
            @Override
            public void onItemClick(Attendee attendee, CircleImageView circleImageView) {
                // With the networking setting at 2, taps on an attendee do nothing.
                if(PreferencesNorralix.getNetworkingActivated(getActivity())==2)
                    return;

                // Ends at the last position whose id matches, or stays 0 when none does.
                int index = 0;
                for (int i=0;i<attendeeArrayList.size();i++){
                    if (attendeeArrayList.get(i).getId()==attendee.getId()){
                        index = i;
                    }
                }

                Intent intent = new Intent(getActivity(), DetailAttendeeActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtra("idAttendee",attendee.getId());
                // Passing the ArrayList as an extra requires each Attendee to be Serializable.
                intent.putExtra("listaAttendees",attendeeArrayList);
                intent.putExtra("indexAttendee", index);
                // The destination must give its view the same transition name "profile" for the
                // shared-element animation to connect.
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), circleImageView, "profile");
                intent.putExtras(bundle);
                startActivity(intent, options.toBundle());
            }

            @Override
            public void openMessageAttendee(Attendee attendee) {
                Intent intent = new Intent(getContext(), MessageActivity.class);
                Bundle bundle = new Bundle();
                // MessageActivity receives id, display name and image URL as separate keys, plus
                // the whole attendee.
                bundle.putInt("idUser", attendee.getId());
                bundle.putString("name", attendee.getName(getContext()));
                bundle.putString("urlImage", attendee.getImg(getContext()));
                bundle.putSerializable("attendee",attendee);
                bundle.putString("detail","detailActivity");
                intent.putExtras(bundle);
                startActivity(intent);
            }

        });

        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapterRecycler);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);

        new LoadFavorites().execute();

        return view;

    }

    private class LoadFavorites extends AsyncTask<String, String, String> {

        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * write visible on the main thread.
         */
        private ArrayList<Attendee> loaded;

        @Override
        protected String doInBackground(String... strings) {
            // Copied into a new list so the shared list is only touched on the main thread.
            loaded = new ArrayList<>(attendeeDAOImplem.getAttendeeFavorites(eventDatabase, getActivity()));
            return null;
        }

        @Override
        protected void onPostExecute(String o) {
            super.onPostExecute(o);

            // Skips the update when the fragment is detached or the adapter was never created.
            if (!isAdded() || getActivity() == null || adapterRecycler == null)
                return;

            attendeeArrayList.clear();
            attendeeArrayList.addAll(loaded);
            adapterRecycler.notifyDataSetChanged();

            spinKit.setVisibility(View.GONE);

            // The empty page shows only when the query returned no attendees.
            if (attendeeArrayList.size() == 0) {
                emptyPage.setVisibility(View.VISIBLE);
            } else {
                emptyPage.setVisibility(View.GONE);
            }
        }
    }
}
