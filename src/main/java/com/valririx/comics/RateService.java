/*
 * IntentService that sends a comic rating to the server and then refreshes the locally cached
 * carousel and book lists. onCreate initialises the networking library and resolves the endpoint
 * and cache file names before any intent is handled. A valid id posts the rating, and only a
 * "saved" reply triggers the refresh. An id of "none" skips the rating and refreshes directly. The
 * refresh chains two requests, getCarousel then getBooks, each replacing its cache file through
 * MyResources. The requests are asynchronous, so their listeners run after onHandleIntent has
 * already returned.
 */
package com.valririx.comics;

import android.app.IntentService;
import android.content.Intent;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

public class RateService extends IntentService {
    /**
     * Rating endpoint, built from the base url string in onCreate.
     */
    String url;
    /**
     * Cache file names for the book list and carousel responses.
     */
    String books;
    String carousel;

    public RateService() {
        super("RateService");
    }
    @Override
    public void onCreate() {
        super.onCreate();
        AndroidNetworking.initialize(getApplicationContext());
        url = getResources().getString(R.string.url) + "ratenew.php";
        books=getResources().getString(R.string.books);
        carousel=getResources().getString(R.string.carousel);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String id=intent.getStringExtra("id");
            // The rating defaults to 5.0 when no "value" extra is sent, and is sent as its
            // String.valueOf text, for example "4.5".
            final String rating=String.valueOf(intent.getFloatExtra("value",5.0f));
            // When there is no active network, the intent is dropped without a message.
            if(MyResources.checkConnection(getApplicationContext())){
                // "none" is used as the id for a refresh-only request, with no rating posted.
                if(id.equalsIgnoreCase("none")){
                    getCarousel();
                }
                else{
                    // getAsString returns immediately, and the listener below is called once the
                    // server replies.
                    AndroidNetworking.post(url)
                            .addBodyParameter("id",id)
                            .addBodyParameter("value",rating)
                            .setTag("rating")
                            .setPriority(Priority.MEDIUM)
                            .build()
                            .getAsString(new StringRequestListener() {
                                @Override
                                public void onResponse(String response) {
                                    // The refresh runs only when the server answers "saved" (case
                                    // and surrounding whitespace ignored). Any other reply is
                                    // shown as a toast, and a failed request as the network message.
                                    if(response.trim().equalsIgnoreCase("saved")){
                                        getCarousel();
                                    }
                                    else{
                                        MyResources.showToast(getApplicationContext(),response);
                                    }
                                }

                                @Override
                                public void onError(ANError anError) {
                                    MyResources.showToast(getApplicationContext(),getResources().getString(R.string.network));
                                }
                            });
                }
            }
        }
    }
    public void getBooks(){
        // Fetches the main book list; it is called only after the carousel has been stored.
        AndroidNetworking.post(getResources().getString(R.string.url)+"getdata.php")
                .addBodyParameter("maincontent","maincontent")
                .setTag("maincontent")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        if(MyResources.isJson(response)){
                            try{
                                // The old cache is deleted before writing, and both branches end
                                // with the new response in the books file.
                                if(MyResources.checkFileExistence(getApplicationContext(),books)){
                                    MyResources.deleteFile(books,getApplicationContext());
                                    MyResources.storeFile(books,response,getApplicationContext());
                                }
                                else{
                                    MyResources.storeFile(books,response,getApplicationContext());
                                }
                            }
                            catch (Exception e){
                                MyResources.showToast(getApplicationContext(),e.toString());
                            }
                        }
                        else{
                            MyResources.showToast(getApplicationContext(),response);
                        }
                    }
                    // A failed request is ignored silently and the existing books file is kept.
                    @Override
                    public void onError(ANError anError) {

                    }
                });
    }
    public void getCarousel(){
        // Fetches the carousel with IMMEDIATE priority, above the HIGH priority of the books
        // request it triggers.
        AndroidNetworking.post(getResources().getString(R.string.url)+"getdata.php")
                .addBodyParameter("carousel","carousel")
                .setTag("carousel")
                .setPriority(Priority.IMMEDIATE)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        if(MyResources.isJson(response)){
                            try{
                                if(MyResources.checkFileExistence(getApplicationContext(),carousel)){
                                    MyResources.deleteFile(carousel,getApplicationContext());
                                    MyResources.storeFile(carousel,response,getApplicationContext());
                                    // The books are fetched only after the carousel is stored, so
                                    // a rejected or failed carousel reply leaves both caches
                                    // unchanged.
                                    getBooks();
                                }
                                else{
                                    MyResources.storeFile(carousel,response,getApplicationContext());
                                    getBooks();
                                }
                            }
                            catch (Exception e){
                                MyResources.showToast(getApplicationContext(),e.toString());
                            }
                        }
                        else{
                            MyResources.showToast(getApplicationContext(),response);
                        }
                    }
                    @Override
                    public void onError(ANError anError) {

                    }
                });
    }
}
