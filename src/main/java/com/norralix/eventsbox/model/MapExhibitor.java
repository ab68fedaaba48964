package com.norralix.eventsbox.model;

import java.io.Serializable;

/**
 * Exhibition map image, stored in the exhibitor_map table (order is the map_order column).
 */
public class MapExhibitor implements Serializable {

    private int id = 0;
    private int order = 0;
    private String image = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
