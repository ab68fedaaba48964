// Stand-in for the event backend (see EventBackend): private chat (index.php, chat.php) and
// notifications.
package standin.backend;

import static standin.backend.Store.integer;
import static standin.backend.Store.text;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * chat_add, chat_get_list, chat_get_my_messages, chat_set_readed, noti_get_event, noti_set_readed,
 * noti_create, user_update_device_token.
 *
 * A chat message is a "messages" row {id,event,from,to,message,date_server,readed,type,file,ref};
 * a reply shows it from the caller's side: chat_to is the other user, sender "me" or "he". A
 * notification is a "notifications" row {id,event,user (0 = everyone),message,date,lang,
 * is_public}; "noti_reads" {user,event,last} holds the last one each user has seen.
 */
final class ChatActions {

    private ChatActions() {
    }

    static void register(Map<String, Action> actions) {
        actions.put("chat_add", ChatActions::add);
        actions.put("chat_get_list", ChatActions::list);
        actions.put("chat_get_my_messages", ChatActions::messages);
        actions.put("chat_set_readed", ChatActions::setReaded);
        actions.put("noti_get_event", ChatActions::notifications);
        actions.put("noti_set_readed", ChatActions::setNotificationsReaded);
        actions.put("noti_create", ChatActions::createNotification);
        actions.put("user_update_device_token", ChatActions::deviceToken);
    }

    private static JsonObject view(JsonObject message, int caller) {
        boolean mine = integer(message, "from") == caller;
        return Rows.row("id", integer(message, "id"), "chat_to", integer(message, mine ? "to" : "from"),
                "sender", mine ? "me" : "he", "message", text(message, "message"), "date_server", text(message, "date_server"),
                "readed", integer(message, "readed"), "type", integer(message, "type"), "file", text(message, "file"));
    }

    private static List<JsonObject> mine(Call call, int caller) {
        return call.store.select("messages", row -> integer(row, "event") == call.event()
                && (integer(row, "from") == caller || integer(row, "to") == caller));
    }

    /**
     * Sends a message to another attendee of the event; result is the message. 2 = empty
     * message, 3 = no such attendee. A file (type 1) comes as base64 and is kept as an upload.
     */
    private static JsonObject add(Call call) {
        int caller = Rows.caller(call, "result", "");
        int to = call.intParam("user");
        if (to == caller || ProfileActions.attendee(call.store, to, call.event()) == null) {
            throw new Fault(3, "No such attendee").with("result", "");
        }
        String file = call.param("file");
        if (call.param("message").trim().isEmpty() && file.isEmpty()) {
            throw new Fault(2, "Empty message").with("result", "");
        }
        if (!file.isEmpty() && !file.startsWith("http")) {
            file = ProfileActions.upload(call, file, "jpg");
        }
        boolean first = mine(call, caller).stream().noneMatch(row -> integer(row, "to") == to || integer(row, "from") == to);
        JsonObject message = call.store.insert("messages", Rows.row("event", call.event(), "from", caller, "to", to,
                "message", call.param("message"), "date_server", Store.serverNow(), "readed", 0, "type", call.intParam("type"),
                "file", file, "ref", call.param("ref")));
        if (first) {
            GameActions.earn(call.store, caller, call.event(), "gam_privatechat_open");
        }
        return Rows.result(view(message, caller));
    }

    /** One row per user the caller has talked with: chat_to and news (unread from them). */
    private static JsonObject list(Call call) {
        int caller = Rows.caller(call, "total", 0);
        Map<Integer, Integer> unread = new LinkedHashMap<>();
        for (JsonObject message : mine(call, caller)) {
            boolean received = integer(message, "to") == caller;
            int other = integer(message, received ? "from" : "to");
            unread.merge(other, received && integer(message, "readed") == 0 ? 1 : 0, Integer::sum);
        }
        return Reply.results(unread.entrySet().stream().map(entry -> Rows.row("chat_to", entry.getKey(), "news", entry.getValue()))
                .collect(Collectors.toList()));
    }

    /** The caller's messages after id "last", with one user when "user" is sent; utc is the event's offset in hours. */
    private static JsonObject messages(Call call) {
        int caller = Rows.caller(call, "total", 0, "utc", 0);
        int last = call.intParam("last");
        int with = call.intParam("user");
        JsonObject reply = Reply.results(mine(call, caller).stream()
                .filter(row -> integer(row, "id") > last && (with == 0 || integer(row, "from") == with || integer(row, "to") == with))
                .map(row -> view(row, caller)).collect(Collectors.toList()));
        JsonObject event = call.store.first("events", Store.eq("id", call.event()));
        String utc = event == null ? "" : text(event, "utc");
        reply.addProperty("utc", utc.matches("[+-]\\d\\d:\\d\\d") ? Integer.parseInt(utc.substring(0, 3).replace("+", "")) : 0);
        return reply;
    }

    /** Marks the messages of "user" to the caller up to id "last" (all when 0) as read. */
    private static JsonObject setReaded(Call call) {
        int caller = call.requireCaller();
        int last = call.intParam("last");
        mine(call, caller).stream().filter(row -> integer(row, "to") == caller && integer(row, "from") == call.intParam("user")
                && (last == 0 || integer(row, "id") <= last)).forEach(row -> row.addProperty("readed", 1));
        return Reply.ok();
    }

    private static List<JsonObject> visible(Call call, int caller) {
        return call.store.select("notifications", row -> integer(row, "event") == call.event()
                && (integer(row, "user") == 0 || integer(row, "user") == caller));
    }

    private static JsonObject readMark(Call call, int caller) {
        return call.store.first("noti_reads", row -> integer(row, "user") == caller && integer(row, "event") == call.event());
    }

    /** The notifications for the caller; news = how many came after the last one seen. */
    private static JsonObject notifications(Call call) {
        int caller = Rows.caller(call, "news", 0, "total", 0);
        JsonObject mark = readMark(call, caller);
        int seen = mark == null ? 0 : integer(mark, "last");
        List<JsonObject> rows = visible(call, caller);
        JsonObject reply = Reply.results(rows.stream().map(row -> EventActions.without(row, Set.of("event")))
                .collect(Collectors.toList()));
        reply.addProperty("news", rows.stream().filter(row -> integer(row, "id") > seen).count());
        return reply;
    }

    private static JsonObject setNotificationsReaded(Call call) {
        int caller = call.requireCaller();
        JsonObject mark = readMark(call, caller);
        if (mark == null) {
            mark = call.store.insert("noti_reads", Rows.row("user", caller, "event", call.event(), "last", 0));
        }
        mark.addProperty("last", Math.max(integer(mark, "last"), call.intParam("last_notification")));
        return Reply.ok();
    }

    /** An organiser (admin attendee) sends a notification to everyone; result is its id. 2 = not an admin, 3 = empty. */
    private static JsonObject createNotification(Call call) {
        int caller = Rows.caller(call, "result", "");
        JsonObject attendee = ProfileActions.attendee(call.store, caller, call.event());
        if (attendee == null || integer(attendee, "admin") != 1) {
            throw new Fault(2, "Only organisers send notifications").with("result", "");
        }
        if (call.param("message").trim().isEmpty()) {
            throw new Fault(3, "Empty message").with("result", "");
        }
        JsonObject row = call.store.insert("notifications", Rows.row("event", call.event(), "user", 0,
                "message", call.param("message").trim(), "date", call.now(), "lang", "", "is_public", 0));
        JsonObject reply = Reply.ok();
        reply.addProperty("result", text(row, "id"));
        return reply;
    }

    /** Keeps the caller's push token for the device model. */
    private static JsonObject deviceToken(Call call) {
        int caller = call.requireCaller();
        call.store.delete("devices", row -> integer(row, "user") == caller && text(row, "device").equals(call.param("device")));
        call.store.insert("devices", Rows.row("user", caller, "event", call.event(), "device", call.param("device"),
                "device_token", call.param("device_token")));
        return Reply.ok();
    }
}
