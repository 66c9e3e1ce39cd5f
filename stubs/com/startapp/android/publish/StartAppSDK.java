/*
 * Stand-in for the StartApp ad SDK's entry point: an ad service is not rebuilt here.
 * It only lets the app's code run; no network, no ads.
 */
package com.startapp.android.publish;

import android.app.Activity;

public class StartAppSDK {
    public static void init(Activity activity, String developerId, String appId, boolean returnAds) {
    }
}
