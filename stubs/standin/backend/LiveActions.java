// Stand-in for the event backend (see EventBackend): live polls, Q&A and emotionometer charts.
package standin.backend;

import static standin.backend.Store.integer;
import static standin.backend.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * poll_get_sessions, poll_get, poll_vote, qa_get_sessions, qa_get_session_live, qa_get_session_my,
 * qa_get, qa_add, qa_set_like, qa_unset_like, chart_get, chart_add_point.
 *
 * Polls are "polls" rows {id,event,session (a "poll_sessions" row),question,results,closed,state,
 * play,one_vote,answers[{id,answer}],...}; votes "poll_votes" {user,poll,answer} give votes,
 * total_votes and my_vote (the caller's answer id). Questions are "questions" rows {id,event,
 * session (a "qa_sessions" row, the room's "sala"),user,question,name,anonymous,state (0 waiting,
 * 1 live),play}; likes "qa_likes" {user,qa}. Charts are "charts" rows {id,event,name,image,
 * image_width,image_height,datasets[{id,name,closed,show_values}]}, points "chart_points"
 * {user,chart,dataset,x,y}, one per user and dataset.
 */
final class LiveActions {

    private LiveActions() {
    }

    static void register(Map<String, Action> actions) {
        actions.put("poll_get_sessions", LiveActions::pollSessions);
        actions.put("poll_get", call -> Rows.result(poll(call.store, poll(call), call.requireCaller())));
        actions.put("poll_vote", LiveActions::vote);
        actions.put("qa_get_sessions", call -> Reply.results(Rows.ofEvent(call.store, "qa_sessions", call.event())));
        actions.put("qa_get_session_live", call -> questions(call, false));
        actions.put("qa_get_session_my", call -> questions(call, true));
        actions.put("qa_get", call -> Rows.result(question(call.store, question(call), call.requireCaller())));
        actions.put("qa_add", LiveActions::ask);
        actions.put("qa_set_like", call -> like(call, true));
        actions.put("qa_unset_like", call -> like(call, false));
        actions.put("chart_get", LiveActions::chart);
        actions.put("chart_add_point", LiveActions::addPoint);
    }

    private static JsonObject poll(Call call) {
        return Rows.byId(call.store, "polls", call.intParam("poll"), call.event(), 3, "Unknown poll");
    }

    /** A poll with its vote counts and the caller's vote. */
    private static JsonObject poll(Store store, JsonObject poll, int caller) {
        int id = integer(poll, "id");
        List<JsonObject> votes = store.select("poll_votes", Store.eq("poll", id));
        JsonObject item = EventActions.without(poll, Set.of("event", "session"));
        JsonArray answers = new JsonArray();
        for (JsonElement element : Rows.array(poll, "answers")) {
            JsonObject answer = element.getAsJsonObject().deepCopy();
            answer.addProperty("votes", votes.stream().filter(vote -> integer(vote, "answer") == integer(answer, "id")).count());
            answers.add(answer);
        }
        item.add("answers", answers);
        item.addProperty("total_votes", votes.size());
        item.addProperty("my_vote", votes.stream().filter(vote -> integer(vote, "user") == caller)
                .mapToInt(vote -> integer(vote, "answer")).findFirst().orElse(0));
        return item;
    }

    private static JsonObject pollSessions(Call call) {
        int caller = call.requireCaller();
        List<JsonObject> sessions = Rows.ofEvent(call.store, "poll_sessions", call.event());
        for (JsonObject session : sessions) {
            JsonArray polls = new JsonArray();
            call.store.select("polls", row -> integer(row, "event") == call.event() && integer(row, "session") == integer(session, "id"))
                    .forEach(row -> polls.add(poll(call.store, row, caller)));
            session.add("polls", polls);
        }
        return Reply.results(sessions);
    }

    /** Votes for an answer; 2 = not an answer of the poll, 4 = poll closed, 5 = one vote only and already voted. */
    private static JsonObject vote(Call call) {
        int caller = call.requireCaller();
        JsonObject poll = poll(call);
        int id = integer(poll, "id");
        int answer = call.intParam("answer");
        if (integer(poll, "closed") == 1) {
            throw new Fault(4, "Poll closed");
        }
        boolean known = false;
        for (JsonElement element : Rows.array(poll, "answers")) {
            known |= integer(element.getAsJsonObject(), "id") == answer;
        }
        if (!known) {
            throw new Fault(2, "Unknown answer");
        }
        JsonObject mine = call.store.first("poll_votes", vote -> integer(vote, "user") == caller && integer(vote, "poll") == id);
        if (mine != null && integer(poll, "one_vote") == 1) {
            throw new Fault(5, "Already voted");
        }
        if (mine != null) {
            mine.addProperty("answer", answer);
        } else {
            call.store.insert("poll_votes", Rows.row("user", caller, "poll", id, "answer", answer));
            GameActions.earn(call.store, caller, call.event(), "gam_poll_answered");
        }
        return Reply.ok();
    }

    private static JsonObject question(Call call) {
        return Rows.byId(call.store, "questions", call.intParam("qa"), call.event(), 3, "Unknown question");
    }

    /** A question with its likes and the caller's; the asker's name is left out when anonymous. */
    private static JsonObject question(Store store, JsonObject question, int caller) {
        int id = integer(question, "id");
        List<JsonObject> likes = store.select("qa_likes", Store.eq("qa", id));
        JsonObject item = Rows.row("id", id, "question", text(question, "question"), "user", integer(question, "user"),
                "play", integer(question, "play"), "anonymous", integer(question, "anonymous"), "state", integer(question, "state"),
                "screen", integer(question, "session"), "likes", likes.size(),
                "my_like", likes.stream().anyMatch(like -> integer(like, "user") == caller) ? 1 : 0);
        if (integer(question, "anonymous") != 1) {
            item.addProperty("name", text(question, "name"));
        }
        return item;
    }

    /** The session's live questions (state 1), or all of the caller's there. */
    private static JsonObject questions(Call call, boolean mine) {
        int caller = call.requireCaller();
        int session = call.intParam("session");
        return Reply.results(call.store.select("questions", row -> integer(row, "event") == call.event()
                && integer(row, "session") == session && (mine ? integer(row, "user") == caller : integer(row, "state") == 1))
                .stream().map(row -> question(call.store, row, caller)).collect(Collectors.toList()));
    }

    /**
     * Asks a question in the session ("session", also sent as "screen"); it waits (state 0) for
     * the moderator. 2 = empty, 5 = the caller already asked the same there. result is the question.
     */
    private static JsonObject ask(Call call) {
        int caller = call.requireCaller();
        int session = call.has("session") ? call.intParam("session") : call.intParam("screen");
        String text = call.param("question").trim();
        if (text.isEmpty()) {
            throw new Fault(2, "Empty question");
        }
        if (call.store.first("questions", row -> integer(row, "event") == call.event() && integer(row, "session") == session
                && integer(row, "user") == caller && text(row, "question").equals(text)) != null) {
            throw new Fault(5, "Question already sent");
        }
        String name = call.param("name").trim();
        if (name.isEmpty()) {
            name = (Rows.profile(call.store, caller, call.event(), "name") + " "
                    + Rows.profile(call.store, caller, call.event(), "last_name")).trim();
        }
        JsonObject row = call.store.insert("questions", Rows.row("event", call.event(), "session", session, "user", caller,
                "question", text, "name", name, "anonymous", call.intParam("anonymous") == 1 ? 1 : 0, "state", 0, "play", 0,
                "date", call.now()));
        GameActions.earn(call.store, caller, call.event(), "gam_questions_speaker");
        return Rows.result(question(call.store, row, caller));
    }

    /** Likes or unlikes a question; 4 = nothing to change. */
    private static JsonObject like(Call call, boolean add) {
        int caller = call.requireCaller();
        int id = integer(question(call), "id");
        boolean liked = call.store.first("qa_likes", like -> integer(like, "user") == caller && integer(like, "qa") == id) != null;
        if (add == liked) {
            throw new Fault(4, add ? "Already liked" : "Not liked");
        }
        if (add) {
            call.store.insert("qa_likes", Rows.row("user", caller, "qa", id));
        } else {
            call.store.delete("qa_likes", like -> integer(like, "user") == caller && integer(like, "qa") == id);
        }
        return Reply.ok();
    }

    private static JsonObject chartRow(Call call) {
        return Rows.byId(call.store, "charts", call.intParam("chart"), call.event(), 3, "Unknown chart");
    }

    /** The chart with every dataset's points and the caller's own point. */
    private static JsonObject chart(Call call) {
        int caller = call.requireCaller();
        JsonObject chart = chartRow(call);
        int id = integer(chart, "id");
        JsonObject result = EventActions.without(chart, Set.of("event"));
        JsonArray datasets = new JsonArray();
        for (JsonElement element : Rows.array(chart, "datasets")) {
            JsonObject dataset = element.getAsJsonObject().deepCopy();
            JsonArray points = new JsonArray();
            for (JsonObject point : call.store.select("chart_points", row -> integer(row, "chart") == id
                    && integer(row, "dataset") == integer(dataset, "id"))) {
                JsonObject xy = Rows.row("x", integer(point, "x"), "y", integer(point, "y"));
                points.add(xy);
                if (integer(point, "user") == caller) {
                    dataset.add("my_point", xy.deepCopy());
                }
            }
            dataset.add("points", points);
            datasets.add(dataset);
        }
        result.add("datasets", datasets);
        return Rows.result(result);
    }

    /** Sets the caller's point of a dataset; 3 = unknown chart or dataset, 4 = dataset closed. */
    private static JsonObject addPoint(Call call) {
        int caller = call.requireCaller();
        JsonObject chart = chartRow(call);
        int dataset = call.intParam("dataset");
        JsonObject data = null;
        for (JsonElement element : Rows.array(chart, "datasets")) {
            if (integer(element.getAsJsonObject(), "id") == dataset) {
                data = element.getAsJsonObject();
            }
        }
        if (data == null) {
            throw new Fault(3, "Unknown dataset");
        }
        if (integer(data, "closed") == 1) {
            throw new Fault(4, "Dataset closed");
        }
        int id = integer(chart, "id");
        call.store.delete("chart_points", row -> integer(row, "user") == caller && integer(row, "chart") == id
                && integer(row, "dataset") == dataset);
        call.store.insert("chart_points", Rows.row("user", caller, "chart", id, "dataset", dataset,
                "x", call.intParam("x"), "y", call.intParam("y")));
        return Reply.ok();
    }
}
