/*
 * Gives the videos screens one access point to the videos table, opened through the process-wide
 * RoomDatabase singleton. Reads come back as Room LiveData or as a blocking lookup. Each write
 * except deleteAll goes to a fresh AsyncTask that holds the DAO and passes its single argument
 * through. Because those tasks share the serial executor, a lookup started right after an insert
 * sees that insert.
 */
package com.norralix.eventsbox.videos;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import com.norralix.eventsbox.sqlite.RoomDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps VideoDao for VideoViewModel, the same way DocumentRepository wraps DocumentDao. Writes go
 * through AsyncTask (execute must be called on the main thread); the default executor runs them
 * one at a time in submission order.
 */
public class VideoRepository {

    private final VideoDao dao;
    /**
     * Queried once in the constructor, so every observer of getAll shares this LiveData for the
     * repository's life.
     */
    private final LiveData<List<Video>> mAllVideos;

    VideoRepository(Application application) {
        RoomDatabase db = RoomDatabase.getDatabase(application);
        dao = db.videoDao();
        mAllVideos = dao.getAll();
    }

    LiveData<List<Video>> getAll() {
        return mAllVideos;
    }

    /**
     * Unlike the other writes this is not queued on a task, so it runs on the caller's thread at
     * once and can finish before inserts that are still waiting in the queue.
     */
    void deleteAll() {
        dao.deleteAll();
    }

    /**
     * Blocks the calling thread until the background lookup finishes.
     */
    public Video get(int id) throws Exception {
        // The lookup is queued behind any pending writes, then get() waits for it; interruption or
        // a failure in doInBackground reaches the caller through the throws clause.
        return new getAsyncTask(dao).execute(id).get();
    }

    private static class getAsyncTask extends AsyncTask<Integer, Void, Video> {

        private final VideoDao dao;

        getAsyncTask(VideoDao objectDao) {
            dao = objectDao;
        }

        @Override
        protected Video doInBackground(final Integer... params) {
            return dao.get(params[0]);
        }
    }

    public void insert(Video video) {
        new insertAsyncTask(dao).execute(video);
    }

    private static class insertAsyncTask extends AsyncTask<Video, Void, Void> {

        private final VideoDao dao;

        insertAsyncTask(VideoDao objectDao) {
            dao = objectDao;
        }

        @Override
        protected Void doInBackground(final Video... params) {
            dao.insert(params[0]);
            return null;
        }
    }

    public void insertAll(ArrayList<Video> videos) {
        // The whole list travels as the one varargs element, which doInBackground reads back as
        // params[0].
        new insertAllAsyncTask(dao).execute(videos);
    }

    private static class insertAllAsyncTask extends AsyncTask<ArrayList<Video>, Void, Void> {

        private final VideoDao dao;

        insertAllAsyncTask(VideoDao objectDao) {
            dao = objectDao;
        }

        @Override
        protected Void doInBackground(final ArrayList<Video>... params) {
            dao.insertAll(params[0]);
            return null;
        }
    }

    public void update(Video video) {
        new updateAsyncTask(dao).execute(video);
    }

    private static class updateAsyncTask extends AsyncTask<Video, Void, Void> {

        private final VideoDao dao;

        updateAsyncTask(VideoDao objectDao) {
            dao = objectDao;
        }

        @Override
        protected Void doInBackground(final Video... params) {
            dao.update(params[0]);
            return null;
        }
    }

    /**
     * Only the video's id is used.
     */
    public void delete(Video video) {
        new deleteAsyncTask(dao).execute(video);
    }

    private static class deleteAsyncTask extends AsyncTask<Video, Void, Void> {

        private final VideoDao dao;

        deleteAsyncTask(VideoDao objectDao) {
            dao = objectDao;
        }

        @Override
        protected Void doInBackground(final Video... params) {
            dao.delete(params[0].getId());
            return null;
        }
    }

    void deleteAllEvent(int idEvent) {
        // The task takes no execute parameters, so the event id goes in through its constructor.
        new deleteAllEventAsyncTask(dao, idEvent).execute();
    }

    private static class deleteAllEventAsyncTask extends AsyncTask<Void, Void, Void> {

        private final VideoDao dao;
        private final int event;

        deleteAllEventAsyncTask(VideoDao objectDao, int event) {
            dao = objectDao;
            this.event = event;
        }

        @Override
        protected Void doInBackground(final Void... params) {
            dao.deleteAllEvent(event);
            return null;
        }
    }

    LiveData<List<Video>> getAllEvent(int idEvent) {
        return dao.getAllEvent(idEvent);
    }
}
