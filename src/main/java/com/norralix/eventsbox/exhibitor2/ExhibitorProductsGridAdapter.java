/*
 * Shows exhibitor products as cards inflated from item_layout_exhibitor_product_grid, each bound
 * with the product's name, description and first image. Its binding is the same as
 * ExhibitorProductsAdapter's and only the inflated layout differs, so a change to the card styling
 * or the image rule in one adapter does not reach the other. The product list is the caller's own
 * reference and is read at every bind and count. Taps go to the OnItemClickListener given at
 * construction.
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

public class ExhibitorProductsGridAdapter extends RecyclerView.Adapter<ExhibitorProductsGridAdapter.MyViewHolder> {

    private final ArrayList<ExhibitorProduct> productArrayList;
    private final Context mContext;
    /**
     * Receives the product of a tapped cell; it is stored once and handed to each holder in bind.
     */
    private final ExhibitorProductsGridAdapter.OnItemClickListener listener;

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
         * Called from each onBindViewHolder. The anonymous listener captures this product, and
         * replacing the old listener keeps a reused cell from reporting the product it showed
         * earlier.
         */
        public void bind(final ExhibitorProduct product, final ExhibitorProductsGridAdapter.OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(product);
                }
            });
        }

    }


    public ExhibitorProductsGridAdapter(Context mContext, ArrayList<ExhibitorProduct> productArrayList, final ExhibitorProductsGridAdapter.OnItemClickListener listener) {

        this.mContext = mContext;
        this.productArrayList = productArrayList;
        this.listener = listener;
    }

    @Override
    public ExhibitorProductsGridAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_layout_exhibitor_product_grid, parent, false);

        return new ExhibitorProductsGridAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ExhibitorProductsGridAdapter.MyViewHolder holder, int position) {

        ExhibitorProduct product = productArrayList.get(position);
        holder.bind(product, listener);

        // A new GradientDrawable per bind gives each cell its own white background, a 1 px
        // gris_inputs_focus border and 16 px corners. The numbers are pixels, not dp.
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(16);
        shape.setStroke(1, mContext.getResources().getColor(R.color.gris_inputs_focus));
        shape.setColor(Color.WHITE);
        holder.container.setBackground(shape);


        holder.name.setText(product.getName());
        holder.desc.setText(product.getDescription());

        // Example: if a product's images list is empty, imageUrl stays "" and the else branch
        // runs, cancelling any Picasso load still targeting this ImageView and blanking it. With
        // two images, only imgs.get(0) is loaded.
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
