/*
 * Shows a list of tasks as rows with a title, a score fraction and a done or empty tick, both
 * tinted with the app color from PreferencesNorralix. The module number passed to the constructor
 * decides whose points a done task shows. Each bind rewrites every view. Through the holder's
 * bind, it also sets a row click handler that passes the task to the listener.
 */
package com.norralix.eventsbox.gamification;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.model.Task;

import java.util.ArrayList;

public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.MyViewHolder> {

    private final ArrayList<Task> taskArrayList;


    private final Context mContext;

    private final OnItemClickListener listener;

    /**
     * Chosen by the caller; onBindViewHolder uses it to decide whether a done task shows the
     * task's points or the user's points.
     */
    private final int module;

    public TaskAdapter(int module, Context mContext, ArrayList<Task> taskArrayList, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.taskArrayList = taskArrayList;
        this.listener = listener;
        this.module = module;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_task_layout, parent, false);
        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.bind(taskArrayList.get(position), listener);

        holder.title.setText(taskArrayList.get(position).getTitle());

        holder.points.setTextColor(PreferencesNorralix.getColor(mContext));
        // With points 10 and points_user 7, a done task shows "7/10" in module 2 and "10/10" in
        // module 1 or 3. An undone task shows "-- /10" whatever the module.
        if (taskArrayList.get(position).getDone() == 1) {
            // modules 1 and 3 always award the full points
            if(module == 1 || module == 3) {
                holder.points.setText(taskArrayList.get(position).getPoints() + "/" + taskArrayList.get(position).getPoints());
            }else {
                holder.points.setText(taskArrayList.get(position).getPoints_user() + "/" + taskArrayList.get(position).getPoints());
            }
        }
        else
            holder.points.setText("-- /" + taskArrayList.get(position).getPoints());

        // Both branches set the icon and the same tint, so a reused row never keeps the other
        // state's icon.
        if(taskArrayList.get(position).getDone() == 1){
            holder.tick.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_check_circle));
            holder.tick.setColorFilter(PreferencesNorralix.getColor(mContext), PorterDuff.Mode.SRC_IN);
        } else{
            holder.tick.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_circle_empty));
            holder.tick.setColorFilter(PreferencesNorralix.getColor(mContext), PorterDuff.Mode.SRC_IN);
        }

    }

    @Override
    public int getItemCount() {
        // One row per task in the list.
        return taskArrayList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(Task task);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private final TextView title;
        private final TextView points;
        private final ImageView tick;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view
                    .findViewById(R.id.task_title);
            tick = (ImageView) view.findViewById(R.id.task_tick_icon);
            points = (TextView) view.findViewById(R.id.task_points);
        }

        /**
         * Called on every bind, so the handler set here replaces the previous one and a reused row
         * reports its current task.
         */
        public void bind(final Task task, final OnItemClickListener listener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(task);
                }
            });


        }
    }
}
