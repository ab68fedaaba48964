/*
 * Binds a list of surveys to rows showing a title, a description and one status icon, and passes a
 * row click to the listener only when that survey is open. The adapter keeps the caller's list
 * itself, so the caller has to notify the adapter after changing that list.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.model.ESurvey;

import java.util.ArrayList;

public class ESurveysAdapter extends RecyclerView.Adapter<ESurveysAdapter.MyViewHolder> {

    public interface OnItemClickListener{
        void onItemClick(ESurvey eSurvey);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public final TextView title, desc;
        public final ImageView lock, done, arrow ;
        public final ImageView image;
        public final RelativeLayout image_background;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.surveys_title);
            desc =(TextView) view.findViewById(R.id.surveys_desc);
            image = (ImageView) view.findViewById(R.id.surveys_image);
            lock = (ImageView) view.findViewById(R.id.surveys_lock);
            done= (ImageView) view.findViewById(R.id.surveys_done);
            arrow= (ImageView) view.findViewById(R.id.surveys_arrow);
            image_background = (RelativeLayout) view.findViewById(R.id.surveys_image_background);

        }

        /**
         * Open surveys (closed 0) get a click handler, and any other value clears it, so a
         * recycled holder never keeps a handler from an earlier open survey.
         */
        public void bind(final ESurvey survey, final OnItemClickListener listener){
            if(survey.getClosed()==0){
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(survey);
                    }
                });
            }else{
                itemView.setOnClickListener(null);
            }
        }
    }


    private final Context mContext;
    /**
     * The caller's list, held by reference rather than copied.
     */
    private final ArrayList<ESurvey> surveyArrayList;
    private final OnItemClickListener listener;

    public ESurveysAdapter (Context context, ArrayList<ESurvey> eSurveyArrayList, final OnItemClickListener listener ){
        mContext = context;

        surveyArrayList = eSurveyArrayList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_survey, parent, false);
        return new ESurveysAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        // The click handler, texts, icons and description visibility are all set again on every
        // bind, which keeps recycled rows consistent.
        holder.bind(surveyArrayList.get(position), listener);
        holder.desc.setText(surveyArrayList.get(position).getDesc());
        holder.title.setText(surveyArrayList.get(position).getName());

        // Closed takes precedence over done: a survey with closed 1 and done 1 shows only the
        // lock. With neither set to 1, only the arrow shows.
        if(surveyArrayList.get(position).getClosed()==1){
            holder.lock.setVisibility(View.VISIBLE);
            holder.done.setVisibility(View.GONE);
            holder.arrow.setVisibility(View.GONE);
        }else if (surveyArrayList.get(position).getDone() == 1){
            holder.lock.setVisibility(View.GONE);
            holder.done.setVisibility(View.VISIBLE);
            holder.arrow.setVisibility(View.GONE);
        }else{
            holder.lock.setVisibility(View.GONE);
            holder.done.setVisibility(View.GONE);
            holder.arrow.setVisibility(View.VISIBLE);
        }
        // getDesc must not return null here. An empty description hides its view, and any other
        // value shows it again, since holders are reused.
        if(surveyArrayList.get(position).getDesc().equals("")){
            holder.desc.setVisibility(View.GONE);
        }else{
            holder.desc.setVisibility(View.VISIBLE);
        }
        // A new drawable is made per bind: corner radius 100 with a 1 px stroke and fill of the
        // same light grey gives a rounded badge behind the image.
        GradientDrawable shape =  new GradientDrawable();
        shape.setCornerRadius( 100 );
        shape.setStroke(1, Color.parseColor("#EAEAEA"));
        shape.setColor(Color.parseColor("#EAEAEA"));
        holder.image_background.setBackground(shape);
    }

    @Override
    public int getItemCount() {
        // The size of the shared list, so rows follow whatever the caller has put in it.
        return surveyArrayList.size();
    }
}
