// SCAFFOLD (build only, never to land): the real class comes with its issue and replaces this file whole.
package com.evvalio.bengali;

import android.graphics.Bitmap;

public class ImageLoader {
	public static Bitmap decode(String path, int width) {
		return null;
	}
}
