/*
 * Shows the documents that DocumentViewModel.getAllMy returns for the event id in
 * PreferencesNorralix. If the PreferencesApp docs-open flag is already set, building the view
 * observes stored rows directly. Otherwise it shows a spinner and runs the same two-step fetch as
 * MapDocumentsFragment, documents then folders, replacing both stored tables. Here the observer is
 * detached for the length of each fetch. createViewModels reattaches it from whichever callback
 * ends the chain, success or failure, and also hides the spinner.
 */
package com.norralix.eventsbox.documents;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.AccesPageAPI;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.documents.doc.DocumentViewModel;
import com.norralix.eventsbox.documents.folder.DocumentFolderViewModel;
import com.norralix.eventsbox.model.Document;
import com.norralix.eventsbox.model.DocumentFolder;
import com.norralix.eventsbox.singleton.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

public class MapMyDocumentsFragment extends Fragment {

    private RecyclerView recyclerViewDocuments;
    private LinearLayoutManager layoutManagerDocuments;
    private DocumentsAdapter documentsAdapter;
    private List<Document> documentArrayList;

    private SwipeRefreshLayout refreshLayout;
    private DocumentViewModel documentViewModel;
    /**
     * Used only to replace the stored folders during a fetch, since this screen lists no folders.
     */
    private DocumentFolderViewModel documentFolderViewModel;
    private SpinKitView spinKitView;
    private EmptyPage noDocs;

    private Observer<List<Document>> observerDocuments;

    @Override
    public void onPause() {
        // Stops the refresh indicator on pause, so it is not still turning on return while a reply
        // is pending.
        super.onPause();
        if(refreshLayout!=null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Needed so that onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes every menu item, the activity's included, while this fragment is shown.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_map_my_documents, container, false);

        documentViewModel = ViewModelProviders.of(this).get(DocumentViewModel.class);
        documentFolderViewModel = ViewModelProviders.of(this).get(DocumentFolderViewModel.class);

        spinKitView = v.findViewById(R.id.spin_kit_docs);
        refreshLayout = v.findViewById(R.id.swipeRefreshDocs);
        noDocs = v.findViewById(R.id.no_docs);

        documentArrayList = new ArrayList<>();

        recyclerViewDocuments = v.findViewById(R.id.recycler_documents);

        // A tap opens the viewer with the document's file address and reports the click with the
        // document id.
        documentsAdapter = new DocumentsAdapter(getActivity(), documentArrayList, new DocumentsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Document item) {
                Intent i = new Intent(getActivity(), DocumentViewerActivity.class);
                i.putExtra("url", item.getFile());
                startActivity(i);
                new AccesPageAPI(getActivity(), item.getId()).addClickDoc();
            }
        });
       layoutManagerDocuments = new LinearLayoutManager(getActivity());
       recyclerViewDocuments.setAdapter(documentsAdapter);
       recyclerViewDocuments.setLayoutManager(layoutManagerDocuments);
       documentsAdapter.notifyDataSetChanged();
       recyclerViewDocuments.setNestedScrollingEnabled(false);

        // A pull-down reruns the fetch, which first detaches the observer.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDocuments();
            }
        });

        // The empty page shows only when getAllMy delivers no rows.
        observerDocuments = new Observer<List<Document>>() {
            @Override
            public void onChanged(List<Document> documentList) {
                documentArrayList = documentList;
                documentsAdapter.setDocuments(documentList);

                if(documentArrayList.isEmpty()){
                    noDocs.setVisibility(View.VISIBLE);
                }else{
                    noDocs.setVisibility(View.GONE);
                }
            }
        };

        // With the flag set, stored rows are shown without a request. On a first opening the list
        // stays unobserved behind the spinner until the fetch chain ends in createViewModels.
        if(PreferencesApp.getDocsOpen(getActivity())){
            createViewModels();
        }else{
            spinKitView.setVisibility(View.VISIBLE);
            getDocuments();
        }

        return v;
    }

    /**
     * Hides the spinner, sets the event filter, then observes getAllMy with this fragment as
     * owner. Every path that ends a fetch calls it.
     */
    public void createViewModels() {
        spinKitView.setVisibility(View.GONE);
        documentViewModel.setDocumentFilter(PreferencesNorralix.getIdEvent(getActivity()));
        documentViewModel.getAllMy().observe(this, observerDocuments);

    }

    /**
     * LiveData ignores the removal of an observer that was never added, so getDocuments can call
     * this on a first opening too.
     */
    public void removeObservers() {
        documentViewModel.getAllMy().removeObserver(observerDocuments);
    }

    private void getDocuments() {
        // Detaching first keeps the list from showing the empty set that exists between the delete
        // and the insert.
        removeObservers();
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {

                        if(isAdded() && getActivity()!=null) {
                            try {
                                // Delete-first means a reply that fails to parse, or has a
                                // non-zero error, leaves no stored documents for the event.
                                documentViewModel.deleteAllEvent(PreferencesNorralix.getIdEvent(getActivity()));
                                parseJSONgetDocuments(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Starts the folder request even when parsing threw.
                            getDocumentsFolder();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(isAdded() && getActivity()!=null) {
                            if(refreshLayout!=null)  refreshLayout.setRefreshing(false);
                            // On a document-request failure the observer is reattached at once,
                            // showing whatever rows remain stored. The folder request and the flag
                            // are skipped.
                            createViewModels();
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley reads these fields when it builds the body, so the event id and token are
                // taken at send time.
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "document_get_all");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("lang", String.valueOf(Locale.getDefault().getLanguage()));
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
    }

    /**
     * Only a reply whose error field is 0 is used. A missing error_name key throws, even though
     * its value is discarded. Entries with getMy() equal to 2 are dropped, and each Document gets
     * its index in results, so a second entry at my 2 out of three leaves documents built with
     * indices 0 and 2. All rows go in one insert after the loop.
     */
    private void parseJSONgetDocuments(String document) throws JSONException {
        JSONObject jsonObject = new JSONObject(document);
        final int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");

        if (error == 0) {
            JSONArray results = jsonObject.getJSONArray("results");
            ArrayList<Document> docs = new ArrayList<>();

            for (int i = 0; i < results.length(); i++) {
                JSONObject filterObject = results.getJSONObject(i);
                Document doc = new Document(filterObject, i, getActivity());
                if(doc.getMy()!=2) {
                    docs.add(doc);
                }
            }
            documentViewModel.insertAll(docs);
        }

    }

    /**
     * Last step of the chain: every callback here either reattaches the observer or is skipped
     * when the fragment is detached.
     */
    private void getDocumentsFolder() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {

                        if(isAdded() && getActivity()!=null) {
                            try {
                                documentFolderViewModel.deleteAllEvent(PreferencesNorralix.getIdEvent(getActivity()));
                                parseJSONgetDocumentsFolder(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The flag is set after any folder reply, parsed or not. The observer
                            // is then reattached so the newly stored rows appear.
                            PreferencesApp.setDocsOpen(getActivity(), true);
                            if(refreshLayout!=null) refreshLayout.setRefreshing(false);
                            createViewModels();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(isAdded() && getActivity()!=null) {
                            if(refreshLayout!=null)  refreshLayout.setRefreshing(false);
                            // A network failure on folders still reattaches the observer, and the
                            // flag stays unchanged.
                            createViewModels();
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "meetmap_get_documents_folders");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("lang", String.valueOf(Locale.getDefault().getLanguage()));
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
    }

    /**
     * Builds folders with order i+1 and the current event id, so the first result gets order 1. A
     * missing id or name throws before anything is inserted.
     */
    private void parseJSONgetDocumentsFolder(String documents) throws JSONException {
        JSONObject jsonObject = new JSONObject(documents);
        final int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");

        if (error == 0) {
            JSONArray results = jsonObject.getJSONArray("results");
            ArrayList<DocumentFolder> folders = new ArrayList<>();

            for (int i = 0; i < results.length(); i++) {
                DocumentFolder folder = new DocumentFolder();

                JSONObject filterObject = results.getJSONObject(i);

                final int idF = filterObject.getInt("id");
                final String titleF = filterObject.getString("name");

                folder.setId(idF);
                folder.setName(titleF);
                folder.setOrder(i+1);
                folder.setEvent(PreferencesNorralix.getIdEvent(getActivity()));
                folders.add(folder);
            }
            documentFolderViewModel.insertAll(folders);
        }

    }
}
