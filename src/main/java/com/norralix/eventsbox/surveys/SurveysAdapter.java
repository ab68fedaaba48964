/*
 * Binds Survey items into fixed list rows with a title, an optional description and a light grey
 * rounded icon background, and forwards row taps to a listener supplied by the caller. The lock
 * and done icons are always hidden and the arrow is always shown, whatever the survey's data.
 */
package com.norralix.eventsbox.surveys;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.model.Survey;

import java.util.ArrayList;

public class SurveysAdapter extends RecyclerView.Adapter<SurveysAdapter.MyViewHolder> {

    private final Context mContext;
    private final ArrayList<Survey> surveyArrayList;

    public SurveysAdapter(Context context, ArrayList<Survey> surveyArrayList, final OnItemClickListener listener) {
        this.mContext = context;
        this.surveyArrayList = surveyArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_survey, parent, false);
        return new MyViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // bind sets a click listener that captures this position's Survey, so a recycled row
        // always reports the item it currently shows.
        holder.bind(surveyArrayList.get(position), listener);
        holder.desc.setText(surveyArrayList.get(position).getDesc());
        holder.title.setText(surveyArrayList.get(position).getName());

        // These visibilities are set again on every bind because rows are recycled; no survey
        // field changes them here.
        holder.lock.setVisibility(View.GONE);
        holder.done.setVisibility(View.GONE);
        holder.arrow.setVisibility(View.VISIBLE);

        // An empty description hides its view, so a row with only a title has no blank line under
        // it.
        if(surveyArrayList.get(position).getDesc().equals("")) {
            holder.desc.setVisibility(View.GONE);
        } else {
            holder.desc.setVisibility(View.VISIBLE);
        }

        // A new drawable is built on each bind, with a 100 px corner radius and stroke and fill in
        // the same grey, giving a plain rounded shape with no visible border.
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(100f);
        gd.setStroke(1, Color.parseColor("#EAEAEA"));
        gd.setColor(Color.parseColor("#EAEAEA"));
        holder.image_background.setBackground(gd);
    }

    @Override
    public int getItemCount() {
        return surveyArrayList.size();
    }

    /**
     * Set once in the constructor and passed to each holder's bind.
     */
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Survey item);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView desc;
        public final ImageView image;
        public final ImageView lock;
        public final ImageView done;
        public final ImageView arrow;
        public final RelativeLayout image_background;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.surveys_title);
            desc = (TextView) view.findViewById(R.id.surveys_desc);
            image = (ImageView) view.findViewById(R.id.surveys_image);
            lock = (ImageView) view.findViewById(R.id.surveys_lock);
            done = (ImageView) view.findViewById(R.id.surveys_done);
            arrow = (ImageView) view.findViewById(R.id.surveys_arrow);
            image_background = (RelativeLayout) view.findViewById(R.id.surveys_image_background);
        }

        /**
         * The listener is replaced on each bind, so a tap always reports the Survey from the
         * latest bind.
         */
        public void bind(final Survey survey, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(survey);
                }
            });
        }
    }
}
