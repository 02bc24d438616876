/*
 * Fetches the server's list of downloaded books and keeps it in a local file. onCreate reads the
 * file name from the booklist string resource. Each request posts to getdownloadedbooks.php only
 * when MyResources.checkConnection passes, and a JSON reply replaces the stored file.
 */
package com.valririx.comics;

import android.app.IntentService;
import android.content.Intent;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

public class BookListService extends IntentService {
     /**
      * Name of the stored list file; it is set in onCreate, before any request is handled.
      */
     String bookids;

    public BookListService(){
        super("BookListService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AndroidNetworking.initialize(getApplicationContext());
        bookids = getResources().getString(R.string.booklist);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Without a connection the request is dropped and the stored file stays as it was.
        if(MyResources.checkConnection(this.getApplicationContext())){
            getBooks();
        }
    }

    public void getBooks(){
        AndroidNetworking.post(getResources().getString(R.string.url)+"getdownloadedbooks.php")
                .addBodyParameter("downloads","downloads")
                .setTag("downloads")
                .setPriority(Priority.IMMEDIATE)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        if(MyResources.isJson(response)){
                            // Any old copy is deleted before the reply is stored, so the file
                            // holds only the newest list.
                            if(MyResources.checkFileExistence(getApplicationContext(),bookids)) {
                                MyResources.deleteFile(bookids,getApplicationContext());
                                MyResources.storeFile(bookids, response, getApplicationContext());
                            }else{
                                MyResources.storeFile(bookids, response, getApplicationContext());
                            }
                        }else{
                            // A reply that is not JSON is shown as a toast and is not stored.
                            MyResources.showToast(getApplicationContext(),response);
                        }
                    }
                    @Override
                    public void onError(ANError anError) {}
                });
    }
}
