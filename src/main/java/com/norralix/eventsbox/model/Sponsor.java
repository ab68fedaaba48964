/*
 * Holds one sponsor's profile, built either empty and filled through the setters, or from one JSON
 * object of the server reply. The JSON constructor also derives a search key from the name.
 * Favourite state is computed on each getFavorite call from a comma-separated preference list, and
 * the favorite field is only written. Implementing Serializable lets a whole instance be written
 * with Java serialization.
 */
package com.norralix.eventsbox.model;

import android.content.Context;

import com.norralix.eventsbox.api.PreferencesFavs;

import java.io.Serializable;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Sponsor of the event, stored in the sponsor table (description is the desc_sponsor column).
 * category is the id of its CatSponsor2, exhibitor the id of the exhibitor it also is (0 if none).
 * name_search is the name lower-cased without accents, as the search compares it.
 */
public class Sponsor implements Serializable {

    private int id = 0;
    private String name = "";
    /**
     * Only the JSON constructor derives this from name; setName and setName_search are
     * independent, so after setName it keeps its old value until it is set on its own.
     */
    private String name_search = "";
    private String web = "";
    private String mail = "";
    private String phone = "";
    private String linkedin = "";
    private String twitter = "";
    private String facebook = "";
    private String instagram = "";
    private String youtube = "";
    private String banner = "";
    /**
     * A plain int taken as sent (0 when missing); nothing in this class acts on it.
     */
    private int hidden = 0;
    private int category = 0;
    private int exhibitor = 0;
    private String logo = "";
    private String description = "";
    private int sort = 0;
    /**
     * Written only by setFavorite; getFavorite(Context) never reads it.
     */
    private int favorite = 0;

    /**
     * Leaves every field at its default, for callers that then fill it through the setters.
     */
    public Sponsor() {
    }

    /**
     * Reads one sponsor of sponsor_get_all_static. position is zero-based in the response, so sort
     * is position + 1. Missing keys keep the defaults.
     */
    public Sponsor(JSONObject obj, int position) {
        // optInt also accepts an id sent as a numeric string, and gives 0 when the key is absent
        // or not a number.
        setId(obj.optInt("id", 0));
        setName(obj.optString("name", ""));
        // Runs right after setName, so it works on the name just read. The text is lower-cased
        // with the default locale, then its marks are stripped, so "Café Norte" becomes "cafe
        // norte".
        setName_search(Attendee.removeDiacriticalMarks(getName().toLowerCase()));
        setWeb(obj.optString("web", ""));
        setMail(obj.optString("mail", ""));
        setPhone(obj.optString("phone", ""));
        setLinkedin(obj.optString("linkedin", ""));
        setTwitter(obj.optString("twitter", ""));
        setFacebook(obj.optString("facebook", ""));
        setInstagram(obj.optString("instagram", ""));
        setYoutube(obj.optString("youtube", ""));
        setBanner(obj.optString("banner", ""));
        setHidden(obj.optInt("hidden", 0));
        // category and exhibitor fall back to 0 when missing, which for exhibitor means the
        // sponsor is not also an exhibitor.
        setCategory(obj.optInt("category", 0));
        setExhibitor(obj.optInt("exhibitor", 0));
        setLogo(obj.optString("logo", ""));
        setDescription(obj.optString("description", ""));
        // Order comes from the array index rather than a key; for example, the first element
        // (position 0) gets sort 1, keeping the response order.
        setSort(position + 1);
    }

    /**
     * 1 when the id is among the comma-separated favourite sponsors in preferences, else 0.
     */
    public int getFavorite(Context context) {
        // Reads preferences on every call, splits the text at commas and compares whole pieces
        // with the id as text. With "3,12", id 12 gives 1 and id 2 gives 0. An empty preference
        // gives one empty piece, which matches no id.
        return Arrays.asList(PreferencesFavs.getFavsponsors(context).split(",")).contains(String.valueOf(id)) ? 1 : 0;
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

    public String getYoutube() {
        return youtube;
    }

    public void setYoutube(String youtube) {
        this.youtube = youtube;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public int getHidden() {
        return hidden;
    }

    public void setHidden(int hidden) {
        this.hidden = hidden;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getExhibitor() {
        return exhibitor;
    }

    public void setExhibitor(int exhibitor) {
        this.exhibitor = exhibitor;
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

    /**
     * Only stores the value; getFavorite(Context) does not use this field, so setting it does not
     * change that method's result.
     */
    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }
}
