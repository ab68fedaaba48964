// Stand-in for the app's event backend (the API hosts' /api/index.php, favorites.php, v1.php,
// chat.php, channel.php, rooms.php, payment.php, access.php and the log host's /index.php), which
// can't be had here, and for the sign-in service LinkedIn (see LinkedInStandIn). It runs
// on 127.0.0.1 and answers from the data file it loads; the app reaches it through the
// "eventsbox.server" setting read by singleton/VolleySingleton.
package standin.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A small HTTP server. Every POST reaches one dispatcher whatever its host and folder: it reads the
 * form fields (or the JSON body the log host gets), looks up the "action" param in the action map
 * that the feature groups fill, and answers JSON. The file name only picks the envelope: F for
 * favorites.php, v1.php and rooms.php, A for the rest. GET / answers the caller's address as plain
 * text (the address lookup the app makes), GET /files/NAME serves an uploaded file, and
 * POST /oauth/v2/accessToken and GET /v2/me are LinkedIn's (LinkedInStandIn).
 * Requests are handled one at a time.
 */
public final class EventBackend {

    static final Path DEFAULT_DATA = Paths.get("stubs", "standin", "backend", "sample-data.json");
    private static final Set<String> F_FILES = Set.of("favorites.php", "v1.php", "rooms.php");

    private final HttpServer server;
    private final Store store;
    private final Map<String, Action> actions = new HashMap<>();

    private EventBackend(int port, Store store) throws IOException {
        this.store = store;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        AuthActions.register(actions);
        EventActions.register(actions);
        ProfileActions.register(actions);
        FavoriteActions.register(actions);
        LogActions.register(actions);
        AgendaActions.register(actions);
        SharedListActions.register(actions);
        ListActions.register(actions);
        ChatActions.register(actions);
        BoardActions.register(actions);
        LiveActions.register(actions);
        GameActions.register(actions);
        MeetingActions.register(actions);
        LeadActions.register(actions);
        SupportActions.register(actions);
    }

    /** Starts on the port (0 = any free one) with the sample data file. */
    public static EventBackend start(int port) throws IOException {
        return start(port, DEFAULT_DATA);
    }

    /** Starts on the port (0 = any free one) with the given data file. */
    public static EventBackend start(int port, Path dataFile) throws IOException {
        EventBackend backend = new EventBackend(port, Store.load(dataFile));
        backend.server.start();
        return backend;
    }

    /** java standin.backend.EventBackend [port [data file]] */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        EventBackend backend = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
        System.out.println(backend.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The data the server answers from; a test marks purchases on it (Store.markSessionBought). */
    public Store store() {
        return store;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            String address = exchange.getRemoteAddress().getAddress().getHostAddress();
            byte[] body = exchange.getRequestBody().readAllBytes();
            if ("GET".equals(exchange.getRequestMethod())) {
                if (path.equals("/")) {
                    send(exchange, 200, "text/plain; charset=utf-8", address.getBytes(StandardCharsets.UTF_8));
                    return;
                }
                if (path.equals("/v2/me")) {
                    sendLinkedIn(exchange, LinkedInStandIn.me(store, exchange.getRequestHeaders().getFirst("Authorization"),
                            exchange.getRequestURI().getQuery()));
                    return;
                }
                byte[] file = path.startsWith("/files/") ? store.file(path.substring(7)) : null;
                if (file == null) {
                    send(exchange, 404, "text/plain; charset=utf-8", new byte[0]);
                } else {
                    send(exchange, 200, "application/octet-stream", file);
                }
                return;
            }
            String fileName = path.substring(path.lastIndexOf('/') + 1);
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> params = contentType != null && contentType.startsWith("application/json")
                    ? jsonParams(new String(body, StandardCharsets.UTF_8))
                    : formParams(new String(body, StandardCharsets.UTF_8));
            if (path.equals("/oauth/v2/accessToken")) {
                sendLinkedIn(exchange, LinkedInStandIn.accessToken(store, params));
                return;
            }
            JsonObject reply = dispatch(F_FILES.contains(fileName), fileName, new Call(store, params, url()));
            send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Routes by "action"; a request without it is routed by "º" (DetailSurveyNativeActivity sent it
     * so), and one with neither by its file name (access.php).
     */
    private JsonObject dispatch(boolean fEnvelope, String fileName, Call call) {
        Action action = actions.get(call.has("action") ? call.param("action")
                : call.has("\u00ba") ? call.param("\u00ba") : fileName);
        try {
            if (action == null) {
                throw new Fault(Fault.UNKNOWN_ACTION, "Unknown action");
            }
            return action.run(call);
        } catch (Fault fault) {
            return fault.reply(fEnvelope);
        }
    }

    /** A LinkedIn stand-in answer, or 401 for what it does not know. */
    private static void sendLinkedIn(HttpExchange exchange, JsonObject reply) throws IOException {
        JsonObject body = reply != null ? reply : Rows.row("status", 401, "message", "Invalid credentials or access token");
        send(exchange, reply != null ? 200 : 401, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] content) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }

    private static Map<String, String> formParams(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static Map<String, String> jsonParams(String body) {
        Map<String, String> params = new HashMap<>();
        JsonElement json = JsonParser.parseString(body.isEmpty() ? "{}" : body);
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
            JsonElement value = entry.getValue();
            params.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        return params;
    }
}
