/*
 * Stand-in for the StartApp interstitial ad: an ad service is not rebuilt here.
 * It only lets the app's code run; it loads and shows nothing.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {
    public StartAppAd(Context context) {
    }

    public void loadAd() {
    }

    public void onBackPressed() {
    }
}
