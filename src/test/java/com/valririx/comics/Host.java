package com.valririx.comics;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.androidnetworking.AndroidNetworking;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Does the host's part for the app under Robolectric: the backend stand-in on the url string's
 * port (a fresh one for each test), Picasso's provider, and handing each activity and service
 * that the app starts on. The app's tests extend it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {
    static Backend backend;
    private static HttpServer plain;
    static final List<Activity> activities = new ArrayList<>();

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static int port() throws Exception {
        return new URL(app().getString(R.string.url)).getPort();
    }

    /** Starts the backend stand-in, and creates Picasso's provider as Android would. */
    @Before
    public void boot() throws Exception {
        backend = Backend.start(port());
        Robolectric.setupContentProvider(PicassoProvider.class, "com.valririx.comics.com.squareup.picasso");
        activities.clear();
    }

    /** Lets the app's requests finish, so that none reaches into the next test; then stops the server. */
    @After
    public void shutDown() throws Exception {
        for (String tag : new String[]{"carousel", "maincontent", "get book", "downloadcomicbook", "downloads", "search", "rating", "token"}) {
            until(() -> !AndroidNetworking.isRequestRunning(tag));
        }
        until(() -> true);
        backend.stop();
        if (plain != null) {
            plain.stop(0);
            plain = null;
        }
    }

    /** Puts a server in the backend's place that answers every request with this plain text. */
    static void serve(String reply) throws Exception {
        backend.stop();
        plain = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port()), 0);
        plain.createContext("/", exchange -> {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        plain.start();
    }

    /** Puts the backend stand-in back in the place of serve's server. */
    static void restore() throws Exception {
        plain.stop(0);
        plain = null;
        backend = Backend.start(port());
    }

    static void offline() {
        connectivity().setActiveNetworkInfo(null);
    }

    static void online() {
        connectivity().setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static ShadowConnectivityManager connectivity() {
        return shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    /** Fills the books and carousel caches the way the app does, through RateService("none"). */
    static void cacheBooks() throws Exception {
        app().startService(new Intent(app(), RateService.class).putExtra("id", "none"));
        until(() -> MyResources.checkFileExistence(app(), "books"));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        activities.add(activity);
        return activity;
    }

    /** The newest activity of that type the host has opened. */
    static <T extends Activity> T last(Class<T> type) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (type.isInstance(activities.get(i))) {
                return type.cast(activities.get(i));
            }
        }
        return null;
    }

    /** Runs the main thread and hands on what the app starts until the condition holds. */
    static void until(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // The clock moves too, so that delayed work (Picasso's batches) comes due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            handOn();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Builds each started activity and runs each started service, as the system would. */
    @SuppressWarnings("unchecked")
    static void handOn() throws Exception {
        ShadowApplication shadow = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = shadow.getNextStartedActivity()) != null) {
            if (intent.getComponent() != null) {
                open((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
            }
        }
        while ((intent = shadow.getNextStartedService()) != null) {
            // The app starts IntentServices only.
            Class<IntentService> type = (Class<IntentService>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildIntentService(type, intent).create().handleIntent().destroy();
        }
    }
}
