/*
 * Shows a list of CatAbstract tags as rounded, white-filled pills and sends any tap to the
 * listener. A tag with id 0 is drawn muted, with a light border and grey text; any other id gets a
 * darker border and text. AbstractAdapter builds it with single_line true for the tags inside each
 * row.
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

public class AbstractTagsAdapter extends RecyclerView.Adapter<AbstractTagsAdapter.MyViewHolder> {

    /**
     * When true, each tag's text is limited to one line.
     */
    private final boolean single_line;

    public interface OnItemClickListener {
        void onItemClick(CatAbstract catAbstract);
    }

    private final OnItemClickListener listener;
    private final List<CatAbstract> catAbstractList;
    private final Context mContext;

    public AbstractTagsAdapter(Context context, List<CatAbstract> catAbstractList, boolean single_line, final OnItemClickListener listener) {
        mContext = context;
        this.catAbstractList = catAbstractList;
        this.listener = listener;
        this.single_line = single_line;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_video_tag, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        CatAbstract tagObj = catAbstractList.get(position);
        holder.bind(tagObj, listener);
        holder.name.setText(tagObj.getName());

        // A new drawable is built for each bind, so the styling of one tag never leaks into
        // another.
        GradientDrawable gradientDrawable = new GradientDrawable();
        if(tagObj.getId()==0){
            gradientDrawable.setStroke(4, Color.parseColor("#e8e7e7"));
            holder.name.setTextColor(Color.parseColor("#888888"));
        }else{
            gradientDrawable.setStroke(4, Color.parseColor("#888888"));
            holder.name.setTextColor(Color.parseColor("#333333"));
        }
        if(single_line) holder.name.setMaxLines(1);

        // The large corner radius rounds the short sides of the tag into a pill shape.
        gradientDrawable.setCornerRadius(100);
        gradientDrawable.setColor(Color.WHITE);
        holder.name.setBackground(gradientDrawable);

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so getItemCount returns 0.
        if(catAbstractList==null) return 0;
        else return catAbstractList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {


        public final TextView name;



        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.item_recycler_video_tag_name);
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
