package com.valririx.comics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Reading a book from its screen, and rating it on the last page. */
public class ReadTest extends Host {

    private BookStructure book(String id) throws Exception {
        cacheBooks();
        return open(BookStructure.class, new Intent(app(), BookStructure.class).putExtra("id", id));
    }

    private ReadActivity read(BookStructure book) throws Exception {
        book.readbutton.performClick();
        until(() -> last(ReadActivity.class) != null && last(ReadActivity.class).viewPager.getVisibility() == View.VISIBLE);
        return last(ReadActivity.class);
    }

    @Test
    public void readButtonStoresThePageListAndOpensEveryPageThenTheRatingPage() throws Exception {
        ReadActivity reader = read(book("2"));
        assertEquals("2", reader.book_id);
        JSONArray pages = new JSONArray(MyResources.getFileContents("Comics-2", app()));
        assertEquals(7, pages.length());
        assertEquals(8, reader.viewPager.getAdapter().getCount());

        FrameLayout pager = new FrameLayout(reader);
        View page = (View) reader.customPagerAdapter.instantiateItem(pager, 0);
        assertTrue(page.findViewById(R.id.readpage) instanceof com.github.chrisbanes.photoview.PhotoView);
        View rate = (View) reader.customPagerAdapter.instantiateItem(pager, 7);
        assertTrue(rate.findViewById(R.id.ratingbook) instanceof RatingBar);

        // The stored list opens the reader again with no connection.
        offline();
        ReadActivity again = read(book("2"));
        assertEquals(8, again.viewPager.getAdapter().getCount());
    }

    @Test
    public void offlineWithNoStoredListTheReadButtonToastsTheNetworkMessage() throws Exception {
        BookStructure book = book("6");
        offline();
        book.readbutton.performClick();
        assertEquals(app().getString(R.string.network), toast());
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(MyResources.checkFileExistence(app(), "Comics-6"));
    }

    @Test
    public void aPageListThatDoesNotParseIsAskedForAgainOnRetry() throws Exception {
        BookStructure book = book("2");
        serve("{\"error\":\"[database]\"}");
        book.readbutton.performClick();
        until(() -> last(ReadActivity.class) != null && last(ReadActivity.class).responsemsgview.getVisibility() == View.VISIBLE);
        ReadActivity reader = last(ReadActivity.class);

        restore();
        reader.retrybtn.performClick();
        until(() -> reader.viewPager.getVisibility() == View.VISIBLE);
        assertEquals(8, reader.viewPager.getAdapter().getCount());
    }

    @Test
    public void ratingStartsRateServiceWhichSavesTheVoteAndRefreshesTheCaches() throws Exception {
        ReadActivity reader = read(book("10"));
        View rate = (View) reader.customPagerAdapter.instantiateItem(new FrameLayout(reader), 6);
        ((RatingBar) rate.findViewById(R.id.ratingbook)).setRating(5f);
        Intent vote = shadowOf(app()).peekNextStartedService();
        assertEquals(RateService.class.getName(), vote.getComponent().getClassName());
        assertEquals("10", vote.getStringExtra("id"));
        assertEquals(5f, vote.getFloatExtra("value", 0), 0);
        assertTrue(reader.isFinishing());

        until(() -> totalRating("10") == 96);
        assertEquals(96, totalRating("10"));
    }

    @Test
    public void aRatingReplyOtherThanSavedIsToasted() throws Exception {
        app().startService(new Intent(app(), RateService.class).putExtra("id", "999").putExtra("value", 3f));
        until(() -> toast() != null);
        assertEquals("No comic with id 999", toast());
        assertFalse(MyResources.checkFileExistence(app(), "books"));
    }

    private static int totalRating(String id) {
        try {
            JSONArray books = new JSONArray(MyResources.getFileContents("books", app()));
            for (int i = 0; i < books.length(); i++) {
                JSONObject book = books.getJSONObject(i);
                if (book.getString("id").equals(id)) {
                    return book.getInt("totalrating");
                }
            }
        } catch (Exception ignored) {
        }
        return -1;
    }
}
