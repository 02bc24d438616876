/*
 * Runs startup work and then hands off at once: it initializes the networking library, subscribes
 * to a messaging topic named after the app, starts the rating and book-list services with id
 * "none", opens MainActivity and finishes itself.
 */
package com.valririx.comics;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.androidnetworking.AndroidNetworking;
import com.google.firebase.messaging.FirebaseMessaging;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialization must run before any AndroidNetworking request, including the search
        // screen's.
        AndroidNetworking.initialize(getApplicationContext());
        FirebaseMessaging.getInstance().subscribeToTopic(getResources().getString(R.string.app_name));
        Intent rateintent = new Intent(getApplicationContext(), RateService.class);
        rateintent.putExtra("id","none");
        startService(rateintent);

        Intent service = new Intent(getApplicationContext(),BookListService.class);
        service.putExtra("id","none");
        startService(service);
        startActivity(new Intent(getApplicationContext(),MainActivity.class));
        // Finishing removes the splash from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }
}
