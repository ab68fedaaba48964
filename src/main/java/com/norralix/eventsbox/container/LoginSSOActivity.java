/*
 * Runs a single sign-on login in a WebView and returns its outcome to the caller. onCreate wipes
 * the WebView cache, cookies and web storage, so no earlier session carries over, then loads the
 * fixed start page. myWebClient intercepts navigations: a URL on the callback host ends the
 * activity with RESULT_OK and either an "st" or an "ec" extra. Any other URL is loaded in the same
 * WebView. Leaving through the up button finishes without a result, so the caller receives
 * RESULT_CANCELED.
 */
package com.norralix.eventsbox.container;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;

public class LoginSSOActivity extends AppCompatActivity {

    private WebView webView;
    /**
     * Start page for the login flow, loaded once after onCreate.
     */
    private String OKTA_URL = "https://saml.eventplatform.example/index.php?a=519&d=app";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_ssoa_ctivity);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The action bar takes its colour from getMeColor.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getMeColor(this)));
            getSupportActionBar().setTitle("");
        }

        webView = (WebView) findViewById(R.id.web_view_sso);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webView.clearCache(true);
        // The older synchronous cookie call and the newer asynchronous one are both issued. flush
        // then writes the cleared state to storage.
        CookieManager.getInstance().removeAllCookie();
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
        WebStorage.getInstance().deleteAllData();

        // The client is set before the first load, so every navigation from the start page passes
        // through it.
        webView.setWebViewClient(new myWebClient());

        // Posting queues the load on the UI thread, so it runs after onCreate returns.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(OKTA_URL);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // No setResult is called here, so the caller gets RESULT_CANCELED with no extras.
            finish();
        }

        return super.onOptionsItemSelected(item);

    }

    public class myWebClient extends WebViewClient
    {

        /**
         * Every branch returns true, so the WebView never navigates on its own. Non-callback URLs
         * are loaded explicitly below.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String authorizationUrl)
        {

            // The SSO callback carries either a session token ("st") or an error code ("ec")
            if (authorizationUrl.startsWith("https://appsaml.eventplatform.example/")) {
                Uri uri = Uri.parse(authorizationUrl);
                String st = uri.getQueryParameter("st");
                // "st" is checked first, so if both parameters are present only the token is
                // returned.
                if(st != null) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("st", st);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                    return true;
                }
                String ec = uri.getQueryParameter("ec");
                if(ec != null) {
                    Intent resultIntent = new Intent();
                    // An error code also returns RESULT_OK. The caller tells the outcomes apart by
                    // which extra is set.
                    resultIntent.putExtra("ec", ec);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                    return true;
                }
            } else {
                webView.loadUrl(authorizationUrl);
            }

            // A callback URL with neither "st" nor "ec" is consumed without loading, so the
            // current page stays on screen.
            return true;

        }

    }

}
