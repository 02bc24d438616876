/*
 * Stand-in for Google Mobile Ads (an ad service that cannot be had here). No ad ever loads.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
