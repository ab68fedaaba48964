/*
 * Shows each Gamification as a card in the preference colour with its title, description and a
 * progress bar, and lists its tasks in a nested RecyclerView below. On every bind it asks the task
 * DAO for the number of done tasks, builds a TaskAdapter from the gamification's JSON task array
 * and opens the task list. Tapping a card notifies the listener and toggles the list open or shut.
 * Tapping a task reports both the task and its gamification.
 */
package com.norralix.eventsbox.gamification;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.norralix.eventsbox.CustomView.SimpleDividerItemDecoration;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.TaskDAOImplem;
import com.norralix.eventsbox.model.Task;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

public class GamificationAdapter extends RecyclerView.Adapter<GamificationAdapter.MyViewHolder> {

    /**
     * These three are assigned on each bind rather than at construction, so they hold whatever the
     * latest bind created.
     */
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    private TaskDAOImplem taskDAOImplem;
    private final Context mContext;
    private final ArrayList<Gamification> gamificationArrayList;
    private final OnItemClickListener listener;

    public GamificationAdapter(Context ctx, ArrayList<Gamification> gamificationArrayList, final OnItemClickListener listener) {
        mContext = ctx;
        this.gamificationArrayList = gamificationArrayList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gamification_layout, parent, false);
        MyViewHolder vh = new MyViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(mContext);
        taskDAOImplem = daoFactory.createTaskDAOImplem();

        holder.bind(gamificationArrayList.get(position), listener);

        holder.cardView.setCardBackgroundColor(PreferencesNorralix.getColor(mContext));

        holder.title.setText(gamificationArrayList.get(position).getTitle());
        holder.text.setText(gamificationArrayList.get(position).getDesc());


        // The done count for this gamification id becomes the bar's progress, against a maximum of
        // the stored task count. For example, 3 done of 8 fills three eighths.
        int val = taskDAOImplem.getAllDoneTasks(gamificationArrayList.get(position).getId(), eventDatabase, mContext);

        holder.progressBar.setMax(gamificationArrayList.get(position).getTasks());
        holder.progressBar.setProgress(val);

        RecyclerView recyclerView = holder.itemView.findViewById(R.id.listTasksGamification);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        // A new TaskAdapter is built per bind from getTaskArrayList, so an empty task array gives
        // an empty list rather than null.
        TaskAdapter taskAdapter = new TaskAdapter(gamificationArrayList.get(position).getModule(),mContext, gamificationArrayList.get(position).getTaskArrayList(), new TaskAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Task item) {
                // Task clicks are forwarded with the parent gamification at this bind position.
                listener.onTaskClick(gamificationArrayList.get(position), item);
            }
        });
        // Nested scrolling is off, so the inner list does not scroll on its own inside the card.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(taskAdapter);
        // A reused holder keeps its RecyclerView, so the divider is added only when none is
        // present. Adding one on every bind would stack dividers.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new SimpleDividerItemDecoration(mContext));
        }

        NestedScrollView nested = holder.itemView.findViewById(R.id.tasksNested);
        // Every bind resets the task list to open with an up arrow, so a recycled card that was
        // collapsed shows expanded again.
        nested.setVisibility(View.VISIBLE);
        holder.arrowDown.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_arrow_up));

        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(16);
        drawable.setColor(mContext.getResources().getColor(R.color.white));
        recyclerView.setBackground(drawable);

        // The listener is told first, then the list and arrow flip: a visible list becomes gone
        // with a down arrow, and a gone list becomes visible with an up arrow.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(gamificationArrayList.get(position), position);

                if (nested.getVisibility() == View.VISIBLE){
                    holder.arrowDown.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_arrow_down));
                    nested.setVisibility(View.GONE);
                }else {
                    holder.arrowDown.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_arrow_up));
                    nested.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    public interface OnItemClickListener {

        void onItemClick(Gamification item, int position);
        void onTaskClick(Gamification item, Task task);

    }

    @Override
    public int getItemCount() {
        return gamificationArrayList.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        private final TextView title;
        private final TextView text;
        private final RoundCornerProgressBar progressBar;
        private final ImageView arrowDown;
        private final CardView cardView;

        public MyViewHolder(View vv) {
            super(vv);

            title = vv.findViewById(R.id.gamification_title);
            text = vv.findViewById(R.id.gamification_text);
            progressBar = vv.findViewById(R.id.gamificationProgressBar);
            arrowDown = vv.findViewById(R.id.gamification_down_arrow);
            cardView = vv.findViewById(R.id.cardGamification);

        }

        public void bind(final Gamification item, final OnItemClickListener listener) {

        }


    }
}
