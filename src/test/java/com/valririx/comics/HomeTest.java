/*
 * Tests MainActivity: loading its carousel and book rows from the server, and keeping them in the
 * "carousel" and "books" cache files for offline use. It also covers the error panel's texts, the
 * carousel's timed auto-scroll, its scheduling across a retry and destroy, and where covers and
 * carousel entries lead. loadedHome treats a visible nestedScrollView as the sign that the content
 * has loaded. Every screen is opened through Host, so until can hand on what it starts.
 */
package com.valririx.comics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The home screen, and opening a book from it. */
public class HomeTest extends Host {

    private MainActivity home() {
        return open(MainActivity.class, new Intent(app(), MainActivity.class));
    }

    /**
     * until polls while the main thread and the app's requests move on. The screen counts as
     * loaded once its scroll view shows.
     */
    private MainActivity loadedHome() throws Exception {
        MainActivity home = home();
        until(() -> home.nestedScrollView.getVisibility() == View.VISIBLE);
        return home;
    }

    @Test
    public void homeComesFromTheBackendThenFromItsCacheFilesOffline() throws Exception {
        MainActivity online = loadedHome();
        assertTrue(MyResources.checkFileExistence(app(), "carousel"));
        assertTrue(MyResources.checkFileExistence(app(), "books"));
        // The online load leaves both cache files and three carousel entries behind.
        assertEquals(3, online.horizontal_recyclerview.getAdapter().getItemCount());

        // Offline, a new screen loads at once from the cache files, with section titles equal to
        // the online ones.
        offline();
        MainActivity cached = home();
        assertEquals(View.VISIBLE, cached.nestedScrollView.getVisibility());
        assertEquals(online.title_carousel, cached.title_carousel);
        assertEquals(online.title_newrelease, cached.title_newrelease);
        assertEquals(online.title_popular, cached.title_popular);
        assertEquals(online.title, cached.title);
        assertEquals(online.title_singleissue, cached.title_singleissue);
        assertEquals(online.title_swahili, cached.title_swahili);
        assertEquals(online.title_sheng, cached.title_sheng);
    }

    @Test
    public void offlineWithNoCacheShowsTheNetworkMessageAndRetryLoadsOnceOnline() throws Exception {
        offline();
        MainActivity home = home();
        assertEquals(View.VISIBLE, home.responsemsgview.getVisibility());
        assertEquals(app().getString(R.string.network), home.responsetextview.getText().toString());
        // An offline retry keeps the panel up. After online, the same button loads the content and
        // hides the panel, and the main list gets six items.
        home.retrybtn.performClick();
        assertEquals(View.VISIBLE, home.responsemsgview.getVisibility());

        online();
        home.retrybtn.performClick();
        until(() -> home.nestedScrollView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.responsemsgview.getVisibility());
        assertEquals(6, home.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void aReplyThatIsNotJsonIsShownAndNoServerGivesTheNetworkMessage() throws Exception {
        // A body that is not JSON is shown word for word.
        serve("Down for maintenance");
        MainActivity home = home();
        until(() -> home.responsemsgview.getVisibility() == View.VISIBLE);
        assertEquals("Down for maintenance", home.responsetextview.getText().toString());

        // With no server listening at all, the screen falls back to the network message.
        shutDown();
        MainActivity down = home();
        until(() -> down.responsemsgview.getVisibility() == View.VISIBLE);
        assertEquals(app().getString(R.string.network), down.responsetextview.getText().toString());
    }

    @Test
    public void carouselUsesTheSlowManagerAndAutoScrollsEveryThreeSecondsWrapping() throws Exception {
        MainActivity home = loadedHome();
        RecyclerView carousel = home.horizontal_recyclerview;
        assertSame(home.horizontalLayoutManager, carousel.getLayoutManager());
        // Frames follow the clock, so a scroll takes its real time and the 3 s ticks can be seen.
        ShadowChoreographer.setPaused(true);
        // One entry per 3 s tick, each the change in horizontal offset. Positive means forwards,
        // negative means back.
        List<Integer> moves = new ArrayList<>();
        int offset = carousel.computeHorizontalScrollOffset();
        for (int tick = 0; tick < 10; tick++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            moves.add(carousel.computeHorizontalScrollOffset() - offset);
            offset = carousel.computeHorizontalScrollOffset();
        }
        // Forwards through the entries, back to the first, then forwards again; slowly, so no
        // tick covers a whole entry.
        String seen = moves.toString();
        // Finds the first forward move, then the first backward move after it, and needs a forward
        // move after that. For example, moves [0, 40, 40, -80, 40] give forward at 1, back at 3
        // and forward again at 4, so the check passes.
        int back = indexAfter(moves, indexAfter(moves, -1, true), false);
        assertTrue(seen, back > 0 && indexAfter(moves, back, true) > back);
        for (int move : moves) {
            assertTrue(seen, Math.abs(move) < carousel.getWidth());
        }
    }

    @Test
    public void aRetryKeepsOneCarouselScrollAndClosingTheScreenEndsIt() throws Exception {
        // Carousel entries in every reply: the carousel loads, the book rows fail.
        serve("[{\"target_url\":\"1\",\"top_text\":\"A\",\"description\":\"B\",\"image_path\":\"c.jpg\"}]");
        // Built by hand instead of through open, so the test can later drive it through pause,
        // stop and destroy.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)).setup();
        MainActivity home = controller.get();
        until(() -> home.responsemsgview.getVisibility() == View.VISIBLE);
        // The first load fails on the book rows. A retry that fails again must still leave exactly
        // one scroll runnable waiting, not one per load.
        home.retrybtn.performClick();
        until(() -> home.responsemsgview.getVisibility() == View.VISIBLE);
        assertEquals(1, scrollsWaiting());

        // Destroying the screen removes its waiting runnable.
        controller.pause().stop().destroy();
        assertEquals(0, scrollsWaiting());
    }

    /** The home screen's runnables that wait on the main thread's queue. */
    private static int scrollsWaiting() {
        // Walks the queue's linked list through its mMessages and next fields, holding the queue's
        // lock. A callback counts when its class name starts with MainActivity's, which takes in
        // inner and anonymous classes such as MainActivity$1.
        MessageQueue queue = Looper.getMainLooper().getQueue();
        int count = 0;
        synchronized (queue) {
            for (Message message = ReflectionHelpers.getField(queue, "mMessages"); message != null;
                 message = ReflectionHelpers.getField(message, "next")) {
                if (message.getCallback() != null && message.getCallback().getClass().getName().startsWith(MainActivity.class.getName())) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Returns the first index after from whose move is positive (forwards) or negative (back), or
     * -1 if there is none. A from of -1 starts at 0, and a zero move matches neither way.
     */
    private static int indexAfter(List<Integer> moves, int from, boolean forwards) {
        for (int i = from + 1; i < moves.size(); i++) {
            if (forwards ? moves.get(i) > 0 : moves.get(i) < 0) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void coversAndCarouselEntriesOpenTheirBookOrLink() throws Exception {
        MainActivity home = loadedHome();
        // The second cover in the popular row opens the book screen for id "5".
        home.popular_recyclerview.getLayoutManager().findViewByPosition(1).performClick();
        Intent book = shadowOf(app()).getNextStartedActivity();
        assertEquals(BookStructure.class.getName(), book.getComponent().getClassName());
        assertEquals("5", book.getStringExtra("id"));

        RecyclerView carousel = home.horizontal_recyclerview;
        // Entry 0 leads to a book, so it opens the book screen with the id and title.
        carousel.getLayoutManager().findViewByPosition(0).findViewById(R.id.carouselimageitem).performClick();
        Intent entry = shadowOf(app()).getNextStartedActivity();
        assertEquals(BookStructure.class.getName(), entry.getComponent().getClassName());
        assertEquals("1", entry.getStringExtra("id"));
        assertEquals("Shujaa Rising", entry.getStringExtra("title"));

        // Entry 2 may not be laid out yet, so the test scrolls to it and waits before clicking.
        // Its link opens as ACTION_VIEW.
        carousel.scrollToPosition(2);
        until(() -> carousel.getLayoutManager().findViewByPosition(2) != null);
        carousel.getLayoutManager().findViewByPosition(2).findViewById(R.id.carouselimageitem).performClick();
        Intent link = shadowOf(app()).getNextStartedActivity();
        assertNotNull(link);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://publisher.example/shop/", link.getDataString());
    }
}
