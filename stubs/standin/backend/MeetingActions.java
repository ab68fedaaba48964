// Stand-in for the event backend (see EventBackend): 1-to-1 meetings (mm_*) and the older slot
// meetings (meeting_*).
package standin.backend;

import static standin.backend.Store.integer;
import static standin.backend.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * mm_get_sessions[_multi], mm_get_sessions_exhibitor[_multi], mm_get_sessions_exhibitors,
 * mm_get_hosts[_multi], mm_get_suggestions, mm_get_meetings, mm_get_meetings_exhibitor,
 * mm_get_meeting_exhibitor, mm_get_meetings_session, mm_get_slots_user, mm_get_locked_slots,
 * mm_set_locked_slots, mm_request, mm_modify_request, mm_set, mm_set_done, mm_set_inout,
 * mm_add_feedback, mm_videocall_create, mm_add_request, mm_cancel, mm_get_requests;
 * meeting_get_settings, meeting_slots_get_slots_available, meeting_slots_request, meeting_request,
 * meeting_get_my, meeting_slots_get_my, meeting_set, meeting_slots_set.
 *
 * A meeting session is a "meeting_sessions" row {id,event,name,...,closed,auto_accept_requests,
 * max_meetings_user,videocall_activated,users[] (who takes part; all joined attendees when
 * absent),target[] (field values it is meant for, "0" = all),slots[{date,time_start,time_end}]}.
 * A meeting is a "meetings" row {id,event,session,from,to,date,time_start,time_end,comment,status
 * (0 pending, 1 accepted, 2 rejected or cancelled),message_rejected,table,url_videocall}. A slot is
 * busy for a user who has a pending or accepted meeting overlapping it (in any session) or has
 * locked it ("meeting_locks" {user,session,time_start,time_end}, full date-times with seconds).
 *
 * mm_request / mm_modify_request: 2 = not a slot of the session, 3 = not a participant, 4 = slot
 * busy for either user, 5 = a meeting between the two is already open, 6 / 7 = the caller / the
 * other user has max_meetings_user open meetings, 9 = session closed. mm_set: 7 = slot taken by an
 * accepted meeting, 8 = a user's accepted meetings are at the maximum, 9 = session closed.
 * Interests (mm_add_request, no slot) are "meeting_interests" {id,event,session,from,to,comment}:
 * mm_add_request 3 = not a participant, 4 = already sent, 5 = to oneself; mm_cancel 4 = unknown,
 * 5 = not the caller's. Other refusals answer 2.
 */
final class MeetingActions {

    private static final Set<String> SESSION_PRIVATE = Set.of("event", "users", "target", "slots");

    private MeetingActions() {
    }

    static void register(Map<String, Action> actions) {
        actions.put("mm_get_sessions", call -> Reply.results(sessions(call, 0, false)));
        actions.put("mm_get_sessions_multi", call -> Reply.results(sessions(call, 0, false)));
        actions.put("mm_get_sessions_exhibitor", call -> Reply.results(sessions(call, call.intParam("host"), false)));
        actions.put("mm_get_sessions_exhibitor_multi", call -> Reply.results(sessions(call, call.intParam("host"), false)));
        actions.put("mm_get_sessions_exhibitors", call -> Reply.results(sessions(call, call.intParam("host"), true)));
        actions.put("mm_get_hosts", MeetingActions::hosts);
        actions.put("mm_get_hosts_multi", MeetingActions::hosts);
        actions.put("mm_get_suggestions", MeetingActions::suggestions);
        actions.put("mm_get_meetings", MeetingActions::meetings);
        actions.put("mm_get_meetings_exhibitor", MeetingActions::received);
        actions.put("mm_get_meeting_exhibitor", MeetingActions::withHost);
        actions.put("mm_get_meetings_session", MeetingActions::sessionSlots);
        actions.put("mm_get_slots_user", MeetingActions::freeSlots);
        actions.put("mm_get_locked_slots", MeetingActions::locks);
        actions.put("mm_set_locked_slots", MeetingActions::setLocks);
        actions.put("mm_request", MeetingActions::request);
        actions.put("mm_modify_request", MeetingActions::modify);
        actions.put("mm_set", MeetingActions::answer);
        actions.put("mm_set_done", call -> mark(call, "done"));
        actions.put("mm_set_inout", call -> mark(call, "inout"));
        actions.put("mm_add_feedback", MeetingActions::feedback);
        actions.put("mm_videocall_create", MeetingActions::videoCall);
        actions.put("mm_add_request", MeetingActions::addInterest);
        actions.put("mm_cancel", MeetingActions::cancelInterest);
        actions.put("mm_get_requests", MeetingActions::interests);
        actions.put("meeting_get_settings", MeetingActions::settings);
        actions.put("meeting_slots_get_slots_available", MeetingActions::userSlots);
        actions.put("meeting_slots_request", MeetingActions::slotRequest);
        actions.put("meeting_request", MeetingActions::freeRequest);
        actions.put("meeting_get_my", call -> myMeetings(call, false));
        actions.put("meeting_slots_get_my", call -> myMeetings(call, true));
        actions.put("meeting_set", call -> setMeeting(call, false));
        actions.put("meeting_slots_set", call -> setMeeting(call, true));
    }

    private static JsonObject session(Call call, int id) {
        return Rows.byId(call.store, "meeting_sessions", id, call.event(), 3, "Unknown meeting session");
    }

    private static boolean takesPart(Store store, JsonObject session, int user) {
        return Rows.array(session, "users").isEmpty() ? Rows.joined(store, user, integer(session, "event"))
                : Rows.holds(session, "users", user);
    }

    private static List<Integer> participants(Store store, JsonObject session) {
        return store.select("attendees", Store.eq("event", integer(session, "event"))).stream()
                .map(row -> integer(row, "user")).filter(user -> takesPart(store, session, user)).collect(Collectors.toList());
    }

    private static boolean open(JsonObject meeting) {
        return integer(meeting, "status") == 0 || integer(meeting, "status") == 1;
    }

    private static boolean party(JsonObject meeting, int user) {
        return integer(meeting, "from") == user || integer(meeting, "to") == user;
    }

    private static int other(JsonObject meeting, int user) {
        return integer(meeting, integer(meeting, "from") == user ? "to" : "from");
    }

    /** The user's meetings at the event, of one session when session is above 0. */
    private static List<JsonObject> meetingsOf(Store store, int event, int session, int user) {
        return store.select("meetings", row -> integer(row, "event") == event && party(row, user)
                && (session == 0 || integer(row, "session") == session));
    }

    private static boolean overlaps(String date, String start, String end, String otherDate, String otherStart, String otherEnd) {
        return date.equals(otherDate) && Rows.seconds(start).compareTo(Rows.seconds(otherEnd)) < 0
                && Rows.seconds(otherStart).compareTo(Rows.seconds(end)) < 0;
    }

    /** Whether the slot is busy for the user (meeting "except" aside; acceptedOnly: only accepted meetings count). */
    private static boolean busy(Store store, JsonObject session, int user, JsonObject slot, int except, boolean acceptedOnly) {
        String date = text(slot, "date");
        String start = text(slot, "time_start");
        String end = text(slot, "time_end");
        boolean meeting = meetingsOf(store, integer(session, "event"), 0, user).stream()
                .anyMatch(m -> integer(m, "id") != except && (acceptedOnly ? integer(m, "status") == 1 : open(m))
                        && overlaps(date, start, end, text(m, "date"), text(m, "time_start"), text(m, "time_end")));
        return meeting || store.select("meeting_locks", row -> integer(row, "user") == user
                && integer(row, "session") == integer(session, "id")).stream()
                .anyMatch(lock -> overlaps(date, start, end, text(lock, "time_start").split(" ")[0],
                        text(lock, "time_start").split(" ")[1], text(lock, "time_end").split(" ")[1]));
    }

    /** The session's slot at the date and times sent; 2 when it has none. */
    private static JsonObject slot(Call call, JsonObject session) {
        for (JsonElement element : Rows.array(session, "slots")) {
            JsonObject slot = element.getAsJsonObject();
            if (text(slot, "date").equals(call.param("date").trim())
                    && Rows.seconds(text(slot, "time_start")).equals(Rows.seconds(call.param("time_start")))
                    && Rows.seconds(text(slot, "time_end")).equals(Rows.seconds(call.param("time_end")))) {
                return slot;
            }
        }
        throw new Fault(2, "Not a slot of this session");
    }

    /** The meeting sent, which the caller must be a party of (2 otherwise). */
    private static JsonObject meeting(Call call, int caller) {
        JsonObject meeting = call.store.first("meetings", row -> integer(row, "id") == call.intParam("meeting")
                && integer(row, "event") == call.event());
        if (meeting == null || !party(meeting, caller)) {
            throw new Fault(2, "Unknown meeting").with("status", 0).with("url_videocall", "");
        }
        return meeting;
    }

    private static JsonObject view(Store store, JsonObject meeting, int caller) {
        int id = integer(meeting, "id");
        JsonObject feedback = store.first("meeting_feedback", row -> integer(row, "meeting") == id && integer(row, "user") == caller);
        JsonObject session = store.first("meeting_sessions", Store.eq("id", integer(meeting, "session")));
        return Rows.row("id", id, "status", integer(meeting, "status"), "sender", integer(meeting, "from") == caller ? "me" : "he",
                "session", integer(meeting, "session"), "date", text(meeting, "date"), "time_start", text(meeting, "time_start"),
                "time_end", text(meeting, "time_end"), "feedback", feedback == null ? 0 : 1,
                "feedback_done", feedback == null ? 0 : integer(feedback, "done"), "user", other(meeting, caller),
                "comment", text(meeting, "comment"), "title", session == null ? "" : text(session, "name"),
                "table", text(meeting, "table"));
    }

    /** The event's sessions (those the host takes part in when host is above 0), with t2.target when asked. */
    private static List<JsonObject> sessions(Call call, int host, boolean targets) {
        call.requireCaller();
        return call.store.select("meeting_sessions", Store.eq("event", call.event())).stream()
                .filter(session -> host == 0 || takesPart(call.store, session, host)).map(session -> {
                    JsonObject item = EventActions.without(session, SESSION_PRIVATE);
                    if (targets) {
                        JsonArray target = Rows.array(session, "target").deepCopy();
                        if (target.isEmpty()) {
                            target.add("0");
                        }
                        item.add("t2", Rows.row("target", target));
                    }
                    return item;
                }).collect(Collectors.toList());
    }

    private static JsonObject participantSession(Call call, int caller) {
        JsonObject session = session(call, call.intParam("session"));
        if (!takesPart(call.store, session, caller)) {
            throw new Fault(3, "Not a participant of this session");
        }
        return session;
    }

    /** The other participants with their meeting counts and whether a slot is free for both; my_meetings = the caller's open meetings there. */
    private static JsonObject hosts(Call call) {
        int caller = call.requireCaller();
        JsonObject session = participantSession(call, caller);
        int id = integer(session, "id");
        int max = integer(session, "max_meetings_user");
        List<JsonObject> hosts = participants(call.store, session).stream().filter(user -> user != caller).map(user -> {
            long used = meetingsOf(call.store, call.event(), id, user).stream().filter(MeetingActions::open).count();
            boolean met = meetingsOf(call.store, call.event(), id, caller).stream().anyMatch(m -> open(m) && other(m, caller) == user);
            boolean free = Rows.array(session, "slots").asList().stream().map(JsonElement::getAsJsonObject)
                    .anyMatch(slot -> !busy(call.store, session, caller, slot, 0, false) && !busy(call.store, session, user, slot, 0, false));
            return Rows.row("id", user, "name", Rows.profile(call.store, user, call.event(), "name"),
                    "last_name", Rows.profile(call.store, user, call.event(), "last_name"),
                    "company", Rows.profile(call.store, user, call.event(), "company"),
                    "m_complete", max > 0 && used >= max ? 1 : 0, "m_me", met ? 1 : 0, "available", free ? 1 : 0,
                    "num_meetings_max", max, "num_meetings_used", used);
        }).collect(Collectors.toList());
        JsonObject reply = Reply.results(hosts);
        JsonArray mine = new JsonArray();
        meetingsOf(call.store, call.event(), id, caller).stream().filter(MeetingActions::open)
                .forEach(m -> mine.add(view(call.store, m, caller)));
        reply.add("my_meetings", mine);
        return reply;
    }

    /** Participants without an open meeting with the caller who share a filter field value with the caller. */
    private static JsonObject suggestions(Call call) {
        int caller = call.requireCaller();
        JsonObject session = participantSession(call, caller);
        List<Integer> filters = call.store.select("fields", f -> integer(f, "event") == call.event() && integer(f, "is_filter") == 1)
                .stream().map(f -> integer(f, "id")).collect(Collectors.toList());
        JsonObject me = ProfileActions.attendee(call.store, caller, call.event());
        JsonArray results = new JsonArray();
        for (int user : participants(call.store, session)) {
            JsonObject attendee = ProfileActions.attendee(call.store, user, call.event());
            boolean shares = filters.stream().anyMatch(f -> !ProfileActions.value(me, f).isEmpty()
                    && ProfileActions.value(me, f).equals(ProfileActions.value(attendee, f)));
            boolean met = meetingsOf(call.store, call.event(), integer(session, "id"), caller).stream()
                    .anyMatch(m -> open(m) && other(m, caller) == user);
            if (user != caller && shares && !met) {
                results.add(user);
            }
        }
        JsonObject reply = Reply.ok();
        reply.addProperty("total", results.size());
        reply.add("results", results);
        return reply;
    }

    private static JsonObject views(Call call, int caller, List<JsonObject> meetings) {
        return Reply.results(meetings.stream()
                .sorted(Comparator.comparing((JsonObject m) -> text(m, "date")).thenComparing(m -> Rows.seconds(text(m, "time_start"))))
                .map(m -> view(call.store, m, caller)).collect(Collectors.toList()));
    }

    /** The caller's meetings, with one host only when "host" is sent. */
    private static JsonObject meetings(Call call) {
        int caller = call.requireCaller();
        int host = call.intParam("host");
        return views(call, caller, meetingsOf(call.store, call.event(), 0, caller).stream()
                .filter(m -> host == 0 || other(m, caller) == host).collect(Collectors.toList()));
    }

    /** The meetings other users asked the caller for. */
    private static JsonObject received(Call call) {
        int caller = call.requireCaller();
        return views(call, caller, meetingsOf(call.store, call.event(), 0, caller).stream()
                .filter(m -> integer(m, "to") == caller).collect(Collectors.toList()));
    }

    /** The caller's open meeting with the host, or {}. */
    private static JsonObject withHost(Call call) {
        int caller = call.requireCaller();
        int host = call.intParam("host");
        return Rows.result(meetingsOf(call.store, call.event(), 0, caller).stream().filter(m -> open(m) && other(m, caller) == host)
                .findFirst().map(m -> view(call.store, m, caller)).orElse(new JsonObject()));
    }

    private static JsonObject sessionSlots(Call call) {
        call.requireCaller();
        JsonObject reply = Reply.ok();
        reply.add("slots", Rows.array(session(call, call.intParam("session")), "slots").deepCopy());
        return reply;
    }

    /** The session's slots free for both the caller and "user". */
    private static JsonObject freeSlots(Call call) {
        int caller = call.requireCaller();
        JsonObject session = session(call, call.intParam("session"));
        int user = call.intParam("user");
        return Reply.results(Rows.array(session, "slots").asList().stream().map(JsonElement::getAsJsonObject)
                .filter(slot -> !busy(call.store, session, caller, slot, 0, false) && !busy(call.store, session, user, slot, 0, false))
                .map(JsonObject::deepCopy).collect(Collectors.toList()));
    }

    /** The slots "user" (the caller when not sent) has locked in the session. */
    private static JsonObject locks(Call call) {
        int caller = call.requireCaller();
        int session = integer(session(call, call.intParam("session")), "id");
        int user = call.intParam("user") == 0 ? caller : call.intParam("user");
        return Reply.results(call.store.select("meeting_locks", row -> integer(row, "user") == user && integer(row, "session") == session)
                .stream().map(row -> Rows.row("time_start", text(row, "time_start"), "time_end", text(row, "time_end")))
                .collect(Collectors.toList()));
    }

    private static String dateTime(JsonObject slot, String key) {
        String[] parts = text(slot, key).trim().split(" ");
        if (parts.length != 2 || !parts[0].matches("\\d{4}-\\d\\d-\\d\\d") || !Rows.seconds(parts[1]).matches("\\d\\d:\\d\\d:\\d\\d")) {
            throw new Fault(2, "Invalid slot");
        }
        return parts[0] + " " + Rows.seconds(parts[1]);
    }

    /** Replaces the caller's locked slots in the session with those in content [{time_start,time_end}]. */
    private static JsonObject setLocks(Call call) {
        int caller = call.requireCaller();
        int session = integer(session(call, call.intParam("session")), "id");
        JsonArray content = Rows.jsonArray(call, "content");
        List<JsonObject> locks = content.asList().stream().map(JsonElement::getAsJsonObject)
                .map(slot -> Rows.row("user", caller, "session", session, "time_start", dateTime(slot, "time_start"),
                        "time_end", dateTime(slot, "time_end"))).collect(Collectors.toList());
        call.store.delete("meeting_locks", row -> integer(row, "user") == caller && integer(row, "session") == session);
        locks.forEach(lock -> call.store.insert("meeting_locks", lock));
        return Reply.ok();
    }

    /** Checks the slot for a new or moved meeting between the caller and user (see the class comment). */
    private static void checkSlot(Call call, JsonObject session, int caller, int user, JsonObject slot, int except) {
        if (integer(session, "closed") == 1) {
            throw new Fault(9, "Session closed");
        }
        if (busy(call.store, session, caller, slot, except, false) || busy(call.store, session, user, slot, except, false)) {
            throw new Fault(4, "Slot not free");
        }
    }

    private static void confirmed(Call call, JsonObject meeting) {
        GameActions.earn(call.store, integer(meeting, "from"), call.event(), "gam_meeting_confirmed");
        GameActions.earn(call.store, integer(meeting, "to"), call.event(), "gam_meeting_confirmed");
    }

    /** Asks "user" for a meeting in a slot of the session; accepted at once where the session auto-accepts. */
    private static JsonObject request(Call call) {
        int caller = call.requireCaller();
        JsonObject session = participantSession(call, caller);
        int id = integer(session, "id");
        int user = call.intParam("user");
        if (user == caller || !takesPart(call.store, session, user)) {
            throw new Fault(3, "Not a participant of this session");
        }
        JsonObject slot = slot(call, session);
        checkSlot(call, session, caller, user, slot, 0);
        if (meetingsOf(call.store, call.event(), id, caller).stream().anyMatch(m -> open(m) && other(m, caller) == user)) {
            throw new Fault(5, "A meeting with this user is already open");
        }
        int max = integer(session, "max_meetings_user");
        if (max > 0 && meetingsOf(call.store, call.event(), id, caller).stream().filter(MeetingActions::open).count() >= max) {
            throw new Fault(6, "Your meetings are at the maximum");
        }
        if (max > 0 && meetingsOf(call.store, call.event(), id, user).stream().filter(MeetingActions::open).count() >= max) {
            throw new Fault(7, "This user's meetings are at the maximum");
        }
        JsonObject meeting = call.store.insert("meetings", Rows.row("event", call.event(), "session", id, "from", caller, "to", user,
                "date", text(slot, "date"), "time_start", Rows.seconds(text(slot, "time_start")),
                "time_end", Rows.seconds(text(slot, "time_end")), "comment", call.param("comment"),
                "status", integer(session, "auto_accept_requests") == 1 ? 1 : 0, "message_rejected", "", "table", "",
                "url_videocall", ""));
        if (integer(meeting, "status") == 1) {
            confirmed(call, meeting);
        }
        return Reply.ok();
    }

    /** Moves an open meeting to another slot; it goes back to the other user to accept. */
    private static JsonObject modify(Call call) {
        int caller = call.requireCaller();
        JsonObject meeting = meeting(call, caller);
        if (!open(meeting)) {
            throw new Fault(2, "Meeting not open");
        }
        JsonObject session = session(call, integer(meeting, "session"));
        int user = other(meeting, caller);
        JsonObject slot = slot(call, session);
        checkSlot(call, session, caller, user, slot, integer(meeting, "id"));
        meeting.addProperty("from", caller);
        meeting.addProperty("to", user);
        meeting.addProperty("date", text(slot, "date"));
        meeting.addProperty("time_start", Rows.seconds(text(slot, "time_start")));
        meeting.addProperty("time_end", Rows.seconds(text(slot, "time_end")));
        meeting.addProperty("comment", call.param("comment"));
        meeting.addProperty("status", integer(session, "auto_accept_requests") == 1 ? 1 : 0);
        return Reply.ok();
    }

    /** status 1: the asked user accepts a pending meeting; status 2: either user rejects or cancels an open one. */
    private static JsonObject answer(Call call) {
        int caller = call.requireCaller();
        JsonObject meeting = meeting(call, caller);
        JsonObject session = session(call, integer(meeting, "session"));
        int status = call.intParam("status");
        if (status == 1) {
            if (integer(meeting, "status") != 0 || integer(meeting, "to") != caller) {
                throw new Fault(2, "Nothing to accept");
            }
            if (integer(session, "closed") == 1) {
                throw new Fault(9, "Session closed");
            }
            int user = other(meeting, caller);
            if (busy(call.store, session, caller, meeting, integer(meeting, "id"), true)
                    || busy(call.store, session, user, meeting, integer(meeting, "id"), true)) {
                throw new Fault(7, "Slot already taken");
            }
            int max = integer(session, "max_meetings_user");
            for (int party : new int[] {caller, user}) {
                if (max > 0 && meetingsOf(call.store, call.event(), integer(session, "id"), party).stream()
                        .filter(m -> integer(m, "status") == 1).count() >= max) {
                    throw new Fault(8, "Meetings at the maximum");
                }
            }
            meeting.addProperty("status", 1);
            confirmed(call, meeting);
        } else if (status == 2 && open(meeting)) {
            meeting.addProperty("status", 2);
            meeting.addProperty("message_rejected", call.param("message_rejected"));
        } else {
            throw new Fault(2, "Invalid status");
        }
        return Reply.ok();
    }

    /** mm_set_done (the meeting took place) and mm_set_inout (the caller enters, 1, or leaves the call); status is the meeting's. */
    private static JsonObject mark(Call call, String param) {
        int caller = Rows.caller(call, "status", 0);
        JsonObject meeting = meeting(call, caller);
        if (param.equals("done")) {
            meeting.addProperty("done", call.intParam("done"));
        } else {
            JsonArray inCall = Rows.array(meeting, "in_call");
            inCall.remove(new JsonPrimitive(caller));
            if (call.intParam("inout") == 1) {
                inCall.add(caller);
            }
            meeting.add("in_call", inCall);
        }
        JsonObject reply = Reply.ok();
        reply.addProperty("status", integer(meeting, "status"));
        return reply;
    }

    /** Keeps the caller's feedback (done 1 = took place, 2 = did not; rate, reason, comment). */
    private static JsonObject feedback(Call call) {
        int caller = call.requireCaller();
        JsonObject meeting = meeting(call, caller);
        int id = integer(meeting, "id");
        call.store.delete("meeting_feedback", row -> integer(row, "meeting") == id && integer(row, "user") == caller);
        call.store.insert("meeting_feedback", Rows.row("user", caller, "meeting", id, "done", call.intParam("done"),
                "rate", call.intParam("rate"), "reason", call.param("reason"), "comment", call.param("comment")));
        JsonObject reply = Reply.ok();
        reply.addProperty("status", integer(meeting, "status"));
        return reply;
    }

    /** The call room of an accepted meeting of a session with video calls, made once. */
    private static JsonObject videoCall(Call call) {
        int caller = Rows.caller(call, "url_videocall", "");
        JsonObject meeting = meeting(call, caller);
        JsonObject session = session(call, integer(meeting, "session"));
        if (integer(meeting, "status") != 1 || integer(session, "videocall_activated") != 1) {
            throw new Fault(2, "No video call for this meeting").with("url_videocall", "");
        }
        if (text(meeting, "url_videocall").isEmpty()) {
            meeting.addProperty("url_videocall", "https://videocall.example/room/" + call.store.randomHex(8));
        }
        JsonObject reply = Reply.ok();
        reply.addProperty("url_videocall", text(meeting, "url_videocall"));
        return reply;
    }

    private static JsonObject interest(Store store, int session, int from, int to) {
        return store.first("meeting_interests", row -> integer(row, "session") == session && integer(row, "from") == from
                && integer(row, "to") == to);
    }

    private static JsonObject addInterest(Call call) {
        int caller = call.requireCaller();
        JsonObject session = session(call, call.intParam("session"));
        int user = call.intParam("user");
        if (user == caller) {
            throw new Fault(5, "Cannot ask oneself");
        }
        if (integer(session, "closed") == 1 || !takesPart(call.store, session, caller) || !takesPart(call.store, session, user)) {
            throw new Fault(3, "Not a participant of this session");
        }
        if (interest(call.store, integer(session, "id"), caller, user) != null) {
            throw new Fault(4, "Already sent");
        }
        call.store.insert("meeting_interests", Rows.row("event", call.event(), "session", integer(session, "id"), "from", caller,
                "to", user, "comment", call.param("comment"), "date", call.now()));
        return Reply.ok();
    }

    private static JsonObject cancelInterest(Call call) {
        int caller = call.requireCaller();
        JsonObject row = call.store.first("meeting_interests", r -> integer(r, "id") == call.intParam("meeting")
                && integer(r, "event") == call.event());
        if (row == null) {
            throw new Fault(4, "Unknown request");
        }
        if (integer(row, "from") != caller && integer(row, "to") != caller) {
            throw new Fault(5, "Not your request");
        }
        call.store.delete("meeting_interests", Store.eq("id", integer(row, "id")));
        return Reply.ok();
    }

    /**
     * The interests sent or received by the caller; a mutual pair (is_match) shows once, as the caller's. An interest has
     * no slot: no date and times 00:00:00, which is how the app tells it from a meeting.
     */
    private static JsonObject interests(Call call) {
        int caller = call.requireCaller();
        return Reply.results(call.store.select("meeting_interests", row -> integer(row, "event") == call.event()
                && party(row, caller)).stream().filter(row -> {
                    boolean match = interest(call.store, integer(row, "session"), integer(row, "to"), integer(row, "from")) != null;
                    return !match || integer(row, "from") == caller;
                }).map(row -> {
                    int user = other(row, caller);
                    int match = interest(call.store, integer(row, "session"), integer(row, "to"), integer(row, "from")) != null ? 1 : 0;
                    JsonObject account = call.store.first("users", Store.eq("id", user));
                    return Rows.row("id", integer(row, "id"), "status", match, "session", integer(row, "session"), "accepted", match,
                            "comment", text(row, "comment"), "setter", integer(row, "from") == caller ? 1 : 0, "is_match", match,
                            "date", "", "time_start", "00:00:00", "time_end", "00:00:00",
                            "user", Rows.row("id", user, "name", Rows.profile(call.store, user, call.event(), "name"),
                                    "email", account == null ? "" : text(account, "email"),
                                    "company", Rows.profile(call.store, user, call.event(), "company")));
                }).collect(Collectors.toList()));
    }

    /** time_reservation: the minutes a slot meeting lasts at the event. */
    private static JsonObject settings(Call call) {
        Rows.caller(call, "time_reservation", 0);
        JsonObject event = EventActions.event(call.store, call.event());
        JsonObject reply = Reply.ok();
        reply.addProperty("time_reservation", integer(event, "time_reservation"));
        return reply;
    }

    private static boolean taken(Store store, int slot) {
        return store.first("slot_meetings", row -> integer(row, "slot") == slot && integer(row, "status") != 2) != null;
    }

    /** The slots "user" offers ("meeting_slots" {id,event,user,date,time_start,time_end,location}) that nobody has taken. */
    private static JsonObject userSlots(Call call) {
        call.requireCaller();
        int user = call.intParam("user");
        return Reply.results(call.store.select("meeting_slots", row -> integer(row, "event") == call.event()
                && integer(row, "user") == user && !taken(call.store, integer(row, "id"))).stream()
                .map(row -> EventActions.without(row, Set.of("event", "user"))).collect(Collectors.toList()));
    }

    /** Takes a slot of "user"; 2 = not one of user's slots, 3 = already taken, 4 = a request to user is already open. */
    private static JsonObject slotRequest(Call call) {
        int caller = call.requireCaller();
        int user = call.intParam("user");
        JsonObject slot = call.store.first("meeting_slots", row -> integer(row, "id") == call.intParam("slot")
                && integer(row, "event") == call.event() && integer(row, "user") == user);
        if (slot == null || user == caller) {
            throw new Fault(2, "Not a slot of this user");
        }
        if (taken(call.store, integer(slot, "id"))) {
            throw new Fault(3, "Slot already taken");
        }
        if (call.store.first("slot_meetings", row -> integer(row, "event") == call.event() && integer(row, "from") == caller
                && integer(row, "to") == user && integer(row, "status") != 2) != null) {
            throw new Fault(4, "A request to this user is already open");
        }
        call.store.insert("slot_meetings", Rows.row("event", call.event(), "from", caller, "to", user, "slot", integer(slot, "id"),
                "date", text(slot, "date"), "time_start", text(slot, "time_start"), "comment", call.param("comment"), "status", 0));
        return Reply.ok();
    }

    /** Asks another attendee for a meeting at a date and time of the caller's choice; 2 = no date or time, 3 = no such attendee. */
    private static JsonObject freeRequest(Call call) {
        int caller = call.requireCaller();
        int user = call.intParam("user");
        if (user == caller || ProfileActions.attendee(call.store, user, call.event()) == null) {
            throw new Fault(3, "No such attendee");
        }
        if (!call.param("date").matches("\\d{4}-\\d\\d-\\d\\d") || call.param("time_start").trim().isEmpty()) {
            throw new Fault(2, "Date and time needed");
        }
        call.store.insert("slot_meetings", Rows.row("event", call.event(), "from", caller, "to", user, "slot", 0,
                "date", call.param("date"), "time_start", Rows.seconds(call.param("time_start")), "comment", call.param("comment"),
                "status", 0));
        return Reply.ok();
    }

    /**
     * The caller's meetings asked with meeting_request (slot 0) or, slots true, with meeting_slots_request, declined and
     * cancelled ones aside, by date and time: status 0 pending, 1 accepted, 3 done; sender "me" when the caller asked,
     * user the other attendee; a slot meeting has its slot's end and location, another none (00:00:00, "").
     */
    private static JsonObject myMeetings(Call call, boolean slots) {
        int caller = call.requireCaller();
        return Reply.results(call.store.select("slot_meetings", row -> integer(row, "event") == call.event() && party(row, caller)
                && (integer(row, "slot") > 0) == slots && integer(row, "status") != 2).stream()
                .sorted(Comparator.comparing((JsonObject m) -> text(m, "date")).thenComparing(m -> Rows.seconds(text(m, "time_start"))))
                .map(row -> {
                    JsonObject slot = call.store.first("meeting_slots", Store.eq("id", integer(row, "slot")));
                    return Rows.row("id", integer(row, "id"), "date", text(row, "date"), "time_start", text(row, "time_start"),
                            "time_end", slot == null ? "00:00:00" : text(slot, "time_end"), "location", slot == null ? "" : text(slot, "location"),
                            "comment", text(row, "comment"), "status", integer(row, "status"),
                            "sender", integer(row, "from") == caller ? "me" : "he", "user", other(row, caller));
                }).collect(Collectors.toList()));
    }

    /**
     * Answers one of the caller's meetings of the kind: status 1, the asked user accepts a pending one; 2, either user
     * declines or cancels an open one; 3, either marks an accepted one done. 2 = unknown meeting or another answer.
     */
    private static JsonObject setMeeting(Call call, boolean slots) {
        int caller = call.requireCaller();
        JsonObject row = call.store.first("slot_meetings", r -> integer(r, "id") == call.intParam("meeting")
                && integer(r, "event") == call.event() && party(r, caller) && (integer(r, "slot") > 0) == slots);
        int status = call.intParam("status");
        if (row == null || !(status == 1 && integer(row, "status") == 0 && integer(row, "to") == caller
                || status == 2 && open(row) || status == 3 && integer(row, "status") == 1)) {
            throw new Fault(2, "Not allowed");
        }
        row.addProperty("status", status);
        return Reply.ok();
    }
}
