/*
 * Posts system notifications for several kinds of content (messages, boards, general notices,
 * meetings, one-to-one meetings, agenda slots) and schedules or cancels wake-up alarms that
 * AlarmBroadcastReceiver handles. Every show method follows one path: it returns early on an empty
 * message, puts the caller's intent on a back stack under MapNorralixActivity, registers its
 * channel on Android O and later, turns the timestamp into epoch milliseconds with
 * getTimeMilliSec, then builds and posts the notification under a random id. Each alarm setter
 * pairs with a remover that must rebuild the same receiver, action and request code for the cancel
 * to match. All system access goes through mContext, so it must be set by the one-argument
 * constructor before any of those methods run.
 */
package com.norralix.eventsbox.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.norralix.eventsbox.AlarmBroadcastReceiver;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.agenda.Agenda;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.speedMeetings.SpeedMeeting;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class NotificationUtils {
    /**
     * Source of system services, resources, the event database and every PendingIntent; it stays
     * null when the no-argument constructor is used.
     */
    private Context mContext;

    /**
     * Each show method registers and posts to exactly one of these channels; the meeting and
     * one-to-one channels differ but their notifications share the group "group4".
     */
    private static final String NOTI_1TO1_CHANNEL_ID = "notification_1to1";
    private static final String NOTI_MEET_CHANNEL_ID = "notification_meetings";
    private static final String NOTI_MESSAGE_CHANNEL_ID = "notification_messages";
    private static final String NOTI_BOARD_CHANNEL_ID = "notification_boards";
    private static final String NOTI_NOTI_CHANNEL_ID = "notification_notifications";
    private static final String NOTI_AGENDA_CHANNEL_ID = "notification_agenda";

    /**
     * Leaves mContext null, so only the methods that never touch it (the bitmap helpers,
     * getBitmapFromURL and the static getTimeMilliSec) work on such an instance.
     */
    public NotificationUtils() {

    }

    public NotificationUtils(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Schedules a wake-up alarm at wall-clock time (ms since epoch) that delivers the meeting's
     * id, title, start hour, state 2 and the current event id to AlarmBroadcastReceiver. Calling
     * it again for the same meeting id replaces the earlier alarm and, through
     * FLAG_UPDATE_CURRENT, its extras. Since API 19 plain set() is inexact, so delivery may come
     * somewhat after time.
     */
    public void setAlarmFinishMeeting(long time, SpeedMeeting speedMeeting, String dateStart) {
        String hour;
        // dateStart needs at least one colon or the index 1 read fails; "14:30:00" splits to
        // ["14","30","00"] and keeps "14:30".
        String[] dateStart_split = dateStart.split(":");
        hour = dateStart_split[0] + ":" + dateStart_split[1];
        Intent intent1 = new Intent(mContext, AlarmBroadcastReceiver.class);
        intent1.putExtra("id", speedMeeting.getId());
        intent1.putExtra("name", speedMeeting.getTitle());
        intent1.putExtra("date", hour);
        intent1.putExtra("state", 2);
        intent1.putExtra("event", PreferencesNorralix.getIdEvent(mContext));
        // The meeting id is the request code, and no action is set, which is what
        // removeAlarmFinishMeeting must reproduce to cancel this alarm.
        PendingIntent pendingIntent1 = PendingIntent.getBroadcast(mContext, speedMeeting.getId(), intent1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent1);
    }

    /**
     * Cancelling matches the alarm from setAlarmFinishMeeting because a PendingIntent is
     * identified by its receiver class and request code, and extras are ignored, so this bare
     * intent is enough. Agenda alarms use the same receiver but carry their own action, so their
     * ids don't clash with meeting ids.
     */
    public void removeAlarmFinishMeeting(SpeedMeeting speedMeeting) {
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        Intent myIntent = new Intent(mContext, AlarmBroadcastReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, speedMeeting.getId(), myIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Same scheduling as setAlarmFinishMeeting but for an agenda slot, keyed by the agenda id; it
     * carries no state or event extras, so the receiver has to tell the two kinds apart by the
     * action.
     */
    public void setAlarmSlotAgenda(long time, Agenda agenda, String dateStart) {
        String hour;
        String[] dateStart_split = dateStart.split(":");
        hour = dateStart_split[0] + ":" + dateStart_split[1];
        Intent intent1 = new Intent(mContext, AlarmBroadcastReceiver.class);
        intent1.putExtra("id", agenda.getId());
        intent1.putExtra("name", agenda.getName());
        intent1.putExtra("date", hour);
        // removeAlarmSlotAgenda sets this same action; changing one string without the other
        // leaves the alarm uncancellable.
        intent1.setAction("agenda_slot");
        PendingIntent pendingIntent1 = PendingIntent.getBroadcast(mContext, agenda.getId(), intent1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent1);
    }

    /**
     * Matches the alarm from setAlarmSlotAgenda by receiver, action and request code alone; the
     * extras set there don't take part in the match.
     */
    public void removeAlarmSlotAgenda(Agenda agenda) {
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        Intent myIntent = new Intent(mContext, AlarmBroadcastReceiver.class);
        myIntent.setAction("agenda_slot");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, agenda.getId(), myIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Downloads imageUrl on the calling thread, blocking it until the request ends, then crops the
     * image to a square and rounds it for the large icon. If the download or decode yields null,
     * the notification is posted with no large icon. An empty or null message posts nothing.
     */
    public void showNotificationMessage(final String title, String message, String timeStamp, Intent intent, String imageUrl) throws IOException {
        if (TextUtils.isEmpty(message))
            return;
        Bitmap bitmap = null;

        final Bitmap bitmapAux = getBitmapFromURL(imageUrl);
        if (bitmapAux != null)
            bitmap = getRoundedBitmap(getCenterBitmap(bitmapAux));

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        // Back navigation from the target passes through the parent chain declared in the manifest
        // for MapNorralixActivity.
        stackBuilder.addParentStack(MapNorralixActivity.class);
        stackBuilder.addNextIntent(intent);
        // A random request code gives each message its own PendingIntent, so FLAG_CANCEL_CURRENT
        // cannot invalidate the tap target of an earlier message notification.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(new Random().nextInt(), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26; on older versions the builder's priority, sound and
        // icons alone govern how the notification appears.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(NOTI_MESSAGE_CHANNEL_ID, "Message notifications", importance);
            mChannel.setDescription("Message notifications");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            // The pattern alternates wait and vibrate: no delay, vibrate 1000 ms, pause 500 ms,
            // vibrate 1000 ms.
            mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            mChannel.enableVibration(true);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }

            final long timeMilliSec;
            // An unparseable timestamp yields 0, so the notification then shows the epoch start as
            // its time.
            timeMilliSec = getTimeMilliSec(timeStamp);
            final Notification notification;
            // setPriority only takes effect below API 26; on newer versions the channel's default
            // importance decides. The colour tints the small icon, and "group1" bundles message
            // notifications together.
            notification = mBuilder.setSmallIcon(R.mipmap.ic_message_noti).setLargeIcon(bitmap)
                    .setColor(Color.parseColor("#de7f2c"))
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentIntent(resultPendingIntent)
                    .setSound(alarmSound)
                    .setWhen(timeMilliSec)
                    .setContentText(message)
                    .setGroup("group1")
                    .setChannelId(NOTI_MESSAGE_CHANNEL_ID)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .build();


        // A random id from 0 to 9999 keeps successive notifications from replacing one another,
        // though two equal draws make the later one replace the earlier.
        if (notificationManager != null)
            notificationManager.notify(new Random().nextInt(10000), notification);
    }

    /**
     * Posts a board notification with the launcher icon as the large icon. Apart from that, it
     * differs from showNotificationMessage only in its channel, group, colour and lack of a
     * priority call. The declared IOException is never thrown by the body.
     */
    public void showNotificationBoard(String title, String message, String timeStamp, Intent intent) throws IOException {
            if (TextUtils.isEmpty(message))
                return;

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
            stackBuilder.addParentStack(MapNorralixActivity.class);
            stackBuilder.addNextIntent(intent);
            // Request code 0 with FLAG_CANCEL_CURRENT means a later call whose target intent
            // matches by action, data and component cancels the earlier PendingIntent, so only the
            // newest such notification keeps a working tap target.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel mChannel = new NotificationChannel(NOTI_BOARD_CHANNEL_ID, "Board notifications", importance);
                mChannel.setDescription("Board notifications");
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                mChannel.enableVibration(true);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(mChannel);
                }
            }

                Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);
                long timeMilliSec = getTimeMilliSec(timeStamp);
                final Notification notification;
                notification = mBuilder.setSmallIcon(R.drawable.ic_board).setLargeIcon(bitmap)
                        .setColor(Color.parseColor("#8e44ad"))
                        .setAutoCancel(true)
                        .setContentTitle(title)
                        .setContentIntent(resultPendingIntent)
                        .setSound(alarmSound)
                        .setWhen(timeMilliSec)
                        .setContentText(message)
                        .setGroup("group2")
                        .setChannelId(NOTI_BOARD_CHANNEL_ID)
                        .build();

            if (notificationManager != null)
                notificationManager.notify(new Random().nextInt(10000), notification);
    }

    /**
     * Posts a general notice on a high-importance channel. It uses BigTextStyle so long messages
     * can be expanded in full rather than cut to one line.
     */
    public void showNotificationNoti(String title, String message, String timeStamp, Intent intent) {
        if (TextUtils.isEmpty(message))
            return;

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        stackBuilder.addParentStack(MapNorralixActivity.class);
        stackBuilder.addNextIntent(intent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(NOTI_NOTI_CHANNEL_ID, "Notifications", importance);
            mChannel.setDescription("Notifications");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            // Raising importance before createNotificationChannel is what makes the channel high
            // importance; once a channel exists, re-creating it with new settings does not raise
            // its importance.
            mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            mChannel.enableVibration(true);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);
        long timeMilliSec = getTimeMilliSec(timeStamp);
        final Notification notification = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.ic_menu_notifications).setLargeIcon(bitmap)
                .setColor(Color.parseColor("#8e44ad"))
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentIntent(resultPendingIntent)
                .setSound(alarmSound)
                .setChannelId(NOTI_NOTI_CHANNEL_ID)
                .setWhen(timeMilliSec)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setGroup("group3")
                .build();


        if (notificationManager != null)
            notificationManager.notify(new Random().nextInt(10000), notification);

    }

    /**
     * Posts a meeting notification whose title is the full name of the attendee with id user, read
     * from the local event database; the title parameter is not used.
     */
    public void showNotificationMeet(String title, String message, String timeStamp, Intent intent, final int user) {
        if (TextUtils.isEmpty(message))
            return;
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        stackBuilder.addParentStack(MapNorralixActivity.class);
        stackBuilder.addNextIntent(intent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(NOTI_MEET_CHANNEL_ID, "Meeting notifications", importance);
            mChannel.setDescription("Meeting notifications");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            mChannel.enableVibration(true);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }

        AttendeeDAOImplem attendeeDAOImplem = new AttendeeDAOImplem();
        EventDatabase eventData = EventDatabase.getInstance(mContext);
        // The lookup runs synchronously against the database on the calling thread, before the
        // notification is built.
        final Attendee current = attendeeDAOImplem.selectAttendee(eventData, user, mContext);
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);
        long timeMilliSec = getTimeMilliSec(timeStamp);
        final Notification notification = mBuilder.setSmallIcon(R.drawable.ic_menu_meetings).setLargeIcon(bitmap)
                .setColor(Color.parseColor("#8e44ad"))
                .setAutoCancel(true)
                .setContentTitle(current.getName(mContext) + " " + current.getLastName(mContext))
                .setContentIntent(resultPendingIntent)
                .setSound(alarmSound)
                .setWhen(timeMilliSec)
                .setContentText(message)
                .setGroup("group4")
                .setChannelId(NOTI_MEET_CHANNEL_ID)
                .build();

        if (notificationManager != null)
            notificationManager.notify(new Random().nextInt(10000), notification);
    }

    /**
     * Identical to showNotificationMeet except that it posts to the one-to-one channel, so users
     * can silence the two kinds separately while they still bundle under "group4".
     */
    public void showNotification1to1(String title, String message, String timeStamp, Intent intent, final int user) {
        if (TextUtils.isEmpty(message))
            return;
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        stackBuilder.addParentStack(MapNorralixActivity.class);
        stackBuilder.addNextIntent(intent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(NOTI_1TO1_CHANNEL_ID, "Meeting1to1 notifications", importance);
            mChannel.setDescription("Meeting1to1 notifications");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            mChannel.enableVibration(true);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }

        AttendeeDAOImplem attendeeDAOImplem = new AttendeeDAOImplem();
        EventDatabase eventData = EventDatabase.getInstance(mContext);
        final Attendee current = attendeeDAOImplem.selectAttendee(eventData, user, mContext);
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);
        long timeMilliSec = getTimeMilliSec(timeStamp);
        final Notification notification = mBuilder.setSmallIcon(R.drawable.ic_menu_meetings).setLargeIcon(bitmap)
                .setColor(Color.parseColor("#8e44ad"))
                .setAutoCancel(true)
                .setContentTitle(current.getName(mContext) + " " + current.getLastName(mContext))
                .setContentIntent(resultPendingIntent)
                .setSound(alarmSound)
                .setWhen(timeMilliSec)
                .setContentText(message)
                .setGroup("group4")
                .setChannelId(NOTI_1TO1_CHANNEL_ID)
                .build();

        if (notificationManager != null)
            notificationManager.notify(new Random().nextInt(10000), notification);
    }

    /**
     * Posts an agenda reminder titled with the app name on a high-importance channel, expandable
     * through BigTextStyle.
     */
    public void showNotificationAgenda(String message, String timeStamp, Intent intent) {
        if (TextUtils.isEmpty(message))
            return;
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        stackBuilder.addParentStack(MapNorralixActivity.class);
        stackBuilder.addNextIntent(intent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(NOTI_AGENDA_CHANNEL_ID, "Agenda notifications", importance);
            mChannel.setDescription("Agenda notifications");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            // Set before creation for the same reason as in showNotificationNoti: after the
            // channel exists, only the user can raise its importance.
            mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            mChannel.enableVibration(true);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);
        long timeMilliSec = getTimeMilliSec(timeStamp);
        final Notification notification = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.ic_menu_agenda).setLargeIcon(bitmap)
                .setColor(Color.parseColor("#8e44ad"))
                .setAutoCancel(true)
                .setContentTitle(mContext.getResources().getString(R.string.app_name))
                .setContentIntent(resultPendingIntent)
                .setSound(alarmSound)
                .setChannelId(NOTI_AGENDA_CHANNEL_ID)
                .setWhen(timeMilliSec)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setGroup("group5")
                .build();


        if (notificationManager != null)
            notificationManager.notify(new Random().nextInt(10000), notification);

    }

    /**
     * Fetches the URL over HTTP and decodes the body into a Bitmap. The inner finally closes the
     * stream and the outer one disconnects, even if decoding throws. A malformed URL also ends in
     * the catch, because MalformedURLException is an IOException. Returns null on any such
     * failure, or when decodeStream cannot read the data as an image.
     */
    public Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                try {
                    return BitmapFactory.decodeStream(input);
                } finally {
                    input.close();
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Cuts a square whose side is the shorter edge. A landscape 400x200 source gives x = 200 - 100
     * = 100, so columns 100 to 299 are kept. A portrait 200x400 source keeps the top 200x200
     * instead. A square source is returned in full.
     */
    private Bitmap getCenterBitmap(Bitmap mBitmapSource) {
        Bitmap mBitmapResult;
        if (mBitmapSource.getWidth() >= mBitmapSource.getHeight())
            mBitmapResult = Bitmap.createBitmap(mBitmapSource, mBitmapSource.getWidth() / 2 - mBitmapSource.getHeight() / 2, 0, mBitmapSource.getHeight(), mBitmapSource.getHeight());
        else
            mBitmapResult = Bitmap.createBitmap(mBitmapSource, 0, 0, mBitmapSource.getWidth(), mBitmapSource.getWidth());
        return mBitmapResult;
    }

    /**
     * Paints an opaque oval and then draws the bitmap through it with SRC_IN, so pixels survive
     * only inside the oval and the red mask colour never shows. The input bitmap is recycled, so
     * callers must not use it afterwards.
     */
    public Bitmap getRoundedBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Starting from fully transparent pixels leaves the corners outside the oval transparent
        // in the result.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        bitmap.recycle();
        return output;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the device's default time zone and returns epoch
     * milliseconds. On a ParseException it logs and returns 0. Text after a valid prefix is
     * ignored, because parse(String) stops once the pattern is matched.
     */
    public static long getTimeMilliSec(String timeStamp) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = format.parse(timeStamp);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

}
