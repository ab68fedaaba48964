/*
 * Shows an event's loose documents and its document folders as two lists, fed by LiveData from two
 * view models that are both filtered by the event id kept in PreferencesNorralix. Building the
 * view attaches the observers at once, so stored rows appear without waiting for the network. A
 * request runs only on a pull-to-refresh or while the PreferencesApp docs-open flag is still
 * false. A fetch is a chain: the document reply replaces the stored documents and then starts the
 * folder request, which replaces the stored folders and sets the flag. The lists redraw through
 * the observers, not from the request callbacks.
 */
package com.norralix.eventsbox.documents;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

public class MapDocumentsFragment extends Fragment {

    private RecyclerView recyclerViewDocuments;
    private LinearLayoutManager layoutManagerDocuments;
    private DocumentsAdapter documentsAdapter;
    /**
     * Starts as the empty list handed to the adapter. Each observer call then points it at the
     * latest list from the view model, and that list decides whether the empty page is shown.
     */
    private List<Document> documentArrayList;

    private RecyclerView recyclerViewDocumentsFolder;
    private LinearLayoutManager layoutManagerDocumentsFolder;
    private DocumentsFolderAdapter documentsFolderAdapter;
    /**
     * Folder counterpart of documentArrayList, replaced on each folder update.
     */
    private List<DocumentFolder> documentFolderArrayList;

    private SwipeRefreshLayout refreshLayout;
    private DocumentViewModel documentViewModel;
    private DocumentFolderViewModel documentFolderViewModel;
    private SpinKitView spinKitView;
    private EmptyPage noDocs;
    private TextView documentsFolder;

    private Observer<List<Document>> observerDocuments;
    private Observer<List<DocumentFolder>> observerDocumentFolders;

    @Override
    public void onPause() {
        // Stops the swipe indicator when the fragment leaves the foreground, so it is not still
        // turning when the fragment returns while the reply that would stop it is still pending.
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
        // Opting into the options menu is what makes onPrepareOptionsMenu run for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing the shared menu removes every item, the host activity's included, while this
        // fragment is shown.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_map_documents, container, false);

        // Both view models are scoped to this fragment through ViewModelProviders.of(this).
        documentViewModel = ViewModelProviders.of(this).get(DocumentViewModel.class);
        documentFolderViewModel = ViewModelProviders.of(this).get(DocumentFolderViewModel.class);

        documentsFolder = v.findViewById(R.id.documents_folder);
        spinKitView = v.findViewById(R.id.spin_kit_docs);
        refreshLayout = v.findViewById(R.id.swipeRefreshDocs);
        noDocs = v.findViewById(R.id.no_docs);

        documentArrayList = new ArrayList<>();
        documentFolderArrayList = new ArrayList<>();

        recyclerViewDocuments = v.findViewById(R.id.recycler_documents);

        // A tap opens the viewer with the document's file address, then reports the click through
        // AccesPageAPI with the document id.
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
       // The list is still empty here. Real rows arrive later, when the observer passes them to
       // setDocuments.
       documentsAdapter.notifyDataSetChanged();
       recyclerViewDocuments.setNestedScrollingEnabled(false);

       recyclerViewDocumentsFolder = v.findViewById(R.id.recycler_documents_folder);

       // Tapping a folder opens MapDocumentsActivity for it, passing the folder id and using its
       // name as the title.
       documentsFolderAdapter = new DocumentsFolderAdapter(getActivity(), documentFolderArrayList, new DocumentsFolderAdapter.OnItemClickListener() {
           @Override
           public void onItemClick(DocumentFolder item) {
               Intent i = new Intent(getActivity(), MapDocumentsActivity.class);
               i.putExtra("id", item.getId());
               i.putExtra("title", item.getName());
               startActivity(i);
           }
       });
       layoutManagerDocumentsFolder = new LinearLayoutManager(getActivity());
       recyclerViewDocumentsFolder.setAdapter(documentsFolderAdapter);
       recyclerViewDocumentsFolder.setLayoutManager(layoutManagerDocumentsFolder);
       documentsFolderAdapter.notifyDataSetChanged();
       recyclerViewDocumentsFolder.setNestedScrollingEnabled(false);

        // A pull-down reruns the whole document-then-folder chain. The indicator is stopped by
        // whichever callback ends that chain.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDocuments();
            }
        });

        // Each delivery swaps in the new list. The empty page depends only on documents, so it can
        // show even when folders exist.
        observerDocuments = new Observer<List<Document>>() {
            @Override
            public void onChanged(List<Document> documentList) {
                documentArrayList = documentList;
                documentsAdapter.setDocuments(documentList);
                noDocs.setVisibility(documentArrayList.isEmpty() ? View.VISIBLE : View.GONE);
            }
        };
        // Folder updates only feed the adapter and never change the empty page.
        observerDocumentFolders = new Observer<List<DocumentFolder>>() {
            @Override
            public void onChanged(List<DocumentFolder> documentFolderList) {
                documentFolderArrayList = documentFolderList;
                documentsFolderAdapter.setFolders(documentFolderList);
            }
        };

        // createViewModels, called next, hides this spinner again straight away.
        spinKitView.setVisibility(View.VISIBLE);

        createViewModels();

        // The flag stays false until a folder reply has been handled, here or in
        // MapMyDocumentsFragment. So the first opening fetches from the server, and later openings
        // rely on stored rows until the user pulls to refresh.
        if(!PreferencesApp.getDocsOpen(getActivity())){
            getDocuments();
        }

        // LiveData delivers to these observers only once the fragment is started. This hide is
        // therefore just the initial state, and the observer sets visibility on the first
        // delivery.
        noDocs.setVisibility(View.GONE);

        return v;
    }

    /**
     * Sets each view model's filter to the current event id, then observes the matching list with
     * this fragment as lifecycle owner. The lifecycle owner ends the observation when the fragment
     * is destroyed.
     */
    public void createViewModels() {
        spinKitView.setVisibility(View.GONE);
        documentViewModel.setDocumentFilter(PreferencesNorralix.getIdEvent(getActivity()));
        documentViewModel.getAllNoFolders().observe(this, observerDocuments);
        documentFolderViewModel.setFolderFilter(PreferencesNorralix.getIdEvent(getActivity()));
        documentFolderViewModel.getAllEvent().observe(this, observerDocumentFolders);

    }

    /**
     * Detaches the two observers that createViewModels registered.
     */
    public void removeObservers() {
        documentViewModel.getAllNoFolders().removeObserver(observerDocuments);
        documentFolderViewModel.getAllEvent().removeObserver(observerDocumentFolders);
    }

    /**
     * Posts the document_get_all action for the current event, with the stored token, device
     * language and platform as form fields.
     */
    private void getDocuments() {

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        // Replies can arrive after the fragment is detached, and the check skips
                        // getActivity() and the view models in that case.
                        if(isAdded() && getActivity()!=null) {
                            try {
                                // The delete runs first. A reply that fails to parse, or carries a
                                // non-zero error, therefore leaves the event with no stored
                                // documents until a later fetch succeeds.
                                documentViewModel.deleteAllEvent(PreferencesNorralix.getIdEvent(getActivity()));
                                parseJSONgetDocuments(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Runs whether or not parsing threw, so the folders are still
                            // refreshed after a bad document reply.
                            getDocumentsFolder();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed document request ends the chain here. No folder request is
                        // sent, and the docs-open flag keeps its value.
                        if(isAdded() && getActivity()!=null) {
                            if(refreshLayout!=null)  refreshLayout.setRefreshing(false);
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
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
     * Only a reply whose integer error field is 0 is used. The result of getString("error_name")
     * is discarded, but a missing key still throws and aborts the parse. Entries whose getMy() is
     * 2 are skipped, and each Document gets its position in results. For example, three results
     * with the second at my 2 insert two documents, built with positions 0 and 2. Insertion
     * happens in one call after the loop, so one bad entry inserts nothing.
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
     * Second step of the chain: posts meetmap_get_documents_folders with the same form fields.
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
                            // Setting the flag after any folder reply, parsed or not, is what
                            // stops later openings from fetching on their own.
                            PreferencesApp.setDocsOpen(getActivity(), true);
                            if(refreshLayout!=null) refreshLayout.setRefreshing(false);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(isAdded() && getActivity()!=null) {
                            // A failed folder request only stops the indicator, and the flag stays
                            // as it was.
                            if(refreshLayout!=null)  refreshLayout.setRefreshing(false);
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
     * Builds one DocumentFolder per result from its id and name. Each gets order i+1 and the
     * current event id, so the event filter and deleteAllEvent match these rows. For example,
     * results {id 7, A} and {id 9, B} get orders 1 and 2. As with documents, a missing key throws
     * before anything is inserted.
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
