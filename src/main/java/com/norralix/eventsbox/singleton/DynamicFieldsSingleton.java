package com.norralix.eventsbox.singleton;

import android.content.Context;

import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.model.Join;

import java.util.ArrayList;

/**
 * The event's dynamic profile fields, read once from the list that the splash screen stores
 * through PreferencesNorralix.setDynamicFields and then shared by every caller.
 */
public class DynamicFieldsSingleton {

    /**
     * Set back to null by the main screen when it starts, so the next getInstance reads the list
     * stored for the current event.
     */
    public static ArrayList<Join> mInstance = null;

    public static synchronized ArrayList<Join> getInstance(Context context) {
        if (mInstance == null) {
            mInstance = PreferencesNorralix.getDynamicFields(context);
        }
        return mInstance;
    }
}
