// Stand-in for the event backend (see EventBackend): support tickets and the contact form.
package standin.backend;

import static standin.backend.Store.integer;
import static standin.backend.Store.text;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * ticket_add, ticket_get_all, ticket_rate, ticket_set_state, meetmap_contact. A support ticket is
 * a "support_tickets" row {id,event,user,subject,message,date,state (0 open, 3 closed),rate}; a
 * contact message goes to "outbox" as kind "contact".
 */
final class SupportActions {

    private static final Set<String> PRIVATE = Set.of("event", "user");
    private static final int CLOSED = 3;

    private SupportActions() {
    }

    static void register(Map<String, Action> actions) {
        actions.put("ticket_add", SupportActions::add);
        actions.put("ticket_get_all", call -> {
            int caller = call.requireCaller();
            return Reply.results(call.store.select("support_tickets", row -> integer(row, "event") == call.event()
                    && integer(row, "user") == caller).stream().map(row -> EventActions.without(row, PRIVATE))
                    .collect(Collectors.toList()));
        });
        actions.put("ticket_rate", SupportActions::rate);
        actions.put("ticket_set_state", SupportActions::close);
        actions.put("meetmap_contact", SupportActions::contact);
    }

    /** Opens a ticket; result is the ticket. 2 = no subject or message. */
    private static JsonObject add(Call call) {
        int caller = call.requireCaller();
        if (call.param("subject").trim().isEmpty() || call.param("message").trim().isEmpty()) {
            throw new Fault(2, "Subject and message needed").with("result", "");
        }
        JsonObject ticket = call.store.insert("support_tickets", Rows.row("event", call.event(), "user", caller,
                "subject", call.param("subject").trim(), "message", call.param("message").trim(), "date", call.now(),
                "state", 0, "rate", 0));
        return Rows.result(EventActions.without(ticket, PRIVATE));
    }

    private static JsonObject ticket(Call call, int caller) {
        JsonObject ticket = Rows.byId(call.store, "support_tickets", call.intParam("ticket"), call.event(), 3, "Unknown ticket");
        if (integer(ticket, "user") != caller) {
            throw new Fault(3, "Unknown ticket");
        }
        return ticket;
    }

    /** Rates a ticket of the caller from 1 to 5 (2 otherwise). */
    private static JsonObject rate(Call call) {
        JsonObject ticket = ticket(call, call.requireCaller());
        int rate = call.intParam("rate");
        if (rate < 1 || rate > 5) {
            throw new Fault(2, "Invalid rate");
        }
        ticket.addProperty("rate", rate);
        return Reply.ok();
    }

    /** The caller closes a ticket (state 3; 2 for any other state). */
    private static JsonObject close(Call call) {
        JsonObject ticket = ticket(call, call.requireCaller());
        if (call.intParam("state") != CLOSED) {
            throw new Fault(2, "A ticket can only be closed");
        }
        ticket.addProperty("state", CLOSED);
        return Reply.ok();
    }

    /** Sends the contact form to the organisers; 2 = no subject or message. */
    private static JsonObject contact(Call call) {
        int caller = call.requireCaller();
        if (call.param("subject").trim().isEmpty() || call.param("message").trim().isEmpty()) {
            throw new Fault(2, "Subject and message needed");
        }
        JsonObject user = call.store.first("users", Store.eq("id", caller));
        call.store.insert("outbox", Rows.row("mail", user == null ? "" : text(user, "email"), "kind", "contact",
                "event", call.event(), "subject", call.param("subject").trim(), "message", call.param("message").trim(),
                "date", call.now()));
        return Reply.ok();
    }
}
