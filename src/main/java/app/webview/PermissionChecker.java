/*
 * Reports which of the camera and audio permissions the app still lacks. getMissingPermissions
 * asks the context about each entry of PERMISSIONS in turn. hasMissingPermissions only tests
 * whether that result is non-empty.
 */
package app.webview;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public final class PermissionChecker {

    public static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.RECORD_AUDIO,
    };
    public AlertDialog dialog;
    public boolean dialogShown = false;

    public String[] getMissingPermissions(Context context) {
        List<String> missingPermissions = new ArrayList<>();
        String[] requiredPermissions = PERMISSIONS;
        for (String permission : requiredPermissions) {
            // Only an explicit denial counts as missing, so granted entries are skipped.
            if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                missingPermissions.add(permission);
            }
        }
        // Returns an empty array when all three are granted; otherwise it returns the denied ones
        // in PERMISSIONS order.
        return missingPermissions.toArray(new String[missingPermissions.size()]);
    }

    public boolean hasMissingPermissions(Context context) {
        return getMissingPermissions(context).length > 0;
    }
}
