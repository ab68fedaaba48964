/*
 * String keys for push-registration broadcasts; GcmIntentService broadcasts REGISTRATION_COMPLETE.
 */
package com.norralix.eventsbox.notifications;

public class Config {
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String PUSH_NOTIFICATION = "pushNotification";

}
