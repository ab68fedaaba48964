/*
 * Binds a list of GamificationAction2 entries into cards showing a title, a tooltip, points earned
 * and progress, and groups consecutive entries of one category under a single header. Each bind
 * rebuilds the card's layout parameters and resets the visibilities it touches, because
 * RecyclerView reuses holders whose views an earlier item may have hidden or shrunk. A tap on a
 * card hands its entry to the OnItemClickListener given to the constructor.
 */
package com.norralix.eventsbox.gamification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;

import java.util.ArrayList;

public class GamificationAction2Adapter extends RecyclerView.Adapter<GamificationAction2Adapter.MyViewHolder> {

    private final Context mContext;
    private final ArrayList<GamificationAction2> arrayList;
    private final OnItemClickListener listener;

    public GamificationAction2Adapter(Context ctx, ArrayList<GamificationAction2> actions, final OnItemClickListener listener) {
        mContext = ctx;
        arrayList = actions;
        this.listener = listener;
    }

    @NonNull
    @Override
    public GamificationAction2Adapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gamification_action2, parent, false);
        GamificationAction2Adapter.MyViewHolder vh = new GamificationAction2Adapter.MyViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(GamificationAction2Adapter.MyViewHolder holder, int position) {

        GamificationAction2 actionDao = arrayList.get(position);


        holder.title.setText(actionDao.getTitle());
        holder.desc.setText(actionDao.getTooltip());

        //si infini il faut afficher autrement
        if (actionDao.getLimit_max() == -1){
            holder.points.setText(actionDao.getPoints()*actionDao.getMy_total()+" points earned");
            holder.points_percent.setText("( "+actionDao.getMy_total()+" / "+"\u221E )");
            holder.completed.setVisibility(View.GONE);

            holder.progressBar.setVisibility(View.GONE);
        }else {
            // Progress is capped at the limit. For example, points 10, my_total 7 and limit 5 give
            // 5, which shows 50 points earned and ( 5 / 5 ) 100%.
            int val_calc_points = 0;
            if (actionDao.getMy_total()>actionDao.getLimit_max()){
                val_calc_points = actionDao.getLimit_max();
            }else {
                val_calc_points = actionDao.getMy_total();
            }
            holder.points.setText(actionDao.getPoints()*val_calc_points +" points earned");
            // The int cast truncates the percent, so 1 of 3 gives 33.3 and shows 33%.
            int calcul_percent = (int)(((double)val_calc_points/(double)actionDao.getLimit_max())*100);
            holder.points_percent.setText("( "+val_calc_points+" / "+actionDao.getLimit_max()+" ) "+calcul_percent+"%");

            holder.completed.setVisibility(View.VISIBLE);

            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setMax(actionDao.getLimit_max());
            holder.progressBar.setProgress(val_calc_points);
            holder.progressBar.setProgressColor(PreferencesNorralix.getColor(mContext));

        }

        // Default margins are 8dp on every side. The category logic below zeroes the top or bottom
        // edge so that cards of one category touch.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margins = mContext.getResources().getDimensionPixelSize(R.dimen.dp_8);
        layoutParams.setMargins(margins,margins,margins,margins);

        //Category management
        holder.cat.setVisibility(View.VISIBLE);
        holder.cat_separator.setVisibility(View.VISIBLE);
        // Category 0 means no category: no header and the default margins.
        if (actionDao.getCat() == 0){
            holder.cat.setVisibility(View.GONE);
            holder.cat_separator.setVisibility(View.GONE);
        }else {
            holder.cat.setText("Category "+actionDao.getCat());

            // The first item keeps its header and full margins. Later items compare categories
            // with their neighbours; position-1 always exists here, and position+1 is read only
            // when the item is not last.
            if (position != 0){
                if (position == arrayList.size()-1){
                    //last
                    if (arrayList.get(position-1).getCat() == actionDao.getCat()){
                        //pareil
                        holder.cat.setVisibility(View.GONE);
                        holder.cat_separator.setVisibility(View.GONE);
                        layoutParams.setMargins(margins,0,margins,0);
                    }
                }else {
                    //pas last
                    int top = margins;
                    if (arrayList.get(position-1).getCat() == actionDao.getCat()){
                        holder.cat.setVisibility(View.GONE);
                        holder.cat_separator.setVisibility(View.GONE);
                        top = 0;
                    }

                    int bot = margins;
                    if (arrayList.get(position+1).getCat() == actionDao.getCat()){
                        bot = 0;
                    }

                    layoutParams.setMargins(margins,top,margins,bot);
                }

            }
        }

        // Applied on every bind, so a reused card never keeps margins from its previous item.
        holder.card_view.setLayoutParams(layoutParams);

        holder.bind(actionDao, listener);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(GamificationAction2 item);
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        private final TextView title;
        private final TextView desc;

        private final TextView completed;
        private final TextView points;
        private final TextView points_percent;

        private final TextView cat;
        private final LinearLayout cat_separator;

        private final CardView card_view;

        private final RoundCornerProgressBar progressBar;

        public MyViewHolder(View vv) {
            super(vv);

            title = vv.findViewById(R.id.gamification_action_title);
            desc = vv.findViewById(R.id.gamification_action_desc);
            completed = vv.findViewById(R.id.gamification_action_completed);
            points = vv.findViewById(R.id.gamification_action_points);
            points_percent = vv.findViewById(R.id.gamification_action_points_percent);

            progressBar = vv.findViewById(R.id.gamification_action_progress_bar);

            cat = vv.findViewById(R.id.gamification_action_cat);
            cat_separator = vv.findViewById(R.id.gamification_action_cat_separator);

            card_view = vv.findViewById(R.id.gamification_action_cardview);
        }


        /**
         * Set on each bind so the click reports the item this holder currently shows.
         */
        public void bind(final GamificationAction2 item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }
}
