/*
 * Lists categories as filter chips and outlines the selected one. The selected id is held in type
 * and compared with each category's id during bind. The matching chip gets a dark border; every
 * other chip gets a light grey one. A tap passes the chosen category to the listener, and setType
 * redraws the highlight.
 */
package com.norralix.eventsbox.abstracts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;

import java.util.List;

public class AbstractFilterAdapter extends RecyclerView.Adapter<AbstractFilterAdapter.MyViewHolder> {


    public interface OnItemClickListener {
        void onItemClick(CatAbstract catAbstract);
    }

    private final OnItemClickListener listener;
    private final List<CatAbstract> catAbstractList;
    private final Context mContext;
    /**
     * Id of the highlighted category; it starts at 0, so no chip is highlighted until setType
     * runs, unless a category has id 0.
     */
    private int type = 0;

    public AbstractFilterAdapter(Context context, List<CatAbstract> catAbstractList, final OnItemClickListener listener) {
        mContext = context;
        this.catAbstractList = catAbstractList;
        this.listener = listener;
    }

    /**
     * notifyDataSetChanged rebinds every row, so the old chip loses its dark border when a new one
     * gains it.
     */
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
        CatAbstract catAbstract = catAbstractList.get(position);
        holder.bind(catAbstract, listener);
        holder.name.setText(catAbstract.getName());
        // A new drawable is built on every bind, so no two rows share one background object and
        // restyling one chip cannot affect another.
        if(catAbstract.getId()==type){
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(10);
            gradientDrawable.setStroke(4, Color.parseColor("#333333"));
            gradientDrawable.setColor(Color.WHITE);
            holder.name.setBackground(gradientDrawable);
        }else{
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(10);
            gradientDrawable.setStroke(4, Color.parseColor("#e8e7e7"));
            gradientDrawable.setColor(Color.WHITE);
            holder.name.setBackground(gradientDrawable);
        }

    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, giving zero rows instead of a crash.
        if(catAbstractList==null) return 0;
        else return catAbstractList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {


        public final TextView name;



        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.item_recycler_video_filter_name);
        }

        public void bind(final CatAbstract catAbstract, final OnItemClickListener listener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(catAbstract);
                }
            });
        }
    }
}
