/*
 * Turns incoming push messages into system notifications, and for plain "notification" pushes also
 * into a stored database row. onMessageReceived drops messages whose language differs from the app
 * language and all messages when no session token is stored. It then switches on "type". Each
 * branch builds an Intent for NotisActivity with a type tag and the event id, and passes it to a
 * helper that wraps NotificationUtils. The "notification" branch saves the row on a background
 * task and shows the notification only after the insert. The event field is shared with that task,
 * so the task copies it when it is created.
 */
package com.norralix.eventsbox.notifications;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.NotisDAOImplem;
import com.norralix.eventsbox.model.Notification;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.io.IOException;
import java.util.ArrayList;

public class MyGcmPushReceiver extends GcmListenerService {

	private static final String TAG = MyGcmPushReceiver.class.getSimpleName();

	private NotificationUtils notificationUtils;
	/**
	 * Event id of the latest message; addNewNotisTask takes a copy when it is constructed.
	 */
	private String event;
	private String idNoti;
	private DAOFactory daoFactory;
	private NotisDAOImplem notisDAOImplem;
	private EventDatabase eventDatabase;

	@Override
	public void onMessageReceived(String from, Bundle data) {

		String type = data.getString("type");
		String message = data.getString("message");
		String timestamp = data.getString("created_at");
		event = data.getString("event");
		// The empty default lets trim run when the message has no language.
		String lang = data.getString("lang", "").trim();

		if(!lang.equals("")) //Si viene idioma mostramos la notificación solo si el usuario esta en ese idioma.
			if(!lang.equals(PreferencesNorralix.getAppLang(getApplicationContext())))
				return;

		final String token = PreferencesNorralix.getToken(getApplicationContext());

		// Without a session token every message is dropped.
		if(token.equals(""))
			return;

		// A missing or unmatched type shows nothing.
		if(type != null)
		switch (type) {
			case "meeting": {

				// parseInt throws NumberFormatException if "user" is missing or not numeric.
				int user = Integer.parseInt(data.getString("user"));

				Intent resultIntent = new Intent(getApplicationContext(), NotisActivity.class);
				resultIntent.putExtra("type", "meet");
				resultIntent.putExtra("event", event);
				try {
					showNotificationMeet(getApplicationContext(), "", message, timestamp, resultIntent, user);
				} catch (IOException e) {
					e.printStackTrace();
				}

				break;
			}
			case "exhibitor":
			case "meeting1to1":
			case "videocall_created": {

				int user = Integer.parseInt(data.getString("user"));

				Intent resultIntent = new Intent(getApplicationContext(), NotisActivity.class);

				// "meeting1to1" and "videocall_created" share the "1to1" tag; "exhibitor" keeps
				// its own.
				if (type.equals("exhibitor"))
					resultIntent.putExtra("type", "exhibitor");
				else
					resultIntent.putExtra("type", "1to1");
				resultIntent.putExtra("event", event);
				try {
					showNotification1to1(getApplicationContext(), "", message, timestamp, resultIntent, user);
				} catch (IOException e) {
					e.printStackTrace();
				}

				break;
			}
			case "message": {

				String userImg = data.getString("image");
				String title = data.getString("title");
				Intent resultIntent = new Intent(getApplicationContext(), NotisActivity.class);
				resultIntent.putExtra("type", "message");
				resultIntent.putExtra("event", event);

				// A message with an empty body is shown as the photo label followed by the emoji.
				if(message.equals("")) {
					String imoji = getEmojiByUnicode(0x1F4F7);
					message = getString(R.string.photo_str) + " " + imoji;
				}

				try {
					showNotificationMessage(getApplicationContext(), title, message, timestamp, resultIntent, userImg);
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			}
			case "agenda": {

				Intent resultIntent = new Intent(getApplicationContext(), NotisActivity.class);
				resultIntent.putExtra("type", "agenda");
				resultIntent.putExtra("event", event);
				try {
					showNotificationAgenda(getApplicationContext(), message, timestamp, resultIntent);
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			}
			case "channel_like":
			case "channel_reply":
			// All three board-related types open NotisActivity with the "board" tag.
			case "board": {

				Intent resultIntent = new Intent(getApplicationContext(), NotisActivity.class);
				resultIntent.putExtra("type", "board");
				resultIntent.putExtra("event", event);
				String title = data.getString("title");
				try {
					showNotificationBoard(getApplicationContext(), title, message, timestamp, resultIntent);
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			}
			case "notification": {

				String user = data.getString("user");
				idNoti = data.getString("action_id");
				String title = data.getString("title");

				// Stored in fields because addNewNotisTask reads them on its background thread.
				daoFactory = new DAOFactory();
				notisDAOImplem = daoFactory.createNotisDAOImplem();
				eventDatabase = EventDatabase.getInstance(getApplicationContext());

				Notification notification = new Notification();
				notification.setId(Integer.valueOf(idNoti));
				notification.setUser(Integer.valueOf(user));
				notification.setMessage(message);
				notification.setDate(timestamp);
				notification.setNewNoti(0);
				notification.setTitle(title);

				// The last-read id is saved before the insert task runs.
				PreferencesNorralix.setLastIDReaded(Integer.valueOf(idNoti),getApplicationContext());

				// The database insert runs off the main thread; the notification is shown in
				// onPostExecute.
				new addNewNotisTask().execute(notification);

				break;
			}
		}
	}

	private void showNotificationMessage(Context context, String title,
										 String message, String timeStamp, Intent intent, String img) throws IOException {

		notificationUtils = new NotificationUtils(context);
		// NEW_TASK is required to start an activity from a service context; CLEAR_TASK replaces
		// the app's existing task when the notification is tapped.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		notificationUtils.showNotificationMessage(title, message, timeStamp, intent, img);
	}

	private void showNotificationBoard(Context context, String title, String message, String timeStamp, Intent intent) throws IOException {

		notificationUtils = new NotificationUtils(context);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		notificationUtils.showNotificationBoard(title, message, timeStamp, intent);

	}

	private void showNotificationNoti(Context context, String title, String message, String timeStamp, Intent intent, int event) throws IOException {

		notificationUtils = new NotificationUtils(context);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		notificationUtils.showNotificationNoti(title, message, timeStamp, intent);

	}

	private void showNotificationAgenda(Context context, String message, String timeStamp, Intent intent) throws IOException {

		notificationUtils = new NotificationUtils(context);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		notificationUtils.showNotificationAgenda(message, timeStamp, intent);

	}

	private void showNotificationMeet(Context context, String title, String message, String timeStamp, Intent intent, int user) throws IOException {

		notificationUtils = new NotificationUtils(context);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		notificationUtils.showNotificationMeet(title, message, timeStamp, intent, user);

	}

	private void showNotification1to1(Context context, String title, String message, String timeStamp, Intent intent, int user) throws IOException {

		notificationUtils = new NotificationUtils(context);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		notificationUtils.showNotification1to1(title, message, timeStamp, intent, user);

	}

	public String getEmojiByUnicode(int unicode){
		// Character.toChars gives a surrogate pair for code points above 0xFFFF and a single char
		// otherwise.
		return new String(Character.toChars(unicode));
	}

	private class addNewNotisTask extends AsyncTask<Notification, String, Notification> {

		/**
		 * Copied on the thread that creates the task, so a later message that changes the outer
		 * field does not change this task's intent.
		 */
		private final String event = MyGcmPushReceiver.this.event;

		@Override
		protected Notification doInBackground(Notification... params) {

			Notification notification = params[0];

			ArrayList<Notification> list = notisDAOImplem.select(eventDatabase, getApplicationContext());

			// The new row gets one less than the first selected row's order; for example, 5 gives
			// 4. With no rows, the order keeps its default.
			if(list.size() > 0) {
				notification.setOrder((list.get(0).getOrder() - 1));
			}
			notisDAOImplem.insert(notification, eventDatabase, getApplicationContext());

			return params[0];
		}

		@Override
		protected void onPostExecute(Notification notification) {

			super.onPostExecute(notification);

			Intent resultIntent = new Intent(getApplicationContext(), NotisActivity.class);
			resultIntent.putExtra("type", "noti");
			resultIntent.putExtra("event", event);
			try {
				// parseInt throws NumberFormatException if the event id is missing or not numeric.
				showNotificationNoti(getApplicationContext(), notification.getTitle(), notification.getMessage(), notification.getDate(), resultIntent, Integer.parseInt(event));
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

}
