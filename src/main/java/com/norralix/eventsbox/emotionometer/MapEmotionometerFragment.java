/*
 * Loads one chart and its datasets from the server and lists them through EmocionometroAdapter,
 * either for voting or for viewing results. getChart posts a chart_get request and hands the reply
 * to parseChart. parseChart's onPostExecute runs on the main thread: it clears the shared lists,
 * refills them through parseJSONgetChart, then refreshes the adapter and the menu. A tap confirmed
 * in a dialog calls setPoint, which posts the vote and then reloads the chart. The menu item
 * switches mode by replacing this fragment with a new instance carrying the other showResults
 * value.
 */
package com.norralix.eventsbox.emotionometer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.singleton.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapEmotionometerFragment extends Fragment {
    private RecyclerView recyclerView;
    /**
     * Shared by reference with the adapter, so both lists are cleared and refilled in place and
     * never reassigned.
     */
    private ArrayList<Chart> chartArrayList = new ArrayList<>();
    private ArrayList<DataChart> dataChartArrayList = new ArrayList<>();
    private EmocionometroAdapter emocionometroAdapter;
    /**
     * 1 for results mode, 0 for voting. It is read from the arguments and never changed
     * afterwards; the menu replaces the fragment instead.
     */
    private int showResults = 0;
    private int idChart = 0;
    private int width = 0;
    /**
     * Assigned in onPrepareOptionsMenu; setupMenu uses it to show the results item and set its
     * title.
     */
    private Menu myMenu;

    public MapEmotionometerFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the chart id and mode into arguments so they survive the fragment being recreated.
     * onCreate reads them back under the same keys.
     */
    public static MapEmotionometerFragment newInstance(int chartId, int results) {
        MapEmotionometerFragment fragment = new MapEmotionometerFragment();
        Bundle args = new Bundle();
        args.putInt("id", chartId);
        args.putInt("results",results);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            idChart = getArguments().getInt("id");
            showResults = getArguments().getInt("results");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_map_emotionometer, container, false);

        // When no chart id was passed, two specific event ids select a fixed chart id. Any other
        // event keeps 0 and sends it as is.
        if(idChart == 0) {
            if (PreferencesNorralix.getIdEvent(getActivity()) == 5511) {
                idChart = 11;
            } else if (PreferencesNorralix.getIdEvent(getActivity()) == 5518) {
                idChart = 14;
            }
        }

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_emotion);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        emocionometroAdapter = new EmocionometroAdapter(showResults, chartArrayList, dataChartArrayList, getContext(), new EmocionometroAdapter.OnItemClickListener() {
            @Override
            public void setMood(final Chart chart, final DataChart data, final int x, final int y) {

                // Confirms before sending, because the dialog states the vote can be sent only
                // once. Only the Yes button calls setPoint.
                new AlertDialog.Builder(getContext())
                        .setTitle("¿Quieres enviar tu voto?")
                        .setMessage("Únicamente puedes enviarlo una vez.")
                        .setCancelable(false)
                        .setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                setPoint(chart, data, x, y);
                            }})
                        .setNegativeButton(getContext().getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Do nothing.
                            }
                        }).show();
            }

            @Override
            public void voteClosed(DataChart data) {
                // Shows the closed notice only when the flag is still 1; the adapter routes only
                // closed datasets here.
                if (data.getClosed() == 1) {
                    new AlertDialog.Builder(getContext())
                            .setTitle("Votación cerrada")
                            .setMessage("Emociómetro cerrado por la organización")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) { }})
                            .show();
                }

            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(emocionometroAdapter);

        // The first load starts right after the adapter is attached, so rows appear once the reply
        // is parsed.
        getChart();

        return rootView;
    }

    /**
     * Requests the chart and its datasets for the current event. Parsing happens on the main
     * thread in parseChart, since the adapter shares the lists.
     */
    public void getChart() {

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Handed to parseChart so that the list changes run in its onPostExecute.
                        new parseChart().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error callback may run after the fragment is detached, and the toast
                        // needs an attached activity and its resources.
                        if(isAdded() && getActivity() != null) {
                            Toast.makeText(getActivity(), "" + getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action","chart_get");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("chart", String.valueOf(idChart));
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("os","android");

                return params;
            }
        };
        VolleySingleton.getInstance(getContext()).addToRequestQueue(postRequest);
    }

    /**
     * Sends a vote whose x and y are already in image pixels, as converted by the adapter. After
     * any reply, the chart is fetched again so the new my_point stops further taps.
     */
    public void setPoint(Chart chart, DataChart data, int x, int y) {

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(isAdded() && getActivity() != null) {
                            new parseSetPoint().execute(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(isAdded() && getActivity() != null) {
                            Toast.makeText(getActivity(), "" + getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action","chart_add_point");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                // Server ids of the chart and of the dataset being voted on.
                params.put("chart", String.valueOf(chart.getId()));
                params.put("dataset", String.valueOf(data.getId()));
                params.put("x", String.valueOf(x));
                params.put("y", String.valueOf(y));
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("os","android");

                return params;
            }
        };
        VolleySingleton.getInstance(getContext()).addToRequestQueue(postRequest);
    }


    /**
     * Throws JSONException if the reply is not a JSON object with an integer error and a string
     * error_name.
     */
    public void parseJSONsetPoint(String json) throws JSONException {

        JSONObject completeJSON = new JSONObject(json);

        int error = completeJSON.getInt("error");
        String errorName = completeJSON.getString("error_name");

    }

    /**
     * Fills the shared lists from a chart_get reply; the caller clears them first. The keys error
     * and error_name are required, so a reply missing either throws before anything is added.
     */
    public void parseJSONgetChart(String json) throws JSONException {

        JSONObject completeJSON = new JSONObject(json);

        int error = completeJSON.getInt("error");
        String errorName = completeJSON.getString("error_name");

        // Only error 0 fills the lists; any other code leaves them empty, so the adapter shows no
        // rows.
        if(error==0){

            Gson gson = new Gson();
            Chart chart = new Chart();

            JSONObject jsonObject2 = completeJSON.getJSONObject("result");
            int id = jsonObject2.getInt("id");
            String name = jsonObject2.getString("name");
            String image = jsonObject2.getString("image");
            int width = jsonObject2.getInt("image_width");
            int height = jsonObject2.getInt("image_height");

            // Each dataset becomes one DataChart and therefore one adapter row.
            JSONArray chartsArray = jsonObject2.getJSONArray("datasets");

            for (int i = 0; i < chartsArray.length(); i++) {
                JSONObject jsonObject3 = chartsArray.getJSONObject(i);

                ArrayList<String> pointsArray = new ArrayList<>();

                DataChart data = new DataChart();

                int idData = jsonObject3.getInt("id");
                String nameData = jsonObject3.getString("name");
                int closed = jsonObject3.getInt("closed");
                int show_values = jsonObject3.getInt("show_values");

                // Each point object becomes an "x,y" string, e.g. {"x":120,"y":45} gives "120,45",
                // the format the adapter splits on the comma.
                JSONArray sub_points_array = jsonObject3.getJSONArray("points");
                for (int j = 0; j < sub_points_array.length(); j++) {
                    JSONObject sub_points_data = sub_points_array.getJSONObject(j);
                    int xSub = sub_points_data.getInt("x");
                    int ySub = sub_points_data.getInt("y");
                    pointsArray.add(xSub+","+ySub);
                }

                // my_point is optional: optJSONObject returns null when it is absent, which leaves
                // the empty default that marks a user who has not voted.
                JSONObject sub_my_point_array = jsonObject3.optJSONObject("my_point");
                if(sub_my_point_array != null) {
                    int xMyPoint = sub_my_point_array.getInt("x");
                    int xYPoint = sub_my_point_array.getInt("y");
                    data.setMy_point(xMyPoint+","+xYPoint);
                }

                data.setId(idData);
                // Links the dataset to this chart so the adapter's id lookup finds its image.
                data.setId_chart(id);
                data.setName(nameData);
                data.setClosed(closed);
                data.setShow_values(show_values);
                // Stored as a JSON string and read back through DataChart.getPointsArray.
                data.setPoints(gson.toJson(pointsArray));

                //Añadir data a la lista
                dataChartArrayList.add(data);

            }

            // The chart is added after its datasets. If a JSONException stops parsing midway,
            // datasets already added stay in the list but the chart is never added.
            chart.setId(id);
            chart.setName(name);
            chart.setImage(image);
            chart.setImage_width(width);
            chart.setImage_height(height);

            //añadir al arrayList
            chartArrayList.add(chart);
        }
    }

    /**
     * Parses a vote reply off the main thread, then reloads the chart on the main thread if the
     * fragment is still attached.
     */
    private class parseSetPoint extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... aurl) {

            try {
                parseJSONsetPoint(aurl[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }
        protected void onPostExecute(String file_id) {
            super.onPostExecute(file_id);
            if(isAdded() && getActivity() != null) {
                getChart();
            }
        }
    }

    /**
     * doInBackground only passes the reply through; the parsing runs in onPostExecute on the main
     * thread.
     */
    private class parseChart extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... aurl) {
            return aurl[0];
        }
        protected void onPostExecute(String file_id) {
            super.onPostExecute(file_id);
            try {
                // Cleared first so that a reload replaces the previous data instead of appending
                // to it.
                chartArrayList.clear();
                dataChartArrayList.clear();

                parseJSONgetChart(file_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs even after a parse error, so the adapter and the menu reflect whatever was
            // parsed before the failure.
            if(isAdded() && getActivity() != null) {
                setupMenu();
                emocionometroAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // Without this call, onPrepareOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * The item shows when any dataset has show_values 1 or when the fragment is already in results
     * mode. For example, voting mode with no shown values hides it, while results mode always
     * offers "Mis resultados" to switch back.
     */
    private void setupMenu() {
        boolean isContainShowValuesActive = false;

        for(DataChart dataChart : dataChartArrayList) {
            if(dataChart.getShow_values()==1) {
                isContainShowValuesActive = true;
                break;
            }
        }

        if(isContainShowValuesActive) {
            myMenu.findItem(R.id.showResults).setVisible(true);
            if (showResults == 1) {
                myMenu.findItem(R.id.showResults).setTitle("Mis resultados");
            } else {
                myMenu.findItem(R.id.showResults).setTitle("Resultados");
            }
        } else {
            if (showResults == 1) {
                myMenu.findItem(R.id.showResults).setVisible(true);
                myMenu.findItem(R.id.showResults).setTitle("Mis resultados");
            } else {
                myMenu.findItem(R.id.showResults).setVisible(false);
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing before inflating keeps items from duplicating on each call. The item starts
        // hidden and setupMenu decides from the data that has arrived so far.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_moodmeter, menu);

        myMenu = menu;
        menu.findItem(R.id.showResults).setVisible(false);
        setupMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == R.id.showResults) {
            // Toggles between 1 and 0; any other value becomes 1.
            int newShowResult = showResults;

            if(newShowResult == 1) {
                newShowResult = 0;
            } else {
                newShowResult = 1;
            }

            // A new instance in the other mode replaces this one and loads the data again. The
            // back-stack entry makes Back return to the previous mode.
            MapEmotionometerFragment fr_map = MapEmotionometerFragment.newInstance(idChart, newShowResult);
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_map,fr_map);
            ft.addToBackStack(null);
            ft.commit();

        }

        return super.onOptionsItemSelected(item);
    }
}
