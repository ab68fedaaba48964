// Stand-in for the event backend (see EventBackend): favourites (favorites.php).
package standin.backend;

import static standin.backend.Store.integer;
import static standin.backend.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/** get_all. Favourites are rows {user,event,type,content}; content is the id of the item. */
final class FavoriteActions {

    /** The types the app reads; each is in the reply even when empty. */
    private static final List<String> TYPES = List.of("attendee", "speaker", "sponsor", "exhibitor", "product", "session");

    private FavoriteActions() {
    }

    static void register(Map<String, Action> actions) {
        actions.put("get_all", FavoriteActions::getAll);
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
