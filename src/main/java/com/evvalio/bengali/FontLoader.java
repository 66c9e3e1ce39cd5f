package com.evvalio.bengali;

import android.graphics.Typeface;

/**
 * The Typeface of each font in FontInfo.fontFiles, at the same index; FormattedChar2 picks one by
 * its typeface field. ImageSpanTable.loadFonts loads them from the assets folder "fonts/".
 */
public class FontLoader {
    public static Typeface[] typefaces = new Typeface[FontInfo.fontFiles.length];
}
