package com.norralix.eventsbox.videos;

import android.content.Context;
import android.text.TextUtils;

import com.norralix.eventsbox.api.ParseLocalTime;
import com.norralix.eventsbox.api.PreferencesNorralix;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A video of the event, stored through VideoDao and scoped by event id. platform "youtube" or
 * "vimeo" means url holds that site's video id; any other value means url is a full address.
 * categories is a comma-separated list of VideoTag ids. date is "yyyy-MM-dd HH:mm:ss" in the
 * event's zone; date_mili is the same moment in seconds, kept for sorting.
 */
public class Video implements Serializable {

    private int id = 0;
    private int event = 0;
    private String name = "";
    private String desc = "";
    private String url = "";
    private String platform = "";
    private String image = "";
    private String categories = "";
    private String date = "";
    private int date_mili = 0;
    private int order = 0;

    public Video() {
    }

    /**
     * position is zero-based in the response, so order is position + 1. The event id comes from
     * the stored preferences. A date the formatter cannot read leaves date_mili at 0.
     */
    public Video(JSONObject obj, int position, Context context, SimpleDateFormat dateFormat) {
        id = obj.optInt("id", 0);
        event = PreferencesNorralix.getIdEvent(context);
        name = obj.optString("name", "");
        desc = obj.optString("desc", "");
        url = obj.optString("url", "");
        platform = obj.optString("platform", "");
        image = obj.optString("image", "");
        JSONArray cats = obj.optJSONArray("categories");
        if (cats != null) {
            ArrayList<Integer> list = new ArrayList<>();
            for (int i = 0; i < cats.length(); i++) {
                list.add(cats.optInt(i));
            }
            categories = TextUtils.join(",", list);
        } else {
            categories = obj.optString("categories", "");
        }
        date = obj.optString("date", "");
        try {
            date_mili = (int) (dateFormat.parse(date).getTime() / 1000);
        } catch (ParseException ignored) {
            date_mili = 0;
        }
        order = position + 1;
    }

    /**
     * The date shifted to the device zone, still "yyyy-MM-dd HH:mm:ss".
     */
    public String getDateLocal(Context context) {
        return ParseLocalTime.changeDateToLocal(context, date);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getEvent() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getDate_mili() {
        return date_mili;
    }

    public void setDate_mili(int date_mili) {
        this.date_mili = date_mili;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
