// Stand-in for the event backend (see EventBackend): favourites (favorites.php).
package standin.backend;

import static standin.backend.Store.integer;
import static standin.backend.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/**
 * get_all, set, set_list. Favourites are rows {user,event,type,content}; content is the id of the
 * item.
 */
final class FavoriteActions {

    /** The types the app reads; each is in the reply even when empty. */
    private static final List<String> TYPES = List.of("attendee", "speaker", "sponsor", "exhibitor", "product", "session");

    private FavoriteActions() {
    }

    static void register(Map<String, Action> actions) {
        actions.put("get_all", FavoriteActions::getAll);
        actions.put("set", FavoriteActions::set);
        actions.put("set_list", FavoriteActions::setList);
    }

    /** Adds (set 1) or removes (set 0) one favourite; 2 = a type the app does not keep or no id. */
    private static JsonObject set(Call call) {
        int caller = call.requireCaller();
        String type = call.param("type");
        int content = call.intParam("content");
        if (!TYPES.contains(type) || content == 0) {
            throw new Fault(2, "Invalid favourite");
        }
        change(call.store, caller, call.event(), type, content, call.intParam("set") == 1);
        return Reply.f(0, "", new JsonObject());
    }

    /** Applies a list [{type,set,content}] of changes; entries without a valid type or id are skipped. */
    private static JsonObject setList(Call call) {
        int caller = call.requireCaller();
        for (JsonElement element : Rows.jsonArray(call, "favorites")) {
            JsonObject entry = element.getAsJsonObject();
            String content = text(entry, "content");
            if (TYPES.contains(text(entry, "type")) && content.matches("\\d+")) {
                change(call.store, caller, call.event(), text(entry, "type"), Integer.parseInt(content), integer(entry, "set") == 1);
            }
        }
        return Reply.f(0, "", new JsonObject());
    }

    private static void change(Store store, int user, int event, String type, int content, boolean add) {
        store.delete("favorites", row -> integer(row, "user") == user && integer(row, "event") == event
                && text(row, "type").equals(type) && integer(row, "content") == content);
        if (add) {
            JsonObject row = new JsonObject();
            row.addProperty("user", user);
            row.addProperty("event", event);
            row.addProperty("type", type);
            row.addProperty("content", content);
            store.insert("favorites", row);
        }
    }

    /** The caller's favourites at the event, as id lists by type. */
    private static JsonObject getAll(Call call) {
        int caller = call.requireCaller();
        JsonObject favorites = new JsonObject();
        TYPES.forEach(type -> favorites.add(type, new JsonArray()));
        for (JsonObject row : call.store.select("favorites", r -> integer(r, "user") == caller && integer(r, "event") == call.event())) {
            String type = text(row, "type");
            if (!favorites.has(type)) {
                favorites.add(type, new JsonArray());
            }
            favorites.getAsJsonArray(type).add(integer(row, "content"));
        }
        JsonObject body = new JsonObject();
        body.add("favorites", favorites);
        return Reply.f(0, "", body);
    }
}
