/*
 * Builds a read-only travel summary from three bordered lists, all filled from one shared set of
 * Join rows that the DAO reads from the event database. onCreateView finds the views, reloads that
 * set, then calls the three loadBlock methods. Each one picks rows by matching a Join built from a
 * fixed number, gives them display titles, merges some into combined Origin and Destination rows,
 * and passes the result to a TravelInfoAdapter. Blocks one and three use the same flight layout
 * and add a second flight only when its stop row has text, while block two lists three rows.
 * Fetched rows are retitled in place, so the block lists and the shared list hold the same
 * objects.
 */
package com.norralix.eventsbox.travelInfo;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dynamicJoin.JoinDAOImplem;
import com.norralix.eventsbox.model.Join;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

public class MapTravelInfoFragment extends Fragment {

    /**
     * One list, heading text and icon per block; the views ending in n are styled and filled by
     * loadBlockn.
     */
    private RecyclerView recyclerView1, recyclerView2, recyclerView3;
    private TextView textView1, textView2, textView3;
    private ImageView imageView1, imageView2, imageView3;

    private TravelInfoAdapter travelInfoAdapter1, travelInfoAdapter2, travelInfoAdapter3;

    private EventDatabase eventDatabase;

    private DAOFactory daoFactory;

    private JoinDAOImplem joinDAOImplem;

    /**
     * This list is final and is cleared and refilled on each onCreateView, so indexOf finds the
     * current rows.
     */
    private final ArrayList<Join> joinArrayList = new ArrayList<>();

    /**
     * Per-block rows built by loadBlock1, loadBlock2 and loadBlock3; each adapter keeps its list
     * object itself rather than a copy.
     */
    private ArrayList<Join> joinArrayList1, joinArrayList2, joinArrayList3;

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment attaches the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.fragment_map_travel_info, container, false);

        recyclerView1 = view.findViewById(R.id.travel_info_recyclerview_1);
        recyclerView2 = view.findViewById(R.id.travel_info_recyclerview_2);
        recyclerView3 = view.findViewById(R.id.travel_info_recyclerview_3);
        textView1 = view.findViewById(R.id.travel_info_textview_1);
        textView2 = view.findViewById(R.id.travel_info_textview_2);
        textView3 = view.findViewById(R.id.travel_info_textview_3);
        imageView1 = view.findViewById(R.id.travel_info_icon_1);
        imageView2 = view.findViewById(R.id.travel_info_icon_2);
        imageView3 = view.findViewById(R.id.travel_info_icon_3);

        eventDatabase = EventDatabase.getInstance(getActivity());

        daoFactory = new DAOFactory();
        joinDAOImplem = daoFactory.createJoinDAOImplem();
        joinArrayList.clear();
        // This must run before the loadBlock calls, since they only read joinArrayList. Every
        // number they look up must be present here: indexOf returns -1 for a miss, and get(-1)
        // throws.
        joinArrayList.addAll(joinDAOImplem.select(eventDatabase, getActivity()));

        // The three blocks read disjoint sets of numbers, so their order does not matter among
        // themselves. They do need the views found above, so none may run before this point.
        loadBlock1();
        loadBlock2();
        loadBlock3();

        return view;
    }

    public void loadBlock1() {
        // mutate gives this view its own drawable state, so the new stroke does not spread to
        // other views that share the same background resource. The cast requires the layout
        // background to be a GradientDrawable, or it throws ClassCastException. The stroke is 2
        // pixels wide.
        GradientDrawable gradientDrawable = (GradientDrawable) recyclerView1.getBackground().mutate();
        gradientDrawable.setStroke(2, Color.parseColor("#FF6A00"));
        gradientDrawable.invalidateSelf();

        // The heading text and icon take the same colour as the border.
        textView1.setTextColor(Color.parseColor("#FF6A00"));
        imageView1.setColorFilter(Color.parseColor("#FF6A00"));

        joinArrayList1 = new ArrayList<>();

        // indexOf finds the row through Join.equals against a throwaway Join built from the
        // number. The three values are joined with ", ", so "A", "B" and "C" give "A, B, C".
        Join oO = joinArrayList.get(joinArrayList.indexOf(new Join(95478)));
        Join oP = joinArrayList.get(joinArrayList.indexOf(new Join(95479)));
        Join oC = joinArrayList.get(joinArrayList.indexOf(new Join(95480)));
        // originBasic is a new row rather than a fetched one, so its title and value change
        // nothing in joinArrayList.
        Join originBasic = new Join();
        originBasic.setTitle("Origin");
        originBasic.setValue(oO.getValue() + ", " + oP.getValue() + ", " + oC.getValue());
        joinArrayList1.add(originBasic);


        // The destination is merged the same way from three more rows.
        Join dO = joinArrayList.get(joinArrayList.indexOf(new Join(95481)));
        Join dP = joinArrayList.get(joinArrayList.indexOf(new Join(95482)));
        Join dC = joinArrayList.get(joinArrayList.indexOf(new Join(95483)));
        Join destinationBasic = new Join();
        destinationBasic.setTitle("Destination");
        destinationBasic.setValue(dO.getValue() + ", " + dP.getValue() + ", " + dC.getValue());
        joinArrayList1.add(destinationBasic);

        // From here on, rows are the fetched objects themselves, so setTitle also changes them
        // inside joinArrayList.
        Join flightNum = joinArrayList.get(joinArrayList.indexOf(new Join(95484)));
        flightNum.setTitle("Flight num.");
        joinArrayList1.add(flightNum);

        Join bookRef = joinArrayList.get(joinArrayList.indexOf(new Join(95485)));
        bookRef.setTitle("Booking Ref");
        joinArrayList1.add(bookRef);

        // transfer is fetched before the branch so it can be added last in both cases.
        Join transfer = joinArrayList.get(joinArrayList.indexOf(new Join(95512)));
        transfer.setTitle("Transfer");
        Join transferStop = joinArrayList.get(joinArrayList.indexOf(new Join(95486)));
        // A filled second origin means the trip has a second flight
        if(!transferStop.getValue().equals("")) {
            // Index 0 is the Origin row built above. Headers are set only in this branch, so the
            // "FLIGHT 1" and "FLIGHT 2" labels appear only for two-flight trips.
            joinArrayList1.get(0).setTravel_info_header("FLIGHT 1");
            Join oO2 = joinArrayList.get(joinArrayList.indexOf(new Join(95487)));
            Join oP2 = joinArrayList.get(joinArrayList.indexOf(new Join(95488)));
            Join iO = new Join();
            iO.setTravel_info_header("FLIGHT 2");
            iO.setTitle("Origin");
            // The stop value comes first, then two more parts: "S", "X" and "Y" give "S, X, Y".
            iO.setValue(transferStop.getValue() + ", " + oO2.getValue() + ", " + oP2.getValue());
            joinArrayList1.add(iO);

            Join dO2 = joinArrayList.get(joinArrayList.indexOf(new Join(95489)));
            Join dP2 = joinArrayList.get(joinArrayList.indexOf(new Join(95490)));
            Join dC2 = joinArrayList.get(joinArrayList.indexOf(new Join(95491)));
            Join iD = new Join();
            iD.setTitle("Destination");
            iD.setValue(dO2.getValue() + ", " + dP2.getValue() + ", " + dC2.getValue());
            joinArrayList1.add(iD);

            Join ff2 = joinArrayList.get(joinArrayList.indexOf(new Join(95492)));
            ff2.setTitle("Flight num.");
            joinArrayList1.add(ff2);

            Join bf2 = joinArrayList.get(joinArrayList.indexOf(new Join(96122)));
            bf2.setTitle("Booking Ref");
            joinArrayList1.add(bf2);

            // Transfer ends the list in both branches. That gives 9 rows here (4 for each flight
            // plus Transfer) and 5 in the else branch.
            joinArrayList1.add(transfer);
        }else{
            joinArrayList1.add(transfer);
        }


        // The click listener is required by the adapter's constructor.
        travelInfoAdapter1 = new TravelInfoAdapter(getActivity(), joinArrayList1, new TravelInfoAdapter.OnItemClickListener() {
            @Override public void onItemClick(Join join) {
            }
        });

        recyclerView1.setAdapter(travelInfoAdapter1);
        // LinearLayoutManager stacks the rows vertically by default.
        recyclerView1.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * Uses the same styling steps as loadBlock1 with a different colour. Its three rows are
     * fetched objects retitled in place, with no merging or headers, so there is no branch.
     */
    public void loadBlock2() {
        GradientDrawable gradientDrawable = (GradientDrawable) recyclerView2.getBackground().mutate();
        gradientDrawable.setStroke(2, Color.parseColor("#FFC000"));
        gradientDrawable.invalidateSelf();

        textView2.setTextColor(Color.parseColor("#FFC000"));
        imageView2.setColorFilter(Color.parseColor("#FFC000"));

        joinArrayList2 = new ArrayList<>();

        Join hotelName = joinArrayList.get(joinArrayList.indexOf(new Join(96121)));
        hotelName.setTitle("Hotel name");
        joinArrayList2.add(hotelName);

        Join chkin = joinArrayList.get(joinArrayList.indexOf(new Join(95510)));
        chkin.setTitle("Checkin");
        joinArrayList2.add(chkin);

        Join chkout = joinArrayList.get(joinArrayList.indexOf(new Join(95511)));
        chkout.setTitle("Checkout");
        joinArrayList2.add(chkout);

        travelInfoAdapter2 = new TravelInfoAdapter(getActivity(), joinArrayList2, new TravelInfoAdapter.OnItemClickListener() {
            @Override public void onItemClick(Join join) {
            }
        });

        recyclerView2.setAdapter(travelInfoAdapter2);
        recyclerView2.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * Mirrors loadBlock1 step for step with the same colour, but reads its own separate set of
     * numbers and fills joinArrayList3 and the third views.
     */
    public void loadBlock3() {
        GradientDrawable gradientDrawable = (GradientDrawable) recyclerView3.getBackground().mutate();
        gradientDrawable.setStroke(2, Color.parseColor("#FF6A00"));
        gradientDrawable.invalidateSelf();

        textView3.setTextColor(Color.parseColor("#FF6A00"));
        imageView3.setColorFilter(Color.parseColor("#FF6A00"));

        joinArrayList3 = new ArrayList<>();

        Join oO = joinArrayList.get(joinArrayList.indexOf(new Join(95494)));
        Join oP = joinArrayList.get(joinArrayList.indexOf(new Join(95495)));
        Join oC = joinArrayList.get(joinArrayList.indexOf(new Join(95496)));
        Join originBasic = new Join();
        originBasic.setTitle("Origin");
        originBasic.setValue(oO.getValue() + ", " + oP.getValue() + ", " + oC.getValue());
        joinArrayList3.add(originBasic);

        Join dO = joinArrayList.get(joinArrayList.indexOf(new Join(95497)));
        Join dP = joinArrayList.get(joinArrayList.indexOf(new Join(95498)));
        Join dC = joinArrayList.get(joinArrayList.indexOf(new Join(95499)));
        Join destinationBasic = new Join();
        destinationBasic.setTitle("Destination");
        destinationBasic.setValue(dO.getValue() + ", " + dP.getValue() + ", " + dC.getValue());
        joinArrayList3.add(destinationBasic);

        Join flightNum = joinArrayList.get(joinArrayList.indexOf(new Join(95500)));
        flightNum.setTitle("Flight num.");
        joinArrayList3.add(flightNum);

        Join bookRef = joinArrayList.get(joinArrayList.indexOf(new Join(95501)));
        bookRef.setTitle("Booking Ref");
        joinArrayList3.add(bookRef);

        Join transfer = joinArrayList.get(joinArrayList.indexOf(new Join(95513)));
        transfer.setTitle("Transfer");
        Join transferStop = joinArrayList.get(joinArrayList.indexOf(new Join(95502)));
        // A filled second origin means the trip has a second flight
        if(!transferStop.getValue().equals("")) {
            // Same header split as block one: index 0 becomes "FLIGHT 1", and the new second
            // Origin row carries "FLIGHT 2".
            joinArrayList3.get(0).setTravel_info_header("FLIGHT 1");
            Join iO = joinArrayList.get(joinArrayList.indexOf(new Join(95503)));
            Join iP = joinArrayList.get(joinArrayList.indexOf(new Join(95504)));
            Join i1 = new Join();
            i1.setTravel_info_header("FLIGHT 2");
            i1.setTitle("Origin");
            // Same order as block one: the stop value first, then two more parts.
            i1.setValue(transferStop.getValue() + ", " + iO.getValue() + ", " + iP.getValue());
            joinArrayList3.add(i1);

            Join iD = joinArrayList.get(joinArrayList.indexOf(new Join(95505)));
            Join iD2 = joinArrayList.get(joinArrayList.indexOf(new Join(95506)));
            Join iD3 = joinArrayList.get(joinArrayList.indexOf(new Join(95507)));
            Join i2 = new Join();
            i2.setTitle("Destination");
            i2.setValue(iD.getValue() + ", " + iD2.getValue() + ", " + iD3.getValue());
            joinArrayList3.add(i2);

            Join ff = joinArrayList.get(joinArrayList.indexOf(new Join(95508)));
            ff.setTitle("Flight num.");
            joinArrayList3.add(ff);

            Join bf = joinArrayList.get(joinArrayList.indexOf(new Join(95509)));
            bf.setTitle("Booking Ref");
            joinArrayList3.add(bf);

            // Again 9 rows with a second flight and 5 without.
            joinArrayList3.add(transfer);
        }else{
            joinArrayList3.add(transfer);
        }

        travelInfoAdapter3 = new TravelInfoAdapter(getActivity(), joinArrayList3, new TravelInfoAdapter.OnItemClickListener() {
            @Override public void onItemClick(Join join) {
            }
        });

        recyclerView3.setAdapter(travelInfoAdapter3);
        recyclerView3.setLayoutManager(new LinearLayoutManager(getActivity()));
    }
}
