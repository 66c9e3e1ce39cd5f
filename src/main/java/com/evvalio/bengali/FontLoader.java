// SCAFFOLD (build only, never to land): the real class comes with its issue and replaces this file whole.
package com.evvalio.bengali;

import android.graphics.Typeface;

public class FontLoader {
	public static Typeface[] typefaces = new Typeface[FontInfo.fontFiles.length];
}
