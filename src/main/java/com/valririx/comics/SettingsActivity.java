package com.valririx.comics;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Settings screen opened from the drawer. It only hosts SettingsFragment, whose switches are kept
 * in the default shared preferences.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
