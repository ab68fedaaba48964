package com.norralix.eventsbox.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Photo of a gallery or of an exhibitor, stored in the Photo table (desc is the desc_photo column,
 * order the photo_order column). my_like is 1 when the user likes it.
 */
public class Photo implements Serializable {

    private int id = 0;
    private int user = 0;
    private int likes = 0;
    private int my_like = 0;
    private int gallery = 0;
    private int order = 0;
    private String image = "";
    private String desc = "";
    private String thumb = "";

    public Photo() {
    }

    /**
     * Reads one photo of a reply. Missing keys keep the defaults; gallery and order are set by the
     * caller.
     */
    public Photo(JSONObject obj) {
        setId(obj.optInt("id", 0));
        setUser(obj.optInt("user", 0));
        setLikes(obj.optInt("likes", 0));
        setMy_like(obj.optInt("my_like", 0));
        setImage(obj.optString("image", ""));
        setDesc(obj.optString("desc", ""));
        setThumb(obj.optString("thumb", ""));
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getMy_like() {
        return my_like;
    }

    public void setMy_like(int my_like) {
        this.my_like = my_like;
    }

    public int getGallery() {
        return gallery;
    }

    public void setGallery(int gallery) {
        this.gallery = gallery;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
