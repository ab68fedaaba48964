// Stand-in for the event backend (see EventBackend): small helpers the feature groups share.
package standin.backend;

import static standin.backend.Store.integer;
import static standin.backend.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/** Row copies, lookups by id, reply shapes and attendee values by field ref. */
final class Rows {

    private Rows() {
    }

    /** Copies of the event's rows of a table, without their "event" key, in table order. */
    static List<JsonObject> ofEvent(Store store, String table, int event) {
        return store.select(table, Store.eq("event", event)).stream()
                .map(row -> EventActions.without(row, Set.of("event"))).collect(Collectors.toList());
    }

    /** The event's row of a table with this id; the fault (code, name) when there is none. */
    static JsonObject byId(Store store, String table, int id, int event, int code, String name) {
        JsonObject row = store.first(table, r -> integer(r, "id") == id && integer(r, "event") == event);
        if (row == null) {
            throw new Fault(code, name);
        }
        return row;
    }

    /**
     * The caller behind the token; for none, error 1 carrying the keys given (key, value pairs)
     * that the action's parsers read before they look at the error.
     */
    static int caller(Call call, Object... pairs) {
        Integer caller = call.caller();
        if (caller == null) {
            Fault fault = new Fault(Fault.INVALID_TOKEN, "Invalid token");
            row(pairs).entrySet().forEach(entry -> fault.with(entry.getKey(), entry.getValue()));
            throw fault;
        }
        return caller;
    }

    /** A new row from key, value pairs (values: Integer, String or JsonElement). */
    static JsonObject row(Object... pairs) {
        JsonObject row = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value instanceof Number) {
                row.addProperty((String) pairs[i], (Number) value);
            } else if (value instanceof JsonElement) {
                row.add((String) pairs[i], (JsonElement) value);
            } else {
                row.addProperty((String) pairs[i], String.valueOf(value));
            }
        }
        return row;
    }

    /** An A success with "result". */
    static JsonObject result(JsonElement result) {
        JsonObject reply = Reply.ok();
        reply.add("result", result);
        return reply;
    }

    /** The row's array under the key, empty when it has none. */
    static JsonArray array(JsonObject row, String key) {
        JsonElement value = row.get(key);
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }

    /** Whether the row's array under the key holds the int. */
    static boolean holds(JsonObject row, String key, int value) {
        for (JsonElement element : array(row, key)) {
            if (element.getAsInt() == value) {
                return true;
            }
        }
        return false;
    }

    /** The param parsed as a JSON array; error 2 when it is not one. */
    static JsonArray jsonArray(Call call, String param) {
        try {
            return JsonParser.parseString(call.param(param)).getAsJsonArray();
        } catch (JsonParseException | IllegalStateException e) {
            throw new Fault(2, "Invalid " + param);
        }
    }

    /** The user's value at the event of the first field with this ref, "" when there is none. */
    static String profile(Store store, int user, int event, String ref) {
        JsonObject field = store.first("fields", f -> integer(f, "event") == event && text(f, "ref").equals(ref));
        return field == null ? "" : ProfileActions.value(ProfileActions.attendee(store, user, event), integer(field, "id"));
    }

    /** Whether the user is a joined attendee (status 3) of the event. */
    static boolean joined(Store store, int user, int event) {
        JsonObject attendee = ProfileActions.attendee(store, user, event);
        return attendee != null && integer(attendee, "status") == 3;
    }

    /** A time as "HH:MM:SS" ("09:30" becomes "09:30:00"). */
    static String seconds(String time) {
        String trimmed = time.trim();
        return trimmed.length() == 5 ? trimmed + ":00" : trimmed;
    }
}
