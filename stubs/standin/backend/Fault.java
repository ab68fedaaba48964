// Stand-in for the event backend (see EventBackend): an error answer.
package standin.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Thrown by an action to answer an error: {"error":code,"error_name":name} on the A paths,
 * {"error":{"code":code,"message":name},"body":{}} on the F paths. Keys that a parser reads even on
 * error are added with with().
 */
public class Fault extends RuntimeException {

    /** The caller's token was never issued. */
    public static final int INVALID_TOKEN = 1;
    /** The action is not one the stand-in knows. */
    public static final int UNKNOWN_ACTION = 99;

    final int code;
    final JsonObject extra = new JsonObject();

    public Fault(int code, String name) {
        super(name);
        this.code = code;
    }

    public Fault with(String key, JsonElement value) {
        extra.add(key, value);
        return this;
    }

    public Fault with(String key, String value) {
        extra.addProperty(key, value);
        return this;
    }

    public Fault with(String key, int value) {
        extra.addProperty(key, value);
        return this;
    }

    JsonObject reply(boolean fEnvelope) {
        JsonObject reply = fEnvelope ? Reply.f(code, getMessage(), new JsonObject()) : Reply.error(code, getMessage());
        for (String key : extra.keySet()) {
            reply.add(key, extra.get(key));
        }
        return reply;
    }
}
