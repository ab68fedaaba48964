/*
 * Shows a quiz question's answers as a list of cards and reports taps on them. Each bind reads one
 * QuizAnswer from the given list, styles its card by the answer's selected flag, and has the
 * holder attach a click handler that passes that answer to the OnItemClickListener. The adapter
 * only reads the flags. Restyling after a tap needs the list's owner to change the flags and
 * notify the adapter.
 */
package com.norralix.eventsbox.quiz;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.quiz.model.QuizAnswer;

import java.util.ArrayList;

public class QuizAnswersAdapter extends RecyclerView.Adapter<QuizAnswersAdapter.MyViewHolder> {

    /**
     * Held by reference. Changes the owner makes to this list, such as selection flags, show up on
     * the next bind.
     */
    private final ArrayList<QuizAnswer> quizAnswerArrayList;
    private final Context mContext;
    private final OnItemClickListener listener;

    public QuizAnswersAdapter(Context context, ArrayList<QuizAnswer> quizAnswerArrayList, final OnItemClickListener listener) {
        this.mContext = context;
        this.quizAnswerArrayList = quizAnswerArrayList;
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(QuizAnswer item);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_quiz_answer, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        final QuizAnswer answer = quizAnswerArrayList.get(position);
        // Runs on every bind and replaces any earlier click listener, so a recycled holder reports
        // the answer it shows now, not the one it was first bound to.
        holder.bind(answer, listener);
        holder.title.setText(answer.getAnswer());

        // Only a selected value of exactly 1 gets the dark card with white text. Any other value,
        // including 0, gets the white card with dark text. The icon is the same white-tinted
        // option drawable in both cases.
        if(answer.getSelected() == 1){
            holder.imageView.setImageResource(R.drawable.ic_poll_option);
            holder.imageView.setColorFilter(mContext.getResources().getColor(android.R.color.white));
            holder.title.setTextColor(mContext.getResources().getColor(android.R.color.white));
            // SRC_ATOP tints the card's existing background drawable in place, so its shape is
            // kept and only the colour changes.
            holder.backgroundLayout.getBackground().setColorFilter(mContext.getResources().getColor(R.color.blackEventsBox), PorterDuff.Mode.SRC_ATOP);
        }else{
            holder.imageView.setImageResource(R.drawable.ic_poll_option);
            holder.imageView.setColorFilter(mContext.getResources().getColor(android.R.color.white));
            holder.title.setTextColor(mContext.getResources().getColor(R.color.blackEventsBox));
            holder.backgroundLayout.getBackground().setColorFilter(mContext.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        }

    }

    @Override
    public int getItemCount() {
        return quizAnswerArrayList.size();
    }

    /**
     * Looks up the three row views once per inflated row, so later binds reuse them without
     * calling findViewById again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public final TextView title;
        public final ImageView imageView;
        public final CardView backgroundLayout;

        public MyViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.item_quiz_answer_text);
            imageView = itemView.findViewById(R.id.item_quiz_answer_icon);
            backgroundLayout = itemView.findViewById(R.id.item_quiz_answer_layout);

        }

        public void bind(final QuizAnswer item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }

    }

}
