package com.norralix.eventsbox.surveys;

import static com.norralix.eventsbox.Screens.row;
import static com.norralix.eventsbox.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RatingBar;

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

/** J70, J71: answer an e-survey in the app; open an external survey. */
@RunWith(RobolectricTestRunner.class)
public class SurveysJobsTest {

    private EventBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private DetailESurveyActivity openVenueSurvey() throws Exception {
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        Screens.section(main, R.id.nav_esurveys);
        row(() -> main.findViewById(R.id.recycler_esurveys), "Venue survey").performClick();
        return start(DetailESurveyActivity.class);
    }

    private JsonObject answers(int user, int survey) {
        return backend.store().first("survey_answers", r -> Store.integer(r, "user") == user && Store.integer(r, "survey") == survey);
    }

    @Test
    public void j70AnswersAnESurvey() throws Exception {
        DetailESurveyActivity survey = openVenueSurvey();
        ((RatingBar) row(() -> survey.findViewById(R.id.recycler_detail_survey), "How easy was it to find the rooms?*")
                .findViewById(R.id.item_survey_rating)).setRating(4);
        survey.findViewById(R.id.item_survey_button).performClick();

        assertTrue(StandIn.waitFor(() -> answers(1, 2) != null));
        JsonObject answer = answers(1, 2).getAsJsonArray("answers").get(0).getAsJsonObject();
        assertEquals(4, Store.integer(answer, "question"));
        assertEquals(4, Store.integer(answer, "answer_rate"));
    }

    @Test
    public void aRequiredQuestionLeftUnansweredSendsNothing() throws Exception {
        DetailESurveyActivity survey = openVenueSurvey();
        row(() -> survey.findViewById(R.id.recycler_detail_survey), "How easy was it to find the rooms?*");
        survey.findViewById(R.id.item_survey_button).performClick();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        StandIn.waitFor(() -> false, 1_000);
        assertNull(answers(1, 2));
    }

    @Test
    public void j71OpensAnExternalSurveyInABrowserTab() throws Exception {
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        Screens.section(main, R.id.nav_surveys);
        row(() -> main.findViewById(R.id.recycler_surveys), "Catering feedback").performClick();
        Intent tab;
        do {
            tab = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull("no browser tab", tab);
        } while (!Intent.ACTION_VIEW.equals(tab.getAction()));
        assertEquals("https://forms.example/9393/catering", tab.getDataString());
    }
}
