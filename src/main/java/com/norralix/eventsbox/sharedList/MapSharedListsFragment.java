/*
 * Shows the user's shared lists for the current event, read from a local database table that each
 * screen refresh queries. Joining by code, creating and leaving a list each post a form request
 * through the Volley queue. Each response is parsed on the main thread and updates the local
 * table, and loadSharedLists then re-reads the table off the main thread and posts the rows to the
 * adapter. When no login token is stored, the full server sync and the join and leave membership
 * calls are skipped, and only the local table is changed or shown. Callbacks check isAdded and
 * getActivity before touching views, because a response can arrive after the fragment has been
 * detached.
 */
package com.norralix.eventsbox.sharedList;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norralix.eventsbox.CustomView.SimpleDividerItemDecoration;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

public class MapSharedListsFragment extends Fragment {

    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;

    /**
     * Used for every read and write of the shared-list table. It is created in onCreateView, so
     * the methods below assume onCreateView has already run.
     */
    private SharedListDAOImplem sharedListDAOImplem;

    private RecyclerView recyclerView;
    /**
     * Backing list that the adapter holds. Only loadSharedLists replaces its contents, on the main
     * thread, and it calls notifyDataSetChanged right after.
     */
    private ArrayList<SharedList> sharedListArrayList;
    private SharedListsAdapter sharedListsAdapter;

    private FloatingActionButton shared_lists_options;
    /**
     * Kept as a field so parseCreateSharedList can close the create dialog only once the server
     * confirms the new list.
     */
    private AlertDialog alertDialogCreate;
    /**
     * Guards the create button against repeated taps. It is set before the request is sent and
     * cleared by the response or error callback, so at most one create request is pending from
     * this dialog.
     */
    private boolean creating_list = false;

    /**
     * Made visible before the first local load when there is no token, and hidden by each
     * completed loadSharedLists.
     */
    private SpinKitView spinKitView;
    /**
     * Shown when the loaded table has no rows and hidden otherwise.
     */
    private EmptyPage emptyPage;

    public MapSharedListsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vista = inflater.inflate(R.layout.fragment_map_shared_lists, container, false);

        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        sharedListDAOImplem = daoFactory.createSharedListDAOImplem();

        spinKitView = vista.findViewById(R.id.spin_kit_shared_lists);
        emptyPage = vista.findViewById(R.id.empty_shared_lists);

        recyclerView = vista.findViewById(R.id.item_recycler_shared_lists);

        shared_lists_options = vista.findViewById(R.id.shared_lists_options);

        sharedListArrayList = new ArrayList<>();
        // The adapter reports three row actions: open, delete and copy code.
        sharedListsAdapter = new SharedListsAdapter(getActivity(), sharedListArrayList, new SharedListsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SharedList item) {
                // The row is re-read from the database by id on a worker thread, so the opened
                // activity receives the stored record for that id.
                runInBackground(() -> {
                    SharedList sharedList_db = sharedListDAOImplem.selectSharedList(eventDatabase, item.getId(), getContext());

                    // The activity must be started on the main thread. The fragment may have been
                    // detached while the query ran, and in that case nothing is started.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (!isAdded() || getActivity() == null) {
                            return;
                        }
                        Intent intent = new Intent(getActivity(), SharedListActivity.class);
                        intent.putExtra("shared_list", sharedList_db);
                        startActivity(intent);
                    });
                });
            }

            @Override
            public void onDeleteClick(SharedList item) {
                openDialogDeleteList(item);
            }

            @Override
            public void onCopyClick(SharedList item) {
                // Copies the list's code as plain text. This is the same code that
                // openDialogAddSharedList asks for when joining.
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("shared_list_code", item.getCode());
                clipboard.setPrimaryClip(clip);
            }
        });

        recyclerView.setAdapter(sharedListsAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));

        // The floating button takes its tint from the colour stored in preferences.
        shared_lists_options.setBackgroundTintList(ColorStateList.valueOf(PreferencesNorralix.getColor(getActivity())));
        shared_lists_options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialogSharedLists();
            }
        });

        // With no token, only the local table is shown. With a token, the server list is fetched
        // first, and getSharedLists ends in loadSharedLists either way, including on a network
        // error.
        if(PreferencesNorralix.getToken(getActivity()).isEmpty()) {
            spinKitView.setVisibility(View.VISIBLE);
            loadSharedLists();
        } else {
            getSharedLists();
        }

        return vista;
    }

    public void openDialogSharedLists() {
        // The tapped index selects the action: 0 joins by code and 1 creates a list. The order of
        // this array must match the checks below.
        CharSequence[] items = new CharSequence[]{"Unirse a una lista compartida", "Crear una lista compartida"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    openDialogAddSharedList();
                } else if (item == 1) {
                    openDialogCreateList();
                }
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    public void openDialogAddSharedList() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The EditText is wrapped in a FrameLayout so the side margins in params take effect
        // inside the dialog.
        FrameLayout container = new FrameLayout(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT
        );
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.a20dp);
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.a20dp);

        final EditText input = new EditText(getActivity());
        input.setLayoutParams(params);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setHint("Codigo");
        container.addView(input);

        builder.setView(container);

        builder.setMessage("Escribe el codigo de una lista compartida")
                .setPositiveButton("Añadir", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Input is trimmed first. A blank code just closes the dialog and sends no
                        // request.
                        String code = input.getText().toString().trim();
                        if(code.isEmpty()) {
                            return;
                        }

                        getSharedList(code);
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        builder.show();
    }

    /**
     * Asks the server for the list with this code in the current event. On success,
     * parseGetSharedList stores the list locally and, when a token exists, registers the user as a
     * member.
     */
    public void getSharedList(String code) {
        StringRequest postRequest = new StringRequest(Request.Method.POST,
                "https://api.example/api/v1.php",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // A response that arrives after the fragment is detached is dropped. Parse
                        // errors are only logged, so the user sees nothing in that case.
                        if (isAdded() && getActivity() != null) {
                            try {
                                parseGetSharedList(response);
                            } catch (JSONException | IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded() && getActivity() != null) {
                            Toast toast3 = Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT);
                            toast3.show();
                        }
                    }
                })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "shared_list_get_one");
                params.put("api_key", "YOUR_API_KEY");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("code", code);
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
    }

    /**
     * error.code and error.message are read before anything else, so a response without an error
     * object throws JSONException, which the caller logs. Code 0 means success, and body.result
     * then holds a single list object.
     */
    public void parseGetSharedList(String response) throws JSONException, IOException {
        JSONObject jsonobj = new JSONObject(response);
        int error_code = jsonobj.getJSONObject("error").getInt("code");
        String error_msg = jsonobj.getJSONObject("error").getString("message");

        if(error_code == 0) {
            JSONObject jsonObject = jsonobj.getJSONObject("body").getJSONObject("result");
            SharedList sharedList = new SharedList(jsonObject);
            // The list is stored locally before the membership request is sent. With a token, the
            // screen refreshes only when parseAddSharedList later gets a true result.
            sharedListDAOImplem.insert(sharedList, eventDatabase, getActivity());

            if(PreferencesNorralix.getToken(getActivity()).isEmpty()) {
                loadSharedLists();
            } else {
                addSharedList(sharedList);
            }
        } else {
            Toast toast2 = Toast.makeText(getActivity(), error_msg, Toast.LENGTH_SHORT);
            toast2.show();
        }
    }

    /**
     * Registers the current user as a member of the list on the server. The list is identified by
     * its id and the user by the stored token.
     */
    public void addSharedList(SharedList sharedList) {
        StringRequest postRequest = new StringRequest(Request.Method.POST,
                "https://api.example/api/v1.php",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        if (isAdded() && getActivity() != null) {
                            try {
                                parseAddSharedList(response);
                            } catch (JSONException | IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded() && getActivity() != null) {
                            Toast toast3 = Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT);
                            toast3.show();
                        }
                    }
                })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "shared_list_add_user");
                params.put("api_key", "YOUR_API_KEY");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("id", String.valueOf(sharedList.getId()));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
    }

    /**
     * body.result is a boolean. A false result shows the same no_internet text as a network
     * failure.
     */
    public void parseAddSharedList(String response) throws JSONException, IOException {
        JSONObject jsonobj = new JSONObject(response);
        int error_code = jsonobj.getJSONObject("error").getInt("code");
        String error_msg = jsonobj.getJSONObject("error").getString("message");

        if(error_code == 0) {
            Boolean result = jsonobj.getJSONObject("body").getBoolean("result");
            if (result) {
                loadSharedLists();
            } else {
                Toast toast2 = Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT);
                toast2.show();
            }
        } else {
            Toast toast2 = Toast.makeText(getActivity(), error_msg, Toast.LENGTH_SHORT);
            toast2.show();
        }
    }

    /**
     * Asks for confirmation before leaving or deleting a list. Choosing no just closes the dialog.
     */
    public void openDialogDeleteList(SharedList sharedList) {
        new AlertDialog.Builder(getActivity())
                .setTitle("Estás a punto de borrar esta lista compartida: "+sharedList.getName())
                .setMessage("¿Estás seguro?")
                // Set the action buttons
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i)
                    {
                        // With no token, the row is removed only from the local table. With a
                        // token, the server must confirm the removal first, and parseDeleteList
                        // then deletes the local row.
                        if(PreferencesNorralix.getToken(getContext()).isEmpty()) {
                            sharedListDAOImplem.deleteSharedList(eventDatabase, sharedList.getId(), getContext());
                            loadSharedLists();
                        } else {
                            deleteList(sharedList);
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), null)
                .show();

    }

    /**
     * Removes the current user from the list on the server. The local row is kept until a
     * successful response arrives.
     */
    public void deleteList(SharedList sharedList) {
        StringRequest postRequest = new StringRequest(Request.Method.POST,
                "https://api.example/api/v1.php",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        if (isAdded() && getActivity() != null) {
                            try {
                                parseDeleteList(response, sharedList);
                            } catch (JSONException | IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded() && getActivity() != null) {
                            Toast toast3 = Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT);
                            toast3.show();
                        }
                    }
                })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "shared_list_remove_user");
                // Unlike the other requests in this class, this one sends an os field and no
                // api_key.
                params.put("os", "android");
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("id", String.valueOf(sharedList.getId()));
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
    }

    /**
     * The local row is deleted and the screen reloaded only when error.code is 0 and body.result
     * is true. Every other outcome leaves the table unchanged and shows a toast.
     */
    public void parseDeleteList(String response, SharedList sharedList) throws JSONException, IOException {
        JSONObject jsonobj = new JSONObject(response);
        int error_code = jsonobj.getJSONObject("error").getInt("code");
        String error_msg = jsonobj.getJSONObject("error").getString("message");

        if(error_code == 0) {
            Boolean result = jsonobj.getJSONObject("body").getBoolean("result");
            if (result) {
                sharedListDAOImplem.deleteSharedList(eventDatabase, sharedList.getId(), getContext());
                loadSharedLists();
            } else {
                Toast toast2 = Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT);
                toast2.show();
            }
        } else {
            Toast toast2 = Toast.makeText(getActivity(), error_msg, Toast.LENGTH_SHORT);
            toast2.show();
        }
    }

    /**
     * The dialog is built from its own layout, and its Create button handles the submit itself
     * instead of using a dialog button.
     */
    public void openDialogCreateList() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_shared_list_create, null);
        builder.setView(view);
        builder.setCancelable(true);

        alertDialogCreate = builder.create();

        EditText name = view.findViewById(R.id.shared_list_dialog_name);
        SwitchCompat is_public = view.findViewById(R.id.shared_list_dialog_public);
        Button create = view.findViewById(R.id.shared_list_dialog_create);
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name_str = name.getText().toString().trim();

                // An empty name is ignored, and a tap while a create request is still pending does
                // nothing.
                if(name_str.isEmpty() || creating_list) {
                    return;
                }

                creating_list = true;
                // The switch state is sent as 1 when checked and 0 otherwise.
                createSharedList(name_str, is_public.isChecked() ? 1 : 0);
            }
        });

        alertDialogCreate.show();
    }

    public void createSharedList(String name_str, int is_public) {
        StringRequest postRequest = new StringRequest(Request.Method.POST,
                "https://api.example/api/v1.php",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        if (isAdded() && getActivity() != null) {
                            try {
                                parseCreateSharedList(response, name_str);
                            } catch (JSONException | IOException e) {
                                e.printStackTrace();
                            }
                            // Reset after parsing whatever the outcome, so the user can tap Create
                            // again after a server error.
                            creating_list = false;
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded() && getActivity() != null) {
                            Toast toast3 = Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT);
                            toast3.show();
                            creating_list = false;
                        }
                    }
                })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "shared_list_create");
                params.put("api_key", "YOUR_API_KEY");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("is_public", String.valueOf(is_public));
                params.put("name", name_str);
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
    }

    /**
     * The name typed in the dialog overwrites any name in the response, and the other fields, such
     * as code and id, come from the server result.
     */
    public void parseCreateSharedList(String response, String name_str) throws JSONException, IOException {
        JSONObject jsonobj = new JSONObject(response);
        int error_code = jsonobj.getJSONObject("error").getInt("code");
        String error_msg = jsonobj.getJSONObject("error").getString("message");

        if(error_code == 0) {
            JSONObject jsonObject = jsonobj.getJSONObject("body").getJSONObject("result");
            SharedList sharedList = new SharedList(jsonObject);
            sharedList.setName(name_str);
            sharedListDAOImplem.insert(sharedList, eventDatabase, getActivity());

            // The dialog closes only on success. On a server error it stays open with the typed
            // name, so the user can try again.
            alertDialogCreate.dismiss();
            loadSharedLists();
        } else {
            Toast toast2 = Toast.makeText(getActivity(), error_msg, Toast.LENGTH_SHORT);
            toast2.show();
        }
    }

    /**
     * Full sync: fetches every list the user has for the event, replaces the local table with them
     * and then reloads the screen. On a network error, the rows already stored locally are shown.
     */
    public void getSharedLists() {
        StringRequest postRequest = new StringRequest(Request.Method.POST,
                "https://api.example/api/v1.php",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        if (isAdded() && getActivity() != null) {
                            // Parsing writes to the database, so it runs on a worker thread.
                            // loadSharedLists is posted back to the main thread afterwards and
                            // runs even if parsing threw.
                            runInBackground(() -> {
                                try {
                                    parseGetSharedLists(response);
                                } catch (JSONException | IOException e) {
                                    e.printStackTrace();
                                }

                                new Handler(Looper.getMainLooper()).post(() -> {
                                    if (isAdded() && getActivity() != null) {
                                        loadSharedLists();
                                    }
                                });
                            });
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded() && getActivity() != null) {
                            loadSharedLists();
                        }
                    }
                })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "shared_list_get_my");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
    }

    /**
     * Runs on a worker thread, called from getSharedLists.
     */
    public void parseGetSharedLists(String response) throws JSONException, IOException {
        JSONObject jsonobj = new JSONObject(response);
        int error_code = jsonobj.getJSONObject("error").getInt("code");
        String error_msg = jsonobj.getJSONObject("error").getString("message");

        if(error_code == 0) {
            JSONArray jsonArray = jsonobj.getJSONObject("body").getJSONArray("results");
            // The whole table is cleared and refilled, so local rows missing from the server
            // result disappear. The results array is read before the delete, so a response without
            // it throws before anything is removed.
            sharedListDAOImplem.delete(eventDatabase, getActivity());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                SharedList sharedList = new SharedList(object);
                sharedListDAOImplem.insert(sharedList, eventDatabase, getActivity());
            }
        } else {
            // Called from a background thread, so the toast is shown on the main thread
            new Handler(Looper.getMainLooper()).post(() -> {
                if (isAdded() && getActivity() != null) {
                    Toast toast2 = Toast.makeText(getActivity(), error_msg, Toast.LENGTH_SHORT);
                    toast2.show();
                }
            });
        }
    }

    /**
     * Reads every stored row on a worker thread. On the main thread it then swaps them into the
     * adapter's list, hides the spinner and shows the empty page when there are no rows. Each
     * change in this class ends with a call here, so the screen follows the table.
     */
    public void loadSharedLists() {
        runInBackground(() -> {
            // Rows are gathered into a separate list on the worker, and only the main-thread post
            // touches the adapter's list.
            ArrayList<SharedList> rows = new ArrayList<>(sharedListDAOImplem.select(eventDatabase, getActivity()));

            new Handler(Looper.getMainLooper()).post(() -> {
                if (isAdded() && getActivity() != null) {
                    sharedListArrayList.clear();
                    sharedListArrayList.addAll(rows);
                    spinKitView.setVisibility(View.GONE);
                    if(sharedListArrayList.isEmpty()) {
                        emptyPage.setVisibility(View.VISIBLE);
                    } else {
                        emptyPage.setVisibility(View.GONE);
                    }
                    sharedListsAdapter.notifyDataSetChanged();
                }
            });
        });
    }

    /**
     * Each call creates a single-thread executor, runs one task and shuts the executor down. The
     * task still finishes after shutdown, and the thread then ends. Tasks from separate calls run
     * on separate threads, so their relative order isn't fixed.
     */
    private void runInBackground(Runnable task) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(task);
        executor.shutdown();
    }
}
