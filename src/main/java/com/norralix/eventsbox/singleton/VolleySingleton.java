package com.norralix.eventsbox.singleton;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley RequestQueue. When the system property "eventsbox.server" is set (for
 * example "http://127.0.0.1:8123"), every request is sent there instead: its scheme, host and port
 * are replaced and its path and query are kept, and it waits up to a minute for the answer and is sent
 * once: that server runs on this machine, which may be busy, and a request sent again after a timeout
 * would act twice. Unset, requests go out as written. The property is read for each request.
 */
public class VolleySingleton {

    private static final String SERVER_PROPERTY = "eventsbox.server";

    private static VolleySingleton mInstance = null;
    private final Context mContext;
    private RequestQueue mRequestQueue;

    private VolleySingleton(Context context) {
        mContext = context.getApplicationContext();
        mRequestQueue = newRequestQueue();
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VolleySingleton(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        if (!System.getProperty(SERVER_PROPERTY, "").isEmpty()) {
            request.setRetryPolicy(new DefaultRetryPolicy(60_000, 0, 1f));
        }
        mRequestQueue.add(request);
    }

    /**
     * Stops the current queue and starts a new one.
     */
    public synchronized void resetRequestQueue() {
        mRequestQueue.stop();
        mRequestQueue = newRequestQueue();
    }

    private RequestQueue newRequestQueue() {
        return Volley.newRequestQueue(mContext, new HurlStack(VolleySingleton::rewrite));
    }

    /**
     * With the server set to "http://127.0.0.1:8123", "https://api.example/api/index.php?a=1" becomes
     * "http://127.0.0.1:8123/api/index.php?a=1".
     */
    private static String rewrite(String url) {
        String server = System.getProperty(SERVER_PROPERTY, "");
        int hostStart = url.indexOf("://");
        if (server.isEmpty() || hostStart < 0) {
            return url;
        }
        hostStart += 3;
        int pathStart = hostStart;
        while (pathStart < url.length() && "/?#".indexOf(url.charAt(pathStart)) < 0) {
            pathStart++;
        }
        String base = server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
        String rest = url.substring(pathStart);
        return base + (rest.isEmpty() ? "/" : rest);
    }
}
