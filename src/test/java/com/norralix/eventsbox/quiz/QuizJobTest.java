/*
 * Drives one quiz from start to finish through the app's screens for user 1 in event 9393. The
 * test opens a quiz, answers both of its questions, and checks the stored result. It then reopens
 * the same quiz and reaches its leaderboard. The steps depend on each other, so they must run in
 * this order. Each tap opens a screen or dialog, the next step picks that screen up with
 * Screens.start or ShadowDialog, and only then can its views be used. A backend from StandIn.start
 * is set up before each test and stopped after it.
 */
package com.norralix.eventsbox.quiz;

import static com.norralix.eventsbox.Screens.row;
import static com.norralix.eventsbox.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.Screens;
import com.norralix.eventsbox.StandIn;
import com.norralix.eventsbox.quiz.model.Quiz;
import com.norralix.eventsbox.quiz.model.QuizDAOImplem;
import com.norralix.eventsbox.sqlite.EventDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.EventBackend;
import standin.backend.Store;

/** Play a quiz, then see the leaderboard. */
@RunWith(RobolectricTestRunner.class)
public class QuizJobTest {

    /**
     * Set in setUp and read by result() to look up what the app stored.
     */
    private EventBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.start();
    }

    @After
    public void tearDown() throws Exception {
        // JUnit runs this even when the test fails, so the backend is always stopped.
        StandIn.stop(backend);
    }

    @Test
    public void j72PlaysAQuizAndSeesTheLeaderboard() throws Exception {
        // User id 1 here is the same id that result() filters quiz_results on.
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        Screens.section(main, R.id.nav_game_quizz);
        row(() -> main.findViewById(R.id.recycler_view_quiz), "Conference trivia").performClick();
        // The quiz list keeps each quiz with its questions and their answers.
        Quiz kept = new QuizDAOImplem().selectQuiz(EventDatabase.getInstance(main), 1, main);
        // Read from the local database rather than the screen. The quiz with id 1 must hold two
        // questions. The second answer of the second question must read "Three", which is the
        // answer picked further down.
        assertEquals(2, kept.getQuizQuestionArrayList().size());
        assertEquals("Three", kept.getQuizQuestionArrayList().get(1).getQuizAnswerArrayList().get(1).getAnswer());

        // Only valid after the row tap above, which is what opens the quiz screen this call
        // returns.
        DetailQuizActivity quiz = start(DetailQuizActivity.class);
        // The start button lives in a dialog shown over the quiz, not in the activity, so it is
        // found in the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.quiz_start_button).performClick();
        row(() -> quiz.findViewById(R.id.viewPagerQuiz), "Barcelona").performClick();
        quiz.findViewById(R.id.linearBtnQuiz).performClick();
        // Runs pending work so the second question's answers exist before the "Three" row is
        // searched.
        Screens.idle();
        row(() -> quiz.findViewById(R.id.viewPagerQuiz), "Three").performClick();
        quiz.findViewById(R.id.linearBtnQuiz).performClick();

        // The result may not be stored when the last tap returns, so it is polled for. Two points
        // are expected from the two answers picked.
        assertTrue(StandIn.waitFor(() -> result() != null));
        assertEquals(2, Store.integer(result(), "points"));
        assertTrue(StandIn.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.quiz_final_button_ok) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.quiz_final_button_ok).performClick();
        // Confirms that the OK button of the final dialog closes the quiz screen.
        assertTrue(quiz.isFinishing());

        // Played: the quiz now offers its leaderboard, where ana ranks with her two points.
        row(() -> main.findViewById(R.id.recycler_view_quiz), "Conference trivia").performClick();
        // A quiz that has been played shows a different dialog on the same row tap, and its
        // leaderboard button opens the ranking.
        ShadowDialog.getLatestDialog().findViewById(R.id.quiz_done_button_leaderboard).performClick();
        QuizLeaderboardActivity leaderboard = start(QuizLeaderboardActivity.class);
        // Both players only need to be found in the ranking, so no click follows.
        row(() -> leaderboard.findViewById(R.id.recycler_view_quiz_leaderboard), "Ana Lopez");
        row(() -> leaderboard.findViewById(R.id.recycler_view_quiz_leaderboard), "Ben Smith");
    }

    /**
     * Gives the first quiz_results row for user 1 and quiz 1, or null while there is none. The
     * waitFor loop above polls on that null.
     */
    private JsonObject result() {
        return backend.store().first("quiz_results", r -> Store.integer(r, "user") == 1 && Store.integer(r, "quiz") == 1);
    }
}

