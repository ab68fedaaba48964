// Stand-in for the event backend (see EventBackend): the log host, presence and access records.
package standin.backend;

import static standin.backend.Store.integer;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * access_page, interaction_insert, io_access_set (JSON bodies to the log host), add_interaction,
 * add_log_filter, click_document and exhibitor_visited append a "logs" row (a stand visit also
 * earns gam_stand_visited, see GameActions.earn); set_online keeps the caller's last "presence"
 * row per event, which event_login reads. access.php (no action) answers the event's "access"
 * rows {user,event,date}, the attendees' recorded accesses.
 */
final class LogActions {

    private LogActions() {
    }

    static void register(Map<String, Action> actions) {
        actions.put("access_page", call -> log(call, "page", "content"));
        actions.put("interaction_insert", call -> log(call, "id_content", "id_value", "page", "interaction_action"));
        actions.put("io_access_set", call -> log(call, "type", "page", "content"));
        actions.put("add_interaction", call -> log(call, "user", "text"));
        actions.put("add_log_filter", call -> log(call, "filter", "filter_text"));
        actions.put("click_document", call -> log(call, "document"));
        actions.put("exhibitor_visited", call -> {
            JsonObject reply = log(call, "stand");
            GameActions.earn(call.store, call.requireCaller(), call.event(), "gam_stand_visited");
            return reply;
        });
        actions.put("set_online", LogActions::setOnline);
        actions.put("access.php", call -> {
            call.requireCaller();
            return Reply.results(Rows.ofEvent(call.store, "access", call.event()));
        });
    }

    private static JsonObject log(Call call, String... keys) {
        JsonObject row = new JsonObject();
        row.addProperty("action", call.param("action"));
        row.addProperty("user", call.requireCaller());
        row.addProperty("event", call.event());
        for (String key : keys) {
            row.addProperty(key, call.param(key));
        }
        row.addProperty("date", Store.now());
        call.store.insert("logs", row);
        return Reply.ok();
    }

    private static JsonObject setOnline(Call call) {
        int caller = call.requireCaller();
        call.store.delete("presence", row -> integer(row, "user") == caller && integer(row, "event") == call.event());
        JsonObject row = new JsonObject();
        row.addProperty("user", caller);
        row.addProperty("event", call.event());
        row.addProperty("ip", call.param("ip"));
        row.addProperty("date", Store.now());
        call.store.insert("presence", row);
        return Reply.ok();
    }
}
