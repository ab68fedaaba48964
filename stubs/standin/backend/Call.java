// Stand-in for the event backend (see EventBackend): one request as an action sees it.
package standin.backend;

import java.util.Map;

/** A request's params (form fields or JSON body), its caller and the store. */
public final class Call {

    public final Store store;
    private final Map<String, String> params;
    private final String baseUrl;

    Call(Store store, Map<String, String> params, String baseUrl) {
        this.store = store;
        this.params = params;
        this.baseUrl = baseUrl;
    }

    /** The param's value, "" when it was not sent. */
    public String param(String name) {
        return params.getOrDefault(name, "");
    }

    public boolean has(String name) {
        return params.containsKey(name);
    }

    /** The param as an int, 0 when it is missing or not a number. */
    public int intParam(String name) {
        try {
            return Integer.parseInt(param(name).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The "event" param: the event id most actions are scoped by. */
    public int event() {
        return intParam("event");
    }

    /** The time now in the offset of the call's event (Store.now(int)). */
    public String now() {
        return store.now(event());
    }

    /** The user behind the "token" param, or null. */
    public Integer caller() {
        return store.userByToken(param("token"));
    }

    /** The user behind the "token" param; error 1 when there is none. */
    public int requireCaller() {
        Integer user = caller();
        if (user == null) {
            throw new Fault(Fault.INVALID_TOKEN, "Invalid token");
        }
        return user;
    }

    /** The URL an uploaded file is served under. */
    public String fileUrl(String name) {
        return baseUrl + "/files/" + name;
    }
}
