package com.norralix.eventsbox.model;

import com.google.gson.reflect.TypeToken;
import com.norralix.eventsbox.singleton.GsonSingleton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Interactive map: an image with its points and areas, kept as the Gson JSON of a PointMap list
 * (pointsArray). Stored in the interactive_map table.
 */
public class InteractiveMap implements Serializable {

    private int id = 0;
    private String image = "";
    private int order = 0;
    private String pointsArray = "";

    /**
     * Parsed again on every call; an empty pointsArray gives an empty list.
     */
    public List<PointMap> getPointMapArrayList() {
        List<PointMap> list = GsonSingleton.getInstance().fromJson(pointsArray, new TypeToken<ArrayList<PointMap>>(){}.getType());
        return list == null ? new ArrayList<PointMap>() : list;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getPointsArray() {
        return pointsArray;
    }

    public void setPointsArray(String pointsArray) {
        this.pointsArray = pointsArray;
    }
}
