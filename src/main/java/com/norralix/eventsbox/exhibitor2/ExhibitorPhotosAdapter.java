/*
 * Shows an exhibitor's photos as a RecyclerView of images loaded with Picasso. Each tap reports
 * the photo and its position to the listener passed to the constructor.
 */
package com.norralix.eventsbox.exhibitor2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.model.Photo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ExhibitorPhotosAdapter extends RecyclerView.Adapter<ExhibitorPhotosAdapter.MyViewHolder> {
    private final Context mContext;
    /**
     * Kept by reference, so a caller that changes it must notify the adapter.
     */
    private final ArrayList<Photo> photoArrayList;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Photo item, int position);
    }

    public ExhibitorPhotosAdapter(Context mContext, ArrayList<Photo> photos, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.photoArrayList = photos;
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;

        public MyViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.exhibitor_photo);
        }

        /**
         * The position is captured at bind time. If items are inserted or removed without
         * rebinding, a tap reports the old index.
         */
        public void bind(final Photo item, final int position, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item,position);
                }
            });
        }

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_layout_exhibitor_photos, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final Photo photo = photoArrayList.get(position);

        holder.bind(photo,position,listener);

        // For an empty URL, any pending load into this recycled view is cancelled and the image is
        // cleared. Otherwise a late request or the previous photo could still appear here.
        if(!photo.getImage().isEmpty()){
            Picasso.get().load(photo.getImage()).into(holder.imageView);
        } else {
            Picasso.get().cancelRequest(holder.imageView);
            holder.imageView.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return photoArrayList.size();
    }
}
