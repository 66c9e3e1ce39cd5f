// SCAFFOLD (build only, never to land): the real class comes with its issue and replaces this file whole.
package com.evvalio.bengali;

import android.app.Activity;
import android.graphics.Bitmap;

import java.util.List;

public class AdvancedKeyboardActivity extends Activity {
	public static boolean hasSavedState;
	public static int keyboardSizeMode, fontSize = 20, defaultColorIndex = 6, defaultBgIndex, backgroundIndex;
	public static String savedFileName, savedDocName;
	public static Paragraph document;
	public static int editorWidth, editorHeight;
	public static float fontScale = 1;
	public static List<FormattedChar2> currentKeys;
	public static int cursorPosition;

	public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
		return KeyboardActivity.scaleBitmap(bitmap, scale);
	}

	void selectAtPoint(EditorLines view, float x, float y) {
	}

	void selectRange(int x1, int y1, int x2, int y2) {
	}
}
