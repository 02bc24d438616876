/*
 * Lists the comics the user has downloaded. It needs a JSON book list, and it reads the cached
 * booklist file whenever that file exists, online or not. The server is asked through getBooks
 * only when the file is missing and a connection is available. Both paths keep only entries that
 * isComicDownloaded accepts and hand them to MyDownloadsAdapter in a grid sized by
 * setLayoutManager. The retry button repeats the same decision as onCreate, and failures appear as
 * text in the message view.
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
import org.json.JSONException;
import org.json.JSONObject;

public class MyDownloads extends AppCompatActivity {

    /**
     * Rebuilt from scratch on each load. Index i across id, title and path describes one
     * downloaded book.
     */
    ArrayList<String> title;
    ArrayList<String> id;
    ArrayList<String> path;

    MyDownloadsAdapter mainAdapter;
    RecyclerView recyclerView;
    Toolbar toolbar;
    LinearLayout progress;
    LinearLayout responsemsgview;
    TextView responsetextview;
    Button retrybtn;

    String books;
    /**
     * Name of the cached book-list file, taken from a string resource. It is used with the
     * MyResources file helpers.
     */
    String bookids;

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
        bookids = getResources().getString(R.string.booklist);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        getSupportActionBar().setTitle(getResources().getString(R.string.mydownloads));

        // In both branches an existing cached list wins. Connectivity only decides, when no file
        // exists, between fetching and showing the network message. While the file exists the list
        // is never refreshed from the server here.
        if (MyResources.checkConnection(getApplicationContext()))
        {
            progress.setVisibility(View.VISIBLE);

            if(MyResources.checkFileExistence(getApplicationContext(),bookids))
            {
                String bookcontent = MyResources.getFileContents(bookids,getApplicationContext());
                getBooksOffline(bookcontent);
            }
            else
            {
                getBooks();
            }

        } else {

            if(MyResources.checkFileExistence(getApplicationContext(),bookids))
            {
                String bookcontent = MyResources.getFileContents(bookids,getApplicationContext());
                getBooksOffline(bookcontent);
            }
            else
            {
                responsemsgview.setVisibility(View.VISIBLE);
                responsetextview.setText(getResources().getString(R.string.network));
            }
        }

        // Hides the old message and shows progress, then reruns the onCreate choice. The
        // connection is checked anew on each tap.
        retrybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                responsemsgview.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);

                if (MyResources.checkConnection(v.getContext()))
                {
                    if(MyResources.checkFileExistence(getApplicationContext(),bookids))
                    {
                        String bookcontent = MyResources.getFileContents(bookids,getApplicationContext());
                        getBooksOffline(bookcontent);
                    }
                    else
                    {
                        getBooks();
                    }
                } else {

                    if(MyResources.checkFileExistence(getApplicationContext(),bookids))
                    {
                        String bookcontent = MyResources.getFileContents(bookids,getApplicationContext());
                        getBooksOffline(bookcontent);
                    }
                    else
                    {
                        responsemsgview.setVisibility(View.VISIBLE);
                        responsetextview.setText(getResources().getString(R.string.network));
                    }
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so all menu selections count as handled, not just Home.
        return true;
    }

    /**
     * Compares the current display width with its height. For example, 1080x1920 gives portrait. A
     * square display counts as landscape.
     */
    public int getScreenOrientation() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        if (size.x < size.y) return Configuration.ORIENTATION_PORTRAIT;
        else return Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Picks grid columns from the "screen" string resource and orientation. "medium" gives 3 in
     * portrait and 4 in landscape, "big" always gives 4, and any other value gives 2 in portrait
     * and 3 in landscape.
     */
    public void setLayoutManager()
    {
        if(getApplicationContext().getResources().getString(R.string.screen).equalsIgnoreCase("medium"))
        {
            if (this.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT)
            {
                recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
            }
            else
            {
                recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
            }
        }
        else if(getApplicationContext().getResources().getString(R.string.screen).equalsIgnoreCase("big"))
        {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        }
        else
        {
            if (this.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT)
            {
                recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
            }
            else
            {
                recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
            }
        }
    }

    /**
     * A book counts as downloaded only if its file, named app_name + "-" + id, exists and its last
     * page's stored value matches. Example: a last path of "images/pages/12/5.jpg" gives key
     * "12_5", and the stored value must equal "12_5.jpg", ignoring case. An empty array makes
     * getJSONObject(-1) throw a JSONException, which shows a toast and returns false.
     */
    public boolean isComicDownloaded(String id)
    {
        if(MyResources.checkFileExistence(getApplicationContext(),getResources().getString(R.string.app_name)+"-"+id))
        {
            String bookcontent = MyResources.getFileContents(getResources().getString(R.string.app_name)+"-"+id,getApplicationContext());

            try
            {
                JSONArray jsonArray = new JSONArray(bookcontent);
                JSONObject jsonObject = jsonArray.getJSONObject(jsonArray.length()-1);
                String imagepath = jsonObject.getString("path");
                // The key strips the page folder prefix, turns slashes into underscores and drops
                // ".jpg". The comparison below keeps the extension.
                String key = imagepath.replace("images/pages/","").replace("/","_").replace(".jpg","").trim();

                String value = MyResources.getValue(getApplicationContext(), key);

                // the stored value keeps the file extension, the key does not
                if(value.equalsIgnoreCase(imagepath.replace("images/pages/","").replace("/","_").trim()))
                {
                    return true;
                }
                else {
                    return false;
                }
            }
            catch (JSONException e)
            {
                MyResources.showToast(getApplicationContext(),e.toString());
                return false;
            }
        }
        return false;
    }

    /**
     * Parses cached list text and shows the downloaded subset. Any exception, including malformed
     * JSON, replaces the list with the exception text. Unlike getBooks, this path leaves the
     * cached file in place.
     */
    public void getBooksOffline(String response)
    {
        try {
            JSONArray jsonArray = new JSONArray(response);

            id = new ArrayList<>();
            title = new ArrayList<>();
            path = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                // Each entry needs "id", "title" and "image_path". A missing key throws and aborts
                // the whole list, not just that entry.
                if(isComicDownloaded(jsonObject.getString("id")))
                {
                    id.add(jsonObject.getString("id"));
                    title.add(jsonObject.getString("title"));
                    path.add(jsonObject.getString("image_path"));
                }
            }

            // An empty result, whether no entries or none downloaded, shows the "no downloads"
            // text instead of the grid.
            if(id.size() > 0) {

                mainAdapter = new MyDownloadsAdapter(mFirebaseAnalytics,MyDownloads.this,getResources().getString(R.string.url_images), id, title, path);
                recyclerView.setAdapter(mainAdapter);
                setLayoutManager();

                progress.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
            else {
                progress.setVisibility(View.GONE);
                responsemsgview.setVisibility(View.VISIBLE);
                responsetextview.setText(getResources().getString(R.string.nodownloads));
            }

        }
        catch (Exception e)
        {
            progress.setVisibility(View.GONE);
            responsemsgview.setVisibility(View.VISIBLE);
            responsetextview.setText(e.toString());
        }
    }

    /**
     * Sends a form POST with downloads=downloads to the "url" resource + "getdownloadedbooks.php".
     * The reply arrives in the listener below, on either onResponse or onError.
     */
    public void getBooks()
    {
        // A valid response always ends up stored as the booklist file. Later opens read that file
        // instead of calling the server. A reply that fails to parse is deleted again.
        AndroidNetworking.post(getResources().getString(R.string.url) + "getdownloadedbooks.php")
                .addBodyParameter("downloads","downloads")
                .setTag("downloads")
                .setPriority(Priority.IMMEDIATE)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        // A body that MyResources.isJson rejects is shown verbatim as the message,
                        // and nothing is cached.
                        if (MyResources.isJson(response)){
                            try {

                                if(MyResources.checkFileExistence(
                                        getApplicationContext(),
                                        bookids
                                ))
                                {
                                    // The old file is removed before storing, so the cache holds
                                    // only the newest reply rather than adding to the old one.
                                    MyResources.deleteFile(bookids, getApplicationContext());
                                    MyResources.storeFile(bookids, response, getApplicationContext());
                                }
                                else
                                {
                                    MyResources.storeFile(bookids, response, getApplicationContext());
                                }

                                // Parsing happens after the reply is stored. If it fails, the
                                // catch below deletes that just-stored file.
                                JSONArray jsonArray = new JSONArray(response);

                                id = new ArrayList<>();
                                title = new ArrayList<>();
                                path = new ArrayList<>();

                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    if(isComicDownloaded(jsonObject.getString("id")))
                                    {
                                        id.add(jsonObject.getString("id"));
                                        title.add(jsonObject.getString("title"));
                                        path.add(jsonObject.getString("image_path"));
                                    }
                                }

                                if(id.size() > 0) {

                                    mainAdapter = new MyDownloadsAdapter(mFirebaseAnalytics,MyDownloads.this,getResources().getString(R.string.url_images), id, title, path);
                                    recyclerView.setAdapter(mainAdapter);
                                    setLayoutManager();

                                    progress.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                }
                                else {
                                    progress.setVisibility(View.GONE);
                                    responsemsgview.setVisibility(View.VISIBLE);
                                    responsetextview.setText(getResources().getString(R.string.nodownloads));
                                }

                            }
                            catch (Exception e)
                            {
                                // Deleting the file means the next open fetches again instead of
                                // reading a list that cannot be used.
                                MyResources.deleteFile(bookids, getApplicationContext());
                                progress.setVisibility(View.GONE);
                                responsemsgview.setVisibility(View.VISIBLE);
                                responsetextview.setText(e.toString());
                            }
                        }
                        else
                        {
                            progress.setVisibility(View.GONE);
                            responsemsgview.setVisibility(View.VISIBLE);
                            responsetextview.setText(response);
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // A network failure shows the generic network text and leaves any cache
                        // untouched.
                        progress.setVisibility(View.GONE);
                        responsemsgview.setVisibility(View.VISIBLE);
                        responsetextview.setText(getResources().getString(R.string.network));
                    }
                });
    }
}
