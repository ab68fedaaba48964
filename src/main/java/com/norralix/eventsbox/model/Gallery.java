package com.norralix.eventsbox.model;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norralix.eventsbox.gallery.PhotoDAOImplem;
import com.norralix.eventsbox.singleton.GsonSingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Photo gallery, stored in the Gallery table (order is the gallery_order column). Its photos are
 * stored one per row in the Photo table and kept here as the Gson JSON of a Photo list (photos).
 */
public class Gallery {

    private int id = 0;
    private String name = "";
    private String image = "";
    private String date = "";
    private String photos = "";
    private int total = 0;
    private int order = 0;
    private int upload_admin = 0;
    private String thumb = "";

    /**
     * How many photos the gallery list shows on a gallery's tile.
     */
    private static final int LIMIT_PHOTOS = 4;

    public Gallery() {
    }

    /**
     * Reads one gallery of gallery_get_list and stores each of its photos through photoDAOImplem.
     * position is zero-based in the response, so order is position + 1; a photo's order is its
     * 1-based place in the gallery.
     */
    public Gallery(JSONObject obj, EventDatabase eventDatabase, FragmentActivity activity, PhotoDAOImplem photoDAOImplem, int position, Gson gson) {
        setId(obj.optInt("id", 0));
        setName(obj.optString("name", ""));
        setImage(obj.optString("image", ""));
        setDate(obj.optString("date", ""));
        setUpload_admin(obj.optInt("upload_admin", 0));
        setThumb(obj.optString("thumb", ""));
        setOrder(position + 1);

        ArrayList<Photo> list = new ArrayList<>();
        JSONArray photosArray = obj.optJSONArray("photos");
        if (photosArray != null) {
            for (int j = 0; j < photosArray.length(); j++) {
                JSONObject photoObj = photosArray.optJSONObject(j);
                if (photoObj == null) continue;
                Photo photo = new Photo(photoObj);
                photo.setGallery(getId());
                photo.setOrder(j + 1);
                photoDAOImplem.insert(photo, eventDatabase, activity);
                list.add(photo);
            }
        }
        setTotal(obj.optInt("total", list.size()));
        setPhotos(gson.toJson(list));
    }

    /**
     * Parsed again on every call; an empty photos text gives an empty list.
     */
    public ArrayList<Photo> getPhotosArraylist() {
        ArrayList<Photo> list = GsonSingleton.getInstance().fromJson(photos, new TypeToken<ArrayList<Photo>>(){}.getType());
        return list == null ? new ArrayList<Photo>() : list;
    }

    /**
     * The first LIMIT_PHOTOS photos, for the gallery's tile.
     */
    public ArrayList<Photo> getPhotosLimitArraylist() {
        ArrayList<Photo> list = getPhotosArraylist();
        return new ArrayList<>(list.subList(0, Math.min(LIMIT_PHOTOS, list.size())));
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPhotos() {
        return photos;
    }

    public void setPhotos(String photos) {
        this.photos = photos;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getUpload_admin() {
        return upload_admin;
    }

    public void setUpload_admin(int upload_admin) {
        this.upload_admin = upload_admin;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
