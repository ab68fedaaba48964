/*
 * Runnable that grants a WebView permission request every resource it asked for.
 */
package app.webview;

import android.webkit.PermissionRequest;

public final class PermissionGrantTask implements Runnable {

    public final PermissionRequest permissionRequest;

    public PermissionGrantTask(PermissionRequest permissionRequest) {
        this.permissionRequest = permissionRequest;
    }

    @Override
    public void run() {
        // Handing getResources() back grants the full set, not a subset.
        permissionRequest.grant(permissionRequest.getResources());
    }
}
