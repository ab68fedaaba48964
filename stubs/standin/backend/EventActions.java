// Stand-in for the event backend (see EventBackend): multievent, events and their configuration.
package standin.backend;

import static standin.backend.Store.integer;
import static standin.backend.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * multievent_get, eventsbox_get_events, event_get_code, event_get_static, event_get_key,
 * event_get_branding, menu_get_event, section_get_all, meetmap_get_bp. An event row holds its list
 * card, its settings (the keys event_get_static returns), event_code, event_key and branding; its
 * menu is the "menus" rows of the event.
 */
final class EventActions {

    private static final List<String> CARD_KEYS = List.of("id", "logo_c", "title", "date_start", "date_end",
            "location", "event_code", "hub", "perms_access_code", "access_code", "background", "categories",
            "login_linkedin", "eb_type");
    /** Menu keys the app requires; a row that lacks one gets 0 or "". */
    private static final List<String> MENU_INTS = List.of("id", "type", "page", "admin", "social", "location", "at_home", "pro");
    private static final List<String> MENU_TEXTS = List.of("icon", "content", "filters");
    /** Event row keys that event_get_static does not hand out. */
    private static final Set<String> PRIVATE_KEYS = Set.of("multievent", "event_key", "branding");

    private EventActions() {
    }

    static void register(Map<String, Action> actions) {
        actions.put("multievent_get", EventActions::multievent);
        actions.put("eventsbox_get_events", EventActions::eventsbox);
        actions.put("event_get_code", EventActions::code);
        actions.put("event_get_static", EventActions::settings);
        actions.put("event_get_key", EventActions::key);
        actions.put("event_get_branding", EventActions::branding);
        actions.put("menu_get_event", call -> Reply.results(menu(call.store, call.event())));
        actions.put("section_get_all", call -> Reply.results(eventRows(call, "sections")));
        actions.put("meetmap_get_bp", call -> Reply.results(eventRows(call, "blank_pages")));
    }

    /** The event row; error 3 when there is none. */
    static JsonObject event(Store store, int id) {
        JsonObject event = store.first("events", Store.eq("id", id));
        if (event == null) {
            throw new Fault(3, "Unknown event");
        }
        return event;
    }

    /** A copy of the row without the listed keys. */
    static JsonObject without(JsonObject row, Set<String> keys) {
        JsonObject copy = new JsonObject();
        row.entrySet().stream().filter(entry -> !keys.contains(entry.getKey()))
                .forEach(entry -> copy.add(entry.getKey(), entry.getValue().deepCopy()));
        return copy;
    }

    /** The rows of a table that belong to the call's event, without their "event" key. */
    private static List<JsonObject> eventRows(Call call, String table) {
        return call.store.select(table, Store.eq("event", call.event())).stream()
                .map(row -> without(row, Set.of("event"))).collect(Collectors.toList());
    }

    /** The event's menu entries, in table order. */
    private static List<JsonObject> menu(Store store, int event) {
        return store.select("menus", Store.eq("event", event)).stream().map(row -> {
            JsonObject item = without(row, Set.of("event"));
            MENU_INTS.forEach(key -> item.addProperty(key, integer(row, key)));
            MENU_TEXTS.forEach(key -> item.addProperty(key, text(row, key)));
            return item;
        }).collect(Collectors.toList());
    }

    /** The event's list card; joined = the caller has an attendee row there, whatever its status. */
    private static JsonObject card(Store store, JsonObject event, Integer caller) {
        JsonObject card = new JsonObject();
        CARD_KEYS.stream().filter(event::has).forEach(key -> card.add(key, event.get(key).deepCopy()));
        int id = integer(event, "id");
        boolean joined = caller != null && store.first("attendees",
                row -> integer(row, "event") == id && integer(row, "user") == caller) != null;
        card.addProperty("joined", joined ? 1 : 0);
        return card;
    }

    /** The multievent with its events; error 3 when it is unknown. */
    private static JsonObject multievent(Call call) {
        int id = call.intParam("multievent");
        JsonObject multievent = call.store.first("multievents", Store.eq("id", id));
        if (multievent == null) {
            throw new Fault(3, "Unknown multievent");
        }
        Integer caller = call.caller();
        JsonArray events = new JsonArray();
        call.store.select("events", Store.eq("multievent", id)).forEach(event -> events.add(card(call.store, event, caller)));
        JsonObject result = multievent.deepCopy();
        result.add("events", events);
        JsonObject reply = Reply.ok();
        reply.add("result", result);
        return reply;
    }

    /** Every event, as cards for the caller (none joined without a token). */
    private static JsonObject eventsbox(Call call) {
        Integer caller = call.caller();
        return Reply.results(call.store.select("events", event -> true).stream()
                .map(event -> card(call.store, event, caller)).collect(Collectors.toList()));
    }

    /** The code of the event id; event_get_static takes it. */
    private static JsonObject code(Call call) {
        JsonObject event = call.store.first("events", Store.eq("id", call.event()));
        if (event == null) {
            throw new Fault(3, "Unknown event").with("event_code", "");
        }
        JsonObject reply = Reply.ok();
        reply.addProperty("event_code", text(event, "event_code"));
        return reply;
    }

    private static JsonObject byCode(Store store, String code) {
        JsonObject event = store.first("events", row -> text(row, "event_code").equals(code.trim()));
        if (event == null) {
            throw new Fault(3, "Unknown event code");
        }
        return event;
    }

    /** The event's settings ("event" holds its code) with its menu as app_menu. */
    private static JsonObject settings(Call call) {
        JsonObject event = byCode(call.store, call.param("event"));
        JsonObject result = without(event, PRIVATE_KEYS);
        JsonArray menu = new JsonArray();
        menu(call.store, integer(event, "id")).forEach(menu::add);
        result.add("app_menu", menu);
        JsonObject reply = Reply.ok();
        reply.add("result", result);
        return reply;
    }

    /** The key that stands in for a token when a logged-out app asks for the branding. */
    private static JsonObject key(Call call) {
        JsonObject reply = Reply.ok();
        reply.addProperty("event_key", text(byCode(call.store, call.param("event_code")), "event_key"));
        return reply;
    }

    /** The branding images, for a valid token or the event's key; error 1 otherwise. */
    private static JsonObject branding(Call call) {
        JsonObject event = event(call.store, call.event());
        boolean keyMatches = !text(event, "event_key").isEmpty() && text(event, "event_key").equals(call.param("event_key"));
        if (!keyMatches) {
            call.requireCaller();
        }
        JsonObject reply = Reply.ok();
        if (event.has("branding")) {
            reply.add("branding", event.get("branding").deepCopy());
        }
        return reply;
    }
}
