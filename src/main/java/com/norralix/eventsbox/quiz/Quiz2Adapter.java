/*
 * Binds quizzes to rows in a RecyclerView using the item_recycler_quiz2 layout. Each row shows the
 * title, the time limit with a seconds label, and an icon background in the event color from
 * PreferencesNorralix; the description is always hidden. The list is kept by reference, so
 * MapGameQuizFragment changes it and then notifies the adapter. A tap on a row passes that row's
 * quiz to the OnItemClickListener.
 */
package com.norralix.eventsbox.quiz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.quiz.model.Quiz;

import java.util.ArrayList;

public class Quiz2Adapter extends RecyclerView.Adapter<Quiz2Adapter.MyViewHolder> {

    /**
     * The caller's list itself, not a copy; its size is what getItemCount reports.
     */
    private final ArrayList<Quiz> quizArrayList;
    private final OnItemClickListener listener;
    private final Context mContext;

    public Quiz2Adapter(Context context, ArrayList<Quiz> quizArrayList, OnItemClickListener listener) {
        this.mContext = context;
        this.quizArrayList = quizArrayList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_quiz2, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {

        final Quiz quiz = quizArrayList.get(position);

        // Rebound on every bind, so a recycled row reports the quiz it now shows.
        holder.bind(quiz, listener);

        holder.name.setText(quiz.getTitle());
        holder.desc.setVisibility(View.GONE);
        // getLimit_time followed by the localized seconds word, e.g. 30 gives "30 " plus that
        // string.
        holder.time.setText(quiz.getLimit_time() + " " + mContext.getString(R.string.seconds));
        holder.iconBg.setBackgroundColor(PreferencesNorralix.getColor(mContext));

    }

    @Override
    public int getItemCount() {
        return quizArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView desc;
        public final TextView time;
        public final LinearLayout iconBg;
        public MyViewHolder(View view) {
            super(view);
            this.name = view.findViewById(R.id.item_quiz_name);
            this.desc = view.findViewById(R.id.item_quiz_desc);
            this.time = view.findViewById(R.id.item_quiz_time);
            this.iconBg = view.findViewById(R.id.item_quiz_icon_bg);
        }

        /**
         * Sets a new click listener on the whole row each time, replacing the previous one.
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
