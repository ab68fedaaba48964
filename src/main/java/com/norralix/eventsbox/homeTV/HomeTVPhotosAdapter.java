/*
 * Shows a list of Photo images, one ImageView per row, loaded with Picasso. onBindViewHolder loads
 * the photo or clears the view, and bind attaches a click handler that reports the photo and its
 * bind-time position to the OnItemClickListener.
 */
package com.norralix.eventsbox.homeTV;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.model.Photo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HomeTVPhotosAdapter extends RecyclerView.Adapter<HomeTVPhotosAdapter.MyViewHolder> {
    private final ArrayList<Photo> photoArrayList;
    private final OnItemClickListener listener;
    private final Context mContext;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * The ImageView that shows the photo, found through the home_tv_photo_item_photo id.
         */
        private final ImageView logo;

        public MyViewHolder(View view) {
            super(view);
            logo = (ImageView) view.findViewById(R.id.home_tv_photo_item_photo);
        }

        /**
         * Replaces the click handler on each bind. The position is fixed at bind time.
         */
        public void bind(final Photo photo, int position, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(photo, position);
                }
            });
        }
    }


    public HomeTVPhotosAdapter(Context mContext, ArrayList<Photo> photoArrayList, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.photoArrayList = photoArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_home_tv_photo_item, parent, false);


        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull HomeTVPhotosAdapter.MyViewHolder holder, int position) {
        // Indexes the list passed to the constructor, so the position must be less than the size
        // that getItemCount reported.
        Photo photo = photoArrayList.get(position);
        holder.bind(photo, position, listener);

        // Picasso's load rejects an empty path, so an empty image string is never passed to it. In
        // that case any pending load is cancelled and the ImageView is cleared on this bind.
        if(!photo.getImage().equals("")) Picasso.get().load(photo.getImage()).into(holder.logo);
        else {
            // Cancelling first stops a load started for the row's earlier photo from landing after
            // the view is cleared.
            Picasso.get().cancelRequest(holder.logo);
            holder.logo.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return photoArrayList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(Photo photo, int position);
    }
}
