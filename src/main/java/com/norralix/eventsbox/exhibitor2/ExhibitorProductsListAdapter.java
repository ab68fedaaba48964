/*
 * Binds exhibitor products into plain rows from item_recycler_product_list, each showing a name, a
 * description and the first image, and reports taps through OnItemClickListener. Unlike the two
 * card adapters in this package, it sets no background drawable, so the row's look comes wholly
 * from the layout. The list given to the constructor is kept as is and read by getItemCount and
 * onBindViewHolder, so the caller must notify the adapter after changing it.
 */
package com.norralix.eventsbox.exhibitor2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.model.ExhibitorProduct;
import com.norralix.eventsbox.model.ExhibitorProductImage;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ExhibitorProductsListAdapter extends RecyclerView.Adapter<ExhibitorProductsListAdapter.MyViewHolder> {

    /**
     * This is the caller's list, not a copy; its size at each call is the item count.
     */
    private final ArrayList<ExhibitorProduct> productArrayList;
    private final Context mContext;
    private final ExhibitorProductsListAdapter.OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(ExhibitorProduct product);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {


        final ImageView image;
        final TextView name;
        final TextView desc;

        public MyViewHolder(View view) {
            super(view);
            // The row layout must contain these three product_list_* ids. findViewById returns
            // null for a missing one, and the setText or Picasso call on it then throws at bind
            // time.
            image = view.findViewById(R.id.product_list_image);
            name = view.findViewById(R.id.product_list_name);
            desc = view.findViewById(R.id.product_list_desc);
        }

        public void bind(final ExhibitorProduct product, final ExhibitorProductsListAdapter.OnItemClickListener listener) {

            // Rebinding replaces the row's listener, so a recycled row reports the product it
            // currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(product);
                }
            });

        }

    }


    public ExhibitorProductsListAdapter(Context mContext, ArrayList<ExhibitorProduct> productArrayList, final ExhibitorProductsListAdapter.OnItemClickListener listener) {

        this.mContext = mContext;
        this.productArrayList = productArrayList;
        this.listener = listener;
    }

    @Override
    public ExhibitorProductsListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_product_list, parent, false);

        return new ExhibitorProductsListAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ExhibitorProductsListAdapter.MyViewHolder holder, int position) {

        ExhibitorProduct product = productArrayList.get(position);
        holder.bind(product, listener);

        holder.name.setText(product.getName());
        holder.desc.setText(product.getDescription());

        // Only the first image is loaded. No images, or an empty first URL, clears the row's image
        // and any pending load for it.
        ArrayList<ExhibitorProductImage> imgs = product.getImagesArrayList();
        String imageUrl = "";
        if(imgs.size() >= 1) {
            imageUrl = imgs.get(0).getUrl();
        }
        // Clearing matters because rows are recycled: without it, a row for a product with no
        // image would keep the last product's picture or be overwritten when that earlier load
        // finishes.
        if(!imageUrl.equals("")) {
            Picasso.get().load(imageUrl).into(holder.image);
        } else {
            Picasso.get().cancelRequest(holder.image);
            holder.image.setImageDrawable(null);
        }

    }

    @Override
    public int getItemCount() {
        return productArrayList.size();
    }
}
