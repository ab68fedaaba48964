/*
 * Holds one news item, with column names for a noticia table, its images as JSON text and its date
 * as a raw string. getImageArrayList parses that JSON through the shared GsonSingleton, and
 * getDateLocal hands the date to ParseLocalTime together with a Context.
 */
package com.norralix.eventsbox.model;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.norralix.eventsbox.api.ParseLocalTime;
import com.norralix.eventsbox.singleton.GsonSingleton;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class News implements Serializable {

    public static final String TABLE_NAME = "noticia";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_BODY = "body";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_HIDDEN = "hidden";
    public static final String COLUMN_IMAGE_ARRAY = "image_array";
    public static final String COLUMN_ORDER ="order_news";


    private int id;
    private String title;
    private String body;
    private String date;
    private int hidden;
    private String image_array;
    private int order;

    /**
     * Only id is set explicitly. title, body, date and image_array stay null until their setters
     * run, while hidden and order are 0 by Java default.
     */
    public News(){
        id = 0;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Parses image_array as a JSON array of ImageNews. Gson returns null for null or empty text,
     * as on a fresh News, and that becomes a new empty list, so callers always get a list they can
     * iterate.
     */
    public ArrayList<ImageNews> getImageArrayList(){
        Type listType = new TypeToken<ArrayList<ImageNews>>(){}.getType();
        ArrayList<ImageNews> yourDeserializedList = GsonSingleton.getInstance().fromJson(getImage_array(), listType);
        if(yourDeserializedList == null){
            return new ArrayList<ImageNews>();
        }else{
            return yourDeserializedList;
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getHidden() {
        return hidden;
    }

    public void setHidden(int hidden) {
        this.hidden = hidden;
    }

    public String getImage_array() {
        return image_array;
    }

    public void setImage_array(String image_array) {
        this.image_array = image_array;
    }

    /**
     * Passes the stored date and the context to ParseLocalTime.changeDateToLocal and returns its
     * result unchanged. If setDate was never called, the date passed is null.
     */
    public String getDateLocal(Context context) {
        return ParseLocalTime.changeDateToLocal(context, getDate());
    }
}
