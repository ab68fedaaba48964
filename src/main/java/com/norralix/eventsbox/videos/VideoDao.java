/*
 * Declares storage operations on Video records: single and list inserts, an update, three kinds of
 * delete, a lookup by int id and two queries returning LiveData lists.
 */
package com.norralix.eventsbox.videos;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface VideoDao {

    void insert(Video video);

    void update(Video video);

    void delete(int id);

    void deleteAllEvent(int id);

    void deleteAll();

    LiveData<List<Video>> getAllEvent(int id);

    LiveData<List<Video>> getAll();

    Video get(int id);

    void insertAll(List<Video> videos);
}
