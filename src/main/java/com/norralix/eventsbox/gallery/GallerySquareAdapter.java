/*
 * Adapts a list of Photo objects to square grid tiles in a RecyclerView. onCreateViewHolder sizes
 * every tile to the width given at construction, for both width and height. onBindViewHolder
 * attaches the click callback and loads the thumbnail, or the full image when there is no
 * thumbnail, through Picasso. A placeholder drawable shows when a photo has neither.
 */
package com.norralix.eventsbox.gallery;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.model.Photo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Square photo tiles of the given width in pixels, showing each photo's thumbnail (its image when
 * it has none). A tap on a tile reports its photo to the listener.
 */
public class GallerySquareAdapter extends RecyclerView.Adapter<GallerySquareAdapter.MyViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(Photo photo);
    }

    private final int width;
    private final ArrayList<Photo> photos;
    private final OnItemClickListener listener;

    public GallerySquareAdapter(int width, Activity activity, ArrayList<Photo> photos, OnItemClickListener listener) {
        this.width = width;
        this.photos = photos;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery_square_photo, parent, false);
        // The inflated item already carries layout params from the parent, and both sides are set
        // before the holder exists, so each tile is width by width pixels, for example 360 by 360.
        itemView.getLayoutParams().width = width;
        itemView.getLayoutParams().height = width;
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Photo photo = photos.get(position);
        // Set on every bind, because holders are reused for other positions.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(photo);
            }
        });

        // The thumbnail is preferred; a null or empty thumb falls back to the image, so thumb ""
        // with image "a.jpg" loads "a.jpg".
        String url = photo.getThumb() == null || photo.getThumb().equals("") ? photo.getImage() : photo.getThumb();
        if (url != null && !url.equals("")) {
            // fit waits for the tile's size and scales to it, and centerCrop fills the square by
            // cropping whatever overflows.
            Picasso.get().load(url).fit().centerCrop().into(holder.image);
        } else {
            // Sets the placeholder explicitly so a reused tile does not keep the previous photo.
            holder.image.setImageResource(R.drawable.ic_image_placeholder);
        }
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;

        public MyViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.gallery_square_image);
        }
    }
}
