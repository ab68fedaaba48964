package com.norralix.eventsbox;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper (jobs J59-J77): opens the main screen's sections and the screens they start, and finds list rows. */
public final class Screens {

    private Screens() {
    }

    /** Selects the main screen's navigation item, as a tap in the drawer does. */
    public static void section(MapNorralixActivity main, int navId) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(navId));
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last activity of the type that the app started, skipping what else it started. */
    public static Intent started(Class<? extends Activity> type) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull(type.getSimpleName() + " not started", intent);
        } while (intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    /** Starts the activity of the type that the app asked for, with the app's extras. */
    public static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type, started(type)).setup().get();
    }

    /** Waits until the list shows a row holding the text and gives that row back. */
    public static View row(Supplier<RecyclerView> list, String text) throws InterruptedException {
        View[] found = new View[1];
        assertTrue("no row " + text, StandIn.waitFor(() -> {
            RecyclerView view = list.get();
            if (view == null || view.getAdapter() == null) {
                return false;
            }
            view.measure(0, 0);
            view.layout(0, 0, 1000, 4000);
            for (int i = 0; i < view.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder holder = view.findViewHolderForAdapterPosition(i);
                if (holder != null && holds(holder.itemView, text)) {
                    found[0] = holder.itemView;
                    return true;
                }
            }
            return false;
        }));
        return found[0];
    }

    /** Whether the view or one inside it shows the text. */
    public static boolean holds(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
