/*
 * Shows a main page with a navigation drawer, a toolbar search box, an auto-scrolling carousel and
 * six horizontal book lists. The data comes either from two cached JSON files or from two POST
 * requests to getdata.php. Loading runs carousel first, then books: getCarousel hands off to
 * getBooks, and offlineFilesCarousel hands off to offlineFilesBooks. Each load rebuilds parallel
 * id, title and path lists, wraps them in new adapters and sorts each book into lists by its
 * previous, next, adminrating and language fields. All four loaders share the progress view, the
 * message view with its retry button and the scroll view, which is made visible only when a books
 * load succeeds.
 */
package com.valririx.comics;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SnapHelper;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * horizontal_recyclerview holds the carousel, recyclerView the first six books,
     * series_recyclerview the books whose next is not 0, and the others the popular, single-issue,
     * Swahili and Sheng lists.
     */
    RecyclerView recyclerView, popular_recyclerview, series_recyclerview, singleissue_recyclerview,
            swahili_recyclerview,sheng_recyclerview, horizontal_recyclerview;
    /**
     * Filled with entries whose previous is 0 and next is not 0, and shown in series_recyclerview.
     * Like every triple below, the three lists grow together, so index k in each one describes the
     * same entry.
     */
    ArrayList<String> id, title, path;
    /**
     * Entries with previous 0 and adminrating 0.
     */
    ArrayList<String> id_popular, title_popular, path_popular;
    /**
     * The first six array entries, at indexes 0 to 5, whatever their other fields hold.
     */
    ArrayList<String> id_newrelease, title_newrelease, path_newrelease;
    /**
     * Entries with previous 0 whose language equals the text Swahili or Sheng, ignoring case.
     */
    ArrayList<String> id_swahili, title_swahili, path_swahili;
    ArrayList<String> id_sheng, title_sheng, path_sheng;
    /**
     * Entries with previous 0 and next 0, so every entry with previous 0 lands either here or in
     * the series lists.
     */
    ArrayList<String> id_singleissue, title_singleissue, path_singleissue;

    /**
     * One slot per carousel slide: id_carousel holds target_url, the others hold top_text,
     * description and image_path. They are passed to HorizontalAdapter in the order id, title,
     * description, path.
     */
    ArrayList<String> id_carousel,desc_carousel,title_carousel, path_carousel;

    NestedScrollView nestedScrollView;

    /**
     * The loaders keep these two opposite: loading shows progress, and a failure hides it and
     * shows responsemsgview with a text in responsetextview.
     */
    LinearLayout progress, responsemsgview;
    TextView responsetextview;
    Button retrybtn;

    Toolbar toolbar;
    DrawerLayout mDrawer;
    ActionBarDrawerToggle drawerToggle;
    NavigationView nvDrawer;
    View divider;

    FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Cache file names, read from string resources in onCreate. Every existence check, read,
     * delete and write of cached data uses them.
     */
    String carousel;
    String books;

    /**
     * Replaced on each carousel load. autoScroll reads its item count on every tick, so the
     * running loop always follows the latest adapter.
     */
    HorizontalAdapter horizontalAdapter;
    /**
     * Built once in onCreate and set on horizontal_recyclerview after every carousel load, cached
     * or fetched.
     */
    LinearLayoutManager horizontalLayoutManager;
    /**
     * Carries the carousel's auto-scroll posts, so a reload or onDestroy can drop them.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainpage);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_launcher);
        setSupportActionBar(toolbar);

        // Initialize the drawer for the homepage
        mDrawer = findViewById(R.id.drawer_layout);

        // Find our drawer view
        nvDrawer = findViewById(R.id.nvView);

        //nested scroll view
        nestedScrollView = findViewById(R.id.nestedscrollview);

        //Horizontal recycler view
        horizontal_recyclerview = findViewById(R.id.horizontal_recycler_view);

        // Our RecylerView
        recyclerView = findViewById(R.id.mainrecyclerview);
        popular_recyclerview = findViewById(R.id.popularrecyclerview);
        series_recyclerview = findViewById(R.id.seriesrecyclerview);
        singleissue_recyclerview = findViewById(R.id.singleissuerecyclerview);
        swahili_recyclerview = findViewById(R.id.swahilirecyclerview);
        sheng_recyclerview = findViewById(R.id.shengrecyclerview);

        //Progress bars
        progress = findViewById(R.id.progressBarlist);
        responsemsgview = findViewById(R.id.responsemsgview);
        responsetextview = findViewById(R.id.responsetextView);
        retrybtn = findViewById(R.id.retrybutton);

        //divider
        divider = findViewById(R.id.dividerhome);

        //Offline files
        books = getResources().getString(R.string.books);
        carousel = getResources().getString(R.string.carousel);

        // Setup drawer view
        setupDrawerContent(nvDrawer);
        // setupDrawerToggle reads mDrawer and toolbar, so both must be assigned above. Adding the
        // toggle as a drawer listener lets its icon follow the drawer as it slides.
        drawerToggle = setupDrawerToggle();
        mDrawer.addDrawerListener(drawerToggle);

        //Initialize firebase analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Overrides smoothScrollToPosition so the calls from autoScroll use a scroller with a
        // custom speed instead of the default one.
        horizontalLayoutManager = new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                               int position) {
                LinearSmoothScroller smoothScroller = new LinearSmoothScroller(MainActivity.this) {
                    private static final float SPEED = 4000f;

                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // The value is milliseconds per pixel, so a larger SPEED gives a slower
                        // scroll. At 320 dpi it is 4000 / 320 = 12.5 ms per pixel, and a
                        // 1000-pixel move takes about 12.5 seconds.
                        return SPEED / displayMetrics.densityDpi;
                    }

                };
                // The target is the adapter position that autoScroll passes in.
                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }
        };

        // Prefer the cached carousel, otherwise load it from the network
        if (MyResources.checkFileExistence(getApplicationContext(), carousel) == true) {
            // Progress stays up while the cached carousel and then the cached books are parsed,
            // and offlineFilesBooks or a catch hides it. This path sends no network request.
            progress.setVisibility(View.VISIBLE);
            offlineFilesCarousel();
        } else {
            // With no cache, a fetch starts only when checkConnection reports true. Otherwise only
            // the message view shows, and the retry button inside it becomes the way forward.
            if (MyResources.checkConnection(getApplicationContext()) == true) {
                progress.setVisibility(View.VISIBLE);
                getCarousel();
            } else {
                responsemsgview.setVisibility(View.VISIBLE);
                responsetextview.setText(getResources().getString(R.string.network));
            }
        }

        retrybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry restarts the whole network chain at getCarousel. With no connection the
                // click does nothing and the message stays up.
                if (MyResources.checkConnection(v.getContext()) == true) {
                    responsemsgview.setVisibility(View.GONE);
                    progress.setVisibility(View.VISIBLE);
                    getCarousel();
                }
            }
        });
    }

    /**
     * Starts or restarts the carousel loop, and must run only after horizontalAdapter is set,
     * because every tick reads it. A trace with 3 slides: ticks scroll to 0, 1 and 2, leaving
     * count at 3. The next tick sees count equal to 3, resets it to 0, scrolls back to the first
     * slide and sets count to 1, so the order repeats 0, 1, 2, 0, 1, 2.
     */
    public void autoScroll() {

        // A null token removes every pending callback and message on this handler, not just one
        // runnable, so two loops never run side by side.
        handler.removeCallbacksAndMessages(null);
        // The item count is read on every tick from the current horizontalAdapter field. A reload
        // calls this again, and the new loop starts over from the first entry. The first move
        // happens 3000 ms after the call, then every 3000 ms after that.
        handler.postDelayed(new Runnable() {
            // Kept inside the runnable, so it survives between ticks without needing a field.
            int count = 0;

            @Override
            public void run() {
                if (count == horizontalAdapter.getItemCount()) {
                    count = 0;
                    horizontal_recyclerview.smoothScrollToPosition(count);
                    count++;
                } else if (count < horizontalAdapter.getItemCount()) {
                    horizontal_recyclerview.smoothScrollToPosition(count);
                    count++;
                }

                // Reposting this same runnable is what keeps the carousel moving. Each call to
                // autoScroll replaces the earlier chain of posts on the main thread.
                handler.postDelayed(this, 3000);
            }
        }, 3000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_menu, menu);

        // The SearchView is this menu item's action view. Starting it iconified shows only the
        // search icon in the toolbar.
        final MenuItem searchItem = menu.findItem(R.id.searchBar);
        final SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getResources().getString(R.string.search));
        searchView.setIconified(true);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {

                // The widget is reset before leaving. Clearing the query does not change s, which
                // still holds the submitted text passed on below.
                searchView.clearFocus();
                searchView.setQuery("", false);
                searchView.setIconified(true);
                searchItem.collapseActionView();

                Intent searchintent = new Intent(getApplicationContext(), SearchActivity.class);
                // The submitted text travels to SearchActivity under the key "query".
                searchintent.putExtra("query", s);
                startActivity(searchintent);

                // Returning true marks the submit as handled, so SearchView does not launch its
                // own search intent.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                // Typing triggers nothing; only a submit starts a search.
                return true;
            }
        });

        return true;
    }

    private void setupDrawerContent(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        selectDrawerItem(menuItem);
                        // Returning true makes the tapped item show as selected in the
                        // NavigationView.
                        return true;
                    }
                });
    }

    /**
     * Web items open a page in a Custom Tab, built by appending a path segment to the urlhome
     * resource, for example urlhome followed by "news/". Downloads and settings start activities,
     * and help opens an email compose. Ids with no case fall through and only close the drawer.
     */
    public void selectDrawerItem(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.aboutus:
                startChromeTabs(getResources().getString(R.string.urlhome) + "aboutus/");
                break;
            case R.id.contactus:
                startChromeTabs(getResources().getString(R.string.urlhome) + "contactus/");
                break;
            case R.id.terms:
                startChromeTabs(getResources().getString(R.string.urlhome) + "terms/");
                break;
            case R.id.news:
                startChromeTabs(getResources().getString(R.string.urlhome) + "news/");
                break;
            case R.id.characters:
                startChromeTabs(getResources().getString(R.string.urlhome) + "characters/");
                break;
            case R.id.patrners:
                startChromeTabs(getResources().getString(R.string.urlhome) + "partners/");
                break;
            case R.id.privacy:
                startChromeTabs(getResources().getString(R.string.urlhome) + "privacypolicy/");
                break;
            case R.id.downloads:
                startActivity(new Intent(getApplicationContext(), MyDownloads.class));
                break;
            case R.id.help:
                // The message/rfc822 type limits the chooser to apps that accept that MIME type.
                // The recipient and subject are prefilled, and the body is left empty.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@publisher.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Publisher Help");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                emailIntent.setType("message/rfc822");
                startActivity(emailIntent);
                break;
            case R.id.settings:
                startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
                break;
        }
        // Close the navigation drawer
        mDrawer.closeDrawers();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home button opens the navigation drawer
        if (item.getItemId() == android.R.id.home) {
            // GravityCompat.START resolves to the left or right edge according to the layout
            // direction.
            mDrawer.openDrawer(GravityCompat.START);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private ActionBarDrawerToggle setupDrawerToggle() {
        // Passing the toolbar lets the toggle draw and handle the drawer icon on it. The two
        // strings are the accessibility descriptions for the open and closed states.
        return new ActionBarDrawerToggle(this, mDrawer, toolbar, R.string.drawer_open, R.string.drawer_close);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle needs the new configuration to reload its own resources.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The carousel stops with the screen, which then is no longer kept in memory.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Called after each books load, once all six adapters are set. Every list scrolls sideways
     * without reversing, and a LinearSnapHelper makes a fling come to rest with one item centred.
     */
    public void setLayoutManager() {
        SnapHelper snapHelper = new LinearSnapHelper();

        recyclerView.setLayoutManager(new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false));
        snapHelper.attachToRecyclerView(recyclerView);

        // A SnapHelper serves only one RecyclerView at a time, so each list gets its own
        popular_recyclerview.setLayoutManager(new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false));
        new LinearSnapHelper().attachToRecyclerView(popular_recyclerview);

        series_recyclerview.setLayoutManager(new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false));
        new LinearSnapHelper().attachToRecyclerView(series_recyclerview);

        swahili_recyclerview.setLayoutManager(new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false));
        new LinearSnapHelper().attachToRecyclerView(swahili_recyclerview);

        sheng_recyclerview.setLayoutManager(new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false));
        new LinearSnapHelper().attachToRecyclerView(sheng_recyclerview);

        singleissue_recyclerview.setLayoutManager(new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false));
        new LinearSnapHelper().attachToRecyclerView(singleissue_recyclerview);
    }

    private void startChromeTabs(String url) {

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        // Colours the Custom Tab's toolbar black before the intent is built.
        builder.setToolbarColor(ContextCompat.getColor(this, R.color.black));
        CustomTabsIntent customTabsIntent = builder.build();
        // Start Chrome Custom Tabs
        customTabsIntent.launchUrl(this, Uri.parse(url));
    }

    public void getCarousel() {
        // POSTs carousel=carousel to getdata.php under the tag "carousel". The listener's
        // callbacks run on the main thread, so they can change views directly.
        AndroidNetworking.post(getResources().getString(R.string.url) + "getdata.php")
                .addBodyParameter("carousel", "carousel")
                .setTag("carousel")
                .setPriority(Priority.IMMEDIATE)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String Response) {
                        //Store the carousel data

                        if (MyResources.isJson(Response)) {
                            try {
                                // The old file is removed and replaced, so the cache holds the
                                // latest JSON reply, which the next cold start reads through
                                // offlineFilesCarousel.
                                if (MyResources.checkFileExistence(getApplicationContext(), carousel) == true) {
                                    MyResources.deleteFile(carousel, getApplicationContext());
                                    MyResources.storeFile(carousel, Response, getApplicationContext());
                                } else {
                                    MyResources.storeFile(carousel, Response, getApplicationContext());
                                }


                                // Expects a top-level array of objects, each holding target_url,
                                // top_text, description and image_path. A missing key throws a
                                // JSONException, which ends in the catch below.
                                JSONArray array = new JSONArray(Response);
                                id_carousel = new ArrayList<String>();
                                desc_carousel = new ArrayList<String>();
                                title_carousel = new ArrayList<String>();
                                path_carousel = new ArrayList<String>();

                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    id_carousel.add(object.getString("target_url"));
                                    title_carousel.add(object.getString("top_text"));
                                    desc_carousel.add(object.getString("description"));
                                    path_carousel.add(object.getString("image_path"));
                                }

                                // A fresh adapter is built on each load. autoScroll must come
                                // after this assignment because its ticks read horizontalAdapter.
                                // getBooks is requested only once the carousel has succeeded, so a
                                // carousel failure leaves the book lists unloaded.
                                horizontalAdapter = new HorizontalAdapter(mFirebaseAnalytics, MainActivity.this,
                                        getResources().getString(R.string.url_images), id_carousel,
                                        title_carousel, desc_carousel,path_carousel);
                                horizontal_recyclerview.setAdapter(horizontalAdapter);
                                horizontal_recyclerview.setLayoutManager(horizontalLayoutManager);
                                autoScroll();
                                getBooks();

                            } catch (Exception er) {
                                // Any exception, from storage, parsing or view setup, swaps
                                // progress for the message view showing the exception text. A
                                // retry then starts again at getCarousel.
                                progress.setVisibility(View.GONE);
                                responsemsgview.setVisibility(View.VISIBLE);
                                responsetextview.setText(er.toString());
                            }
                        } else {
                            progress.setVisibility(View.GONE);
                            responsemsgview.setVisibility(View.VISIBLE);
                            responsetextview.setText(Response);
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // handle error
                        progress.setVisibility(View.GONE);
                        // Request failures show the generic network message and none of the
                        // error's details.
                        responsemsgview.setVisibility(View.VISIBLE);
                        responsetextview.setText(getResources().getString(R.string.network));
                    }
                });
    }

    /**
     * Does the same parsing and setup as the success path of getCarousel, but reads the cached
     * file and makes no network call. It then moves on to offlineFilesBooks, which reads the books
     * cache.
     */
    public void offlineFilesCarousel() {
        try {

            // If the read fails or the contents are not a JSON array, the catch below shows the
            // exception text.
            String response = MyResources.getFileContents(carousel, getApplicationContext());

            JSONArray array = new JSONArray(response);
            id_carousel = new ArrayList<String>();
            desc_carousel = new ArrayList<String>();
            title_carousel = new ArrayList<String>();
            path_carousel = new ArrayList<String>();

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                id_carousel.add(object.getString("target_url"));
                title_carousel.add(object.getString("top_text"));
                desc_carousel.add(object.getString("description"));
                path_carousel.add(object.getString("image_path"));
            }

            horizontalAdapter = new HorizontalAdapter(mFirebaseAnalytics, MainActivity.this,
                    getResources().getString(R.string.url_images), id_carousel,
                    title_carousel, desc_carousel,path_carousel);
            horizontal_recyclerview.setAdapter(horizontalAdapter);
            horizontal_recyclerview.setLayoutManager(horizontalLayoutManager);
            autoScroll();
            offlineFilesBooks();

        } catch (Exception er) {
            progress.setVisibility(View.GONE);
            responsemsgview.setVisibility(View.VISIBLE);
            responsetextview.setText(er.toString());
        }


    }

    /**
     * The second stage of the network chain, started only from a successful getCarousel. It posts
     * maincontent=maincontent and, on a JSON reply, caches the reply under the books file name. It
     * then sorts the entries into six lists and reveals the scroll view.
     */
    public void getBooks() {
        AndroidNetworking.post(getResources().getString(R.string.url) + "getdata.php")
                .addBodyParameter("maincontent", "maincontent")
                .setTag("maincontent")
                .setPriority(Priority.IMMEDIATE)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String Response) {
                        //Store the database of books

                        if (MyResources.isJson(Response)) {
                            try {
                                if (MyResources.checkFileExistence(getApplicationContext(), books) == true) {
                                    MyResources.deleteFile(books, getApplicationContext());
                                    MyResources.storeFile(books, Response, getApplicationContext());
                                } else {
                                    MyResources.storeFile(books, Response, getApplicationContext());
                                }


                                // All eighteen lists are recreated here, so a reload never adds to
                                // data from an earlier load.
                                JSONArray array = new JSONArray(Response);
                                id = new ArrayList<String>();
                                title = new ArrayList<String>();
                                path = new ArrayList<String>();

                                id_popular = new ArrayList<>();
                                title_popular = new ArrayList<>();
                                path_popular = new ArrayList<>();

                                id_newrelease = new ArrayList<>();
                                title_newrelease = new ArrayList<>();
                                path_newrelease = new ArrayList<>();

                                id_swahili = new ArrayList<>();
                                title_swahili = new ArrayList<>();
                                path_swahili = new ArrayList<>();

                                id_sheng = new ArrayList<>();
                                title_sheng = new ArrayList<>();
                                path_sheng = new ArrayList<>();

                                id_singleissue = new ArrayList<>();
                                title_singleissue = new ArrayList<>();
                                path_singleissue = new ArrayList<>();

                                // An entry can land in several lists. For example, index 2 with
                                // previous 0, next 7, adminrating 0 and language "SWAHILI" goes to
                                // popular, Swahili (the match ignores case), series and new
                                // releases, but not single issue. An entry whose previous is not 0
                                // reaches only new releases, and only when i is 0 to 5.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    // getInt throws if previous, adminrating or next is missing or
                                    // not a number, and getString throws if language is missing.
                                    // Either one aborts the whole load into the catch.
                                    if (object.getInt("previous") == 0 && object.getInt("adminrating") == 0) {
                                        id_popular.add(object.getString("id"));
                                        title_popular.add(object.getString("title"));
                                        path_popular.add(object.getString("image_path"));
                                    }

                                    if (object.getInt("previous") == 0 && object.getString("language").equalsIgnoreCase("Swahili")) {
                                        id_swahili.add(object.getString("id"));
                                        title_swahili.add(object.getString("title"));
                                        path_swahili.add(object.getString("image_path"));
                                    }
                                    if (object.getInt("previous") == 0 && object.getString("language").equalsIgnoreCase("Sheng")) {
                                        id_sheng.add(object.getString("id"));
                                        title_sheng.add(object.getString("title"));
                                        path_sheng.add(object.getString("image_path"));
                                    }

                                    if (object.getInt("previous") == 0 && object.getInt("next") != 0) {
                                        id.add(object.getString("id"));
                                        title.add(object.getString("title"));
                                        path.add(object.getString("image_path"));
                                    }

                                    if (object.getInt("previous") == 0 && object.getInt("next") == 0) {
                                        id_singleissue.add(object.getString("id"));
                                        title_singleissue.add(object.getString("title"));
                                        path_singleissue.add(object.getString("image_path"));
                                    }

                                    // Array order alone decides new releases: the first six
                                    // entries, i = 0 to 5, with no other filter.
                                    if (i <= 5) {
                                        id_newrelease.add(object.getString("id"));
                                        title_newrelease.add(object.getString("title"));
                                        path_newrelease.add(object.getString("image_path"));
                                    }
                                }


                                // Each list gets its own MainAdapter with the same image base URL.
                                // The three lists of a group go in together and share indexes.
                                recyclerView.setAdapter(new MainAdapter(mFirebaseAnalytics, MainActivity.this,
                                        getResources().getString(R.string.url_images), id_newrelease,
                                        title_newrelease, path_newrelease));
                                popular_recyclerview.setAdapter(new MainAdapter(mFirebaseAnalytics, MainActivity.this,
                                        getResources().getString(R.string.url_images), id_popular,
                                        title_popular, path_popular));
                                series_recyclerview.setAdapter(new MainAdapter(mFirebaseAnalytics, MainActivity.this,
                                        getResources().getString(R.string.url_images), id,
                                        title, path));
                                singleissue_recyclerview.setAdapter(new MainAdapter(mFirebaseAnalytics, MainActivity.this,
                                        getResources().getString(R.string.url_images), id_singleissue,
                                        title_singleissue, path_singleissue));
                                swahili_recyclerview.setAdapter(new MainAdapter(mFirebaseAnalytics, MainActivity.this,
                                        getResources().getString(R.string.url_images), id_swahili,
                                        title_swahili, path_swahili));
                                sheng_recyclerview.setAdapter(new MainAdapter(mFirebaseAnalytics, MainActivity.this,
                                        getResources().getString(R.string.url_images), id_sheng,
                                        title_sheng, path_sheng));

                                // Runs after all six adapters exist, so the snap helpers attach to
                                // filled lists.
                                setLayoutManager();


                                // The content is revealed only after a full success. Any earlier
                                // throw leaves the scroll view as it was and shows the message
                                // view instead.
                                progress.setVisibility(View.GONE);
                                nestedScrollView.setVisibility(View.VISIBLE);


                            } catch (Exception er) {
                                progress.setVisibility(View.GONE);
                                responsemsgview.setVisibility(View.VISIBLE);
                                responsetextview.setText(er.toString());
                            }
                        } else {
                            progress.setVisibility(View.GONE);
                            responsemsgview.setVisibility(View.VISIBLE);
                            responsetextview.setText(Response);
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // handle error
                        progress.setVisibility(View.GONE);
                        responsemsgview.setVisibility(View.VISIBLE);
                        responsetextview.setText(getResources().getString(R.string.network));
                    }
                });
    }

    /**
     * The offline counterpart of the success path in getBooks, fed from the cached books file. It
     * is reached only through offlineFilesCarousel, after the carousel adapter and its scroll loop
     * are already running.
     */
    public void offlineFilesBooks() {
        try {

            // If this read or the parse fails, the cached carousel keeps scrolling while the
            // message view shows the error.
            String response = MyResources.getFileContents(books, getApplicationContext());

            JSONArray array = new JSONArray(response);
            id = new ArrayList<String>();
            title = new ArrayList<String>();
            path = new ArrayList<String>();

            id_popular = new ArrayList<>();
            title_popular = new ArrayList<>();
            path_popular = new ArrayList<>();

            id_newrelease = new ArrayList<>();
            title_newrelease = new ArrayList<>();
            path_newrelease = new ArrayList<>();

            id_swahili = new ArrayList<>();
            title_swahili = new ArrayList<>();
            path_swahili = new ArrayList<>();

            id_sheng = new ArrayList<>();
            title_sheng = new ArrayList<>();
            path_sheng = new ArrayList<>();

            id_singleissue = new ArrayList<>();
            title_singleissue = new ArrayList<>();
            path_singleissue = new ArrayList<>();

            // Uses the same sorting rules as getBooks: previous 0 is required for every list
            // except new releases, which takes indexes 0 to 5.
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);

                if (object.getInt("previous") == 0 && object.getInt("adminrating") == 0) {
                    id_popular.add(object.getString("id"));
                    title_popular.add(object.getString("title"));
                    path_popular.add(object.getString("image_path"));
                }

                if (object.getInt("previous") == 0 && object.getString("language").equalsIgnoreCase("Swahili")) {
                    id_swahili.add(object.getString("id"));
                    title_swahili.add(object.getString("title"));
                    path_swahili.add(object.getString("image_path"));
                }

                if (object.getInt("previous") == 0 && object.getString("language").equalsIgnoreCase("Sheng")) {
                    id_sheng.add(object.getString("id"));
                    title_sheng.add(object.getString("title"));
                    path_sheng.add(object.getString("image_path"));
                }

                if (object.getInt("previous") == 0 && object.getInt("next") != 0) {
                    id.add(object.getString("id"));
                    title.add(object.getString("title"));
                    path.add(object.getString("image_path"));
                }

                if (object.getInt("previous") == 0 && object.getInt("next") == 0) {
                    id_singleissue.add(object.getString("id"));
                    title_singleissue.add(object.getString("title"));
                    path_singleissue.add(object.getString("image_path"));
                }

                if (i <= 5) {
                    id_newrelease.add(object.getString("id"));
                    title_newrelease.add(object.getString("title"));
                    path_newrelease.add(object.getString("image_path"));
                }
            }

            // Uses the same six adapters as getBooks, each one built from a group of parallel
            // lists.
            recyclerView.setAdapter(new MainAdapter(mFirebaseAnalytics, MainActivity.this,
                    getResources().getString(R.string.url_images), id_newrelease,
                    title_newrelease, path_newrelease));
            popular_recyclerview.setAdapter(new MainAdapter(mFirebaseAnalytics, MainActivity.this,
                    getResources().getString(R.string.url_images), id_popular,
                    title_popular, path_popular));
            series_recyclerview.setAdapter(new MainAdapter(mFirebaseAnalytics, MainActivity.this,
                    getResources().getString(R.string.url_images), id,
                    title, path));
            singleissue_recyclerview.setAdapter(new MainAdapter(mFirebaseAnalytics, MainActivity.this,
                    getResources().getString(R.string.url_images), id_singleissue,
                    title_singleissue, path_singleissue));
            swahili_recyclerview.setAdapter(new MainAdapter(mFirebaseAnalytics, MainActivity.this,
                    getResources().getString(R.string.url_images), id_swahili,
                    title_swahili, path_swahili));
            sheng_recyclerview.setAdapter(new MainAdapter(mFirebaseAnalytics, MainActivity.this,
                    getResources().getString(R.string.url_images), id_sheng,
                    title_sheng, path_sheng));

            // Layout managers and snap helpers are set after the adapters, just as in getBooks.
            setLayoutManager();


            // Reached only when every step above succeeded. This hides progress and shows the
            // content.
            progress.setVisibility(View.GONE);
            nestedScrollView.setVisibility(View.VISIBLE);

        } catch (Exception er) {
            progress.setVisibility(View.GONE);
            responsemsgview.setVisibility(View.VISIBLE);
            responsetextview.setText(er.toString());
        }
    }
}
