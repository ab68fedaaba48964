package com.norralix.eventsbox.singleton;

import android.content.SharedPreferences;

/**
 * Cache slot for the app-wide "PrefsNorralix" preferences file. The values themselves are read and
 * written through api/PreferencesApp; callers clear the slot whenever the event changes.
 */
public class PrefsAppSingleton {

    public static SharedPreferences mInstance = null;
}
