/*
 * Shows each dataset as a row with its chart image and draws dots over it at server coordinates
 * scaled to the row's width. onBindViewHolder finds the dataset's Chart by id and then posts its
 * work until after layout, so the width is known. That posted work clears old dots, draws new ones
 * and attaches touch or click handling. In results mode (showResults 1), all points of datasets
 * with show_values 1 are drawn; otherwise only the user's own point is. Taps are converted back to
 * image pixels and passed to OnItemClickListener.setMood, while clicks on closed datasets go to
 * voteClosed.
 */
package com.norralix.eventsbox.emotionometer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class EmocionometroAdapter extends RecyclerView.Adapter<EmocionometroAdapter.MyViewHolder> {
    /**
     * Distinct view type for the case of exactly one dataset; other rows use the default type from
     * super.
     */
    private final int SINGLE_VIEW = 1;
    /**
     * Marks the dots this adapter adds, so a recycled row can remove them before new ones are
     * drawn.
     */
    private static final String DOT_TAG = "emotion_dot";

    private ArrayList<Chart> chartArrayList;
    private ArrayList<DataChart> dataArrayList;
    private final OnItemClickListener listener;
    private Context context;
    /**
     * 1 selects results mode and any other value selects voting mode; it is fixed for the
     * adapter's lifetime.
     */
    private int showResults;

    @Override
    public int getItemCount() {
        // Rows follow the datasets, not the charts; the fragment adds a single chart per reply.
        return dataArrayList.size();
    }

    public EmocionometroAdapter(int showResults, ArrayList<Chart> chartArrayList, ArrayList<DataChart> dataArrayList, Context context, OnItemClickListener listener) {
        this.chartArrayList = chartArrayList;
        this.dataArrayList = dataArrayList;
        this.context = context;
        this.listener = listener;
        this.showResults = showResults;
    }

    @Override
    public int getItemViewType(int position) {
        // Only a list with exactly one dataset gets the single layout; with two or more, every row
        // uses the regular one.
        if (position == 0 && dataArrayList.size() == 1) {
            return SINGLE_VIEW;
        }
        return super.getItemViewType(position);
    }

    @Override
    public EmocionometroAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v;
        if (viewType == SINGLE_VIEW) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_listview_emocionometro_single, parent, false);

        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_listview_emocionometro, parent, false);
        }

        return new MyViewHolder(v);
    }

    /**
     * Truncates dp times the system density, e.g. 10 dp at density 2.0 gives 20 px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }


    @Override
    public void onBindViewHolder(EmocionometroAdapter.MyViewHolder holder, int position) {
        DataChart dataChart = dataArrayList.get(position);
        Chart chart = new Chart();

        // Linear search by id. If no chart matches, the freshly created Chart stays in use.
        for (Chart auxChart : this.chartArrayList) {
            if (auxChart.getId() == dataChart.getId_chart()) {
                chart = auxChart;
                break;
            }
        }

        // Copied to a final local so the posted Runnable and the touch listener can capture it.
        final Chart finalChart = chart;

        holder.bind(chart, dataChart, listener);

        holder.title.setText(dataChart.getName());

        // An empty image URL falls back to the bundled drawable; Picasso loads any other URL
        // asynchronously.
        if(!chart.getImage().equals("")) {
            Picasso.get().load(chart.getImage()).into(holder.imageChart);
        } else {
            holder.imageChart.setImageDrawable(context.getDrawable(R.drawable.emociometro));
        }

        // White rounded background shared by every dot drawn for this row.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(context.getResources().getColor(R.color.white));
        gradientDrawable.setCornerRadius(100);

        // Wait for layout so the cell width is known
        holder.itemView.post(new Runnable() {
            @Override
            public void run() {
                // Read after layout, because before layout the width would be 0 and every dot
                // would collapse to the origin.
                int width = holder.layout.getWidth();

                // Walks backwards so that removing a child does not shift the indexes still to be
                // visited. Without this pass, a recycled row would keep the previous dataset's
                // dots.
                for (int i = holder.layout.getChildCount() - 1; i >= 0; i--) {
                    if (DOT_TAG.equals(holder.layout.getChildAt(i).getTag())) {
                        holder.layout.removeViewAt(i);
                    }
                }

                if(showResults == 1) {
                    if(dataChart.getShow_values() == 1) {
                        holder.layout.setVisibility(View.VISIBLE);
                        holder.title.setVisibility(View.VISIBLE);

                        for(String point : dataChart.getPointsArray()){
                            ImageView indicadorPunto = new ImageView(context);
                            indicadorPunto.setTag(DOT_TAG);
                            indicadorPunto.setBackground(gradientDrawable);

                            String[] coordinates = point.split(",");

                            // A 21 px square dot; the margins below subtract 10 to center it on
                            // the point.
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(21,21);

                            // Converts image pixels to view pixels. With image_width 1000 and a
                            // 500 px row, "400,200" becomes 200,100, so the dot's corner lands at
                            // 190,90. Both axes use the width ratio.
                            int xCoordinate = calculatePoint(Integer.parseInt(coordinates[0]),finalChart.getImage_width(),width);
                            int yCoordinate = calculatePoint(Integer.parseInt(coordinates[1]),finalChart.getImage_width(),width);

                            layoutParams.leftMargin = xCoordinate - 10;
                            layoutParams.topMargin = yCoordinate - 10;
                            indicadorPunto.setLayoutParams(layoutParams);
                            holder.layout.addView(indicadorPunto, layoutParams);
                        }

                        if(!dataChart.getMy_point().equals("")){
                            setMyPoint(finalChart, width, showResults, holder.layout, gradientDrawable, dataChart.getMy_point());
                        }

                    } else {
                        // In results mode, datasets without show_values disappear entirely, title
                        // included.
                        holder.layout.setVisibility(View.GONE);
                        holder.title.setVisibility(View.GONE);
                    }
                } else {
                    // Voting mode draws only the user's own vote, if there is one.
                    if(!dataChart.getMy_point().equals("")){
                        setMyPoint(finalChart, width, showResults, holder.layout, gradientDrawable, dataChart.getMy_point());
                    }
                }

                // Listeners are reset first because a recycled view may still carry a previous
                // dataset's handlers.
                holder.imageChart.setOnTouchListener(null);
                holder.imageChart.setOnClickListener(null);
                if(dataChart.getClosed()!=1) {
                    // Taps are accepted only while voting is open, outside results mode, and
                    // before the user has a point.
                    if(showResults != 1 && dataChart.getMy_point().equals("")) {
                        holder.imageChart.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {

                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        // Returning true on DOWN claims the gesture, so the later
                                        // UP event is delivered to this listener.
                                        return true;

                                    case MotionEvent.ACTION_MOVE:

                                        break;

                                    case MotionEvent.ACTION_UP:
                                        // Inverse scaling back to image pixels: a tap at 250 on a
                                        // 500 px row with image_width 1000 gives 500.
                                        int xPunto = calculatePoint((int) event.getX(), width, finalChart.getImage_width());
                                        int yPunto = calculatePoint((int) event.getY(), width, finalChart.getImage_width());

                                        listener.setMood(finalChart, dataChart, xPunto, yPunto);

                                        break;
                                }
                                return false;
                            }
                        });
                    }
                } else {
                    // In either mode, a closed dataset answers any click with voteClosed.
                    holder.imageChart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.voteClosed(dataChart);
                        }
                    });
                }
            }
        });
    }

    /**
     * Adds the user's own dot, 21 px in results mode to match the others and 42 px in voting mode.
     * Each margin subtracts about half the size to center the dot on the point.
     */
    private void setMyPoint(Chart chart, int width, int showResults, RelativeLayout layout, Drawable gradient, String myPoint) {
        ImageView indicadorPunto = new ImageView(context);
        indicadorPunto.setTag(DOT_TAG);
        indicadorPunto.setBackground(gradient);

        String[] coordinates = myPoint.split(",");

        int xCoordinate = calculatePoint(Integer.parseInt(coordinates[0]),chart.getImage_width(),width);
        int yCoordinate = calculatePoint(Integer.parseInt(coordinates[1]),chart.getImage_width(),width);

        RelativeLayout.LayoutParams layoutParams;
        if (showResults == 1) {
            layoutParams = new RelativeLayout.LayoutParams(21,21);
            layoutParams.leftMargin = xCoordinate - 10;
            layoutParams.topMargin = yCoordinate - 10;

        } else {
            layoutParams = new RelativeLayout.LayoutParams(42,42);
            layoutParams.leftMargin = xCoordinate - 21;
            layoutParams.topMargin = yCoordinate - 21;
        }
        indicadorPunto.setLayoutParams(layoutParams);
        layout.addView(indicadorPunto, layoutParams);
    }

    /**
     * Multiplies punto by width/pWidth in floating point and truncates toward zero, e.g. 333 *
     * (500/1000) = 166.5 gives 166.
     */
    private int calculatePoint(int punto, int pWidth, int width) {
        double ratio;
        double devolver;

        ratio = (double) width/pWidth;
        devolver = punto*ratio;


        return (int) devolver;
    }

    /**
     * Callbacks the hosting fragment implements. setMood receives the image-pixel coordinates of a
     * tap, and voteClosed receives the clicked closed dataset.
     */
    public interface OnItemClickListener {
        void setMood(Chart chart, DataChart data, int x, int y);
        void voteClosed(DataChart data);
    }

    /**
     * Caches the title, image and overlay layout views of one row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageView imageChart;
        public RelativeLayout layout;

        public MyViewHolder(final View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.emotion_title);
            imageChart = (ImageView) v.findViewById(R.id.emotion_image);
            layout = (RelativeLayout) v.findViewById(R.id.layout_emocionometro);
        }

        public void bind(final Chart chart, final DataChart data, final OnItemClickListener listener) {

        }
    }

}
