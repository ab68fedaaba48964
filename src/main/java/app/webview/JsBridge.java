/*
 * Exposes postMessage to page JavaScript and passes each message to the listener, if one is set.
 */
package app.webview;

import android.webkit.JavascriptInterface;

public final class JsBridge {

    public MessageListener listener;

    @JavascriptInterface
    public void postMessage(String message) {
        MessageListener current = listener;
        if (current != null) {
            current.onMessage(message);
        }
    }
}
