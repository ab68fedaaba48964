// Stand-in for the event backend (see EventBackend): boards and channels (index.php, channel.php).
package standin.backend;

import static standin.backend.Store.integer;
import static standin.backend.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * board_get_channels, board_get_allowed, board_inscribed, board_add_message,
 * board_set_message_like, board_unset_message_like, board_set_readed, channel_get_messages,
 * channel_get_news, channel_delete_message.
 *
 * A board is a "boards" row {id,event,name,description,color,icon,image,chat_disabled,private,
 * chat_images,chat_pdf,in_session,allowed_users[],allowed_roles[]}; members are
 * "board_members" {board,user}, messages "board_messages" {id,board,user,message,date,reply_of,
 * type,file,format,thumb}, likes "board_likes" {user,message}, read marks "board_reads"
 * {user,board,last}. A private board is open to its allowed users and to attendees whose role is
 * allowed; the counts, the caller's unread count, liked and times_liked are computed.
 */
final class BoardActions {

    /** Messages per channel_get_messages page. */
    private static final int PAGE = 20;

    private BoardActions() {
    }

    static void register(Map<String, Action> actions) {
        actions.put("board_get_channels", BoardActions::channels);
        actions.put("board_get_allowed", BoardActions::allowed);
        actions.put("board_inscribed", BoardActions::join);
        actions.put("board_add_message", BoardActions::addMessage);
        actions.put("board_set_message_like", call -> like(call, true));
        actions.put("board_unset_message_like", call -> like(call, false));
        actions.put("board_set_readed", BoardActions::setReaded);
        actions.put("channel_get_messages", BoardActions::page);
        actions.put("channel_get_news", BoardActions::news);
        actions.put("channel_delete_message", BoardActions::delete);
    }

    private static JsonObject board(Call call, int id) {
        return Rows.byId(call.store, "boards", id, call.event(), 3, "Unknown board");
    }

    private static boolean member(Store store, int board, int user) {
        return store.first("board_members", row -> integer(row, "board") == board && integer(row, "user") == user) != null;
    }

    private static boolean open(Store store, JsonObject board, int user) {
        if (integer(board, "private") != 1 || Rows.holds(board, "allowed_users", user)) {
            return true;
        }
        JsonObject attendee = ProfileActions.attendee(store, user, integer(board, "event"));
        return attendee != null && Rows.holds(board, "allowed_roles", integer(attendee, "role"));
    }

    private static List<JsonObject> messages(Store store, int board) {
        return store.select("board_messages", Store.eq("board", board));
    }

    private static int lastRead(Store store, int board, int user) {
        JsonObject mark = store.first("board_reads", row -> integer(row, "board") == board && integer(row, "user") == user);
        return mark == null ? 0 : integer(mark, "last");
    }

    private static JsonObject view(Store store, JsonObject message, int caller) {
        int id = integer(message, "id");
        List<JsonObject> likes = store.select("board_likes", Store.eq("message", id));
        JsonObject item = Rows.row("id", id, "user", integer(message, "user"), "message", text(message, "message"),
                "date", text(message, "date"), "reply_of", integer(message, "reply_of"), "times_liked", likes.size(),
                "liked", likes.stream().anyMatch(like -> integer(like, "user") == caller) ? 1 : 0,
                "type", integer(message, "type"), "file", text(message, "file"));
        for (String key : new String[] {"format", "thumb"}) {
            if (!text(message, key).isEmpty()) {
                item.addProperty(key, text(message, key));
            }
        }
        return item;
    }

    /** The boards open to the caller; last maps each board id to the caller's last read message. */
    private static JsonObject channels(Call call) {
        int caller = call.requireCaller();
        JsonObject last = new JsonObject();
        List<JsonObject> boards = call.store.select("boards", Store.eq("event", call.event())).stream()
                .filter(board -> open(call.store, board, caller)).map(board -> {
                    int id = integer(board, "id");
                    List<JsonObject> members = call.store.select("board_members", Store.eq("board", id));
                    List<JsonObject> messages = messages(call.store, id);
                    int read = lastRead(call.store, id, caller);
                    JsonObject item = Rows.row("id", id, "name", text(board, "name"), "description", text(board, "description"),
                            "color", text(board, "color"), "icon", text(board, "icon"), "image", text(board, "image"),
                            "chat_disabled", integer(board, "chat_disabled"), "private", integer(board, "private"),
                            "n_users", members.size(), "n_messages", messages.size(),
                            "n_news", member(call.store, id, caller) ? messages.stream().filter(m -> integer(m, "id") > read).count() : 0,
                            "chat_images", integer(board, "chat_images"), "chat_pdf", integer(board, "chat_pdf"),
                            "in_session", integer(board, "in_session"));
                    JsonArray users = new JsonArray();
                    members.forEach(row -> users.add(integer(row, "user")));
                    item.add("users", users);
                    last.addProperty(String.valueOf(id), read);
                    return item;
                }).collect(Collectors.toList());
        JsonObject reply = Reply.results(boards);
        reply.add("last", last);
        return reply;
    }

    private static JsonObject allowed(Call call) {
        call.requireCaller();
        JsonObject board = board(call, call.intParam("board"));
        return Rows.result(Rows.row("users", Rows.array(board, "allowed_users").deepCopy(),
                "roles", Rows.array(board, "allowed_roles").deepCopy()));
    }

    /** Joins the caller to a board; 2 = a private board the caller is not allowed in. */
    private static JsonObject join(Call call) {
        int caller = call.requireCaller();
        JsonObject board = board(call, call.intParam("board"));
        if (!open(call.store, board, caller)) {
            throw new Fault(2, "Private board");
        }
        if (!member(call.store, integer(board, "id"), caller)) {
            call.store.insert("board_members", Rows.row("board", integer(board, "id"), "user", caller));
        }
        return Reply.ok();
    }

    /**
     * Posts a message (a reply when reply_of is a message of the board); result is the message.
     * 4 = not a member, 5 = chat disabled, 3 = unknown reply_of. A file comes as base64 and is
     * kept as an upload (file_type "pdf": a PDF, else a JPEG).
     */
    private static JsonObject addMessage(Call call) {
        int caller = Rows.caller(call, "result", "");
        JsonObject board = board(call, call.intParam("board"));
        int id = integer(board, "id");
        if (!member(call.store, id, caller)) {
            throw new Fault(4, "Not a member of this board").with("result", "");
        }
        if (integer(board, "chat_disabled") == 1) {
            throw new Fault(5, "Chat disabled").with("result", "");
        }
        int replyOf = call.intParam("reply_of");
        if (replyOf != 0 && call.store.first("board_messages", m -> integer(m, "id") == replyOf && integer(m, "board") == id) == null) {
            throw new Fault(3, "Unknown message").with("result", "");
        }
        String file = call.param("file");
        String format = call.param("file_type");
        if (!file.isEmpty() && !file.startsWith("http")) {
            file = ProfileActions.upload(call, file, format.equals("pdf") ? "pdf" : "jpg");
        }
        JsonObject message = call.store.insert("board_messages", Rows.row("board", id, "user", caller,
                "message", call.param("message"), "date", call.now(), "reply_of", replyOf, "type", call.intParam("type"),
                "file", file, "format", file.isEmpty() ? "" : format, "thumb", ""));
        GameActions.earn(call.store, caller, call.event(), replyOf == 0 ? "gam_post_feed" : "gam_post_comment");
        return Rows.result(view(call.store, message, caller));
    }

    private static JsonObject message(Call call, String param) {
        JsonObject message = call.store.first("board_messages", Store.eq("id", call.intParam(param)));
        if (message == null || call.store.first("boards", b -> integer(b, "id") == integer(message, "board")
                && integer(b, "event") == call.event()) == null) {
            throw new Fault(3, "Unknown message");
        }
        return message;
    }

    /** Likes or unlikes a message; 4 = nothing to change. */
    private static JsonObject like(Call call, boolean add) {
        int caller = call.requireCaller();
        int id = integer(message(call, "message_id"), "id");
        boolean liked = call.store.first("board_likes", like -> integer(like, "user") == caller && integer(like, "message") == id) != null;
        if (add == liked) {
            throw new Fault(4, add ? "Already liked" : "Not liked");
        }
        if (add) {
            call.store.insert("board_likes", Rows.row("user", caller, "message", id));
        } else {
            call.store.delete("board_likes", like -> integer(like, "user") == caller && integer(like, "message") == id);
        }
        return Reply.ok();
    }

    /** Marks every message of the board as read by the caller. */
    private static JsonObject setReaded(Call call) {
        int caller = call.requireCaller();
        int id = integer(board(call, call.intParam("board")), "id");
        int last = messages(call.store, id).stream().mapToInt(m -> integer(m, "id")).max().orElse(0);
        call.store.delete("board_reads", row -> integer(row, "board") == id && integer(row, "user") == caller);
        call.store.insert("board_reads", Rows.row("board", id, "user", caller, "last", last));
        return Reply.ok();
    }

    /**
     * A page of the channel, oldest first: the newest PAGE messages when "from" is 0, else the PAGE
     * before id "from". from = the page's oldest id, last = the channel's newest id.
     */
    private static JsonObject page(Call call) {
        int caller = call.requireCaller();
        int id = integer(board(call, call.intParam("channel")), "id");
        int from = call.intParam("from");
        List<JsonObject> older = messages(call.store, id).stream().filter(m -> from == 0 || integer(m, "id") < from)
                .sorted(Comparator.comparingInt(m -> integer(m, "id"))).collect(Collectors.toList());
        List<JsonObject> page = older.subList(Math.max(0, older.size() - PAGE), older.size());
        JsonObject reply = Reply.results(page.stream().map(m -> view(call.store, m, caller)).collect(Collectors.toList()));
        reply.addProperty("from", page.isEmpty() ? 0 : integer(page.get(0), "id"));
        reply.addProperty("last", messages(call.store, id).stream().mapToInt(m -> integer(m, "id")).max().orElse(0));
        return reply;
    }

    /** The channel's messages after id "last"; last = the channel's newest id. */
    private static JsonObject news(Call call) {
        int caller = call.requireCaller();
        int id = integer(board(call, call.intParam("channel")), "id");
        int last = call.intParam("last");
        List<JsonObject> newer = messages(call.store, id).stream().filter(m -> integer(m, "id") > last).collect(Collectors.toList());
        JsonObject reply = Reply.results(newer.stream().map(m -> view(call.store, m, caller)).collect(Collectors.toList()));
        reply.addProperty("last", newer.stream().mapToInt(m -> integer(m, "id")).max().orElse(last));
        return reply;
    }

    /** Deletes a message with its replies and likes; 2 = neither its author nor an organiser. */
    private static JsonObject delete(Call call) {
        int caller = call.requireCaller();
        JsonObject message = message(call, "message");
        JsonObject attendee = ProfileActions.attendee(call.store, caller, call.event());
        if (integer(message, "user") != caller && (attendee == null || integer(attendee, "admin") != 1)) {
            throw new Fault(2, "Not allowed to delete this message");
        }
        int id = integer(message, "id");
        call.store.delete("board_messages", m -> integer(m, "id") == id || integer(m, "reply_of") == id);
        call.store.delete("board_likes", Store.eq("message", id));
        return Reply.ok();
    }
}
