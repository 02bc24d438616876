/*
 * Downloads the page images of one book and reports progress in a notification. Each request
 * carries a book id and title. The page list is read from a stored file named after the app and
 * the id, or is fetched from the server by POST and stored under that name before use.
 * downloadPages walks the list, counts pages already on disk and starts a file download for each
 * missing one. A counter and a flag shared with the download callbacks decide when the finish or
 * error notice goes out, and the finish notice opens ReadActivity and calls VibrateDevice.
 */
package com.valririx.comics;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.StringRequestListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class BookDownloadService extends IntentService {
    /**
     * Every book uses this one id, so a notice for a later book replaces the notice for an earlier
     * one.
     */
    private static int NOTIFICATION_ID = 1095;
    /**
     * Channel id that each notice built in downloadPages is posted under.
     */
    private static final String CHANNEL_ID = "Comic download";

    public BookDownloadService(){
        super("BookDownloadService");
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Set up here so the requests in onHandleIntent and downloadPages run with the application
        // context.
        AndroidNetworking.initialize(getApplicationContext());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // A missing extra gives null, and string concatenation then turns the file name into
            // one ending in "-null".
            final String book_id = intent.getStringExtra("id");
            final String book_title = intent.getStringExtra("title");
            // A page list stored earlier skips the server request; for id 7 the file name is the
            // app name followed by "-7".
            if(MyResources.checkFileExistence(getApplicationContext(),getResources().getString(R.string.app_name)+"-"+book_id)){
                downloadPages(MyResources.getFileContents(getResources().getString(R.string.app_name)+"-"+book_id,getApplicationContext()),book_title,book_id);
            }else{
                // Asks getbook.php for the page list of this id; the reply is handled in the
                // listener below.
                AndroidNetworking.post(getResources().getString(R.string.url)+"getbook.php")
                        .addBodyParameter("id", book_id)
                        .setTag("get book")
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsString(new StringRequestListener() {
                            @Override
                            public void onResponse(String response) {
                                // A reply that is not JSON is dropped without any notice.
                                if(MyResources.isJson(response)) {
                                    try {
                                        // Both branches store the reply; the only difference is
                                        // that an old copy under the same name is deleted first.
                                        if(MyResources.checkFileExistence(getApplicationContext(),getResources().getString(R.string.app_name)+"-"+book_id)){
                                            MyResources.deleteFile(getResources().getString(R.string.app_name)+"-"+book_id,getApplicationContext());
                                            MyResources.storeFile(getResources().getString(R.string.app_name)+"-"+book_id,response,getApplicationContext());
                                        }else{
                                            MyResources.storeFile(getResources().getString(R.string.app_name)+"-"+book_id,response,getApplicationContext());
                                        }
                                        // The page list is used only after it is stored, so a
                                        // later request for this book finds it on disk.
                                        downloadPages(response,book_title,book_id);
                                    } catch (Exception e) {
                                        MyResources.showToast(getApplicationContext(),e.toString());
                                    }
                                }
                            }
                            @Override
                            public void onError(ANError anError) {
                                // A failed request shows the server's error body as a toast, and
                                // nothing is stored.
                                MyResources.showToast(getApplicationContext(),anError.getErrorBody());
                            }
                        });
            }
        }
    }

    /**
     * Takes a JSON array of page objects, each with "host" and "path" strings. It returns once
     * every missing page has been started; completion and failure are reported later from the
     * download callbacks.
     */
    public void downloadPages(final String response, String book_title,final String book_id){
        // One flag per book. A failed page download of this book clears it.
        final AtomicBoolean run_loop=new AtomicBoolean(true);
        // Pages stored before or downloaded now; the book is complete when all are done.
        final AtomicInteger done=new AtomicInteger();
        // Tapping the finished notice opens the reader for this book id.
        final Intent intent = new Intent(getApplicationContext(),ReadActivity.class);
        intent.putExtra("id",book_id);
        intent.putExtra("title",getResources().getString(R.string.app_name));

        // FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 0, so the notice
        // opens this book.
        final PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),0,intent,PendingIntent.FLAG_CANCEL_CURRENT);
        final NotificationManagerCompat managerCompat = NotificationManagerCompat.from(getApplicationContext());
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(),CHANNEL_ID);
        builder.setContentTitle(book_title);
        builder.setContentInfo(getResources().getString(R.string.downloading));
        builder.setSmallIcon(R.drawable.logo);
        builder.setPriority(NotificationManagerCompat.IMPORTANCE_HIGH);
        builder.setAutoCancel(true);
        // Starts as a determinate bar at 0 of 100.
        builder.setProgress(100,0,false);
        managerCompat.notify(NOTIFICATION_ID,builder.build());

        try {
            JSONArray jsonArray = new JSONArray(response);
            final int length = jsonArray.length();
            // run_loop is checked before each page, so a failure reported while the loop is still
            // running stops further pages from being started.
            for(int z = 0;z<jsonArray.length();z++){
                if(!run_loop.get()){
                    builder.setContentInfo(getResources().getString(R.string.downloadingerror));
                    builder.setProgress(0,0,false);
                    managerCompat.notify(NOTIFICATION_ID,builder.build());
                    return;
                }
                final JSONObject c = jsonArray.getJSONObject(z);
                // The file name is the path with "images/pages/" removed and each "/" turned into
                // "_"; for example "images/pages/12/3.jpg" gives "12_3.jpg".
                if(MyResources.checkFileExistence(getApplicationContext(),c.getString("path").replace("images/pages/","").replace("/","_").trim())){
                    // A page already on disk counts toward done at once; if it is the last one
                    // counted, this branch posts the finish notice itself.
                    if(done.incrementAndGet()==length){
                        builder.setContentIntent(pendingIntent);
                        builder.setContentInfo(getResources().getString(R.string.finishdownload));
                        builder.setProgress(0,0,false);
                        managerCompat.notify(NOTIFICATION_ID,builder.build());
                        VibrateDevice();
                    }else {
                        // Percent of pages passed. For example, z 3 of 8 gives 37.5, which rounds
                        // to 38. z stays below length, so this branch never reports 100.
                        double d = Math.round((double)z/length*100);
                        builder.setProgress(100, (int) d, false);
                        managerCompat.notify(NOTIFICATION_ID, builder.build());
                    }
                }else {
                    // Copy of z for the callbacks, which can only capture effectively final
                    // locals.
                    final int finalZ = z;
                    // Saves the file at host plus path into the app's files directory, under the
                    // same name checked above.
                    AndroidNetworking.download(c.getString("host")+c.getString("path"),getApplicationContext().getFilesDir().getAbsolutePath(),c.getString("path").replace("images/pages/","").replace("/","_").trim())
                            .setTag("downloadcomicbook")
                            .setPriority(Priority.IMMEDIATE)
                            .build()
                            .setDownloadProgressListener(new DownloadProgressListener() {
                                @Override
                                public void onProgress(long bytesDownloaded, long totalBytes) {}
                            })
                            .startDownload(new DownloadListener() {
                                @Override
                                public void onDownloadComplete() {
                                    try {
                                        // Records the page under its name without ".jpg";
                                        // "images/pages/12/3.jpg" stores key "12_3" with value
                                        // "12_3.jpg".
                                        MyResources.storeValue(getApplicationContext(), c.getString("path").replace("images/pages/", "").replace("/", "_").replace(".jpg", "").trim(), c.getString("path").replace("images/pages/", "").replace("/", "_").trim());
                                        // The bar shows this page's position in the list rather
                                        // than the count done, so with pages finishing out of
                                        // order it follows whichever page finished last.
                                        double d = Math.round((double)finalZ/length*100);
                                        builder.setProgress(100,(int)d,false);
                                        managerCompat.notify(NOTIFICATION_ID,builder.build());
                                    } catch (Exception e) {
                                        // A failure while recording still falls through to the
                                        // count below, so the page counts as done.
                                        MyResources.showToast(getApplicationContext(),e.toString());
                                    }
                                    // The finish notice follows the last of the pages to be done,
                                    // in whatever order they complete.
                                    if(done.incrementAndGet()==length){
                                        builder.setContentIntent(pendingIntent);
                                        builder.setContentInfo(getResources().getString(R.string.finishdownload));
                                        builder.setProgress(0,0,false);
                                        managerCompat.notify(NOTIFICATION_ID,builder.build());
                                        VibrateDevice();
                                    }
                                }
                                @Override
                                public void onError(ANError anError) {
                                    // Only the first failure shows a toast and the error notice,
                                    // because later failures find run_loop already false.
                                    if(run_loop.get()) {
                                        MyResources.showToast(getApplicationContext(),anError.getErrorBody());
                                        builder.setContentInfo(getResources().getString(R.string.downloadingerror));
                                        builder.setProgress(0,0,false);
                                        managerCompat.notify(NOTIFICATION_ID,builder.build());
                                    }
                                    // Once cleared, the loop starts no more pages and later errors
                                    // post no notice; the failed page never adds to done, so the
                                    // finish notice cannot follow.
                                    run_loop.set(false);
                                }
                            });
                }
            }
        } catch (Exception e) {
            // A page list that cannot be read is not kept, so the next request asks the server.
            MyResources.deleteFile(getResources().getString(R.string.app_name)+"-"+book_id,getApplicationContext());
            MyResources.showToast(getApplicationContext(),e.toString());
        }
    }

    /**
     * Shows the finish toast, then vibrates for 1000 ms. getSystemService can return null on a
     * device without a vibrator, and the catch absorbs the resulting exception.
     */
    public void VibrateDevice(){
        MyResources.showToast(getApplicationContext(),getResources().getString(R.string.finishdownload));
        try {
            Vibrator mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // VibrationEffect exists only from API 26, so older versions use the duration-only
            // call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mVibrator.vibrate(VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                //deprecated in API 26
                mVibrator.vibrate(1000);
            }
        }catch (NullPointerException ignored){}
    }
}
