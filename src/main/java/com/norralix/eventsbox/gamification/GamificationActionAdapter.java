/*
 * Binds GamificationAction entries into cards showing an icon, a title and a points label, with
 * icon and label coloured by the colour read from PreferencesNorralix. Clicks report the tapped
 * action together with its CardView.
 */
package com.norralix.eventsbox.gamification;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;

import java.util.ArrayList;

public class GamificationActionAdapter extends RecyclerView.Adapter<GamificationActionAdapter.MyViewHolder> {

    private final Context mContext;
    private final ArrayList<GamificationAction> arrayList;
    private final OnItemClickListener listener;

    public GamificationActionAdapter(Context ctx, ArrayList<GamificationAction> actions, final OnItemClickListener listener) {
        mContext = ctx;
        arrayList = actions;
        this.listener = listener;
    }

    @NonNull
    @Override
    public GamificationActionAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gamification_action, parent, false);
        GamificationActionAdapter.MyViewHolder vh = new GamificationActionAdapter.MyViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(GamificationActionAdapter.MyViewHolder holder, int position) {

        GamificationAction actionDao = arrayList.get(position);

        // The click listener is set on each bind so a reused holder reports the action it
        // currently shows.
        holder.bind(actionDao, listener);

        holder.icon.setImageResource(actionDao.getIcon());
        holder.icon.setImageTintList(ColorStateList.valueOf(PreferencesNorralix.getColor(mContext)));

        holder.title.setText(actionDao.getTitle());
        // The label is the point value, a space, then the localized points string.
        String points_string = actionDao.getPoints()+" "+mContext.getResources().getString(R.string.points);
        holder.points.setText(points_string);
        holder.points.setBackgroundColor(PreferencesNorralix.getColor(mContext));

        // This drawable replaces the plain background colour set just above with the same colour
        // plus rounded corners.
        GradientDrawable drawable = new GradientDrawable();
        // Radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left, so only
        // the two bottom corners are rounded, by 5 scaled by density.
        drawable.setCornerRadii(new float[] { 0, 0, 0, 0, toDp(5), toDp(5), toDp(5), toDp(5) });
        drawable.setColor(PreferencesNorralix.getColor(mContext));
        holder.points.setBackground(drawable);

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(GamificationAction item, View viewClicked);
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        private final TextView title;
        private final TextView points;
        private final ImageView icon;
        private final CardView cardView;
        public MyViewHolder(View vv) {
            super(vv);


            points = vv.findViewById(R.id.gamification_actions_points);
            title = vv.findViewById(R.id.gamification_actions_title);
            icon = vv.findViewById(R.id.gamification_actions_icon);
            cardView = vv.findViewById(R.id.gamification_actions_cardview);

        }

        public void bind(final GamificationAction item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The CardView, not the whole item view, is passed as the clicked view, so the
                    // listener receives the card itself.
                    listener.onItemClick(item, cardView);
                }
            });
        }
    }

    /**
     * Multiplies the value by the display density, giving pixels for a dp input. For example, 5 at
     * density 2.0 gives 10, and because the cast drops the fraction, 5 at 1.5 gives 7.
     */
    public int toDp(int px_val){
        // Get the screen's density scale
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (px_val * scale);
    }
}
