package com.norralix.eventsbox.speedMeetings;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.webview.JsBridge;
import app.webview.WebChromeClientImpl;

/**
 * Prepares a WebView for an in-page video room, with the helpers of the app.webview package.
 */
public class WebViewUtils {

    /**
     * Name under which pages reach JsBridge.postMessage.
     */
    private static final String JS_BRIDGE_NAME = "JsBridge";

    /**
     * Turns on JavaScript, DOM storage and media that starts without a tap, adds the JsBridge and,
     * for a WebView shown in an Activity, the WebChromeClientImpl that asks the user before it
     * grants the page's camera and microphone requests. A caller that sets its own WebChromeClient afterwards replaces that
     * one.
     */
    public static void configureWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);

        webView.addJavascriptInterface(new JsBridge(), JS_BRIDGE_NAME);
        if (webView.getContext() instanceof Activity) {
            webView.setWebChromeClient(new WebChromeClientImpl((Activity) webView.getContext()));
        }
    }
}
