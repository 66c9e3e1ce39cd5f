/*
 * Stand-in for the Google ads banner view: an ad service is not rebuilt here.
 * It is an empty box; loading a request shows nothing, and resume, pause and destroy
 * do nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }

    public void loadAd(AdRequest request) {
    }
}
