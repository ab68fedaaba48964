// Stand-in for the event backend (see EventBackend): shared agendas (v1.php).
package standin.backend;

import static standin.backend.Store.integer;
import static standin.backend.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * shared_list_get_my, shared_list_get_one, shared_list_create, shared_list_add_user,
 * shared_list_remove_user, shared_list_add_session, shared_list_remove_session. A list is a
 * "shared_lists" row {id,event,id_user (owner),name,code,sessions ("1,2"),datetime_created,
 * is_public}; other users join it by its code ("shared_list_members" {list,user}). The session
 * calls and shared_list_get_one carry no token: the list id or code is the key.
 */
final class SharedListActions {

    private SharedListActions() {
    }

    static void register(Map<String, Action> actions) {
        actions.put("shared_list_get_my", SharedListActions::getMy);
        actions.put("shared_list_get_one", SharedListActions::getOne);
        actions.put("shared_list_create", SharedListActions::create);
        actions.put("shared_list_add_user", SharedListActions::addUser);
        actions.put("shared_list_remove_user", SharedListActions::removeUser);
        actions.put("shared_list_add_session", call -> changeSession(call, true));
        actions.put("shared_list_remove_session", call -> changeSession(call, false));
    }

    private static JsonObject body(String key, JsonElement value) {
        JsonObject body = new JsonObject();
        body.add(key, value);
        return Reply.f(0, "", body);
    }

    private static JsonObject list(Call call, int id) {
        return Rows.byId(call.store, "shared_lists", id, call.event(), 3, "Unknown list");
    }

    private static boolean member(Store store, int list, int user) {
        return store.first("shared_list_members", row -> integer(row, "list") == list && integer(row, "user") == user) != null;
    }

    /** The lists the caller owns or has joined. */
    private static JsonObject getMy(Call call) {
        int caller = call.requireCaller();
        JsonArray results = new JsonArray();
        call.store.select("shared_lists", Store.eq("event", call.event())).stream()
                .filter(row -> integer(row, "id_user") == caller || member(call.store, integer(row, "id"), caller))
                .forEach(row -> results.add(EventActions.without(row, Set.of("event"))));
        return body("results", results);
    }

    private static JsonObject getOne(Call call) {
        String code = call.param("code").trim();
        JsonObject row = call.store.first("shared_lists", r -> integer(r, "event") == call.event()
                && text(r, "code").equalsIgnoreCase(code));
        if (row == null) {
            throw new Fault(3, "Unknown list code");
        }
        return body("result", EventActions.without(row, Set.of("event")));
    }

    /** A new list of the caller with a fresh code; 2 = no name. */
    private static JsonObject create(Call call) {
        int caller = call.requireCaller();
        String name = call.param("name").trim();
        if (name.isEmpty()) {
            throw new Fault(2, "Empty name");
        }
        JsonObject row = call.store.insert("shared_lists", Rows.row("event", call.event(), "id_user", caller, "name", name,
                "code", call.store.randomHex(4).toUpperCase(Locale.ROOT), "sessions", "", "datetime_created", call.now(),
                "is_public", call.intParam("is_public")));
        return body("result", EventActions.without(row, Set.of("event")));
    }

    /** Joins the caller to the list (result false when the caller owns it or already joined). */
    private static JsonObject addUser(Call call) {
        int caller = call.requireCaller();
        JsonObject list = list(call, call.intParam("id"));
        int id = integer(list, "id");
        boolean added = integer(list, "id_user") != caller && !member(call.store, id, caller);
        if (added) {
            call.store.insert("shared_list_members", Rows.row("list", id, "user", caller));
        }
        return body("result", new JsonPrimitive(added));
    }

    /** The owner deletes the list; a member leaves it. 4 = neither. */
    private static JsonObject removeUser(Call call) {
        int caller = call.requireCaller();
        JsonObject list = list(call, call.intParam("id"));
        int id = integer(list, "id");
        if (integer(list, "id_user") == caller) {
            call.store.delete("shared_lists", Store.eq("id", id));
            call.store.delete("shared_list_members", Store.eq("list", id));
        } else if (call.store.delete("shared_list_members", row -> integer(row, "list") == id && integer(row, "user") == caller) == 0) {
            throw new Fault(4, "Not in this list");
        }
        return body("result", new JsonPrimitive(true));
    }

    /** Adds or removes a session of the event; result false when there was nothing to change. */
    private static JsonObject changeSession(Call call, boolean add) {
        JsonObject list = list(call, call.intParam("id"));
        String session = String.valueOf(integer(Rows.byId(call.store, "sessions", call.intParam("session_id"), call.event(),
                3, "Unknown session"), "id"));
        List<String> sessions = Arrays.stream(text(list, "sessions").split(",")).filter(s -> !s.isEmpty())
                .collect(Collectors.toCollection(ArrayList::new));
        boolean changed = add ? !sessions.contains(session) && sessions.add(session) : sessions.remove(session);
        list.addProperty("sessions", String.join(",", sessions));
        return body("result", new JsonPrimitive(changed));
    }
}
