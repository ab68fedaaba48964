// Stand-in for the event backend (see EventBackend): the reply envelopes.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collection;

/** The envelopes: A {"error":int,"error_name":str,...} and F {"error":{code,message},"body":{}}. */
public final class Reply {

    private Reply() {
    }

    public static JsonObject ok() {
        return error(0, "");
    }

    public static JsonObject error(int code, String name) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", code);
        reply.addProperty("error_name", name);
        return reply;
    }

    public static JsonObject f(int code, String message, JsonObject body) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject reply = new JsonObject();
        reply.add("error", error);
        reply.add("body", body);
        return reply;
    }

    /** An A success with "results" and a "total" equal to its length. */
    public static JsonObject results(Collection<JsonObject> rows) {
        JsonArray results = new JsonArray();
        rows.forEach(results::add);
        JsonObject reply = ok();
        reply.addProperty("total", results.size());
        reply.add("results", results);
        return reply;
    }
}
