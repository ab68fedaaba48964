package com.norralix.eventsbox.polls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.model.Poll;
import com.norralix.eventsbox.model.PollAnswer;

import java.util.ArrayList;

/**
 * Answers of one poll. The answer the user picked gets a border in the event colour, the one the
 * user voted for a check mark. Percentages of the votes are shown when the poll shows results and
 * the user has voted.
 */
public class PollAnswersAdapter extends RecyclerView.Adapter<PollAnswersAdapter.MyViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(PollAnswer pollAnswer);
    }

    private final Context mContext;
    private final ArrayList<PollAnswer> pollAnswers;
    private final OnItemClickListener listener;
    private Poll poll;
    /**
     * 1 when the last update came from the user's own vote.
     */
    private int voted;
    private int optionVoted;
    private int optionSelected;

    public PollAnswersAdapter(Context mContext, Poll poll, int optionVoted, ArrayList<PollAnswer> pollAnswers, OnItemClickListener listener) {
        this.mContext = mContext;
        this.poll = poll;
        this.optionVoted = optionVoted;
        this.pollAnswers = pollAnswers;
        this.listener = listener;
    }

    /**
     * Takes the poll whose total of votes the percentages use; voted is 1 after the user's own
     * vote, 0 after a fetch from the server.
     */
    public void updatePoll(Poll poll, int voted) {
        this.poll = poll;
        this.voted = voted;
    }

    public void updateOptionSelected(int optionSelected) {
        this.optionSelected = optionSelected;
    }

    public void updateOptionVoted(int optionVoted) {
        this.optionVoted = optionVoted;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_poll_answer, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final PollAnswer pollAnswer = pollAnswers.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(pollAnswer);
            }
        });

        holder.answer.setText(pollAnswer.getAnswer());

        // Every branch sets the views again, since holders are recycled.
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(10f);
        shape.setColor(Color.WHITE);
        if (pollAnswer.getId() == optionSelected) {
            shape.setStroke(4, PreferencesNorralix.getColor(mContext));
        } else {
            shape.setStroke(4, Color.parseColor("#e8e7e7"));
        }
        holder.itemView.setBackground(shape);

        holder.voted.setVisibility(pollAnswer.getId() == optionVoted && optionVoted != 0 ? View.VISIBLE : View.INVISIBLE);
        holder.voted.setColorFilter(PreferencesNorralix.getColor(mContext));

        if (poll.getResults() == 1 && (voted == 1 || optionVoted != 0)) {
            // With no votes yet every answer shows 0 %.
            int percent = poll.getTotal_votes() == 0 ? 0 : Math.round(pollAnswer.getVotes() * 100f / poll.getTotal_votes());
            holder.percent.setVisibility(View.VISIBLE);
            holder.percent.setText(percent + " %");
        } else {
            holder.percent.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return pollAnswers.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final TextView answer;
        public final TextView percent;
        public final ImageView voted;

        public MyViewHolder(View view) {
            super(view);
            answer = view.findViewById(R.id.item_poll_answer_text);
            percent = view.findViewById(R.id.item_poll_answer_percent);
            voted = view.findViewById(R.id.item_poll_answer_voted);
        }
    }
}
