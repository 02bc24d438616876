/*
 * Turns incoming push data messages into one system notification: a large picture when the
 * payload's image downloads and decodes, otherwise a text notification. onMessageReceived acts
 * only on a non-empty data map when the stored "notification" setting is on. It hands the map to
 * handleData, which reads the payload keys, picks the tap target from the "action" key and fetches
 * the image through getBitmapFromURL on the calling thread. Every notification from handleData is
 * posted under the same id, so a newer message replaces the one already shown.
 */
package com.valririx.comics;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    /**
     * Fixed id passed to notify, so each new notification replaces the previous one instead of
     * stacking.
     */
    private static final int NOTIFICATION_ID = 1094;
    /**
     * Channel id handed to the builder in handleData.
     */
    private static final String CHANNEL_ID = "254comics";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Messages with an empty data map are ignored here. The value of
        // MyResources.getDefaultValueb for the "notification" key acts as the user's on/off
        // switch, and a false value drops the message silently.
        if (remoteMessage.getData().size() > 0 && MyResources.getDefaultValueb(getApplicationContext(),"notification")) {
            handleData(remoteMessage.getData());
        }

    }

    private void handleData(Map<String, String> data) {

        String title = data.get("title");
        String message = data.get("message");
        String image_url = data.get("image");
        String action = data.get("action");
        String action_destination = data.get("action_destination");

        Bitmap bitmap = null;
        // The download runs before the notification is built and blocks until it finishes. A
        // failed or undecodable image leaves bitmap null, which selects the text-only style
        // further down.
        if (image_url != null) {
            bitmap = getBitmapFromURL(image_url);
        }

        PendingIntent resultPendingIntent = null;

        // The match ignores case, so "url" and "URL" both open action_destination as a link. Any
        // other action value treats action_destination as a book id for BookStructure.
        if(action.equalsIgnoreCase("url"))
        {
            Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(action_destination));
            // Request code 0 plus FLAG_CANCEL_CURRENT cancels any earlier pending intent with the
            // same identity, so a tap always carries the newest message's destination.
            resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        }
        else
        {
            // Every non-url message starts RateService with id "none" as a side effect, before the
            // notification is posted.
            Intent rateIntent = new Intent(getApplicationContext(), RateService.class);
            rateIntent.putExtra("id", "none");
            startService(rateIntent);

            Intent resultIntent = new Intent(getApplicationContext(), BookStructure.class);
            // CLEAR_TOP removes activities above an existing BookStructure instance so the tap
            // lands on it.
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            resultIntent.putExtra("id", action_destination);
            resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(),CHANNEL_ID);

        Notification notification;

        // The two branches build the same notification and differ only in style: an inbox line
        // holding the message, or the downloaded picture with the message as its summary.
        if (bitmap == null) {
            NotificationCompat.InboxStyle inboxBigText = new NotificationCompat.InboxStyle();
            inboxBigText.addLine(message);

            notification = mBuilder
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker(title)
                    .setWhen(0)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentIntent(resultPendingIntent)
                    .setStyle(inboxBigText)
                    .setContentText(message)
                    .build();
        } else {

            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();

            bigPictureStyle.setBigContentTitle(title);
            // The summary text shows the message under the picture in the expanded view.
            bigPictureStyle.setSummaryText(message);
            bigPictureStyle.bigPicture(bitmap);

            notification = mBuilder
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker(title)
                    .setWhen(0)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentIntent(resultPendingIntent)
                    .setStyle(bigPictureStyle)
                    .setContentText(message)
                    .build();
        }

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notification);

    }

    /**
     * Opens an HTTP connection, decodes the response stream into a Bitmap and closes both. It
     * returns null on an IOException, and BitmapFactory also yields null when the bytes are not an
     * image, so callers must treat null as "no picture".
     */
    private Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Posts a plain title-and-text notification that opens MainActivity, only when the device is
     * below Android O. On O and later the method does nothing. It uses id 0, distinct from
     * NOTIFICATION_ID, so it does not replace a notification from handleData.
     */
    private void showNotification(String message) {

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setAutoCancel(true)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(message)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(0, notificationBuilder.build());

        } 
    }
}
