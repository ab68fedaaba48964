/*
 * Wraps DocumentDao for the view model. List reads go straight through as LiveData, while the
 * single lookup and most writes run on an AsyncTask; deleteAll instead calls the DAO directly on
 * the caller's thread. The constructor takes the DAO from the shared database once and caches the
 * full-list LiveData. get blocks until its background lookup finishes, while the write methods
 * return at once and complete later.
 */
package com.norralix.eventsbox.documents.doc;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import com.norralix.eventsbox.model.Document;
import com.norralix.eventsbox.sqlite.RoomDatabase;

import java.util.ArrayList;
import java.util.List;

public class DocumentRepository {

    private final DocumentDao dao;
    /**
     * Built once in the constructor, so every getAll call hands out this same instance rather than
     * a new query.
     */
    private final LiveData<List<Document>> mAllDocuments;

    DocumentRepository(Application application) {
        RoomDatabase db = RoomDatabase.getDatabase(application);
        dao = db.documentDao();
        mAllDocuments = dao.getAll();
    }

    LiveData<List<Document>> getAll() {
        return mAllDocuments;
    }

    void deleteAll() {
        dao.deleteAll();
    }

    /**
     * Sends the id as a String because the task's parameter type is String, then waits on
     * future.get() for the row. The calling thread stays blocked until the task ends, and an
     * interrupted or failed task surfaces as the thrown Exception.
     */
    public Document get(int id) throws Exception {
        Document document;
        final DocumentRepository.getAsyncTask task = new DocumentRepository.getAsyncTask(dao);
        final AsyncTask<String, Void, Document> future = task.execute(String.valueOf(id));
        document = future.get();
        return document;
    }


    private static class getAsyncTask extends AsyncTask<String, Void, Document> {

        private final DocumentDao dao;

        getAsyncTask(DocumentDao objectDao) {
            dao = objectDao;
        }

        @Override
        protected Document doInBackground(final String... params) {
            // Parses the id back to an int; whatever the DAO returns, including null, reaches
            // get's caller unchanged.
            return dao.get(Integer.parseInt(params[0]));
        }
    }

    /**
     * Returns before the row is written. With AsyncTask's default serial executor, writes started
     * from this class run one after another in the order they were started.
     */
    public void insert(Document document) {
        new DocumentRepository.insertAsyncTask(dao).execute(document);
    }

    public void insertAll(ArrayList<Document> documents) {
        new DocumentRepository.insertAllAsyncTask(dao).execute(documents);
    }

    private static class insertAsyncTask extends AsyncTask<Document, Void, Void> {

        private final DocumentDao dao;

        insertAsyncTask(DocumentDao objectDao) {
            dao = objectDao;
        }

        @Override
        protected Void doInBackground(final Document... params) {
            dao.insert(params[0]);
            return null;
        }
    }


    private static class insertAllAsyncTask extends AsyncTask<ArrayList<Document>, Void, Void> {

        private final DocumentDao dao;

        insertAllAsyncTask(DocumentDao objectDao) {
            dao = objectDao;
        }

        @Override
        protected Void doInBackground(final ArrayList<Document>... params) {
            dao.insertAll(params[0]);
            return null;
        }
    }

    public void update(Document document) {
        new DocumentRepository.updateAsyncTask(dao).execute(document);
    }

    private static class updateAsyncTask extends AsyncTask<Document, Void, Void> {

        private final DocumentDao dao;

        updateAsyncTask(DocumentDao objectDao) {
            dao = objectDao;
        }

        @Override
        protected Void doInBackground(final Document... params) {
            dao.update(params[0]);
            return null;
        }
    }

    /**
     * Only the document's id reaches the DAO, so the object's other fields play no part in which
     * row is removed.
     */
    public void delete(Document document) {
        new DocumentRepository.deleteAsyncTask(dao).execute(document);
    }

    private static class deleteAsyncTask extends AsyncTask<Document, Void, Void> {

        private final DocumentDao dao;

        deleteAsyncTask(DocumentDao objectDao) {
            dao = objectDao;
        }

        @Override
        protected Void doInBackground(final Document... params) {
            dao.delete(params[0].getId());
            return null;
        }
    }

    /**
     * The event id travels through the task's constructor because this task takes no execute
     * parameters.
     */
    void deleteAllEvent(int idEvent) {
        new DocumentRepository.deleteAllEventAsyncTask(dao, idEvent).execute();
    }

    private static class deleteAllEventAsyncTask extends AsyncTask<Void, Void, Void> {

        private final DocumentDao dao;
        private final int event;

        deleteAllEventAsyncTask(DocumentDao objectDao, int event) {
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
     * Filtered reads go straight to the DAO, with no task and no caching, unlike getAll.
     */
    LiveData<List<Document>> getAllEvent(int idEvent) {
        return dao.getAllEvent(idEvent);
    }

    LiveData<List<Document>> getAllNoFolders(int event) {
        return dao.getAllNoFolders(event);
    }

    LiveData<List<Document>> getAllMy(int event) {
        return dao.getAllMy(event);
    }

    LiveData<List<Document>> getAllFolders(int idEvent, int idFolder) {
        return dao.getAllFolders(idEvent, idFolder);
    }

    LiveData<List<Document>> getAllAgenda(final int idEvent, final int idAgenda) {
        return dao.getAllAgenda(idEvent, idAgenda);
    }
}
