/*
 * Shows exhibitor categories as a list of bordered labels and highlights the one whose id equals
 * the current type. Tapping any row passes its CatExhibitor to the OnItemClickListener given to
 * the constructor. setType changes which category is highlighted and rebinds every row to redraw
 * the borders.
 */
package com.norralix.eventsbox.exhibitor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.model.CatExhibitor;

import java.util.List;

public class ExhibitorFilterAdapter extends RecyclerView.Adapter<ExhibitorFilterAdapter.MyViewHolder> {

    private final Context mContext;
    private final List<CatExhibitor> catExhibitorList;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(CatExhibitor item);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.item_recycler_video_filter_name);
        }

        public void bind(final CatExhibitor catExhibitor, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(catExhibitor);
                }
            });
        }
    }

    public ExhibitorFilterAdapter(Context mContext, List<CatExhibitor> catExhibitorList, final OnItemClickListener listener){
        this.mContext = mContext;
        this.catExhibitorList = catExhibitorList;
        this.listener = listener;
    }

    /**
     * Holds the id of the highlighted category. Starting at 0 means nothing is highlighted unless
     * some category has id 0.
     */
    private int type = 0;

    public void setType(int type){
        this.type = type;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_video_filter, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final CatExhibitor catExhibitor = catExhibitorList.get(position);
        holder.bind(catExhibitor, listener);
        holder.name.setText(catExhibitor.getName());
        // The label gets a white background with rounded corners of 10 px and a 4 px border. For
        // example, after setType(5), only the category with id 5 gets the darker stroke, and every
        // other row takes the else branch with the lighter stroke of the same width.
        if(catExhibitor.getId() == type) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(10);
            drawable.setStroke(4, Color.parseColor("#333333"));
            drawable.setColor(Color.WHITE);
            holder.name.setBackground(drawable);
        }
        else {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(10);
            drawable.setStroke(4, Color.parseColor("#e8e7e7"));
            drawable.setColor(Color.WHITE);
            holder.name.setBackground(drawable);
        }
    }

    @Override
    public int getItemCount() {
        // A null category list is treated as empty rather than failing.
        if(catExhibitorList == null)
            return 0;
        return catExhibitorList.size();
    }

}
