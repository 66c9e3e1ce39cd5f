/*
 * Stand-in for the StartApp banner view: an ad service is not rebuilt here.
 * It is an empty box where the banner would be.
 */
package com.startapp.android.publish.banner.bannerstandard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class BannerStandard extends View {
    public BannerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
