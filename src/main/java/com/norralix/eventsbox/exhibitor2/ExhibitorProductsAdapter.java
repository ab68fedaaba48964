/*
 * Shows exhibitor products in a RecyclerView as cards, each with the product's name, description
 * and first image. The constructor keeps the caller's list itself, and getItemCount and
 * onBindViewHolder read it directly, so the caller must notify the adapter after changing that
 * list. onCreateViewHolder inflates the card and caches its views in MyViewHolder.
 * onBindViewHolder then fills those views and attaches the click callback through bind.
 */
package com.norralix.eventsbox.exhibitor2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.model.ExhibitorProduct;
import com.norralix.eventsbox.model.ExhibitorProductImage;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ExhibitorProductsAdapter extends RecyclerView.Adapter<ExhibitorProductsAdapter.MyViewHolder> {

    private final ArrayList<ExhibitorProduct> productArrayList;
    private final Context mContext;
    private final ExhibitorProductsAdapter.OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(ExhibitorProduct product);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {


        public final TextView name;
        public final TextView desc;
        public final LinearLayout container;
        public final ImageView imageView;

        public MyViewHolder(View view) {
            super(view);

            name = (TextView) view.findViewById(R.id.product_name);
            desc = (TextView) view.findViewById(R.id.product_desc);
            container = (LinearLayout) view.findViewById(R.id.product_container);
            imageView = (ImageView) view.findViewById(R.id.product_image);
        }

        /**
         * Installs a new click listener on the whole row at every bind. setOnClickListener
         * replaces the previous one, so a recycled row reports the product it now shows, not the
         * one it showed before.
         */
        public void bind(final ExhibitorProduct product, final ExhibitorProductsAdapter.OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(product);
                }
            });
        }

    }


    public ExhibitorProductsAdapter(Context mContext, ArrayList<ExhibitorProduct> productArrayList, final ExhibitorProductsAdapter.OnItemClickListener listener) {

        this.mContext = mContext;
        this.productArrayList = productArrayList;
        this.listener = listener;
    }

    @Override
    public ExhibitorProductsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_layout_exhibitor_product, parent, false);

        return new ExhibitorProductsAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ExhibitorProductsAdapter.MyViewHolder holder, int position) {

        ExhibitorProduct product = productArrayList.get(position);
        holder.bind(product, listener);

        // The card background is rebuilt at every bind: a white fill, a 1-pixel border in the
        // gris_inputs_focus colour and 16-pixel rounded corners. GradientDrawable takes both
        // numbers as raw pixels, not dp.
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(16);
        shape.setStroke(1, mContext.getResources().getColor(R.color.gris_inputs_focus));
        shape.setColor(Color.WHITE);
        holder.container.setBackground(shape);


        holder.name.setText(product.getName());
        holder.desc.setText(product.getDescription());

        // Only the first image's URL is used. With no images or an empty URL, the else branch
        // cancels any Picasso load still aimed at this ImageView and clears its drawable. A
        // recycled row then neither keeps the previous product's picture nor receives it when a
        // slow earlier load finishes.
        ArrayList<ExhibitorProductImage> imgs = product.getImagesArrayList();
        String imageUrl = "";
        if(imgs.size() >= 1) {
            imageUrl = imgs.get(0).getUrl();
        }
        if(!imageUrl.isEmpty()) {
            Picasso.get().load(imageUrl).into(holder.imageView);
        } else {
            Picasso.get().cancelRequest(holder.imageView);
            holder.imageView.setImageDrawable(null);
        }

    }

    @Override
    public int getItemCount() {
        return productArrayList.size();
    }
}
