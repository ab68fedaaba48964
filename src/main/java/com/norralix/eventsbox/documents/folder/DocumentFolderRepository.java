/*
 * Folder counterpart of the document repository. It takes the folder DAO from the shared database,
 * caches the full folder list once, and runs the lookup and most writes on AsyncTasks. get waits
 * for its task to finish before returning. insert, insertAll, update, delete and deleteAllEvent
 * return at once, while deleteAll calls the DAO directly on the caller's thread.
 */
package com.norralix.eventsbox.documents.folder;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import com.norralix.eventsbox.model.DocumentFolder;
import com.norralix.eventsbox.sqlite.RoomDatabase;

import java.util.ArrayList;
import java.util.List;

public class DocumentFolderRepository {
    private final DocumentFolderDao dao;
    /**
     * Fetched once in the constructor and shared by every getAll caller.
     */
    private final LiveData<List<DocumentFolder>> mAllDocumentFolders;

    DocumentFolderRepository(Application application) {
        RoomDatabase db = RoomDatabase.getDatabase(application);
        dao = db.documentFolderDao();
        mAllDocumentFolders = dao.getAll();
    }

    LiveData<List<DocumentFolder>> getAll() {
        return mAllDocumentFolders;
    }

    public void deleteAll() {
        dao.deleteAll();
    }

    /**
     * The id is turned into a String for the task and parsed back inside it. future.get() holds
     * the caller until the task ends, and a failed or interrupted task comes out as the thrown
     * Exception.
     */
    public DocumentFolder get(int id) throws Exception {
        DocumentFolder document;
        final getAsyncTask task = new getAsyncTask(dao);
        final AsyncTask<String, Void, DocumentFolder> future = task.execute(String.valueOf(id));
        document = future.get();
        return document;
    }


    private static class getAsyncTask extends AsyncTask<String, Void, DocumentFolder> {

        private final DocumentFolderDao dao;

        getAsyncTask(DocumentFolderDao objectDao) {
            dao = objectDao;
        }

        @Override
        protected DocumentFolder doInBackground(final String... params) {
            return dao.get(Integer.parseInt(params[0]));
        }
    }

    public void insert(DocumentFolder document) {
        // The folder is written later on the task's thread; the caller gets no signal when that
        // happens.
        new insertAsyncTask(dao).execute(document);
    }

    /**
     * Passes the whole list as one parameter, so the DAO stores it in a single call.
     */
    public void insertAll(ArrayList<DocumentFolder> document) {
        new insertAllAsyncTask(dao).execute(document);
    }

    private static class insertAsyncTask extends AsyncTask<DocumentFolder, Void, Void> {

        private final DocumentFolderDao dao;

        insertAsyncTask(DocumentFolderDao objectDao) {
            dao = objectDao;
        }

        @Override
        protected Void doInBackground(final DocumentFolder... params) {
            dao.insert(params[0]);
            return null;
        }
    }

    private static class insertAllAsyncTask extends AsyncTask<ArrayList<DocumentFolder>, Void, Void> {

        private final DocumentFolderDao dao;

        insertAllAsyncTask(DocumentFolderDao objectDao) {
            dao = objectDao;
        }

        @Override
        protected Void doInBackground(final ArrayList<DocumentFolder>... params) {
            dao.insertAll(params[0]);
            return null;
        }
    }

    public void update(DocumentFolder document) {
        new updateAsyncTask(dao).execute(document);
    }

    private static class updateAsyncTask extends AsyncTask<DocumentFolder, Void, Void> {

        private final DocumentFolderDao dao;

        updateAsyncTask(DocumentFolderDao objectDao) {
            dao = objectDao;
        }

        @Override
        protected Void doInBackground(final DocumentFolder... params) {
            dao.update(params[0]);
            return null;
        }
    }

    public void delete(DocumentFolder document) {
        // Only the folder's getId() is used to pick the row to remove.
        new deleteAsyncTask(dao).execute(document);
    }

    private static class deleteAsyncTask extends AsyncTask<DocumentFolder, Void, Void> {

        private final DocumentFolderDao dao;

        deleteAsyncTask(DocumentFolderDao objectDao) {
            dao = objectDao;
        }

        @Override
        protected Void doInBackground(final DocumentFolder... params) {
            dao.delete(params[0].getId());
            return null;
        }
    }

    void deleteAllEvent(int idEvent) {
        // Each call builds a new task, because an AsyncTask instance can be executed only once.
        new deleteAllEventAsyncTask(dao, idEvent).execute();
    }

    private static class deleteAllEventAsyncTask extends AsyncTask<Void, Void, Void> {

        private final DocumentFolderDao dao;
        private final int event;

        deleteAllEventAsyncTask(DocumentFolderDao objectDao, int event) {
            dao = objectDao;
            this.event = event;
        }

        @Override
        protected Void doInBackground(final Void... params) {
            dao.deleteAllEvent(event);
            return null;
        }
    }

    /**
     * Not cached: each call asks the DAO for a new LiveData scoped to that event id.
     */
    LiveData<List<DocumentFolder>> getAllEvent(int idEvent) {
        return dao.getAllEvent(idEvent);
    }
}
