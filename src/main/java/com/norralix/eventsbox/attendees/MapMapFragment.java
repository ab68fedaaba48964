/*
 * Shows an event's attendees as round avatar images, placed as ground overlays on a map with no
 * base tiles, over a background image and a central logo bubble. When the map is ready,
 * showAttendees loads slot positions and size ranges from bundled JSON assets and reads the
 * attendees and the event's meetmap record from the local database. It then picks an avatar size
 * from the attendee count, starts two polling loops that hold the camera inside a pan area and a
 * zoom range, and draws everything. Each overlay is built in an AsyncTask and added to the map on
 * the main thread. A generation counter drops results from a draw that a newer one has replaced. A
 * tap on an avatar opens attendee details by using the index of the matching overlay as an index
 * into the static allAttendees list. A filter result or the imageButton replaces that list and
 * redraws.
 */
package com.norralix.eventsbox.attendees;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.JsonReader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.norralix.eventsbox.CustomView.RoundedBitmap;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.AccesPageAPI;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.MeetmapDAOImplem;
import com.norralix.eventsbox.dao.RolesDAOImplem;
import com.norralix.eventsbox.dynamicJoin.FieldsSelectedAdapter;
import com.norralix.eventsbox.dynamicJoin.FilterAttendeeDynamicActivity;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.model.Meetmap;
import com.norralix.eventsbox.model.Position;
import com.norralix.eventsbox.model.Range;
import com.norralix.eventsbox.model.Roles;
import com.norralix.eventsbox.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class MapMapFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Strip of selected filter chips; it stays hidden until a filter result carries at least one
     * field or role.
     */
    private LinearLayout linearLayout;
    private ImageButton imageButton;
    /**
     * Filled from the assets; entry i is the slot for the i-th drawn attendee, so it needs at
     * least as many entries as attendees drawn, up to 150.
     */
    private List<Position> positions;
    private List<Range> ranges;

    private SupportMapFragment mapFragment;

    /**
     * Delay in milliseconds between runs of the camera-limit and zoom-limit loops.
     */
    private final int timeScroll = 5;

    private GoogleMap googleMapAttendee;

    /**
     * Side length of each avatar in JSON units, chosen by calculateBubblesSizeRanges2; the overlay
     * math divides it by 100 to get degrees.
     */
    private int personWidth = 0;
    private int personHeight = 0;

    /**
     * Options of the central logo overlay, set by AddMiddleBubbleTask; the tap handler uses its
     * bounds to open the meetmap web address, and it stays null while no logo has loaded.
     */
    private GroundOverlayOptions midleBubble;
    /**
     * Avatars that were actually added, in the order their tasks finished; the tap handler treats
     * the index of a matching entry as an index into allAttendees.
     */
    private final ArrayList<GroundOverlay> groundOverlays = new ArrayList<>();
    /**
     * Bumped by each addAllAttendees call; every AddAllAttendeesTask records the value it was
     * created under and discards its result if the value has moved on.
     */
    private int drawGeneration = 0;

    private boolean mapVisited = false;

    /**
     * Initial camera target, used together with zoom 7.
     */
    private static final LatLng BOUNDS = new LatLng(3.4, 4.6);

    private Meetmap meetmap;

    private InputStream inputForPositions;
    private InputStream inputForRanges;

    private Runnable runnableLimit;
    private Handler handlerLimit;
    private Runnable runnableZoom;
    private Handler handlerZoom;

    private final LatLng MIDDLE_BUBBLE_SW  = new LatLng(1.9500000000000002, 3.3);
    private final LatLng MIDDLE_BUBBLE_NE = new LatLng(4.45, 5.80);
    /**
     * Area covered by the logo bubble; its center (3.2, 4.55) is also the anchor that calcLimits
     * measures camera drift from.
     */
    private final LatLngBounds latLngBoundsBubble = new LatLngBounds(MIDDLE_BUBBLE_SW, MIDDLE_BUBBLE_NE);

    private DAOFactory daoFactory;
    private EventDatabase database;

    private ArrayList<Attendee> attendees;
    /**
     * The list currently drawn; it is replaced on every redraw, and its order matches the order in
     * which avatars are started.
     */
    public static ArrayList<Attendee> allAttendees;

    /**
     * Last camera target and zoom that were inside the limits; the polling loops restore them when
     * the user moves outside.
     */
    private LatLng currCamera = new LatLng(3.25, 4.5);
    private float currZoom = 7f;

    private final float maxZoom = 9;
    private final float minZoom = 7;

    /**
     * Extremes of the avatar squares, updated by each avatar task; the starting values 0 and 40
     * let the first avatar replace them.
     */
    private double maxTop = 0;
    private double maxBot = 40;
    private double maxRight = 0;
    private double maxLeft = 40;

    /**
     * Current event id, read in onCreateView and used to select this event's meetmap.
     */
    private int EVENT_INT;

    private AttendeeDAOImplem attendeeDAOImplem;
    private RolesDAOImplem rolesDAOImplem;
    private MeetmapDAOImplem meetmapDAOImplem;

    private FieldsSelectedAdapter fieldsSelectedAdapter;
    private ArrayList<Roles> rolesSelectedList;

    private RecyclerView recyclerSub;
    private RecyclerView.LayoutManager lManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Turning on the options menu makes the fragment receive onPrepareOptionsMenu and
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The switch-to-bubbles item is hidden and disabled while this view is shown.
        menu.findItem(R.id.change_to_bubbles).setVisible(false).setEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {

            case R.id.map_filtrar:
                Intent intent = new Intent(getActivity(), FilterAttendeeDynamicActivity.class);
                // Request code 1 routes the filter result to the first branch of onActivityResult.
                startActivityForResult(intent, 1);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the views and asks for the map asynchronously; nothing is drawn until onMapReady. The
     * layout must contain a SupportMapFragment with id R.id.map, since the result is used without
     * a null check.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_map_stand, container, false);

        rolesSelectedList = new ArrayList<>();

        linearLayout = (LinearLayout) rootView.findViewById(R.id.layoutFilterBubbles);
        imageButton = (ImageButton) rootView.findViewById(R.id.hideFiltersBubbles);
        linearLayout.setVisibility(View.GONE);

        recyclerSub = (RecyclerView) rootView.findViewById(R.id.listFilterBubbles);

        // The chips scroll horizontally.
        lManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        recyclerSub.setLayoutManager(lManager);

        attendees = new ArrayList<>();

        // Read here so that it is set before showAttendees queries the meetmap.
        EVENT_INT = PreferencesNorralix.getIdEvent(getActivity());

        mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);

        mapFragment.getMapAsync(this);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both loops repost themselves every 5 ms, so they are stopped here while the fragment is
        // paused; this relies on onResume having created both handlers.
        handlerLimit.removeCallbacksAndMessages(null);
        handlerZoom.removeCallbacksAndMessages(null);
        mapVisited=false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts both loops; each start removes the callbacks left by an earlier start, so the
        // call made again from showAttendees does not create a second loop.
        calcLimits();
        calcZoom();
    }

    /*POSITIONS JSON LOCAL*/
    private List<Position> readPositionsJson(InputStream in) throws IOException {
        // Decodes the asset as UTF-8 JSON; closing the reader in finally also closes the
        // underlying stream.
        JsonReader reader = new JsonReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        try {
            return readPositionsArray(reader);
        } finally {
            reader.close();
        }
    }

    /**
     * Expects a top-level array of objects; the file order becomes the slot order, which decides
     * which attendee lands where.
     */
    private List<Position> readPositionsArray(JsonReader reader) throws IOException {
        List<Position> positions = new ArrayList<Position>();

        reader.beginArray();
        while (reader.hasNext()) {
            positions.add(readPosition(reader));
        }
        reader.endArray();
        return positions;
    }

    /**
     * Reads one object; unknown keys are skipped and missing keys stay 0, so an entry with no x or
     * y is placed at the origin. A value that is not a number makes nextInt throw.
     */
    private Position readPosition(JsonReader reader) throws IOException {
        int id = 0;
        int x = 0;
        int y = 0;

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "id":
                    id = reader.nextInt();
                    break;
                case "x":
                    x = reader.nextInt();
                    break;
                case "y":
                    y = reader.nextInt();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return new Position(id, x, y);
    }
    /*POSITIONS JSON LOCAL*/

    /*RANGES JSON LOCAL*/
    private List<Range> readRangesJson(InputStream in) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        try {
            return readRangesArray(reader);
        } finally {
            reader.close();
        }
    }

    /**
     * Keeps the file order, which calculateBubblesSizeRanges2 relies on to go from one size step
     * to the next.
     */
    private List<Range> readRangesArray(JsonReader reader) throws IOException {
        List<Range> ranges = new ArrayList<Range>();

        reader.beginArray();
        while (reader.hasNext()) {
            ranges.add(readRange(reader));
        }
        reader.endArray();
        return ranges;
    }

    /**
     * Reads the keys id, size and max_attendees, with the same skip-unknown and default-zero rules
     * as readPosition.
     */
    private Range readRange(JsonReader reader) throws IOException {
        int id = 0;
        int size = 0;
        int maxAttendees = 0;

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "id":
                    id = reader.nextInt();
                    break;
                case "size":
                    size = reader.nextInt();
                    break;
                case "max_attendees":
                    maxAttendees = reader.nextInt();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return new Range(id, size, maxAttendees);
    }
    /*RANGES JSON LOCAL*/

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Stored for use by the drawing tasks, the tap handler and the polling loops.
        googleMapAttendee = googleMap;

        showAttendees();
    }

    public void showAttendees() {

        if (googleMapAttendee != null) {
            googleMapAttendee.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng position) {

                    // Overlays are checked in the order they were added, and only the first one
                    // containing the tap point opens details.
                    for (int i = 0; i < groundOverlays.size(); i++) {
                        if (groundOverlays.get(i).getBounds().contains(position)) {

                            // When this preference equals 2, any tap that hits an avatar does
                            // nothing, and the return also skips the logo check below.
                            if (PreferencesNorralix.getNetworkingActivated(getActivity()) == 2) {
                                return;
                            }

                            // If the overlay index is past the end of allAttendees, or anything
                            // else throws, the loop moves on to the next overlay.
                            try {
                                int thisId = allAttendees.get(i).getId();
                                Intent intent = new Intent(getActivity(), com.norralix.eventsbox.attendees.DetailAttendeeActivity.class);

                                Bundle mBundle = new Bundle();
                                // The details activity receives the attendee id and the flag
                                // map=1.
                                intent.putExtra("idAttendee", thisId);
                                intent.putExtra("map", 1);
                                intent.putExtras(mBundle);
                                startActivity(intent);
                                // Only the avatar loop ends here; the logo check below still runs,
                                // so a tap inside both an avatar and the logo triggers both
                                // actions.
                                break;

                            } catch (Exception e) {
                                continue;
                            }
                        }
                    }

                    // Remains null until the logo task has finished, so taps made before then
                    // never open the web address.
                    if (midleBubble != null) {
                        if (midleBubble.getBounds().contains(position)) {
                            PreferencesApp.openUrl(meetmap.getWeb(), getActivity());
                        }
                    }
                }
            });

            // Starts at zoom 7, the lowest zoom calcZoom allows. MAP_TYPE_NONE draws no base map,
            // so only the overlays are visible.
            googleMapAttendee.moveCamera(CameraUpdateFactory.newLatLngZoom(BOUNDS, 7));
            googleMapAttendee.setMapType(GoogleMap.MAP_TYPE_NONE);
            googleMapAttendee.getUiSettings().setCompassEnabled(false);
            // Rotation and tilt are turned off, so only panning and pinch zoom are left to the
            // user.
            googleMapAttendee.getUiSettings().setRotateGesturesEnabled(false);
            googleMapAttendee.getUiSettings().setScrollGesturesEnabled(true);
            googleMapAttendee.getUiSettings().setTiltGesturesEnabled(false);
            googleMapAttendee.getUiSettings().setZoomControlsEnabled(false);
            googleMapAttendee.getUiSettings().setZoomGesturesEnabled(true);
        }

        // If reading an asset throws IOException, the error is printed and the list stays empty;
        // with no ranges, personWidth keeps its earlier value.
        positions = new ArrayList<>();
        ranges = new ArrayList<>();
        allAttendees = new ArrayList<>();

        try {
            inputForPositions = getActivity().getAssets().open("positions.json");
            inputForRanges = getActivity().getAssets().open("ranges.json");

            positions = readPositionsJson(inputForPositions);
            ranges = readRangesJson(inputForRanges);

            inputForPositions.close();
            inputForRanges.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        database = EventDatabase.getInstance(getActivity());

        daoFactory = new DAOFactory();

        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        rolesDAOImplem = daoFactory.createRolesDAO();

        allAttendees.clear();
        // The first draw uses the list as the DAO returns it; the filter paths later add a sponsor
        // and exhibitor exclusion.
        allAttendees.addAll(attendeeDAOImplem.onlyAttendees(database, getActivity()));

        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        // The meetmap record supplies the logo URL and the web address used by drawing and by the
        // tap handler.
        meetmap = meetmapDAOImplem.selectMeetmapById(database, EVENT_INT, getActivity());

        AccesPageAPI acceso = new AccesPageAPI(getActivity(), 1);
        acceso.addInteraction();

        // The size must be set before drawing, because each avatar task reads personWidth when it
        // runs.
        calculateBubblesSizeRanges2( allAttendees.size() );
        calcLimits();
        calcZoom();

        clickButtonRoles();
        addAllAttendees(allAttendees);
    }

    public void addAllAttendees(ArrayList<Attendee> attendees){

        // Clears the map so a redraw after filtering does not stack on old overlays.
        // groundOverlays must be emptied too, or tap lookups would hit stale bounds.
        groundOverlays.clear();
        googleMapAttendee.clear();
        // Increasing the generation makes any avatar task still running from the previous draw
        // drop its result instead of adding it to the cleared map.
        drawGeneration++;

        // These calls and the avatar tasks all run through AsyncTask's default serial executor, so
        // their onPostExecute calls reach the main thread in the order they were started:
        // background, logo, then avatars.
        addBackground();
        adddMiddleBubble();

        for (int i = 0; i < attendees.size(); i++) {

            // At most 150 attendees are drawn, the same limit calculateBubblesSizeRanges2 uses.
            if (i >= 150) {
                break;
            }

            Position position = positions.get(i);
            Attendee attendee = attendees.get(i);

            try {
                String url = attendee.getImg(getActivity());
                // The order is url, then y, then x: the task reads value[1] as latitude and
                // value[2] as longitude.
                String[] params = new String[] { url, String.valueOf(position.getY()), String.valueOf(position.getX()) };
                new AddAllAttendeesTask().execute(params);
            } catch (Exception e) {
            }
        }
    }

    public void adddMiddleBubble(){

        // An empty logo URL skips the task, and midleBubble keeps whatever value it already had.
        if (!meetmap.getLogo_ball().equals("")) {
            String[] params = new String[] { meetmap.getLogo_ball() };
            new AddMiddleBubbleTask().execute(params);
        }
    }

    /**
     * Starts the task that adds the background image overlay with fixed bounds.
     */
    private void addBackground(){

        String [] params = new String[] { meetmap.getBackground() };
        new AddBackgroundBubbleTask().execute(params);
    }

    /**
     * Every timeScroll ms, measures how far the camera target is from the logo center. If it is
     * more than 3 in latitude or 4 in longitude away, the camera jumps back to the last accepted
     * target; otherwise the current target is saved. Example: with the center at (3.2, 4.55), a
     * target of (7.0, 5.0) gives a latitude gap of 3.8 > 3, so the camera is moved back.
     */
    private void calcLimits() {
        // Stop a previously started polling loop so only one keeps running
        if (handlerLimit != null) {
            handlerLimit.removeCallbacksAndMessages(null);
        }
        handlerLimit = new Handler();
        runnableLimit = new Runnable() {
            @Override
            public void run() {

                // Exceptions, for example before the map is ready, are swallowed so that the loop
                // keeps rescheduling itself.
                try {

                    double distX = Math.abs(latLngBoundsBubble.getCenter().latitude - googleMapAttendee.getCameraPosition().target.latitude);
                    double distY = Math.abs(latLngBoundsBubble.getCenter().longitude - googleMapAttendee.getCameraPosition().target.longitude);

                    if(distX > 3 || distY > 4) {
                        googleMapAttendee.moveCamera(CameraUpdateFactory.newLatLng( currCamera ));
                    } else {
                        currCamera = googleMapAttendee.getCameraPosition().target;
                    }
                } catch (Exception e) {

                }
                // The loop reschedules itself with no end of its own; it stops only when its
                // handler's callbacks are removed.
                handlerLimit.postDelayed(this, timeScroll);
            }
        };

        handlerLimit.postDelayed(runnableLimit, timeScroll);
    }

    /**
     * The same polling loop for zoom: any zoom outside 7 to 9 is reset to the last accepted zoom.
     * For example, a pinch out to 9.6 jumps back to a previously saved 8.4.
     */
    private void calcZoom() {
        // Stop a previously started polling loop so only one keeps running
        if (handlerZoom != null) {
            handlerZoom.removeCallbacksAndMessages(null);
        }
        handlerZoom = new Handler();
        runnableZoom = new Runnable() {
            @Override
            public void run() {

                // The map may not be ready yet when polling starts
                if (googleMapAttendee != null) {
                    if(googleMapAttendee.getCameraPosition().zoom > maxZoom || googleMapAttendee.getCameraPosition().zoom < minZoom) {
                        googleMapAttendee.moveCamera(CameraUpdateFactory.zoomTo( currZoom ));
                    } else {
                        currZoom = googleMapAttendee.getCameraPosition().zoom;
                    }
                }
                handlerZoom.postDelayed(this, timeScroll);
            }
        };

        handlerZoom.postDelayed(runnableZoom, timeScroll);
    }

    private class AddAllAttendeesTask extends AsyncTask<String, String, GroundOverlayOptions> {
        /**
         * Set when the task is created on the main thread, so it matches the draw that started the
         * task.
         */
        private final int generation = drawGeneration;

        @Override
        protected GroundOverlayOptions doInBackground(String... value) {

            // The center is (y/100, x/100), and the square reaches personWidth/200 degrees to each
            // side. Example: y=300, x=450 and personWidth=20 give center (3.0, 4.5) with a half
            // side of 0.1, so SW is (2.9, 4.4) and NE is (3.1, 4.6). The 200f keeps the division
            // of the int width from truncating.
            LatLng SW = new LatLng((Float.parseFloat(value[1]) / 100) - (personWidth / 200f), (Float.parseFloat(value[2]) / 100) - (personWidth / 200f));
            LatLng NE = new LatLng((Float.parseFloat(value[1]) / 100) + (personWidth / 200f), (Float.parseFloat(value[2]) / 100) + (personWidth / 200f));
            LatLngBounds latLngBoundsBubble = new LatLngBounds(SW, NE);

            // maxTop keeps the largest SW latitude and maxBot the smallest NE latitude; maxRight
            // and maxLeft do the same for longitude.
            if (SW.latitude > maxTop) {
                maxTop = SW.latitude;
            }

            if (NE.latitude < maxBot) {
                maxBot = NE.latitude;
            }

            if (SW.longitude > maxRight) {
                maxRight = SW.longitude;
            }

            if (NE.longitude < maxLeft) {
                maxLeft = NE.longitude;
            }

            GroundOverlayOptions overlayOptions = new GroundOverlayOptions();

            try {
                // An empty URL or a failed download uses the bundled default avatar.
                if (!value[0].equals("")) {
                    // Picasso's get() downloads synchronously, which is allowed on this background
                    // thread, and the transform makes the image round.
                    overlayOptions.image(BitmapDescriptorFactory.fromBitmap(Picasso.get().load(value[0]).transform(new RoundedBitmap.BitmapTransform()).get()));
                } else {
                    overlayOptions.image(BitmapDescriptorFactory.fromResource(R.mipmap.ic_flat_avatar));
                }
            } catch (IOException e) {
                e.printStackTrace();
                overlayOptions.image(BitmapDescriptorFactory.fromResource(R.mipmap.ic_flat_avatar));
            }

            overlayOptions.positionFromBounds(latLngBoundsBubble);

            return overlayOptions;
        }

        @Override
        protected void onPostExecute(GroundOverlayOptions overlayOptions) {
            super.onPostExecute(overlayOptions);
            try {
                // A result from an earlier generation is dropped so that a slow download does not
                // reappear after a redraw.
                if (overlayOptions != null && generation == drawGeneration) {
                    GroundOverlay newGroundOverla = googleMapAttendee.addGroundOverlay(overlayOptions);
                    if (newGroundOverla != null) {
                        // Adding it here is what makes the avatar tappable, because the tap
                        // handler only checks groundOverlays.
                        groundOverlays.add(newGroundOverla);
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Loads and rounds the logo, places it over latLngBoundsBubble, and stores it in midleBubble
     * for tap detection; it returns null on an empty URL or a download IOException, so nothing is
     * added in those cases.
     */
    private class AddMiddleBubbleTask extends AsyncTask<String, String, GroundOverlayOptions> {
        @Override
        protected GroundOverlayOptions doInBackground(String... value) {

            Bitmap bubbleTemp = null;

            if (!value[0].equals("")) {

                try {
                    bubbleTemp = Picasso.get().load(value[0]).transform(new RoundedBitmap.BitmapTransform()).get();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }

                // Stored before the overlay appears, so midleBubble can be set even if the add on
                // the main thread never happens.
                midleBubble = new GroundOverlayOptions().image(BitmapDescriptorFactory.fromBitmap(bubbleTemp)).positionFromBounds(latLngBoundsBubble);
            } else {
                return null;
            }

            return midleBubble;
        }

        @Override
        protected void onPostExecute(GroundOverlayOptions overlayOptions) {
            super.onPostExecute(overlayOptions);
            if (overlayOptions != null) {
                googleMapAttendee.addGroundOverlay(overlayOptions);
            }
        }
    }

    /**
     * Always returns a non-null overlay using the bundled bg_meetmap image, stretched from (-5.9,
     * -4.5) to (12.6, 14).
     */
    private class AddBackgroundBubbleTask extends AsyncTask<String, String, GroundOverlayOptions> {
        @Override
        protected GroundOverlayOptions doInBackground(String... value) {

            GroundOverlayOptions bubbleTemp = null;

            LatLng SW = new LatLng(-5.9f, -4.5f);
            LatLng NE = new LatLng(12.6f, 14);
            LatLngBounds latLngBoundsBubble = new LatLngBounds(SW, NE);

            bubbleTemp = new GroundOverlayOptions().image(BitmapDescriptorFactory.fromResource(R.mipmap.bg_meetmap)).positionFromBounds(latLngBoundsBubble);

            return bubbleTemp;
        }

        @Override
        protected void onPostExecute(GroundOverlayOptions bubbleTemp) {
            super.onPostExecute(bubbleTemp);
            if (bubbleTemp != null) {
                googleMapAttendee.addGroundOverlay(bubbleTemp);
            }
        }
    }

    /**
     * Walks the ranges in file order, taking each one's size, and stops at the first range whose
     * max_attendees is greater than the count; if none is greater, the last range's size stays.
     * Example: with ranges (30, max 20), (20, max 80), (12, max 200) and 50 attendees, the first
     * sets 30 and 50 < 20 fails, then the second sets 20 and 50 < 80 stops the loop, so the size
     * is 20.
     */
    private void calculateBubblesSizeRanges2( int sizeAttendees ){

        // The cap matches the 150 avatars that addAllAttendees draws at most.
        if (sizeAttendees > 150) {
            sizeAttendees = 150;
        }

        for (int i = 0; i < ranges.size(); i++) {
            personWidth = ranges.get(i).getSize();
            personHeight = ranges.get(i).getSize();

            if (sizeAttendees < ranges.get(i).getMaxAttendees()) {
                break;
            }
        }
    }

    /**
     * The imageButton clears filters: it hides the chip strip, reloads every attendee, keeps only
     * those whose sponsor and exhibitor are both 0, redraws, and resets the filter screen's static
     * selection state.
     */
    private void clickButtonRoles(){

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                linearLayout.setVisibility(View.GONE);

                // The static field is given a new list here, then cleared and refilled, so it ends
                // up holding only the kept attendees.
                allAttendees = attendeeDAOImplem.onlyAttendees( database, getActivity() );
                attendees = new ArrayList<>();

                for ( Attendee item: allAttendees ) {
                    if (( item.getSponsor() == 0 )&&( item.getExhibitor() == 0 )) {
                        attendees.add( item );
                    }
                }

                allAttendees.clear();
                allAttendees.addAll( attendees );

                calculateBubblesSizeRanges2( attendees.size() );
                addAllAttendees( attendees );

                // Sets the static selection state of FilterAttendeeDynamicActivity back to its
                // starting values: the flag becomes false and every subrolesPosition entry becomes
                // 0.
                FilterAttendeeDynamicActivity.suggestedSelectedFinal = false;
                for(int e = 0; e < FilterAttendeeDynamicActivity.subrolesPosition.length; e++) {
                    FilterAttendeeDynamicActivity.subrolesPosition[e] = 0;
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 1 comes from the filter menu item. The filtered list is read from
        // MapNorralixActivity.att_filter rather than from the intent.
        if (requestCode == 1) {

            if (resultCode == Activity.RESULT_OK) {

                ArrayList<Attendee> att_filter = MapNorralixActivity.att_filter;
                // With RESULT_OK, data must carry a serializable "fields" list; an empty list
                // hides the chip strip.
                ArrayList fields = (ArrayList) data.getSerializableExtra("fields");

                // The same attendees list is reused, so it is cleared before the filtered entries
                // are copied in.
                attendees.clear();

                // Sponsors and exhibitors are left out; only entries where both flags are 0 are
                // drawn.
                for ( Attendee item: att_filter ) {
                    if (( item.getSponsor() == 0 )&&( item.getExhibitor() == 0 )) {
                        attendees.add( item );
                    }
                }

                MapMapFragment.allAttendees.clear();
                MapMapFragment.allAttendees.addAll(attendees);

                // Cleared because this branch shows field chips, not role chips.
                rolesSelectedList.clear();

                if( fields.size() == 0 ){
                    linearLayout.setVisibility(View.GONE);
                } else {
                    linearLayout.setVisibility(View.VISIBLE);
                    fieldsSelectedAdapter = new FieldsSelectedAdapter( fields, getActivity() );
                    recyclerSub.setAdapter( fieldsSelectedAdapter );
                }

                // The size is chosen from the filtered count, so a smaller result set can get
                // larger avatars.
                calculateBubblesSizeRanges2( attendees.size() );
                // allAttendees now holds the same entries as attendees, so tap indexes match this
                // draw.
                addAllAttendees( allAttendees );
            }
        }
        else if (requestCode == 2) {

            if(resultCode == Activity.RESULT_OK){

                ArrayList<Attendee> att_filter = MapNorralixActivity.att_filter;
                // This branch reads a serializable "allRoles" list and shows it as role chips
                // through RolesSelectedAdapter; an empty list hides the strip.
                ArrayList<Roles> allRoles = (ArrayList<Roles>) data.getSerializableExtra("allRoles");

                attendees.clear();

                for ( Attendee item: att_filter ) {
                    if (( item.getSponsor() == 0 )&&( item.getExhibitor() == 0 )) {
                        attendees.add( item );
                    }
                }

                MapMapFragment.allAttendees.clear();
                MapMapFragment.allAttendees.addAll(attendees);

                rolesSelectedList.clear();
                // Kept in a field so that the adapter below and later redraws share the same role
                // list.
                rolesSelectedList.addAll(allRoles);

                if( allRoles.size() == 0 ){
                    linearLayout.setVisibility(View.GONE);
                } else {
                    linearLayout.setVisibility(View.VISIBLE);
                    RolesSelectedAdapter rolesSelectedAdapter = new RolesSelectedAdapter( rolesSelectedList, getActivity() );
                    recyclerSub.setAdapter( rolesSelectedAdapter );
                }

                calculateBubblesSizeRanges2( attendees.size() );
                addAllAttendees( allAttendees );
            }
        }
    }
}
