/*
 * Shows speed meeting instructions passed as HTML in the "instructions" intent extra. onCreate
 * colours the action bar from PreferencesNorralix, wraps the text in a minimal HTML document,
 * passes it through PreferencesApp.sanitizeHtml and loads it into a WebView. The home arrow closes
 * the screen.
 */
package com.norralix.eventsbox.speedMeetings;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;

public class SpeedMeetingInstructionsActivity extends AppCompatActivity {

    private TextView textView;
    private WebView webView;
    private String string;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_meeting_instructions);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        webView = findViewById(R.id.instructions_speedmeetings);
        // The extra is inserted as the body of the page, so any markup it holds is rendered after
        // sanitizing.
        string = this.getIntent().getStringExtra("instructions");

        webView.getSettings().setLoadsImagesAutomatically(true);

        String html = "<!DOCTYPE html><html><head><title></title></head><body>" + this.string + "</body></html>";

        // A null base URL makes WebView load the page as about:blank, so relative links and image
        // paths have no base to resolve against.
        webView.loadDataWithBaseURL(null, PreferencesApp.sanitizeHtml(html), "text/html", "utf-8", null);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow enabled in onCreate arrives as android.R.id.home; finishing returns to the
        // previous screen.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
