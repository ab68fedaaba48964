/*
 * Holds one exhibitor and builds it from one entry of the exhibitor reply. The constructor
 * flattens nested lists into strings (raw JSON for members, Gson JSON for documents, photos and
 * products) so that the whole exhibitor fits in scalar fields. The get…ArrayList methods parse
 * those strings back on each call. While it parses, the constructor also writes every product to
 * the database through the DAO it is given, so building an exhibitor has that side effect. The
 * product category list is read from the whole reply for each exhibitor. getFavorite reads the
 * favourites from preferences, not from the favorite field.
 */
package com.norralix.eventsbox.model;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.reflect.TypeToken;
import com.norralix.eventsbox.api.PreferencesFavs;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.exhibitor2.ProductDAOImplem;
import com.norralix.eventsbox.singleton.GsonSingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exhibitor of the event, stored in the exhibitor table (description is the desc_exhibitor column).
 * categories, subcategories and sessions are comma-separated ids such as "3,7"; members, products,
 * documents and gallery_photos hold the Gson JSON of their lists. name_search is the name
 * lower-cased without accents, as the search compares it.
 */
public class Exhibitor implements Serializable {

    /**
     * Also copied into each product's id_exhibitor and matched against the favourites list in
     * getFavorite.
     */
    private int id = 0;
    private String name = "";
    /**
     * Derived from name in the constructor; setName alone does not update it.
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
    private int hidden = 0;
    private int meetings_activated = 0;
    /**
     * Only written through setFavorite; getFavorite does not read it.
     */
    private int favorite = 0;
    private String subcategories = "";
    /**
     * Holds the members array as its raw JSON text, not passed through Gson; getMembersArrayList
     * parses it back into ExhibitorMember objects.
     */
    private String members = "";
    private String sessions = "";
    private int enable_privacy_policy = 0;
    private String privacy_policy = "";
    private int enable_gallery = 0;
    /**
     * Gson JSON of the Photo list, each photo with a 1-based order.
     */
    private String gallery_photos = "";
    /**
     * Gson JSON of the products built in the constructor, each already stored through the product
     * DAO.
     */
    private String products = "";
    private String video = "";
    private String video_platform = "";
    /**
     * Gson JSON of a Document list; a missing array is stored as "[]", not "".
     */
    private String documents = "";
    private int html_activated = 0;
    private int banner_activated = 0;
    private int chat_activated = 0;
    private int docs_activated = 0;
    private int video_activated = 0;
    private int banner_height = 0;
    private String html = "";
    private String banner = "";
    private int user = 0;
    private String categories = "";
    private String logo = "";
    private String description = "";
    /**
     * 1-based position of the exhibitor in the server reply.
     */
    private int sort = 0;

    public Exhibitor() {
    }

    /**
     * Reads one exhibitor of exhibitor_get_all and stores its products through productDAOImplem.
     * root is the whole reply: its categories_product list becomes each product's all_categories.
     * position is zero-based in the response, so sort is position + 1. Missing keys keep the
     * defaults. attendeeDAOImplem is not needed here: members carry their own name, position and
     * image, and the profile screen looks their attendees up itself.
     */
    public Exhibitor(JSONObject root, JSONObject obj, int position, ProductDAOImplem productDAOImplem, AttendeeDAOImplem attendeeDAOImplem, EventDatabase eventDatabase, FragmentActivity activity) throws JSONException {
        // Each optInt/optString falls back to the default shown when the key is missing.
        setId(obj.optInt("id", 0));
        setName(obj.optString("name", ""));
        // Must come after setName. Example: "Café Nord" becomes "cafe nord".
        setName_search(Attendee.removeDiacriticalMarks(getName().toLowerCase()));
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
        // Example: ["3","7"] or [3,7] gives "3,7", and a string value "3,7" is kept as it is.
        setSubcategories(ids(obj, "subcategories"));
        setSessions(ids(obj, "sessions"));
        setCategories(ids(obj, "categories"));
        setEnable_privacy_policy(obj.optInt("enable_privacy_policy", 0));
        setPrivacy_policy(obj.optString("privacy_policy", ""));
        setEnable_gallery(obj.optInt("enable_gallery", 0));
        setVideo(obj.optString("video", ""));
        setVideo_platform(obj.optString("video_platform", ""));
        setHtml_activated(obj.optInt("html_activated", 0));
        setBanner_activated(obj.optInt("banner_activated", 0));
        setChat_activated(obj.optInt("chat_activated", 0));
        setDocs_activated(obj.optInt("docs_activated", 0));
        setVideo_activated(obj.optInt("video_activated", 0));
        setBanner_height(obj.optInt("banner_height", 0));
        setHtml(obj.optString("html", ""));
        setBanner(obj.optString("banner", ""));
        setUser(obj.optInt("user", 0));
        setLogo(obj.optString("logo", ""));
        setDescription(obj.optString("description", ""));
        // The first entry, at position 0, gets sort 1.
        setSort(position + 1);

        JSONArray membersArray = obj.optJSONArray("members");
        // A missing members array leaves "", which getMembersArrayList turns into an empty list.
        setMembers(membersArray != null ? membersArray.toString() : "");
        // Documents are built first as Document objects, with their index as position, and then
        // serialised.
        setDocuments(GsonSingleton.getInstance().toJson(documents(obj.optJSONArray("documents"), activity)));

        ArrayList<Photo> photos = new ArrayList<>();
        JSONArray photosArray = obj.optJSONArray("gallery_photos");
        // The null check inside the loop condition turns a missing gallery_photos into an empty
        // list; each order is the array index plus one.
        for (int j = 0; photosArray != null && j < photosArray.length(); j++) {
            Photo photo = new Photo(photosArray.getJSONObject(j));
            photo.setOrder(j + 1);
            photos.add(photo);
        }
        setGallery_photos(GsonSingleton.getInstance().toJson(photos));

        ArrayList<ExhibitorProductCat> productCats = new ArrayList<>();
        // Comes from the root reply, not the exhibitor, so every product of every exhibitor gets
        // the same category list; it is parsed again for each exhibitor.
        JSONArray catsArray = root.optJSONArray("categories_product");
        for (int j = 0; catsArray != null && j < catsArray.length(); j++) {
            productCats.add(new ExhibitorProductCat(catsArray.getJSONObject(j), j));
        }

        ArrayList<ExhibitorProduct> products = new ArrayList<>();
        JSONArray productsArray = obj.optJSONArray("products");
        for (int j = 0; productsArray != null && j < productsArray.length(); j++) {
            JSONObject productObj = productsArray.getJSONObject(j);
            ExhibitorProduct product = new ExhibitorProduct();
            // The product's own id goes to id_product, and its description is read from the key
            // "desc".
            product.setId_product(productObj.optInt("id", 0));
            // Relies on setId having run above; otherwise every product would link to exhibitor 0.
            product.setId_exhibitor(getId());
            product.setName(productObj.optString("name", ""));
            product.setDescription(productObj.optString("desc", ""));
            product.setVideo(productObj.optString("video", ""));
            product.setLocation(productObj.optString("location", ""));
            product.setCategories(ids(productObj, "categories"));
            product.setDocumentsArryList(documents(productObj.optJSONArray("documents"), activity));
            JSONArray images = productObj.optJSONArray("images");
            // Images are kept as raw JSON text, or "" when absent.
            product.setImages(images != null ? images.toString() : "");
            product.setAllCategoriesArrayList(productCats);
            // Each product is stored as soon as it is read. If a later entry is not a JSON object,
            // getJSONObject throws and the products already inserted stay stored.
            productDAOImplem.insert(product, eventDatabase, activity);
            products.add(product);
        }
        // Serialises the same product objects that were inserted, including their document and
        // category lists.
        setProducts(GsonSingleton.getInstance().toJson(products));
    }

    /**
     * An id list may come as an array of ids or as a ready comma-separated text.
     */
    private static String ids(JSONObject obj, String key) {
        // optJSONArray gives null when the value is absent or not an array; then the value is read
        // as text, and a missing key gives "".
        JSONArray array = obj.optJSONArray(key);
        if (array == null) {
            return obj.optString(key, "");
        }
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        // An empty array joins to "".
        return TextUtils.join(",", list);
    }

    /**
     * A null array gives an empty list.
     */
    private static ArrayList<Document> documents(JSONArray array, Context context) throws JSONException {
        ArrayList<Document> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(new Document(array.getJSONObject(i), i, context));
        }
        return list;
    }

    /**
     * Gson returns null for an empty string, so the empty-list fallback covers fields that were
     * never filled.
     */
    private static <T> ArrayList<T> fromJson(String json, Type type) {
        ArrayList<T> list = GsonSingleton.getInstance().fromJson(json, type);
        return list == null ? new ArrayList<T>() : list;
    }

    public ArrayList<Document> getDocumentsArrayList() {
        // The anonymous TypeToken subclass keeps the generic element type, which Gson needs to
        // build Document objects instead of maps.
        return fromJson(documents, new TypeToken<ArrayList<Document>>(){}.getType());
    }

    public ArrayList<ExhibitorMember> getMembersArrayList() {
        return fromJson(members, new TypeToken<ArrayList<ExhibitorMember>>(){}.getType());
    }

    public ArrayList<Photo> getPhotosArryList() {
        return fromJson(gallery_photos, new TypeToken<ArrayList<Photo>>(){}.getType());
    }

    public ArrayList<ExhibitorProduct> getProductsArrayList() {
        return fromJson(products, new TypeToken<ArrayList<ExhibitorProduct>>(){}.getType());
    }

    /**
     * 1 when the id is among the comma-separated favourite exhibitors in preferences, else 0.
     */
    public int getFavorite(Context context) {
        // Compares whole entries after splitting on commas. Example: with favourites "4,12,7", id
        // 12 gives 1 and id 1 gives 0.
        return Arrays.asList(PreferencesFavs.getFavExhibitors(context).split(",")).contains(String.valueOf(id)) ? 1 : 0;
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

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public String getSubcategories() {
        return subcategories;
    }

    public void setSubcategories(String subcategories) {
        this.subcategories = subcategories;
    }

    public String getMembers() {
        return members;
    }

    public void setMembers(String members) {
        this.members = members;
    }

    public String getSessions() {
        return sessions;
    }

    public void setSessions(String sessions) {
        this.sessions = sessions;
    }

    public int getEnable_privacy_policy() {
        return enable_privacy_policy;
    }

    public void setEnable_privacy_policy(int enable_privacy_policy) {
        this.enable_privacy_policy = enable_privacy_policy;
    }

    public String getPrivacy_policy() {
        return privacy_policy;
    }

    public void setPrivacy_policy(String privacy_policy) {
        this.privacy_policy = privacy_policy;
    }

    public int getEnable_gallery() {
        return enable_gallery;
    }

    public void setEnable_gallery(int enable_gallery) {
        this.enable_gallery = enable_gallery;
    }

    public String getGallery_photos() {
        return gallery_photos;
    }

    public void setGallery_photos(String gallery_photos) {
        this.gallery_photos = gallery_photos;
    }

    public String getProducts() {
        return products;
    }

    public void setProducts(String products) {
        this.products = products;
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
