/*
 * Tests that answer in-app e-surveys and open an external survey. openSurvey enters the event,
 * opens the e-surveys section, clicks the row with the given name and returns the
 * DetailESurveyActivity that started. answers reads the stored row for a user and survey, and the
 * tests treat null as nothing sent. The answering tests fill question rows, press the send button,
 * wait for that row and check its answers array in question order. Another test leaves a required
 * question empty and expects a dialog and no stored row. The last test follows started intents to
 * a VIEW intent and checks its URL.
 */
package com.norralix.eventsbox.surveys;

import static com.norralix.eventsbox.Screens.row;
import static com.norralix.eventsbox.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.Screens;
import com.norralix.eventsbox.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.EventBackend;
import standin.backend.Store;

/** Answer an e-survey in the app; open an external survey. */
@RunWith(RobolectricTestRunner.class)
public class SurveysJobsTest {

    /**
     * A fresh backend per test; answers queries its store to see what the app sent.
     */
    private EventBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.start();
    }

    @After
    public void tearDown() throws Exception {
        StandIn.stop(backend);
    }

    private DetailESurveyActivity openSurvey(String name) throws Exception {
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        Screens.section(main, R.id.nav_esurveys);
        row(() -> main.findViewById(R.id.recycler_esurveys), name).performClick();
        return start(DetailESurveyActivity.class);
    }

    /**
     * The row must match both the user and the survey. For example, answers(1, 2) looks only for
     * user 1's reply to survey 2, and gives null until that is sent.
     */
    private JsonObject answers(int user, int survey) {
        return backend.store().first("survey_answers", r -> Store.integer(r, "user") == user && Store.integer(r, "survey") == survey);
    }

    @Test
    public void j70AnswersAnESurvey() throws Exception {
        // Session feedback, listed under its first translation's name (the app's fallback).
        DetailESurveyActivity survey = openSurvey("Opinión sobre las sesiones");
        RecyclerView questions = survey.findViewById(R.id.recycler_detail_survey);
        ((RatingBar) row(() -> questions, "How useful were the sessions?*").findViewById(R.id.item_survey_rating)).setRating(4);
        // The choice question, bound again, shows each option once.
        View format = row(() -> questions, "Which format did you prefer?");
        // Binding the same holder a second time checks that the choice options are not added
        // again: the group must still hold exactly two radio buttons afterwards.
        RecyclerView.ViewHolder holder = questions.getChildViewHolder(format);
        ((SurveyQuestionAdapter) questions.getAdapter()).bindViewHolder(holder, holder.getAdapterPosition());
        RadioGroup options = format.findViewById(R.id.item_survey_choice);
        assertEquals(2, options.getChildCount());
        // This clicks the second radio button; the stored answer for question 2 is then expected
        // to carry answer_option 2.
        options.getChildAt(1).performClick();
        survey.findViewById(R.id.item_survey_button).performClick();

        // User 1 and survey 1 are the signed-in user and the session survey; the row appears only
        // after the send reaches the backend.
        assertTrue(StandIn.waitFor(() -> answers(1, 1) != null));
        JsonArray answers = answers(1, 1).getAsJsonArray("answers");
        // Answers are stored in question order: question 1 gets the rating of 4, and question 2
        // the chosen option.
        assertEquals(1, Store.integer(answers.get(0).getAsJsonObject(), "question"));
        assertEquals(4, Store.integer(answers.get(0).getAsJsonObject(), "answer_rate"));
        assertEquals(2, Store.integer(answers.get(1).getAsJsonObject(), "question"));
        assertEquals(2, Store.integer(answers.get(1).getAsJsonObject(), "answer_option"));
    }

    @Test
    public void anAnswerTypedIsKeptWhenTheRowsAreMadeAgain() throws Exception {
        DetailESurveyActivity survey = openSurvey("Opinión sobre las sesiones");
        RecyclerView questions = survey.findViewById(R.id.recycler_detail_survey);
        ((RatingBar) row(() -> questions, "How useful were the sessions?*").findViewById(R.id.item_survey_rating)).setRating(4);
        ((EditText) row(() -> questions, "Anything else?").findViewById(R.id.item_survey_text)).setText("More coffee");
        // New rows, as after scrolling far away and back.
        RecyclerView.Adapter<?> adapter = questions.getAdapter();
        // Detaching and reattaching the adapter drops every view holder, so the rows are created
        // and bound again. The typed text must come back from what the adapter keeps, not from the
        // old EditText.
        questions.setAdapter(null);
        questions.setAdapter(adapter);
        EditText text = row(() -> questions, "Anything else?").findViewById(R.id.item_survey_text);
        assertEquals("More coffee", text.getText().toString());
        survey.findViewById(R.id.item_survey_button).performClick();

        assertTrue(StandIn.waitFor(() -> answers(1, 1) != null));
        // The text question is the third answer, index 2, after the rating and the choice.
        assertEquals("More coffee", Store.text(answers(1, 1).getAsJsonArray("answers").get(2).getAsJsonObject(), "answer_text"));
    }

    @Test
    public void aRequiredQuestionLeftUnansweredSendsNothing() throws Exception {
        DetailESurveyActivity survey = openSurvey("Venue survey");
        // The required row is looked up first, so send is pressed with the questions listed but
        // the starred one unanswered.
        row(() -> survey.findViewById(R.id.recycler_detail_survey), "How easy was it to find the rooms?*");
        survey.findViewById(R.id.item_survey_button).performClick();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // This pause gives a send that should not happen the time to reach the store before
        // checking that survey 2 has no answers from user 1.
        StandIn.waitFor(() -> false, 1_000);
        assertNull(answers(1, 2));
    }

    @Test
    public void j71OpensAnExternalSurveyInABrowserTab() throws Exception {
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        Screens.section(main, R.id.nav_surveys);
        row(() -> main.findViewById(R.id.recycler_surveys), "Catering feedback").performClick();
        Intent tab;
        // Other activities may be recorded before the browser tab, so intents are taken from the
        // application's queue until a VIEW one appears. If the queue runs dry first, assertNotNull
        // fails the test.
        do {
            tab = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull("no browser tab", tab);
        } while (!Intent.ACTION_VIEW.equals(tab.getAction()));
        assertEquals("https://forms.example/9393/catering", tab.getDataString());
    }
}
