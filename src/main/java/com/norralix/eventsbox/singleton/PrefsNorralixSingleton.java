package com.norralix.eventsbox.singleton;

import android.content.SharedPreferences;

/**
 * Cache slot for the shared "HMPrefs" preferences file. The values themselves are read and written
 * through api/PreferencesNorralix; callers clear the slot whenever the event changes.
 */
public class PrefsNorralixSingleton {

    public static SharedPreferences mInstance = null;
}
