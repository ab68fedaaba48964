/*
 * Starts the backend through StandIn, then launches the app from SplashScreenActivity twice. Each
 * time StandIn.follow is passed show as a callback and follows the app's own routing until the
 * given screen class is reached. The first run expects the code and mail login screen. The second
 * stores a login for user 1 in event 9393, expects MapNorralixActivity, lets it settle, captures
 * it again and prints the titles of the drawer items that are visible. show prints every visible
 * non-empty text in the window, depth first, and saves the window as a numbered PNG.
 */
package com.norralix.eventsbox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.norralix.eventsbox.loginEventsbox.ChooseCodeMailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.backend.EventBackend;

/**
 * The start (README): the stand-in backend, then the app from its launcher, twice: with no login, and
 * with a login and an event stored as a login leaves them. Prints each screen the app's own routing
 * reaches and saves a picture of it under target/screens/. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Goes up by one with each saved picture, so files sort in the order taken and a screen shown
     * twice does not overwrite its first picture.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        EventBackend backend = StandIn.start();
        System.out.println("== stand-in backend at " + backend.url());
        Intent launcher = new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
        System.out.println("== run 1: no login");
        StandIn.follow(launcher, ChooseCodeMailActivity.class, this::show);
        System.out.println("== run 2: ana logged in, event 9393 chosen");
        StandIn.loggedIn("tok-ana-1", 1, 9393);
        MapNorralixActivity main = StandIn.follow(launcher, MapNorralixActivity.class, this::show);
        // The condition is never true, so the call only spends its full 1000 ms before the main
        // screen is captured a second time.
        StandIn.waitFor(() -> false, 1_000);
        show(main);
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            // Only visible items are listed, because the layout's own entries stay in the menu
            // while hidden.
            if (menu.getItem(i).isVisible()) items.add(String.valueOf(menu.getItem(i).getTitle()));
        }
        System.out.println("   menu: " + items);
        backend.stop();
    }

    private void show(Activity screen) {
        View root = screen.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("-> " + screen.getClass().getName() + "  " + texts);
        // A window that has not been laid out has zero size, and Bitmap.createBitmap rejects a
        // width or height of zero.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            File file = new File("target/screens/" + (++shot) + "-" + screen.getClass().getSimpleName() + ".png");
            // Creates target/screens before the first write.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                // A failed write is printed so that the run goes on.
                System.out.println("   no picture: " + e);
            }
        }
    }

    private static void collect(View view, List<String> texts) {
        // INVISIBLE and GONE views are both skipped, together with all of their children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
