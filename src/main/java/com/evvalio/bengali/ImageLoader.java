package com.evvalio.bengali;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes a picture for the page background without holding more pixels than it needs.
 */
public class ImageLoader {

	/**
	 * Returns the picture at path sampled down by the largest power of two that keeps it at least
	 * width pixels wide: a 2760 px picture for width 690 is decoded at 1/4, 690 px wide. A picture
	 * narrower than width is decoded whole. Returns null if the file cannot be decoded.
	 */
	public static Bitmap decode(String path, int width) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		int sampleSize = 1;
		while (width > 0 && options.outWidth / (sampleSize * 2) >= width) {
			sampleSize *= 2;
		}

		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
