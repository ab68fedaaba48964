package com.norralix.eventsbox.sqlite;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.norralix.eventsbox.api.URLS;

import java.net.URISyntaxException;

/**
 * The app's one socket.io connection to the live server (URLS.NODE_URL). Callers register their
 * listeners on it and emit through it; MapNorralixActivity connects it once a token exists.
 * The system property "eventsbox.socket", when set, is used in place of URLS.NODE_URL.
 */
public class SocketInstance {

    private static Socket mSocket = null;

    /**
     * Built on first use and not connected here. Null when the address cannot be parsed, which
     * the callers check for.
     */
    public static synchronized Socket getInstance() {
        if (mSocket == null) {
            try {
                mSocket = IO.socket(System.getProperty("eventsbox.socket", URLS.NODE_URL));
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        return mSocket;
    }

    /**
     * Closes the connection when the user leaves the event; the next getInstance builds the
     * socket again.
     */
    public static synchronized void disconnect() {
        if (mSocket != null) {
            mSocket.disconnect();
            mSocket = null;
        }
    }
}
