/*
 * Holds one exhibitor category with its localized name, product label and subcategories, parsed
 * from server JSON. The subcategories are kept in two forms. One is a JSON text field, written by
 * the parsing constructor and by setSubcategoriesArrayList and read back with Gson on demand. The
 * other is an in-memory list that stays empty until initSubCats copies the decoded text into it.
 * Callers that want getSubCategoriesFilter to return entries must call initSubCats first. The
 * selection flags are plain in-memory state with no column name.
 */
package com.norralix.eventsbox.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norralix.eventsbox.singleton.GsonSingleton;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatExhibitor implements Serializable {

    public static final String TABLE_NAME = "catExhibitor";
    final public static String COLUMN_ID = "id";
    final public static String COLUMN_NAME = "name";
    final public static String COLUMN_COLOR = "color";
    final public static String COLUMN_ORDER = "cat_exhi_order";
    final public static String COLUMN_PRODUCTS_NAME = "products_name";
    final public static String COLUMN_SUBCATEGORIES = "subcategories";

    private int id;
    private String name;
    private String color;
    private int order;
    /**
     * Selection, indeterminate and hidden flags all start false and have no column constant here,
     * so they live only in the object.
     */
    private boolean selected;
    private boolean indeterminate;
    private boolean hidden;
    private String products_name;
    /**
     * JSON array text of SubCatExhibitor objects, the single source that getSubCategoriesArrayList
     * and initSubCats decode.
     */
    private String subcategories;

    /**
     * Working list returned by getSubCategoriesFilter; it is final, so callers always get this
     * same instance, empty until initSubCats fills it.
     */
    private final ArrayList<SubCatExhibitor> subCatExhibitorArrayList;
    public final ArrayList<ExhibitorProductCat> productCatArrayList;

    public CatExhibitor() {
        this.name = "";
        this.products_name = "";
        this.subcategories = "";
        this.selected = false;
        this.indeterminate = false;
        this.hidden = false;
        this.subCatExhibitorArrayList = new ArrayList<>();
        this.productCatArrayList = new ArrayList<>();
    }

    /**
     * position is zero-based and becomes a 1-based order; the id, name and color keys must be
     * present or JSONException is thrown.
     */
    public CatExhibitor(JSONObject jsonCatExhibitor, int position) throws JSONException {

        this.name = "";
        this.products_name = "";
        this.subcategories = "";
        this.selected = false;
        this.indeterminate = false;
        this.hidden = false;
        this.subCatExhibitorArrayList = new ArrayList<>();
        this.productCatArrayList = new ArrayList<>();

        int id = jsonCatExhibitor.getInt("id");
        String name = jsonCatExhibitor.getString("name");
        String color = jsonCatExhibitor.getString("color");

        setId(id);
        setName(name);
        setColor(color);
        setOrder(position + 1);

        // The first entry sets the default name and product label, and any later entry whose lang
        // equals the device language overrides them. With entries [en, es] on a Spanish device the
        // es values win; on a French device the en values stay.
        if (jsonCatExhibitor.has("content")) {
            JSONArray jsonArray_content = jsonCatExhibitor.getJSONArray("content");
            for (int j = 0; j < jsonArray_content.length(); j++) {
                JSONObject jsonData = jsonArray_content.getJSONObject(j);
                String content_lang = jsonData.getString("lang");
                String content_name = jsonData.getString("name");
                String content_products_name = jsonData.getString("products_name");
                if (j == 0 || content_lang.equals(Locale.getDefault().getLanguage())) {
                    setName(content_name);
                    setProducts_name(content_products_name);
                }
            }
        }

        // Each subcategory takes the category's color, which is why setColor must run before this
        // loop.
        if (jsonCatExhibitor.has("subcategories")) {
            JSONArray jsonArray_subCategories = jsonCatExhibitor.getJSONArray("subcategories");
            // This local list shadows the field; only the JSON text is written here, and the field
            // list stays empty.
            ArrayList<SubCatExhibitor> subCatExhibitorArrayList = new ArrayList<>();
            for (int j = 0; j < jsonArray_subCategories.length(); j++) {
                JSONObject jsonData = jsonArray_subCategories.getJSONObject(j);
                SubCatExhibitor subCatExhibitor = new SubCatExhibitor(jsonData);
                subCatExhibitor.setColor(getColor());
                subCatExhibitorArrayList.add(subCatExhibitor);
            }
            setSubcategoriesArrayList(subCatExhibitorArrayList);
        }

    }

    public String getSubcategories() {
        return subcategories;
    }

    /**
     * Decodes the JSON text on every call into a new list, so edits to the result are not saved
     * back; a null decode result becomes an empty list.
     */
    public ArrayList<SubCatExhibitor> getSubCategoriesArrayList() {
        Type listType = new TypeToken<ArrayList<SubCatExhibitor>>() {
        }.getType();
        ArrayList<SubCatExhibitor> subCatExhibitorArrayList = GsonSingleton.getInstance().fromJson(getSubcategories(), listType);
        if (subCatExhibitorArrayList == null) {
            subCatExhibitorArrayList = new ArrayList<>();
        }
        return subCatExhibitorArrayList;
    }

    public void setSubcategories(String subcategories) {
        this.subcategories = subcategories;
    }

    /**
     * Replaces the stored text with the list's JSON form; the working list is untouched until
     * initSubCats runs again.
     */
    public void setSubcategoriesArrayList(ArrayList<SubCatExhibitor> subcategories) {
        Gson gson = new Gson();
        this.subcategories = gson.toJson(subcategories);
    }

    /**
     * Clears before adding, so calling it again reloads the list without duplicating entries and
     * keeps the same list instance.
     */
    public void initSubCats() {
        subCatExhibitorArrayList.clear();
        Type listType = new TypeToken<ArrayList<SubCatExhibitor>>() {
        }.getType();
        ArrayList<SubCatExhibitor> subCatExhibitorArrayList = GsonSingleton.getInstance().fromJson(getSubcategories(), listType);
        if (subCatExhibitorArrayList != null) {
            this.subCatExhibitorArrayList.addAll(subCatExhibitorArrayList);
        }
    }

    public ArrayList<SubCatExhibitor> getSubCategoriesFilter() {
        return subCatExhibitorArrayList;
    }

    public String getProducts_name() {
        return products_name;
    }

    public void setProducts_name(String products_name) {
        this.products_name = products_name;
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

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isIndeterminate() {
        return indeterminate;
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Two categories are equal when their ids match, whatever their names, colors or flags, so
     * list lookups match by id.
     */
    @Override
    public boolean equals(Object object) {
        if (object != null && object instanceof CatExhibitor) {
            return this.id == ((CatExhibitor) object).id;
        }
        return false;
    }

}
