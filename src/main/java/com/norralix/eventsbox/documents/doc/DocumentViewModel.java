/*
 * Exposes document data to UI code and forwards every other call to a DocumentRepository it
 * creates. The no-folder list and the "my" list are both driven by one filter LiveData:
 * setDocumentFilter stores an event id, and each derived list switches to the repository query for
 * that event. Until a filter is set, those two lists deliver nothing, so setDocumentFilter must be
 * called before their observers receive data.
 */
package com.norralix.eventsbox.documents.doc;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.norralix.eventsbox.model.Document;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kotlin.jvm.functions.Function1;

public class DocumentViewModel extends AndroidViewModel {

    private final DocumentRepository mRepository;
    private final LiveData<List<Document>> allDocuments;
    private final LiveData<List<Document>> myDocuments;
    private final MutableLiveData<DocumentFilter> allDocumentsFilter;

    public DocumentViewModel (Application application) {
        super(application);
        mRepository = new DocumentRepository(application);
        allDocumentsFilter = new MutableLiveData<>();

        // switchMap drops the previous query's source whenever the filter changes, so observers of
        // allDocuments only see rows for the latest event id.
        allDocuments = Transformations.switchMap(allDocumentsFilter,
                (Function1<DocumentFilter, LiveData<List<Document>>>) filter -> mRepository.getAllNoFolders(filter.event));
        // Reads the same filter as allDocuments, so one setDocumentFilter call retargets both
        // lists together.
        myDocuments = Transformations.switchMap(allDocumentsFilter,
                (Function1<DocumentFilter, LiveData<List<Document>>>) filter -> mRepository.getAllMy(filter.event));
    }

    public LiveData<List<Document>> getAll() {
        return mRepository.getAll();
    }

    public void deleteAll() {
        mRepository.deleteAll();
    }

    public void insert(Document document) {
        mRepository.insert(document);
    }

    public void insertAll(ArrayList<Document> documents) {
        mRepository.insertAll(documents);
    }

    public void update(Document document) {
        mRepository.update(document);
    }

    public void delete(Document document) {
        mRepository.delete(document);
    }

    /**
     * Blocks the caller until the repository's background lookup returns.
     */
    public Document get(int id) throws Exception {
        return mRepository.get(id);
    }

    public void deleteAllEvent(int idEvent) {
        mRepository.deleteAllEvent(idEvent);
    }

    public LiveData<List<Document>> getAllEvent(int idEvent) {
        return mRepository.getAllEvent(idEvent);
    }

    public LiveData<List<Document>> getAllNoFolders() {
        return allDocuments;
    }

    public LiveData<List<Document>> getAllMy() {
        return myDocuments;
    }

    public LiveData<List<Document>> getAllFolders(int idEvent, int idFolder) {
        return mRepository.getAllFolders(idEvent, idFolder);
    }

    public LiveData<List<Document>> getAllAgenda(final int idEvent, final int idAgenda) {
        return mRepository.getAllAgenda(idEvent, idAgenda);
    }


    /**
     * Must run on the main thread, as LiveData.setValue requires. Setting a filter re-runs both
     * switchMap lambdas with the new event id.
     */
    public void setDocumentFilter(int event) {
        DocumentFilter filter = new DocumentFilter(event);
        if (Objects.equals(allDocumentsFilter.getValue(), filter)) {
            return;
        }
        allDocumentsFilter.setValue(filter);
    }

    static class DocumentFilter {

        final int event;

        DocumentFilter(int event) {
            this.event = event;
        }
    }



}
