package com.norralix.eventsbox.sqlite;

import android.content.Context;

import androidx.room.Room;

import com.norralix.eventsbox.documents.doc.DocumentDao;
import com.norralix.eventsbox.documents.folder.DocumentFolderDao;
import com.norralix.eventsbox.videos.VideoDao;

/**
 * The Room database behind the documents, document folders and videos screens, kept apart from
 * the SQLCipher EventDatabase. Room finds its implementation, RoomDatabase_Impl, by name; that
 * class and the DAO implementations are written out by hand, so no annotation processing runs.
 */
public abstract class RoomDatabase extends androidx.room.RoomDatabase {

    private static final String DATABASE_NAME = "eventsbox_room.db";

    private static volatile RoomDatabase INSTANCE;

    public abstract DocumentDao documentDao();

    public abstract DocumentFolderDao documentFolderDao();

    public abstract VideoDao videoDao();

    /**
     * Built once per process on the application context. Queries must run off the main thread.
     */
    public static RoomDatabase getDatabase(final Context context) {
        if (INSTANCE == null) {
            synchronized (RoomDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(), RoomDatabase.class, DATABASE_NAME)
                            .build();
                }
            }
        }
        return INSTANCE;
    }
}
