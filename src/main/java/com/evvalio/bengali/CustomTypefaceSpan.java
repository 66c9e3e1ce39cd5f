/*
 * A text span that draws and measures its text with a given Typeface instead of the family name
 * held by the superclass. Drawing and measuring both go through applyTypeface, so widths match
 * what is drawn. Bold or italic that the paint's current style asks for but the new typeface lacks
 * is faked on the paint.
 */
package com.evvalio.bengali;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface typeface;

    /**
     * Creates a span with the specified family name and typeface.
     *
     * @param family The font family for this typeface.  Examples include
     *               "monospace", "serif", and "sans-serif".
     */
    public CustomTypefaceSpan(String family, Typeface typeface) {
        // The family name stays with the superclass, but the overrides below ignore it and use
        // typeface.
        super(family);
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypeface(ds, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }

    private static void applyTypeface(Paint paint, Typeface tf) {
        int oldStyle;

        Typeface old = paint.getTypeface();
        if (old == null) {
            // With no typeface on the paint there is no style to carry over, so nothing is faked.
            oldStyle = 0;
        } else {
            oldStyle = old.getStyle();
        }

        // Bits set in the old style but not in tf's: old BOLD_ITALIC (3) with a BOLD (1) typeface
        // gives 2, so only italic is faked, by skewing.
        int fake = oldStyle & ~tf.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(tf);
    }
}
