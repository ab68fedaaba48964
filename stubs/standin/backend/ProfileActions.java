// Stand-in for the event backend (see EventBackend): attendees, their dynamic fields and joining.
package standin.backend;

import static standin.backend.Store.integer;
import static standin.backend.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * attendee_get_my, attendee_get_news, attendee_get_ids, attendee_get_last_profile,
 * attendee_get_qr_public, field_get_event, field_update, field_update_join, basic_join,
 * user_unlink_linkedin.
 *
 * An attendee row {user,event,status,register_validated,admin,terms_accepted,qr,updated,fields
 * [{id,value}],...} is a user's entry in an event; its id in replies is the user id. The field
 * definitions ("fields" rows of the event) say by their ref which values are the name, last name,
 * position, company, photo and so on. Status: 0 invited, not joined yet, 1 pending
 * (register_validated 0 waiting, 1 must fill the join form, 2 rejected), 2 pending, 3 joined.
 */
final class ProfileActions {

    private static final List<String> ATTENDEE_TEXTS = List.of("description", "web", "linkedin", "twitter",
            "facebook", "behance", "youtube", "soundcloud", "contactmail", "instagram", "stand");
    private static final List<String> ATTENDEE_INTS = List.of("deactivated", "role", "is_vip", "is_sponsor",
            "is_speaker", "is_exhibitor", "is_organizer", "score", "order", "sponsor_category",
            "perms_lead_scanner", "orden", "user_exhibitor", "register_validated", "status");
    /** Attendee keys whose value is the field with that ref. */
    private static final List<String> REF_KEYS = List.of("name", "last_name", "position", "company", "img", "phone");
    private static final List<String> LAST_PROFILE_REFS = List.of("name", "last_name", "position", "company",
            "img", "city", "country", "dni", "phone");
    private static final List<String> FIELD_TEXTS = List.of("title", "ref", "placeholder", "value_text", "description");
    private static final List<String> FIELD_INTS = List.of("type", "required", "is_filter", "is_main", "at_join",
            "at_edit_profile", "at_profile", "at_import", "at_onsite", "at_register");
    /** Field types whose values are uploads: 4 photo (JPEG), 10 file (PDF). */
    private static final int TYPE_PHOTO = 4;
    private static final int TYPE_FILE = 10;
    /** The value the join form sends for a photo it did not change. */
    private static final String KEEP_PHOTO = "attendee_image";
    private static final int JOINED = 3;

    private ProfileActions() {
    }

    static void register(Map<String, Action> actions) {
        actions.put("attendee_get_my", ProfileActions::getMy);
        actions.put("attendee_get_news", ProfileActions::news);
        actions.put("attendee_get_ids", ProfileActions::ids);
        actions.put("attendee_get_last_profile", ProfileActions::lastProfile);
        actions.put("attendee_get_qr_public", ProfileActions::qrPublic);
        actions.put("field_get_event", ProfileActions::fields);
        actions.put("field_update", ProfileActions::update);
        actions.put("field_update_join", ProfileActions::join);
        actions.put("basic_join", ProfileActions::join);
        actions.put("user_unlink_linkedin", ProfileActions::unlinkLinkedin);
    }

    /** The user's attendee row at the event, or null. */
    static JsonObject attendee(Store store, int user, int event) {
        return store.first("attendees", row -> integer(row, "user") == user && integer(row, "event") == event);
    }

    /** The user's value of a field, "" when unset. */
    static String value(JsonObject attendee, int field) {
        if (attendee == null || !attendee.has("fields")) {
            return "";
        }
        for (JsonElement entry : attendee.getAsJsonArray("fields")) {
            if (integer(entry.getAsJsonObject(), "id") == field) {
                return text(entry.getAsJsonObject(), "value");
            }
        }
        return "";
    }

    private static void setValue(JsonObject attendee, int field, String value) {
        if (!attendee.has("fields")) {
            attendee.add("fields", new JsonArray());
        }
        JsonArray fields = attendee.getAsJsonArray("fields");
        for (JsonElement entry : fields) {
            if (integer(entry.getAsJsonObject(), "id") == field) {
                entry.getAsJsonObject().addProperty("value", value);
                return;
            }
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("id", field);
        entry.addProperty("value", value);
        fields.add(entry);
    }

    /** The event's field ids by ref (the first field with each ref). */
    private static Map<String, Integer> refs(Store store, int event) {
        Map<String, Integer> refs = new HashMap<>();
        for (JsonObject field : store.select("fields", Store.eq("event", event))) {
            refs.putIfAbsent(text(field, "ref"), integer(field, "id"));
        }
        return refs;
    }

    private static String valueByRef(JsonObject attendee, Map<String, Integer> refs, String ref) {
        return refs.containsKey(ref) ? value(attendee, refs.get(ref)) : "";
    }

    /** Whether the caller is in the event: total 0/1, result with the status and own field values. */
    private static JsonObject getMy(Call call) {
        Integer caller = call.caller();
        if (caller == null) {
            throw new Fault(Fault.INVALID_TOKEN, "Invalid token").with("total", 0);
        }
        JsonObject row = attendee(call.store, caller, call.event());
        JsonObject reply = Reply.ok();
        reply.addProperty("total", row == null ? 0 : 1);
        if (row != null) {
            JsonObject user = call.store.first("users", Store.eq("id", caller));
            JsonObject result = new JsonObject();
            result.addProperty("status", integer(row, "status"));
            result.addProperty("register_validated", integer(row, "register_validated"));
            result.addProperty("admin", integer(row, "admin"));
            result.addProperty("terms_accepted", integer(row, "terms_accepted"));
            result.addProperty("id_linkedin", user == null ? "" : text(user, "id_linkedin"));
            result.add("fields", row.has("fields") ? row.get("fields").deepCopy() : new JsonArray());
            reply.add("result", result);
        }
        return reply;
    }

    /** An attendee as the app's Attendee model reads it; note is the caller's own note on them. */
    private static JsonObject view(Store store, JsonObject row, Map<String, Integer> refs, int caller) {
        int user = integer(row, "user");
        int event = integer(row, "event");
        JsonObject attendee = new JsonObject();
        attendee.addProperty("id", user);
        ATTENDEE_TEXTS.forEach(key -> attendee.addProperty(key, text(row, key)));
        ATTENDEE_INTS.forEach(key -> attendee.addProperty(key, integer(row, key)));
        REF_KEYS.forEach(key -> attendee.addProperty(key, valueByRef(row, refs, key)));
        attendee.addProperty("networking", "2".equals(valueByRef(row, refs, "networking")) ? 2 : 1);
        attendee.add("subroles", row.has("subroles") ? row.get("subroles").deepCopy() : new JsonArray());
        attendee.add("fields", row.has("fields") ? row.get("fields").deepCopy() : new JsonArray());
        JsonObject note = store.first("notes", r -> integer(r, "user") == caller && integer(r, "event") == event
                && integer(r, "id_user") == user);
        attendee.addProperty("note", note == null ? "" : text(note, "note"));
        return attendee;
    }

    /** The event's attendees changed since "date" (all when it is empty); date_host is the next date. */
    private static JsonObject news(Call call) {
        String now = Store.now();
        Integer caller = call.caller();
        if (caller == null) {
            throw new Fault(Fault.INVALID_TOKEN, "Invalid token").with("date_host", now);
        }
        String since = call.param("date");
        Map<String, Integer> refs = refs(call.store, call.event());
        JsonObject reply = Reply.results(call.store.select("attendees", Store.eq("event", call.event())).stream()
                .filter(row -> since.isEmpty() || text(row, "updated").compareTo(since) >= 0)
                .map(row -> view(call.store, row, refs, caller)).collect(Collectors.toList()));
        reply.addProperty("date_host", now);
        return reply;
    }

    /** The ids of the event's attendees. */
    private static JsonObject ids(Call call) {
        call.requireCaller();
        JsonArray results = new JsonArray();
        call.store.select("attendees", Store.eq("event", call.event())).forEach(row -> results.add(integer(row, "user")));
        JsonObject reply = Reply.ok();
        reply.addProperty("total", results.size());
        reply.add("results", results);
        return reply;
    }

    /** The caller's profile at the other event they were last updated in; error 3 when there is none. */
    private static JsonObject lastProfile(Call call) {
        Integer caller = call.caller();
        if (caller == null) {
            throw new Fault(Fault.INVALID_TOKEN, "Invalid token").with("result", new JsonObject());
        }
        JsonObject row = call.store.select("attendees", r -> integer(r, "user") == caller && integer(r, "event") != call.event())
                .stream().max(Comparator.comparing(r -> text(r, "updated"))).orElse(null);
        if (row == null) {
            throw new Fault(3, "No previous profile").with("result", new JsonObject());
        }
        Map<String, Integer> refs = refs(call.store, integer(row, "event"));
        JsonObject result = new JsonObject();
        result.addProperty("id", caller);
        result.addProperty("event", integer(row, "event"));
        LAST_PROFILE_REFS.forEach(ref -> result.addProperty(ref, valueByRef(row, refs, ref)));
        JsonObject reply = Reply.ok();
        reply.add("result", result);
        return reply;
    }

    /** The text of the caller's public QR code at the event (the one a lead scanner reads). */
    private static JsonObject qrPublic(Call call) {
        Integer caller = call.caller();
        JsonObject row = caller == null ? null : attendee(call.store, caller, call.event());
        if (row == null) {
            throw new Fault(caller == null ? Fault.INVALID_TOKEN : 3, caller == null ? "Invalid token" : "Not in this event")
                    .with("result", new JsonObject());
        }
        if (text(row, "qr").isEmpty()) {
            row.addProperty("qr", call.store.randomHex(12));
        }
        JsonObject result = new JsonObject();
        result.addProperty("qr", text(row, "qr"));
        JsonObject reply = Reply.ok();
        reply.add("result", result);
        return reply;
    }

    /** The event's field definitions; value is the caller's own value ("" without a token). */
    private static JsonObject fields(Call call) {
        Integer caller = call.caller();
        JsonObject mine = caller == null ? null : attendee(call.store, caller, call.event());
        return Reply.results(call.store.select("fields", Store.eq("event", call.event())).stream().map(field -> {
            JsonObject join = new JsonObject();
            join.addProperty("id", integer(field, "id"));
            FIELD_TEXTS.forEach(key -> join.addProperty(key, text(field, key)));
            FIELD_INTS.forEach(key -> join.addProperty(key, integer(field, key)));
            if (field.has("is_private")) {
                join.addProperty("is_private", integer(field, "is_private"));
            }
            join.add("options", field.has("options") ? field.get("options").deepCopy() : new JsonArray());
            join.addProperty("value", value(mine, integer(field, "id")));
            return join;
        }).collect(Collectors.toList()));
    }

    private static JsonArray parseFields(Call call) {
        try {
            return JsonParser.parseString(call.param("fields")).getAsJsonArray();
        } catch (JsonParseException | IllegalStateException e) {
            throw new Fault(2, "Invalid fields");
        }
    }

    /**
     * Stores the values sent [{id,value}] in the attendee row. Photo and file values are base64
     * uploads, kept and replaced by their URL; KEEP_PHOTO keeps the current photo, or takes the one
     * of the profile given (join). Returns the new photo URL, "" when no photo was sent.
     */
    private static String applyFields(Call call, JsonObject row, JsonArray values, JsonObject profile) {
        Map<Integer, JsonObject> fields = call.store.select("fields", Store.eq("event", call.event())).stream()
                .collect(Collectors.toMap(field -> integer(field, "id"), field -> field));
        String photo = "";
        for (JsonElement element : values) {
            int id = integer(element.getAsJsonObject(), "id");
            String value = text(element.getAsJsonObject(), "value");
            JsonObject field = fields.get(id);
            if (field == null) {
                continue;
            }
            int type = integer(field, "type");
            if (type == TYPE_PHOTO && value.equals(KEEP_PHOTO)) {
                value = profile == null ? value(row, id) : valueByRef(profile, refs(call.store, integer(profile, "event")), "img");
            } else if ((type == TYPE_PHOTO || type == TYPE_FILE) && !value.isEmpty() && !value.startsWith("http")) {
                value = upload(call, value, type == TYPE_PHOTO ? "jpg" : "pdf");
            }
            if (type == TYPE_PHOTO && text(field, "ref").equals("img")) {
                photo = value;
            }
            setValue(row, id, value);
        }
        row.addProperty("updated", Store.now());
        return photo;
    }

    static String upload(Call call, String base64, String extension) {
        try {
            return call.fileUrl(call.store.saveFile(Base64.getMimeDecoder().decode(base64), extension));
        } catch (IllegalArgumentException e) {
            throw new Fault(2, "Invalid file");
        }
    }

    /** Saves the caller's profile fields (reply: the new photo URL), or links a LinkedIn id (5 = in use). */
    private static JsonObject update(Call call) {
        int caller = call.requireCaller();
        JsonObject row = attendee(call.store, caller, call.event());
        if (row == null) {
            throw new Fault(3, "Not in this event");
        }
        JsonObject reply = Reply.ok();
        if (call.has("id_linkedin")) {
            String linkedin = call.param("id_linkedin");
            if (call.store.first("users", user -> text(user, "id_linkedin").equals(linkedin) && integer(user, "id") != caller) != null) {
                throw new Fault(5, "LinkedIn account linked to another user");
            }
            call.store.first("users", Store.eq("id", caller)).addProperty("id_linkedin", linkedin);
            reply.addProperty("photo", "");
        } else {
            reply.addProperty("photo", applyFields(call, row, parseFields(call), null));
        }
        return reply;
    }

    /**
     * Joins the caller to the event (status 3), with the fields sent (field_update_join) or the
     * values of the profile at event "ef" (basic_join). An invited caller (status 0) or one who had
     * to fill the join form (status 1, register_validated 1) becomes joined; others keep their
     * status.
     */
    private static JsonObject join(Call call) {
        int caller = call.requireCaller();
        EventActions.event(call.store, call.event());
        JsonObject profile = attendee(call.store, caller, call.intParam("ef"));
        JsonObject row = attendee(call.store, caller, call.event());
        if (row == null) {
            row = new JsonObject();
            row.addProperty("user", caller);
            row.addProperty("event", call.event());
            row.addProperty("status", JOINED);
            row.addProperty("qr", call.store.randomHex(12));
            call.store.insert("attendees", row);
        } else if (integer(row, "status") == 0 || (integer(row, "status") == 1 && integer(row, "register_validated") == 1)) {
            row.addProperty("status", JOINED);
        }
        row.addProperty("terms_accepted", 1);
        if (call.has("fields")) {
            applyFields(call, row, parseFields(call), profile);
        } else {
            copyProfile(call.store, row, profile);
        }
        return Reply.ok();
    }

    /** Copies the values of the profile's fields into the row's fields with the same refs. */
    private static void copyProfile(Store store, JsonObject row, JsonObject profile) {
        if (profile != null) {
            Map<String, Integer> from = refs(store, integer(profile, "event"));
            refs(store, integer(row, "event")).forEach((ref, id) -> {
                if (!ref.isEmpty() && from.containsKey(ref)) {
                    setValue(row, id, value(profile, from.get(ref)));
                }
            });
        }
        row.addProperty("updated", Store.now());
    }

    private static JsonObject unlinkLinkedin(Call call) {
        int caller = call.requireCaller();
        call.store.first("users", Store.eq("id", caller)).addProperty("id_linkedin", "");
        return Reply.ok();
    }
}
