package com.norralix.eventsbox.model;

/**
 * Folder of documents. The docFolders table and Room's document_folder_table (through
 * DocumentFolderDao) both store it; event is used only by Room.
 */
public class DocumentFolder {

    private int id = 0;
    private String name = "";
    private int order = 0;
    private int event = 0;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getEvent() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
    }
}
