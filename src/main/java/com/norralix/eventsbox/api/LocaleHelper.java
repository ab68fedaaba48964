package com.norralix.eventsbox.api;

import android.content.Context;

/**
 * Applies the stored app language to a context before an activity attaches to it.
 */
public class LocaleHelper {

    /**
     * PreferencesApp.setLocale does the work; an empty stored language leaves the context as it
     * is.
     */
    public static Context onAttach(Context context) {
        PreferencesApp.setLocale(context, PreferencesNorralix.getAppLang(context));
        return context;
    }
}
