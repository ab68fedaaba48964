package com.norralix.eventsbox.notifications;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Play services calls this when the instance ID token changes. Registration then reruns in
 * GcmIntentService, off the main thread.
 */
public class MyInstanceIDListenerService extends InstanceIDListenerService {

	private static final String TAG = MyInstanceIDListenerService.class.getSimpleName();

	@Override
	public void onTokenRefresh() {
		// Fetch updated Instance ID token and notify our app's server of any changes.
		Intent intent = new Intent(this, GcmIntentService.class);
		startService(intent);
	}
}
