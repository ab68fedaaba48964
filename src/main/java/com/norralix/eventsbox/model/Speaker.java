/*
 * Holds one speaker's profile and is built in one of two ways: empty, then filled through the
 * setters, or from one JSON object of the server reply. Whether the speaker is a favourite is
 * worked out on each call from the comma-separated list in preferences. The stored favorite field
 * is only ever written by setFavorite, and nothing here reads it back. Implementing Serializable
 * lets a whole instance be written with Java serialization.
 */
package com.norralix.eventsbox.model;

import android.content.Context;

import com.norralix.eventsbox.api.PreferencesFavs;

import java.io.Serializable;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Speaker of the event, stored in the speaker table. user is the speaker's attendee id (0 when the
 * speaker has no account). Favourites live in PreferencesFavs; the favorite column only mirrors them.
 */
public class Speaker implements Serializable {

    private int id = 0;
    private String name = "";
    private String lastname = "";
    private String company = "";
    private String position = "";
    private String email = "";
    private String web = "";
    private String city = "";
    private String country = "";
    private String description = "";
    private String linkedin = "";
    private String twitter = "";
    private String facebook = "";
    private String instagram = "";
    /**
     * A 1-based display order; the JSON constructor derives it from the array index, not from a
     * key.
     */
    private int sort = 0;
    private int user = 0;
    private String image = "";
    /**
     * Written only by setFavorite; getFavorite(Context) never consults it.
     */
    private int favorite = 0;

    /**
     * Leaves every field at its default, for callers that then fill the object through the
     * setters.
     */
    public Speaker() {
    }

    /**
     * Reads one speaker of speaker_get_all_static. position is zero-based in the response, so sort
     * is position + 1. Missing keys keep the defaults.
     */
    public Speaker(JSONObject obj, int position) {
        // optInt also accepts an id sent as a numeric string, and falls back to 0 when the key is
        // absent or not a number.
        setId(obj.optInt("id", 0));
        setName(obj.optString("name", ""));
        setLastname(obj.optString("lastname", ""));
        setCompany(obj.optString("company", ""));
        setPosition(obj.optString("position", ""));
        setEmail(obj.optString("email", ""));
        setWeb(obj.optString("web", ""));
        setCity(obj.optString("city", ""));
        setCountry(obj.optString("country", ""));
        setDescription(obj.optString("description", ""));
        setLinkedin(obj.optString("linkedin", ""));
        setTwitter(obj.optString("twitter", ""));
        setFacebook(obj.optString("facebook", ""));
        setInstagram(obj.optString("instagram", ""));
        // A missing key leaves user at 0, the value the class uses for a speaker with no account.
        setUser(obj.optInt("user", 0));
        setImage(obj.optString("image", ""));
        // Order comes from where the object sat in the array, not from the JSON itself. For
        // example, the third element (position 2) gets sort 3, so sorting by sort keeps the
        // response order.
        setSort(position + 1);
    }

    /**
     * 1 when the id is among the comma-separated favourite speakers in preferences, else 0.
     */
    public int getFavorite(Context context) {
        // Reads preferences on every call, splits the stored text at commas and compares each
        // whole piece as text with the id. For example, "4,17,9" gives 1 for id 17 but 0 for id 7,
        // because pieces are not matched partly. A space after a comma stops a match, and an empty
        // preference splits into one empty piece that matches no id.
        return Arrays.asList(PreferencesFavs.getFavSpeakers(context).split(",")).contains(String.valueOf(id)) ? 1 : 0;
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

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWeb() {
        return web;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Only stores the value; getFavorite(Context) ignores this field, so setting it does not
     * change that method's result.
     */
    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }
}
