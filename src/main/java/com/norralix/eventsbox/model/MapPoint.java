package com.norralix.eventsbox.model;

/**
 * Geographic point of the event (venue, parking...), rebuilt by Meetmap from its map_points text.
 */
public class MapPoint {

    private String name = "";
    private String address = "";
    private double lat = 0;
    private double lng = 0;

    public MapPoint(String name, String address, double lat, double lng) {
        this.name = name;
        this.address = address;
        this.lat = lat;
        this.lng = lng;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
