// Stand-in for the event backend (see EventBackend): lead scanning, exhibitor leads and notes.
package standin.backend;

import static standin.backend.Store.integer;
import static standin.backend.Store.text;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * lead_add, add_lead_exhibitor, get_lead_exhibitor, attendee_update_note. A scanned lead is a
 * "leads" row {user (who scanned),event,lead,date}, found by the attendee's public QR text; an
 * exhibitor lead is an "exhibitor_leads" row {user,event,exhibitor} (the caller left their data
 * to the exhibitor); a note is a "notes" row {user,event,id_user,note}, which attendee_get_news
 * hands back as the attendee's note.
 */
final class LeadActions {

    private LeadActions() {
    }

    static void register(Map<String, Action> actions) {
        actions.put("lead_add", LeadActions::scan);
        actions.put("add_lead_exhibitor", LeadActions::addExhibitorLead);
        actions.put("get_lead_exhibitor", LeadActions::exhibitorLead);
        actions.put("attendee_update_note", LeadActions::note);
    }

    /** The attendee whose public QR text was scanned; 3 = no such QR, 4 = not joined or the caller, 6 = already scanned. */
    private static JsonObject scan(Call call) {
        int caller = call.requireCaller();
        String qr = call.param("lead").trim();
        JsonObject attendee = call.store.first("attendees", row -> integer(row, "event") == call.event()
                && !qr.isEmpty() && text(row, "qr").equals(qr));
        if (attendee == null) {
            throw new Fault(3, "QR not found");
        }
        int lead = integer(attendee, "user");
        if (integer(attendee, "status") != 3 || lead == caller) {
            throw new Fault(4, "Not an attendee to scan");
        }
        if (call.store.first("leads", row -> integer(row, "user") == caller && integer(row, "event") == call.event()
                && integer(row, "lead") == lead) != null) {
            throw new Fault(6, "Already scanned");
        }
        call.store.insert("leads", Rows.row("user", caller, "event", call.event(), "lead", lead, "date", call.now()));
        int event = call.event();
        return Rows.result(Rows.row("id", lead, "name", Rows.profile(call.store, lead, event, "name"),
                "last_name", Rows.profile(call.store, lead, event, "last_name"),
                "position", Rows.profile(call.store, lead, event, "position"),
                "company", Rows.profile(call.store, lead, event, "company"),
                "image", Rows.profile(call.store, lead, event, "img")));
    }

    private static JsonObject exhibitorLeadRow(Call call, int caller) {
        int exhibitor = integer(Rows.byId(call.store, "exhibitors", call.intParam("exhibitor"), call.event(), 3,
                "Unknown exhibitor"), "id");
        return call.store.first("exhibitor_leads", row -> integer(row, "user") == caller && integer(row, "event") == call.event()
                && integer(row, "exhibitor") == exhibitor);
    }

    private static JsonObject addExhibitorLead(Call call) {
        int caller = call.requireCaller();
        if (exhibitorLeadRow(call, caller) == null) {
            call.store.insert("exhibitor_leads", Rows.row("user", caller, "event", call.event(), "exhibitor", call.intParam("exhibitor")));
        }
        return Reply.ok();
    }

    /** result 1 when the caller already left their data to the exhibitor. */
    private static JsonObject exhibitorLead(Call call) {
        int caller = call.requireCaller();
        JsonObject reply = Reply.ok();
        reply.addProperty("result", exhibitorLeadRow(call, caller) == null ? 0 : 1);
        return reply;
    }

    /** Keeps the caller's private note on attendee id_user (3 = not an attendee of the event). */
    private static JsonObject note(Call call) {
        int caller = call.requireCaller();
        int user = call.intParam("id_user");
        if (ProfileActions.attendee(call.store, user, call.event()) == null) {
            throw new Fault(3, "Not an attendee of this event");
        }
        call.store.delete("notes", row -> integer(row, "user") == caller && integer(row, "event") == call.event()
                && integer(row, "id_user") == user);
        call.store.insert("notes", Rows.row("user", caller, "event", call.event(), "id_user", user, "note", call.param("note")));
        return Reply.ok();
    }
}
