/*
 * Callback that receives each string a page posts through the bridge.
 */
package app.webview;

public interface MessageListener {

    void onMessage(String message);
}
