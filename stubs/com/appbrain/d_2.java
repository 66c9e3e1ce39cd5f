/*
 * Stand-in for the AppBrain ad SDK: an ad service is not rebuilt here.
 * b(Context) starts it and a().b(Activity) is its exit call; both do nothing.
 */
package com.appbrain;

import android.app.Activity;
import android.content.Context;

public class d_2 {
    public static void b(Context context) {
    }

    public static Exit a() {
        return new Exit();
    }

    public static class Exit {
        public void b(Activity activity) {
        }
    }
}
