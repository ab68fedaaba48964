/*
 * Shows the documents of one folder in a list. The folder id and screen title come from the intent
 * extras "id" and "title". It observes DocumentViewModel.getAllFolders for the current event and
 * that folder and hands each emitted list to DocumentsAdapter. Tapping a row opens
 * DocumentViewerActivity with the document's file as "url" and records the click through
 * AccesPageAPI.
 */
package com.norralix.eventsbox.documents;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.AccesPageAPI;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.documents.doc.DocumentViewModel;
import com.norralix.eventsbox.model.Document;

import java.util.ArrayList;
import java.util.List;

public class MapDocumentsActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager lManager;
    /**
     * Static, so one reference is shared by every instance of this screen. It is reset in onCreate
     * and reassigned on each emission.
     */
    public static List<Document> documentArrayList;
    private int id_folder;
    private DocumentViewModel documentViewModel;
    private DocumentsAdapter documentsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_document);

        if(getSupportActionBar() != null){
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        documentViewModel = ViewModelProviders.of(this).get(DocumentViewModel.class);

        Intent intent = getIntent();
        // A missing "id" extra defaults to folder 0.
        id_folder = intent.getIntExtra("id",0);
        setTitle(intent.getStringExtra("title"));

        // Starting with an empty list lets the adapter draw an empty screen before the first
        // emission arrives.
        documentArrayList = new ArrayList<>();

        recyclerView = (RecyclerView) findViewById(R.id.recycler_documents);

        lManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(lManager);

        DocumentsAdapter.OnItemClickListener listener = new DocumentsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Document item) {
                Intent intent= new Intent(getApplicationContext(), DocumentViewerActivity.class);
                intent.putExtra("url",item.getFile());
                startActivity(intent);
                // The viewer is started first, and the click is recorded with the document id
                // afterwards.
                AccesPageAPI addClic = new AccesPageAPI(getApplicationContext(),item.getId());
                addClic.addClickDoc();
            }
        };

        documentsAdapter = new DocumentsAdapter(this, documentArrayList, listener);

        recyclerView.setAdapter(documentsAdapter);
        // Redraws with the empty list; real rows appear only when the observer fires.
        documentsAdapter.notifyDataSetChanged();

        // With this activity as lifecycle owner, updates arrive only while the activity is
        // started, and the observer is removed when it is destroyed.
        documentViewModel.getAllFolders(PreferencesNorralix.getIdEvent(this),id_folder).observe(this, new Observer<List<Document>>() {
            @Override
            public void onChanged(List<Document> documents) {
                // Keeps the static field pointing at the same list the adapter now displays.
                documentArrayList=documents;
                documentsAdapter.setDocuments(documents);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate closes this screen and returns to the one below it
            // in the back stack.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
