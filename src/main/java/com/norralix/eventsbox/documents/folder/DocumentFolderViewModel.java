/*
 * Wraps DocumentFolderRepository for the UI layer: most methods pass straight through to the
 * repository, while the event-scoped folder list is driven by a filter LiveData. Calling
 * setFolderFilter pushes a FolderFilter into allFoldersFilter, and the switchMap built in the
 * constructor switches allFolders over to the repository query for that event. Observers of
 * getAllEvent therefore receive nothing until a filter has been set.
 */
package com.norralix.eventsbox.documents.folder;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.norralix.eventsbox.model.DocumentFolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kotlin.jvm.functions.Function1;

public class DocumentFolderViewModel extends AndroidViewModel {

    private final DocumentFolderRepository mRepository;
    /**
     * Fed only by the switchMap in the constructor, which subscribes to a new repository LiveData
     * each time allFoldersFilter changes and drops the previous one.
     */
    private final LiveData<List<DocumentFolder>> allFolders;
    private final MutableLiveData<FolderFilter> allFoldersFilter;

    public DocumentFolderViewModel(Application application) {
        super(application);
        mRepository = new DocumentFolderRepository(application);
        allFoldersFilter = new MutableLiveData<>();
        allFolders = Transformations.switchMap(allFoldersFilter,
                (Function1<FolderFilter, LiveData<List<DocumentFolder>>>) filter -> mRepository.getAllEvent(filter.event));
    }

    public LiveData<List<DocumentFolder>> getAll() {
        return mRepository.getAll();
    }

    public void deleteAll() {
        mRepository.deleteAll();
    }

    public void insert(DocumentFolder documentFolder) {
        mRepository.insert(documentFolder);
    }

    public void insertAll(ArrayList<DocumentFolder> documentFolderArrayList) {
        mRepository.insertAll(documentFolderArrayList);
    }

    public void update(DocumentFolder documentFolder) {
        mRepository.update(documentFolder);
    }

    public void delete(DocumentFolder documentFolder) {
        mRepository.delete(documentFolder);
    }

    public DocumentFolder get(int id) throws Exception {
        return mRepository.get(id);
    }

    public void deleteAllEvent(int event) {
        mRepository.deleteAllEvent(event);
    }

    /**
     * Returns the same LiveData instance on every call; its content follows whichever event was
     * last passed to setFolderFilter.
     */
    public LiveData<List<DocumentFolder>> getAllEvent() {
        return allFolders;
    }

    static class FolderFilter {
        final int event;

        FolderFilter(int event) {
            this.event = event;
        }
    }

    public void setFolderFilter(int event) {
        FolderFilter newData = new FolderFilter(event);
        if (Objects.equals(allFoldersFilter.getValue(), newData)) {
            return;
        }
        // setValue must run on the main thread; each new value triggers the switchMap and a fresh
        // getAllEvent query for that event.
        allFoldersFilter.setValue(newData);
    }
}
