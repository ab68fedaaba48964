package com.norralix.eventsbox.singleton;

import com.google.gson.Gson;

/**
 * One plain Gson shared by the models that read their JSON list columns back. Gson keeps no state
 * between calls, so every thread can use the same instance.
 */
public class GsonSingleton {

    private static Gson mInstance = null;

    public static synchronized Gson getInstance() {
        if (mInstance == null) {
            mInstance = new Gson();
        }
        return mInstance;
    }
}
