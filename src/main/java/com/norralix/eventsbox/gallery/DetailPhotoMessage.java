/*
 * Opens the image at the "url" intent extra in a zoomable TouchImageView, with an empty title, and
 * the up arrow finishes the activity.
 */
package com.norralix.eventsbox.gallery;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.norralix.eventsbox.CustomView.TouchImageView;
import com.norralix.eventsbox.R;
import com.squareup.picasso.Picasso;

public class DetailPhotoMessage extends AppCompatActivity {

    private TouchImageView touchImageView;
    private String imgUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_photo_message);

        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setTitle("");

        imgUrl = getIntent().getStringExtra("url");

        touchImageView = (TouchImageView) findViewById(R.id.imagePhotoZoom);

        Picasso.get().load(imgUrl).into(touchImageView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            case android.R.id.home:
            {
                finish();
                return true;
            }
            // Items other than home fall through to the default handling in super.
            default: {}
        }
        return super.onOptionsItemSelected(item);
    }
}
