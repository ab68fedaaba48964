/*
 * Draws a map of attendee bubbles for the current event. On view creation it loads non-sponsor
 * attendees (at most 150) and the event's meetmap from the local database, and parses bubble slots
 * and size ranges from the positions.json and ranges.json assets. It then picks one bubble size
 * from the attendee count and places each attendee as a circular image with name and company
 * labels at its slot in a FrameLayout, plus a fixed central bubble. The parsing and the size step
 * must finish before placement, because placement reads both the parsed slots and the chosen size.
 * Bubble taps open DetailAttendeeActivity, while a center tap goes to the host activity through
 * OnBubbleClickedListener.
 */
package com.norralix.eventsbox.attendees;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.JsonReader;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norralix.eventsbox.CustomView.RoundedBitmap;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.MeetmapDAOImplem;
import com.norralix.eventsbox.dynamicJoin.JoinMain;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.model.Meetmap;
import com.norralix.eventsbox.model.Position;
import com.norralix.eventsbox.model.Range;
import com.norralix.eventsbox.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class MeetmapFragment extends Fragment implements View.OnClickListener {
    /*Variables Generales*/
    private int EVENT_INT;
    /**
     * Bubble side in pixels, set by calculateBubblesSizeRanges2; it stays 0 when no ranges were
     * read.
     */
    private int personWidth = 0;
    private int personHeight = 0;

    /**
     * Row for the current event id; it supplies the center bubble's logo and the web address sent
     * on a center tap.
     */
    private Meetmap meetmap;

    /*All personPositions*/
    private InputStream inputForPositions;
    /**
     * Asset streams opened in onCreateView and consumed once by the JSON readers, which close
     * them.
     */
    private InputStream inputForRanges;
    /**
     * Slots in file order: the i-th loaded attendee is drawn at positions.get(i), so the file
     * needs at least as many entries as attendees loaded (up to 150).
     */
    private List<Position> positions;
    /**
     * Size thresholds in file order, scanned by calculateBubblesSizeRanges2.
     */
    private List<Range> ranges;

    /*All Attendees*/
    private ArrayList<Attendee> allAttendees;
    /**
     * Non-sponsor attendees, in database order, capped at 150; this is the list drawn and handed
     * to the detail screen.
     */
    private ArrayList<Attendee> attendees; //attendees que se van a cargar
    /**
     * Counts attendees kept, so the filter loop can stop at 150.
     */
    private int totalAttendees = 0;

    private AttendeeDAOImplem attendeeDAOImplem;
    private MeetmapDAOImplem meetmapDAOImplem;
    private DAOFactory daoFactory;
    private EventDatabase database;

    /*Variables del layout*/
    private FrameLayout layoutAttendees;
    private CircleImageView middleBubble; /*Burbuja de la mitad*/

    /*Interfaz comunicacion Activity-Fragment*/
    private OnBubbleClickedListener mCallback = null;

    /*Constantes*/
    private final int MID_BUBBLE_WIDTH  = 240;
    private final int MID_BUBBLE_HEIGHT = 240;

    private final int LAYOUT_WIDTH      = 909;
    private final int LAYOUT_HEIGHT     = 643;

    @Override
    public void onAttach ( Context context ) {
        super.onAttach ( context );
        // The cast throws ClassCastException if the host activity does not implement
        // OnBubbleClickedListener, so every host must implement it.
        mCallback = (OnBubbleClickedListener) context;
    }

    /**
     * Builds the whole map synchronously on creation: it loads data, parses both assets, sizes the
     * bubbles and adds every view before returning the inflated layout.
     */
    @Override
    public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View view = inflater.inflate(R.layout.fragment_meetmap, container, false);

        /*Ints para cargar contenido*/
        EVENT_INT = PreferencesNorralix.getIdEvent(getActivity());

        database = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        meetmapDAOImplem  = daoFactory.createMeetmapDAO();

        /*Cargamos elementos GUI*/
        layoutAttendees = view.findViewById(R.id.meetmapLayout);

        allAttendees = attendeeDAOImplem.onlyAttendees(database, getActivity());  /*Traemos todos los usuarios*/
        attendees = new ArrayList<>();
        totalAttendees = 0;
        // Sponsors (getSponsor() != 0) are skipped and do not count toward the cap. For example,
        // with 200 non-sponsors only the first 150 are kept and the loop breaks at the next one.
        for ( Attendee attendee: allAttendees ) {
            if ( attendee.getSponsor() == 0 ) {
                if ( totalAttendees < 150 ) {
                    attendees.add ( attendee );
                    totalAttendees = totalAttendees + 1;
                } else {
                    break;
                }
            }
        }

        meetmap = meetmapDAOImplem.selectMeetmapById(database, EVENT_INT, getActivity());

        /*Inicializamos attendees inputstream*/
        try {
            // Open failures are only printed, so the stream stays null.
            inputForPositions = getActivity().getAssets().open("positions.json");
            inputForRanges    = getActivity().getAssets().open("ranges.json");
        } catch (IOException e){
            e.printStackTrace();
        }

        try {
            positions = readPositionsJson ( inputForPositions );
            ranges    = readRangesJson ( inputForRanges );
        } catch (IOException e) {
            e.printStackTrace(); }

        /*Usamos los ranges para calcular el tamano de las burbujas*/
        calculateBubblesSizeRanges2 ( attendees.size() );

        addAllAttendees ( attendees );

        return view;
    }

    /*Funcion que anade todos los circle images al layout absoluto*/
    public void addAllAttendees ( final ArrayList<Attendee> allAttendees ) {
        // Places each attendee from the given list at the slot with the same index. Each one gets
        // three views: a bubble, a name label and a company label, all positioned by left and top
        // margins so the FrameLayout works as an absolute layout.
        for ( int i = 0; i< allAttendees.size(); i++ ) {
            Position position = positions.get(i);
            final Attendee attendee = allAttendees.get(i);

            CircleImageView bubble = new CircleImageView(getActivity());
            bubble.setBorderWidth(2);

            // Border color: the join's color string goes through Color.parseColor when it is
            // non-empty, otherwise the app color from preferences is used. With no join the view
            // keeps its default border color.
            JoinMain join = attendee.getMain(getActivity());
            if ( join != null ) {
                if ( !join.getColor().equals("") ) {
                    bubble.setBorderColor(Color.parseColor(join.getColor()));
                } else {
                    bubble.setBorderColor(PreferencesNorralix.getColor(getActivity()));
                }
            }

            // Remote images load asynchronously through Picasso with the rounded transform. An
            // empty image string falls back to the bundled avatar.
            if( !attendee.getImg(getActivity()).equals("") ) {
                Picasso.get().load(attendee.getImg(getActivity()))
                        .transform( new RoundedBitmap.BitmapTransform() )
                        .into(bubble);
            } else {
                bubble.setImageResource(R.mipmap.ic_flat_avatar);
            }

            /*Listener burbuja*/
            bubble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A networking setting of 2 turns off opening the detail screen from the map.
                    if ( PreferencesNorralix.getNetworkingActivated(getActivity()) == 2 ) {
                        return;
                    }

                    // Finds the tapped attendee's index by id. If ids repeat, the last match wins,
                    // and the index stays 0 if nothing matches.
                    int selectedIndex = 0;

                    for ( int i = 0; i < allAttendees.size(); i++ ) {
                        if ( allAttendees.get(i).getId() == attendee.getId() ) {
                            selectedIndex = i;
                        }
                    }

                    Intent intent   = new Intent(getActivity(), DetailAttendeeActivity.class);
                    Bundle bundle   = new Bundle();

                    // The list goes in as a Serializable extra together with the index into it, so
                    // the detail screen can page through the same attendees.
                    intent.putExtra("listaAttendees", allAttendees);
                    intent.putExtra("indexAttendee", selectedIndex);
                    intent.putExtras(bundle);

                    startActivity( intent );
                }
            });

            // The bubble is personWidth by personHeight pixels, with its top-left corner at the
            // slot's x and y.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Math.round(personWidth), Math.round(personHeight));
            layoutParams.leftMargin = position.getX();
            layoutParams.topMargin = position.getY();
            layoutAttendees.addView(bubble, layoutParams);

            FrameLayout.LayoutParams layoutParamsN = new FrameLayout.LayoutParams(Math.round(personWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParamsN.leftMargin = position.getX();
            // Name label sits 1 px below the bubble and the company label right below the name
            // line, both as wide as the bubble and limited to one line.
            layoutParamsN.topMargin = position.getY()+personWidth+1;
            TextView name = new TextView(getActivity());
            name.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
            name.setText(attendee.getName_search());
            // getDimension already returns pixels, so the size is applied in COMPLEX_UNIT_PX to
            // avoid scaling it a second time for density.
            name.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.bubble_attendee_font));
            name.setMaxLines(1);
            name.setGravity(Gravity.CENTER);
            // Re-applies the sans-serif face from the line above in bold. The company label skips
            // this step and stays normal weight.
            name.setTypeface(name.getTypeface(), Typeface.BOLD);
            name.setTextColor(getResources().getColor(R.color.titulos_contactos));
            layoutAttendees.addView(name, layoutParamsN);

            FrameLayout.LayoutParams layoutParamsC = new FrameLayout.LayoutParams(Math.round(personWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParamsC.leftMargin = position.getX();
            // For example, with y=100, a bubble of 80 and a line height of 20, the name label
            // starts at 181 and the company label at 201.
            layoutParamsC.topMargin = position.getY()+personWidth+1+name.getLineHeight();
            TextView company = new TextView(getActivity());
            company.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
            company.setText(attendee.getCompany_search());
            company.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.bubble_attendee_font));
            company.setMaxLines(1);
            company.setGravity(Gravity.CENTER);
            company.setTextColor(getResources().getColor(R.color.titulos_contactos));
            layoutAttendees.addView(company, layoutParamsC);
        }

        /*Creamos burbuja del centro*/
        middleBubble = new CircleImageView(getActivity()); //Creamos burbuja

        // The logo is loaded only when its URL is non-empty; otherwise the center bubble has no
        // image.
        if ( !meetmap.getLogo_ball().equals("") ) {
            Picasso.get().load(meetmap.getLogo_ball())
                    .into(middleBubble);
        }

        middleBubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is set in onAttach; this check skips the call when it is still
                // null.
                if ( mCallback != null ) {
                    mCallback.onMidBubbleClicked(meetmap.getWeb());
                }
            }
        });

        // The center bubble uses fixed pixel values (240x240 at left 220, top 355) that are not
        // scaled by density, while the attendee slots come from the asset file.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(MID_BUBBLE_WIDTH, MID_BUBBLE_HEIGHT);
         params.topMargin = 355;
         params.leftMargin = 220;

        layoutAttendees.addView(middleBubble, params);
    }

    /**
     * Multiplies the value by display density and truncates. For example, 10 at density 2.5 gives
     * 25.
     */
    public int convertToDp ( int value ) {
        Resources resources = getActivity().getResources();
        int px = (int) (value * resources.getDisplayMetrics().density);

        return px;
    }


    /*Parse posiciones de las personas*/
    private List<Position> readPositionsJson ( InputStream json ) throws IOException {
        // The reader decodes UTF-8, and the finally block closes it along with the underlying
        // asset stream, even if parsing throws.
        JsonReader reader = new JsonReader ( new InputStreamReader( json, StandardCharsets.UTF_8) );

        try {
            return readPositionsArray ( reader );
        } finally {
            reader.close ();
        }
    }

    /**
     * Expects a top-level JSON array of objects and keeps them in file order, since that order
     * decides which attendee gets which slot.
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
     * Reads the integer keys id, x and y and skips any other key with skipValue. Missing keys stay
     * 0.
     */
    private Position readPosition(JsonReader reader) throws IOException {
        int personId = 0;
        int x = 0;
        int y = 0;

        reader.beginObject();
        while (reader.hasNext()){
            String name = reader.nextName();

            switch (name){
                case "id" : personId = reader.nextInt();
                    break;
                case "x" : x = reader.nextInt();
                    break;
                case "y" : y = reader.nextInt();
                    break;
                default: reader.skipValue();
                    break;
            }
        }

        reader.endObject();

        return new Position(personId, y, x);
    }

    /*Parse Ranges con los tamanos de los personajes*/
    private List<Range> readRangesJson ( InputStream json ) throws IOException {
        // Same pattern as readPositionsJson: a UTF-8 reader that is closed in finally.
        JsonReader reader = new JsonReader ( new InputStreamReader( json, StandardCharsets.UTF_8) );

        try {
            return readRangesArray ( reader );
        } finally {
            reader.close ();
        }
    }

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
     * Reads the keys id, size and max_attendees, skips unknown keys, and leaves absent ones at 0.
     */
    private Range readRange(JsonReader reader) throws IOException {
        int id = 0;
        int size = 0;
        int maxAttendees = 0;

        reader.beginObject();
        while (reader.hasNext()){
            String name = reader.nextName();

            switch (name){
                case "id" : id = reader.nextInt();
                    break;
                case "size" : size = reader.nextInt();
                    break;
                case "max_attendees" : maxAttendees = reader.nextInt();
                    break;
                default: reader.skipValue();
                    break;
            }
        }

        reader.endObject();

        return new Range(id, size, maxAttendees);
    }

    /*Funcion que setea el tamano de las burbujas*/
    private void calculateBubblesSizeRanges2 ( int size ) {

        // Takes each range's size in turn and stops at the first range whose max_attendees is
        // greater than the count; past the last range, that last size stays. For example, with
        // ranges (120, max 20), (90, max 60), (60, max 151) and 45 attendees, it takes 120, then
        // 90, and 45 < 60 stops it at 90. This only picks the tightest fit when ranges are listed
        // by ascending max_attendees.
        for ( int i = 0; i < ranges.size(); i++ ) {
            personWidth = ranges.get(i).getSize();
            personHeight = ranges.get(i).getSize();

            if ( size < ranges.get(i).getMaxAttendees() ) {
                break;
            }
        }
    }

    /**
     * Empty override, so results from started activities are ignored here.
     */
    @Override
    public void onActivityResult ( int requestCode, int resultCode, Intent data ) {

    }

    /**
     * Matches the clicked view's id against attendee ids in the loaded list. The index defaults to
     * 0 with no match, and the last match wins. The result is passed to the host callback when one
     * is set.
     */
    @Override
    public void onClick ( View v ) {
        int id = v.getId();
        int indexAttendee = 0;

        for ( int i = 0; i < allAttendees.size(); i++ ) {
            if ( allAttendees.get(i).getId() == id ) {
                indexAttendee = i;
            }
        }

        if ( mCallback != null ) {
            mCallback.onBubbleClicked( indexAttendee, allAttendees );
        }
    }

    /*Interfaz para comunicacion entre Activity<->Fragment*/
    public interface OnBubbleClickedListener {
        /**
         * Receives the tapped attendee's index within the given list.
         */
        public void onBubbleClicked ( int index, ArrayList<Attendee> attendees );
        /**
         * Receives the meetmap's web value when the center bubble is tapped.
         */
        public void onMidBubbleClicked ( String webURL );
    }

}
