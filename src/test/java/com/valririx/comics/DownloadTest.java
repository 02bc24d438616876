/*
 * Tests BookDownloadService, its notice under id 1095, and My Downloads with its popup. The book
 * screen's button starts the service, and Host.until hands it on while polling the notice's info
 * text or the stored files. Each page n of book id is saved as the file "<id>_<n>.jpg", and the
 * value under key "<id>_<n>" is set to that same name. A delete sets that value back to "none".
 * The tests also cover pages that are already stored, a page that fails, and an offline phone.
 */
package com.valririx.comics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.androidnetworking.AndroidNetworking;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Downloading a book, and My Downloads with its Read and Delete. */
public class DownloadTest extends Host {

    private BookStructure book(String id) throws Exception {
        cacheBooks();
        return open(BookStructure.class, new Intent(app(), BookStructure.class).putExtra("id", id));
    }

    /**
     * Null while nothing is posted under id 1095.
     */
    private static Notification notice() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1095);
    }

    private static String noticeText() {
        Notification notice = notice();
        // The null check lets until poll before the notice exists.
        return notice == null ? null : notice.extras.getString(Notification.EXTRA_INFO_TEXT);
    }

    private void download(String id) throws Exception {
        BookStructure book = book(id);
        book.download_btn.performClick();
        // The wait needs both the downloaded flag and the end of the "downloadcomicbook" requests,
        // so no page request is still open when the next step starts.
        until(() -> book.isComicDownloaded() && !AndroidNetworking.isRequestRunning("downloadcomicbook"));
    }

    @Test
    public void downloadButtonStoresEveryPageWithItsKeyAndNotifiesWhenDone() throws Exception {
        BookStructure book = book("6");
        // The click toasts, queues the service with the id and title, and hides the button
        // straight away.
        book.download_btn.performClick();
        assertEquals(app().getString(R.string.begindownloading), toast());
        // peek leaves the intent in the queue, so until's handOn still runs it.
        Intent service = shadowOf(app()).peekNextStartedService();
        assertEquals(BookDownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals("6", service.getStringExtra("id"));
        assertEquals("Nairobi Nights", service.getStringExtra("title"));
        assertEquals(View.GONE, book.download_btn.getVisibility());

        // The finish notice follows the last of the pages to come in.
        until(() -> app().getString(R.string.finishdownload).equals(noticeText()));
        // Book 6 has three pages: files 6_1.jpg to 6_3.jpg, with values under keys 6_1 to 6_3.
        for (int page = 1; page <= 3; page++) {
            assertTrue(MyResources.checkFileExistence(app(), "6_" + page + ".jpg"));
            assertEquals("6_" + page + ".jpg", MyResources.getValue(app(), "6_" + page));
        }
        assertEquals("Nairobi Nights", notice().extras.getString(Notification.EXTRA_TITLE));
        // Tapping the finish notice opens the reader for the same id.
        Intent tap = shadowOf(notice().contentIntent).getSavedIntent();
        assertEquals(ReadActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("6", tap.getStringExtra("id"));
        // The finish also vibrates for 1000 ms.
        assertEquals(1000, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // A new screen for a book that is stored keeps the button hidden, and a click only toasts
        // alreadydownloaded.
        BookStructure again = book("6");
        assertEquals(View.GONE, again.download_btn.getVisibility());
        again.download_btn.performClick();
        assertEquals(app().getString(R.string.alreadydownloaded), toast());
    }

    @Test
    public void storedPagesAreNotFetchedAgainAndTheReaderLoadsThemFromTheAppsFiles() throws Exception {
        download("6");
        // The server is stopped and the phone is offline. A finish notice can then only come from
        // pages that are already stored, which shows that they are not requested again. cancelAll
        // clears the first notice, so the wait sees a new one.
        shutDown();
        offline();
        ((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        app().startService(new Intent(app(), BookDownloadService.class).putExtra("id", "6").putExtra("title", "Nairobi Nights"));
        until(() -> app().getString(R.string.finishdownload).equals(noticeText()));

        // handOn builds the reader that the read button starts, and last then finds it.
        book("6").readbutton.performClick();
        until(() -> last(ReadActivity.class) != null);
        ReadActivity reader = last(ReadActivity.class);
        // The first page must hold a bitmap over 100 px wide, and with no network that bitmap can
        // only come from the app's files.
        until(() -> firstPage(reader) != null && firstPage(reader).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) firstPage(reader).getDrawable()).getBitmap().getWidth() > 100);
    }

    private static ImageView firstPage(ReadActivity reader) {
        View page = reader.viewPager.getChildAt(0);
        // Null until the pager has laid out its first child.
        return page == null ? null : page.findViewById(R.id.readpage);
    }

    @Test
    public void aFailedPageGivesTheErrorNoticeAndOfflineDownloadToasts() throws Exception {
        String host = app().getString(R.string.url);
        // Writes the page list for book 4 by hand: page 1, page 99, which fails, then page 2. The
        // two good pages are stored even though the one between them fails.
        MyResources.storeFile("Comics-4", "[{\"host\":\"" + host + "\",\"path\":\"images/pages/4/1.jpg\"},"
                + "{\"host\":\"" + host + "\",\"path\":\"images/pages/4/99.jpg\"},"
                + "{\"host\":\"" + host + "\",\"path\":\"images/pages/4/2.jpg\"}]", app());
        app().startService(new Intent(app(), BookDownloadService.class).putExtra("id", "4").putExtra("title", "Mama Mboga"));
        // Waits for both the error notice and the last page's value, so the failure has been
        // reported and the list has been worked to its end.
        until(() -> app().getString(R.string.downloadingerror).equals(noticeText()) && MyResources.getValue(app(), "4_2").equals("4_2.jpg"));
        assertTrue(MyResources.checkFileExistence(app(), "4_1.jpg"));
        assertFalse(MyResources.checkFileExistence(app(), "4_99.jpg"));
        // The last page in the list came in, but the book is not complete.
        assertFalse(ShadowToast.showedToast(app().getString(R.string.finishdownload)));

        BookStructure book = book("5");
        // Offline, the button toasts the network message and starts no service.
        offline();
        book.download_btn.performClick();
        assertEquals(app().getString(R.string.network), toast());
        assertNull(shadowOf(app()).peekNextStartedService());
    }

    @Test
    public void myDownloadsListsStoredBooksAndItsPopupReadsAndDeletes() throws Exception {
        // Two books are downloaded. My Downloads writes or keeps the booklist file and lists the
        // ids in the order "[4, 6]".
        download("4");
        download("6");
        MyDownloads downloads = open(MyDownloads.class, new Intent(app(), MyDownloads.class));
        RecyclerView grid = downloads.recyclerView;
        until(() -> grid.getVisibility() == View.VISIBLE && grid.getChildCount() == 2);
        assertTrue(MyResources.checkFileExistence(app(), "booklist"));
        assertEquals("[4, 6]", downloads.id.toString());

        // Tapping a cell opens its popup, and choose picks an item from it.
        grid.getLayoutManager().findViewByPosition(0).performClick();
        choose(R.id.deletecomic);
        until(() -> ShadowToast.showedToast("deleted Mama Mboga") && grid.getChildCount() == 1);
        assertFalse(MyResources.checkFileExistence(app(), "4_1.jpg"));
        // Deleting removes the page file and sets its value back to "none". The list drops id 4
        // and keeps "[6]".
        assertEquals("none", MyResources.getValue(app(), "4_1"));
        assertEquals("[6]", downloads.id.toString());

        grid.getLayoutManager().findViewByPosition(0).performClick();
        choose(R.id.readcomic);
        Intent read = shadowOf(app()).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("6", read.getStringExtra("id"));
    }

    /**
     * Calls the listener of the newest popup directly with the chosen item, because the popup is
     * not clicked like a view.
     */
    private static void choose(int item) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    @Test
    public void myDownloadsSaysWhenNothingIsStoredAndOfflineWithNoCacheUntilRetry() throws Exception {
        // Offline, with no cached list, the screen shows the network message.
        offline();
        MyDownloads downloads = open(MyDownloads.class, new Intent(app(), MyDownloads.class));
        assertEquals(app().getString(R.string.network), downloads.responsetextview.getText().toString());

        // A reply that is no book list is not kept, so the next retry asks the server again.
        online();
        // A JSON object where a list is expected shows the JSONException text in the panel.
        serve("{\"error\":\"[database]\"}");
        downloads.retrybtn.performClick();
        until(() -> downloads.responsemsgview.getVisibility() == View.VISIBLE);
        assertTrue(downloads.responsetextview.getText().toString().startsWith("org.json.JSONException"));

        // With the real server back, the retry fetches the list. No pages are stored, so the
        // screen says there are no downloads.
        restore();
        downloads.retrybtn.performClick();
        until(() -> app().getString(R.string.nodownloads).equals(downloads.responsetextview.getText().toString()));
    }
}
