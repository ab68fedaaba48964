/*
 * Shows one video in detail: it reads the Video and the list of all tags from the launching
 * intent, fills in the title, the date and an HTML description, embeds the player in a WebView as
 * an iframe, and lists the video's matching tags in a wrapping row. All setup happens once in
 * onCreate, which needs both intent extras to be set. The nested ChromeClient lets the player go
 * fullscreen by laying its view over the window's decor view, and it restores the saved
 * orientation and system UI flags when the player leaves fullscreen.
 */
package com.norralix.eventsbox.videos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.ParseLocalTime;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.videos.tags.VideoTag;

import java.util.ArrayList;

public class DetailVideoActivity extends AppCompatActivity {
    private TextView desc_title;
    private TextView cats_title;
    private TextView name;
    private TextView date;
    private WebView desc;
    private WebView webView;

    private LinearLayout desc_separator;
    private RecyclerView recyclerViewCats;
    /**
     * Holds only the tags that matched the video's categories; it is filled once in onCreate and
     * passed to the tags adapter.
     */
    private final ArrayList<VideoTag> tagArrayList = new ArrayList<>();

    private Video video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_video);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // An empty title leaves the action bar showing only the up arrow, since the video name is
        // shown in its own view.
        setTitle("");

        desc_title = findViewById(R.id.detail_video_desc_title);
        cats_title = findViewById(R.id.detail_video_cats_title);
        name = findViewById(R.id.detail_video_name);
        date = findViewById(R.id.detail_video_date);
        desc = findViewById(R.id.detail_video_desc);
        webView = findViewById(R.id.detail_video_webview);

        desc_separator = findViewById(R.id.detail_video_desc_separator);

        recyclerViewCats = findViewById(R.id.detail_video_cats_recycler_view);

        // The "video" extra must be present, because every later step dereferences it.
        video = (Video)getIntent().getSerializableExtra("video");
        // The "tags" extra must be present. Only tags whose id is one of the video's categories
        // are kept.
        for(VideoTag tag: (ArrayList<VideoTag>)getIntent().getSerializableExtra("tags")) {
            // Wrapping both sides in commas makes this a whole-id match on a comma-separated list:
            // with categories "3,12", tag 12 matches ",12," but tag 2 does not, even though "2" is
            // a substring of "12".
            if(("," + video.getCategories() + ",").contains("," + tag.getId() + ",")) {
                tagArrayList.add(tag);
            }
        }

        name.setText(video.getName());

        desc.setScrollbarFadingEnabled(true);
        desc.setVerticalScrollBarEnabled(false);
        WebSettings webSettings7 = desc.getSettings();
        webSettings7.setLoadsImagesAutomatically(true);
        webSettings7.setAllowFileAccess(true);

        // The description is wrapped into a full page with the video name as its title and a white
        // body, then passed through PreferencesApp.sanitizeHtml and loaded with no base URL.
        String descString = "<!DOCTYPE html><html><head><title>"+video.getName()+"</title></head><body style=\"background-color:white;\" >"+video.getDesc()+"</body></html>";
        desc.loadDataWithBaseURL(null, PreferencesApp.sanitizeHtml(descString), "text/html", "utf-8", null);

        // An empty description hides the web view, its heading and its separator together; the
        // page above is still loaded first.
        if(video.getDesc().isEmpty()) {
            desc.setVisibility(View.GONE);
            desc_title.setVisibility(View.GONE);
            desc_separator.setVisibility(View.GONE);
        }

        // getDateLocal must return text with a space before the time, and the time must contain a
        // colon, or the index lookups throw; for a time part "18:30:00" the label ends in " -
        // 18:30" after the formatted date.
        String time = video.getDateLocal(getApplicationContext()).split(" ")[1];
        String[] daytime = time.split(":");
        date.setText(ParseLocalTime.getNewsDate(video.getDateLocal(getApplicationContext())) + " - " + daytime[0] + ":" + daytime[1]);

        // The client receives the player's fullscreen requests through onShowCustomView and
        // onHideCustomView.
        webView.setWebChromeClient(new ChromeClient());
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are turned on for the embedded player page.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAllowFileAccess(true);

        // The platform picks the iframe source: for "youtube" and "vimeo", getUrl is treated as an
        // id and appended to that platform's embed path, while any other value is used as the full
        // source URL. The comparisons are case-sensitive.
        if(video.getPlatform().equals("youtube")) {
            String url = "<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\"https://www.youtube.com/embed/" + video.getUrl()+ "\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>";
            String frameVideo = "<!DOCTYPE html><html><head><title>"+video.getName()+"</title></head><body>"+url+"</body></html>";
            // The iframe markup alone is sanitized and loaded, with no base URL.
            webView.loadDataWithBaseURL(null, PreferencesApp.sanitizeHtml(url), "text/html", "utf-8", null);
        } else if(video.getPlatform().equals("vimeo")) {
            String url = "<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\"https://player.vimeo.com/video/" + video.getUrl()+ "\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>";
            String frameVideo = "<!DOCTYPE html><html><head><title>"+video.getName()+"</title></head><body>"+url+"</body></html>";
            webView.loadDataWithBaseURL(null, PreferencesApp.sanitizeHtml(url), "text/html", "utf-8", null);
        } else {
            String url = "<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\"" + video.getUrl()+ "\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>";
            String frameVideo = "<!DOCTYPE html><html><head><title>"+video.getName()+"</title></head><body>"+url+"</body></html>";
            webView.loadDataWithBaseURL(null, PreferencesApp.sanitizeHtml(url), "text/html", "utf-8", null);
        }



        //cats
        VideoDetailTagsAdapter detailTagsAdapter = new VideoDetailTagsAdapter(this, tagArrayList, false, new VideoDetailTagsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(VideoTag item) {

            }
        });
        recyclerViewCats.setAdapter(detailTagsAdapter);

        // A row direction with start alignment lays the tags out from the left and wraps them onto
        // new lines.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        recyclerViewCats.setLayoutManager(layoutManager);

        // With no matching tags, the list and its heading are hidden.
        if(tagArrayList.size()==0) {
            recyclerViewCats.setVisibility(View.GONE);
            cats_title.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow, enabled in onCreate, closes this screen.
        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A non-null mCustomView means the player is currently fullscreen; the other fields hold what
     * must be restored when it leaves.
     */
    private class ChromeClient extends WebChromeClient {
        private View mCustomView;
        private WebChromeClient.CustomViewCallback mCustomViewCallback;
        protected FrameLayout mFullscreenContainer;
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;

        /**
         * A poster image is supplied only while a custom view is showing; otherwise null is
         * returned.
         */
        public Bitmap getDefaultVideoPoster()
        {
            if (mCustomView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(getApplicationContext().getResources(), 2130837573);
        }

        /**
         * Undoes onShowCustomView: it removes the view, restores the saved UI flags and
         * orientation, and then tells the WebView the view is gone. It needs a prior show, because
         * it calls the stored callback.
         */
        public void onHideCustomView()
        {
            ((FrameLayout)getWindow().getDecorView()).removeView(this.mCustomView);
            this.mCustomView = null;
            getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            setRequestedOrientation(this.mOriginalOrientation);
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
        }

        public void onShowCustomView(View paramView, WebChromeClient.CustomViewCallback paramCustomViewCallback)
        {
            // A second show request while one is active hides the current view and does not show
            // the new one.
            if (this.mCustomView != null)
            {
                onHideCustomView();
                return;
            }
            this.mCustomView = paramView;
            // These values are saved before they are changed, so onHideCustomView can restore
            // them.
            this.mOriginalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = getRequestedOrientation();
            this.mCustomViewCallback = paramCustomViewCallback;
            ((FrameLayout)getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // immersive fullscreen: hide system bars while the video is shown
            getWindow().getDecorView().setSystemUiVisibility(3846);
        }
    }
}
