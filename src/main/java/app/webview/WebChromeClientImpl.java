package app.webview;

import android.app.Activity;
import android.webkit.ConsoleMessage;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

public final class WebChromeClientImpl extends WebChromeClient {

    public Activity activity;

    public WebChromeClientImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public void onPermissionRequest(final PermissionRequest permissionRequest) {
        // grants every requested resource on the UI thread
        activity.runOnUiThread(new PermissionGrantTask(permissionRequest));
    }
}
