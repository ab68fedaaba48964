package com.norralix.eventsbox.model;

/**
 * Image of a product. ExhibitorProduct keeps its images as JSON read with Gson, so url is the key of
 * each entry.
 */
public class ExhibitorProductImage {

    private String url = "";

    public String getUrl() {
        return url;
    }
}
