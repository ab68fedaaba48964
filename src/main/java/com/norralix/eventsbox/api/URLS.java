/*
 * Holds the app's fixed endpoint addresses, an API key string, some fixed numeric ids and the
 * king_agenda session ids, all as public statics read by other classes such as SpeakerAPI,
 * RolesAPI and PreferencesFavs.
 */
package com.norralix.eventsbox.api;

import java.util.ArrayList;
import java.util.Arrays;

public class URLS {

    /**
     * Endpoint that RolesAPI and SpeakerAPI post their action requests to.
     */
    public static final String REGISTER_URL = "https://apiv1.eventplatform.example/api/index.php";
    public static final String FAV_URL = "https://apiv1.eventplatform.example/api/favorites.php";
    public static final String LOGS_URL = "https://apilog.eventplatform.example/index.php";
    public static final String ROOMS_URL = "https://apiv1.eventplatform.example/api/rooms.php";
    public static final String CHATS_URL = "https://apiv1.eventplatform.example/api/chat.php";
    public static final String SURVEYS_URL = "https://event.eventplatform.example/modules/survey.php";
    public static final String IN_API_URL = "https://inapi.eventplatform.example/index.php";
    public static final String PAYMENT_URL= "https://apiv1.eventplatform.example/api/payment.php";
    public static final String CHANNEL_URL = "https://apiv1.eventplatform.example/api/channel.php";
    public static final String V1_URL = "https://apiv1.eventplatform.example/api/v1.php";
    public static final String ACCESS_URL = "https://apiv1.eventplatform.example/api/access.php";
    /**
     * A dotted package-style name, not a web address.
     */
    public static final String PROVIDER_URL = "com.norralix.eventsbox.provider";
    /**
     * Uses plain http with an explicit port, unlike the https endpoints above.
     */
    public static final String NODE_URL = "http://liveapi.eventplatform.example:8000";
    /**
     * Holds the literal text $event inside the path; this constant is not substituted anywhere in
     * this class.
     */
    public static final String AgendaEV = "https://event.eventplatform.example/$event/es/virtual/agenda";
    public static final String API_STRING = "YOUR_API_KEY";
    public static final int BMW_EVENT = 7617;
    public static final int EVENT_TYPE = 2;
    public static final int EVENT_INT = 9393;
    public static final int MULTIEVENT_ID = 519;
    /**
     * Not final, so both the reference and the list contents can change at runtime; getFavSessions
     * joins whatever it holds at each call, and its order sets the order of appended ids.
     */
    public static ArrayList<String> king_agenda = new ArrayList<>(Arrays.asList("67704", "67705", "67706", "67708", "67709", "67710", "67711", "67712", "67713", "67714", "67715", "67717", "67718", "67720", "67721"));


}
