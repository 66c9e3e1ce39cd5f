/*
 * Converts between scaled pixels, pixels and millimetres using a context's display metrics; every
 * result is cut toward zero by an int cast.
 */
package com.evvalio.bengali;

import android.content.Context;
import android.util.TypedValue;

import java.text.DecimalFormat;

public class DimensionUtils {
    /**
     * Always prints two fraction digits and drops a leading zero, so 0.5 prints as .50.
     */
    public static final DecimalFormat TWO_DECIMAL_FORMAT = new DecimalFormat("#.00");

    // Convert scaled pixel to pixel
    public static int spToPx(Context context, Float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity);
    }

    // Convert pixel to millimeter
    public static int pxToMm(Context context, Float px) {
        float tenMmPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 10, context.getResources().getDisplayMetrics());
        // Divides by the pixel size of 10 mm; if that is 63, then 126 px gives 20 mm.
        return (int)(px*10.0f/tenMmPx);
    }

    // Convert millimeter to pixel
    public static int mmToPx(Context context, Float mm) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, mm, context.getResources().getDisplayMetrics());
        return (int) px;
    }
}
