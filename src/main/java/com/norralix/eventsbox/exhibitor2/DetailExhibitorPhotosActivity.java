/*
 * Shows a list of Photo objects full screen in a ViewPager, with one zoomable TouchImageView page
 * per photo, opening at a chosen position. onCreate reads the "photos" and "index" extras. The
 * photo list goes into photoArrayList, which the inner PhotosPagerAdapter reads for both its page
 * count and each page's image, so the list is set before the adapter is attached. The action bar
 * takes the event color from PreferencesNorralix, shows no title, and its up arrow closes the
 * screen.
 */
package com.norralix.eventsbox.exhibitor2;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norralix.eventsbox.CustomView.TouchImageView;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.model.Photo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Pages through an exhibitor's photos full screen, starting at the tapped one. Extras: "photos"
 * (ArrayList of Photo) and "index" (the position to open).
 */
public class DetailExhibitorPhotosActivity extends AppCompatActivity {

    /**
     * Set once in onCreate from the intent extra; read by PhotosPagerAdapter for every page.
     */
    private ArrayList<Photo> photoArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_exhibitor_photos);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }

        photoArrayList = (ArrayList<Photo>) getIntent().getSerializableExtra("photos");
        // Defaults to 0 when the extra is missing, so the pager then opens on the first photo.
        int index = getIntent().getIntExtra("index", 0);

        ViewPager viewPager = findViewById(R.id.viewPagerExhibitorPhotos);
        viewPager.setAdapter(new PhotosPagerAdapter());
        // Called after setAdapter so the pager has a page count to position against.
        viewPager.setCurrentItem(index);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this screen, returning to whichever screen started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One zoomable image per photo.
     */
    private class PhotosPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photoArrayList.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Inflated without attaching; the adapter adds the page to the container itself below.
            View page = LayoutInflater.from(container.getContext()).inflate(R.layout.item_detail_exhibitor_photo, container, false);
            TouchImageView imageView = page.findViewById(R.id.exhibitor_photo_zoom);
            // Picasso rejects an empty path.
            if (!photoArrayList.get(position).getImage().isEmpty()) {
                Picasso.get().load(photoArrayList.get(position).getImage()).into(imageView);
            }
            // A PagerAdapter must add its own page to the container; the page View is also
            // returned as the key that isViewFromObject compares by identity.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The object is the View returned by instantiateItem, so it can be removed directly.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
