package com.norralix.eventsbox.gamification;

import static com.norralix.eventsbox.Screens.row;
import static com.norralix.eventsbox.Screens.start;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RatingBar;

import androidx.viewpager.widget.ViewPager;

import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.Screens;
import com.norralix.eventsbox.StandIn;
import com.norralix.eventsbox.dao.ESurveysDAOImplem;
import com.norralix.eventsbox.sqlite.EventDatabase;
import com.norralix.eventsbox.surveys.DetailESurveyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.EventBackend;
import standin.backend.Store;

/** Gamification challenges and their ranking; action points and their ranking. */
@RunWith(RobolectricTestRunner.class)
public class GamificationJobsTest {

    private EventBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.start();
    }

    @After
    public void tearDown() throws Exception {
        StandIn.stop(backend);
    }

    /** Shows the ranking tab and waits until its podium shows the person with the points. */
    private static boolean onPodium(MapNorralixActivity main, String name, String score) throws InterruptedException {
        ((ViewPager) main.findViewById(R.id.viewpagerGamification)).setCurrentItem(1);
        View podium = row(() -> main.findViewById(R.id.recyclerRankings), name);
        return Screens.holds(podium, score + " " + main.getString(R.string.points));
    }

    @Test
    public void j73CompletesAChallengeTaskAndRanks() throws Exception {
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        Screens.section(main, R.id.nav_gamification);
        View challenge = row(() -> main.findViewById(R.id.recyclerGamification), "Have your say");
        challenge.performClick();
        // A task's tap reads the survey from the app's own table, which the survey request fills after
        // the challenges show (the four requests are not ordered); a tap before that opens nothing.
        assertTrue(StandIn.waitFor(() -> new ESurveysDAOImplem().selectESurvey(EventDatabase.getInstance(main), 2, main).getId() == 2));
        row(() -> challenge.findViewById(R.id.listTasksGamification), "Answer the venue survey").performClick();
        DetailESurveyActivity survey = start(DetailESurveyActivity.class);
        ((RatingBar) row(() -> survey.findViewById(R.id.recycler_detail_survey), "How easy was it to find the rooms?*")
                .findViewById(R.id.item_survey_rating)).setRating(5);
        survey.findViewById(R.id.item_survey_button).performClick();
        assertTrue(StandIn.waitFor(() -> backend.store().first("survey_answers",
                r -> Store.integer(r, "user") == 1 && Store.integer(r, "survey") == 2) != null));

        // The task's five points put ana third, after ben (55) and carla (30).
        assertTrue(onPodium(main, "Ana Lopez", "5"));
    }

    @Test
    public void j74ShowsMyActionPointsAndTheirRanking() throws Exception {
        MapNorralixActivity main = StandIn.enterEvent("tok-ben-2", 2, 9393);
        Screens.section(main, R.id.nav_gamaction);
        // Ben answered one poll (3 points each, no limit) and asked one question (5 points each, up to 5).
        row(() -> main.findViewById(R.id.recyclerGamificationActions), "( 1 / \u221E )");
        row(() -> main.findViewById(R.id.recyclerGamificationActions), "( 1 / 5 ) 20%");
        // With the stand visit (2 points) ben leads with 10.
        assertTrue(onPodium(main, "Ben Smith", "10"));
    }
}
