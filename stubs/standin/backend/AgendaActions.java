// Stand-in for the event backend (see EventBackend): the agenda, its rooms, registration and payment.
package standin.backend;

import static standin.backend.Store.integer;
import static standin.backend.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * session_get_all, session_get_all_static, session_get_categories, session_get, session_set,
 * session_unset, session_add_queue, session_remove_queue, session_set_rate,
 * agenda_check_session_overlap, get_room_all, get_all_basic (rooms.php), session_buy (payment.php).
 *
 * Sessions are "sessions" rows {id,event,date,time_start,time_end,name,desc,...,room,categories[],
 * list_speakers[],moderators[],sponsors[],limited,capacity,queue,price,slots[{id,time_start,
 * time_end,capacity}]}, tracks are "tracks", rooms "rooms", groups "session_groups" {event,group,
 * name,register,sessions[]}. Registrations {user,session,slot}, the queue {id,user,session} and
 * ratings {user,session,rate} are kept apart, and the caller's keys (my, my_rate, inscription,
 * in_queue, slots[].my) and the counts are computed from them. A session with a price above 0
 * counts as bought only where "purchases" holds the caller (see Store.markSessionBought), and a
 * bought session counts as the caller's (my 1) as a registration does: session_buy takes no
 * payment and always answers error 2.
 */
final class AgendaActions {

    /** Session keys that only session_get hands out. */
    private static final Set<String> STREAM_KEYS = Set.of("event", "custom_streaming", "url_host", "url_guest",
            "streaming_users");

    private AgendaActions() {
    }

    static void register(Map<String, Action> actions) {
        actions.put("session_get_all", call -> agenda(call, false));
        actions.put("session_get_all_static", call -> agenda(call, true));
        actions.put("session_get_categories", call -> Reply.results(Rows.ofEvent(call.store, "tracks", call.event())));
        actions.put("session_get", AgendaActions::streaming);
        actions.put("session_set", AgendaActions::registerCaller);
        actions.put("session_unset", AgendaActions::unregister);
        actions.put("session_add_queue", AgendaActions::addQueue);
        actions.put("session_remove_queue", AgendaActions::removeQueue);
        actions.put("session_set_rate", AgendaActions::rate);
        actions.put("agenda_check_session_overlap", AgendaActions::overlap);
        actions.put("get_room_all", AgendaActions::roomsKeyed);
        actions.put("get_all_basic", AgendaActions::rooms);
        actions.put("session_buy", AgendaActions::buy);
    }

    private static JsonObject session(Call call, int id) {
        return Rows.byId(call.store, "sessions", id, call.event(), 3, "Unknown session");
    }

    private static boolean bought(Store store, int user, int session) {
        return store.first("purchases", row -> integer(row, "user") == user && integer(row, "session") == session) != null;
    }

    private static JsonObject registration(Store store, int user, int session) {
        return store.first("registrations", row -> integer(row, "user") == user && integer(row, "session") == session);
    }

    private static String idList(JsonObject row, String key) {
        return Rows.array(row, key).asList().stream().map(JsonElement::getAsString).collect(Collectors.joining(","));
    }

    /** A session as the caller sees it (caller null: no caller keys but the counts). */
    private static JsonObject view(Store store, JsonObject session, Integer caller) {
        int id = integer(session, "id");
        JsonObject item = EventActions.without(session, STREAM_KEYS);
        List<JsonObject> registered = store.select("registrations", Store.eq("session", id));
        List<JsonObject> rates = store.select("session_rates", Store.eq("session", id));
        List<JsonObject> queue = store.select("session_queue", Store.eq("session", id));
        item.addProperty("assistance", registered.size());
        item.addProperty("times_rated", rates.size());
        item.addProperty("rated", rates.stream().mapToInt(row -> integer(row, "rate")).average().orElse(0));
        item.addProperty("total_queue", queue.size());
        JsonArray slots = new JsonArray();
        for (JsonElement element : Rows.array(session, "slots")) {
            JsonObject slot = element.getAsJsonObject().deepCopy();
            int slotId = integer(slot, "id");
            slot.addProperty("assistance", registered.stream().filter(row -> integer(row, "slot") == slotId).count());
            slot.addProperty("my", registered.stream().anyMatch(row -> caller != null && integer(row, "user") == caller
                    && integer(row, "slot") == slotId) ? 1 : 0);
            slots.add(slot);
        }
        item.add("slots", slots);
        if (caller != null) {
            JsonObject rate = store.first("session_rates", row -> integer(row, "session") == id && integer(row, "user") == caller);
            JsonObject queued = queue.stream().filter(row -> integer(row, "user") == caller).findFirst().orElse(null);
            item.addProperty("my", registration(store, caller, id) != null || bought(store, caller, id) ? 1 : 0);
            item.addProperty("my_rate", rate == null ? 0 : integer(rate, "rate"));
            item.addProperty("inscription", bought(store, caller, id) ? 1 : 0);
            item.add("in_queue", Rows.row("in_queue", queued == null ? 0 : 1, "queue", queued == null ? 0 : integer(queued, "id")));
        }
        return item;
    }

    /** The logged-out shape: id_room, room as an object, id lists as text, texts in content[]. */
    private static JsonObject staticView(Store store, JsonObject session) {
        JsonObject item = view(store, session, null);
        int room = integer(session, "room");
        JsonObject roomRow = store.first("rooms", Store.eq("id", room));
        item.addProperty("id_room", room);
        item.remove("room");
        if (roomRow != null) {
            item.add("room", EventActions.without(roomRow, Set.of("event")));
        }
        item.addProperty("tracks", idList(session, "categories"));
        item.addProperty("speakers", idList(session, "list_speakers"));
        item.addProperty("moderators", idList(session, "moderators"));
        item.addProperty("sponsors", idList(session, "sponsors"));
        item.remove("categories");
        item.remove("list_speakers");
        if (!session.has("content")) {
            JsonArray content = new JsonArray();
            content.add(Rows.row("lang", "", "name", text(session, "name"), "desc", text(session, "desc"),
                    "location", text(session, "location"), "streaming_content", text(session, "streaming_content")));
            item.add("content", content);
        }
        return item;
    }

    /** The event's sessions, tracks and session groups (register 0: grouped_sessions, 1: wednesday_act). */
    private static JsonObject agenda(Call call, boolean logout) {
        Integer caller = logout ? null : call.requireCaller();
        List<JsonObject> sessions = call.store.select("sessions", Store.eq("event", call.event())).stream()
                .map(session -> logout ? staticView(call.store, session) : view(call.store, session, caller))
                .collect(Collectors.toList());
        JsonObject reply = Reply.results(sessions);
        JsonArray tracks = new JsonArray();
        Rows.ofEvent(call.store, "tracks", call.event()).forEach(tracks::add);
        reply.add("tracks", tracks);
        JsonArray grouped = new JsonArray();
        JsonArray register = new JsonArray();
        for (JsonObject group : Rows.ofEvent(call.store, "session_groups", call.event())) {
            (integer(group, "register") == 1 ? register : grouped).add(group);
        }
        reply.add("grouped_sessions", grouped);
        reply.add("wednesday_act", register);
        return reply;
    }

    /** The custom streaming links of a session and who is host (1) or guest (0) in it. */
    private static JsonObject streaming(Call call) {
        call.requireCaller();
        JsonObject session = session(call, call.intParam("session"));
        JsonObject result = new JsonObject();
        result.addProperty("custom_streaming", text(session, "custom_streaming").isEmpty() ? "0" : text(session, "custom_streaming"));
        result.addProperty("url_host", text(session, "url_host"));
        result.addProperty("url_guest", text(session, "url_guest"));
        result.add("users_registered", Rows.array(session, "streaming_users").deepCopy());
        return Rows.result(result);
    }

    /**
     * Registers the caller in a limited session. 2 = no registration there (not limited or
     * agenda_available 0), 5 = already registered, 8 = a paid session not bought, 9 = full.
     */
    private static JsonObject registerCaller(Call call) {
        int caller = call.requireCaller();
        JsonObject session = session(call, call.intParam("id"));
        int id = integer(session, "id");
        if (integer(session, "limited") != 1 || integer(session, "agenda_available") == 0) {
            throw new Fault(2, "This session takes no registration");
        }
        if (registration(call.store, caller, id) != null) {
            throw new Fault(5, "Already registered");
        }
        if (session.has("price") && session.get("price").getAsDouble() > 0 && !bought(call.store, caller, id)) {
            throw new Fault(8, "Session not paid");
        }
        if (call.store.select("registrations", Store.eq("session", id)).size() >= integer(session, "capacity")) {
            throw new Fault(9, "Session full");
        }
        call.store.insert("registrations", Rows.row("user", caller, "session", id));
        return Reply.ok();
    }

    /** Unregisters the caller (4 = not registered); the first one queued takes the seat. */
    private static JsonObject unregister(Call call) {
        int caller = call.requireCaller();
        int id = integer(session(call, call.intParam("id")), "id");
        if (call.store.delete("registrations", row -> integer(row, "user") == caller && integer(row, "session") == id) == 0) {
            throw new Fault(4, "Not registered");
        }
        call.store.select("session_queue", Store.eq("session", id)).stream().min(Comparator.comparingInt(row -> integer(row, "id")))
                .ifPresent(first -> {
                    call.store.delete("session_queue", Store.eq("id", integer(first, "id")));
                    call.store.insert("registrations", Rows.row("user", integer(first, "user"), "session", id));
                });
        return Reply.ok();
    }

    /**
     * Queues the caller for a full limited session with a queue; result is the queue id. 2 = no
     * queue there or seats left, 5 = already registered, 6 = already queued.
     */
    private static JsonObject addQueue(Call call) {
        int caller = call.requireCaller();
        JsonObject session = session(call, call.intParam("session"));
        int id = integer(session, "id");
        if (integer(session, "limited") != 1 || integer(session, "queue") != 1
                || call.store.select("registrations", Store.eq("session", id)).size() < integer(session, "capacity")) {
            throw new Fault(2, "This session has no queue open");
        }
        if (registration(call.store, caller, id) != null) {
            throw new Fault(5, "Already registered");
        }
        if (call.store.first("session_queue", row -> integer(row, "user") == caller && integer(row, "session") == id) != null) {
            throw new Fault(6, "Already in the queue");
        }
        JsonObject row = call.store.insert("session_queue", Rows.row("user", caller, "session", id));
        JsonObject reply = Reply.ok();
        reply.addProperty("result", integer(row, "id"));
        return reply;
    }

    /** Takes the caller out of the queue given; 4 = not queued there. */
    private static JsonObject removeQueue(Call call) {
        int caller = call.requireCaller();
        int queue = call.intParam("queue");
        if (call.store.delete("session_queue", row -> integer(row, "id") == queue && integer(row, "user") == caller
                && integer(row, "session") == call.intParam("session")) == 0) {
            throw new Fault(4, "Not in the queue");
        }
        return Reply.ok();
    }

    /** Keeps the caller's rate (1 to 5; 2 otherwise) of a session. */
    private static JsonObject rate(Call call) {
        int caller = call.requireCaller();
        int id = integer(session(call, call.intParam("session")), "id");
        int rate = call.intParam("rate");
        if (rate < 1 || rate > 5) {
            throw new Fault(2, "Invalid rate");
        }
        call.store.delete("session_rates", row -> integer(row, "user") == caller && integer(row, "session") == id);
        call.store.insert("session_rates", Rows.row("user", caller, "session", id, "rate", rate));
        return Reply.ok();
    }

    /** 4 when a user sent (the caller when none) is registered in another session that overlaps in time. */
    private static JsonObject overlap(Call call) {
        int caller = call.requireCaller();
        JsonObject session = session(call, call.intParam("session"));
        JsonArray users = call.has("users") ? Rows.jsonArray(call, "users") : new JsonArray();
        if (users.isEmpty()) {
            users.add(caller);
        }
        for (JsonElement user : users) {
            int id = user.getAsInt();
            for (JsonObject row : call.store.select("registrations", Store.eq("user", id))) {
                JsonObject other = call.store.first("sessions", Store.eq("id", integer(row, "session")));
                if (other != null && integer(other, "id") != integer(session, "id") && overlaps(session, other)) {
                    throw new Fault(4, "Overlaps another registered session");
                }
            }
        }
        return Reply.ok();
    }

    private static boolean overlaps(JsonObject a, JsonObject b) {
        return text(a, "date").equals(text(b, "date"))
                && Rows.seconds(text(a, "time_start")).compareTo(Rows.seconds(text(b, "time_end"))) < 0
                && Rows.seconds(text(b, "time_start")).compareTo(Rows.seconds(text(a, "time_end"))) < 0;
    }

    /** The event's rooms as an object keyed by room id. */
    private static JsonObject roomsKeyed(Call call) {
        JsonObject results = new JsonObject();
        Rows.ofEvent(call.store, "rooms", call.event()).forEach(room -> results.add(text(room, "id"), room));
        JsonObject reply = Reply.ok();
        reply.add("results", results);
        return reply;
    }

    /** rooms.php: the event's rooms in body.rooms. */
    private static JsonObject rooms(Call call) {
        JsonArray rooms = new JsonArray();
        Rows.ofEvent(call.store, "rooms", call.event()).forEach(rooms::add);
        JsonObject body = new JsonObject();
        body.add("rooms", rooms);
        return Reply.f(0, "", body);
    }

    /** payment.php: the stand-in takes no payment, so nothing is bought (2); 3 = a session unknown. */
    private static JsonObject buy(Call call) {
        call.requireCaller();
        for (String id : call.param("sessions").split(",")) {
            session(call, id.trim().matches("\\d+") ? Integer.parseInt(id.trim()) : 0);
        }
        throw new Fault(2, "Payment is not available");
    }
}
