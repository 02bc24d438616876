/*
 * Checks the book screen (BookStructure) as built from the books cache that Host.cacheBooks fills.
 * Every test goes through the private book helper, so the cache exists before the activity is
 * created with its "id" extra. The tests then read its views, or click buttons and menu items and
 * read the next started intent from the application shadow. They cover the details panel, the
 * previous and next series links, count shortening, sharing, Up, and the error panel for an id
 * that has no entry.
 */
package com.valririx.comics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdView;

import org.junit.Test;

/** The book screen, from the cached books list. */
public class BookTest extends Host {

    /**
     * cacheBooks must run before the build, because the screen is filled from the cached books
     * list; open also records the activity, so Host.last can find it later.
     */
    private BookStructure book(String id) throws Exception {
        cacheBooks();
        return open(BookStructure.class, new Intent(app(), BookStructure.class).putExtra("id", id));
    }

    /**
     * Only for views that are TextViews; any other view throws ClassCastException here.
     */
    private static String text(View view) {
        return ((android.widget.TextView) view).getText().toString();
    }

    @Test
    public void bookScreenShowsTheBooksDetailsAndItsSeriesLinks() throws Exception {
        BookStructure book = book("2");
        assertEquals(View.VISIBLE, book.scrollView.getVisibility());
        // Runs the main thread's pending work, so the layout has a measured size before the height
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the details get room on the screen", book.scrollView.getHeight() > 0);
        assertEquals("Shujaa Rising #2", book.getSupportActionBar().getTitle());
        assertEquals("Shujaa Rising #2", text(book.booktitletv));
        assertEquals("(1.5M)", text(book.ratinguserstv));
        assertEquals(5f, book.rating.getRating(), 0);
        assertEquals("Wanjiru Kamau", text(book.createdbytv));
        assertEquals("Otieno Ouma", text(book.designtv));
        assertEquals("Publisher Comics", text(book.publishertv));
        assertEquals("2018-06-01", text(book.digitalreleasetv));
        assertEquals("2018-07-15", text(book.printreleasetv));
        assertEquals("Full colour", text(book.colormodetv));
        assertEquals("The shield has a price, and the city starts to pay it.", text(book.booksynopsis).trim());
        assertEquals("7", text(book.pagecounttv));
        assertEquals("English", text(book.languagetv));
        assertEquals("13+", text(book.ageratingtv));
        assertEquals("©2018 Publisher Comics", text(book.copyrighttv));
        assertTrue(book.mAdView instanceof AdView);
        assertEquals(View.VISIBLE, book.left_btn.getVisibility());
        assertEquals(View.VISIBLE, book.right_btn.getVisibility());

        // The next link starts the same screen for id "3" and finishes the current one, so moving
        // through a series replaces the screen instead of stacking it.
        book.right_btn.performClick();
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals("3", next.getStringExtra("id"));
        assertTrue(book.isFinishing());
        // getNextStartedActivity has already taken this intent off the queue, so the test builds
        // book 3 itself; it shows no right link and a left link back to "2".
        BookStructure last = open(BookStructure.class, next);
        assertEquals(View.VISIBLE, last.left_btn.getVisibility());
        assertEquals(View.GONE, last.right_btn.getVisibility());
        last.left_btn.performClick();
        assertEquals("2", shadowOf(app()).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void designNoneShowsTheCreatorAndCountsAreShortened() throws Exception {
        // Book 1 is the first in its series, so only the right link shows. totalRating leaves
        // "1000" as it is but turns "1500000" into "1.5M", so shortening begins above 1000.
        BookStructure first = book("1");
        assertEquals("Wanjiru Kamau", text(first.designtv));
        assertEquals("(2.5K)", text(first.ratinguserstv));
        assertEquals(View.GONE, first.left_btn.getVisibility());
        assertEquals(View.VISIBLE, first.right_btn.getVisibility());
        assertEquals("1000", first.totalRating("1000"));
        assertEquals("1.5M", first.totalRating("1500000"));
    }

    @Test
    public void shareSendsTheBooksPageAndUpClosesTheScreen() throws Exception {
        BookStructure book = book("4");
        // The share item sends ACTION_SEND with the book's page link as EXTRA_TEXT.
        shadowOf(book).clickMenuItem(R.id.share);
        Intent share = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://publisher.example/comics/mama-mboga/", share.getStringExtra(Intent.EXTRA_TEXT));
        // android.R.id.home is the Up item, and it finishes the screen.
        shadowOf(book).clickMenuItem(android.R.id.home);
        assertTrue(book.isFinishing());
    }

    @Test
    public void anIdWithNoEntryShowsTheErrorWithRetry() throws Exception {
        // With no book "999" in the cache, the panel shows the exception's text in place of the
        // details. Retry leaves the panel up, since the id still has no entry.
        BookStructure missing = book("999");
        assertEquals(View.VISIBLE, missing.responsemsgview.getVisibility());
        assertEquals(View.GONE, missing.scrollView.getVisibility());
        assertTrue(text(missing.responsetextview).startsWith("java.lang.NullPointerException"));
        missing.retrybtn.performClick();
        assertEquals(View.VISIBLE, missing.responsemsgview.getVisibility());
    }
}
