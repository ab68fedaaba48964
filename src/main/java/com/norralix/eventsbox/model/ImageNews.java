package com.norralix.eventsbox.model;

import java.io.Serializable;

/**
 * Image of a news item. News keeps its images as Gson JSON, and the imagenews table stores them
 * one per row.
 */
public class ImageNews implements Serializable {

    private int id = 0;
    private String description = "";
    private String image = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
