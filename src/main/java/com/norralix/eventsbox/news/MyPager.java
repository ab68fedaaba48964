/*
 * Pager adapter that creates a new centre-cropped ImageView for each page on demand, starts a
 * Picasso load into it, and removes it when the pager discards the page. Both the page count and
 * each page's image come from a static list owned by DetailNewsActivity. That list must therefore
 * be filled before the pager uses this adapter, and the pager expects notifyDataSetChanged
 * whenever its size changes.
 */
package com.norralix.eventsbox.news;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.norralix.eventsbox.model.ImageNews;
import com.squareup.picasso.Picasso;

/**
 * One page per image of the news item shown, taken from DetailNewsActivity.imageArrayList. An
 * image with an empty URL gives a blank page.
 */
public class MyPager extends PagerAdapter {

    private final Context context;

    public MyPager(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Read live from the static list on every call, so the count follows the list as it
        // stands.
        return DetailNewsActivity.imageArrayList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        ImageNews imageNews = DetailNewsActivity.imageArrayList.get(position);
        // An empty URL skips the load and leaves the page blank.
        if (!imageNews.getImage().equals("")) {
            Picasso.get().load(imageNews.getImage()).into(imageView);
        }

        // The view is both added to the container and returned as the page key, which is why
        // isViewFromObject compares by identity.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key returned by instantiateItem is the view itself, so this cast holds and removes
        // exactly that page.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
