/*
 * Turns one abstract from the server's JSON into a plain value object. The JSON constructor is the
 * only place that fills name_search and sort, so an object built empty and filled through setters
 * keeps those at their defaults unless they are set. Every field starts at 0 or "", and a key
 * missing from the JSON leaves its field there. getDocumentsArrayList turns the stored documents
 * text back into Document objects through the shared Gson instance. The attendee field lets a
 * screen carry the author's Attendee next to the abstract; this class never writes it anywhere.
 */
package com.norralix.eventsbox.abstracts;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.model.Document;
import com.norralix.eventsbox.singleton.GsonSingleton;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.Normalizer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Abstract (a submitted paper shown like an exhibitor, with its author's user_* fields), stored in
 * the "abstract" table. categories is a comma-separated id list such as "3,7", and documents is
 * the JSON text of a Document list.
 */
public class Abstract implements Serializable {

    public static final String TABLE_NAME = "abstract";

    /**
     * Every field starts at 0 or an empty string, so a field whose key is missing from the JSON
     * keeps that value rather than null.
     */
    private int id = 0;
    private String name = "";
    /**
     * Lowercase copy of name with accents removed, filled only by the JSON constructor. setName
     * does not refresh it, so code that renames an abstract has to set this as well for search to
     * match the new name.
     */
    private String name_search = "";
    private String stand = "";
    private String web = "";
    private String mail = "";
    private String phone = "";
    private String linkedin = "";
    private String twitter = "";
    private String facebook = "";
    private String instagram = "";
    /**
     * The int fields from here on are read with optInt, which gives 0 for a missing key and also
     * accepts a number sent as a numeric string such as "1".
     */
    private int hidden = 0;
    private int meetings_activated = 0;
    private int favorite = 0;
    private int validated = 0;
    /**
     * The user_* strings describe the abstract's author exactly as the server sends them; they are
     * copied, not looked up.
     */
    private String user_name = "";
    private String user_lastname = "";
    private String user_position = "";
    private String user_company = "";
    private String user_mail = "";
    private String video = "";
    private String video_platform = "";
    private String documents = "";
    private int html_activated = 0;
    private int banner_activated = 0;
    private int chat_activated = 0;
    private int docs_activated = 0;
    private int video_activated = 0;
    private int banner_height = 0;
    private String html = "";
    private String banner = "";
    /**
     * Attendee id of the author; 0 when the JSON has no user key.
     */
    private int user = 0;
    private String categories = "";
    private String logo = "";
    private String description = "";
    /**
     * One-based position in the server response, taken from the constructor's position argument; 0
     * for an object built empty.
     */
    private int sort = 0;
    /**
     * Not stored; the list screen attaches the attendee behind getUser after loading.
     */
    private Attendee attendee = new Attendee();

    /**
     * Leaves every field at its default, including sort 0 and an empty name_search.
     */
    public Abstract() {
    }

    /**
     * position is zero-based in the response, so sort is position + 1. Missing keys keep the
     * defaults. categories may come as an array of ids or as a ready id string; documents as an
     * array, which is kept as its JSON text.
     */
    public Abstract(JSONObject obj, int position) {
        // optInt also returns 0 when id is present but not a number, so such an abstract gets id
        // 0.
        setId(obj.optInt("id", 0));
        setName(obj.optString("name", ""));
        // Worked example: name "Éclair Ñu" lowercases to "éclair ñu"; NFD splits é into e plus a
        // combining acute and ñ into n plus a combining tilde; the replace removes those marks,
        // giving "eclair nu". This must run after setName, since it reads getName().
        setName_search(Normalizer.normalize(getName().toLowerCase(), Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", ""));
        setStand(obj.optString("stand", ""));
        setWeb(obj.optString("web", ""));
        setMail(obj.optString("mail", ""));
        setPhone(obj.optString("phone", ""));
        setLinkedin(obj.optString("linkedin", ""));
        setTwitter(obj.optString("twitter", ""));
        setFacebook(obj.optString("facebook", ""));
        setInstagram(obj.optString("instagram", ""));
        setHidden(obj.optInt("hidden", 0));
        setMeetings_activated(obj.optInt("meetings_activated", 0));
        setFavorite(obj.optInt("favorite", 0));
        setValidated(obj.optInt("validated", 0));
        setUser_name(obj.optString("user_name", ""));
        setUser_lastname(obj.optString("user_lastname", ""));
        setUser_position(obj.optString("user_position", ""));
        setUser_company(obj.optString("user_company", ""));
        setUser_mail(obj.optString("user_mail", ""));
        setVideo(obj.optString("video", ""));
        setVideo_platform(obj.optString("video_platform", ""));
        // optJSONArray gives null both when documents is missing and when it is already a string,
        // so the fallback covers the stored-text form.
        JSONArray docs = obj.optJSONArray("documents");
        // An array is kept through toString, which writes it back as compact JSON text that
        // getDocumentsArrayList can parse again.
        setDocuments(docs != null ? docs.toString() : obj.optString("documents", ""));
        setHtml_activated(obj.optInt("html_activated", 0));
        setBanner_activated(obj.optInt("banner_activated", 0));
        setChat_activated(obj.optInt("chat_activated", 0));
        setDocs_activated(obj.optInt("docs_activated", 0));
        setVideo_activated(obj.optInt("video_activated", 0));
        setBanner_height(obj.optInt("banner_height", 0));
        setHtml(obj.optString("html", ""));
        setBanner(obj.optString("banner", ""));
        setUser(obj.optInt("user", 0));
        // Same null rule as for documents: an array takes the first branch, and anything else is
        // read as text.
        JSONArray cats = obj.optJSONArray("categories");
        if (cats != null) {
            ArrayList<Integer> list = new ArrayList<>();
            for (int i = 0; i < cats.length(); i++) {
                // optInt gives 0 for an entry that is not a number, so [3, "x", 7] becomes
                // "3,0,7"; a numeric string such as "7" counts as 7.
                list.add(cats.optInt(i));
            }
            // TextUtils.join of an empty list gives "", the same value as a missing key.
            setCategories(TextUtils.join(",", list));
        } else {
            setCategories(obj.optString("categories", ""));
        }
        setLogo(obj.optString("logo", ""));
        setDescription(obj.optString("description", ""));
        // position 0, the first item of the response, gives sort 1.
        setSort(position + 1);
    }

    /**
     * A null or empty documents text gives an empty list.
     */
    public ArrayList<Document> getDocumentsArrayList() {
        // The anonymous TypeToken subclass keeps the element type Document at run time, which a
        // plain ArrayList.class would lose to erasure.
        Type listType = new TypeToken<ArrayList<Document>>(){}.getType();
        // Text that is not valid JSON for a Document list makes Gson throw instead of returning
        // null, and nothing here catches it.
        ArrayList<Document> list = GsonSingleton.getInstance().fromJson(getDocuments(), listType);
        // The caller always gets a list it can add to, never null.
        return list == null ? new ArrayList<Document>() : list;
    }

    public Attendee getAttendee() {
        // Returns the Attendee from the field initialiser until setAttendee replaces it, so it is
        // not null unless null was set.
        return attendee;
    }

    public void setAttendee(Attendee attendee) {
        this.attendee = attendee;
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

    public String getName_search() {
        return name_search;
    }

    public void setName_search(String name_search) {
        this.name_search = name_search;
    }

    public String getStand() {
        return stand;
    }

    public void setStand(String stand) {
        this.stand = stand;
    }

    public String getWeb() {
        return web;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLinkedin() {
        return linkedin;
    }

    public void setLinkedin(String linkedin) {
        this.linkedin = linkedin;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getInstagram() {
        return instagram;
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }

    public int getHidden() {
        return hidden;
    }

    public void setHidden(int hidden) {
        this.hidden = hidden;
    }

    public int getMeetings_activated() {
        return meetings_activated;
    }

    public void setMeetings_activated(int meetings_activated) {
        this.meetings_activated = meetings_activated;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public int getValidated() {
        return validated;
    }

    public void setValidated(int validated) {
        this.validated = validated;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_lastname() {
        return user_lastname;
    }

    public void setUser_lastname(String user_lastname) {
        this.user_lastname = user_lastname;
    }

    public String getUser_position() {
        return user_position;
    }

    public void setUser_position(String user_position) {
        this.user_position = user_position;
    }

    public String getUser_company() {
        return user_company;
    }

    public void setUser_company(String user_company) {
        this.user_company = user_company;
    }

    public String getUser_mail() {
        return user_mail;
    }

    public void setUser_mail(String user_mail) {
        this.user_mail = user_mail;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getVideo_platform() {
        return video_platform;
    }

    public void setVideo_platform(String video_platform) {
        this.video_platform = video_platform;
    }

    public String getDocuments() {
        return documents;
    }

    public void setDocuments(String documents) {
        this.documents = documents;
    }

    public int getHtml_activated() {
        return html_activated;
    }

    public void setHtml_activated(int html_activated) {
        this.html_activated = html_activated;
    }

    public int getBanner_activated() {
        return banner_activated;
    }

    public void setBanner_activated(int banner_activated) {
        this.banner_activated = banner_activated;
    }

    public int getChat_activated() {
        return chat_activated;
    }

    public void setChat_activated(int chat_activated) {
        this.chat_activated = chat_activated;
    }

    public int getDocs_activated() {
        return docs_activated;
    }

    public void setDocs_activated(int docs_activated) {
        this.docs_activated = docs_activated;
    }

    public int getVideo_activated() {
        return video_activated;
    }

    public void setVideo_activated(int video_activated) {
        this.video_activated = video_activated;
    }

    public int getBanner_height() {
        return banner_height;
    }

    public void setBanner_height(int banner_height) {
        this.banner_height = banner_height;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
