/*
 * Shows a list of GameQR entries in a RecyclerView, one row per list element. onCreateViewHolder
 * inflates the row layout and MyViewHolder caches its title, logo and check views, and
 * onBindViewHolder fills them from the element at the given position. The scanned state picks the
 * check icon and tint, the type picks the logo, and each row's click goes to the
 * OnItemClickListener with that row's GameQR.
 */
package com.norralix.eventsbox.gameQR;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;

import java.util.ArrayList;

public class GameQRAdapter extends RecyclerView.Adapter<GameQRAdapter.MyViewHolder> {

    private final Context mContext;
    /**
     * Stored as passed, not copied, and read directly by getItemCount and onBindViewHolder, so its
     * size bounds every position and changes to it appear only after the RecyclerView is notified.
     */
    private final ArrayList<GameQR> gameQRArrayList;
    private final GameQRAdapter.OnItemClickListener listener;

    public GameQRAdapter(Context context, ArrayList<GameQR> gameQRArrayList, final GameQRAdapter.OnItemClickListener listener) {
        mContext = context;
        this.gameQRArrayList = gameQRArrayList;
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(GameQR gameQR);
    }

    @Override
    public GameQRAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself once the holder
        // is returned.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_game_qr, parent, false);
        return new GameQRAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GameQRAdapter.MyViewHolder holder, int position) {
        GameQR gameQR = gameQRArrayList.get(position);
        // Set again on every bind because holders are recycled, and a reused row would otherwise
        // report the GameQR it showed before.
        holder.bind(gameQR, listener);

        holder.title.setText(gameQR.getTitle());

        // Only a scanned value of exactly 1 counts as done; 0 or any other value gets the undone
        // icon and tint.
        if(gameQR.getScanned() == 1) {
            holder.check.setImageResource(R.drawable.ic_check_meta_done);
            holder.check.setColorFilter(Color.parseColor("#2ecc71"));
        } else {
            holder.check.setImageResource(R.drawable.ic_check_meta);
            holder.check.setColorFilter(Color.parseColor("#b2b2b2"));
        }

        // Type 0 gets the QR seal logo, and every other type value gets the quiz icon.
        if(gameQR.getType() == 0) {
            holder.logo.setImageResource(R.drawable.seal_qr);
        } else {
            holder.logo.setImageResource(R.drawable.ic_quiz_icon);
        }

        // The same tint suits both logos, so it is applied once after the choice.
        holder.logo.setImageTintList(ColorStateList.valueOf(Color.parseColor("#626262")));
    }

    @Override
    public int getItemCount() {
        return gameQRArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final ImageView logo;
        public final ImageView check;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.ic_meta_title);
            logo = view.findViewById(R.id.ic_meta_logo);
            check = view.findViewById(R.id.ic_meta_check);
        }

        /**
         * The GameQR is captured in the click handler; a null listener throws only when the row is
         * tapped, not here.
         */
        public void bind(final GameQR gameQR, final GameQRAdapter.OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    listener.onItemClick(gameQR);
                }
            });
        }
    }
}
