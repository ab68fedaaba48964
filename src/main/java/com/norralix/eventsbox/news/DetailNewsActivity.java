/*
 * Shows one news item from the launching intent: its title, a formatted local date, a pager of its
 * images with a circle indicator, and the HTML body in a WebView. The public static image list is
 * cleared and refilled on each onCreate, so it holds the images of the most recently created
 * instance.
 */
package com.norralix.eventsbox.news;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.ParseLocalTime;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.model.ImageNews;
import com.norralix.eventsbox.model.News;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class DetailNewsActivity extends AppCompatActivity {

	public static final ArrayList<ImageNews> imageArrayList = new ArrayList<>();
	
	private News news;
	
	private TextView title, date;
	private WebView body;
	
	private ViewPager viewPager;
	private MyPager myPager;
	private CircleIndicator circleIndicator;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_news);
		
		if(getSupportActionBar() != null){
			// Elevation 0 removes the action bar's shadow above the pager.
			getSupportActionBar().setElevation(0);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
			getSupportActionBar().setTitle("");
		}
		
		// Expects a serialized News under the key "news".
		news = (News) getIntent().getSerializableExtra("news");
        imageArrayList.clear();

		// An id of 0 leaves the screen with its layout defaults and no adapter.
		if(news.getId() != 0){
            imageArrayList.addAll(news.getImageArrayList());

            if(imageArrayList.size() == 0){
                // we have no imageNews.
                imageArrayList.add(new ImageNews());
            } // else we have at least one imageNews to display

            // Add the adapter
            myPager = new MyPager(DetailNewsActivity.this);
            viewPager = findViewById(R.id.view_pager_news);
            viewPager.setAdapter(myPager);

            // attach the Circle Indicator to the pager
            circleIndicator = findViewById((R.id.circle_news));
            circleIndicator.setViewPager(viewPager);


            title = findViewById(R.id.detail_title_news);
            date = findViewById(R.id.detail_date_news);
            body = findViewById(R.id.detail_body_news);

			title.setText(news.getTitle());
			date.setText(ParseLocalTime.getNewsDate(news.getDateLocal(getApplicationContext())));

			body.setScrollbarFadingEnabled(true);
			body.setVerticalScrollBarEnabled(false);
			WebSettings webSettings = body.getSettings();
			webSettings.setLoadsImagesAutomatically(true);
			// File access lets the WebView load file: URLs from the body HTML.
			webSettings.setAllowFileAccess(true);

			// Title and body go into the page unescaped; the whole page is passed through
			// sanitizeHtml before loading.
			String text = "<!DOCTYPE html><html><head><title>"+news.getTitle()+"</title></head><body style=\"background-color:white;\" >" + news.getBody() + "</body></html>";

			// With a null base URL, relative links in the body have no base to resolve against.
			body.loadDataWithBaseURL(null, PreferencesApp.sanitizeHtml(text), "text/html", "utf-8", null);
				
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// handle arrow click here
		if (item.getItemId() == android.R.id.home) {
			finish(); // close this activity and return to the previous activity (if there is any)
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
