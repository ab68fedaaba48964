/*
 * Holds one event record: the column names used to store it in a table named Event, plus its
 * values as plain strings and int flags. Both public constructors fill every field with 0 or an
 * empty string, and setters fill in the rest afterwards. To pass between Android components the
 * class is Parcelable: writeToParcel flattens the fields, and the protected Parcel constructor,
 * reached through CREATOR, reads them back in the same sequence. It also implements Serializable,
 * so the same object can go wherever Java serialization is used.
 */
package com.norralix.eventsbox.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Event implements Parcelable, Serializable {

    /**
     * Each constant names a column of the Event table; isSeparator and isElevated have no constant
     * among these.
     */
    public static final String TABLE_NAME = "Event";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_LOGO = "logo";
    public static final String COLUMN_DATE_START = "date_start";
    public static final String COLUMN_DATE_END = "date_end";
    public static final String COLUMN_UBICACION = "ubicacion";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_JOINED = "joined";
    public static final String COLUMN_ACCESS_CODE = "access_code";
    public static final String COLUMN_PERMS_ACCESS_CODE = "perms_access_code";
    public static final String COLUMN_BACKGROUND = "background";
    public static final String COLUMN_EB_TYPE = "eb_type";
    public static final String COLUMN_FORCE_UPDATE = "force_update_android";
    public static final String COLUMN_HUB = "hub";
    public static final String COLUMN_EVENT_CODE = "event_code";
    public static final String COLUMN_CATEGORIES = "categories";
    public static final String COLUMN_MAIN_IMAGE = "main_image";


    private int id;
    private String name;
    private String logo;
    private String date_start;
    private String date_end;
    private String ubicacion;
    private String type;
    private int joined;
    private int isSeparator;
    private int isElevated;
    private int event_code;
    private String main_image;
    private String access_code;
    private int perms_access_code;
    private String background;
    private int eb_type;
    private String forceUpdate;
    private int hub;
    private String categories;


    /**
     * Every String starts as empty rather than null and every int as 0. A fresh Event therefore
     * returns no null from any getter until a setter or a parcel supplies one.
     */
    public Event(){
        id = 0;
        name = "";
        logo = "";
        date_start = "";
        date_end = "";
        ubicacion = "";
        type = "";
        joined = 0;
        isSeparator = 0;
        isElevated = 0;
        event_code = 0;
        main_image = "";
        access_code = "";
        perms_access_code = 0;
        background = "";
        eb_type = 0;
        forceUpdate = "";
        hub = 0;
        categories = "";
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public int getHub() {
        return hub;
    }

    public void setHub(int hub) {
        this.hub = hub;
    }

    /**
     * Builds an entry from id, name, logo, date_start and ubicacion plus the two int flags
     * _separador and _marcado, which land in isSeparator and isElevated. All other fields get the
     * same 0 or empty defaults as the no-argument constructor.
     */
    public Event(int id,String name, String logo, String date_start, String ubicacion,int _separador,int _marcado){
        this.date_end = "";
        this.type = "";
        this.joined = 0;
        this.event_code = 0;
        this.main_image = "";
        this.access_code = "";
        this.perms_access_code = 0;
        this.background = "";
        this.eb_type = 0;
        this.forceUpdate = "";
        this.hub = 0;
        this.categories = "";
        this.id = id;
        this.name = name;
        this.logo = logo;
        this.date_start = date_start;
        this.ubicacion = ubicacion;
        this.isSeparator = _separador;
        this.isElevated = _marcado;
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

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getJoined() {
        return joined;
    }

    public void setJoined(int joined) {
        this.joined = joined;
    }

    public String getDate_start() {
        return date_start;
    }

    public void setDate_start(String date_start) {
        this.date_start = date_start;
    }

    public String getDate_end() {
        return date_end;
    }

    public void setDate_end(String date_end) {
        this.date_end = date_end;
    }

    public String getUbicacion() {
        return ubicacion;
    }

    public void setUbicacion(String ubicacion) {
        this.ubicacion = ubicacion;
    }

    public int getIsSeparator() {
        return isSeparator;
    }

    public void setIsSeparator(int isSeparator) {
        this.isSeparator = isSeparator;
    }

    public int getIsElevated() {
        return isElevated;
    }

    public void setIsElevated(int isElevated) {
        this.isElevated = isElevated;
    }

    public String getAccess_code() {
        return access_code;
    }

    public void setAccess_code(String access_code) {
        this.access_code = access_code;
    }

    public int getPerms_access_code() {
        return perms_access_code;
    }

    public void setPerms_access_code(int perms_access_code) {
        this.perms_access_code = perms_access_code;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public int getEb_type() {
        return eb_type;
    }

    public void setEb_type(int eb_type) {
        this.eb_type = eb_type;
    }

    public String getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(String forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public int getEvent_code() {
        return event_code;
    }

    public void setEvent_code(int event_code) {
        this.event_code = event_code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMain_image() {
        return main_image;
    }

    public void setMain_image(String main_image) {
        this.main_image = main_image;
    }



    //PARCELABLE

    protected Event(Parcel in) {
        // Each default here is overwritten by a read below. A String that was written as null
        // comes back as null, not as the empty default.
        id = 0;
        name = "";
        logo = "";
        date_start = "";
        date_end = "";
        ubicacion = "";
        type = "";
        joined = 0;
        isSeparator = 0;
        isElevated = 0;
        event_code = 0;
        main_image = "";
        access_code = "";
        perms_access_code = 0;
        background = "";
        eb_type = 0;
        forceUpdate = "";
        hub = 0;
        categories = "";
        // Reads must mirror writeToParcel exactly: int id, six strings, four ints, two strings,
        // int, string, int, string, int, string. Swapping two reads of the same kind silently puts
        // values in the wrong fields. Swapping an int with a string misaligns every read after it.
        id = in.readInt();
        name = in.readString();
        logo = in.readString();
        date_start = in.readString();
        date_end = in.readString();
        ubicacion = in.readString();
        type = in.readString();
        joined = in.readInt();
        isSeparator = in.readInt();
        isElevated = in.readInt();
        event_code = in.readInt();
        main_image = in.readString();
        access_code = in.readString();
        perms_access_code = in.readInt();
        background = in.readString();
        eb_type = in.readInt();
        forceUpdate = in.readString();
        hub = in.readInt();
        categories = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here defines the parcel layout that the Parcel constructor expects. A field
        // added to the class must be written here and read there at the same position, or its
        // value is lost whenever the event crosses a component boundary.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(logo);
        dest.writeString(date_start);
        dest.writeString(date_end);
        dest.writeString(ubicacion);
        dest.writeString(type);
        dest.writeInt(joined);
        dest.writeInt(isSeparator);
        dest.writeInt(isElevated);
        dest.writeInt(event_code);
        dest.writeString(main_image);
        dest.writeString(access_code);
        dest.writeInt(perms_access_code);
        dest.writeString(background);
        dest.writeInt(eb_type);
        dest.writeString(forceUpdate);
        dest.writeInt(hub);
        dest.writeString(categories);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor, the only case in which Parcelable asks
        // for a content flag.
        return 0;
    }

    /**
     * Android looks up this static CREATOR by name to rebuild Event objects from a parcel.
     * createFromParcel delegates to the protected constructor, and newArray sizes arrays for typed
     * array reads.
     */
    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };
}
