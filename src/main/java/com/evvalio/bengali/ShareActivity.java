// SCAFFOLD (build only, never to land): the real class comes with its issue and replaces this file whole.
package com.evvalio.bengali;

import android.app.Activity;
import android.graphics.Bitmap;

import java.io.File;

public class ShareActivity extends Activity {
	public static Bitmap bitmap;
	public static File imageFile;
	public static boolean resize;
}
