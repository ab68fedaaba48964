/*
 * Shows an interactive map picture with tappable markers and shaded polygon areas for its points,
 * and opens a details dialog with the point's agenda when one is tapped. The map comes either
 * serialized in the arguments (newInstance) or from the database by id (the id constructor), and
 * in the second case the point matching idPoint is tinted differently from the rest. onCreateView
 * collects the user's filter values and builds the DAOs before createMaps runs, and openPoint
 * relies on both. When Picasso delivers the bitmap, createMaps adds a MyView overlay for the
 * polygons and one ImageView per marker to mapLayout, then sets the zoom so the image fills one
 * axis.
 */
package com.norralix.eventsbox.iMaps;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.agenda.Agenda;
import com.norralix.eventsbox.agenda.AgendaDAOImplem;
import com.norralix.eventsbox.agendaPopup.AgendaPopupActivity;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.interfaces.MenuHomeClicked;
import com.norralix.eventsbox.model.InteractiveMap;
import com.norralix.eventsbox.model.Join;
import com.norralix.eventsbox.model.PointMap;
import com.norralix.eventsbox.singleton.DynamicFieldsSingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;
import com.otaliastudios.zoom.ZoomLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

public class MapInteractiveMapFragment extends Fragment {

    private int idMap;
    /**
     * Zero means no point is highlighted and the map object is read from the "iMap" argument
     * rather than from the database.
     */
    private int idPoint = 0;
    private InteractiveMap auxInteractiveMap;

    /**
     * Values of the user's dynamic fields, refilled on each onCreateView; openPoint matches a
     * point's filters against them to decide whether its details may be shown.
     */
    private final ArrayList<String> values = new ArrayList<String>();

    private RelativeLayout mapLayout;
    private ImageView imageMap;
    private ZoomLayout zoomLayout;

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private AgendaDAOImplem agendaDAOImplem;
    private InteractiveMapsDAOImplem interactiveMapsDAOImplem;

    /**
     * Agenda entries of the last opened point, reloaded from the database on every openPoint call.
     */
    private ArrayList<Agenda> pointAgendaArrayList;
    // Picasso holds a target only weakly: this keeps the map's until its picture arrives.
    private Target mapTarget;

    public MapInteractiveMapFragment() { //ovo ne dirati

    }

    /**
     * The ids are also put in the arguments bundle because Android recreates fragments through the
     * no-argument constructor and restores only the arguments; onCreate reads them back from
     * there.
     */
    public MapInteractiveMapFragment(int idMap, int idPoint) {
        this.idMap = idMap;
        this.idPoint = idPoint;

        Bundle bundle = new Bundle();
        bundle.putInt("idMap", idMap);
        bundle.putInt("idPoint", idPoint);
        setArguments(bundle);
    }

    /**
     * Passes the whole map serialized, leaving idPoint at 0, so onCreate takes auxInteractiveMap
     * from the "iMap" argument and no marker is highlighted.
     */
    public static MapInteractiveMapFragment newInstance(InteractiveMap interactiveMap) {
        MapInteractiveMapFragment fragment = new MapInteractiveMapFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("iMap", interactiveMap);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-zero idPoint means the (idMap, idPoint) constructor was used and the bundle holds
        // only the ids; the map is then read from the database in onCreateView.
        if(getArguments() != null && getArguments().containsKey("idPoint")) {
            idMap = getArguments().getInt("idMap");
            idPoint = getArguments().getInt("idPoint");
        }
        if(idPoint == 0)
            auxInteractiveMap = (InteractiveMap) getArguments().getSerializable("iMap");
    }

    /**
     * True only when an active network exists and reports itself connected; a missing network
     * returns false instead of throwing.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_interactive_map, container, false);

        // The same fragment instance can create its view more than once, so the list is emptied
        // first to avoid duplicate filter values.
        values.clear();
        for (Join field : DynamicFieldsSingleton.getInstance(getActivity())) {
            values.add(field.getValue());
        }

        mapLayout = view.findViewById(R.id.layout_interactive_map);
        imageMap = view.findViewById(R.id.image_interactive_map);
        zoomLayout = view.findViewById(R.id.zoomLayout);

        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        agendaDAOImplem = daoFactory.createAgendaDAOImplem();
        interactiveMapsDAOImplem = daoFactory.createInteractiveMapsDAOImplem();

        // The flag is set to 1 only when online, so an offline first visit leaves it at 0 and the
        // check repeats next time; the map is built below in either case.
        if(PreferencesNorralix.getiMapLoaded(getContext()) == 0) { //ako niste ucitali mape, ona i dalje ucitava
            if(isOnline()) {
                PreferencesNorralix.setiMapLoaded(1, getContext());
            } else {
                // Not cancelable, so the user must press Ok, which sends the host activity, if it
                // implements MenuHomeClicked, back to the main menu.
                new AlertDialog.Builder(getContext())
                        .setTitle(getString(R.string.no_internet_popup_title))
                        .setMessage(getString(R.string.no_internet_popup_text))
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                MenuHomeClicked menuHome = (MenuHomeClicked) getActivity();
                                if(menuHome != null) {
                                    menuHome.clickMenuMain();
                                }
                            }
                        })
                        .show();
            }
        }

        // With a point id the map is loaded from the database by idMap; otherwise
        // auxInteractiveMap was already set in onCreate from the arguments.
        if(idPoint != 0) {
            auxInteractiveMap = interactiveMapsDAOImplem.selectMap(eventDatabase, idMap, getActivity());

            createMaps();
        } else {

            createMaps();
        }

        return view;
    }

    /**
     * Does nothing when the map has an empty image string; otherwise all overlays are built only
     * once the bitmap has arrived, since their sizes and positions depend on it.
     */
    private void createMaps() {
        if(!auxInteractiveMap.getImage().equals("")) {
            Picasso.get().load(auxInteractiveMap.getImage()).into(mapTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    imageMap.setImageBitmap(bitmap);

                    // The overlay is given the bitmap's pixel size at the top-left corner, so
                    // polygon coordinates and the marker margins below share one coordinate space.
                    MyView myView = new MyView(getActivity());

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());

                    layoutParams.leftMargin = 0;
                    layoutParams.topMargin = 0;

                    myView.setLayoutParams(layoutParams);

                    mapLayout.addView(myView, layoutParams);

                    //create point
                    for(PointMap pointMap: auxInteractiveMap.getPointMapArrayList()) {
                        // Points with is_coords set to 1 are areas that MyView draws as polygons,
                        // so they get no marker.
                        if(pointMap.getIs_coords() == 1)
                            continue;

                        ImageView pointView = new ImageView(getContext());

                        // A white fill with a 100 corner radius on a 30-by-30 view rounds into a
                        // circle behind the icon.
                        GradientDrawable gradientDrawable = new GradientDrawable();
                        gradientDrawable.setColor(getResources().getColor(R.color.white));
                        gradientDrawable.setCornerRadius(100f);

                        // When opened for a specific point, the matching marker uses ic_map_color
                        // tinted green and every other marker uses ic_map tinted black; without a
                        // point id, all markers use the plain ic_map.
                        if(idPoint != 0) {
                            if (pointMap.getIdPoint() == idPoint) {
                                Drawable wrapDrawable = DrawableCompat.wrap(AppCompatResources.getDrawable(getContext(), R.drawable.ic_map_color));
                                DrawableCompat.setTint(wrapDrawable, getResources().getColor(R.color.colorGreenNetcentric));
                                pointView.setImageDrawable(wrapDrawable);
                            } else {
                                pointView.setImageDrawable(getResources().getDrawable(R.drawable.ic_map));
                                Drawable wrapDrawable = DrawableCompat.wrap(AppCompatResources.getDrawable(getContext(), R.drawable.ic_map));
                                DrawableCompat.setTint(wrapDrawable, getResources().getColor(R.color.blackEventsBox));
                                pointView.setImageDrawable(wrapDrawable);
                            }
                        } else {
                            pointView.setImageDrawable(getResources().getDrawable(R.drawable.ic_map));
                        }

                        pointView.setBackground(gradientDrawable);

                        pointView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openPoint(pointMap);
                            }
                        });

                        // The 15-pixel offsets center the 30-pixel marker on the point, e.g. a
                        // point at (100, 200) gets margins 85 and 185.
                        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(30, 30);
                        imgParams.leftMargin = pointMap.getX() - 15;
                        imgParams.topMargin = pointMap.getY() - 15;
                        pointView.setLayoutParams(imgParams);

                        mapLayout.addView(pointView, imgParams);
                    }

                    // Posting runs this after the pending layout pass, when zoomLayout and
                    // mapLayout have non-zero sizes that the ratios below can divide by.
                    new Handler().postDelayed(() -> {
                        // Example: a 2000x1000 bitmap in a 1080x1920 zoomLayout gives 2.0 >
                        // 0.5625, so the wider branch runs; with mapLayout at 2000x1000,
                        // zoomFactor = 1080*1000/2000 = 540 and the minimum zoom is 1920/540 ≈
                        // 3.56, which also stops zooming out further.
                        if (((float) bitmap.getWidth() / bitmap.getHeight()) > ((float) zoomLayout.getWidth() / zoomLayout.getHeight())) {
                            // wider image; fill the height, scroll horizontally
                            float zoomFactor = ((float) zoomLayout.getWidth() * mapLayout.getHeight() / mapLayout.getWidth());
                            float minZoomX = zoomLayout.getHeight() / zoomFactor;
                            zoomLayout.zoomTo(minZoomX, false);
                            zoomLayout.setMinZoom(minZoomX, 0);
                        } else {
                            // taller image; fill the width, scroll vertically
                            float zoomFactor = ((float) zoomLayout.getHeight() * mapLayout.getWidth() / mapLayout.getHeight());
                            float minZoomY = zoomLayout.getWidth() / zoomFactor;
                            zoomLayout.zoomTo(minZoomY, false);
                            zoomLayout.setMinZoom(minZoomY, 0);
                        }
                    }, 0);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });
        }
    }

    /**
     * Transparent overlay that paints the area points and hit-tests taps against them, since the
     * polygons have no views of their own.
     */
    public class MyView extends View {
        /**
         * Rebuilt on every onDraw, so hit-testing uses the shapes from the latest draw and finds
         * nothing before the first one.
         */
        final ArrayList<PathPoint> paths = new ArrayList();

        public MyView(final Context context) {
            super(context);
        }

        @Override
        public boolean performClick() {
            return super.performClick();
        }

        /**
         * Only ACTION_DOWN is checked, so a dialog opens on first contact; each region containing
         * the touch calls openPoint.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    for (PathPoint p: paths) {
                        if (p.getRegion().contains(x, y)) {
                            openPoint(p.getPointMap());
                        }
                    }
            }

            return super.onTouchEvent(event);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            paths.clear();

            for(PointMap pointMap: auxInteractiveMap.getPointMapArrayList()) {

                if(pointMap.getIs_coords() == 1) {
                    // Coordinates are "x,y" pairs separated by semicolons, and each pair must hold
                    // two integers, e.g. "10,10;50,10;30,40" moves to (10,10), draws lines to
                    // (50,10) and (30,40), then closes back to the start.
                    String[] points = pointMap.getCoords().split(";");

                    Paint paint = new Paint();
                    paint.setColor(PreferencesNorralix.getColor(getContext()));
                    paint.setStyle(Paint.Style.FILL);
                    // Alpha 102 of 255 is about 40 percent opacity, so the map picture stays
                    // visible under the fill.
                    paint.setAlpha(102);

                    Paint paintBorder = new Paint();
                    paintBorder.setColor(Color.parseColor("#ffffff"));
                    paintBorder.setStrokeWidth(1);
                    paintBorder.setStyle(Paint.Style.STROKE);

                    Path path = new Path();

                    // Counts the vertices so that only the first pair starts the path with moveTo
                    // and every later pair draws a line to it.
                    int i = 0;
                    for (String point: points) {
                        String[] coords = point.split(",");
                        int x = Integer.parseInt(coords[0]);
                        int y = Integer.parseInt(coords[1]);

                        if (i == 0) {
                            path.moveTo(x, y);
                        } else {
                            path.lineTo(x, y);
                        }

                        i++;
                    }

                    path.close();

                    RectF rectF = new RectF();
                    path.computeBounds(rectF, true);
                    Region region = new Region();
                    // A Region needs a clip area, so the path's own bounds, truncated to int,
                    // serve as the clip, leaving the polygon's exact shape for the contains test
                    // in onTouchEvent.
                    region.setPath(path, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));

                    PathPoint pathPoint = new PathPoint(path, pointMap, region);

                    paths.add(pathPoint);

                    canvas.drawPath(path, paint);
                    canvas.drawPath(path, paintBorder);
                }
            }
        }

        /**
         * Binds a drawn polygon to its point and to the Region used for tap detection.
         */
        class PathPoint {
            final Path path;
            final PointMap pointMap;
            final Region region;

            public PathPoint(Path path, PointMap pointMap, Region region) {
                this.path = path;
                this.pointMap = pointMap;
                this.region = region;
            }

            public Path getPath() {
                return path;
            }

            public PointMap getPointMap() {
                return pointMap;
            }

            public Region getRegion() {
                return region;
            }
        }
    }

    /**
     * Builds and shows a dialog for the point: its name, description, optional link button and
     * image, plus a horizontal list of its agenda items, each of which opens AgendaPopupActivity.
     */
    public void openPoint(PointMap pointMap) {
        boolean show = false;

        // Access is granted when the point has no filters or when any comma-separated filter
        // exactly equals one of the user's values, e.g. "VIP,Press" with "Press" among the values;
        // no trimming is done, so " Press" would not match.
        if(!pointMap.getFilters().equals("")) {
            String[] filters = pointMap.getFilters().split(",");

            for (String filter : filters) {
                if (values.contains(filter)) {
                    show = true;
                    break;
                }
            }
        } else {
            show = true;
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.dialog_interactive_maps, null);
        dialogBuilder.setView(dialogView);

        TextView title = dialogView.findViewById(R.id.interactive_maps_title);
        TextView desc = dialogView.findViewById(R.id.interactive_maps_text);
        Button btnBox = dialogView.findViewById(R.id.interactive_maps_button);
        ImageButton close = dialogView.findViewById(R.id.interactive_maps_close);
        ImageView image = dialogView.findViewById(R.id.interactive_maps_image);
        RecyclerView rv = dialogView.findViewById(R.id.interactive_maps_recycler);

        pointAgendaArrayList = new ArrayList<>();
        // The agenda is loaded even when access is denied; the list is then only hidden.
        pointAgendaArrayList = agendaDAOImplem.selectMapAgenda(eventDatabase, pointMap.getIdPoint(), getActivity());

        MapAgendaAdapter adapter = new MapAgendaAdapter(getContext(), pointAgendaArrayList, dialogView.getWidth(), new MapAgendaAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Agenda agenda) {
                Intent intent = new Intent(getActivity(), AgendaPopupActivity.class);
                intent.putExtra("agenda", agenda);
                startActivity(intent);
            }
        });

        rv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rv.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        // Without access only the access-denied title is shown, with the description cleared and
        // the button, list and image hidden.
        if(!show) {
            title.setText(getActivity().getResources().getString(R.string.access_denied));
            desc.setText("");
            btnBox.setVisibility(View.GONE);
            rv.setVisibility(View.GONE);
            image.setVisibility(View.GONE);
        } else {
            // String.valueOf turns a null name or description into the text "null" instead of
            // throwing.
            title.setText(String.valueOf(pointMap.getName()));
            desc.setText(String.valueOf(pointMap.getDesc()));

            // The link button is shown only for a non-empty URL, which PreferencesApp.openUrl
            // handles on click.
            if(!pointMap.getUrl().equals("")) {
                btnBox.setVisibility(View.VISIBLE);
                btnBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PreferencesApp.openUrl(pointMap.getUrl(), getContext());
                    }
                });
            } else
                btnBox.setVisibility(View.GONE);

            if(!pointMap.getImagePoint().equals("")) {
                image.setVisibility(View.VISIBLE);
                Picasso.get().load(pointMap.getImagePoint()).into(image);
            } else {
                image.setVisibility(View.GONE);
            }
        }

        final AlertDialog alertDialog = dialogBuilder.create();

        // The close button needs the dialog object, so the listener is attached after create().
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();

    }

    /**
     * Cancels a map image load still in flight so its callback does not add views after this
     * fragment's views are gone.
     */
    @Override
    public void onDestroyView() {
        if (mapTarget != null) {
            Picasso.get().cancelRequest(mapTarget);
        }
        super.onDestroyView();
    }

    /**
     * Enables options-menu callbacks for this fragment so that onPrepareOptionsMenu below is
     * called.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        setHasOptionsMenu(true);
    }

    /**
     * Clears every item, so the host's options menu is empty while this fragment is shown.
     */
    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

}
