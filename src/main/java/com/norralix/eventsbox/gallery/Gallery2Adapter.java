/*
 * Lists galleries as cards, each showing a name and a small grid of that gallery's preview photos,
 * or an empty-state image when there are none. A tap on the card goes to the OnItemClickListener
 * supplied by the caller. A tap on any preview photo opens GalleryActivity for that gallery, with
 * its id and name, and records an interaction. The adapter reads from the list it is given and
 * never changes it.
 */
package com.norralix.eventsbox.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.AccesPageAPI;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.model.Gallery;
import com.norralix.eventsbox.model.Photo;
import com.norralix.eventsbox.sqlite.EventDatabase;
import com.norralix.eventsbox.utils.Utils;

import java.util.ArrayList;

public class Gallery2Adapter extends RecyclerView.Adapter<Gallery2Adapter.MyViewHolder> {

    /**
     * Receives the tapped gallery and its card view, so the caller decides what a tap on the whole
     * card does.
     */
    public interface OnItemClickListener {
        void onItemClick(Gallery gallery, View view);
    }

    private final OnItemClickListener listener;
    private final ArrayList<Gallery> galleryArrayList;
    private final Activity mActivity;
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;

    public Gallery2Adapter(Activity activity, ArrayList<Gallery> galleryArrayList, final OnItemClickListener listener){
        this.mActivity = activity;
        this.galleryArrayList = galleryArrayList;
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        final TextView nameGallery;
        final RecyclerView gridLayout;
        final ImageView imageEmpty;

        public MyViewHolder(View view) {
            super(view);

            imageEmpty = view.findViewById(R.id.gallery_empty);
            nameGallery = view.findViewById(R.id.gallery_title);
            gridLayout = view.findViewById(R.id.recycler_gallery_grid);
        }
        /**
         * Sets a fresh listener on every bind, so a recycled card always reports the gallery now
         * at its position.
         */
        public void bind(final Gallery gallery, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(gallery, MyViewHolder.this.itemView);
                }
            });
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_gallery_square, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        holder.bind(galleryArrayList.get(position), listener);
        final Gallery gallery = galleryArrayList.get(position);

        eventDatabase = EventDatabase.getInstance(mActivity);
        daoFactory = new DAOFactory();

        // The preview grid uses only this limited photo list, never the gallery's full set of
        // photos.
        final ArrayList<Photo> photosArrayList = gallery.getPhotosLimitArraylist();


        holder.nameGallery.setText(gallery.getName());

        if(photosArrayList.size() > 0){
            holder.imageEmpty.setVisibility(View.GONE);

            DisplayMetrics displaymetrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // Integer division twice gives a quarter of the screen width; a 1080 px screen gives
            // 540 and then 270. GallerySquareAdapter receives this value for its cells.
            int widthScreen = displaymetrics.widthPixels/2;
            widthScreen = widthScreen/2;

            GallerySquareAdapter galleryAdapter = new GallerySquareAdapter(widthScreen, mActivity, photosArrayList, new GallerySquareAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(Photo photo) {
                    //Go to the gallery
                    Utils.preventTwoClick(holder.itemView);
                    new AccesPageAPI(mActivity, 18).addInteraction();
                    Intent goGalleryActivity = new Intent(mActivity, GalleryActivity.class);
                    Bundle args1 = new Bundle();
                    args1.putInt("idGallery", gallery.getId());
                    args1.putString("name", gallery.getName());
                    goGalleryActivity.putExtras(args1);
                    mActivity.startActivity(goGalleryActivity);
                }
            });

            // Two columns match the quarter-width value passed to GallerySquareAdapter above.
            holder.gridLayout.setLayoutManager(new GridLayoutManager(mActivity, 2));
            // Turning off click and focus on the grid keeps the inner RecyclerView from taking
            // focus itself.
            holder.gridLayout.setClickable(false);
            holder.gridLayout.setFocusable(false);
            holder.gridLayout.setAdapter(galleryAdapter);

        } else {
            holder.imageEmpty.setVisibility(View.VISIBLE);
            // Clearing the adapter stops a recycled card from still showing another gallery's
            // previews.
            holder.gridLayout.setAdapter(null);
        }
    }

    @Override
    public int getItemCount() {
        return galleryArrayList.size();
    }
}
