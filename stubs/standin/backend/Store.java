// Stand-in for the event backend's database: the tables of the data file, kept in memory while the
// stand-in server runs (see EventBackend).
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The backend's tables: each top-level key of the data file names a table, an array of JSON rows.
 * A table that the file lacks starts empty. Ids of new rows come from one sequence per table, which
 * starts after the highest id the table holds. Uploaded files are kept by name.
 *
 * Tables the login and event actions use: multievents, events, users, tokens {token,user}, fields,
 * attendees {user,event,...}, menus, sections, blank_pages, favorites {user,event,type,content},
 * notes {user,event,id_user,note}, outbox (mails sent), logs, presence {user,event,ip,date}.
 *
 * Purchases: "purchases" {user,session} (paid sessions bought) and "tickets_held" {user,event,
 * ticket_type_id} are set only by a test's own call (markSessionBought, grantTicket); the stand-in
 * takes no payments, and a data file's rows of these tables are dropped on load.
 */
public final class Store {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final JsonObject tables;
    private final Map<String, Integer> sequences = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private Store(JsonObject tables) {
        this.tables = tables;
    }

    static Store load(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonObject tables = JsonParser.parseReader(reader).getAsJsonObject();
            tables.remove("purchases");
            tables.remove("tickets_held");
            return new Store(tables);
        }
    }

    private JsonArray table(String name) {
        if (!tables.has(name)) {
            tables.add(name, new JsonArray());
        }
        return tables.getAsJsonArray(name);
    }

    /** The rows of a table that match, in table order; the rows themselves, so changes stay. */
    public synchronized List<JsonObject> select(String table, Predicate<JsonObject> where) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement row : table(table)) {
            if (where.test(row.getAsJsonObject())) {
                rows.add(row.getAsJsonObject());
            }
        }
        return rows;
    }

    /** The first matching row, or null. */
    public synchronized JsonObject first(String table, Predicate<JsonObject> where) {
        for (JsonElement row : table(table)) {
            if (where.test(row.getAsJsonObject())) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    /** Adds a row; a row without "id" gets the table's next id. Returns the row. */
    public synchronized JsonObject insert(String table, JsonObject row) {
        if (!row.has("id")) {
            row.addProperty("id", nextId(table));
        }
        table(table).add(row);
        return row;
    }

    /** Removes the matching rows and returns how many there were. */
    public synchronized int delete(String table, Predicate<JsonObject> where) {
        int removed = 0;
        for (Iterator<JsonElement> rows = table(table).iterator(); rows.hasNext(); ) {
            if (where.test(rows.next().getAsJsonObject())) {
                rows.remove();
                removed++;
            }
        }
        return removed;
    }

    public synchronized int nextId(String table) {
        Integer last = sequences.get(table);
        if (last == null) {
            last = 0;
            for (JsonElement row : table(table)) {
                last = Math.max(last, integer(row.getAsJsonObject(), "id"));
            }
        }
        sequences.put(table, last + 1);
        return last + 1;
    }

    /** The user id behind a session token, or null when the token was never issued. */
    public synchronized Integer userByToken(String token) {
        JsonObject row = first("tokens", r -> text(r, "token").equals(token));
        return row == null ? null : integer(row, "user");
    }

    /** Issues a new session token for the user. */
    public synchronized String issueToken(int user) {
        String token = randomHex(16);
        JsonObject row = new JsonObject();
        row.addProperty("token", token);
        row.addProperty("user", user);
        table("tokens").add(row);
        return token;
    }

    /** Marks a paid session as bought by the user: for a test's own call only. */
    public synchronized void markSessionBought(int user, int session) {
        JsonObject row = new JsonObject();
        row.addProperty("user", user);
        row.addProperty("session", session);
        table("purchases").add(row);
    }

    /** Gives the user a ticket of the type at the event: for a test's own call only. */
    public synchronized void grantTicket(int user, int event, int ticketType) {
        JsonObject row = new JsonObject();
        row.addProperty("user", user);
        row.addProperty("event", event);
        row.addProperty("ticket_type_id", ticketType);
        table("tickets_held").add(row);
    }

    public synchronized String randomHex(int bytes) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            text.append(String.format("%02x", random.nextInt(256)));
        }
        return text.toString();
    }

    public synchronized int randomInt(int bound) {
        return random.nextInt(bound);
    }

    /** Keeps an uploaded file and returns the name it is served under (/files/NAME). */
    public synchronized String saveFile(byte[] content, String extension) {
        String name = randomHex(8) + "." + extension;
        files.put(name, content);
        return name;
    }

    public synchronized byte[] file(String name) {
        return files.get(name);
    }

    /** The time now in UTC: rows of no event (logs, presence, outbox, profile sync). */
    public static String now() {
        return LocalDateTime.now(ZoneOffset.UTC).format(DATE);
    }

    /** The server's own clock, Europe/Madrid: the chat's date_server, which the app reads in that zone. */
    public static String serverNow() {
        return LocalDateTime.now(ZoneId.of("Europe/Madrid")).format(DATE);
    }

    /** The time now in the event's offset ("utc", e.g. "+02:00"), as a server stamps an event's rows; UTC when it has none. */
    public synchronized String now(int event) {
        JsonObject row = first("events", eq("id", event));
        String utc = row == null ? "" : text(row, "utc");
        return LocalDateTime.now(utc.matches("[+-]\\d\\d:\\d\\d") ? ZoneOffset.of(utc) : ZoneOffset.UTC).format(DATE);
    }

    /** The row's int value, 0 when the key is missing or null. */
    public static int integer(JsonObject row, String key) {
        JsonElement value = row.get(key);
        return value == null || value.isJsonNull() ? 0 : value.getAsInt();
    }

    /** The row's string value, "" when the key is missing or null. */
    public static String text(JsonObject row, String key) {
        JsonElement value = row.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** Matches rows whose key holds the given int. */
    public static Predicate<JsonObject> eq(String key, int value) {
        return row -> row.has(key) && integer(row, key) == value;
    }
}
