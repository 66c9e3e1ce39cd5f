/*
 * Initializes the StartApp ad SDK for the given activity with fixed identifiers.
 */
package com.evvalio.bengali;

import android.app.Activity;

import com.startapp.android.publish.StartAppSDK;

public class AdsInitializer {

    public static void init(Activity context) {
        StartAppSDK.init(context, "YOUR_DEVELOPER_ID", "YOUR_APP_ID", false);
    }
}
