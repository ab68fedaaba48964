/*
 * Declares the folder storage contract that DocumentFolderDao_Impl fulfils with SQL on
 * document_folder_table and that DocumentFolderRepository calls.
 */
package com.norralix.eventsbox.documents.folder;

import androidx.lifecycle.LiveData;

import com.norralix.eventsbox.model.DocumentFolder;

import java.util.List;

public interface DocumentFolderDao {

    LiveData<List<DocumentFolder>> getAll();

    DocumentFolder get(int id);

    LiveData<List<DocumentFolder>> getAllEvent(int idEvent);

    void insert(DocumentFolder document);

    void insertAll(List<DocumentFolder> list);

    void deleteAll();

    void delete(int id);

    void deleteAllEvent(int idEvent);

    void update(DocumentFolder document);
}
