package com.valririx.comics;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Does the host's part for the app under Robolectric: the backend stand-in on the url string's
 * port, Picasso's provider, and handing each activity and service that the app starts on.
 */
final class Host {
    private static Backend backend;
    static final List<Activity> activities = new ArrayList<>();

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the backend stand-in once, and creates Picasso's provider as Android would. */
    static Backend boot() throws Exception {
        if (backend == null) {
            backend = Backend.start(new URL(app().getString(R.string.url)).getPort());
        }
        Robolectric.setupContentProvider(PicassoProvider.class, "com.valririx.comics.com.squareup.picasso");
        activities.clear();
        return backend;
    }

    static void offline() {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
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
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildIntentService((Class<IntentService>) type, intent).create().handleIntent().destroy();
            } else {
                Robolectric.buildService((Class<Service>) type, intent).create().startCommand(0, 1);
            }
        }
    }
}
