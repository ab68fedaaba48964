/*
 * Holds one event survey parsed from server JSON: id, name, description, closed and done flags,
 * and a 1-based order. When language entries exist, the name and description are both taken from
 * the same entry. The first entry is the default, and an entry matching the device language
 * overrides it.
 */
package com.norralix.eventsbox.model;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ESurvey implements Serializable {

    public static final String TABLE_NAME = "esurveys";
    final public static String COLUMN_ID = "id";
    final public static String COLUMN_NAME = "name";
    final public static String COLUMN_ORDER = "esurvey_order";
    final public static String COLUMN_DESC = "desc_esurvey";
    final public static String COLUMN_CLOSED = "clsoed";
    final public static String COLUMN_DONE = "done";

    private int id;
    private String name;
    private String desc;
    private int closed;
    private int done;
    private int order;

    /**
     * Only done and closed are set; name and desc stay null and id and order stay 0 until their
     * setters are called.
     */
    public ESurvey() {
        this.done = 0;
        this.closed = 0;
    }

    /**
     * position is zero-based and becomes a 1-based order; the id, name, description, closed and
     * done keys are required, or JSONException is thrown.
     */
    public ESurvey(JSONObject jsonESurvey, int position) throws JSONException {

        this.done = 0;
        this.closed = 0;

        int id = jsonESurvey.getInt("id");
        String name = jsonESurvey.getString("name");
        String description = jsonESurvey.getString("description");
        int closed = jsonESurvey.getInt("closed");
        int done = jsonESurvey.getInt("done");

        setId(id);
        setName(name);
        setDesc(description);
        setClosed(closed);
        setDone(done);
        setOrder(position + 1);

        // Name and description always come from the same entry. The first entry is the fallback,
        // and the last entry matching the device language wins.
        if (jsonESurvey.has("event_survey_lang")) {
            JSONArray jsonArray_lang = jsonESurvey.getJSONArray("event_survey_lang");
            for (int j = 0; j < jsonArray_lang.length(); j++) {
                JSONObject jsonData = jsonArray_lang.getJSONObject(j);
                String content_lang = jsonData.getString("lang");
                String content_name = jsonData.getString("name");
                String content_description = jsonData.getString("description");
                if (j == 0 || content_lang.equals(Locale.getDefault().getLanguage())) {
                    setName(content_name);
                    setDesc(content_description);
                }
            }
        }

    }

    public int getDone() {
        return done;
    }

    public void setDone(int done) {
        this.done = done;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getClosed() {
        return closed;
    }

    public void setClosed(int closed) {
        this.closed = closed;
    }

}
