package com.evvalio.bengali;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Makes the fonts ready for measuring and drawing: FontLoader.typefaces and the FontInfo.fonts
 * tables, measured from those typefaces.
 */
public class ImageSpanTable {
    static final int MIN_SIZE = 6;
    static final int MAX_SIZE = 200;
    static boolean ready = false;

    /**
     * Runs once. For each pixel size from 6 to 200 the table ascent is the full height of the
     * font, |ascent| + descent, and the descent is the part below the baseline, both rounded up:
     * FormattedChar2 and TextLine take ascentFor - descentFor as the height above the baseline.
     */
    public static void loadFonts(Context context) {
        if (ready) return;
        Paint paint = new Paint();
        for (int f = 0; f < FontInfo.fontFiles.length; f++) {
            FontLoader.typefaces[f] = Typeface.createFromAsset(context.getAssets(), "fonts/" + FontInfo.fontFiles[f]);
            paint.setTypeface(FontLoader.typefaces[f]);
            int[] ascents = new int[MAX_SIZE - MIN_SIZE + 1];
            int[] descents = new int[MAX_SIZE - MIN_SIZE + 1];
            for (int size = MIN_SIZE; size <= MAX_SIZE; size++) {
                paint.setTextSize(size);
                Paint.FontMetrics fm = paint.getFontMetrics();
                descents[size - MIN_SIZE] = (int) Math.ceil(fm.descent);
                ascents[size - MIN_SIZE] = (int) Math.ceil(-fm.ascent) + descents[size - MIN_SIZE];
            }
            FontInfo.fonts[f] = new FontInfo(FontInfo.fontFiles[f], ascents);
            FontInfo.fonts[f].setDescents(descents);
        }
        ready = true;
    }
}
