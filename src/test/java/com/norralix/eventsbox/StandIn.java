package com.norralix.eventsbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.norralix.eventsbox.sqlite.EventDatabase;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.EventBackend;

/** Test helper: starts the stand-in backend, points the app at it and waits on the main looper. */
public final class StandIn {

    private StandIn() {
    }

    public static EventBackend start() throws Exception {
        EventDatabase.mInstance = null;
        EventDatabase.mInstanceApp = null;
        // An installed app is signed; Robolectric's package has no signature of its own.
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.signatures = new Signature[] {new Signature("30820122")};
        EventBackend backend = EventBackend.start(0);
        System.setProperty("eventsbox.server", backend.url());
        return backend;
    }

    /** Taps the positive button of a dialog that shows (the launcher's rooted-device notice). */
    public static void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    /** Runs the main looper, its clock going on 50 ms a turn, until the condition holds, for at most ten seconds. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
