// SCAFFOLD (build only, never to land): the real class comes with its issue and replaces this file whole.
package com.evvalio.bengali;

import android.content.Context;

public class ImageSpanTable {
	public static void layoutSpans(Context context) {
	}
}
