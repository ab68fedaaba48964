/*
 * Models one dynamic join form field: its title, input type, placeholder, option list and the
 * value the user entered. Int flags record whether it is required, filterable, main or private,
 * and whether it is shown at join, at profile edit or on the profile. Every field is initialised
 * where declared, so both constructors give non-null strings and an empty, mutable option list;
 * Join(int) only adds the id. Two fields are equal when their ids match, which lets list lookups
 * find an entry by id whatever its value.
 */
package com.norralix.eventsbox.model;

import android.graphics.Bitmap;

import com.norralix.eventsbox.dynamicJoin.JoinOption;

import java.io.Serializable;
import java.util.ArrayList;

public class Join implements Serializable {

    public static final String TABLE_NAME = "dynamicJoin";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_REF = "ref";
    public static final String COLUMN_PLACEHOLDER = "placeholder";
    public static final String COLUMN_REQUIRED = "is_required";
    public static final String COLUMN_IS_FILTER = "is_filter";
    public static final String COLUMN_IS_MAIN = "is_main";
    public static final String COLUMN_JOIN_OPTIONS = "join_options";

    public static final String COLUMN_VALUE = "value";
    public static final String COLUMN_AT_JON = "at_join";
    public static final String COLUMN_AT_EDIT_PROFILE = "at_edit_profile";
    public static final String COLUMN_AT_PROFILE = "at_profile";

    public static final String COLUMN_IS_PRIVATE = "is_private";

    public static final String COLUMN_JOIN_DESC = "join_desc";
    public static final String COLUMN_SORT = "sort_join";

    public static final String COLUMN_VALUE_TEXT = "value_text";

    private int id = 0;
    private String title = "";
    private int type = 0;
    private String ref = "";
    private String placeholder = "";
    private int required = 0;
    private int is_filter = 0;
    private int is_main = 0;
    /**
     * Starts as an empty ArrayList, so getJoinOptions returns null only if setJoinOptions was
     * given null. The setter keeps the caller's list itself, so later edits to that list show
     * through this field.
     */
    private ArrayList<JoinOption> joinOptions = new ArrayList<>();
    private String value = "";

    private String value_text = "";

    private int at_join = 0;
    private int at_edit_profile = 0;

    /**
     * The one field whose default is null rather than 0 or an empty string, so callers of
     * getBitmap must handle null.
     */
    private Bitmap bitmap = null;

    private int at_profile = 0;

    private int is_private = 0;

    private String description = "";

    private int sort = 0;
    /**
     * Default to empty strings; this class only stores the PDF text and name and does no encoding
     * or decoding.
     */
    private String pdf_file_base_64 = "";
    private String pdf_file_name = "";
    private String travel_info_header = "";

    /**
     * Sets only the id and leaves every other field at its declared default. That is enough for
     * lookups through equals, which compares ids alone.
     */
    public Join(int _id){
        this.id = _id;
    }

    public Join(){

    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTravel_info_header() {
        return travel_info_header;
    }

    public void setTravel_info_header(String travel_info_header) {
        this.travel_info_header = travel_info_header;
    }

    public String getValue_text() {
        return value_text;
    }

    public void setValue_text(String value_text) {
        this.value_text = value_text;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getPdf_file_base_64() {
        return pdf_file_base_64;
    }

    public void setPdf_file_base_64(String pdf_file_base_64) {
        this.pdf_file_base_64 = pdf_file_base_64;
    }

    public String getPdf_file_name() {
        return pdf_file_name;
    }

    public void setPdf_file_name(String pdf_file_name) {
        this.pdf_file_name = pdf_file_name;
    }

    @Override
    public String toString() {
        // Prints only id, value and at_profile, so two fields with different titles or options can
        // print identically.
        return "Join{" +
                "id=" + id +
                ", value=" + value + ", at_profile=" + at_profile +
        '}';
    }

    public int getIs_private() {
        return is_private;
    }

    public void setIs_private(int is_private) {
        this.is_private = is_private;
    }

    public int getAt_profile() {
        return at_profile;
    }

    public void setAt_profile(int at_profile) {
        this.at_profile = at_profile;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public int getRequired() {
        return required;
    }

    public void setRequired(int required) {
        this.required = required;
    }

    public int getIs_filter() {
        return is_filter;
    }

    public void setIs_filter(int is_filter) {
        this.is_filter = is_filter;
    }

    public int getIs_main() {
        return is_main;
    }

    public void setIs_main(int is_main) {
        this.is_main = is_main;
    }

    public ArrayList<JoinOption> getJoinOptions() {
        return joinOptions;
    }

    public void setJoinOptions(ArrayList<JoinOption> joinOptions) {
        this.joinOptions = joinOptions;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getAt_join() {
        return at_join;
    }

    public void setAt_join(int at_join) {
        this.at_join = at_join;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares ids alone, so ArrayList.contains, indexOf and remove match a bare new Join(id)
        // against a fully filled entry with the same id.
        return ((obj != null) && (obj instanceof Join) && (id == ((Join)obj).id));
    }

    public int getAt_edit_profile() {
        return at_edit_profile;
    }

    public void setAt_edit_profile(int at_edit_profile) {
        this.at_edit_profile = at_edit_profile;
    }
}
