/*
 * Binds quizzes to rows in a RecyclerView using the item_recycler_quiz layout. Made quizzes are
 * marked with an icon tinted in the event color, and closed ones are dimmed and show a closed
 * icon. The list is kept by reference, so the caller changes it and then notifies the adapter. Row
 * taps send that row's quiz to the OnItemClickListener.
 */
package com.norralix.eventsbox.quiz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.quiz.model.Quiz;

import java.util.ArrayList;

public class QuizAdapter extends RecyclerView.Adapter<QuizAdapter.MyViewHolder> {

    /**
     * Shared with the caller, not copied; changes need a notify call before they show.
     */
    private final ArrayList<Quiz> quizArrayList;
    private final OnItemClickListener listener;
    private final Context mContext;

    public QuizAdapter(Context context, ArrayList<Quiz> quizzes, OnItemClickListener listener) {
        this.mContext = context;
        this.quizArrayList = quizzes;
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_quiz, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {

        final Quiz quiz = quizArrayList.get(position);

        // Rebound on every bind, so a recycled row reports the quiz it now shows.
        holder.bind(quiz, listener);

        holder.title.setText(quiz.getTitle());
        // Tinted on every bind, even when the icon ends up hidden.
        holder.imageView.setColorFilter(PreferencesNorralix.getColor(mContext));

        // Only getMaked equal to 1 shows the icon; any other value hides it.
        if(quiz.getMaked() == 1) {
            holder.imageView.setVisibility(View.VISIBLE);
        } else {
            holder.imageView.setVisibility(View.GONE);
        }

        // Both branches set alpha and visibility because holders are reused; without the else, a
        // row that once showed a closed quiz would stay dimmed for an open one. Closed rows show
        // at half opacity.
        if(quiz.getClosed() == 1) {
            holder.layout.setAlpha(0.5f);
            holder.closed.setVisibility(View.VISIBLE);
        } else {
            holder.layout.setAlpha(1f);
            holder.closed.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return quizArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final ImageView imageView;
        public final ImageView closed;
        public final LinearLayout layout;
        public MyViewHolder(View view) {
            super(view);
            this.title = view.findViewById(R.id.item_quiz_title);
            this.imageView = view.findViewById(R.id.item_quiz_maked);
            this.closed = view.findViewById(R.id.item_quiz_closed);
            this.layout = view.findViewById(R.id.item_poll_layout);
        }

        /**
         * Replaces the row's click listener on each bind with one for this quiz.
         */
        public void bind(final Quiz quiz, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(quiz);
                }
            });
        }

    }

    public interface OnItemClickListener {
        void onItemClick(Quiz quiz);
    }

}
