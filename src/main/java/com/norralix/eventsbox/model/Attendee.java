/*
 * Holds one event attendee as parsed from server JSON, together with the table and column names
 * used to store it. The JSON constructor copies the fixed profile attributes, builds
 * accent-stripped search copies of name and last name, and serialises the attendee's dynamic
 * fields into the fields string as a JSON array of Join. Every dynamic-field lookup parses that
 * string again through getJoinArrayList and matches each entry against the global field
 * definitions from DynamicFieldsSingleton, which carry the ref, type, options and visibility
 * flags. The Context-taking getters prefer a non-empty dynamic value over the fixed attribute, so
 * the fields string and the global definitions decide what is shown.
 */
package com.norralix.eventsbox.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norralix.eventsbox.api.PreferencesFavs;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dynamicJoin.JoinMain;
import com.norralix.eventsbox.dynamicJoin.JoinOption;
import com.norralix.eventsbox.model.Sort.SortJoin;
import com.norralix.eventsbox.singleton.DynamicFieldsSingleton;
import com.norralix.eventsbox.singleton.GsonSingleton;

import java.io.Serializable;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable so whole attendees can be passed in serialized form; equality is by id alone, so
 * two instances with different data but the same id are equal.
 */
public class Attendee implements Serializable {

    /**
     * Flag and counter fields are plain ints, filled by the JSON constructor or by setters;
     * complete and event start at 0 and are not set by that constructor.
     */
    private int id, event = 0, role, isVip, isSponsor, isSpeaker, isOrganizer, num_att, order, score, networking, user_exhibitor, deactivated, perms_leads, orden, isExhibitor, complete = 0;
    private String subroles;
    /**
     * The *_search fields are comparison copies of name, last name, position and company, possibly
     * overridden by dynamic field values; fields holds the dynamic fields as a JSON array string
     * and starts empty.
     */
    private String name_search = "", last_name_search = "", position_search = "", company_search = "", dni, phone, stand, qr_public, fields = "";
    private String img = "", name = "", lastname = "", company = "", position = "", contactmail = "", web = "", description = "", linkedin = "", twitter = "", facebook = "", instagram = "", youtube = "", soundCloud = "", behance = "";
    /**
     * isFavorite is only written by setFavorite; getFavorite(Context) answers from saved
     * preferences instead of this field.
     */
    private int isFavorite, sponsor_category, status, noRead, register_validated, me = 0, available = 0, num_meetings_max = 0, num_meetings_used = 0;
    private String note = "";

    private final String country = "", city = "", province = "";

    public Attendee() {
    }

    /**
     * Builds an attendee from its JSON. Non-empty dynamic field values whose ids match
     * idName, idLastName, idPosition or idCompany replace the corresponding search values.
     */
    public Attendee(JSONObject att, Gson gson, int idName, int idLastName, int idPosition, int idCompany) throws JSONException {
        // Each getInt and getString call throws JSONException when its key is absent or has the
        // wrong type, so every key read here, including note further down, must be present in the
        // server object.
        int idN = att.getInt("id");
        String nam = att.getString("name");
        int deactiv = att.getInt("deactivated");
        String lastname = att.getString("last_name");
        String position = att.getString("position");
        String company = att.getString("company");
        String img = att.getString("img");
        int rol = att.getInt("role");
        String desc = att.getString("description");
        String web = att.getString("web");
        String linked = att.getString("linkedin");
        String tw = att.getString("twitter");
        String fb = att.getString("facebook");
        String beh = att.getString("behance");
        String yout = att.getString("youtube");
        String sound = att.getString("soundcloud");
        String contact = att.getString("contactmail");
        String inst = att.getString("instagram");
        int vip = att.getInt("is_vip");
        int spons = att.getInt("is_sponsor");
        int spea = att.getInt("is_speaker");
        int exhib = att.getInt("is_exhibitor");
        int organ = att.getInt("is_organizer");
        int score = att.getInt("score");
        int order = att.getInt("order");
        int sponsor_category = att.getInt("sponsor_category");
        int perms_lead_scaner = att.getInt("perms_lead_scanner");
        int orden = att.getInt("orden");
        int networking = att.getInt("networking");
        int user_exhibitor = att.getInt("user_exhibitor");
        int register_validated = att.getInt("register_validated");
        int status = att.getInt("status");
        String stand = att.getString("stand");
        String phone = att.getString("phone");

        // The search copies start from the fixed attributes before the fields loop, so a matching
        // non-empty dynamic value can replace them; only name and last name have accents stripped,
        // while position and company are kept exactly as received.
        setName_search(removeDiacriticalMarks(nam));
        setLast_name_search(removeDiacriticalMarks(lastname));
        setPosition_search(position);
        setCompany_search(company);

        // Subrole ids are gathered into a list and stored later as a compact string, which
        // getSubrolesArray turns back into integers.
        JSONArray subroles = att.getJSONArray("subroles");
        ArrayList<Integer> auxSub = new ArrayList<>();
        for (int i = 0; i < subroles.length(); i++) {
            auxSub.add(subroles.getInt(i));
        }

        // Collect the dynamic fields, skipping duplicates
        ArrayList<Join> joins = new ArrayList<>();
        JSONArray join = att.getJSONArray("fields");
        for (int j = 0; j < join.length(); j++) {
            JSONObject jsonObject = join.getJSONObject(j);
            Join j1 = new Join();
            int id = jsonObject.getInt("id");
            String value = jsonObject.getString("value");
            j1.setId(id);
            j1.setValue(value);

            // Duplicates are detected through Join.equals, so only the first matching entry is
            // kept and can set a search value; later duplicates are dropped and cannot override
            // it.
            if (!joins.contains(j1)) {
                joins.add(j1);

                // Empty values are skipped so they never blank out a search copy. With idName 12
                // and an entry {id 12, value "Renée"}, name_search becomes "Renee" instead of the
                // accent-stripped fixed name.
                if (!value.equals("")) {
                    // The if-else chain means an id equal to several of the target ids only
                    // updates the first one checked, in the order name, last name, position,
                    // company.
                    if (id == idName) {
                        setName_search(removeDiacriticalMarks(value));
                    } else if (id == idLastName) {
                        setLast_name_search(removeDiacriticalMarks(value));
                    } else if (id == idPosition) {
                        setPosition_search(value);
                    } else if (id == idCompany) {
                        setCompany_search(value);
                    }
                }

            }

        }
        // The deduplicated entries are stored as one JSON string; getJoinArrayList parses it back
        // on every dynamic-field lookup.
        setFields(gson.toJson(joins));

        setId(idN);
        setName(nam);
        setDeactivated(deactiv);
        setLastname(lastname);
        setPosition(position);
        setCompany(company);
        setImg(img);
        setRole(rol);
        setDescription(desc);
        setWeb(web);
        setLinkedin(linked);
        setTwitter(tw);
        setFacebook(fb);
        setBehance(beh);
        setYoutube(yout);
        setContactmail(contact);
        setInstagram(inst);
        setVip(vip);
        setSponsor(spons);
        setSpeaker(spea);
        setExhibitor(exhib);
        // Favorite state and num_att are not in the server object and always start at 0 here.
        setFavorite(0);
        setNote("");
        setSoundCloud(sound);
        setOrder(order);
        setScore(score);
        setIsOrganizer(organ);

        // ArrayList.toString gives "[3, 7]", and removing the spaces stores "[3,7]"; an empty
        // subrole array is stored as "[]".
        setSubroles(auxSub.toString().replace(" ", ""));

        setSponsor_category(sponsor_category);
        setPerms_leads(perms_lead_scaner);
        setNum_att(0);
        setOrden(orden);
        setNetworking(networking);
        setUser_exhibitor(user_exhibitor);
        setStand(stand);
        setPhone(phone);
        setRegister_validated(register_validated);
        setStatus(status);

        setNote(att.getString("note"));
    }

    public int getComplete() {
        return complete;
    }

    public void setComplete(int complete) {
        this.complete = complete;
    }

    public int getMe() {
        return me;
    }

    public void setMe(int me) {
        this.me = me;
    }

    public int getAvailable() {
        return available;
    }

    public void setAvailable(int available) {
        this.available = available;
    }

    public int getNum_meetings_max() {
        return num_meetings_max;
    }

    public void setNum_meetings_max(int num_meetings_max) {
        this.num_meetings_max = num_meetings_max;
    }

    public int getNum_meetings_used() {
        return num_meetings_used;
    }

    public void setNum_meetings_used(int num_meetings_used) {
        this.num_meetings_used = num_meetings_used;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getRegister_validated() {
        return register_validated;
    }

    public void setRegister_validated(int register_validated) {
        this.register_validated = register_validated;
    }

    public String getDni() {
        return dni;
    }

    public void setDni(String dni) {
        this.dni = dni;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getStand() {
        return stand;
    }

    public void setStand(String stand) {
        this.stand = stand;
    }

    public int getUser_exhibitor() {
        return user_exhibitor;
    }

    public void setUser_exhibitor(int user_exhibitor) {
        this.user_exhibitor = user_exhibitor;
    }

    public int getNetworking() {
        return networking;
    }

    public void setNetworking(int networking) {
        this.networking = networking;
    }

    public String getName_search() {
        return name_search;
    }

    public void setName_search(String name_search) {
        this.name_search = name_search;
    }

    public String getLast_name_search() {
        return last_name_search;
    }

    public void setLast_name_search(String last_name_search) {
        this.last_name_search = last_name_search;
    }

    public String getPosition_search() {
        return position_search;
    }

    public void setPosition_search(String position_search) {
        this.position_search = position_search;
    }

    public String getCompany_search() {
        return company_search;
    }

    public void setCompany_search(String company_search) {
        this.company_search = company_search;
    }

    public int getIsOrganizer() {
        return isOrganizer;
    }

    public void setIsOrganizer(int isOrganizer) {
        this.isOrganizer = isOrganizer;
    }

    public int getSponsor_category() {
        return sponsor_category;
    }

    public void setSponsor_category(int sponsor_category) {
        this.sponsor_category = sponsor_category;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public int getNoRead() {
        return noRead;
    }

    public void setNoRead(int noRead) {
        this.noRead = noRead;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getSubroles() {
        return subroles;
    }

    public void setSubroles(String subroles) {
        this.subroles = subroles;
    }

    public int getDeactivated() {
        return deactivated;
    }

    public void setDeactivated(int deactivated) {
        this.deactivated = deactivated;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setSoundCloud(String soundCloud) {
        this.soundCloud = soundCloud;
    }

    public int getId() {
        return id;
    }

    public int getEvent() {
        return event;
    }

    public int getRole() {
        return role;
    }

    public int getVip() {
        return isVip;
    }

    public int getSponsor() {
        return isSponsor;
    }

    public int getSpeaker() {
        return isSpeaker;
    }

    public int getExhibitor() {
        return isExhibitor;
    }

    /**
     * Favourite state is read from preferences on every call: the stored string is split on commas
     * and this id is compared as text. With "4,15,22" stored, id 15 gives 1 and id 5 gives 0,
     * because whole entries are compared rather than substrings.
     */
    public int getFavorite(Context context) {
        List<String> fav = Arrays.asList(PreferencesFavs.getFavAttendees(context).split(","));
        if (fav.contains(String.valueOf(id))) return 1;
        return 0;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public void setLinkedin(String linkedin) {
        this.linkedin = linkedin;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public void setBehance(String behance) {
        this.behance = behance;
    }

    public void setYoutube(String youtube) {
        this.youtube = youtube;
    }

    public void setContactmail(String contactmail) {
        this.contactmail = contactmail;
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }

    public void setVip(int is_vip) {
        this.isVip = is_vip;
    }

    public void setSponsor(int is_sponsor) {
        this.isSponsor = is_sponsor;
    }

    public void setSpeaker(int is_speaker) {
        this.isSpeaker = is_speaker;
    }

    public void setExhibitor(int is_exhibitor) {
        this.isExhibitor = is_exhibitor;
    }

    public void setFavorite(int is_favorite) {
        this.isFavorite = is_favorite;
    }

    public int getPerms_leads() {
        return perms_leads;
    }

    public void setPerms_leads(int perms_leads) {
        this.perms_leads = perms_leads;
    }

    public String getQr_public() {
        return qr_public;
    }

    public void setQr_public(String qr_public) {
        this.qr_public = qr_public;
    }

    public String getFields() {
        return fields;
    }

    public void setFields(String fields) {
        this.fields = fields;
    }

    /**
     * Reverses the format written by the JSON constructor, and expects subroles to have been set.
     * "[3,7]" becomes "3,7" and then [3, 7]; "[]" becomes "", whose split yields one empty piece
     * that is skipped, giving an empty list. Any non-numeric piece makes parseInt throw.
     */
    public ArrayList<Integer> getSubrolesArray() {
        String[] s = getSubroles().replace("[", "")
                .replace("]", "").trim().split(",");

        ArrayList<Integer> arrayList = new ArrayList<>();
        for (String roles : s) {
            if (!roles.equals("")) arrayList.add(Integer.parseInt(roles));
        }
        return arrayList;
    }

    /**
     * The getters taking a Context all go through getString or getDynamicField, so a dynamic field
     * with the matching ref takes priority over the fixed attribute.
     */
    public String getImg(Context context) {
        return getString("img", img, context);
    }

    public String getName(Context context) {
        return getString("name", name, context);
    }

    public String getLastName(Context context) {
        return getString("last_name", lastname, context);
    }

    public String getCompany(Context context) {
        return getString("company", company, context);
    }

    public String getPosition(Context context) {
        return getString("position", position, context);
    }

    public String getContactmail(Context context) {
        return getString("contact_mail", contactmail, context);
    }

    /**
     * Country, city and province come only from dynamic fields and yield "" when the attendee has
     * no matching entry.
     */
    public String getCountry(Context context) {
        return getDynamicField("country", context);
    }

    public String getCity(Context context) {
        return getDynamicField("city", context);
    }

    public String getProvince(Context context) {
        return getDynamicField("province", context);
    }

    public String getWeb(Context context) {
        return getString("web", web, context);
    }

    public String getDescription(Context context) {
        return getString("description", description, context);
    }

    public String getLinkedin(Context context) {
        return getString("linkedin", linkedin, context);
    }

    public String getTwitter(Context context) {
        return getString("twitter", twitter, context);
    }

    public String getFacebook(Context context) {
        return getString("facebook", facebook, context);
    }

    public String getInstagram(Context context) {
        return getString("instagram", instagram, context);
    }

    public String getYoutube(Context context) {
        return getString("youtube", youtube, context);
    }

    public String getSoundCloud(Context context) {
        return getString("soundcloud", soundCloud, context);
    }

    public String getBehance(Context context) {
        return getString("behance", behance, context);
    }

    // Prefers the dynamic field value for the ref, falling back to the attribute
    public String getString(String field, String attribute, Context context) {
        String s = getDynamicField(field, context);
        field.equals("img");
        // If the fixed name is "Ana" and the attendee has a dynamic field with ref "name" and
        // value "Anna", this returns "Anna"; with no such field, or with an empty value, it
        // returns "Ana".
        return s.equals("") ? attribute : s;
    }

    /**
     * Parses the fields string into a fresh list on each call, so changes made to the returned
     * Join objects do not alter the stored fields. A null result from Gson becomes an empty list,
     * so callers can always iterate it.
     */
    public ArrayList<Join> getJoinArrayList() {
        ArrayList<Join> joins = GsonSingleton.getInstance().fromJson(getFields(), new TypeToken<ArrayList<Join>>() {
        }.getType());
        return joins == null ? new ArrayList<>() : joins;
    }

    /**
     * Walks the attendee's entries in stored order and looks up each one's global definition
     * through Join.equals; the first entry whose definition has the requested ref supplies the
     * value. Entries with no global definition are ignored, and "" means no match was found.
     */
    public String getDynamicField(String ref, Context context) {
        ArrayList<Join> globalJoins = DynamicFieldsSingleton.getInstance(context);

        for (Join join : getJoinArrayList()) {
            if (globalJoins.contains(join)) {
                Join j = globalJoins.get(globalJoins.indexOf(join));
                if (j.getRef().equals(ref)) {
                    return join.getValue();
                }
            }
        }

        return "";
    }

    /**
     * Returns the display value of the first attendee entry whose global definition is marked main
     * (is_main 1). An empty JoinMain is returned when no global definitions are loaded or no main
     * field applies.
     */
    public JoinMain getMain(Context context) {
        ArrayList<Join> globalJoins = DynamicFieldsSingleton.getInstance(context);

        if (globalJoins == null) return new JoinMain();

        for (Join join : getJoinArrayList()) {
            if (globalJoins.contains(join)) {
                Join j = globalJoins.get(globalJoins.indexOf(join));
                if (j.getIs_main() == 1) {
                    // Type 2 stores one option id as the value. If no option id matches, nothing
                    // is returned here and the loop moves on to the attendee's next entry.
                    if (j.getType() == 2) {
                        // Single choice: the value holds the selected option id
                        for (JoinOption joinOption : j.getJoinOptions()) {
                            if (String.valueOf(joinOption.getId()).equals(join.getValue())) {
                                return new JoinMain(joinOption.getValue(), joinOption.getColor());
                            }
                        }
                    } else if (j.getType() == 6) {
                        // Multiple choice: the value holds comma-separated option ids
                        String[] split = join.getValue().split(",");
                        ArrayList<String> list = new ArrayList<>();
                        for (int i = 0; i < split.length; i++) {
                            String valueID = split[i];
                            for (JoinOption joinOption : j.getJoinOptions()) {
                                // Empty pieces, such as those left by a trailing comma, are
                                // skipped; any other piece must be numeric, or Integer.valueOf
                                // throws NumberFormatException.
                                if (!valueID.equals("") && joinOption.getId() == Integer.valueOf(valueID)) {
                                    list.add(joinOption.getValue());
                                }
                            }
                        }
                        // Option labels are joined in the order of the stored ids, with no colour.
                        // A value "3,5" whose options are labelled Red and Blue gives "Red, Blue";
                        // if no ids match, the text is empty.
                        return new JoinMain(TextUtils.join(", ", list), "");
                    } else {
                        // Any other field type shows its stored value as-is, with no colour.
                        return new JoinMain(join.getValue(), "");
                    }
                }
            }
        }

        return new JoinMain();
    }

    /**
     * Searches every multiple-choice (type 6) field the attendee has, in stored order, and returns
     * the label of the first option whose id equals idOption. The attendee's own value for that
     * field is not consulted. An empty JoinMain is returned when nothing matches.
     */
    public JoinMain getMultichoice(Context context, int idJoin, int idOption) {
        ArrayList<Join> globalJoins = DynamicFieldsSingleton.getInstance(context);

        if (globalJoins == null) {
            return new JoinMain();
        }

        for (Join join : getJoinArrayList()) {
            if (globalJoins.contains(join)) {
                Join j = globalJoins.get(globalJoins.indexOf(join));

                if (j.getType() == 6) {
                    for (JoinOption option : j.getJoinOptions()) {
                        if (option.getId() == idOption) {
                            return new JoinMain(option.getValue(), "");
                        }
                    }
                }

            }
        }

        return new JoinMain();
    }


    /**
     * Resolves the field with global id idJoin, whether or not it is marked main. Single choice
     * (type 2) maps the stored option id to its label and colour; every other type, including
     * multiple choice, returns the raw stored value. An empty JoinMain means the attendee lacks
     * the field, or a single-choice value matched no option.
     */
    public JoinMain getNotMain(Context context, int idJoin) {
        ArrayList<Join> globalJoins = DynamicFieldsSingleton.getInstance(context);

        if (globalJoins == null) return new JoinMain();

        for (Join join : getJoinArrayList()) {
            if (globalJoins.contains(join)) {
                Join j = globalJoins.get(globalJoins.indexOf(join));
                if (j.getId() == idJoin) {
                    if (j.getType() == 2) {
                        for (JoinOption joinOption : j.getJoinOptions()) {
                            if (String.valueOf(joinOption.getId()).equals(join.getValue())) {
                                return new JoinMain(joinOption.getValue(), joinOption.getColor());
                            }
                        }
                    } else {
                        return new JoinMain(join.getValue(), "");
                    }
                }
            }
        }

        return new JoinMain();
    }


    /**
     * Returns the global definition, not the attendee's own entry, for field idJoin when the
     * attendee has that field. It returns null when the attendee lacks the field or no global
     * definitions are loaded.
     */
    public Join isAtProfile(int idJoin, Context context) {
        ArrayList<Join> globalJoins = DynamicFieldsSingleton.getInstance(context);

        if (globalJoins == null) return null;

        for (Join join : getJoinArrayList()) {
            if (globalJoins.contains(join)) {
                Join j = globalJoins.get(globalJoins.indexOf(join));
                if (j.getId() == idJoin) {
                    return j;
                }
            }
        }

        return null;
    }

    /**
     * Builds the list of dynamic fields to display on this attendee's profile, each carrying its
     * value and copied definition metadata, then sorts it with SortJoin.
     */
    public ArrayList<Join> getAtProfile(Context context) {
        // The logged-in user's id is stored as text in preferences; a non-numeric value makes
        // parseInt throw, so this method needs a numeric id to be saved.
        int myId = Integer.parseInt(PreferencesNorralix.getId(context));
        ArrayList<Join> profiles = new ArrayList<>();

        for (Join join : getJoinArrayList()) {
            Join j = isAtProfile(join.getId(), context);
            // Only fields whose definition has at_profile set to 1 are candidates.
            if (j != null && j.getAt_profile() == 1) {
                // Private fields are shown only when this attendee is the logged-in user; a
                // non-private field is shown to anyone.
                if (j.getIs_private() != 1 || getId() == myId) {
                    // Empty values are dropped, and so are fields with the refs img, name,
                    // last_name and description, which the dedicated getters above already expose.
                    if (!join.getValue().equals("") &&
                            !j.getRef().equals("img") &&
                            !j.getRef().equals("name") &&
                            !j.getRef().equals("last_name") &&
                            !j.getRef().equals("description")) {
                        // The definition's title, ref, type, privacy and sort values are copied
                        // onto the attendee's entry, so one object carries both the value and what
                        // SortJoin and the display need. Because getJoinArrayList returns fresh
                        // objects, this does not change the stored fields string.
                        join.setTitle(j.getTitle());
                        join.setRef(j.getRef());
                        join.setType(j.getType());
                        join.setIs_private(j.getIs_private());
                        join.setSort(j.getSort());
                        profiles.add(join);
                    }
                }
            }
        }
        Collections.sort(profiles, new SortJoin());

        return profiles;
    }


    /**
     * Equality compares only id, so list operations such as contains or indexOf on attendees treat
     * any two objects with the same id as the same attendee.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;

        if (obj instanceof Attendee) {
            Attendee attendee = (Attendee) obj;
            return this.id == attendee.id;
        }

        return false;
    }

    public int getNum_att() {
        return num_att;
    }

    public void setNum_att(int num_att) {
        this.num_att = num_att;
    }

    public int getOrden() {
        return orden;
    }

    public void setOrden(int orden) {
        this.orden = orden;
    }

    /**
     * NFD splits accented letters into a base letter plus combining marks, and the regex removes
     * those marks. "José Müller" becomes "Jose Muller"; characters with no decomposition, such as
     * "ø", are left unchanged.
     */
    public static String removeDiacriticalMarks(String string) {
        return Normalizer.normalize(string, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /**
     * Table and column names for storing attendees. Several differ from the field names, such as
     * lastname, orderTime, orderAZ and dynamic_fields, so storage code must use these constants
     * instead of field names.
     */
    public static final String TABLE_NAME = "Attendee";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_EVENT = "event";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_APELLIDO = "lastname";
    public static final String COLUMN_COMPANY = "company";
    public static final String COLUMN_POSITION = "position";
    public static final String COLUMN_IMG = "img";

    public static final String NUM_ATT = "num_att";
    public static final String COLUMN_ROLE = "role";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_WEB = "web";
    public static final String COLUMN_LINKEDIN = "linkedin";
    public static final String COLUMN_TWITTER = "twitter";
    public static final String COLUMN_FACEBOOK = "facebook";
    public static final String COLUMN_INSTAGRAM = "instagram";
    public static final String COLUMN_CONTACTMAIL = "contactmail";
    public static final String COLUMN_STAND = "stand";
    public static final String COLUMN_YOUTUBE = "youtube";
    public static final String COLUMN_SOUNDCLOUD = "soundcloud";
    public static final String COLUMN_BEHANCE = "behance";

    public static final String COLUMN_IS_VIP = "is_vip";
    public static final String COLUMN_IS_SPONSOR = "is_sponsor";
    public static final String COLUMN_IS_SPEAKER = "is_speaker";
    public static final String COLUMN_IS_EXHIBITOR = "is_exhibitor";
    public static final String COLUMN_IS_FAVORITE = "is_favorite";
    public static final String COLUMN_NO_READ = "noRead";
    public static final String COLUMN_IS_ORGANIZER = "is_organizer";
    /**
     * The order field maps to the column "orderTime" and orden maps to "orderAZ"; the two must not
     * be swapped when reading or writing rows.
     */
    public static final String COLUMN_ORDER = "orderTime";
    public static final String COLUMN_SCORE = "score";
    public static final String COLUMN_SUBROLES = "subroles";
    public static final String COLUMN_DEACTIVATED = "deactivated";
    public static final String COLUMN_NOTE = "note";

    public static final String COLUMN_IS_PERMS_LEADS = "perms_leads";
    public static final String COLUMN_USER_EXHIBITOR = "user_exhibitor";
    public static final String COLUMN_NETWORKING = "networking";

    public static final String COLUMN_ORDEN = "orderAZ";

    public static final String COLUMN_NAME_SEARCH = "name_search";
    public static final String COLUMN_LAST_NAME_SEARCH = "last_name_search";
    public static final String COLUMN_POSITION_SEARCH = "position_search";
    public static final String COLUMN_COMPANY_SEARCH = "company_search";
    /**
     * This column pairs with the fields string, the JSON array produced in the constructor and
     * parsed by getJoinArrayList.
     */
    public static final String COLUMN_DYNAMIC_FIELDS = "dynamic_fields";
    public static final String COLUMN_QR_PUBLIC = "qr_public";

    public static final String COLUMN_SPONSOR_CATEGORY = "sponsor_category";

    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_REGISTER_VALIDATION = "register_validated";


    public static final String COLUMN_DNI = "dni";
    public static final String COLUMN_PHONE = "phone";


}
