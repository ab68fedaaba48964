// Stand-in for the event backend (see EventBackend): quizzes, surveys, gamification and the QR hunt.
package standin.backend;

import static standin.backend.Store.integer;
import static standin.backend.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * quiz_get_event, quiz_answer, quiz_get_leaderboard_opt, survey_get_event, survey_get_questions
 * (also sent under the key "º", see EventBackend), survey_answer, gamification_get_event,
 * gamification_get_ranking, gamaction_get_configuration, gamaction_get_settings,
 * gamaction_get_actions_user, gamaction_get_ranking, qr_object_get_list,
 * qr_object_ranking_completeds, qr_object_scan.
 *
 * Quizzes are "quizzes" rows {id,event,title,limit_time,launch_time,desc,closed,show_answers,
 * questions[{id,type,question,answers[{id,answer,correct}]}]}, results "quiz_results" {user,quiz,
 * time,points,answers[{question,answer}]} (points = correct answers, counted here). Surveys are
 * "surveys" rows {id,event,name,description,closed,questions[...]}, answers "survey_answers".
 * A gamification's tasks point by "source" at a QR object (module 1), a quiz (2) or a survey (3):
 * a task is done once the caller scanned ("qr_scans" {user,qr}, which qr_object_scan adds to), made
 * or answered it. Point actions are "gam_actions" {id,event,action,limit_max,points}; earn() logs
 * one to "gam_log" {user,event,action} when the event counts it and its limit is not reached.
 */
final class GameActions {

    private GameActions() {
    }

    static void register(Map<String, Action> actions) {
        actions.put("quiz_get_event", GameActions::quizzes);
        actions.put("quiz_answer", GameActions::answerQuiz);
        actions.put("quiz_get_leaderboard_opt", GameActions::leaderboard);
        actions.put("survey_get_event", GameActions::surveys);
        actions.put("survey_get_questions", GameActions::surveyQuestions);
        actions.put("survey_answer", GameActions::answerSurvey);
        actions.put("gamification_get_event", GameActions::gamifications);
        actions.put("gamification_get_ranking", call -> ranking(call, GameActions::taskPoints));
        actions.put("gamaction_get_configuration", call -> Reply.results(Rows.ofEvent(call.store, "gam_actions", call.event())
                .stream().map(row -> Rows.row("id", text(row, "id"), "action", text(row, "action"),
                        "limit_max", integer(row, "limit_max"), "points", integer(row, "points"))).collect(Collectors.toList())));
        actions.put("gamaction_get_settings", GameActions::settings);
        actions.put("gamaction_get_actions_user", GameActions::actionsUser);
        actions.put("gamaction_get_ranking", call -> ranking(call, GameActions::actionPoints));
        actions.put("qr_object_get_list", GameActions::qrObjects);
        actions.put("qr_object_ranking_completeds", GameActions::qrCompleted);
        actions.put("qr_object_scan", GameActions::scanQr);
    }

    /** Logs a point-earning action of the user when the event counts it (limit_max 0 = off, -1 = no limit). */
    static void earn(Store store, int user, int event, String action) {
        JsonObject config = store.first("gam_actions", row -> integer(row, "event") == event && text(row, "action").equals(action));
        if (config == null || integer(config, "limit_max") == 0) {
            return;
        }
        long done = store.select("gam_log", row -> integer(row, "user") == user && integer(row, "event") == event
                && text(row, "action").equals(action)).size();
        if (integer(config, "limit_max") < 0 || done < integer(config, "limit_max")) {
            store.insert("gam_log", Rows.row("user", user, "event", event, "action", action, "date", store.now(event)));
        }
    }

    private static JsonObject quizResult(Store store, int user, int quiz) {
        return store.first("quiz_results", row -> integer(row, "user") == user && integer(row, "quiz") == quiz);
    }

    /** The quizzes with maked and each answer's my (the caller's pick) set from the caller's result. */
    private static JsonObject quizzes(Call call) {
        int caller = call.requireCaller();
        List<JsonObject> quizzes = Rows.ofEvent(call.store, "quizzes", call.event());
        for (JsonObject quiz : quizzes) {
            JsonObject result = quizResult(call.store, caller, integer(quiz, "id"));
            Map<Integer, Integer> picks = new HashMap<>();
            for (JsonElement pick : result == null ? new JsonArray() : Rows.array(result, "answers")) {
                picks.put(integer(pick.getAsJsonObject(), "question"), integer(pick.getAsJsonObject(), "answer"));
            }
            quiz.addProperty("maked", result == null ? 0 : 1);
            for (JsonElement question : Rows.array(quiz, "questions")) {
                int id = integer(question.getAsJsonObject(), "id");
                for (JsonElement answer : Rows.array(question.getAsJsonObject(), "answers")) {
                    JsonObject item = answer.getAsJsonObject();
                    item.addProperty("my", picks.getOrDefault(id, 0) == integer(item, "id") ? 1 : 0);
                }
            }
        }
        return Reply.results(quizzes);
    }

    /**
     * Keeps the caller's answers [{question,answer}] of answers_list and counts the correct ones.
     * 2 = answers_list unreadable, 4 = already answered, 5 = quiz closed.
     */
    private static JsonObject answerQuiz(Call call) {
        int caller = call.requireCaller();
        JsonObject quiz = Rows.byId(call.store, "quizzes", call.intParam("quiz"), call.event(), 3, "Unknown quiz");
        int id = integer(quiz, "id");
        if (quizResult(call.store, caller, id) != null) {
            throw new Fault(4, "Quiz already answered");
        }
        if (integer(quiz, "closed") == 1) {
            throw new Fault(5, "Quiz closed");
        }
        JsonArray picks = Rows.jsonArray(call, "answers_list");
        int points = 0;
        for (JsonElement pick : picks) {
            int question = integer(pick.getAsJsonObject(), "question");
            int answer = integer(pick.getAsJsonObject(), "answer");
            for (JsonElement q : Rows.array(quiz, "questions")) {
                for (JsonElement a : Rows.array(q.getAsJsonObject(), "answers")) {
                    if (integer(q.getAsJsonObject(), "id") == question && integer(a.getAsJsonObject(), "id") == answer
                            && integer(a.getAsJsonObject(), "correct") == 1) {
                        points++;
                    }
                }
            }
        }
        call.store.insert("quiz_results", Rows.row("user", caller, "event", call.event(), "quiz", id,
                "time", call.intParam("time"), "points", points, "answers", picks));
        return Reply.ok();
    }

    /** Each quiz of the event keyed by its id: [{user,points,time}], most points first, then fastest. */
    private static JsonObject leaderboard(Call call) {
        call.requireCaller();
        JsonObject results = new JsonObject();
        for (JsonObject quiz : call.store.select("quizzes", Store.eq("event", call.event()))) {
            JsonArray rows = new JsonArray();
            call.store.select("quiz_results", Store.eq("quiz", integer(quiz, "id"))).stream()
                    .sorted(Comparator.<JsonObject>comparingInt(row -> -integer(row, "points")).thenComparingInt(row -> integer(row, "time")))
                    .forEach(row -> rows.add(Rows.row("user", integer(row, "user"), "points", integer(row, "points"), "time", integer(row, "time"))));
            results.add(text(quiz, "id"), rows);
        }
        JsonObject reply = Reply.ok();
        reply.add("results", results);
        return reply;
    }

    private static boolean surveyDone(Store store, int user, int survey) {
        return store.first("survey_answers", row -> integer(row, "user") == user && integer(row, "survey") == survey) != null;
    }

    /** The surveys (without their questions) with the caller's done flag. */
    private static JsonObject surveys(Call call) {
        int caller = Rows.caller(call, "total", 0);
        return Reply.results(call.store.select("surveys", Store.eq("event", call.event())).stream().map(survey -> {
            JsonObject item = EventActions.without(survey, Set.of("event", "questions"));
            item.addProperty("done", surveyDone(call.store, caller, integer(survey, "id")) ? 1 : 0);
            return item;
        }).collect(Collectors.toList()));
    }

    /** The survey with its questions; total is the number of questions. */
    private static JsonObject surveyQuestions(Call call) {
        Rows.caller(call, "total", 0);
        JsonObject survey = EventActions.without(Rows.byId(call.store, "surveys", call.intParam("survey"), call.event(), 3,
                "Unknown survey"), Set.of("event"));
        JsonObject reply = Rows.result(survey);
        reply.addProperty("total", Rows.array(survey, "questions").size());
        return reply;
    }

    /**
     * Keeps the caller's answers [{question,answer_text,answer_rate,answer_option,answer_image}].
     * 2 = answers unreadable or a required question left blank, 4 = closed, 5 = already answered.
     */
    private static JsonObject answerSurvey(Call call) {
        int caller = call.requireCaller();
        JsonObject survey = Rows.byId(call.store, "surveys", call.intParam("survey"), call.event(), 3, "Unknown survey");
        int id = integer(survey, "id");
        if (integer(survey, "closed") == 1) {
            throw new Fault(4, "Survey closed");
        }
        if (surveyDone(call.store, caller, id)) {
            throw new Fault(5, "Survey already answered");
        }
        JsonArray answers = Rows.jsonArray(call, "answers");
        for (JsonElement question : Rows.array(survey, "questions")) {
            int q = integer(question.getAsJsonObject(), "id");
            boolean answered = answers.asList().stream().map(JsonElement::getAsJsonObject).anyMatch(a -> integer(a, "question") == q
                    && (!text(a, "answer_text").isEmpty() || integer(a, "answer_rate") != 0 || integer(a, "answer_option") != 0));
            if (integer(question.getAsJsonObject(), "required") == 1 && !answered) {
                throw new Fault(2, "A required question has no answer");
            }
        }
        call.store.insert("survey_answers", Rows.row("user", caller, "event", call.event(), "survey", id, "answers", answers,
                "date", call.now()));
        return Reply.ok();
    }

    /** Whether the user has done the task of a gamification with this module. */
    private static boolean taskDone(Store store, int user, int module, int source) {
        switch (module) {
            case 1:
                return store.first("qr_scans", row -> integer(row, "user") == user && integer(row, "qr") == source) != null;
            case 2:
                return quizResult(store, user, source) != null;
            case 3:
                return surveyDone(store, user, source);
            default:
                return false;
        }
    }

    private static JsonObject gamifications(Call call) {
        int caller = Rows.caller(call, "total", 0);
        List<JsonObject> rows = Rows.ofEvent(call.store, "gamifications", call.event());
        for (JsonObject gamification : rows) {
            for (JsonElement element : Rows.array(gamification, "tasks")) {
                JsonObject task = element.getAsJsonObject();
                boolean done = taskDone(call.store, caller, integer(gamification, "module"), integer(task, "source"));
                task.addProperty("done", done ? 1 : 0);
                task.addProperty("points_user", done ? integer(task, "points") : 0);
            }
        }
        return Reply.results(rows);
    }

    /** The points of the tasks the user has done at the event. */
    private static int taskPoints(Store store, int user, int event) {
        int points = 0;
        for (JsonObject gamification : store.select("gamifications", Store.eq("event", event))) {
            for (JsonElement task : Rows.array(gamification, "tasks")) {
                if (taskDone(store, user, integer(gamification, "module"), integer(task.getAsJsonObject(), "source"))) {
                    points += integer(task.getAsJsonObject(), "points");
                }
            }
        }
        return points;
    }

    /** The points of the user's logged actions at the event. */
    private static int actionPoints(Store store, int user, int event) {
        int points = 0;
        for (JsonObject log : store.select("gam_log", row -> integer(row, "user") == user && integer(row, "event") == event)) {
            JsonObject config = store.first("gam_actions", row -> integer(row, "event") == event
                    && text(row, "action").equals(text(log, "action")));
            points += config == null ? 0 : integer(config, "points");
        }
        return points;
    }

    private interface Points {
        int of(Store store, int user, int event);
    }

    /** The event's joined attendees with points above 0, most points first. */
    private static JsonObject ranking(Call call, Points points) {
        call.requireCaller();
        int event = call.event();
        return Reply.results(call.store.select("attendees", row -> integer(row, "event") == event && integer(row, "status") == 3)
                .stream().map(row -> {
                    int user = integer(row, "user");
                    return Rows.row("user", user, "points", points.of(call.store, user, event),
                            "user_name", (Rows.profile(call.store, user, event, "name") + " "
                                    + Rows.profile(call.store, user, event, "last_name")).trim(),
                            "user_company", Rows.profile(call.store, user, event, "company"),
                            "user_image", Rows.profile(call.store, user, event, "img"));
                }).filter(row -> integer(row, "points") > 0)
                .sorted(Comparator.comparingInt(row -> -integer(row, "points"))).collect(Collectors.toList()));
    }

    /** The points each counted action gives, keyed by action. */
    private static JsonObject settings(Call call) {
        call.requireCaller();
        JsonObject result = new JsonObject();
        call.store.select("gam_actions", Store.eq("event", call.event()))
                .forEach(row -> result.addProperty(text(row, "action"), integer(row, "points")));
        return Rows.result(result);
    }

    private static JsonObject actionsUser(Call call) {
        int caller = call.requireCaller();
        return Reply.results(call.store.select("gam_log", row -> integer(row, "user") == caller && integer(row, "event") == call.event())
                .stream().map(row -> Rows.row("action", text(row, "action"))).collect(Collectors.toList()));
    }

    private static JsonObject qrObjects(Call call) {
        int caller = call.requireCaller();
        List<JsonObject> rows = Rows.ofEvent(call.store, "qr_objects", call.event());
        rows.forEach(row -> row.addProperty("scan", taskDone(call.store, caller, 1, integer(row, "id")) ? 1 : 0));
        return Reply.results(rows);
    }

    /** Records that the caller found the QR object (qr); 3 = not a QR object of the event, 4 = found before. */
    private static JsonObject scanQr(Call call) {
        int caller = call.requireCaller();
        int id = integer(Rows.byId(call.store, "qr_objects", call.intParam("qr"), call.event(), 3, "Unknown QR object"), "id");
        if (taskDone(call.store, caller, 1, id)) {
            throw new Fault(4, "Already scanned");
        }
        call.store.insert("qr_scans", Rows.row("user", caller, "qr", id));
        return Reply.ok();
    }

    /** The users who have scanned every QR object of the event, as uid. */
    private static JsonObject qrCompleted(Call call) {
        call.requireCaller();
        List<JsonObject> objects = call.store.select("qr_objects", Store.eq("event", call.event()));
        return Reply.results(call.store.select("attendees", Store.eq("event", call.event())).stream()
                .filter(row -> !objects.isEmpty() && objects.stream().allMatch(qr -> taskDone(call.store, integer(row, "user"), 1,
                        integer(qr, "id"))))
                .map(row -> Rows.row("uid", integer(row, "user"))).collect(Collectors.toList()));
    }
}
