/*
 * Represents a product shown for an exhibitor, with column names for a product table and values
 * kept as strings or ints. Documents, images and the full category list are held as JSON text.
 * Paired methods turn that text into typed lists and back: the ArrayList getters parse it with the
 * shared GsonSingleton instance, and the ArrayList setters encode with a new Gson and overwrite
 * the text. Whether the product is a favourite is answered from saved preferences through a
 * Context, not from the stored my_favorite field.
 */
package com.norralix.eventsbox.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norralix.eventsbox.api.PreferencesFavs;
import com.norralix.eventsbox.singleton.GsonSingleton;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExhibitorProduct implements Serializable {

    public static final String TABLE_NAME = "product";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_EXHIBITOR = "id_exhibitor";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_DESC = "desc_PRODUCT";
    public static final String COLUMN_DOCUMENTS = "documents";
    public static final String COLUMN_IMAGES = "images";
    public static final String COLUMN_VIDEO = "video";
    public static final String COLUMN_LOCATION = "location";
    public static final String COLUMN_CATEGORIES = "categories";
    public static final String COLUMN_ALL_CATEGORIES = "all_categories";
    public static final String COLUMN_MY_FAVORITE = "my_favorite";




    private int id_product;
    private String video;
    private String location;
    private String categories;
    private int my_favorite;
    private int id_exhibitor;
    private String name;
    private String description;
    private String documents;
    private String images;
    private String all_categories;

    /**
     * All strings start empty, not null. A list getter reading a field that was never set
     * therefore still gets an empty list, since Gson yields null for empty input.
     */
    public ExhibitorProduct(){
        id_product = 0;
        video = "";
        location = "";
        categories = "";
        my_favorite = 0;
        id_exhibitor = 0;
        name = "";
        description= "";
        documents= "";
        images= "";
        all_categories= "";
    }

    /**
     * Splits the comma-separated favourites text from PreferencesFavs and looks for a token
     * exactly equal to id_product. For a saved value "12,3", an id of 3 gives 1 while an id of 1
     * gives 0, because "12" is one whole token. Tokens are not trimmed, so "12, 3" does not match
     * 3.
     */
    public int getFavorite(Context context){
        String productosFav = PreferencesFavs.getFavProducts(context);
        List<String> listFav = Arrays.asList(productosFav.split(","));
        String exhibitorProductId = String.valueOf(id_product);
        if (listFav.contains(exhibitorProductId)){
            return 1;
        }else{
            return 0;
        }
    }

    public int getId_exhibitor() {
        return id_exhibitor;
    }

    public void setId_exhibitor(int id_exhibitor) {
        this.id_exhibitor = id_exhibitor;
    }

    public int getId_product() {
        return id_product;
    }

    public void setId_product(int id_product) {
        this.id_product = id_product;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public int getMy_favorite() {
        return my_favorite;
    }

    public void setMy_favorite(int my_favorite) {
        this.my_favorite = my_favorite;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDocuments() {
        return documents;
    }

    /**
     * Parses documents as a JSON array of Document, and turns a null result from Gson into a new
     * empty list so callers can iterate without a null check. Each call builds a fresh list, so
     * edits to it persist only if it is passed to setDocumentsArryList.
     */
    public ArrayList<Document> getDocumentsArrayList(){
        Type listType = new TypeToken<ArrayList<Document>>(){}.getType();
        ArrayList<Document> yourDeserializedList = GsonSingleton.getInstance().fromJson(getDocuments(), listType);
        if(yourDeserializedList == null){
            return new ArrayList<Document>();
        }else{
            return yourDeserializedList;
        }
    }

    public void setDocuments(String documents) {
        this.documents = documents;
    }

    /**
     * Inverse of getDocumentsArrayList: replaces documents with the JSON encoding of the given
     * list. Passing null stores the text "null", which the getter later reads back as an empty
     * list.
     */
    public void setDocumentsArryList(ArrayList<Document> documentsArryList) {
        Gson gson = new Gson();
        String json = gson.toJson(documentsArryList);
        this.documents = json;
    }

    public String getImages() {
        return images;
    }

    /**
     * Same pattern as getDocumentsArrayList, applied to the images JSON and parsed as
     * ExhibitorProductImage entries.
     */
    public ArrayList<ExhibitorProductImage> getImagesArrayList(){
        Type listType = new TypeToken<ArrayList<ExhibitorProductImage>>(){}.getType();
        ArrayList<ExhibitorProductImage> yourDeserializedList = GsonSingleton.getInstance().fromJson(getImages(), listType);
        if(yourDeserializedList == null){
            return new ArrayList<ExhibitorProductImage>();
        }else{
            return yourDeserializedList;
        }
    }

    public void setImages(String images) {

        this.images = images;
    }

    /**
     * Overwrites images with the JSON of the given list; the getter above reads exactly this text
     * back.
     */
    public void setImagesArryList(ArrayList<ExhibitorProductImage> imagesArryList) {
        Gson gson = new Gson();
        String json = gson.toJson(imagesArryList);
        this.images = json;
    }

    public String getAll_categories() {
        return all_categories;
    }
    /**
     * Reads all_categories, not categories, as a JSON array of ExhibitorProductCat; the plain
     * categories field is never parsed in this class.
     */
    public ArrayList<ExhibitorProductCat> getAllCategoriesArrayList() {
        Type listType = new TypeToken<ArrayList<ExhibitorProductCat>>(){}.getType();
        ArrayList<ExhibitorProductCat> yourDeserializedList = GsonSingleton.getInstance().fromJson(getAll_categories(), listType);
        if(yourDeserializedList == null){
            return new ArrayList<ExhibitorProductCat>();
        }else{
            return yourDeserializedList;
        }
    }

    public void setAll_categories(String all_categories) {
        this.all_categories = all_categories;
    }

    /**
     * Writes the list back into all_categories as JSON, the form getAllCategoriesArrayList parses.
     */
    public void setAllCategoriesArrayList(ArrayList<ExhibitorProductCat> cats) {
        Gson gson = new Gson();
        String json = gson.toJson(cats);
        this.all_categories = json;
    }
}
