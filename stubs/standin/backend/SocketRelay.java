// Stand-in for the app's live server (api/URLS.NODE_URL, a socket.io server that cannot be had here).
package standin.backend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;

import io.netty.channel.ChannelFuture;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

/**
 * Stand-in for the live server behind URLS.NODE_URL, on netty-socketio (Engine.IO 3, the protocol
 * of the app's com.github.nkzawa client) on 127.0.0.1. It relays what the app emits to the
 * event names the app listens to, to every other connected client (the sender already applies its
 * own change):
 * send_board -> board_received_E_board and stage_board_badge_updated_E_board,
 * like_board_message / dislike_board_message -> ..._received_E_board (message id),
 * session_delete_message -> session_delete_message_received_E_session ({"message"}),
 * send_message -> message_received_E_to, room_reaction -> room_reaction_received_E_agenda ({"type"}),
 * qas -> qas_received_E_sala ({"action", "qa" or "qa_id"}; "add" also stage_qa_badge_updated_E_sala),
 * user_connection -> users_list_E to the sender and user_connected_E ({"user_id"}) to the others;
 * a closed connection -> user_disconnected_E once that user has no other connection.
 * Events nothing in the app listens to (join_board, meeting_update, dash_status_streaming) are
 * accepted and dropped.
 */
public final class SocketRelay {

    private final SocketIOServer server;
    private final int port;
    /** Per connection: {user id, event id} announced by user_connection. */
    private final Map<UUID, String[]> users = new ConcurrentHashMap<>();

    private SocketRelay(SocketIOServer server, int port) {
        this.server = server;
        this.port = port;
    }

    /** Starts the relay on 127.0.0.1; port 0 takes a free port. */
    public static SocketRelay start(int port) {
        Configuration configuration = new Configuration();
        configuration.setHostname("127.0.0.1");
        configuration.setPort(port);
        // Long-polling only: emits made while a client upgrades to a websocket were seen to get lost.
        configuration.setTransports(Transport.POLLING);
        SocketIOServer server = new SocketIOServer(configuration);
        ChannelFuture bound = (ChannelFuture) server.startAsync().syncUninterruptibly();
        SocketRelay relay = new SocketRelay(server, ((InetSocketAddress) bound.channel().localAddress()).getPort());
        relay.listen();
        return relay;
    }

    public String url() {
        return "http://127.0.0.1:" + port;
    }

    public void stop() {
        server.stop();
    }

    private void listen() {
        relay("send_board", 3, (client, a) -> {
            String suffix = a.get(2) + "_" + a.get(1);
            toOthers(client, "board_received_" + suffix, a.get(0));
            toOthers(client, "stage_board_badge_updated_" + suffix, a.get(0));
        });
        relay("like_board_message", 3, (client, a) ->
                toOthers(client, "like_board_message_received_" + a.get(2) + "_" + a.get(1), a.get(0)));
        relay("dislike_board_message", 3, (client, a) ->
                toOthers(client, "dislike_board_message_received_" + a.get(2) + "_" + a.get(1), a.get(0)));
        relay("session_delete_message", 3, (client, a) ->
                toOthers(client, "session_delete_message_received_" + a.get(1) + "_" + a.get(0),
                        Collections.singletonMap("message", a.get(2))));
        relay("send_message", 3, (client, a) ->
                toOthers(client, "message_received_" + a.get(2) + "_" + a.get(1), a.get(0)));
        relay("room_reaction", 3, (client, a) ->
                toOthers(client, "room_reaction_received_" + a.get(1) + "_" + a.get(0),
                        Collections.singletonMap("type", a.get(2))));
        relay("qas", 5, (client, a) -> {
            String action = String.valueOf(a.get(0));
            String suffix = a.get(3) + "_" + a.get(2);
            Map<String, Object> payload = new LinkedHashMap<>();
            payload.put("action", action);
            payload.put(action.equals("add") ? "qa" : "qa_id", a.get(1));
            toOthers(client, "qas_received_" + suffix, payload);
            if (action.equals("add")) toOthers(client, "stage_qa_badge_updated_" + suffix, a.get(1));
        });
        relay("user_connection", 5, (client, a) -> {
            String user = String.valueOf(a.get(0));
            String event = String.valueOf(a.get(2));
            boolean wasOnline = isOnline(user, event);
            users.put(client.getSessionId(), new String[]{user, event});
            client.sendEvent("users_list_" + event, usersOf(event));
            if (!wasOnline) toOthers(client, "user_connected_" + event, userPayload(user));
        });
        server.addDisconnectListener(client -> {
            String[] gone = users.remove(client.getSessionId());
            if (gone != null && !isOnline(gone[0], gone[1])) {
                toOthers(client, "user_disconnected_" + gone[1], userPayload(gone[0]));
            }
        });
    }

    /** Listens to an event of the app with its fixed number of positional arguments. */
    private void relay(String event, int arguments, BiConsumer<SocketIOClient, List<Object>> handler) {
        Class<?>[] types = new Class<?>[arguments];
        Arrays.fill(types, Object.class);
        server.addMultiTypeEventListener(event, (client, data, ack) -> handler.accept(client, data.getArgs()), types);
    }

    private void toOthers(SocketIOClient sender, String event, Object payload) {
        server.getBroadcastOperations().sendEvent(event, sender, payload);
    }

    private boolean isOnline(String user, String event) {
        for (String[] entry : users.values()) {
            if (entry[0].equals(user) && entry[1].equals(event)) return true;
        }
        return false;
    }

    private List<Map<String, Object>> usersOf(String event) {
        Set<String> ids = new LinkedHashSet<>();
        for (String[] entry : users.values()) {
            if (entry[1].equals(event)) ids.add(entry[0]);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (String id : ids) list.add(userPayload(id));
        return list;
    }

    private static Map<String, Object> userPayload(String user) {
        return Collections.singletonMap("user_id", Integer.valueOf(user));
    }
}
