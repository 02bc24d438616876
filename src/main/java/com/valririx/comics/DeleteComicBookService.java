/*
 * Removes a downloaded book's page images in the background, as an IntentService handling each
 * request on its worker thread. It reads the book's stored page list, and for each listed page
 * whose local file exists it deletes the file and its stored value, so isComicDownloaded and the
 * reader stop finding it. It finishes with a toast naming the book, or the JSON error.
 */
package com.valririx.comics;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteComicBookService extends IntentService {
    public DeleteComicBookService(){
        super("DeleteComicBookService");
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String book_id = intent.getStringExtra("id");
        String title = intent.getStringExtra("title");

        // The page list is stored under "<app_name>-<id>", the same name that bookPages writes.
        String json_response = MyResources.getFileContents(getResources().getString(R.string.app_name)+"-"+book_id,getApplicationContext());

        try{

            JSONArray array = new JSONArray(json_response);
            for(int i =0;i<array.length();i++){
                JSONObject object = array.getJSONObject(i);
                // Page file names drop "images/pages/" and turn "/" into "_", so
                // "images/pages/12/3.jpg" becomes file "12_3.jpg".
                if(MyResources.checkFileExistence(getApplicationContext(),   object.getString("path").replace("images/pages/","").replace("/","_").trim())==true){
                    MyResources.deleteFile(object.getString("path").replace("images/pages/","").replace("/","_").trim(),getApplicationContext());
                    // The stored value's key is the same name without ".jpg", for example "12_3".
                    MyResources.deleteValue(getApplicationContext(),object.getString("path").replace("images/pages/", "").replace("/", "_").replace(".jpg","").trim());
                }
            }
           MyResources.showToast(getApplicationContext(),"deleted "+title);
        }catch(JSONException e){
            MyResources.showToast(getApplicationContext(),e.toString());
        }
    }
}
