/*
 * Tests the push services by calling their callbacks directly. push builds a data message,
 * delivers it to FirebaseMessagingService, and returns the notice under id 1094, or null. The
 * "notification" preference decides whether anything is posted. A book action also queues a
 * RateService refresh with id "none", and a link action queues none. The token test waits for the
 * server to record the posted token.
 */
package com.valririx.comics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

/** As the push host runs them: a data message, and a token refresh. */
public class MessagingTest extends Host {

    private static void notificationsOn(boolean on) {
        // commit writes the preference at once, before the service reads it.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("notification", on).commit();
    }

    /**
     * The title and message are fixed. The image is left out of the map when null, so the no-image
     * path is taken.
     */
    private static Notification push(String image, String action, String destination) {
        Map<String, String> data = new HashMap<>();
        data.put("title", "New issue");
        data.put("message", "Shujaa Rising #3 is out");
        if (image != null) {
            data.put("image", image);
        }
        data.put("action", action);
        data.put("action_destination", destination);
        // The notice is read right after this call, so it must already be posted when
        // onMessageReceived returns.
        Robolectric.buildService(FirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1094);
    }

    @Test
    public void aBookMessageWithAnImageBecomesABigPictureThatOpensTheBook() {
        notificationsOn(true);
        // An image that loads gives BigPictureStyle, and the tap opens the book for id "3".
        Notification notice = push(app().getString(R.string.url_images) + "images/optimized/shujaa-rising-3.jpg", "book", "3");
        assertEquals("New issue", notice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Shujaa Rising #3 is out", notice.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("android.app.Notification$BigPictureStyle", notice.extras.getString(Notification.EXTRA_TEMPLATE));
        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(BookStructure.class.getName(), tap.getComponent().getClassName());
        assertEquals("3", tap.getStringExtra("id"));
        // A book action also queues RateService with id "none".
        Intent refresh = shadowOf(app()).getNextStartedService();
        assertEquals(RateService.class.getName(), refresh.getComponent().getClassName());
        assertEquals("none", refresh.getStringExtra("id"));
    }

    @Test
    public void aLinkMessageWithNoImageBecomesAnInboxThatOpensTheLink() {
        notificationsOn(true);
        Notification notice = push(null, "URL", "https://publisher.example/news/");
        assertEquals("android.app.Notification$InboxStyle", notice.extras.getString(Notification.EXTRA_TEMPLATE));
        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("https://publisher.example/news/", tap.getDataString());
        assertNull(shadowOf(app()).getNextStartedService());

        // An image that does not load falls back to the inbox style.
        Notification broken = push(app().getString(R.string.url_images) + "images/missing.jpg", "url", "https://publisher.example/");
        assertEquals("android.app.Notification$InboxStyle", broken.extras.getString(Notification.EXTRA_TEMPLATE));
    }

    @Test
    public void messagesAreDroppedWithTheSettingOffOrNoData() {
        // With the preference not yet written, nothing is posted.
        assertNull(push(null, "book", "3"));
        notificationsOn(true);
        // With the setting on but no data in the message, no notice at all is posted.
        Robolectric.buildService(FirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(new HashMap<>()));
        assertEquals(0, shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void tokenRefreshPostsTheTokenWhichTheBackendKeeps() throws Exception {
        Robolectric.buildService(FirebaseInstanceIDService.class).create().get().onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        // The token is posted off the main thread, so until polls until the server's token list
        // holds it. A success shows no toast.
        until(() -> backend.tokens().contains(token));
        assertNull(toast());

        // saveToken with an empty string ends in the toast "No token given".
        Robolectric.buildService(FirebaseInstanceIDService.class).create().get().saveToken("");
        until(() -> toast() != null);
        assertEquals("No token given", toast());
    }
}
