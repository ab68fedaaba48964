/*
 * Shows the results of a quiz as swipeable pages, one QuizQuestionResultFragment per question,
 * with a dot indicator and a "Pregunta n de m" counter. onCreate reads the quiz and the type from
 * the launching Intent. It then picks the question list by type (1 for getGsonQuestionArrayList,
 * otherwise getQuizQuestionArrayList) and builds the fragment list, which it hands to
 * QuizPagerAdapter behind the ViewPager. The fragment loop, the page listener and the first
 * counter text must all use the same list, so that the counter's total matches the number of
 * pages. The action bar takes its color from PreferencesNorralix, and its up button finishes the
 * activity.
 */
package com.norralix.eventsbox.quiz;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.quiz.model.Quiz;
import com.norralix.eventsbox.quiz.model.QuizQuestion;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class QuizResultsActivity extends AppCompatActivity {
    private Quiz quiz;
    private TextView total_questions;
    private ViewPager viewPager;
    private CircleIndicator circleIndicator;
    private int type;
    private FragmentPagerAdapter fragmentPagerAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_results);

        // Color de la action bar
        if (getSupportActionBar()!=null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(QuizResultsActivity.this)));
        }
        if (getSupportActionBar()!=null) {
            // Mostramos boton de back en action bar
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Quitamos sombra app bar
            getSupportActionBar().setElevation(0);
        }

        //INSTANCIAS
        quiz = new Quiz();

        // Both extras come from the Intent that starts this activity; a missing "type" defaults to
        // 0, which selects getQuizQuestionArrayList.
        quiz = (Quiz) getIntent().getSerializableExtra("quiz");
        type = getIntent().getIntExtra("type", 0);
        viewPager = (ViewPager) findViewById(R.id.viewPagerQuizResults);
        total_questions = (TextView) findViewById(R.id.detail_quiz_total_questions);
        circleIndicator = (CircleIndicator) findViewById(R.id.indicatorQuizResults);

        if (quiz != null) {
            setTitle(quiz.getTitle());
        }

        ((ConstraintLayout) findViewById(R.id.layoutIndicator)).setBackgroundColor(PreferencesNorralix.getColor(getApplicationContext()));

        List<Fragment> fragmentList = new ArrayList<>();

        // Each fragment is given the same type, 1 or 0, so it scans the same question list as this
        // activity when it picks its longest title.
        if (type == 1) {
            for (QuizQuestion item: quiz.getGsonQuestionArrayList()) {
                fragmentList.add(QuizQuestionResultFragment.newInstance(quiz, item, 1));
            }
        } else {
            for (QuizQuestion item: quiz.getQuizQuestionArrayList()) {
                fragmentList.add(QuizQuestionResultFragment.newInstance(quiz, item, 0));
            }
        }

        fragmentPagerAdapter = new QuizPagerAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(fragmentPagerAdapter);
        circleIndicator.setViewPager(viewPager);

        // Lets the dot indicator redraw its dots whenever the adapter reports a change to its data
        // set.
        fragmentPagerAdapter.registerDataSetObserver(circleIndicator.getDataSetObserver());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position is zero-based, so the first page reads "Pregunta 1 de N"; in a
                // 5-question quiz the last page, position 4, reads "Pregunta 5 de 5".
                if (type == 1) {
                    total_questions.setText("Pregunta " + (position + 1) + " de " + quiz.getGsonQuestionArrayList().size());

                } else {
                    total_questions.setText("Pregunta " + (position + 1) + " de " + quiz.getQuizQuestionArrayList().size());

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The listener is added after the adapter is set, so it has not fired for the first page;
        // the counter for page one is written here instead.
        if (type == 1) {
            total_questions.setText("Pregunta " + 1 + " de " + quiz.getGsonQuestionArrayList().size());

        } else {
            total_questions.setText("Pregunta " + 1 + " de " + quiz.getQuizQuestionArrayList().size());
        }


    }

    // ***************************************************************************************************************************
    //					ACTION BAR
    // ***************************************************************************************************************************
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // android.R.id.home is the up button enabled in onCreate; finishing closes the results
            // and returns to the previous screen.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Serves a fixed, prebuilt list of fragments. getItem returns the stored instance for a
     * position rather than creating a new one, and getCount is simply the list size, so pages and
     * questions match one to one.
     */
    public static class QuizPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments;

        public QuizPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            if (fm.getFragments() != null) {
                fm.getFragments().clear();
            }
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }


        @Override
        public int getCount() {
            return fragments.size();
        }

    }
}
