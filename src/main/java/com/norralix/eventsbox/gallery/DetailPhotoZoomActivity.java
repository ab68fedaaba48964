/*
 * Shows one photo full screen in a TouchImageView, with an untitled action bar whose up arrow
 * closes the screen. The URL comes from the "url_photo" extra, or else from
 * DetailPhotoActivity.photos at "index". When neither gives a usable URL, the image view stays
 * empty.
 */
package com.norralix.eventsbox.gallery;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.norralix.eventsbox.CustomView.TouchImageView;
import com.norralix.eventsbox.R;
import com.squareup.picasso.Picasso;

/**
 * Full-screen, zoomable photo: the "url_photo" extra when given, otherwise the photo at "index"
 * of the gallery open in DetailPhotoActivity.
 */
public class DetailPhotoZoomActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_photo_message);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("");

        String url = getIntent().getStringExtra("url_photo");
        int index = getIntent().getIntExtra("index", 0);
        // Falls back to the shared list only when no URL extra is given and the index lies inside
        // the list; for example, index 3 with three photos leaves url null.
        if (url == null && index < DetailPhotoActivity.photos.size()) {
            url = DetailPhotoActivity.photos.get(index).getImage();
        }

        TouchImageView touchImageView = findViewById(R.id.imagePhotoZoom);
        // Both a null and an empty URL skip Picasso, which leaves the view blank.
        if (url != null && !url.equals("")) {
            Picasso.get().load(url).into(touchImageView);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
