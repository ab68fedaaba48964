/*
 * Holds one dataset of a chart as plain fields, and keeps its point list as a JSON string of "x,y"
 * entries. MapEmotionometerFragment fills it from the server reply. EmocionometroAdapter reads
 * getPointsArray and my_point to place dots, and id_chart ties the dataset to a Chart by id.
 */
package com.norralix.eventsbox.emotionometer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norralix.eventsbox.singleton.GsonSingleton;

import java.util.ArrayList;

public class DataChart {
    private int id = 0;
    /**
     * Matched against Chart.getId in the adapter to find the image the dataset is drawn on. The
     * fragment sets it to the chart id from the same reply.
     */
    private int id_chart = 0;
    private String name = "";
    private String color = "";
    /**
     * Flag compared with 1. When it is 1, the adapter answers clicks with the closed-vote callback
     * instead of accepting taps.
     */
    private int closed = 0;
    /**
     * Flag compared with 1. In results mode, a value of 1 draws everyone's points and any other
     * value hides the dataset.
     */
    private int show_values = 0;
    /**
     * JSON array of strings, each "x,y" in image pixels, e.g. ["120,45","300,80"]. getPointsArray
     * parses it.
     */
    private String points = "";
    /**
     * The user's own vote as one "x,y" string in image pixels. Empty means not yet voted, which
     * keeps the adapter's tap listener active.
     */
    private String my_point = "";

    public DataChart(){

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId_chart() {
        return id_chart;
    }

    public void setId_chart(int id_chart) {
        this.id_chart = id_chart;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getClosed() {
        return closed;
    }

    public void setClosed(int closed) {
        this.closed = closed;
    }

    public int getShow_values() {
        return show_values;
    }

    public void setShow_values(int show_values) {
        this.show_values = show_values;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getMy_point() {
        return my_point;
    }

    public void setMy_point(String my_point) {
        this.my_point = my_point;
    }

    public static final String TABLE_NAME = "datachart";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_COLOR = "color";
    public static final String COLUMN_CLOSED = "closed";
    public static final String COLUMN_SHOW_VALUES = "show_values";
    public static final String COLUMN_MY_POINTS = "my_points";
    public static final String COLUMN_POINTS = "points";

    /**
     * Deserializes points with the shared Gson instance. A null result is replaced by an empty
     * list so callers can loop without a null check.
     */
    public ArrayList<String> getPointsArray() {
        Gson gson = GsonSingleton.getInstance();

        ArrayList<String> arrayList = gson.fromJson(getPoints(),
                new TypeToken<ArrayList<String>>(){}.getType());

        if(arrayList==null) {
            arrayList = new ArrayList<>();
        }

        return arrayList;
    }
}
