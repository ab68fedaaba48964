/*
 * Shows the results page for one quiz question. The activity creates one of these per question
 * through newInstance. onCreate reads the quiz, the question and the type back from the arguments
 * bundle. onCreateView then fills two title views and a list of that question's answers drawn by
 * QuizResultsAdapter. The type chooses which of the quiz's two question lists is scanned: 1 picks
 * getGsonQuestionArrayList and any other value picks getQuizQuestionArrayList.
 */
package com.norralix.eventsbox.quiz;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.quiz.model.Quiz;
import com.norralix.eventsbox.quiz.model.QuizAnswer;
import com.norralix.eventsbox.quiz.model.QuizQuestion;

import java.util.ArrayList;

public class QuizQuestionResultFragment extends Fragment {
    private RecyclerView recyclerView;
    private QuizResultsAdapter quizResultsAdapter;
    private Quiz quiz;
    private QuizQuestion quizQuestion;
    private int type;
    private TextView textView, textView2;
    private LinearLayoutManager linearLayoutManager;
    private ArrayList<QuizAnswer> quizAnswerArrayList;

    /**
     * The keys "quiz", "question" and "type" must match the ones read in onCreate, since the
     * fragment gets its data back only from this bundle.
     */
    public static QuizQuestionResultFragment newInstance(Quiz quiz, QuizQuestion quizQuestion, int type) {
        QuizQuestionResultFragment fragment = new QuizQuestionResultFragment();
        Bundle args = new Bundle();
        args.putSerializable("quiz", quiz);
        args.putSerializable("question", quizQuestion);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments set by newInstance; a fragment created without them gets null
        // from getArguments() and throws here.
        quiz = (Quiz) getArguments().getSerializable("quiz");
        quizQuestion = (QuizQuestion) getArguments().getSerializable("question");
        type = getArguments().getInt("type");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_quiz_question_result, container, false);
        textView = (TextView) rootview.findViewById(R.id.quiz_question_title);
        textView2 = (TextView) rootview.findViewById(R.id.quiz_question_title_2);

        ((RelativeLayout) rootview.findViewById(R.id.layoutResultBack)).setBackgroundColor(PreferencesNorralix.getColor(getContext()));

        // textView2 ends up holding the longest question text in the chosen list, so it depends
        // only on the quiz and not on this page's question. With questions of 12, 30 and 20
        // characters and a shorter starting text, it ends on the 30-character one; a tie keeps the
        // earlier one because the test is strictly greater.
        if (type == 1) {
            for (QuizQuestion item: quiz.getGsonQuestionArrayList()) {
                if (item.getQuestion().length() > textView2.getText().toString().length()) {
                    textView2.setText(item.getQuestion());
                }
            }
            textView.setText(quizQuestion.getQuestion());

        } else {
            for (QuizQuestion item: quiz.getQuizQuestionArrayList()) {
                if (item.getQuestion().length() > textView2.getText().toString().length()) {
                    textView2.setText(item.getQuestion());
                }
            }
            textView.setText(quizQuestion.getQuestion());
        }

        recyclerView = (RecyclerView) rootview.findViewById(R.id.recycler_view_answers_quiz);
        // The answers are copied into a new list that the adapter keeps as its data.
        quizAnswerArrayList = new ArrayList<>();
        linearLayoutManager = new LinearLayoutManager(getActivity());
        quizAnswerArrayList.addAll(quizQuestion.getQuizAnswerArrayList());

        // The click callback is empty, so tapping an answer on a results page does nothing.
        quizResultsAdapter = new QuizResultsAdapter(getActivity(), quiz, quizAnswerArrayList, quizAnswer -> {

        });
        quizResultsAdapter.notifyDataSetChanged();
        recyclerView.setAdapter(quizResultsAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        return rootview;
    }
}
