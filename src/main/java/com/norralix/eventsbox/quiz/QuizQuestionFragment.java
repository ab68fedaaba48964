/*
 * Shows one quiz question with its answers and records the chosen answer in DetailQuizActivity's
 * shared static lists. newInstance packs the quiz, question and type into arguments, and onCreate
 * reads them back. onCreateView fills both titles and builds a QuizAnswersAdapter over this
 * fragment's own list of the question's answers. A tap marks that answer as the only selected one
 * and redraws the list. It then updates or adds this question's entry in quizToSendArrayList
 * (answer letter and correctness) and in quizToSendListArrayList (answer id), lists shared by
 * every question page.
 */
package com.norralix.eventsbox.quiz;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.quiz.model.Quiz;
import com.norralix.eventsbox.quiz.model.QuizAnswer;
import com.norralix.eventsbox.quiz.model.QuizQuestion;
import com.norralix.eventsbox.quiz.model.QuizToSend;
import com.norralix.eventsbox.quiz.model.QuizToSendList;

import java.util.ArrayList;

public class QuizQuestionFragment extends Fragment {

    private Quiz quiz;
    private QuizQuestion quizQuestion;

    private int type = 0;

    private TextView textView;
    private TextView textView2;

    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private ArrayList<QuizAnswer> quizAnswerArrayList;
    private QuizAnswersAdapter quizAnswersAdapter;

    private final int answer_selected = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        quiz = (Quiz) getArguments().getSerializable("quiz");
        quizQuestion = (QuizQuestion) getArguments().getSerializable("question");
        type = getArguments().getInt("type");

    }

    /**
     * Arguments are read back in onCreate, so the fragment must be built through this factory. A
     * plain constructor call leaves getArguments null.
     */
    public static QuizQuestionFragment newInstance(Quiz quiz, QuizQuestion quizQuestion, int type) {

        QuizQuestionFragment quizQuestionFragment = new QuizQuestionFragment();

        Bundle args = new Bundle();
        args.putSerializable("quiz", quiz);
        args.putSerializable("question", quizQuestion);
        args.putSerializable("type", type);

        quizQuestionFragment.setArguments(args);

        return quizQuestionFragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_quiz_question, container, false);

        textView = view.findViewById(R.id.quiz_question_title);

        ConstraintLayout backLayout = view.findViewById(R.id.backFragQuiz);
        backLayout.setBackgroundColor(PreferencesNorralix.getColor(getContext()));

        // Fill the second title with the longest question text of the quiz
        textView2 = view.findViewById(R.id.quiz_question_title_2);
        // Type 1 reads the quiz's gson question list, and any other type reads its
        // quizQuestionArrayList. Only a strictly longer text replaces the current one, so among
        // equally long questions the first one wins.
        if(type == 1){
            for(QuizQuestion q : quiz.getGsonQuestionArrayList()){
                if(q.getQuestion().length() > textView2.getText().toString().length()){
                    textView2.setText(q.getQuestion());
                }
            }
        }else{
            for(QuizQuestion q : quiz.getQuizQuestionArrayList()){
                if(q.getQuestion().length() > textView2.getText().toString().length()){
                    textView2.setText(q.getQuestion());
                }
            }
        }

        textView.setText(quizQuestion.getQuestion());

        recyclerView = view.findViewById(R.id.recycler_view_answers_quiz);
        this.quizAnswerArrayList = new ArrayList<>();
        this.linearLayoutManager = new LinearLayoutManager(getActivity());
        // The adapter works on this fragment's list, which the click handler below walks through
        // to set the selection flags.
        this.quizAnswerArrayList.addAll(quizQuestion.getQuizAnswerArrayList());

        QuizAnswersAdapter.OnItemClickListener onItemClickListener = new QuizAnswersAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(QuizAnswer item) {

                String letter = "";
                int i = 0;
                boolean quizToSendFound = false;
                boolean quizToSendListFound = false;

                // Marks only the tapped answer, matched by id, as selected and clears the rest.
                // The letter comes from its position: a tap on the third answer gives i = 2 and
                // alphabet[2]. If no id matches, the letter stays empty.
                for (QuizAnswer q : quizAnswerArrayList) {
                    if (q.getId() == item.getId()) {
                        letter = String.valueOf(DetailQuizActivity.alphabet[i]);
                        q.setSelected(1);
                    } else {
                        q.setSelected(0);
                    }
                    i++;
                }

                // Redraws every row, because the previously selected answer must also lose its
                // dark styling.
                quizAnswersAdapter.notifyDataSetChanged();

                // Every entry with this question id is updated, so tapping another answer replaces
                // the stored letter and correctness instead of adding an entry. A new entry is
                // appended only when none exists.
                for (QuizToSend q : DetailQuizActivity.quizToSendArrayList) {
                    if (q.getId() == quizQuestion.getId()) {
                        q.setAnswers(letter);
                        q.setCorrect(item.getCorrect());
                        quizToSendFound = true;
                    }
                }
                if (!quizToSendFound) {
                    QuizToSend quizToSend = new QuizToSend();
                    quizToSend.setId(quizQuestion.getId());
                    quizToSend.setAnswers(letter);
                    quizToSend.setCorrect(item.getCorrect());
                    DetailQuizActivity.quizToSendArrayList.add(quizToSend);
                }

                // The second shared list keeps the chosen answer id for each question and is
                // updated or appended the same way.
                for (QuizToSendList q : DetailQuizActivity.quizToSendListArrayList) {
                    if (q.getQuestion() == quizQuestion.getId()) {
                        q.setAnswers(item.getId());
                        quizToSendListFound = true;
                    }
                }

                if (!quizToSendListFound) {
                    QuizToSendList quizToSendList = new QuizToSendList();
                    quizToSendList.setQuestion(quizQuestion.getId());
                    quizToSendList.setAnswers(item.getId());
                    DetailQuizActivity.quizToSendListArrayList.add(quizToSendList);
                }

            }
        };

        quizAnswersAdapter = new QuizAnswersAdapter(getActivity(), quizAnswerArrayList, onItemClickListener);

        quizAnswersAdapter.notifyDataSetChanged();

        recyclerView.setAdapter(quizAnswersAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        return view;

    }

}
