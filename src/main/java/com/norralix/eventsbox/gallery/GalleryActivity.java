/*
 * Shows one gallery's photos in a grid of square tiles. The gallery is read from the local Gallery
 * table using the "idGallery" extra. Each tile's width is the screen width divided by COLUMNS and
 * is passed to GallerySquareAdapter, and an EmptyPage appears when the gallery has no photos. A
 * tap sends the whole photo list, the tapped index and the gallery name to DetailPhotoActivity.
 */
package com.norralix.eventsbox.gallery;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.model.Photo;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

import pelvovio.norralix.com.emptypage.EmptyPage;

/**
 * Grid of every photo of the gallery given by the "idGallery" extra, titled with "name". A tap
 * opens the photo in DetailPhotoActivity, which can page through the rest.
 */
public class GalleryActivity extends AppCompatActivity {

    /**
     * Serves both as the grid's span count and as the divisor for the tile width, so each row's
     * tiles together span the screen.
     */
    private static final int COLUMNS = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        final String name = getIntent().getStringExtra("name");
        setTitle(name == null ? "" : name);

        // Defaults to 0 when the extra is missing; the photos come from what the Gallery table
        // holds, not from the network.
        int idGallery = getIntent().getIntExtra("idGallery", 0);
        final ArrayList<Photo> photos = new DAOFactory().createGalleryDAOImplem()
                .selectGallery(EventDatabase.getInstance(this), idGallery, this).getPhotosArraylist();

        EmptyPage noPhotos = findViewById(R.id.no_photos);
        noPhotos.setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // For example, a screen 1080 pixels wide gives 360-pixel tiles; integer division drops the
        // remainder, so a width of 1081 also gives 360.
        int tileWidth = displayMetrics.widthPixels / COLUMNS;

        RecyclerView recyclerView = findViewById(R.id.recycler_gallery_photos);
        recyclerView.setLayoutManager(new GridLayoutManager(this, COLUMNS));
        recyclerView.setAdapter(new GallerySquareAdapter(tileWidth, this, photos, new GallerySquareAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Photo photo) {
                Intent intent = new Intent(GalleryActivity.this, DetailPhotoActivity.class);
                intent.putExtra("listaAttendees", photos);
                // The tapped Photo is an element of this same list, so indexOf gives its position
                // and the pager opens on it.
                intent.putExtra("indexAttendee", photos.indexOf(photo));
                intent.putExtra("nameGallery", name);
                startActivity(intent);
            }
        }));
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
