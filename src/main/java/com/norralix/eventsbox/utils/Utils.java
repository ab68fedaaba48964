package com.norralix.eventsbox.utils;

import android.view.View;

public class Utils {

    private static final long CLICK_DELAY_MILLIS = 1000;

    /**
     * Disables the view for a second after a tap, so a quick second tap does not start the same
     * action twice.
     */
    public static void preventTwoClick(final View view) {
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, CLICK_DELAY_MILLIS);
    }
}
