/*
 * Tests BookListService, which replaces the stored "booklist" file, and the MyResources country
 * lookups. refresh only queues the service, and it runs when Host.until or Host.handOn hands it
 * on. The tests cover a plain-text reply from the server and an offline phone.
 */
package com.valririx.comics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.androidnetworking.AndroidNetworking;

import org.json.JSONArray;
import org.junit.Test;

/** The catalogue refresh, and the country lookups. */
public class CatalogueTest extends Host {

    /**
     * The id "none" goes in as an extra. Nothing runs until the intent is handed on.
     */
    private static void refresh() {
        app().startService(new Intent(app(), BookListService.class).putExtra("id", "none"));
    }

    @Test
    public void catalogueRefreshReplacesTheStoredBooklist() throws Exception {
        // The seed "[]" is 2 characters long, so the wait for a length over 10 passes only once
        // the service has written a new list.
        MyResources.storeFile("booklist", "[]", app());
        refresh();
        until(() -> MyResources.getFileContents("booklist", app()).length() > 10);
        JSONArray books = new JSONArray(MyResources.getFileContents("booklist", app()));
        assertEquals(10, books.length());
        assertEquals("Shujaa Rising #1", books.getJSONObject(0).getString("title"));
    }

    @Test
    public void aReplyThatIsNotJsonIsToastedAndOfflineNothingIsRequested() throws Exception {
        // The server now answers every request with this plain text. The service toasts it and
        // stores no booklist.
        serve("Catalogue closed");
        refresh();
        until(() -> toast() != null);
        assertEquals("Catalogue closed", toast());
        assertFalse(MyResources.checkFileExistence(app(), "booklist"));

        offline();
        refresh();
        // handOn runs the service to its end on this thread, so once it returns, the "downloads"
        // tag shows whether any request was started.
        handOn();
        assertFalse(AndroidNetworking.isRequestRunning("downloads"));
    }

    @Test
    public void countriesAreLookedUpBothWaysIgnoringCase() {
        // Lookups ignore case both ways. "KE" and "tz" both resolve, the code comes back lower
        // case, and unknown input gives null.
        assertEquals("Kenya", MyResources.getFullCountryName(app(), "KE"));
        assertEquals("Tanzania", MyResources.getFullCountryName(app(), "tz"));
        assertEquals("ke", MyResources.getCountryCode(app(), "kenya"));
        assertNull(MyResources.getFullCountryName(app(), "xx"));
        assertNull(MyResources.getCountryCode(app(), "Atlantis"));
    }

    @Test
    public void userCountryComesFromTheSimThenTheNetworkElseKenya() {
        // The SIM's ISO comes first, lower-cased ("UG" gives "ug"). An empty SIM falls back to the
        // network's ("tz"). A CDMA phone gives "ke" even though the network ISO is still set.
        TelephonyManager phone = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSimCountryIso("UG");
        shadowOf(phone).setNetworkCountryIso("TZ");
        assertEquals("ug", MyResources.getUserCountry(app()));
        shadowOf(phone).setSimCountryIso("");
        assertEquals("tz", MyResources.getUserCountry(app()));
        shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        assertEquals("ke", MyResources.getUserCountry(app()));
    }
}
