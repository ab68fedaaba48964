/*
 * Turns each permission request from a page into a yes/no dialog whose answer grants or denies the
 * request. Console messages keep the default handling. The dialog is built on the activity held
 * here, so that activity must still be able to show windows when a request arrives.
 */
package app.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.ConsoleMessage;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

import com.norralix.eventsbox.R;

public final class WebChromeClientImpl extends WebChromeClient {

    public Activity activity;

    public WebChromeClientImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Defers to WebChromeClient, so this override adds no handling of its own.
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public void onPermissionRequest(final PermissionRequest permissionRequest) {
        // asks the user on the UI thread, naming the page's origin; the requested resources are
        // granted only on yes, and denied otherwise
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(String.valueOf(permissionRequest.getOrigin()))
                        .setMessage(R.string.call_audio_video_tooltip)
                        .setCancelable(false)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Runs the grant inline on the UI thread, inside the click
                                // callback, rather than posting it.
                                new PermissionGrantTask(permissionRequest).run();
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Denies every requested resource at once; no partial grant is
                                // offered.
                                permissionRequest.deny();
                            }
                        })
                        .show();
            }
        });
    }
}
