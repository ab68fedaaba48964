/*
 * Binds a question's answers to result rows and colors each row to show the player's choice and
 * the correct answer. onBindViewHolder first resets a row to the neutral look, because
 * RecyclerView reuses holders. It then tints the row with red_scanner if getMy() is 1 and with
 * green_scanner if getCorrect() is 1. Taps on a row go through MyViewHolder.bind to the
 * OnItemClickListener supplied by the caller.
 */
package com.norralix.eventsbox.quiz;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.quiz.model.Quiz;
import com.norralix.eventsbox.quiz.model.QuizAnswer;

import java.util.ArrayList;

public class QuizResultsAdapter extends RecyclerView.Adapter<QuizResultsAdapter.MyViewHolder> {
    private final Context mContext;
    private final ArrayList<QuizAnswer> quizAnswerArrayList;
    private final Quiz quiz;
    private final OnItemClickListener listener;

    /**
     * Callback that receives the answer behind a tapped row.
     */
    public interface OnItemClickListener {
        void onItemClick(QuizAnswer quizAnswer);
    }

    public QuizResultsAdapter(Context mContext, Quiz quiz, ArrayList<QuizAnswer> quizAnswerArrayList, final OnItemClickListener listener) {
        this.mContext = mContext;
        // The list is kept by reference, so the caller's later changes to it appear once the
        // adapter is notified.
        this.quizAnswerArrayList = quizAnswerArrayList;
        this.quiz = quiz;
        this.listener = listener;
    }

    @NonNull
    @Override
    public QuizResultsAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_quiz_answer, parent, false);
        return new QuizResultsAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull QuizResultsAdapter.MyViewHolder holder, int position) {

        final QuizAnswer quizAnswer = quizAnswerArrayList.get(position);
        holder.bind(quizAnswer, listener);

        holder.title.setText(quizAnswer.getAnswer());

        // Resets every styled property to the neutral look before the checks below, so a recycled
        // row that was tinted for another answer does not keep that answer's colors.
        holder.imageView.setImageResource(R.drawable.ic_poll_option);
        holder.imageView.setColorFilter(mContext.getResources().getColor(android.R.color.white));
        holder.title.setTextColor(mContext.getResources().getColor(R.color.blackEventsBox));
        // SRC_ATOP paints the color only over the drawable's opaque pixels, so the card keeps its
        // shape while its fill changes.
        holder.backgroundLayout.getBackground().setColorFilter(mContext.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

        // A value of 1 marks the answer the player chose.
        if (quizAnswer.getMy() == 1) {
            holder.imageView.setImageResource(R.drawable.ic_poll_option);
            holder.imageView.setColorFilter(mContext.getResources().getColor(android.R.color.white));
            holder.title.setTextColor(mContext.getResources().getColor(android.R.color.white));
            holder.backgroundLayout.getBackground().setColorFilter(mContext.getResources().getColor(R.color.red_scanner), PorterDuff.Mode.SRC_ATOP);
        }

        // This check runs after the chosen-answer check, so its tint wins. An answer with getMy()
        // 1 and getCorrect() 1 ends green_scanner, while one with getMy() 1 and getCorrect() 0
        // stays red_scanner.
        if (quizAnswer.getCorrect() == 1) {
            holder.imageView.setImageResource(R.drawable.ic_poll_option);
            holder.imageView.setColorFilter(mContext.getResources().getColor(android.R.color.white));
            holder.title.setTextColor(mContext.getResources().getColor(android.R.color.white));
            holder.backgroundLayout.getBackground().setColorFilter(mContext.getResources().getColor(R.color.green_scanner), PorterDuff.Mode.SRC_ATOP);
        }

    }

    @Override
    public int getItemCount() {
        return quizAnswerArrayList.size();
    }

    /**
     * Holds the three views of one answer row, looked up once when the row is created so binds
     * don't search the layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final CardView backgroundLayout;
        public final ImageView imageView;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.item_quiz_answer_text);
            imageView = view.findViewById(R.id.item_quiz_answer_icon);
            backgroundLayout = view.findViewById(R.id.item_quiz_answer_layout);
        }

        /**
         * Replaces the row's click listener on every bind, so a recycled row reports the answer it
         * currently shows and not the one it held before.
         */
        public void bind(final QuizAnswer quizAnswer, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(quizAnswer);
                }
            });
        }
    }
}
