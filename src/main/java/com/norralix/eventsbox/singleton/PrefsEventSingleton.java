package com.norralix.eventsbox.singleton;

import android.content.SharedPreferences;

/**
 * Cache slot for the per-event "HMPrefs&lt;idEvent&gt;" preferences file. The values themselves are
 * read and written through api/PreferencesNorralix; callers clear the slot whenever the event
 * changes, since the file depends on the event id.
 */
public class PrefsEventSingleton {

    public static SharedPreferences mInstance = null;
}
