package com.norralix.eventsbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import androidx.startup.InitializationProvider;

import com.android.volley.RequestQueue;

import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dynamicJoin.JoinDynamicActivity;
import com.norralix.eventsbox.loginEventsbox.EventsBoxActivity;
import com.norralix.eventsbox.singleton.DynamicFieldsSingleton;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;
import com.norralix.eventsbox.sqlite.RoomDatabase;

import com.squareup.picasso.PicassoProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.EventBackend;
import standin.backend.Store;

/** Test helper: starts the stand-in backend, points the app at it and waits on the main looper. */
public final class StandIn {

    private StandIn() {
    }

    public static EventBackend start() throws Exception {
        freshProcess();
        // An installed app is signed; Robolectric's package has no signature of its own.
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.signatures = new Signature[] {new Signature("30820122")};
        // Android creates the manifest's content providers when the process starts; Robolectric does not.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(InitializationProvider.class);
        EventBackend backend = EventBackend.start(0);
        System.setProperty("eventsbox.server", backend.url());
        return backend;
    }

    /** Ends a test as the app's process ends (endProcess), then stops the stand-in. */
    public static void stop(EventBackend backend) throws Exception {
        endProcess();
        backend.stop();
    }

    /**
     * The app's process ends: what it still has under way settles first (a task ending later would land in
     * the next start, or the next test before its application is up), the requests still out are dropped
     * with their queue, and the screens it asked for go with it.
     */
    private static void endProcess() throws Exception {
        waitFor(StandIn::settled, 5_000);
        Field instance = VolleySingleton.class.getDeclaredField("mInstance");
        Field queue = VolleySingleton.class.getDeclaredField("mRequestQueue");
        instance.setAccessible(true);
        queue.setAccessible(true);
        if (instance.get(null) != null) {
            RequestQueue requests = (RequestQueue) queue.get(instance.get(null));
            requests.cancelAll(request -> true);
            requests.stop();
            instance.set(null, null);
        }
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            continue;
        }
    }

    /** Taps the positive button of a dialog that shows (the launcher's rooted-device notice). */
    public static void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    /**
     * Each test is a new start of the app: the singletons that live as long as the app's process are
     * dropped, since Robolectric keeps static fields from one test to the next.
     */
    public static void freshProcess() throws Exception {
        EventDatabase.mInstance = null;
        EventDatabase.mInstanceApp = null;
        DynamicFieldsSingleton.mInstance = null;
        for (Class<?> type : new Class<?>[] {RoomDatabase.class, VolleySingleton.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Stores what a login and the choice of an event leave in the app's preferences. */
    public static void loggedIn(String token, int user, int event) {
        Context app = RuntimeEnvironment.getApplication();
        PreferencesNorralix.setToken(app, token);
        PreferencesNorralix.setId(user, app);
        PreferencesNorralix.setIdEvent(event, app);
    }

    /**
     * Starts an activity as the app does, then follows each activity it starts in turn until one of
     * the class wanted is up, and gives that one back.
     */
    public static <T extends Activity> T follow(Intent intent, Class<T> wanted) throws Exception {
        return follow(intent, wanted, screen -> { });
    }

    /** As follow(intent, wanted), handing each screen reached to onScreen. */
    public static <T extends Activity> T follow(Intent intent, Class<T> wanted, Consumer<Activity> onScreen) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity current = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        onScreen.accept(current);
        for (int step = 0; step < 8 && !wanted.isInstance(current); step++) {
            if (!waitFor(() -> {
                confirmDialog();
                return shadowOf(app).peekNextStartedActivity() != null;
            })) {
                throw new AssertionError(current.getClass().getSimpleName() + " started nothing");
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            onScreen.accept(current);
        }
        return wanted.cast(current);
    }

    /** From the launcher into the main screen of the stored event. */
    public static MapNorralixActivity enterEvent(String token, int user, int event) throws Exception {
        loggedIn(token, user, event);
        Intent launcher = new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
        MapNorralixActivity main = follow(launcher, MapNorralixActivity.class);
        waitFor(() -> false, 1_000);
        return main;
    }

    /**
     * From the launcher into the main screen of event 9394 without a login. The event allows use
     * without login; Ben picks it from his events list, which caches its settings; then his record
     * there is withdrawn, and the next start of the app drops his login and enters the event.
     */
    public static MapNorralixActivity enterWithoutLogin(EventBackend backend) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        backend.store().first("events", Store.eq("id", 9394)).addProperty("enable_app_no_login", 1);
        loggedIn("tok-ben-2", 2, 0);
        EventsBoxActivity box = follow(new Intent(app, SplashScreenActivity.class), EventsBoxActivity.class);
        Screens.row(() -> box.findViewById(R.id.listEvents), "Sample Workshop Day").performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etCategory)).setText("WORK24");
        confirmDialog();
        Screens.started(JoinDynamicActivity.class);
        endProcess();
        backend.store().delete("attendees", row -> Store.integer(row, "user") == 2 && Store.integer(row, "event") == 9394);

        freshProcess();
        MapNorralixActivity main = follow(new Intent(app, SplashScreenActivity.class), MapNorralixActivity.class);
        waitFor(() -> false, 1_000);
        return main;
    }

    /**
     * Whether the app is at rest: none of its background tasks queued or running and nothing due on the
     * main looper. Some screens fill their adapter's list in the background and tell the adapter after, so
     * a list is laid out only then. AsyncTask.execute's serial queue marks its task as soon as it is
     * handed in (mActive), the pool only once a thread runs it.
     */
    public static boolean settled() {
        Executor serial = AsyncTask.SERIAL_EXECUTOR;
        try {
            Field active = serial.getClass().getDeclaredField("mActive");
            active.setAccessible(true);
            synchronized (serial) {
                if (active.get(serial) != null) {
                    return false;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
    }

    /** Runs the main looper, its clock going on 50 ms a turn, until the condition holds (thirty seconds at most). */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        return waitFor(condition, 30_000);
    }

    public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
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
