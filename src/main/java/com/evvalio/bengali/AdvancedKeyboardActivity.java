package com.evvalio.bengali;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The advanced editor: the document, a Paragraph of TextLines, drawn by EditorLines, the keys of
 * KeyboardLayout under it and a Save button. Its state is static: the start screen and the list
 * set it before they start this activity, and TextLine, EditorLines and FormattedChar2 read it.
 */
public class AdvancedKeyboardActivity extends Activity implements OnClickListener {

	/** false for a new text; true when document and the fields below come from a saved file. */
	public static boolean hasSavedState = false;
	public static int keyboardSizeMode = 0;
	public static int fontSize = 22;
	public static int defaultColorIndex = 6;
	public static int defaultBgIndex = 0;
	public static int backgroundIndex = 1;
	/** The PNG under samplepub/images and the text file in the files folder; null until the first save. */
	public static String savedFileName;
	public static String savedDocName;
	public static Paragraph document;
	/** TextLine wraps at editorWidth; EditorLines scrolls within editorHeight. */
	public static int editorWidth;
	public static int editorHeight;
	public static float fontScale = 1;
	/** The chars list of the line that holds the cursor, and the cursor's index in it. */
	public static List<FormattedChar2> currentChars;
	public static int cursorPosition;

	EditorLines editorLines;
	RelativeLayout keyView;
	int screenWidth, screenHeight;
	int keyboardHeight;
	int langPage = 0;
	Paint paint = new Paint();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
		fontScale = metrics.density;
		ImageSpanTable.loadFonts(this);

		// A new text starts from the defaults, as KeyboardActivity starts one; a saved one keeps
		// what the list set, and so does a new one when the activity is recreated (rotation).
		if (!hasSavedState && savedInstanceState == null) {
			fontSize = screenHeight / 20;
			if (fontSize < 22) {
				fontSize = 22;
			}
			defaultColorIndex = 6;
			defaultBgIndex = 0;
			backgroundIndex = 1;
			savedFileName = null;
			savedDocName = null;
			document = new Paragraph();
		}
		TextLine last = document.lines.get(document.lines.size() - 1);
		currentChars = last.chars;
		cursorPosition = last.chars.size();

		// The keyboard height follows keyboardSizeMode as in KeyboardActivity.refreshKeyboard;
		// the Save row below it is as high as KeyboardActivity's toolbar.
		keyboardHeight = screenHeight * 60 / 100;
		if (DimensionUtils.pxToMm(this, (float) keyboardHeight) > 56f) {
			keyboardHeight = DimensionUtils.mmToPx(this, 56f);
		}
		if (keyboardSizeMode == 1) {
			keyboardHeight = screenHeight * 45 / 100;
		}
		if (keyboardSizeMode == 2) {
			keyboardHeight = screenHeight * 55 / 100;
		}
		if (keyboardSizeMode == 3) {
			keyboardHeight = screenHeight * 65 / 100;
		}
		int toolbarHeight = screenHeight * 2 / 25;
		editorWidth = screenWidth;
		editorHeight = screenHeight - keyboardHeight - toolbarHeight;

		LinearLayout screen = new LinearLayout(this);
		screen.setOrientation(LinearLayout.VERTICAL);
		screen.setBackgroundColor(Color.WHITE);

		editorLines = new EditorLines(this);
		editorLines.document = document;
		editorLines.activity = this;
		editorLines.setBackground(backgroundDrawable());
		editorLines.setOnTouchListener(new EditorTouchListener(this));
		screen.addView(editorLines, new LinearLayout.LayoutParams(editorWidth, editorHeight));

		keyView = new RelativeLayout(this);
		screen.addView(keyView, new LinearLayout.LayoutParams(screenWidth, keyboardHeight));

		RelativeLayout toolbar = new RelativeLayout(this);
		screen.addView(toolbar, new LinearLayout.LayoutParams(screenWidth, toolbarHeight));
		int buttonSize = Math.min(screenWidth / 9, toolbarHeight);
		Button save = new Button(this);
		save.setBackgroundResource(R.drawable.save);
		RelativeLayout.LayoutParams saveParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
		saveParams.topMargin = (toolbarHeight - buttonSize) / 2;
		saveParams.leftMargin = (screenWidth - 8 * buttonSize) / 16;
		toolbar.addView(save, saveParams);
		save.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});

		setContentView(screen);
		refreshKeyboard();
		document.layout(paint, this);
	}

	/**
	 * The page background of backgroundIndex, as NewListActivity's rows show it: a palette colour
	 * below 56, else DrawableIds.drawableIds[backgroundIndex - 56].
	 */
	Drawable backgroundDrawable() {
		if (backgroundIndex < 56) {
			return new ColorDrawable(Color.argb(0xff,
					ColorPalette.rgbTable[backgroundIndex][0],
					ColorPalette.rgbTable[backgroundIndex][1],
					ColorPalette.rgbTable[backgroundIndex][2]));
		}
		return getResources().getDrawable(DrawableIds.drawableIds[backgroundIndex - 56]);
	}

	/**
	 * Builds the keys of KeyboardLayout.keyRows[langPage], at most 9 a row, sized and styled as
	 * KeyboardActivity.refreshKeyboard builds them.
	 */
	void refreshKeyboard() {
		keyView.removeAllViews();
		final int TEXT_MARGIN_X = 15;
		int keyHeight = keyboardHeight * 15 / 112;
		int keyWidth = 15 * (screenWidth - TEXT_MARGIN_X * 2) / 143;
		int keyGap = (screenWidth - TEXT_MARGIN_X * 2 - keyWidth * 9) / 9;
		int rowGap = (keyboardHeight - keyHeight * 7) / 7;
		int top = 0;
		for (int i = 0; i < KeyboardLayout.keyRows[langPage].length; i++) {
			int left = TEXT_MARGIN_X;
			for (int j = 0; j < KeyboardLayout.keyRows[langPage][i].size() && j < 9; j++) {
				KeyDef kd = KeyboardLayout.keyRows[langPage][i].get(j);
				KeyButton v = new KeyButton(this);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						kd.getWidth() * keyWidth / 10, keyHeight);
				lp.topMargin = top;
				lp.leftMargin = left;
				v.setPadding(0, 0, 0, 0);
				v.setBackgroundResource(R.drawable.butnormal);
				v.setTextSize(TypedValue.COMPLEX_UNIT_PX, keyHeight * 9 / 10);
				v.setGravity(Gravity.CENTER);
				v.setTypeface(FontLoader.typefaces[0]);
				v.setTextColor(Color.BLACK);
				if (kd.kind == KeyDef.KeyKind.KBS) {
					v.setBackgroundResource(R.drawable.backspace);
					lp.width += TEXT_MARGIN_X;
				} else if (kd.kind == KeyDef.KeyKind.KCR) {
					v.setBackgroundResource(R.drawable.enter);
					lp.width += TEXT_MARGIN_X;
				} else if (kd.kind == KeyDef.KeyKind.KSEL) {
					v.setTypeface(Typeface.DEFAULT);
					v.setText((langPage + 1) + "/3");
					v.setTextSize(TypedValue.COMPLEX_UNIT_PX, keyWidth / 2);
				} else {
					v.setText(kd.getLabel());
					if (kd.defaultFont) {
						v.setTypeface(Typeface.DEFAULT_BOLD);
						v.setTextSize(TypedValue.COMPLEX_UNIT_PX, keyHeight * 5 / 10);
					} else if (kd.smallFont) {
						v.setTextSize(TypedValue.COMPLEX_UNIT_PX, keyHeight * 6 / 10);
					}
				}
				v.keyDef = kd;
				v.setTag(i);
				v.setOnClickListener(this);
				keyView.addView(v, lp);
				left += lp.width + keyGap;
			}
			top += keyHeight + rowGap;
		}
	}

	/**
	 * A key: a character inserts its trimmed text at the cursor, space a " ", enter moves the rest
	 * of the line into a new line after it, backspace removes the highlighted characters, else the
	 * one before the cursor, else joins the line to the one before. The page key cycles 1/3, 2/3,
	 * 3/3, and pages go back to 1/3 after a key as in KeyboardActivity.
	 */
	public void onClick(View v) {
		KeyDef kd = ((KeyButton) v).keyDef;
		int page = langPage;
		if (kd.kind == KeyDef.KeyKind.KBS) {
			if (!removeHighlighted()) {
				int n = cursorLine();
				if (cursorPosition > 0) {
					currentChars.remove(--cursorPosition);
				} else if (n > 0) {
					TextLine previous = document.lines.get(n - 1);
					cursorPosition = previous.chars.size();
					previous.chars.addAll(currentChars);
					document.lines.remove(n);
					currentChars = previous.chars;
				}
			}
		} else {
			// Every other key drops the highlight, as KeyboardActivity drops its selection.
			clearHighlight();
			if (kd.kind == KeyDef.KeyKind.KCR) {
				int n = cursorLine();
				TextLine line = new TextLine();
				List<FormattedChar2> rest = currentChars.subList(cursorPosition, currentChars.size());
				line.chars.addAll(rest);
				rest.clear();
				document.lines.add(n + 1, line);
				currentChars = line.chars;
				cursorPosition = 0;
			} else if (kd.kind == KeyDef.KeyKind.KSEL) {
				langPage++;
				if (langPage > 2) {
					langPage = 0;
				}
			} else if (kd.kind == KeyDef.KeyKind.KSP) {
				insertChar(" ", kd);
				langPage = 0;
			} else if (kd.getText().trim().length() > 0) {
				insertChar(kd.getText().trim(), kd);
				// A non-number key goes back to page 1/3, except rows 0 to 2 of page 3/3.
				if (kd.kind != KeyDef.KeyKind.KNUM && (langPage != 2 || (Integer) v.getTag() >= 3)) {
					langPage = 0;
				}
			}
		}
		if (page != langPage) {
			refreshKeyboard();
		}
		document.layout(paint, this);
		showCursorLine();
		editorLines.invalidate();
	}

	void insertChar(String text, KeyDef kd) {
		FormattedChar2 c = new FormattedChar2();
		c.chars = text;
		c.colorIndex = defaultColorIndex;
		c.bgColorIndex = defaultBgIndex;
		c.fontSize = fontSize;
		c.isPrecMatra = kd.sticky;
		c.isNextMatra = kd.locked;
		currentChars.add(cursorPosition++, c);
	}

	int cursorLine() {
		for (int n = 0; n < document.lines.size(); n++) {
			if (document.lines.get(n).chars == currentChars) return n;
		}
		return 0;
	}

	void clearHighlight() {
		for (TextLine line : document.lines) {
			for (FormattedChar2 c : line.chars) c.highlighted = false;
		}
	}

	/**
	 * Removes every highlighted character and puts the cursor where the first of them was.
	 * Returns false when nothing is highlighted.
	 */
	boolean removeHighlighted() {
		boolean removed = false;
		// Backwards, so the last removal is the first character.
		for (int n = document.lines.size() - 1; n >= 0; n--) {
			List<FormattedChar2> chars = document.lines.get(n).chars;
			for (int i = chars.size() - 1; i >= 0; i--) {
				if (chars.get(i).highlighted) {
					chars.remove(i);
					currentChars = chars;
					cursorPosition = i;
					removed = true;
				}
			}
		}
		return removed;
	}

	/**
	 * Scrolls the editor so the row (segment) that holds the cursor is in view, walking the
	 * cursor's line by breakIndices as charAt does. Heights are those of the last measure, stacked
	 * as EditorLines.drawContent and TextLine.draw stack them.
	 */
	void showCursorLine() {
		int top = 0;
		for (TextLine line : document.lines) {
			int height = (int) (line.lineBounds.ascent + line.lineBounds.descent);
			if (line.chars == currentChars) {
				int s = 0;
				while (s < line.breakIndices.size() - 1 && cursorPosition > line.breakIndices.get(s)) {
					top += (int) (line.segmentBounds.get(s).ascent + line.segmentBounds.get(s).descent);
					s++;
				}
				height = (int) (line.segmentBounds.get(s).ascent + line.segmentBounds.get(s).descent);
				if (top < editorLines.scrollOffset) editorLines.scrollOffset = top;
				if (top + height > editorLines.scrollOffset + editorHeight) {
					editorLines.scrollOffset = top + height - editorHeight;
				}
				return;
			}
			top += height;
		}
	}

	/**
	 * Maps a point in document coordinates (the view's y plus scrollOffset) to {line, index},
	 * reading the bounds of the last measure and walking the lines and segments as
	 * EditorLines.drawContent and TextLine.draw place them. Inside a character the nearer edge
	 * wins; past the end of a wrapped segment the index is that of its closing space.
	 */
	int[] charAt(float x, float y) {
		int n = 0;
		int top = 0;
		// Lines stack by their measured height; a point below the text falls on the last line.
		while (n < document.lines.size() - 1) {
			TextLine line = document.lines.get(n);
			int height = (int) (line.lineBounds.ascent + line.lineBounds.descent);
			if (y < top + height) break;
			top += height;
			n++;
		}
		TextLine line = document.lines.get(n);
		// The segment: each baseline is the previous one plus its descent and the next ascent.
		int s = 0;
		int baseline = (int) line.segmentBounds.get(0).ascent;
		while (s < line.segmentBounds.size() - 1 && y - top >= baseline + line.segmentBounds.get(s).descent) {
			baseline += line.segmentBounds.get(s).descent;
			s++;
			baseline += (int) line.segmentBounds.get(s).ascent;
		}
		// The first segment starts at 5 (centred when it is alone), wrapped ones at 15.
		int tx = 5;
		if (line.alignment == 1 && line.segmentBounds.size() == 1 &&
				line.lineBounds.width < editorWidth - 15) {
			tx += (editorWidth - line.lineBounds.width - 15f) / 2;
		}
		float cx = tx;
		int pp = 0;
		int after = 0;
		for (int i = 0; i < line.chars.size(); i++) {
			if (i > line.breakIndices.get(pp)) {
				pp++;
				cx = 15;
			}
			if (pp > s) break;
			FormattedChar2 c = line.chars.get(i);
			if (pp == s) {
				if (x < cx + c.bounds.width / 2) return new int[] { n, i };
				after = i + 1;
			}
			cx += c.bounds.width;
		}
		if (after > 0 && after < line.chars.size() && line.chars.get(after - 1).chars.equals(" ")) {
			after--;
		}
		return new int[] { n, after };
	}

	/**
	 * A tap: the cursor goes to the tapped character and any highlight is cleared.
	 */
	public void selectAtPoint(EditorLines view, float x, float y) {
		int[] at = charAt(x, y + view.scrollOffset);
		clearHighlight();
		currentChars = document.lines.get(at[0]).chars;
		cursorPosition = at[1];
		view.invalidate();
	}

	/**
	 * A horizontal drag from (x1, y1) to (x2, y2): the characters between the two points are
	 * highlighted, and the cursor goes to the end point.
	 */
	public void selectRange(int x1, int y1, int x2, int y2) {
		int[] from = charAt(x1, y1 + editorLines.scrollOffset);
		int[] to = charAt(x2, y2 + editorLines.scrollOffset);
		currentChars = document.lines.get(to[0]).chars;
		cursorPosition = to[1];
		if (to[0] < from[0] || (to[0] == from[0] && to[1] < from[1])) {
			int[] t = from;
			from = to;
			to = t;
		}
		for (int n = 0; n < document.lines.size(); n++) {
			List<FormattedChar2> chars = document.lines.get(n).chars;
			for (int i = 0; i < chars.size(); i++) {
				chars.get(i).highlighted = (n > from[0] || (n == from[0] && i >= from[1]))
						&& (n < to[0] || (n == to[0] && i < to[1]));
			}
		}
		editorLines.invalidate();
	}

	/**
	 * Writes the text file that MainActivity and NewListActivity read: "1", fontSize,
	 * defaultColorIndex, defaultBgIndex, backgroundIndex and document.serialize(), each ended by
	 * '\0', named savedDocName ("NEW" and the time in milliseconds on the first save). Then a PNG
	 * of the whole text on its background, without the cursor or highlight, under
	 * samplepub/images, named savedFileName (the time as dd-MM-yyyy-HH-mm-ss.png on the first
	 * save, as KeyboardActivity names its images).
	 */
	void save() {
		try {
			StringBuffer buf = new StringBuffer();
			buf.append("1\0");
			buf.append(fontSize + "\0");
			buf.append(defaultColorIndex + "\0");
			buf.append(defaultBgIndex + "\0");
			buf.append(backgroundIndex + "\0");
			buf.append(document.serialize() + "\0");
			if (savedDocName == null) {
				savedDocName = "NEW" + System.currentTimeMillis();
			}
			FileOutputStream outStream = new FileOutputStream(new File(getFilesDir(), savedDocName));
			outStream.write(buf.toString().getBytes());
			outStream.close();

			File storageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/samplepub/images");
			storageDir.mkdirs();
			if (savedFileName == null) {
				savedFileName = new SimpleDateFormat("dd-MM-yyyy-HH-mm-ss").format(new Date()) + ".png";
			}
			document.layout(paint, this);
			Bitmap bitmap = Bitmap.createBitmap(editorWidth, Math.max(document.totalHeight, 1),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Drawable background = backgroundDrawable();
			background.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
			background.draw(canvas);
			// From the top and without a highlight, as Save drops it; the editor keeps its scroll.
			clearHighlight();
			editorLines.invalidate();
			int scrollOffset = editorLines.scrollOffset;
			editorLines.scrollOffset = 0;
			editorLines.drawContent(canvas, false);
			editorLines.scrollOffset = scrollOffset;
			FileOutputStream stream = new FileOutputStream(new File(storageDir, savedFileName));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			stream.close();
			Toast.makeText(this, "Saved.\nFile: " + savedFileName + "\nFolder: samplepub/images",
					Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			Toast.makeText(this, "Failed to save file.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Shared with FormattedChar2, which scales emoji bitmaps with it: the body is KeyboardActivity's.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
		return KeyboardActivity.scaleBitmap(bitmap, scale);
	}
}
