/*
 * Shows search results for the query passed in the launching intent as a grid. After a
 * connectivity check, getBooks posts the query to the server's search endpoint. The reply, a JSON
 * array of objects with id, title and image_path, is split into three parallel lists that feed a
 * MainAdapter. setLayoutManager then picks the column count from a screen-size string resource and
 * the current orientation. A progress layout, the recycler view and a message layout with a retry
 * button share the screen, and every outcome hides progress and shows either the results or the
 * message.
 */
package com.valririx.comics;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Display;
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

public class SearchActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    LinearLayout progress,responsemsgview;
    TextView responsetextview;
    Button retrybtn;
    /**
     * query comes from the intent extra and serves as both the toolbar title and the POST
     * parameter; books is loaded but not read anywhere here.
     */
    String query,books;
    MainAdapter mainAdapter;
    /**
     * Parallel lists: position i in id, title and path describes the same search result.
     */
    ArrayList<String> id,title,path;
    Toolbar toolbar;
    FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchlayout);

        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.searchrecyclerview);
        progress = findViewById(R.id.progressBarlist);
        responsemsgview = findViewById(R.id.responsemsgview);
        responsetextview = findViewById(R.id.responsetextView);
        retrybtn = findViewById(R.id.retrybutton);
        books = getResources().getString(R.string.books);

        // With no "query" extra this is null, so the title and the request parameter are null too.
        query = getIntent().getStringExtra("query");

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(query);


        // Progress is shown before the request starts; when offline the request is skipped and
        // only the network message appears.
        if(MyResources.checkConnection(getApplicationContext())) {
            progress.setVisibility(View.VISIBLE);
            getBooks();
        }else {
            responsemsgview.setVisibility(View.VISIBLE);
            responsetextview.setText(getResources().getString(R.string.network));
        }


        // Retry does nothing while still offline, so the message stays visible until a check
        // succeeds.
        retrybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(MyResources.checkConnection(view.getContext())) {
                    responsemsgview.setVisibility(View.GONE);
                    progress.setVisibility(View.VISIBLE);
                    getBooks();
                }
            }
        });


    }

    /**
     * Returns portrait when the display is taller than wide and landscape otherwise; a square
     * display counts as landscape. Example: 1080x1920 gives portrait.
     */
    public int getScreenOrientation()
    {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        if(size.x < size.y){
            return Configuration.ORIENTATION_PORTRAIT;
        }else{
            return Configuration.ORIENTATION_LANDSCAPE;
        }
    }

    /**
     * Column counts: "medium" gives 3 in portrait and 4 in landscape, "big" always gives 4, and
     * any other value gives 2 in portrait and 3 in landscape. For example, a 1080x1920 display
     * with another value is portrait, so 2 columns.
     */
    public void setLayoutManager()
    {
        if (getApplicationContext().getResources().getString(R.string.screen).equalsIgnoreCase("medium")) {

            if(getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
            }else {
                recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
            }




        } else if (getApplicationContext().getResources().getString(R.string.screen).equalsIgnoreCase("big")) {

            recyclerView.setLayoutManager(new GridLayoutManager(this, 4));


        }else {

            if(getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
            }else {
                recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
            }

        }
    }

    public void getBooks()
    {
        // The search is a form-encoded POST to the configured base URL plus "search.php", tagged
        // "search".
        AndroidNetworking.post(getResources().getString(R.string.url) + "search.php")
                .addBodyParameter("query",query)
                .setTag("search")
                .setPriority(Priority.IMMEDIATE)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        // A reply that fails the JSON check is shown verbatim in the message view
                        // instead of the results.
                        if(MyResources.isJson(response)) {
                            try {
                                JSONArray results = new JSONArray(response);

                                // The lists are rebuilt on each reply, so a retry replaces earlier
                                // results rather than appending to them.
                                id = new ArrayList<>();
                                title = new ArrayList<>();
                                path = new ArrayList<>();

                                for (int i = 0 ; i < results.length(); i++) {
                                    JSONObject item = results.getJSONObject(i);
                                    // getString throws when a key is missing, which abandons the
                                    // whole result set and drops into the catch below.
                                    id.add(item.getString("id"));
                                    title.add(item.getString("title"));
                                    path.add(item.getString("image_path"));
                                }

                                mainAdapter = new MainAdapter(mFirebaseAnalytics,SearchActivity.this,getResources().getString(R.string.url_images),id,title,path);
                                recyclerView.setAdapter(mainAdapter);

                                // The orientation is read when the reply arrives, so the column
                                // count reflects the screen at that moment.
                                setLayoutManager();

                                progress.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);

                            }  catch (Exception ex) {
                                progress.setVisibility(View.GONE);
                                responsemsgview.setVisibility(View.VISIBLE);
                                // The exception's text is shown to the user as the error message.
                                responsetextview.setText(ex.toString());
                            }
                        }else {
                            progress.setVisibility(View.GONE);
                            responsemsgview.setVisibility(View.VISIBLE);
                            responsetextview.setText(response);
                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        // A request failure shows the same network message as the offline case,
                        // with retry available.
                        progress.setVisibility(View.GONE);
                        responsemsgview.setVisibility(View.VISIBLE);
                        responsetextview.setText(getResources().getString(R.string.network));
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so all menu selections are consumed here; only the home
        // button closes the screen.
        return true;
    }
}
