/*
 * Opens a WebView on the URL passed in the "url" extra, under an action bar tinted with the colour
 * from PreferencesNorralix and given an up arrow that closes the screen. Pages and links load
 * inside the view. Anything the WebView treats as a download goes to the download listener, which
 * builds an ACTION_VIEW intent for another app.
 */
package com.norralix.eventsbox.documents;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;

/**
 * Shows the document at the "url" extra in a WebView. A file the WebView cannot display (a PDF,
 * for one) arrives as a download and is handed to an app that can open it.
 */
public class DocumentViewerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_viewer);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // An empty title leaves the coloured bar showing only the up arrow.
        setTitle("");

        String url = getIntent().getStringExtra("url");

        WebView webView = findViewById(R.id.document_viewer_webview);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // Together with the wide viewport, this fits a wide page to the screen width when it first
        // loads.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // Links inside the document stay in this view.
        webView.setWebViewClient(new WebViewClient());
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Only the download's URL and reported MIME type are passed on; this activity
                // saves no file.
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(DocumentViewerActivity.this, "No app installed can open this document", Toast.LENGTH_LONG).show();
                }
            }
        });

        // A missing or empty extra leaves the WebView blank.
        if (url != null && !url.equals("")) {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen and returns to whatever started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
