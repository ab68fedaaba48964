/*
 * Binds cached news items to list rows, showing the title, a formatted local date and the first
 * image, loaded with Picasso, or a placeholder when there is no usable image. The list is held by
 * reference, so it displays whatever the owner puts into it before calling notifyDataSetChanged.
 * Each row's click is passed to the OnItemClickListener together with that row's News.
 */
package com.norralix.eventsbox.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.ParseLocalTime;
import com.norralix.eventsbox.model.News;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.MyViewHolder>{

    /**
     * The caller's own list instance, not a copy.
     */
    private final ArrayList<News> newsArrayList;
    private final Context mContext;

    private final OnItemClickListener listener;

    public interface OnItemClickListener{
        void onItemClick(News item);
    }

    public NewsAdapter(Context context, ArrayList<News> arrayList, final OnItemClickListener listener){
        mContext = context;
        newsArrayList = arrayList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_news_adapter,parent,false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        News news = newsArrayList.get(position);

        // The click listener is rebound on every bind because holders are recycled; otherwise a
        // click would report an earlier item.
        holder.bind(news,listener);

        // Both image views get a visibility in every branch, since a recycled holder may still
        // show the previous row's state.
        if(news.getImageArrayList().size() == 0){

            holder.imageNews.setVisibility(View.GONE);
            holder.emptyNews.setVisibility(View.VISIBLE);

        }else{

            // Only the first image is shown; an empty URL falls back to the placeholder like
            // having no images.
            if(!news.getImageArrayList().get(0).getImage().equals("")){

                holder.emptyNews.setVisibility(View.GONE);
                holder.imageNews.setVisibility(View.VISIBLE);

                Picasso.get()
                        .load(news.getImageArrayList().get(0).getImage())
                        .into(holder.imageNews);

            }else{
                holder.imageNews.setVisibility(View.GONE);
                holder.emptyNews.setVisibility(View.VISIBLE);
            }

        }

        holder.titleNews.setText(news.getTitle());
        // The date is converted to local time with the context, then formatted for display.
        holder.dateNews.setText(ParseLocalTime.getNewsDate(news.getDateLocal(mContext)));

    }

    @Override
    public int getItemCount() {
        return newsArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        /**
         * imageNews shows the loaded picture and emptyNews is the placeholder; exactly one is
         * visible per row.
         */
        private final ImageView imageNews,emptyNews;
        private final TextView titleNews,dateNews;

        public MyViewHolder(View itemView) {
            super(itemView);

            imageNews = itemView.findViewById(R.id.item_news_image);
            emptyNews = itemView.findViewById(R.id.empty_news_image);
            titleNews = itemView.findViewById(R.id.news_title);
            dateNews = itemView.findViewById(R.id.news_date);

        }

        public void bind(final News news, final OnItemClickListener listener){
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(news);
                }
            });
        }
    }
}
