package com.valririx.comics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

/** Search, the drawer, and the settings screen. */
public class NavigationTest extends Host {

    private MainActivity home() {
        return open(MainActivity.class, new Intent(app(), MainActivity.class));
    }

    private SearchActivity search(String query) {
        return open(SearchActivity.class, new Intent(app(), SearchActivity.class).putExtra("query", query));
    }

    @Test
    public void toolbarSearchShowsTheMatchingBooksAndATapOpensOne() throws Exception {
        MainActivity home = home();
        SearchView searchView = (SearchView) home.toolbar.getMenu().findItem(R.id.searchBar).getActionView();
        searchView.setQuery("shujaa", true);
        Intent started = shadowOf(app()).peekNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("shujaa", started.getStringExtra("query"));

        until(() -> last(SearchActivity.class) != null
                && last(SearchActivity.class).recyclerView.getVisibility() == View.VISIBLE);
        SearchActivity results = last(SearchActivity.class);
        assertEquals("shujaa", results.getSupportActionBar().getTitle());
        assertEquals(3, results.recyclerView.getAdapter().getItemCount());
        assertEquals("Shujaa Rising #2", results.title.get(1));

        results.recyclerView.getLayoutManager().findViewByPosition(1).performClick();
        Intent book = shadowOf(app()).getNextStartedActivity();
        assertEquals(BookStructure.class.getName(), book.getComponent().getClassName());
        assertEquals("2", book.getStringExtra("id"));
    }

    @Test
    public void searchShowsAPlainReplyAsItIsAndOfflineTheNetworkMessageUntilRetry() throws Exception {
        SearchActivity none = search("zzz");
        until(() -> none.responsemsgview.getVisibility() == View.VISIBLE);
        assertEquals("No comics match zzz", none.responsetextview.getText().toString());

        offline();
        SearchActivity away = search("mtaa");
        assertEquals(app().getString(R.string.network), away.responsetextview.getText().toString());
        online();
        away.retrybtn.performClick();
        until(() -> away.recyclerView.getVisibility() == View.VISIBLE);
        assertEquals(2, away.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void drawerItemsOpenTheirPagesMailDownloadsAndSettings() {
        MainActivity home = home();
        int[] web = {R.id.aboutus, R.id.contactus, R.id.terms, R.id.news, R.id.characters, R.id.patrners, R.id.privacy};
        String[] pages = {"aboutus/", "contactus/", "terms/", "news/", "characters/", "partners/", "privacypolicy/"};
        for (int i = 0; i < web.length; i++) {
            home.nvDrawer.getMenu().performIdentifierAction(web[i], 0);
            Intent tab = shadowOf(app()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, tab.getAction());
            assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
            assertEquals("https://publisher.example/" + pages[i], tab.getDataString());
        }

        home.nvDrawer.getMenu().performIdentifierAction(R.id.help, 0);
        Intent mail = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"support@publisher.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        home.nvDrawer.getMenu().performIdentifierAction(R.id.downloads, 0);
        assertEquals(MyDownloads.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        home.nvDrawer.getMenu().performIdentifierAction(R.id.settings, 0);
        assertEquals(SettingsActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsSwitchKeepsTheNotificationSettingTheMessagingServiceReads() {
        SettingsActivity settings = open(SettingsActivity.class, new Intent(app(), SettingsActivity.class));
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        assertEquals(fragment.findPreference("notification"), list.getItemAtPosition(0));
        assertFalse(MyResources.getDefaultValueb(app(), "notification"));

        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("notification", false));
        assertTrue(MyResources.getDefaultValueb(app(), "notification"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertFalse(MyResources.getDefaultValueb(app(), "notification"));
    }
}
