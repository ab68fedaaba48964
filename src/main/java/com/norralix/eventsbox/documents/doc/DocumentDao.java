/*
 * Declares the document storage operations the repository calls: LiveData list queries keyed by
 * event, folder or agenda id, a direct lookup by id, and void insert, update and delete
 * operations.
 */
package com.norralix.eventsbox.documents.doc;

import androidx.lifecycle.LiveData;

import com.norralix.eventsbox.model.Document;

import java.util.List;

public interface DocumentDao {

    LiveData<List<Document>> getAll();

    Document get(int id);

    LiveData<List<Document>> getAllEvent(int idEvent);

    LiveData<List<Document>> getAllNoFolders(int idEvent);

    LiveData<List<Document>> getAllMy(int idEvent);

    LiveData<List<Document>> getAllFolders(int idEvent, int idFolder);

    LiveData<List<Document>> getAllAgenda(int idEvent, int idAgenda);

    void insert(Document document);

    void insertAll(List<Document> list);

    void deleteAll();

    void delete(int id);

    void deleteAllEvent(int idEvent);

    void update(Document document);
}
