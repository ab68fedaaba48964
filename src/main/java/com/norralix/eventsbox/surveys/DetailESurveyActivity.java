package com.norralix.eventsbox.surveys;

import android.os.Bundle;

import com.norralix.eventsbox.model.ESurvey;

/**
 * Answers one e-survey, passed whole in the "esurvey" extra. The questions, answers and sending are
 * those of DetailSurveyNativeActivity, which takes the survey's id under the same extra name.
 */
public class DetailESurveyActivity extends DetailSurveyNativeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extra is already the id when the activity is recreated with the same intent.
        Object eSurvey = getIntent().getSerializableExtra("esurvey");
        if (eSurvey instanceof ESurvey) {
            getIntent().putExtra("esurvey", ((ESurvey) eSurvey).getId());
        }
        // The gamification screen opens this for a result and reloads its surveys and points on
        // RESULT_OK.
        setResult(RESULT_OK);
        super.onCreate(savedInstanceState);
    }
}
