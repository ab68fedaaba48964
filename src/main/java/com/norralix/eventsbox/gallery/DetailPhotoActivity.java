/*
 * Opens a ViewPager of DetailPhotoLikeFragment pages over a photo list passed in the intent,
 * starting at a given index and titled with the gallery name. A missing list becomes an empty one,
 * and a missing name becomes an empty title. Because photos and viewPagerDetail are static, they
 * stay set after this screen closes and are overwritten by the next onCreate.
 * DetailPhotoZoomActivity reads photos by index.
 */
package com.norralix.eventsbox.gallery;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.model.Photo;

import java.util.ArrayList;

/**
 * Pages through the photos of the "listaAttendees" extra, one DetailPhotoLikeFragment each,
 * starting at "indexAttendee"; "nameGallery" is the title. The pager and the photos are static so
 * that the pages and the zoom screen can reach the photo on show.
 */
public class DetailPhotoActivity extends AppCompatActivity {

    /**
     * Assigned again on each onCreate.
     */
    public static ViewPager viewPagerDetail;
    /**
     * Starts as an empty list, so a read before any onCreate sees no photos rather than null.
     */
    static ArrayList<Photo> photos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_photo);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ArrayList<Photo> extraPhotos = (ArrayList<Photo>) getIntent().getSerializableExtra("listaAttendees");
        photos = extraPhotos == null ? new ArrayList<Photo>() : extraPhotos;
        String name = getIntent().getStringExtra("nameGallery");
        setTitle(name == null ? "" : name);

        viewPagerDetail = findViewById(R.id.viewPagerDetailPhoto);
        viewPagerDetail.setAdapter(new PhotosPagerAdapter(getSupportFragmentManager(), photos));
        // Defaults to 0, the first page, when "indexAttendee" is missing.
        viewPagerDetail.setCurrentItem(getIntent().getIntExtra("indexAttendee", 0));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * As a FragmentStatePagerAdapter, it may destroy off-screen page fragments and keep only their
     * saved state, so getItem builds each page from its Photo alone.
     */
    static class PhotosPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * The same list object as the static photos when the adapter is constructed.
         */
        private final ArrayList<Photo> photos;

        PhotosPagerAdapter(FragmentManager fm, ArrayList<Photo> photos) {
            super(fm);
            this.photos = photos;
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Fragment getItem(int position) {
            return DetailPhotoLikeFragment.newInstance(photos.get(position));
        }
    }
}
