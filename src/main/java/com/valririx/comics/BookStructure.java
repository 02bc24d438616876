/*
 * Shows the detail screen for one comic book, chosen by the "id" extra, and fills it from a
 * locally stored JSON list of books rather than from the network. getDetailsMore finds the
 * matching entry, fills the text views and the cover and preview images, and stores the title,
 * share path and neighbouring book ids in fields that the click listeners read later. The read
 * button goes through bookPages, which uses the book's stored page list if it exists, or else
 * fetches and stores that list first, and then opens ReadActivity. Downloading is handed to
 * BookDownloadService, and isComicDownloaded checks stored values to decide whether the download
 * button stays visible.
 */
package com.valririx.comics;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookStructure extends AppCompatActivity {
    ImageButton download_btn,left_btn,right_btn;
    ImageView bookimage,bookpreview;
    Toolbar toolbar;
    RatingBar rating;
    LinearLayout progress,responsemsgview;
    Button retrybtn,readbutton;
    /**
     * next and previous hold the neighbouring book ids as strings, where "0" means there is none.
     * title and send_path are set by getDetailsMore and read later by the download and share
     * actions, so they stay null until a matching entry has been found.
     */
    String next,previous,title,send_path,book_id,json_response;
    FirebaseAnalytics mFirebaseAnalytics;

    TextView responsetextview,progressTextView,ratinguserstv,booktitletv,createdbytv,designtv,booksynopsis,publishertv,pagecounttv,languagetv,ageratingtv,printreleasetv,digitalreleasetv,copyrighttv,colormodetv;
    LinearLayout credits_layout;
    LinearLayout centered_content;
    ScrollView scrollView;
    AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.readbook);
        Intent intent = getIntent();
        // book_id goes into Integer.parseInt in getDetailsMore and into the local file name
        // "<app_name>-<id>", so a missing or non-numeric id sends the details load into its error
        // view.
        book_id = intent.getStringExtra("id");

        //Reading the stored list of books
        json_response = MyResources.getFileContents(getResources().getString(R.string.books),getApplicationContext());

        //Defining the toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        //Initializing Mobile Ads and Firebase Analytics for the current context
        MobileAds.initialize(this,getResources().getString(R.string.admob_app_id));
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mAdView = findViewById(R.id.adView);


        //Defining the Advertisement
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        //Defining the certain attributes of the interface
        booksynopsis = findViewById(R.id.booksynopsistv);
        ratinguserstv = findViewById(R.id.ratinguserstv);

        booktitletv = findViewById(R.id.booktitletv);
        createdbytv = findViewById(R.id.createdbytv);
        designtv = findViewById(R.id.designtv);
        publishertv = findViewById(R.id.publishertv);
        pagecounttv = findViewById(R.id.pagecounttv);
        languagetv = findViewById(R.id.languagetv);
        colormodetv = findViewById(R.id.colormodetv);
        ageratingtv = findViewById(R.id.ageratingtv);
        printreleasetv = findViewById(R.id.printingreleasetv);
        digitalreleasetv = findViewById(R.id.digitalreleasetv);
        copyrighttv = findViewById(R.id.copyrighttv);

        scrollView = findViewById(R.id.scrollcontent);
        centered_content = findViewById(R.id.centered_content);
        credits_layout = findViewById(R.id.creditslayout);

        bookimage = findViewById(R.id.bookimage);
        bookpreview = findViewById(R.id.bookpreview);

        rating = findViewById(R.id.rating);

        progress = findViewById(R.id.progressBarlist);
        responsemsgview = findViewById(R.id.responsemsgview);

        responsetextview = findViewById(R.id.responsetextView);
        progressTextView = findViewById(R.id.progresstextView);

        retrybtn = findViewById(R.id.retrybutton);

        left_btn = findViewById(R.id.left_round_btn);
        right_btn = findViewById(R.id.right_round_btn);
        download_btn = findViewById(R.id.downwload_btn);

        readbutton = findViewById(R.id.readbutton);

        // A book whose last page is already stored needs no download button.
        if(isComicDownloaded()==true){
            download_btn.setVisibility(View.GONE);
        }

        // Reading is allowed online, or offline once this book's page list file exists; bookPages
        // then decides whether to use the local list or fetch it.
        readbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Let us bring the book, when the button is clicked
                if(MyResources.checkConnection(getApplicationContext())==true){
                    bookPages();
                }else if(MyResources.checkFileExistence(getApplicationContext(),getResources().getString(R.string.app_name)+"-"+book_id)==true){
                    bookPages();
                }else{
                    MyResources.showToast(getApplicationContext(),getResources().getString(R.string.network));
                }
            }
        });



        // Both branches read from the stored list loaded above, so the details appear with or
        // without a connection.
        if(MyResources.checkConnection(getApplicationContext())==true){
           progress.setVisibility(View.VISIBLE);
            getDetailsOffline();//initially
        }else{
            progress.setVisibility(View.VISIBLE);
            getDetailsOffline();
        }

        retrybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry button only acts when there is a connection; taps while offline do
                // nothing.
                if(MyResources.checkConnection(v.getContext())==true){
                    responsemsgview.setVisibility(View.GONE);
                    progress.setVisibility(View.VISIBLE);
                    // The stored list may have been refreshed since this screen opened.
                    json_response = MyResources.getFileContents(getResources().getString(R.string.books),getApplicationContext());
                    getDetailsOffline();
                }
            }
        });



        download_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isComicDownloaded()==true){
                    MyResources.showToast(getApplicationContext(),getResources().getString(R.string.alreadydownloaded));
                }else if(MyResources.checkConnection(getApplicationContext())==true){
                    MyResources.showToast(getApplicationContext(),getResources().getString(R.string.begindownloading));
                    Intent intent = new Intent(getApplicationContext(), BookDownloadService.class);
                    intent.putExtra("id",book_id);
                    intent.putExtra("title",title);
                    // The download runs in the service. The button is hidden at once so it cannot
                    // be tapped again, and onResume keeps it hidden once isComicDownloaded reports
                    // the book complete.
                    startService(intent);
                    download_btn.setVisibility(View.GONE);
                }else{
                    MyResources.showToast(getApplicationContext(),getResources().getString(R.string.network));
                }
            }
        });


        // Opens the next book in a fresh instance of this screen and finishes this one, so moving
        // between books does not pile up screens on the back stack.
        right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent bookintent = new Intent(getApplicationContext(), BookStructure.class);
                bookintent.putExtra("id", next);
                startActivity(bookintent);
                finish();
            }
        });

        // Same as the right button but for previous. Both buttons read ids set by getDetailsMore
        // and are only made visible when that id is not "0".
        left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent bookintent = new Intent(getApplicationContext(), BookStructure.class);
                bookintent.putExtra("id", previous);
                startActivity(bookintent);
                finish();
            }
        });

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            // A failed ad load shows its raw numeric error code as a toast.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                MyResources.showToast(getApplicationContext(),String.valueOf(errorCode));
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // BookDownloadService can finish while this screen is in the background, so the downloaded
        // state is checked again each time the screen returns.
        if(isComicDownloaded()==true){
            download_btn.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tag matches the page-list request started by bookPages, so a request still pending
        // when the screen closes is cancelled.
        if(AndroidNetworking.isRequestRunning("get book")){
            AndroidNetworking.cancel("get book");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.share_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            case R.id.share:
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                // The link is urlhome + "comics/" + send_path + "/". For example, send_path "foo"
                // gives "<urlhome>comics/foo/".
                sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.urlhome)+"comics/"+send_path+"/");
                sharingIntent.setType("text/plain");
                startActivity(sharingIntent);
                break;
        }
        // The result comes from the superclass even for items handled above.
        return super.onOptionsItemSelected(item);
    }

//Getting details of the book
    public void getDetailsOffline(){
        //This is when get the details of the book
        getDetailsMore();
    }



    /**
     * Shortens a rating count for display. "2500" becomes "2.5K", "1500000" becomes "1.5M" and
     * "1000000" becomes "1.0M" because a double is concatenated. "1000" and anything smaller come
     * back unchanged. A non-numeric string throws NumberFormatException.
     */
    public String totalRating(String value){
        double numericValue = Double.parseDouble(value);
        if(numericValue > 1000 && numericValue < 1000000){
            value =numericValue/1000+"K";
        }else if(numericValue >=1000000){
            value = numericValue/1000000+"M";
        }
        return value;
    }

    /**
     * Fills the screen from json_response, which is expected to be a JSON array of book objects.
     * Any exception is routed to the error view, which offers the retry button.
     */
    public void getDetailsMore(){
        try{
            JSONArray array = new JSONArray(json_response);
            int length = array.length();
            // This local String shadows the TextView field of the same name, which is why the
            // field is reached as this.booksynopsis below.
            String booksynopsis = null;
            String createdby = null;
            String design = null;
            String previewurl = null;
            // Linear scan that stops at the first entry whose numeric id equals book_id.
            for(int i =0; i<length;i++){
                JSONObject object = array.getJSONObject(i);
                int id = object.getInt("id");
                if(id == Integer.parseInt(book_id)){
                    title = object.getString("title");
                    getSupportActionBar().setTitle(title);

                    String imagepath = object.getString("image_path");
                    // Reduces the image path to the slug used in the share link. For example,
                    // "images/optimized/foo.jpg" gives "foo".
                    send_path =imagepath.replace("images/optimized/","").replace(".jpg","").trim();

                    Picasso.get()
                            .load(getResources().getString(R.string.url_images)+imagepath)
                            .placeholder(R.drawable.mainbookload)
                            .error(R.drawable.mainbookerror)
                            .into(bookimage);

                    // The first page's path, loaded below relative to url_images like the cover.
                    previewurl = object.getString("page1");

                    booktitletv.setText(title);
                     ratinguserstv.setText("("+totalRating(object.getString("totalrating"))+")");
                     // getInt truncates a fractional average, so 3.7 shows as 3 stars.
                     rating.setRating(object.getInt("avgrating"));

                    //Credits and release details
                    createdby = object.getString("createdby");
                    design = object.getString("design");
                    publishertv.setText(object.getString("publisher"));
                    digitalreleasetv.setText(object.getString("digital_release"));
                    printreleasetv.setText(object.getString("print_release"));
                    colormodetv.setText(object.getString("colormode"));
                    booksynopsis = object.getString("description");

                    //Content summary
                    pagecounttv.setText(object.getString("pagecount"));
                    languagetv.setText(object.getString("language"));
                    ageratingtv.setText(object.getString("agerating"));

                    copyrighttv.setText("©"+object.getString("copyright"));

                    next = object.getString("next");
                    previous = object.getString("previous");

                    break;
                }
            }


            // The flag form of Html.fromHtml exists only from API 24 (N); older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                this.booksynopsis.setText(Html.fromHtml("<p align = 'justify'>" + booksynopsis + "</p>", Html.FROM_HTML_MODE_LEGACY));
            } else {
                this.booksynopsis.setText(Html.fromHtml("<p align = 'justify'>" + booksynopsis + "</p>"));
            }
            createdbytv.setText(createdby);
            // A design value of "none" means the creator is also credited for design.
            if(design.equalsIgnoreCase("none")){
                designtv.setText(createdby);
            }else{
                designtv.setText(design);
            }

            Picasso.get()
                    .load(getResources().getString(R.string.url_images)+previewurl)
                    .placeholder(R.drawable.mainbookload)
                    .error(R.drawable.mainbookerror)
                    .into(bookpreview);



            //Showing the navigation buttons for the neighbouring books
            if(next.equalsIgnoreCase("0")==false && previous.equalsIgnoreCase("0")==false){
                // A side whose id is "0" is left as the layout set it. With next "5" and previous
                // "0" only the right button is shown; with both "0" neither is made visible here.
                left_btn.setVisibility(View.VISIBLE);
                right_btn.setVisibility(View.VISIBLE);
            }else if(next.equalsIgnoreCase("0")==false && previous.equalsIgnoreCase("0")==true){
                right_btn.setVisibility(View.VISIBLE);
            }else if(previous.equalsIgnoreCase("0")==false && next.equalsIgnoreCase("0")==true){
                left_btn.setVisibility(View.VISIBLE);
            }


            // The content is only revealed after every field has been filled without an exception.
            progress.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            centered_content.setVisibility(View.VISIBLE);
            credits_layout.setVisibility(View.VISIBLE);
        }catch(Exception e){
            //Let us show the error
            progress.setVisibility(View.GONE);
            // Reached on bad JSON, a non-numeric book_id or a missing key. If no entry matches,
            // design is still null and the check above throws, which also lands here. The
            // exception text is shown to the user.
            responsemsgview.setVisibility(View.VISIBLE);
            responsetextview.setText(e.toString());
        }
    }

    //Shows the book content and hides the progress views
    public void showContentLayout(){
        // Used after bookPages finishes, whether it succeeded or failed, to bring back the details
        // that hideContentLayout hid.
        progress.setVisibility(View.GONE);
        progressTextView.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        centered_content.setVisibility(View.VISIBLE);
        credits_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Swaps the details for the progress view while bookPages resolves the page list.
     */
    public void hideContentLayout(){
        scrollView.setVisibility(View.GONE);
        centered_content.setVisibility(View.GONE);
        credits_layout.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
    }


    /**
     * Opens the reader directly when the page list file "<app_name>-<id>" already exists.
     * Otherwise it POSTs the id to getbook.php, stores a JSON reply under that name and then opens
     * the reader.
     */
    public void bookPages(){
        hideContentLayout();
        if(MyResources.checkFileExistence(getApplicationContext(),getResources().getString(R.string.app_name)+"-"+book_id)==true){
            loadreadBook();
        }else{
            AndroidNetworking.post(getResources().getString(R.string.url)+"getbook.php")
                    .addBodyParameter("id",book_id)
                    .setTag("get book")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsString(new StringRequestListener() {
                        @Override
                        public void onResponse(String response) {
                            // Only a JSON reply is stored; any other body is shown as a toast and
                            // nothing is written.
                            if(MyResources.isJson(response)==true){
                                try{
                                    if(MyResources.checkFileExistence(getApplicationContext(),getResources().getString(R.string.app_name)+"-"+book_id)==true){
                                        // An existing file is deleted before storing, so the new
                                        // reply replaces it.
                                        MyResources.deleteFile(getResources().getString(R.string.app_name)+"-"+book_id, getApplicationContext());
                                        MyResources.storeFile(getResources().getString(R.string.app_name)+"-"+book_id,response,getApplicationContext());
                                    }else{
                                        MyResources.storeFile(getResources().getString(R.string.app_name)+"-"+book_id,response,getApplicationContext());
                                    }
                                    loadreadBook();
                                }catch(Exception e){
                                    showContentLayout();
                                    MyResources.showToast(getApplicationContext(),e.toString());
                                }
                            }else{
                                showContentLayout();
                                MyResources.showToast(getApplicationContext(),response);
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // A network failure restores the details and shows the generic network
                            // message.
                            showContentLayout();
                            MyResources.showToast(getApplicationContext(),getResources().getString(R.string.network));
                        }
                    });
        }
    }

    /**
     * The details are restored before ReadActivity starts, so they are visible again when the user
     * comes back. The "title" extra passed is the app_name string.
     */
    public void loadreadBook(){
        showContentLayout();
        Intent readintent = new Intent(getApplicationContext(),ReadActivity.class);
        readintent.putExtra("id",book_id);
        readintent.putExtra("title",getResources().getString(R.string.app_name));
        startActivity(readintent);
    }


    /**
     * Treats the book as downloaded when its stored page list exists and the value stored under
     * its last page's key equals that page's file name. For example, path "images/pages/12/30.jpg"
     * gives key "12_30" and expected value "12_30.jpg". Only the last page is checked.
     */
    public boolean isComicDownloaded(){
        if(MyResources.checkFileExistence(getApplicationContext(),getResources().getString(R.string.app_name)+"-"+book_id)==true){
            String json_response = MyResources.getFileContents(getResources().getString(R.string.app_name)+"-"+book_id,getApplicationContext());
            String imagepath = null;
            try {
                JSONArray array = new JSONArray(json_response);
                // An empty page list gives index -1, which throws JSONException; that shows a
                // toast and the method returns false.
                JSONObject object = array.getJSONObject(array.length()-1);
                imagepath = object.getString("path");

                String path = MyResources.getValue(getApplicationContext(),imagepath.replace("images/pages/","").replace("/","_").replace(".jpg","").trim());
                if(path.equalsIgnoreCase(imagepath.replace("images/pages/","").replace("/","_").trim())==true){
                    return true;
                }
            } catch (JSONException e) {
                MyResources.showToast(getApplicationContext(),e.toString());
            }
        }
        return false;
    }


}
