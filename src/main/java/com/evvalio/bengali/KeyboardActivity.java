package com.evvalio.bengali;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.StartAppAd;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class KeyboardActivity extends Activity implements OnClickListener, OnTouchListener {

	/**
	 * Number of line breaks appended by the last redrawText; the text height, share-size check and
	 * image rendering all use lineCount + 1 as the number of lines.
	 */
	public static int lineCount;
	/**
	 * PNG name under samplepub/images, built from the date on the first save or share and reused
	 * afterwards, so later saves overwrite the same file until onCreate clears it for a new
	 * document.
	 */
	public static String imageFileName;
	/**
	 * The image file written (or about to be written) by the latest saveImage or shareImage call.
	 */
	public static File savedImageFile;

	/**
	 * When true at onCreate, the existing entries and style fields are kept and only widths are
	 * remeasured; otherwise the document is reset.
	 */
	public static boolean isRestoring;

	/**
	 * Name of the state file in the app's files directory, set from currentTimeMillis on the first
	 * save and reused by later saves of the same document.
	 */
	public static String stateFileName;

	/**
	 * Colour picker content, built once by buildColorPanel and moved into a new dialog by each
	 * showColorDialog call.
	 */
	public static RelativeLayout colorPanel;

	/**
	 * Screen size in pixels, read again in onCreate, onResume and onConfigurationChanged before
	 * any layout pass.
	 */
	static int screenHeight;
	static int screenWidth;

	public static Typeface customTypeface;
	/**
	 * Off-screen TextView used only for its Paint: each caller sets typeface and pixel size first,
	 * then measureText gives an entry's width.
	 */
	static TextView measureView;
	/**
	 * Wrapping width of the text area, equal to the scroll view width (screenWidth - 30); 720 px
	 * screens give 690.
	 */
	static int textWidth;

	/**
	 * The document itself. A cursor position is an index 0..entries.size(), where 0 is before the
	 * first entry.
	 */
	public static List<FormattedChar> entries = new ArrayList<FormattedChar>();

	/**
	 * Base text size in pixels; default-font and small-font entries are drawn at 70% of it.
	 */
	public static int fontSize = 22;
	/**
	 * Recomputed by every redrawText as textWidth / 20, so 690 gives 34.
	 */
	public static int textPadding = 0;
	/**
	 * Twice textPadding after each redraw; a line wraps once its width would exceed textWidth -
	 * textMargin, which is 690 - 68 = 622 for textWidth 690.
	 */
	static int textMargin = 10;
	/**
	 * Index into ColorPalette.rgbTable for new entries; appendLine treats 6 as the default and
	 * adds no colour span for it.
	 */
	static int textColorIndex = 6;
	/**
	 * Text background index for new entries; 0 means no background span in appendLine.
	 */
	static int bgColorIndex = 0;

	public static String spaceString;

	/**
	 * Page background: values below 56 index ColorPalette.rgbTable, values of 56 or more select
	 * DrawableIds.drawableIds[backgroundIndex - 56].
	 */
	public static int backgroundIndex = 1;
	/**
	 * 1 takes key definitions from KeyboardLayout.englishKeyRows with two pages; any other value
	 * uses keyRows with three pages.
	 */
	public static int languageIndex = 0;
	/**
	 * 0 shows the colour toolbar row; 1 hides it and shows the edit row.
	 */
	public static int toolbarState = 0;
	/**
	 * 0 uses 60% of the screen height capped at 56 mm; 1, 2 and 3 use 45%, 55% and 65% with no
	 * cap.
	 */
	public static int keyboardSize = 0;

	/**
	 * Background image scaled to textWidth; while set, the text view is never shorter than the
	 * image and the blinking cursor alternates white and black.
	 */
	public static Bitmap resizedBitmap = null;

	/**
	 * Fixed end of a selection; cursorPos is the moving end and either may be the smaller.
	 */
	int selectionAnchor;
	protected SimpleDateFormat dateFormat;
	/**
	 * 0 when the picker shows emoji table entries 0-55, 1 when it shows 56-111.
	 */
	protected int emojiPage;
	/**
	 * Flipped by the cursor blinker on each visible phase while a background image is set.
	 */
	public boolean cursorInverted;

	StartAppAd startAppAd;

	private RelativeLayout textContainer;
	TextView textView;
	TextView cursorView;
	private RelativeLayout buttonContainer;
	private int toolbarHeight;
	private boolean cursorShown;
	private KeyboardTouchListener textTouchListener;
	private CustomScrollView scrollView;
	boolean isDragging;
	private int touchDownX;
	private int touchDownY;

	AlertDialog colorDialog;
	private AlertDialog pickerDialog;

	private int cursorTop;
	private int keyboardHeight;
	private int rowHeight;
	private int cursorLeft;

	private LinearLayout colorButtonRow;
	private RelativeLayout emojiPanel;
	private LinearLayout pageButtonRow;

	RelativeLayout keyboardLayout;
	RelativeLayout keyView;
	KeyButton popupButton;

	RelativeLayout.LayoutParams cursorParams;

	/**
	 * Key grid of at most 7 rows of 9 keys. A null [0][0] tells refreshKeyboard to create the
	 * buttons; otherwise it relabels the existing ones.
	 */
	KeyButton[][] keyButtons = new KeyButton[7][9];

	/**
	 * Current key page: 0-1 when languageIndex is 1, 0-2 otherwise.
	 */
	int langPage = 0;

	int cursorPos = 0;

	// the emoji and colour grids
	int gridCols = 7;
	/**
	 * 8 × 7 = 56 cells in both picker grids, so one emoji page and the colour palette each hold
	 * indexes 0-55.
	 */
	int gridRows = 8;

	Button[][] colorButtons = new Button[8][7];

	/**
	 * New entries take their centered flag from this.
	 */
	boolean centerNewText = false;


	/**
	 * Which value the colour dialog sets; showColorDialog also uses it to decide which cells and
	 * tabs to show.
	 */
	ColorTarget colorTarget = ColorTarget.TEXTFG;

	/**
	 * True while the span between selectionAnchor and cursorPos is highlighted and backspace
	 * deletes it as a range.
	 */
	boolean hasSelection = false;
	/**
	 * Copied into each new entry's bold field.
	 */
	private boolean boldFlag = false;
	/**
	 * Both lists hold one item per visual line of the last redraw. lineIndents holds the
	 * centring indent in px (0 for left-aligned lines). defaultFontLines holds 1 when the line
	 * has default-font text.
	 */
	private ArrayList<Integer> lineIndents = new ArrayList<Integer>();
	private ArrayList<Integer> defaultFontLines = new ArrayList<Integer>();
	/**
	 * Set by the select toggle; while true, the cursor arrow buttons extend a selection instead of
	 * only moving.
	 */
	protected boolean selectMode = false;
	int colorPage = 0;
	/**
	 * Emoji picker cells, kept so the page buttons can swap their images and sizes in place.
	 */
	private ImageView[][] imageCells = new ImageView[8][7];

	static {
		spaceString = "                                                                                                                                            ";
		// Construct a string of constant size
		StringBuffer buf = new StringBuffer(2048);
		// 100 × 53 = 5300 spaces of centring padding, replacing the first assignment.
		for (int i = 0; i < 100; i++) {
			buf.append("                                                     ");
		}
		// appendLine takes prefixes of this padding, and draws a centring run only when the space
		// count is below its length.
		spaceString = buf.toString();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu m) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.layout.menu, m);
		return true;
	}

	/**
	 * Removing the key views and nulling [0][0] makes the next refreshKeyboard create a fresh grid
	 * sized for the new keyboard height.
	 */
	void clearKeys() {
		keyView.removeAllViews();
		keyButtons[0][0] = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_keyboard_normal:
			keyboardSize = 0;
			clearKeys();
			refreshKeyboard();
			return true;
		case R.id.menu_keyboard_small:
			keyboardSize = 1;
			clearKeys();
			refreshKeyboard();
			return true;
		case R.id.menu_keyboard_medium:
			keyboardSize = 2;
			clearKeys();
			refreshKeyboard();
			return true;
		case R.id.menu_keyboard_large:
			keyboardSize = 3;
			clearKeys();
			refreshKeyboard();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 99:
			if (resultCode == RESULT_OK) {
				try {

					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };

					Cursor cursor = getContentResolver().query(selectedImage,
							filePathColumn, null, null, null);
					cursor.moveToFirst();

					int columnIndex = cursor
							.getColumnIndex(filePathColumn[0]);
					String picturePath;
					// Closing in finally releases the cursor even if reading the column throws.
					try {
						picturePath = cursor.getString(columnIndex);
					} finally {
						cursor.close();
					}

					loadImage(picturePath);
				} catch (Exception e) {
					Toast.makeText(this, "Could not open image. Please retry",
							Toast.LENGTH_LONG).show();

				} catch (OutOfMemoryError e) {
					Toast.makeText(this,
							"Try with a smaller image. No memory to decode",
							Toast.LENGTH_LONG).show();
				}
			}
		default:
			break;
		}

	}

	/**
	 * The text view grows to any larger height. A smaller height is applied only down to the
	 * background image's height; for example with a current height of 800, a request of 500 and a
	 * 650 px image the result is 650, and without an image it is 500. Width is always reset to
	 * textWidth and margins to 0.
	 */
	void resizeTextHeight(int newHeight) {
		TextView textView = (TextView) findViewById(R.id.textdata);

		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) textView
				.getLayoutParams();
		layoutParams.topMargin = 0;
		layoutParams.leftMargin = 0;

		layoutParams.width = textWidth;
		if (newHeight > layoutParams.height) {
			layoutParams.height = newHeight;
			textView.setLayoutParams(layoutParams);
		} else {
			if (resizedBitmap != null) {
				if (newHeight < resizedBitmap.getHeight()) {
					layoutParams.height = resizedBitmap.getHeight();
					textView.setLayoutParams(layoutParams);
				} else {
					layoutParams.height = newHeight;
					textView.setLayoutParams(layoutParams);
				}
			} else {
				layoutParams.height = newHeight;
				textView.setLayoutParams(layoutParams);
			}
		}

	}

	/**
	 * Decodes the image for textWidth through ImageLoader, then scales it so its width equals
	 * textWidth exactly; a 540 px wide decode with textWidth 690 gives scale 1.278. The scaled
	 * copy becomes a top-aligned background, and the view is grown to the image height when the
	 * text is shorter.
	 */
	void loadImage(String path) {
		Bitmap bg;

		bg = ImageLoader.decode(path, textWidth);

		TextView textView = (TextView) findViewById(R.id.textdata);

		float scale = 1.f * textWidth / bg.getWidth();

		// DENSITY_NONE draws the bitmap at its pixel size without density scaling.
		bg.setDensity(Bitmap.DENSITY_NONE);
		resizedBitmap = scaleBitmap(bg, scale);
		resizedBitmap.setDensity(Bitmap.DENSITY_NONE);
		BitmapDrawable d = new BitmapDrawable(resizedBitmap);
		d.setGravity(Gravity.TOP);
		d.setTargetDensity(0);
		textView.setBackgroundDrawable(d);

		// Same height formula as the end of redrawText: lineCount 3 and fontSize 40 give 4 × 38 +
		// 9.5 = 161.
		int height = (int) ((lineCount + 1) * fontSize * 0.95 + (fontSize * 0.95 / 4));

		if (height < resizedBitmap.getHeight()) {
			resizeTextHeight(resizedBitmap.getHeight());
		}

	}

	/**
	 * Resets every entry's size from fontSize, overwriting any earlier per-entry size, then
	 * remeasures. Default-font entries also get Typeface.DEFAULT at 70% and small-font entries
	 * 70%; emoji widths come from the scale table instead of text, so fontSize 40 and scale 1.5
	 * give 40 × 1.5 × 0.8 = 48.
	 */
	void relayoutEntries() {
		// redraw
		for (int i = 0; i < entries.size(); i++) {
			entries.get(i).size = fontSize;

			if (entries.get(i).defaultFont) {

				entries.get(i).typeface = Typeface.DEFAULT;
				entries.get(i).size = fontSize * 70 / 100;

			} else {
				if (entries.get(i).smallFont) {
					entries.get(i).size = fontSize * 70 / 100;
				}
			}

			measureView.setTypeface(entries.get(i).typeface);
			measureView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					entries.get(i).size);

			entries.get(i).width = (int) measureView.getPaint().measureText(
					entries.get(i).text);

			if (entries.get(i).emoji > 0) {

				entries.get(i).width = (int) (entries.get(i).size
						* EmojiResources.emojiScales[entries.get(i).emoji - 1] * 8 / 10);
			}
		}

		// The cursor bar is one line tall, matching the 0.95 × fontSize line height used for
		// cursor placement.
		cursorParams.height = (int) (0.95 * fontSize);

		redrawText(false);
	}

	/**
	 * Steps down by 4 with a floor of 10, for example 22, 18, 14, 10. redrawText calls this when a
	 * word is too wide, and the nested redraw repeats it until the word fits or the floor is
	 * reached.
	 */
	void decreaseFontSize() {
		fontSize -= 4;
		if (fontSize < 10) {
			fontSize = 10;
		}
		relayoutEntries();
	}

	/**
	 * No upper bound; the next redraw shrinks the size again if a word no longer fits.
	 */
	void increaseFontSize() {
		fontSize += 4;
		relayoutEntries();
	}

	/**
	 * Places the colour row: the container spans the screen width at the bottom, toolbarHeight
	 * tall, and eight square buttons share it. Buttons are width / 9 wide, capped at the row
	 * height, with equal gaps; a 720 px screen and a 102 px row give 80 px buttons, 10 px gaps,
	 * the first at x 5 and each next one 90 further. Listeners are set again on every call.
	 */
	void layoutColorToolbar() {
		RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) buttonContainer
				.getLayoutParams();
		buttonParams.width = screenWidth;
		buttonParams.height = toolbarHeight;
		buttonParams.topMargin = screenHeight - toolbarHeight;
		buttonParams.leftMargin = 0;

		int buttonSize = buttonParams.width / 9;
		if (buttonSize > buttonParams.height) {
			buttonSize = buttonParams.height;
		}
		int space = (buttonParams.width - 8 * buttonSize) / 8;

		int topMargin = (buttonParams.height - buttonSize) / 2;
		int leftMargin = space / 2;

		final Button bkgColor = (Button) findViewById(R.id.bkgcolor);
		Button fontInc = (Button) findViewById(R.id.fontinc);
		Button fontDec = (Button) findViewById(R.id.fontdec);

		Button fontColor = (Button) findViewById(R.id.fontcolor);
		Button fontBackground = (Button) findViewById(R.id.fontbackground);
		final Button share = (Button) findViewById(R.id.share);
		final Button save = (Button) findViewById(R.id.save);
		Button nextMenu = (Button) findViewById(R.id.nextmenu);

		// With toolbarState 0 this row shows and layoutEditToolbar hides its row; with 1 it is the
		// reverse.
		int visibilityFlag = View.VISIBLE;
		if (toolbarState == 1) {
			visibilityFlag = View.GONE;
		}
		fontColor.setVisibility(visibilityFlag);
		fontBackground.setVisibility(visibilityFlag);
		fontInc.setVisibility(visibilityFlag);
		fontDec.setVisibility(visibilityFlag);
		bkgColor.setVisibility(visibilityFlag);
		save.setVisibility(visibilityFlag);
		share.setVisibility(visibilityFlag);
		nextMenu.setVisibility(visibilityFlag);

		// Text background

		RelativeLayout.LayoutParams fontbackgroundparams = (RelativeLayout.LayoutParams) fontBackground
				.getLayoutParams();

		// Each colour button sets colorTarget before opening the dialog, so the same panel serves
		// text background, text colour and page background.
		fontBackground.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				colorTarget = ColorTarget.TEXTBG;
				showColorDialog();
			}
		});

		fontbackgroundparams.height = buttonSize;
		fontbackgroundparams.width = buttonSize;
		fontbackgroundparams.leftMargin = leftMargin;
		fontbackgroundparams.topMargin = topMargin;

		leftMargin += (buttonSize + space);

		// color panel

		fontColor.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				colorTarget = ColorTarget.TEXTFG;
				showColorDialog();
			}
		});

		RelativeLayout.LayoutParams fontcolorparams = (RelativeLayout.LayoutParams) fontColor
				.getLayoutParams();

		fontcolorparams.height = buttonSize;
		fontcolorparams.width = buttonSize;
		fontcolorparams.leftMargin = leftMargin;
		fontcolorparams.topMargin = topMargin;

		leftMargin += (buttonSize + space);

		RelativeLayout.LayoutParams bkgcolorparams = (RelativeLayout.LayoutParams) bkgColor
				.getLayoutParams();
		// color panel

		bkgColor.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				colorTarget = ColorTarget.BG;
				showColorDialog();
			}
		});

		bkgcolorparams.height = buttonSize;
		bkgcolorparams.width = buttonSize;
		bkgcolorparams.leftMargin = leftMargin;
		bkgcolorparams.topMargin = topMargin;

		leftMargin += (buttonSize + space);

		RelativeLayout.LayoutParams fontdecparams = (RelativeLayout.LayoutParams) fontDec
				.getLayoutParams();

		fontDec.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				decreaseFontSize();
			}
		});

		fontdecparams.height = buttonSize;
		fontdecparams.width = buttonSize;
		fontdecparams.leftMargin = leftMargin;
		fontdecparams.topMargin = topMargin;

		leftMargin += (buttonSize + space);

		RelativeLayout.LayoutParams fontincparams = (RelativeLayout.LayoutParams) fontInc
				.getLayoutParams();
		fontInc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				increaseFontSize();
			}
		});

		fontincparams.height = buttonSize;
		fontincparams.width = buttonSize;
		fontincparams.leftMargin = leftMargin;
		fontincparams.topMargin = topMargin;

		leftMargin += (buttonSize + space);

		RelativeLayout.LayoutParams saveParams = (RelativeLayout.LayoutParams) save
				.getLayoutParams();

		// The shared bitmap is cleared first, so it holds either the image rendered by this save
		// or null if rendering fails.
		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareActivity.bitmap = null;
				saveImage(save, false);
			}
		});

		saveParams.height = buttonSize;
		saveParams.width = buttonSize;
		saveParams.leftMargin = leftMargin;
		saveParams.topMargin = topMargin;

		leftMargin += (buttonSize + space);

		RelativeLayout.LayoutParams shareParams = (RelativeLayout.LayoutParams) share
				.getLayoutParams();

		final KeyboardActivity activity = this;
		// Estimates the rendered height as (lineCount + 1) × fontSize + 5. When that is under 40%
		// of the width and there is no background image, the user chooses whether the renderer
		// resizes; width 690 gives a 276 px threshold, so fontSize 40 with lineCount 2 (125 px)
		// asks.
		share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int width = KeyboardActivity.textWidth;
				int height = (KeyboardActivity.lineCount + 1) * KeyboardActivity.fontSize + 5;
				if (height < width * 2 / 5 && KeyboardActivity.resizedBitmap == null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							activity);
					builder.setTitle("Resize image for Whatsapp?");
					builder.setMessage("Click YES to resize image for Whatsapp compatible sizes\nOtherwise click NO.");
					builder.setPositiveButton("YES",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									shareImage(share, true);
								}
							});
					builder.setNegativeButton("NO",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									shareImage(share, false);
								}
							});
					builder.show();
				} else {
					shareImage(share, false);
				}
			}
		});

		shareParams.height = buttonSize;
		shareParams.width = buttonSize;
		shareParams.leftMargin = leftMargin;
		shareParams.topMargin = topMargin;

		leftMargin += (buttonSize + space);

		RelativeLayout.LayoutParams nextMenuParams = (RelativeLayout.LayoutParams) nextMenu
				.getLayoutParams();

		nextMenuParams.height = buttonSize;
		nextMenuParams.width = buttonSize;
		nextMenuParams.leftMargin = leftMargin;
		nextMenuParams.topMargin = topMargin;

		leftMargin += (buttonSize + space);

		// Switching state and laying out both rows swaps which row is visible.
		nextMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toolbarState = 1;
				layoutColorToolbar();
				layoutEditToolbar();
			}
		});

	}

	/**
	 * Writes the text state first, then the image. The state is a leading 1, fontSize,
	 * textColorIndex, bgColorIndex, backgroundIndex and each entry's serialize() result, each item
	 * followed by a NUL character. A failure before the image stage shows the failed-save toast; a
	 * failure while rendering or writing the PNG shows a dialog that says the text was kept. The
	 * save button is made clickable again on every path.
	 */
	void saveImage(final Button save, boolean resize) {
		// save to file
		File storageDir = Environment.getExternalStorageDirectory();

		// Images go to samplepub/images under the external storage root; the directories are
		// created when missing.
		storageDir = new File(storageDir.getAbsolutePath() + "/samplepub/images");
		storageDir.mkdirs();

		Date date = new Date();
		// Created on first use and shared with shareImage.
		if (dateFormat == null) {
			dateFormat = new SimpleDateFormat("dd-MM-yyyy-HH-mm-ss");
		}

		if (KeyboardActivity.imageFileName == null) {
			KeyboardActivity.imageFileName = dateFormat.format(date) + ".png";
		}

		File imagefile = new File(storageDir, KeyboardActivity.imageFileName);

		KeyboardActivity.savedImageFile = imagefile;

		try {
			StringBuffer buf = new StringBuffer();

			buf.append("1\0");
			buf.append(KeyboardActivity.fontSize + "\0");
			buf.append(KeyboardActivity.textColorIndex + "\0");
			buf.append(KeyboardActivity.bgColorIndex + "\0");
			buf.append(KeyboardActivity.backgroundIndex + "\0");

			for (int i = 0; i < KeyboardActivity.entries.size(); i++) {
				buf.append(KeyboardActivity.entries.get(i).serialize());
				buf.append("\0");
			}

			// save text

			String saveStr = buf.toString();

			File fileDir = getFilesDir();

			if (KeyboardActivity.stateFileName == null) {
				KeyboardActivity.stateFileName = Long.toString(System
						.currentTimeMillis());
			}

			File textFile = new File(fileDir, KeyboardActivity.stateFileName);

			FileOutputStream outStream = new FileOutputStream(textFile);

			// getBytes uses the platform default charset, so the state file's encoding follows the
			// device setting.
			outStream.write(saveStr.getBytes());
			outStream.flush();
			outStream.close();

			// save image

			try {

				// The text state is already written at this point. Any failure here, including
				// running out of memory while rendering, is therefore reported as an image-only
				// failure.
				// convert to bitmap

				ShareActivity.bitmap = TextBitmapRenderer.renderBitmap(
						KeyboardActivity.lineCount, this,
						KeyboardActivity.entries, resize);

				FileOutputStream stream = new FileOutputStream(imagefile);

				ShareActivity.bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

				stream.close();

				// Inserts a media store row that points at the PNG path, so media apps can list
				// the new image.
				ContentValues values = new ContentValues(2);
				values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
				values.put(MediaStore.Images.Media.DATA,
						imagefile.getAbsolutePath());
				values.put(MediaStore.Images.Media.ORIENTATION, 0);
				getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

				Toast.makeText(
						KeyboardActivity.this,
						"Saved.\nFile: "
								+ KeyboardActivity.imageFileName
								+ "\nFolder: "
								+ "samplepub/images",
						Toast.LENGTH_LONG).show();
			} catch (Throwable e) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Text Saved but could not save image for sharing. Open last saved and try writing smaller message.");
				builder.setPositiveButton("OK", null);
				builder.show();

			}
			save.setClickable(true);
		} catch (Exception e) {
			Toast.makeText(this, "Failed to save file.", Toast.LENGTH_LONG)
					.show();
			save.setClickable(true);
		}
	}

	/**
	 * Uses the same file naming as saveImage but writes no state file. The PNG path, bitmap and
	 * resize flag are stored in ShareActivity's static fields before startActivity, so
	 * ShareActivity can read them when it starts. Any Throwable, including running out of memory,
	 * shows a toast and re-enables the button.
	 */
	void shareImage(final Button share, boolean resize) {
		File storageDir = Environment.getExternalStorageDirectory();
		storageDir = new File(storageDir.getAbsolutePath() + "/samplepub/images");
		storageDir.mkdirs();

		if (dateFormat == null) {
			dateFormat = new SimpleDateFormat("dd-MM-yyyy-HH-mm-ss");
		}

		if (KeyboardActivity.imageFileName == null) {
			KeyboardActivity.imageFileName = dateFormat.format(new Date()) + ".png";
		}

		File imagefile = new File(storageDir, KeyboardActivity.imageFileName);

		KeyboardActivity.savedImageFile = imagefile;

		// save image

		try {
			ShareActivity.bitmap = TextBitmapRenderer.renderBitmap(
					KeyboardActivity.lineCount, this,
					KeyboardActivity.entries, resize);

			FileOutputStream stream = new FileOutputStream(imagefile);

			ShareActivity.bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

			ShareActivity.imageFile = imagefile;

			stream.close();

			ShareActivity.resize = resize;
			startActivity(new Intent(KeyboardActivity.this,
					ShareActivity.class));
			share.setClickable(true);
		} catch (Throwable e) {
			// Throwable, so running out of memory while rendering is reported too.
			Toast.makeText(this, "Failed to save file for sharing.",
					Toast.LENGTH_LONG).show();
			share.setClickable(true);
		}
	}

	/**
	 * Places the edit row with the same geometry as layoutColorToolbar, in this order: previous
	 * menu, centre, left align, cursor left, select, cursor right, language, picker. It is visible
	 * when toolbarState is not 0.
	 */
	void layoutEditToolbar() {
		RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) buttonContainer
				.getLayoutParams();
		buttonParams.width = screenWidth;
		buttonParams.height = toolbarHeight;
		buttonParams.topMargin = screenHeight - toolbarHeight;
		buttonParams.leftMargin = 0;

		int buttonSize = buttonParams.width / 9;
		if (buttonSize > buttonParams.height) {
			buttonSize = buttonParams.height;
		}
		int space = (buttonParams.width - 8 * buttonSize) / 8;

		int topMargin = (buttonParams.height - buttonSize) / 2;
		int leftMargin = space / 2;

		Button prevMenu = (Button) findViewById(R.id.prevmenu);
		Button cursorLeft = (Button) findViewById(R.id.left);
		Button alignCenter = (Button) findViewById(R.id.align);
		Button alignLeft = (Button) findViewById(R.id.alignleft);

		final Button lang = (Button) findViewById(R.id.lang);
		Button cursorRight = (Button) findViewById(R.id.right);
		final Button selectToggle = (Button) findViewById(R.id.select);
		Button picker = (Button) findViewById(R.id.smiley);

		int visibilityFlag = View.GONE;
		if (toolbarState != 0) {
			visibilityFlag = View.VISIBLE;
		}
		prevMenu.setVisibility(visibilityFlag);

		cursorLeft.setVisibility(visibilityFlag);
		alignCenter.setVisibility(visibilityFlag);
		alignLeft.setVisibility(visibilityFlag);
		lang.setVisibility(visibilityFlag);
		cursorRight.setVisibility(visibilityFlag);
		selectToggle.setVisibility(visibilityFlag);
		picker.setVisibility(visibilityFlag);

		prevMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toolbarState = 0;
				layoutColorToolbar();
				layoutEditToolbar();
			}
		});

		RelativeLayout.LayoutParams prevmenuparams = (RelativeLayout.LayoutParams) prevMenu
				.getLayoutParams();

		prevmenuparams.height = buttonSize;
		prevmenuparams.width = buttonSize;
		prevmenuparams.leftMargin = leftMargin;
		prevmenuparams.topMargin = topMargin;

		leftMargin += (buttonSize + space);

		RelativeLayout.LayoutParams aligncenterparams = (RelativeLayout.LayoutParams) alignCenter
				.getLayoutParams();

		aligncenterparams.height = buttonSize;
		aligncenterparams.width = buttonSize;
		aligncenterparams.leftMargin = leftMargin;
		aligncenterparams.topMargin = topMargin;

		leftMargin += (buttonSize + space);

		alignCenter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sets alignment for the cursor's paragraph. It walks back to the previous newline
				// and forward through the next one, including that newline entry, because
				// appendLine reads alignment from it. With no newline after the cursor,
				// centerNewText is also set so new input in the last paragraph follows.
				boolean foundNewline = false;
				for (int i = cursorPos - 1; i >= 0
						&& KeyboardActivity.entries.size() != 0; i--) {
					FormattedChar entry = KeyboardActivity.entries.get(i);
					if (!entry.text.startsWith("\n")) {
						entry.centered = true;
					} else {
						break;
					}
				}
				// Worked case: entries a, b, newline, c, d with cursorPos 4. The backward walk
				// marks c and stops at the newline at 2; the forward walk marks d and reaches the
				// end with no newline, so centerNewText becomes true as well.
				for (int i = cursorPos; i < KeyboardActivity.entries.size(); i++) {
					FormattedChar entry = KeyboardActivity.entries.get(i);
					if (!entry.text.startsWith("\n")) {
						entry.centered = true;
					} else {
						foundNewline = true;
						entry.centered = true;
						break;
					}
				}
				if (!foundNewline) {
					centerNewText = true;
				}
				redrawText(false);
			}
		});

		RelativeLayout.LayoutParams alignleftparams = (RelativeLayout.LayoutParams) alignLeft
				.getLayoutParams();

		alignleftparams.height = buttonSize;
		alignleftparams.width = buttonSize;
		alignleftparams.leftMargin = leftMargin;
		alignleftparams.topMargin = topMargin;

		leftMargin += (buttonSize + space);

		alignLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same paragraph walk as the centre button, clearing centered.
				boolean foundNewline = false;
				for (int i = cursorPos - 1; i >= 0
						&& KeyboardActivity.entries.size() != 0; i--) {
					FormattedChar entry = KeyboardActivity.entries.get(i);
					if (!entry.text.startsWith("\n")) {
						entry.centered = false;
					} else {
						break;
					}
				}
				for (int i = cursorPos; i < KeyboardActivity.entries.size(); i++) {
					FormattedChar entry = KeyboardActivity.entries.get(i);
					if (!entry.text.startsWith("\n")) {
						entry.centered = false;
					} else {
						foundNewline = true;
						entry.centered = false;
						break;
					}
				}
				if (!foundNewline) {
					centerNewText = false;
				}
				redrawText(false);
			}
		});

		// In select mode the first arrow press anchors the selection at the current cursor, then
		// the cursor moves and redrawText(true) draws the highlight. Movement stops at 0.
		cursorLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (KeyboardActivity.this.selectMode) {
					if (!KeyboardActivity.this.hasSelection) {
						KeyboardActivity.this.selectionAnchor = KeyboardActivity.this.cursorPos;
						KeyboardActivity.this.hasSelection = true;

					}
					if (KeyboardActivity.this.cursorPos > 0) {
						KeyboardActivity.this.cursorPos--;
					}
					redrawText(true);
				} else {
					if (KeyboardActivity.this.cursorPos > 0) {
						cursorPos--;
					}
					redrawText(false);
				}
			}
		});

		RelativeLayout.LayoutParams cursorleftparams = (RelativeLayout.LayoutParams) cursorLeft
				.getLayoutParams();

		cursorleftparams.height = buttonSize;
		cursorleftparams.width = buttonSize;
		cursorleftparams.leftMargin = leftMargin;
		cursorleftparams.topMargin = topMargin;

		leftMargin += (buttonSize + space);

		final RelativeLayout.LayoutParams selectParams = (RelativeLayout.LayoutParams) selectToggle
				.getLayoutParams();

		// Entering select mode sets no anchor; the first arrow press sets it. Leaving clears the
		// selection and drag state, and the button image shows the mode.
		selectToggle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!KeyboardActivity.this.selectMode) {
					KeyboardActivity.this.selectMode = true;
					selectToggle.setBackgroundResource(R.drawable.selecton);
				} else {
					KeyboardActivity.this.selectMode = false;
					KeyboardActivity.this.hasSelection = false;
					KeyboardActivity.this.isDragging = false;
					selectToggle.setBackgroundResource(R.drawable.select);
				}
			}
		});

		selectParams.height = buttonSize;
		selectParams.width = buttonSize;
		selectParams.leftMargin = leftMargin;
		selectParams.topMargin = topMargin;

		leftMargin += (buttonSize + space);

		RelativeLayout.LayoutParams cursorrightparams = (RelativeLayout.LayoutParams) cursorRight
				.getLayoutParams();
		// Same as cursor left, moving toward entries.size() and stopping there.
		cursorRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (KeyboardActivity.this.selectMode) {
					if (!KeyboardActivity.this.hasSelection) {
						KeyboardActivity.this.selectionAnchor = KeyboardActivity.this.cursorPos;
						KeyboardActivity.this.hasSelection = true;
					}
					if (KeyboardActivity.this.cursorPos < KeyboardActivity.entries.size()) {
						KeyboardActivity.this.cursorPos++;
					}
					redrawText(true);
				} else {
					if (KeyboardActivity.this.cursorPos < KeyboardActivity.entries.size()) {
						KeyboardActivity.this.cursorPos++;
					}
					redrawText(false);
				}
			}
		});

		cursorrightparams.height = buttonSize;
		cursorrightparams.width = buttonSize;
		cursorrightparams.leftMargin = leftMargin;
		cursorrightparams.topMargin = topMargin;

		leftMargin += (buttonSize + space);

		RelativeLayout.LayoutParams langparams = (RelativeLayout.LayoutParams) lang
				.getLayoutParams();

		// Toggles languageIndex between 0 and 1, and any value other than 1 goes to 1. Page 2
		// exists only in the three-page layout, so switching to 1 resets langPage above 1 to 0.
		// refreshKeyboard then relabels keys from the other table.
		lang.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (KeyboardActivity.languageIndex == 1) {
					KeyboardActivity.languageIndex = 0;
					lang.setBackgroundResource(R.drawable.langeng);
					KeyboardActivity.this.onLanguageChanged();
				} else {
					KeyboardActivity.languageIndex = 1;
					if (KeyboardActivity.this.langPage > 1) {
						KeyboardActivity.this.langPage = 0;
					}
					lang.setBackgroundResource(R.drawable.langhindi);
					KeyboardActivity.this.onLanguageChanged();
				}
				refreshKeyboard();
			}
		});

		// Shows the current language on every layout pass, so the button matches after resume or
		// rotation.
		if (languageIndex == 1) {
			lang.setBackgroundResource(R.drawable.langhindi);
		} else {
			lang.setBackgroundResource(R.drawable.langeng);
		}

		langparams.height = buttonSize;
		langparams.width = buttonSize;
		langparams.leftMargin = leftMargin;
		langparams.topMargin = topMargin;

		leftMargin += (buttonSize + space);

		RelativeLayout.LayoutParams pickerParams = (RelativeLayout.LayoutParams) picker
				.getLayoutParams();

		picker.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showEmojiPicker();
			}
		});

		pickerParams.height = buttonSize;
		pickerParams.width = buttonSize;
		pickerParams.leftMargin = leftMargin;
		pickerParams.topMargin = topMargin;

		leftMargin += (buttonSize + space);

	}

	/**
	 * Does nothing here; it is called after each language toggle and from onResume and
	 * onConfigurationChanged.
	 */
	void onLanguageChanged() {
	}

	/**
	 * Builds the emoji picker: two page buttons above a grid of gridRows × gridCols = 56 images.
	 * Page 2 shows table indexes 56 to 111, and emojiPage tells the click handler which half is
	 * shown.
	 */
	void buildPagesPanel() {
		// The panel takes 80% of the screen width and 85% of its height; page buttons fill the top
		// tenth and the grid fills the next 65%.
		emojiPanel = new RelativeLayout(this);
		emojiPanel.setBackgroundColor(Color.WHITE);

		RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(
				screenWidth * 8 / 10, screenHeight * 85 / 100);

		emojiPanel.setLayoutParams(panelParams);

		LinearLayout row = new LinearLayout(this);
		pageButtonRow = row;

		RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(
				screenWidth, screenHeight);
		p2.width = screenWidth * 8 / 10;
		p2.height = screenHeight * 10 / 100;
		p2.topMargin = 0;
		p2.leftMargin = 0;

		Button page1btn = new Button(this);
		page1btn.setText("Page 1");
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp1.width = p2.width / 2;
		lp1.height = screenHeight / 10;

		Button page2btn = new Button(this);
		page2btn.setText("Page 2");
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp2.width = p2.width / 2;
		lp2.height = screenHeight / 10;

		emojiPanel.addView(pageButtonRow, p2);
		pageButtonRow.addView(page1btn, lp1);
		pageButtonRow.addView(page2btn, lp2);

		int stackHeight = screenHeight * 65 / 100;
		int rowWidth = screenWidth * 8 / 10;

		// Each row is a cell plus a tenth-cell gap, and each column likewise with one gap fewer.
		// For a 720 × 1280 screen the grid is 832 × 576: cellHeight 8320 / 88 = 94, cellWidth 5760
		// / 76 = 75, spaceX (576 - 525) / 6 = 8, spaceY (832 - 752) / 8 = 10.
		final int cellHeight = 10 * stackHeight / (10 * gridRows + gridRows);
		final int cellWidth = 10 * rowWidth / (10 * gridCols + gridCols - 1);

		int spaceX = (rowWidth - gridCols * cellWidth) / (gridCols - 1);
		int spaceY = (stackHeight - gridRows * cellHeight) / gridRows;

		int topMargin = p2.height;

		// set listeners

		page1btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				emojiPage = 0;

				for (int i = 0; i < gridRows; i++) {
					for (int j = 0; j < gridCols; j++) {
						// Page 1 cells show table indexes 0-55 in row-major order.
						int index = j + gridCols * i;
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageCells[i][j]
								.getLayoutParams();
						// Scales above 1 are treated as wide images: width fills the cell and
						// height is width / scale, so 2.0 gives 75 × 37. Otherwise height fills
						// the cell and width is height × scale, so 0.5 gives 47 × 94.
						if (EmojiResources.emojiScales[index] > 1.0f) {
							lp.width = cellWidth;
							lp.height = (int) (cellWidth / EmojiResources.emojiScales[index]);
						} else {
							lp.height = cellHeight;
							lp.width = (int) (cellHeight * EmojiResources.emojiScales[index]);
						}
						imageCells[i][j].setImageResource(EmojiResources.emojiIds[index]);
					}
				}
			}
		});

		page2btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				emojiPage = 1;

				for (int i = 0; i < gridRows; i++) {
					for (int j = 0; j < gridCols; j++) {
						int cellIndex = j + gridCols * i;
						// Page 2 cells show indexes 56-111, so the table must hold at least 112
						// entries.
						int index = gridCols * gridRows + cellIndex;
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageCells[i][j]
								.getLayoutParams();
						lp.width = (int) (cellHeight * EmojiResources.emojiScales[index]);
						if (EmojiResources.emojiScales[index] > 1.0f) {
							lp.width = cellWidth;
							lp.height = (int) (cellWidth / EmojiResources.emojiScales[index]);
						} else {
							lp.height = cellHeight;
							lp.width = (int) (cellHeight * EmojiResources.emojiScales[index]);
						}
						imageCells[i][j].setImageResource(EmojiResources.emojiIds[index]);
					}
				}
			}
		});

		// Finds the clicked cell by identity, then inserts an image entry at the cursor. emoji
		// stores the table index plus one, because 0 means a plain text entry; for example page 2,
		// row 1, column 3 gives 3 + 7 + 56 = 66 and emoji 67. The width uses the same formula as
		// relayoutEntries. Selection is cleared, the keys and text are redrawn and the dialog is
		// closed.
		class ImagePicker implements OnClickListener {

			@Override
			public void onClick(View v) {

				for (int i = 0; i < gridRows; i++) {
					for (int j = 0; j < gridCols; j++) {
						if (imageCells[i][j] == v) {
							FormattedChar fc = new FormattedChar();
							int cellIndex = j + gridCols * i;

							if (emojiPage == 1) {
								cellIndex = cellIndex + gridCols * gridRows;
							}
							fc.text = "x"; // symbol indicating image
							fc.sticky = false;
							fc.locked = false;
							fc.centered = centerNewText;
							fc.emoji = cellIndex + 1;
							fc.width = (int) (EmojiResources.emojiScales[cellIndex]
									* fontSize * 8 / 10);
							entries.add(cursorPos, fc);
							KeyboardActivity.this.cursorPos++;
							hasSelection = false;
							selectMode = false;
							isDragging = false;
							((Button) findViewById(R.id.select))
									.setBackgroundResource(R.drawable.select);
							refreshKeyboard();
							pickerDialog.dismiss();
							return;
						}
					}
				}

			}
		}

		ImagePicker listener = new ImagePicker();

		// Cells are first filled with page 1 images and start below the page buttons at p2.height.
		for (int i = 0; i < gridRows; i++) {
			int leftMargin = 0;
			for (int j = 0; j < gridCols; j++) {
				ImageView emojiCell = new ImageView(this);

				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);

				lp.leftMargin = leftMargin;
				lp.topMargin = topMargin;

				emojiCell.setOnClickListener(listener);

				imageCells[i][j] = emojiCell;

				int index = j + gridCols * i;

				if (EmojiResources.emojiScales[index] > 1.0f) {
					lp.width = cellWidth;
					lp.height = (int) (cellWidth / EmojiResources.emojiScales[index]);
				} else {
					lp.height = cellHeight;
					lp.width = (int) (cellHeight * EmojiResources.emojiScales[index]);
				}

				emojiCell.setImageResource(EmojiResources.emojiIds[index]);
				leftMargin += (cellWidth + spaceX);
				emojiPanel.addView(emojiCell, lp);
			}
			topMargin += cellHeight + spaceY;
		}

	}

	/**
	 * Uses the same panel, tab and grid geometry as buildPagesPanel. Cell index j + 7i equals the
	 * palette index that the colour listener applies, 0-55. The three tab buttons each take a
	 * third of the width and get listeners built with this activity.
	 */
	void buildColorPanel() {
		colorPanel = new RelativeLayout(this);
		colorPanel.setBackgroundColor(Color.WHITE);

		RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(
				screenWidth * 8 / 10, screenHeight * 85 / 100);

		colorPanel.setLayoutParams(panelParams);

		colorPage = 0;

		LinearLayout row = new LinearLayout(this);
		colorButtonRow = row;

		RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(
				screenWidth, screenHeight);
		p2.width = screenWidth * 8 / 10;
		p2.height = screenHeight * 10 / 100;
		p2.topMargin = 0;
		p2.leftMargin = 0;

		Button colorbtn = new Button(this);
		colorbtn.setText("Color");
		colorbtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);

		colorbtn.setOnClickListener(new ColorButtonListener(this));

		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp1.width = p2.width / 3;
		lp1.height = screenHeight / 10;

		Button bkgbtn = new Button(this);
		bkgbtn.setText("Gradient");
		bkgbtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp2.width = p2.width / 3;
		lp2.height = screenHeight / 10;

		bkgbtn.setOnClickListener(new GradientButtonListener(this));

		Button imgbtn = new Button(this);
		imgbtn.setText("Image");
		imgbtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
		imgbtn.setOnClickListener(new ImageButtonListener(this));
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp3.width = p2.width / 3;
		lp3.height = screenHeight / 10;

		row.addView(colorbtn, lp1);
		row.addView(bkgbtn, lp2);
		row.addView(imgbtn, lp3);
		colorPanel.addView(row, p2);

		int stackHeight = screenHeight * 65 / 100;
		int rowWidth = screenWidth * 8 / 10;

		int cellHeight = 10 * stackHeight / (10 * gridRows + gridRows);
		int cellWidth = 10 * rowWidth / (10 * gridCols + gridCols - 1);

		int spaceX = (rowWidth - gridCols * cellWidth) / (gridCols - 1);
		int spaceY = (stackHeight - gridRows * cellHeight) / gridRows;

		int topMargin = p2.height;

		// set listeners
		ColorCellListener listener = new ColorCellListener(this);

		for (int i = 0; i < gridRows; i++) {
			int leftMargin = 0;
			for (int j = 0; j < gridCols; j++) {
				Button colorCell = new Button(this);

				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);

				lp.leftMargin = leftMargin;
				lp.topMargin = topMargin;
				lp.width = cellWidth;
				lp.height = cellHeight;

				colorCell.setOnClickListener(listener);

				colorButtons[i][j] = colorCell;

				int index = j + gridCols * i;

				// Cells 0 and 1 are transparent and carry labels instead of a swatch; cell 0 is
				// the "no colour" choice, matching the value 0 that appendLine treats as no text
				// background.
				if (index == 0) {
					colorCell.setBackgroundColor(Color.argb(0, 204, 204, 204));
					colorCell.setText("No\nColor");
					colorCell.setPadding(0, 0, 0, 0);
					// setTextSize(float) uses sp units, so the label scales with the cell width
					// and the font setting.
					colorCell.setTextSize(cellWidth / 4);
				} else if (index == 1) {
					colorCell.setBackgroundColor(Color.argb(0, 204, 204, 204));
					colorCell.setText("White");
					colorCell.setPadding(0, 0, 0, 0);
					colorCell.setTextSize(cellWidth / 4);
				} else {
					colorCell.setBackgroundColor(Color.argb(
							255,
							ColorPalette.rgbTable[index][0],
							ColorPalette.rgbTable[index][1],
							ColorPalette.rgbTable[index][2]));
				}

				leftMargin += (cellWidth + spaceX);

				colorPanel.addView(colorCell, lp);

			}
			topMargin += cellHeight + spaceY;
		}

	}

	/**
	 * Appends one visual line to textView as a spanned string. It records the line's
	 * centring indent in lineIndents and its default-font flag in defaultFontLines, exactly one
	 * item each per call. It empties line before returning, so the caller can reuse the list.
	 * Returns false only for a line that holds images and no text.
	 */
	boolean appendLine(List<FormattedChar> line, int lineWidth, int lineEnd,
			SpannableStringBuilder builder) {
		// Orders the selection ends so selStart <= selEnd whichever way it was made; the highlight
		// covers entries from selStart up to but not including selEnd.
		int selStart = selectionAnchor;
		int selEnd = cursorPos;
		if (selectionAnchor > cursorPos) {
			selStart = cursorPos;
			selEnd = selectionAnchor;
		}
		boolean hasText = false;
		boolean hasImage = false;

		// centred lines are padded with tiny spaces
		if (entries.get(lineEnd).centered) {
			// Reached when the entry at lineEnd is centred. For a wrapped line this is the first
			// entry of the next line, for a line ended by Enter it is the newline entry, and for
			// the last line it is the final entry. Half the free width is filled with 5 px spaces:
			// textWidth 690, lineWidth 300 and padding 34 leave 322 px, and a 2 px space gives 322
			// / 4 = 80 spaces and an indent of 160.
			measureView.setTypeface(customTypeface);
			measureView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5.0f);
			int spaceWidth = (int) measureView.getPaint().measureText(" ");
			int spaceCount = (textWidth - lineWidth - textPadding * 2)
					/ (spaceWidth * 2);
			lineIndents.add(spaceWidth * spaceCount);
			if (spaceCount > 0 && spaceCount < spaceString.length()) {
				SpannableString padding = new SpannableString(
						spaceString.substring(0, spaceCount));
				padding.setSpan(new CustomTypefaceSpan("TEST", customTypeface),
						0, spaceCount, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				padding.setSpan(new AbsoluteSizeSpan(5), 0, spaceCount,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The padding goes straight into textView ahead of the line's own string, so it is
				// outside the span positions counted by pos.
				textView.append(padding);
			}
		} else {
			lineIndents.add(0);
		}

		RelativeSizeSpan sizeSpan = null;
		CustomTypefaceSpan fontSpan = null;
		ForegroundColorSpan colorSpan = null;
		BackgroundColorSpan bgSpan = null;
		BackgroundColorSpan selectionSpan = new BackgroundColorSpan(Color.GRAY);
		int sizeStart = -1;
		int fontStart = -1;
		int colorStart = -1;
		int bgStart = -1;
		int currentBg = bgColorIndex;
		int currentColor = textColorIndex;
		int currentSize = 0;
		int highlightEnd = -1;
		StringBuilder text = new StringBuilder();
		// The line's string is the concatenation of its entries' texts, so span positions count
		// characters. One entry may hold several characters after key merges, and an image entry
		// holds one placeholder character.
		for (int k = 0; k < line.size(); k++) {
			text.append(line.get(k).text);
		}
		SpannableString string = new SpannableString(text);
		int pos = 0;
		// Starts at 0 when the line's first entry is at or after selStart, so a selection begun on
		// an earlier line is highlighted from the line's start. The loop moves it to the exact
		// start when selStart falls inside this line.
		int highlightStart = line.size() > 0 && line.get(0).index >= selStart ? 0
				: -1;
		int defaultFontLine = 0;
		for (int k = 0; k < line.size(); k++) {
			FormattedChar fc = line.get(k);
			// The image is drawn bottom-aligned in place of its placeholder at 80% of 0.95 ×
			// fontSize high and scale times that wide; fontSize 40 and scale 1.5 give 45 × 30.
			// Image entries neither open nor close the style runs below, so an open run continues
			// across them.
			if (fc.emoji > 0) {
				Drawable drawable = getResources().getDrawable(
						EmojiResources.emojiIds[fc.emoji - 1]);
				drawable.setBounds(0, 0,
						(int) (EmojiResources.emojiScales[fc.emoji - 1] * 0.95
								* fontSize * 8.0 / 10.0),
						(int) (0.95 * fontSize * 8.0 / 10.0));
				ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
				string.setSpan(new CustomTypefaceSpan("TEST", customTypeface), 0,
						1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				string.setSpan(imageSpan, pos, pos + 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				hasImage = true;
				pos++;
			} else {
				highlightStart = fc.index == selStart ? pos : highlightStart;
				// highlightEnd moves to the end of every text entry before selEnd. For a selection
				// 3..6 on a line of one-character entries 5..9, the highlight covers characters
				// 0..1, which is entry 5 only.
				highlightEnd = fc.index < selEnd ? pos + fc.text.length()
						: highlightEnd;
				// Each attribute keeps one open span and its start. A run is closed at pos when
				// the value changes, and a new span starts there; returning to the default closes
				// the run. Runs still open after the loop are closed at the line's end below.
				if (fc.defaultFont) {
					if (fontSpan == null) {
						fontSpan = new CustomTypefaceSpan("TEST", fc.typeface);
						// A line with any default-font run is flagged in defaultFontLines. Cursor
						// placement adds 15% of fontSize for each flagged line above.
						defaultFontLine = 1;
						fontStart = pos;
					}
				} else if (fontSpan != null) {
					string.setSpan(fontSpan, fontStart, pos,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					fontSpan = null;
					fontStart = -1;
				}
				// Sizes are relative to the view's text size, which is fontSize; a 28 px entry at
				// fontSize 40 gets a 0.7 span.
				if (fc.size != fontSize) {
					if (sizeSpan == null) {
						float proportion = (float) fc.size / fontSize;
						sizeSpan = new RelativeSizeSpan(proportion);
						currentSize = fc.size;
						sizeStart = pos;
					} else if (fc.size != currentSize) {
						string.setSpan(sizeSpan, sizeStart, pos,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						float proportion = (float) fc.size / fontSize;
						sizeSpan = new RelativeSizeSpan(proportion);
						currentSize = fc.size;
						sizeStart = pos;
					}
				} else if (sizeSpan != null) {
					string.setSpan(sizeSpan, sizeStart, pos,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					sizeSpan = null;
					sizeStart = -1;
				}
				// 6 is the default text color
				if (fc.textColor != 6) {
					// Colours are opaque palette entries, except index 0, which is drawn with
					// alpha 0 and so is invisible.
					if (colorSpan == null) {
						int argb = Color.argb(255,
								ColorPalette.rgbTable[fc.textColor][0],
								ColorPalette.rgbTable[fc.textColor][1],
								ColorPalette.rgbTable[fc.textColor][2]);
						if (fc.textColor == 0) {
							argb = Color.argb(0,
									ColorPalette.rgbTable[fc.textColor][0],
									ColorPalette.rgbTable[fc.textColor][1],
									ColorPalette.rgbTable[fc.textColor][2]);
						}
						colorSpan = new ForegroundColorSpan(argb);
						currentColor = fc.textColor;
						colorStart = pos;
					} else if (fc.textColor != currentColor) {
						int argb = Color.argb(255,
								ColorPalette.rgbTable[fc.textColor][0],
								ColorPalette.rgbTable[fc.textColor][1],
								ColorPalette.rgbTable[fc.textColor][2]);
						if (fc.textColor == 0) {
							argb = Color.argb(0,
									ColorPalette.rgbTable[fc.textColor][0],
									ColorPalette.rgbTable[fc.textColor][1],
									ColorPalette.rgbTable[fc.textColor][2]);
						}
						string.setSpan(colorSpan, colorStart, pos,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						colorSpan = new ForegroundColorSpan(argb);
						currentColor = fc.textColor;
						colorStart = pos;
					}
				} else if (colorSpan != null) {
					string.setSpan(colorSpan, colorStart, pos,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					colorStart = -1;
					colorSpan = null;
				}
				// Text backgrounds use alpha 204, about 80% opacity, so a background image still
				// shows through.
				if (fc.bgColor != 0) {
					if (bgSpan == null) {
						int argb = Color.argb(204,
								ColorPalette.rgbTable[fc.bgColor][0],
								ColorPalette.rgbTable[fc.bgColor][1],
								ColorPalette.rgbTable[fc.bgColor][2]);
						bgSpan = new BackgroundColorSpan(argb);
						currentBg = fc.bgColor;
						bgStart = pos;
					} else if (fc.bgColor != currentBg) {
						int argb = Color.argb(204,
								ColorPalette.rgbTable[fc.bgColor][0],
								ColorPalette.rgbTable[fc.bgColor][1],
								ColorPalette.rgbTable[fc.bgColor][2]);
						string.setSpan(bgSpan, bgStart, pos,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						bgSpan = new BackgroundColorSpan(argb);
						currentBg = fc.bgColor;
						bgStart = pos;
					}
				} else if (bgSpan != null) {
					string.setSpan(bgSpan, bgStart, pos,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					bgSpan = null;
					bgStart = -1;
				}
				pos = fc.text.length() + pos;
				hasText = true;
			}
		}
		if (fontSpan != null) {
			string.setSpan(fontSpan, fontStart, pos,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (sizeSpan != null) {
			string.setSpan(sizeSpan, sizeStart, pos,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (colorSpan != null) {
			string.setSpan(colorSpan, colorStart, pos,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (bgSpan != null) {
			string.setSpan(bgSpan, bgStart, pos,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// Only drawn while a selection exists and both ends were found on this line.
		if (hasSelection && highlightStart != -1 && highlightEnd != -1) {
			string.setSpan(selectionSpan, highlightStart, highlightEnd,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.append(string);
		defaultFontLines.add(defaultFontLine);
		line.clear();
		// Only a line with images and no text returns false; redrawText then appends a
		// fontSize-sized space after such a final line.
		return hasImage ? hasText : true;
	}

	/**
	 * Every line break goes through here, so lineCount equals the number of breaks and the line
	 * index of an appendLine call equals the number of breaks before it.
	 */
	void appendNewline(SpannableStringBuilder builder) {
		SpannableString string = new SpannableString("\n");
		string.setSpan(new CustomTypefaceSpan("TEST", customTypeface), 0, 1,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.append(string);
		lineCount++;
	}

	/**
	 * Rebuilds the whole text view from entries on every call. It also recomputes lineCount,
	 * lineIndents, defaultFontLines and the cursor position. placeCursorAt and
	 * placeCursorBetween replay the same wrapping, so a change to the wrap rules must be made
	 * in all three or taps map to the wrong entry.
	 */
	void redrawText(boolean selecting) {
		// Each redraw clears the view and rebuilds all spans, line lists and cursor data from
		// entries, so its cost grows with document length.
		SpannableStringBuilder builder = new SpannableStringBuilder();
		int cursorLine = 0;
		textView.setText("");
		textPadding = textWidth / 20;
		textMargin = textPadding * 2;
		textView.setPadding(textPadding, 0, 0, 0);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		textView.setLineSpacing(0.0f, 1.2f);
		textView.setTypeface(customTypeface);
		textView.setTextColor(Color.BLACK);
		lineCount = 0;
		List<FormattedChar> line = new ArrayList<FormattedChar>();
		lineIndents.clear();
		defaultFontLines.clear();
		int lineWidth = 0;
		int cursorX = 0;
		boolean wrapAtCursor = false;
		int next;
		// Each pass consumes either one newline entry or one word: the entries up to and including
		// the next space or newline. Separator widths are not counted, so for entries h, i, space,
		// y the first pass ends at next 3 with wordWidth w(h) + w(i).
		for (int pos = 0; pos < entries.size(); pos = next) {
			boolean endsWithNewline = false;
			if (!entries.get(pos).text.startsWith("\n")) {
				// measure the word starting here, up to and including its
				// separator
				int wordWidth = 0;
				next = pos;
				while (next < entries.size()) {
					FormattedChar fc = entries.get(next);
					next++;
					if (fc.text.startsWith(" ")) {
						break;
					}
					if (fc.text.startsWith("\n")) {
						endsWithNewline = true;
						break;
					}
					wordWidth = fc.width + wordWidth;
				}
				// A word wider than the whole line first shrinks the font; decreaseFontSize runs a
				// nested redraw, so this redraw stops. At size 10 the user is asked to add spaces
				// instead.
				if (wordWidth > textWidth - textMargin) {
					if (fontSize > 10) {
						decreaseFontSize();
						return;
					}
					AlertDialog.Builder alert = new AlertDialog.Builder(this);
					alert.setTitle("Word Too Big - please insert some spaces in between");
					alert.setPositiveButton("OK", null);
					alert.show();
					return;
				}
				// The current line is emitted before the word that does not fit. The cursor moves
				// to a later line only when it lies after the word's start; a cursor exactly at
				// the start stays at the end of the previous line, and while selecting that case
				// is noted in wrapAtCursor.
				if (wordWidth + lineWidth > textWidth - textMargin) {
					if (pos < cursorPos) {
						cursorLine++;
					}
					if (selecting && pos == cursorPos) {
						wrapAtCursor = true;
					}
					appendLine(line, lineWidth, pos, builder);
					appendNewline(builder);
					lineWidth = 0;
				}
			} else {
				// A newline entry ends the line; a cursor after it is on the next line.
				if (pos < cursorPos) {
					cursorLine++;
				}
				appendLine(line, lineWidth, pos, builder);
				appendNewline(builder);
				lineWidth = 0;
				next = pos + 1;
			}
			// Adds the consumed entries, except a closing newline, to the line and stamps each
			// with its list index, which appendLine compares with the selection. cursorX is the
			// line width up to and including the entry before the cursor; when that entry is a
			// newline, or the cursor is at 0, nothing assigns it and it stays 0.
			for (; pos < next; pos++) {
				FormattedChar fc = entries.get(pos);
				if (!fc.text.startsWith("\n")) {
					fc.index = pos;
					line.add(fc);
					lineWidth = fc.width + lineWidth;
					if (pos == cursorPos - 1) {
						cursorX = lineWidth;
					}
				}
			}
			// A word ended by Enter closes the line after the word; next is one past the newline,
			// so next <= cursorPos means the cursor follows the newline.
			if (endsWithNewline) {
				if (next <= cursorPos) {
					cursorLine++;
				}
				// The newline entry at next - 1 is passed as lineEnd, so its centered flag decides
				// this line's alignment.
				appendLine(line, lineWidth, next - 1, builder);
				appendNewline(builder);
				lineWidth = 0;
			}
		}
		// The last line has no closing entry, so the final entry decides its alignment; an empty
		// document produces no line.
		if (line.size() > 0
				&& !appendLine(line, lineWidth, entries.size() - 1, builder)) {
			SpannableString string = new SpannableString(" ");
			string.setSpan(new AbsoluteSizeSpan(fontSize), 0, 1,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			string.setSpan(new CustomTypefaceSpan("TEST", customTypeface), 0, 1,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.append(string);
		}
		// When the cursor sits at the start of a wrapped word while selecting, and the previous
		// cursorTop was already below this line's top, the cursor goes to x 0 of the next line
		// instead of the end of the wrapped one.
		if (selecting && wrapAtCursor && cursorTop > 0.95 * cursorLine * fontSize) {
			cursorLine++;
			cursorX = 0;
		}
		// Top of the cursor line: 0.95 × fontSize per line, plus 15% of fontSize for each
		// default-font line above, plus fontSize × line / 80 rounded up. fontSize 40, cursorLine 3
		// and one flagged line give 114 + 6 + 2 = 122.
		cursorTop = (int) Math.ceil(0.95 * cursorLine * fontSize);
		for (int k = 0; k < cursorLine; k++) {
			if (k < defaultFontLines.size() && defaultFontLines.get(k) == 1) {
				cursorTop += fontSize * 15 / 100;
			}
		}
		cursorTop += (int) Math.ceil(fontSize * cursorLine / 80.0);
		// The cursor view lives in textContainer, not in the scrolled content, so the scroll
		// offset is subtracted.
		cursorParams.topMargin = cursorTop - scrollView.getScrollY();
		int indent = lineIndents.size() > cursorLine ? lineIndents.get(cursorLine) : 0;
		// The 15 matches the scroll view's left margin set in onCreate. indent is the
		// centring padding recorded for the cursor's line.
		cursorParams.leftMargin = indent + (cursorX + 15) + textPadding;
		cursorLeft = cursorParams.leftMargin;
		// When the cursor's bottom falls below the visible text area, the view scrolls after 50 ms
		// so the cursor line ends at the bottom edge; scheduleCursorUpdate then repositions the
		// cursor for the new scroll offset after the same delay.
		if (cursorTop + fontSize - scrollView.getScrollY() > textContainer
				.getLayoutParams().height) {
			scrollView.postDelayed(new Runnable() {

				@Override
				public void run() {
					scrollView.scrollTo(0, cursorTop + fontSize
							- textContainer.getLayoutParams().height);
				}
			}, 50);
			scheduleCursorUpdate();
		}
		// One extra line break follows the content on every redraw; lineCount does not include it.
		SpannableString string = new SpannableString("\n");
		string.setSpan(new CustomTypefaceSpan("TEST", customTypeface), 0, 1,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.append(string);
		// Reserves lineCount + 1 lines of 0.95 × fontSize plus a quarter line, so lineCount 4 at
		// fontSize 40 gives 190 + 9.5 = 199.
		resizeTextHeight((int) ((lineCount + 1) * fontSize * 0.95 + fontSize * 0.95 / 4.0));
	}

	/**
	 * Maps a drag from (x1, y1) to (x2, y2) onto entry positions: the start point becomes
	 * selectionAnchor and the end point becomes cursorPos. It replays redrawText's wrapping and
	 * reads the lineIndents and defaultFontLines of the last redraw, so that redraw must match the
	 * current text.
	 */
	private void placeCursorBetween(int x1, int y1, int x2, int y2) {
		int line1 = 0;
		int line2 = 0;
		float ty = 0.0f;
		// Finds the line index from y. Each line is 0.95 × fontSize high, plus 15% of fontSize for
		// a default-font line. A point below the last line gives lineIndents.size().
		for (int i = 0; i < lineIndents.size(); i++) {
			ty = (float) (ty + 0.95 * fontSize);
			if (i < defaultFontLines.size() && defaultFontLines.get(i) == 1) {
				ty = (float) (ty + fontSize * 15.0 / 100.0);
			}
			if (ty > y2) {
				break;
			}
			line2++;
		}
		ty = 0.0f;
		for (int i = 0; i < lineIndents.size(); i++) {
			ty = (float) (ty + 0.95 * fontSize);
			if (i < defaultFontLines.size() && defaultFontLines.get(i) == 1) {
				ty = (float) (ty + fontSize * 15.0 / 100.0);
			}
			if (ty > y1) {
				break;
			}
			line1++;
		}

		int s1 = x1;
		int s2 = x2;
		// x is made line-relative by removing the centring indent and the left padding,
		// then clamped at 0.
		if (line1 < lineIndents.size()) {
			s1 = x1 - lineIndents.get(line1);
		}
		if (line2 < lineIndents.size()) {
			s2 = x2 - lineIndents.get(line2);
		}
		s1 = s1 - textPadding;
		s2 = s2 - textPadding;
		if (s1 < 0) {
			s1 = 0;
		}
		if (s2 < 0) {
			s2 = 0;
		}
		// Both ends default to the current cursor, so a point that matches no simulated line
		// leaves that end unchanged.
		int startPos = cursorPos;
		int endPos = cursorPos;
		int wx = 0;
		int wy = 0;
		int endX = 0;
		int i;
		int next;
		// Replays redrawText's word wrapping, with wy as the simulated line and wx as the x
		// reached in it. When a line ends by wrap or newline, a point further right on that line
		// maps to the first position of the next line's content, which is the end of this one.
		for (i = 0; i < KeyboardActivity.entries.size(); i = next) {
			boolean endsWithNewline = false;
			if (!KeyboardActivity.entries.get(i).text.startsWith("\n")) {
				int newsize = 0;
				next = i;
				while (next < KeyboardActivity.entries.size()) {
					final FormattedChar wfc = KeyboardActivity.entries.get(next);
					next++;
					if (wfc.text.startsWith(" ")) {
						break;
					}
					if (wfc.text.startsWith("\n")) {
						endsWithNewline = true;
						break;
					}
					newsize = newsize + wfc.width;
				}
				if (newsize + wx > textWidth - textMargin) {
					if (wy == line2 && s2 > wx) {
						endPos = i;
						endX = wx;
					}
					if (wy == line1 && s1 > wx) {
						startPos = i;
					}
					wy++;
					wx = 0;
				}
			} else {
				if (wy == line2 && s2 > wx) {
					endPos = i;
					endX = wx;
				}
				if (wy == line1 && s1 > wx) {
					startPos = i;
				}
				wy++;
				wx = 0;
				next = i + 1;
			}
			// A point inside an entry snaps to its nearer edge: with wx 100, width 20 and x 112,
			// the distances are 12 and 8, so the position after the entry (i + 1) is chosen.
			for (; i < next; i++) {
				final FormattedChar wfc = KeyboardActivity.entries.get(i);
				int endN = wx + wfc.width;
				if (wy == line2 && s2 >= wx && s2 <= endN) {
					if (s2 - wx < endN - s2) {
						endPos = i;
						endX = wx;
					} else {
						endPos = i + 1;
						endX = endN;
					}
				}

				if (wy == line1 && s1 >= wx && s1 <= endN) {
					if (s1 - wx < endN - s1) {
						startPos = i;
					} else {
						startPos = i + 1;
					}
				}
				wx = wx + wfc.width;
			}

			if (endsWithNewline) {
				if (wy == line2 && s2 > wx) {
					endPos = next - 1;
					endX = wx;
				}
				if (wy == line1 && s1 > wx) {
					startPos = next - 1;
				}
				wy++;
				wx = 0;
			}
		}

		// A point to the right of the last line's content maps to the end of the document.
		if (wy == line2 && s2 > wx) {
			endPos = i;
			endX = wx;
		}
		if (wy == line1 && s1 > wx) {
			startPos = i;
		}
		// The drag's end point becomes the cursor and its start the anchor, in either order;
		// appendLine and backspace order them.
		cursorPos = endPos;
		selectionAnchor = startPos;

		// These margins are provisional: handleTouchSelection runs redrawText afterwards, which
		// recomputes the cursor from cursorPos.
		if (line2 <= wy) {
			cursorTop = fontSize * line2;
			cursorParams.topMargin = fontSize * line2;
			cursorParams.topMargin = cursorTop - scrollView.getScrollY();
			cursorParams.leftMargin = endX + 15;
		}

	}

	/**
	 * Single-point version of placeCursorBetween: finds the line from y, makes x line-relative,
	 * replays the wrapping and sets only cursorPos, snapping to the nearer entry edge. If no
	 * simulated line matches, cursorPos keeps its value. The margins set at the end are replaced
	 * by the redrawText that follows in handleTouchSelection.
	 */
	private void placeCursorAt(int x1, int y1) {

		int line1 = 0;
		float ty = 0.0f;
		for (int i = 0; i < lineIndents.size(); i++) {
			ty = (float) (ty + 0.95 * fontSize);
			if (i < defaultFontLines.size() && defaultFontLines.get(i) == 1) {
				ty = (float) (ty + fontSize * 15.0 / 100.0);
			}
			if (ty > y1) {
				break;
			}
			line1++;
		}

		int s1 = x1;
		if (line1 < lineIndents.size()) {
			s1 = x1 - lineIndents.get(line1);
		}

		s1 = s1 - textPadding;

		if (s1 < 0) {
			s1 = 0;
		}

		int wx = 0;
		int wy = 0;
		int endX = 0;
		int i;
		int next;
		for (i = 0; i < KeyboardActivity.entries.size(); i = next) {
			boolean endsWithNewline = false;
			if (!KeyboardActivity.entries.get(i).text.startsWith("\n")) {
				int newsize = 0;
				next = i;
				while (next < KeyboardActivity.entries.size()) {
					final FormattedChar wfc = KeyboardActivity.entries.get(next);
					next++;
					if (wfc.text.startsWith(" ")) {
						break;
					}
					if (wfc.text.startsWith("\n")) {
						endsWithNewline = true;
						break;
					}
					newsize = newsize + wfc.width;
				}
				if (newsize + wx > textWidth - textMargin) {
					if (wy == line1 && s1 > wx) {
						cursorPos = i;
						endX = wx;
					}
					wy++;
					wx = 0;
				}
			} else {
				if (wy == line1 && s1 > wx) {
					cursorPos = i;
					endX = wx;
				}
				wy++;
				wx = 0;
				next = i + 1;
			}
			while (i < next) {
				final FormattedChar wfc = KeyboardActivity.entries.get(i);
				int endN = wx + wfc.width;
				if (wy == line1 && s1 >= wx && s1 <= endN) {
					if (s1 - wx < endN - s1) {
						cursorPos = i;
						endX = wx;
					} else {
						cursorPos = i + 1;
						endX = endN;
					}
				}

				wx = wx + wfc.width;
				i++;
			}

			if (endsWithNewline) {
				if (wy == line1 && s1 > wx) {
					cursorPos = next - 1;
					endX = wx;
				}
				wy++;
				wx = 0;
			}
		}

		if (wy == line1 && s1 > wx) {
			cursorPos = i;
			endX = wx;
		}
		if (line1 <= wy) {
			cursorTop = (int) (0.95 * line1 * fontSize);
			cursorParams.topMargin = fontSize * line1;
			cursorParams.topMargin = cursorTop - scrollView.getScrollY();
			cursorParams.leftMargin = endX + 15;
		}

	}

	/**
	 * Returns a new bitmap scaled uniformly by the matrix without filtering; 540 × 960 at 1.278
	 * gives about 690 × 1227.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
	}

	/**
	 * The panel is reused across dialogs, so it is detached from the previous dialog before
	 * setView; a view that still has a parent cannot be added to another. The window sits at the
	 * top left, 15% down the screen and 80% of its width.
	 */
	void showEmojiPicker() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (emojiPanel.getParent() != null) {
			((ViewGroup) emojiPanel.getParent()).removeView(emojiPanel);
		}
		builder.setView(emojiPanel);
		pickerDialog = builder.create();
		pickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams params = pickerDialog.getWindow()
				.getAttributes();
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = 0;
		params.y = screenHeight * 15 / 100;
		params.height = screenHeight;
		params.width = screenWidth * 8 / 10;
		pickerDialog.show();
	}

	/**
	 * Restores every cell's colour and label before each show. The text colour target hides the
	 * "No Color" cell and the tab row, the page background target shows the tabs, and the text
	 * background target shows "No Color".
	 */
	void showColorDialog() {
		colorPage = 0;
		for (int i = 0; i < gridRows; i++) {
			for (int j = 0; j < gridCols; j++) {
				int index = j + gridCols * i;
				Button bt = colorButtons[i][j];
				if (index == 0) {
					bt.setBackgroundColor(Color.argb(0, 204, 204, 204));
					bt.setText("No\nColor");
					bt.setPadding(0, 0, 0, 0);
				} else if (index == 1) {
					bt.setBackgroundColor(Color.argb(0, 204, 204, 204));
					bt.setText("White");
					bt.setPadding(0, 0, 0, 0);
				} else {
					bt.setBackgroundColor(Color.argb(255,
							ColorPalette.rgbTable[index][0],
							ColorPalette.rgbTable[index][1],
							ColorPalette.rgbTable[index][2]));
				}
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (colorPanel.getParent() != null) {
			((ViewGroup) colorPanel.getParent()).removeView(colorPanel);
		}
		builder.setView(colorPanel);
		colorDialog = builder.create();
		colorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams params = colorDialog.getWindow()
				.getAttributes();
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = 0;
		params.y = screenHeight * 15 / 100;
		params.height = screenHeight;
		params.width = screenWidth * 8 / 10;
		if (colorTarget == ColorTarget.TEXTFG) {
			colorButtons[0][0].setVisibility(View.GONE);
			colorButtonRow.setVisibility(View.GONE);
		}
		if (colorTarget == ColorTarget.BG) {
			colorButtons[0][0].setVisibility(View.GONE);
			colorButtonRow.setVisibility(View.VISIBLE);
		}
		if (colorTarget == ColorTarget.TEXTBG) {
			colorButtons[0][0].setVisibility(View.VISIBLE);
			colorButtonRow.setVisibility(View.GONE);
		}
		colorDialog.show();
	}

	/**
	 * Sizes the ad banner, keyboard, toolbar and text area, then builds or relabels the keys and
	 * redraws the text. The keyboard sits directly above the toolbar at the bottom, and the text
	 * area fills the space between the 52 dp banner and the keyboard.
	 */
	private void refreshKeyboard() {

		keyboardLayout = (RelativeLayout) findViewById(R.id.keyboard);

		keyView = (RelativeLayout) findViewById(R.id.keyView);
		textContainer = (RelativeLayout) findViewById(R.id.textView);
		buttonContainer = (RelativeLayout) findViewById(R.id.buttonView);
		textView = (TextView) findViewById(R.id.textdata);

		int adHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 52, this.getResources()
						.getDisplayMetrics());

		final AdView adView = (AdView) findViewById(R.id.adView1);

		RelativeLayout.LayoutParams adParams = (RelativeLayout.LayoutParams) adView
				.getLayoutParams();
		adParams.width = screenWidth;
		adParams.height = adHeight;
		adParams.leftMargin = 0;
		adParams.topMargin = 0;

		RelativeLayout.LayoutParams keyViewParams = (RelativeLayout.LayoutParams) keyView
				.getLayoutParams();
		keyViewParams.width = screenWidth;

		keyboardHeight = screenHeight * 60 / 100;

		// The default height is capped at 56 mm as converted by DimensionUtils; the other sizes
		// below replace the capped value.
		if (DimensionUtils.pxToMm(this, (float) keyboardHeight) > 56f) {
			keyboardHeight = DimensionUtils.mmToPx(this, 56f);
		}

		if (keyboardSize == 1) {
			keyboardHeight = screenHeight * 45 / 100;
		}

		if (keyboardSize == 2) {
			keyboardHeight = screenHeight * 55 / 100;
		}

		if (keyboardSize == 3) {
			keyboardHeight = screenHeight * 65 / 100;

		}

		// toolbarHeight is used by both toolbar layouts, so refreshKeyboard must run before them.
		toolbarHeight = screenHeight * 2 / 25;

		keyViewParams.height = keyboardHeight;
		keyViewParams.topMargin = screenHeight - keyViewParams.height
				- toolbarHeight;
		keyViewParams.leftMargin = 0;

		final int TEXT_MARGIN_X = 15;

		RelativeLayout.LayoutParams textViewParams = (RelativeLayout.LayoutParams) textContainer
				.getLayoutParams();
		textViewParams.width = screenWidth;
		textViewParams.height = screenHeight - keyboardHeight
				- adParams.height - toolbarHeight;
		textViewParams.topMargin = adParams.height;
		textViewParams.leftMargin = 0;

		// change the margin
		if (languageIndex > 1) {
			textContainer.getLayoutParams().height = screenHeight - keyboardHeight
					- -adParams.height - toolbarHeight + rowHeight * 2;
		} else {
			textContainer.getLayoutParams().height = screenHeight - keyboardHeight
					- adParams.height - toolbarHeight;
		}

		// Seven rows, each with a gap below it, and a unit key width with a gap after each of 9
		// keys. For keyboardHeight 560: keyHeight = 75 and rowGap = 5. For screenWidth 720:
		// keyWidth = 72 and keyGap = 4.
		int keyHeight = keyboardHeight * 15 / 112;
		int keyWidth = 15 * (screenWidth - TEXT_MARGIN_X * 2) / 143;
		int keyGap = (screenWidth - TEXT_MARGIN_X * 2 - keyWidth * 9) / 9;
		int rowGap = (keyboardHeight - keyHeight * 7) / 7;

		rowHeight = keyHeight;

		int top = 0;
		if (keyButtons[0][0] == null) {
			// Keys are laid out row by row from x 15, each next key starting one key width plus
			// keyGap further; only the first 9 keys of a row are placed.
			for (int i = 0; i < KeyboardLayout.keyRows[langPage].length; i++) {

				int left = TEXT_MARGIN_X;
				for (int j = 0; j < KeyboardLayout.keyRows[langPage][i].size(); j++) {

					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					if (j < 9) {
						KeyDef kd = KeyboardLayout.keyRows[langPage][i].get(j);
						// languageIndex 1 takes its keys from englishKeyRows.
						if (languageIndex == 1) {
							// English
							kd = KeyboardLayout.englishKeyRows[langPage][i].get(j);

						}
						KeyButton v = new KeyButton(this);
						lp.height = keyHeight;
						// getWidth() is the width in tenths of keyWidth: 10 gives keyWidth, and
						// 15 gives one and a half.
						lp.width = kd.getWidth() * keyWidth / 10;
						lp.topMargin = top;
						lp.leftMargin = left;
						v.setPadding(0, 0, 0, 0);
						v.setBackgroundResource(R.drawable.butnormal);
						v.setTextSize(TypedValue.COMPLEX_UNIT_PX, keyHeight * 9 / 10);
						v.setGravity(Gravity.CENTER);
						v.setTypeface(customTypeface);
						v.setTextColor(Color.BLACK);
						v.setLayoutParams(lp);
						v.setOnClickListener(KeyboardActivity.this);
						v.setOnTouchListener(KeyboardActivity.this);
						// Backspace and enter show images and are 15 px wider than their
						// definition width.
						if (kd.kind == KeyDef.KeyKind.KBS) {
							v.setBackgroundResource(R.drawable.backspace);
							lp.width += TEXT_MARGIN_X;
						} else if (kd.kind == KeyDef.KeyKind.KCR) {
							v.setBackgroundResource(R.drawable.enter);
							lp.width += TEXT_MARGIN_X;
						} else if (kd.kind == KeyDef.KeyKind.KSEL) {

							// The page key shows a page image in the two-page layout and an "n/3"
							// label in the default typeface in the three-page layout.
							if (languageIndex == 1) {

								if (this.langPage == 0) {
									v.setBackgroundResource(R.drawable.sel1);
								}
								if (this.langPage == 1) {
									v.setBackgroundResource(R.drawable.sel2);
								}
								v.setText("");
							} else {
								v.setBackgroundResource(R.drawable.butnormal);
								v.setTypeface(Typeface.DEFAULT);
								String label = (this.langPage + 1) + "/3";
								v.setText(label);
								v.setTextSize(TypedValue.COMPLEX_UNIT_PX, keyWidth / 2);

							}
						} else {
							// Ordinary keys use 90% of the key height; default-font keys are bold
							// at 50% and small-font keys 60%.
							v.setText(kd.getLabel());
							if (kd.defaultFont) {
								v.setTypeface(Typeface.DEFAULT_BOLD);
								v.setTextSize(TypedValue.COMPLEX_UNIT_PX, keyHeight * 5 / 10);
							} else {
								if (kd.smallFont) {
									v.setTextSize(TypedValue.COMPLEX_UNIT_PX, keyHeight * 6 / 10);
								}
							}
						}
						v.keyDef = kd;
						keyView.addView(v, lp);
						keyButtons[i][j] = v;
						left += lp.width + keyGap;
					}
				}
				top += keyHeight + rowGap;
			}
		} else {
			for (int i = 0; i < KeyboardLayout.keyRows[langPage].length; i++) {
				for (int j = 0; j < KeyboardLayout.keyRows[langPage][i].size(); j++) {
					if (j < 9) {
						// On reuse, buttons keep their position and only label, image, typeface
						// and text size change. The exception is a slot that was backspace or
						// enter: its width goes back to keyWidth first, because another key may
						// now hold it.
						KeyDef kd = KeyboardLayout.keyRows[langPage][i].get(j);
						if (languageIndex == 1) {
							// English
							kd = KeyboardLayout.englishKeyRows[langPage][i].get(j);

						}
						// restore keys that were backspace or enter before
						if (keyButtons[i][j].keyDef.kind == KeyDef.KeyKind.KBS) {
							keyButtons[i][j].getLayoutParams().width = keyWidth;
							keyButtons[i][j].setBackgroundResource(R.drawable.butnormal);
							keyButtons[i][j].keyDef = kd;
						}
						if (keyButtons[i][j].keyDef.kind == KeyDef.KeyKind.KCR) {
							keyButtons[i][j].getLayoutParams().width = keyWidth;
							keyButtons[i][j].setBackgroundResource(R.drawable.butnormal);
							keyButtons[i][j].keyDef = kd;
						}

						if (kd.kind == KeyDef.KeyKind.KBS) {
							keyButtons[i][j].setBackgroundResource(R.drawable.backspace);
							keyButtons[i][j].getLayoutParams().width = keyWidth + TEXT_MARGIN_X;
							keyButtons[i][j].setText("");
							keyButtons[i][j].keyDef = kd;
						} else if (kd.kind == KeyDef.KeyKind.KCR) {
							keyButtons[i][j].getLayoutParams().width = keyWidth + TEXT_MARGIN_X;
							keyButtons[i][j].setBackgroundResource(R.drawable.enter);
							keyButtons[i][j].setText("");
							keyButtons[i][j].keyDef = kd;
						} else if (kd.kind == KeyDef.KeyKind.KSEL) {

							if (languageIndex == 1) {

								if (this.langPage == 0) {
									keyButtons[i][j].setBackgroundResource(R.drawable.sel1);
								}
								if (this.langPage == 1) {
									keyButtons[i][j].setBackgroundResource(R.drawable.sel2);
								}

								keyButtons[i][j].setText("");
							} else {
								keyButtons[i][j].setBackgroundResource(R.drawable.butnormal);
								keyButtons[i][j].setTypeface(Typeface.DEFAULT);
								String label = (this.langPage + 1) + "/3";
								keyButtons[i][j].setText(label);
								keyButtons[i][j].setTextSize(TypedValue.COMPLEX_UNIT_PX, keyWidth / 2);

							}
						} else {
							keyButtons[i][j].setTypeface(customTypeface);
							keyButtons[i][j].setText(kd.getLabel());
							keyButtons[i][j].setTextSize(TypedValue.COMPLEX_UNIT_PX, keyHeight * 9 / 10);
							if (kd.defaultFont) {
								keyButtons[i][j].setTypeface(Typeface.DEFAULT_BOLD);
								keyButtons[i][j].setTextSize(TypedValue.COMPLEX_UNIT_PX, keyHeight * 5 / 10);
							} else {
								if (kd.smallFont) {
									keyButtons[i][j].setTextSize(TypedValue.COMPLEX_UNIT_PX, keyHeight * 6 / 10);
								}
							}
							keyButtons[i][j].keyDef = kd;
						}
					}
				}
			}
		}

		// Redraws so the text reflects any change in text area height.
		redrawText(false);

	}

	/**
	 * Re-applies cursorTop and cursorLeft after 50 ms, measured against the scroll offset at that
	 * time.
	 */
	public void scheduleCursorUpdate() {
		cursorView.postDelayed(new Runnable() {

			@Override
			public void run() {
				cursorParams.topMargin = cursorTop - scrollView.getScrollY();
				cursorParams.leftMargin = cursorLeft;

			}
		}, 50);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView; the platform rejects the
		// request after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.layout_input);

		customTypeface = Typeface.createFromAsset(getAssets(), "fonts/k010.ttf");

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;

		AdsInitializer.init(this);
		startAppAd = new StartAppAd(this);
		startAppAd.loadAd();

		AdView adView = (AdView) findViewById(R.id.adView1);

		RelativeLayout.LayoutParams adParams = (RelativeLayout.LayoutParams) adView
				.getLayoutParams();
		adParams.width = screenWidth;
		adParams.height = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 52, this.getResources()
						.getDisplayMetrics());
		adParams.leftMargin = 0;
		adParams.topMargin = 0;

		RelativeLayout.LayoutParams keyButtonParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		// fixed top controls
		keyboardLayout = (RelativeLayout) findViewById(R.id.keyboard);

		keyView = (RelativeLayout) findViewById(R.id.keyView);
		textContainer = (RelativeLayout) findViewById(R.id.textView);
		buttonContainer = (RelativeLayout) findViewById(R.id.buttonView);
		textView = (TextView) findViewById(R.id.textdata);

		// The text view is 50 px wider than the screen while the scroll view is screenWidth - 30
		// with a 15 px left margin; textWidth takes the scroll view's width, so 720 px gives 690.
		textView.getLayoutParams().width = screenWidth + 50;
		textView.setHorizontallyScrolling(false);

		scrollView = (CustomScrollView) findViewById(R.id.textWrapper);
		scrollView.activity = this;

		RelativeLayout.LayoutParams scrollViewParams = (RelativeLayout.LayoutParams) scrollView
				.getLayoutParams();
		scrollViewParams.topMargin = 0;
		scrollViewParams.width = screenWidth - 30;
		scrollViewParams.leftMargin = 15;

		textWidth = scrollViewParams.width;

		// The enlarged key preview is added hidden to the text area; onTouch shows it and onClick
		// hides it.
		popupButton = new KeyButton(this);

		popupButton.setLayoutParams(keyButtonParams);
		popupButton.setVisibility(View.GONE);

		textContainer.addView(popupButton, keyButtonParams);
		popupButton.setPadding(0, 0, 0, 0);
		popupButton.setBackgroundResource(R.drawable.butnormal);
		popupButton.setGravity(Gravity.CENTER);
		popupButton.setTypeface(customTypeface);
		popupButton.setTextColor(Color.BLACK);

		// The cursor is a 3 px black view over the text container, not a text cursor; redrawText
		// and the blinker set its margins.
		cursorView = new TextView(this);
		cursorParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		cursorParams.width = 3;
		cursorParams.topMargin = 50;
		cursorParams.leftMargin = 50;
		cursorParams.height = fontSize;

		cursorView.setBackgroundColor(Color.BLACK);
		cursorView.setLayoutParams(cursorParams);

		textContainer.addView(cursorView, cursorParams);
		cursorView.setVisibility(View.VISIBLE);
		cursorView.bringToFront();
		cursorShown = true;

		// Created before the restore branch below, which needs it to remeasure entry widths.
		measureView = new TextView(KeyboardActivity.this);

		// Restored entries get their widths measured again from their own typeface and size, since
		// wrapping depends on them; image entries use the scale formula.
		if (KeyboardActivity.isRestoring) {
			for (int i = 0; i < KeyboardActivity.entries.size(); i++) {
				final FormattedChar fc = KeyboardActivity.entries.get(i);
				measureView.setTypeface(fc.typeface);
				measureView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fc.size);
				if (fc.emoji > 0) {
					fc.width = (int) (EmojiResources.emojiScales[fc.emoji - 1]
							* fc.size * 8 / 10);
				} else {
					fc.width = (int) measureView.getPaint().measureText(fc.text);
				}
			}

			// A black page background gets a white cursor for contrast.
			if (KeyboardActivity.backgroundIndex < 56) {
				int bgColor = Color.argb(
						255,
						ColorPalette.rgbTable[backgroundIndex][0],
						ColorPalette.rgbTable[backgroundIndex][1],
						ColorPalette.rgbTable[backgroundIndex][2]);

				textView.setBackgroundColor(bgColor);

				if (bgColor == Color.BLACK) {
					cursorView.setBackgroundColor(Color.WHITE);
				}
			} else {
				textView.setBackgroundResource(DrawableIds.drawableIds[backgroundIndex - 56]);
			}
		} else {

			// Starting fresh clears the image name and state file name, so the first save creates
			// new files. The font size is screenHeight / 20 with a minimum of 22, so 1280 px gives
			// 64.
			KeyboardActivity.imageFileName = null;

			KeyboardActivity.entries.clear();

			fontSize = screenHeight / 20;
			if (fontSize < 22) {
				fontSize = 22;
			}

			textColorIndex = 6;
			bgColorIndex = 0;
			backgroundIndex = 1;
			stateFileName = null;

			if (backgroundIndex < 56) {
				int bgColor = Color.argb(
						255,
						ColorPalette.rgbTable[backgroundIndex][0],
						ColorPalette.rgbTable[backgroundIndex][1],
						ColorPalette.rgbTable[backgroundIndex][2]);
				textView.setBackgroundColor(bgColor);

				if (bgColor == Color.BLACK) {
					cursorView.setBackgroundColor(Color.WHITE);
				}
			} else {
				textView.setBackgroundResource(DrawableIds.drawableIds[backgroundIndex - 56]);
			}

		}

		cursorParams.height = fontSize;

		// Every 500 ms it repositions the cursor for the current scroll, then toggles visibility.
		// On the visible phase it alternates white and black over a background image, uses white
		// on a black colour background and black on a drawable background.
		class CursorBlinker implements Runnable {
			@Override
			public void run() {
				cursorParams.topMargin = cursorTop - scrollView.getScrollY();
				cursorParams.leftMargin = cursorLeft;

				if (cursorShown) {
					cursorView.setVisibility(View.GONE);
					cursorView.bringToFront();
					cursorView.postDelayed(this, 500);
					cursorShown = false;
				} else {
					cursorView.setVisibility(View.VISIBLE);
					cursorView.bringToFront();
					cursorView.postDelayed(this, 500);
					cursorShown = true;
					if (resizedBitmap != null) {
						if (cursorInverted) {
							cursorView.setBackgroundColor(Color.WHITE);
							cursorInverted = false;
						} else {
							cursorView.setBackgroundColor(Color.BLACK);
							cursorInverted = true;
						}
					} else {
						if (backgroundIndex < 56) {
							int bgColor = Color.argb(
									255,
									ColorPalette.rgbTable[backgroundIndex][0],
									ColorPalette.rgbTable[backgroundIndex][1],
									ColorPalette.rgbTable[backgroundIndex][2]);
							if (bgColor == Color.BLACK) {
								cursorView.setBackgroundColor(Color.WHITE);
							}
						} else {
							cursorView.setBackgroundColor(Color.BLACK);
						}
					}
				}
			}
		}
		CursorBlinker cursorBlinker = new CursorBlinker();
		cursorView.postDelayed(cursorBlinker, 500);

		// Taps and drags on the text go to a KeyboardTouchListener built with this activity.
		textTouchListener = new KeyboardTouchListener(this);
		textView.setOnTouchListener(textTouchListener);
		textView.setOnClickListener(textTouchListener);

		textView.setHorizontallyScrolling(false);
		// The panels must exist before the toolbar buttons that open them. refreshKeyboard must
		// come before the toolbar layouts because it sets buttonContainer and toolbarHeight.
		buildColorPanel();
		buildPagesPanel();
		refreshKeyboard();
		layoutColorToolbar();
		layoutEditToolbar();

	}

	@Override
	public void onBackPressed() {
		// The background image is static, so it is cleared here; otherwise it would carry over to
		// the next document.
		resizedBitmap = null;
		startAppAd.onBackPressed();
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		// Screen size may have changed while paused, so metrics are read again and every layout
		// pass is repeated before the banner resumes and requests an ad.
		super.onResume();

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;

		refreshKeyboard();
		layoutColorToolbar();
		layoutEditToolbar();
		onLanguageChanged();
		AdView adView = (AdView) this.findViewById(R.id.adView1);
		if (adView != null) {
			adView.resume();
			adView.loadAd(new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("TEST_DEVICE_ID").build());
		}
	}

	@Override
	public void onPause() {
		AdView adView = (AdView) this.findViewById(R.id.adView1);
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	/** Called before the activity is destroyed. */
	@Override
	protected void onDestroy() {
		AdView adView = (AdView) this.findViewById(R.id.adView1);
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;

		refreshKeyboard();
		layoutColorToolbar();
		layoutEditToolbar();
		onLanguageChanged();
		super.onConfigurationChanged(newConfig);

	}

	@Override
	public void onClick(View v) {
		popupButton.setVisibility(View.GONE);

		for (int i = 0; i < keyButtons.length; i++) {
			for (int j = 0; j < keyButtons[i].length; j++) {
				if (keyButtons[i][j] == v) {
					KeyDef keyDef = keyButtons[i][j].keyDef;

					// Enter inserts a newline entry of width 0, and its alignment comes from
					// centerNewText.
					if (keyDef.kind == KeyDef.KeyKind.KCR) {
						// Enter inserts a zero-width newline entry, and the cursor moves past it.
						FormattedChar fc = new FormattedChar();
						fc.text = "\n";
						fc.sticky = false;
						fc.locked = false;
						fc.centered = centerNewText;
						fc.width = 0;
						entries.add(cursorPos, fc);
						cursorPos++;
						hasSelection = false;
						selectMode = false;
						isDragging = false;
						((Button) findViewById(R.id.select))
								.setBackgroundResource(R.drawable.select);
						refreshKeyboard();
						return;
					}
					if (keyDef.kind == KeyDef.KeyKind.KSP) {
						// Space inserts a FormattedChar with its default typeface and size, not
						// the style fields, and returns the keys to page 0.
						FormattedChar fc = new FormattedChar();
						fc.text = " ";
						entries.add(cursorPos, fc);
						fc.centered = centerNewText;
						measureView.setTypeface(fc.typeface);
						measureView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
								fc.size);
						fc.width = (int) measureView.getPaint().measureText(fc.text);
						cursorPos++;
						this.langPage = 0;
						hasSelection = false;
						selectMode = false;
						isDragging = false;
						((Button) findViewById(R.id.select))
								.setBackgroundResource(R.drawable.select);
						refreshKeyboard();
						return;
					}
					// Without a selection, a multi-character entry before the cursor loses only
					// its last character and is remeasured, so merged entries are deleted one
					// character at a time; a single-character entry is removed. With a selection,
					// the range is removed: anchor 5 and cursor 2 remove three entries at index 2
					// and leave the cursor at 2.
					if (keyDef.kind == KeyDef.KeyKind.KBS) {

						if (!hasSelection) {
							if (cursorPos > 0) {
								FormattedChar fc = entries.get(cursorPos - 1);
								if (fc.text.length() > 1) {
									fc.text = fc.text.substring(0, fc.text.length() - 1);
									measureView.setTypeface(fc.typeface);
									measureView.setTextSize(
											TypedValue.COMPLEX_UNIT_PX, fc.size);
									fc.width = (int) measureView.getPaint()
											.measureText(fc.text);

								} else {
									entries.remove(cursorPos - 1);
									cursorPos--;
								}
							}
						} else {
							int startPos = selectionAnchor;
							int endPos = cursorPos;
							if (selectionAnchor > cursorPos) {
								startPos = cursorPos;
								endPos = selectionAnchor;
							}
							if (startPos >= 0) {
								for (int k = startPos; k < endPos; k++) {
									entries.remove(startPos);
								}
								cursorPos = startPos;
							}
						}
						hasSelection = false;
						selectMode = false;
						isDragging = false;
						((Button) findViewById(R.id.select))
								.setBackgroundResource(R.drawable.select);
						refreshKeyboard();
						return;
					}

					// Cycles the page: 0 and 1 in the two-page layout, 0, 1, 2 in the three-page
					// layout.
					if (keyDef.kind == KeyDef.KeyKind.KSEL) {
						if (languageIndex == 1) {
							if (this.langPage == 0) {
								this.langPage = 1;
							} else {
								this.langPage = 0;
							}
						} else {
							this.langPage++;
							if (this.langPage > 2) {
								this.langPage = 0;
							}
						}
						hasSelection = false;
						selectMode = false;
						isDragging = false;
						((Button) findViewById(R.id.select))
								.setBackgroundResource(R.drawable.select);
						refreshKeyboard();
					} else if (keyDef.kind == KeyDef.KeyKind.KCHAR
							|| keyDef.kind == KeyDef.KeyKind.KNUM) {
						String text = keyDef.getText();
						// The checks below run in order until one sets processed. Four key texts
						// combine with particular preceding entry texts by appending a fixed
						// character to that entry. Next, a sticky preceding entry absorbs the
						// key's trimmed text and takes the key's sticky flag. A locked key always
						// joins the preceding entry. A sticky key is prepended to the entry after
						// the cursor. None of these moves the cursor.
						boolean processed = false;

						// special cases

						if (" œ".equals(text)) {
							if (cursorPos > 0) {
								FormattedChar prev = entries.get(cursorPos - 1);
								if ("K".equals(prev.text) || "d".equals(prev.text)) {
									prev.text = prev.text + "è";
									measureView.setTypeface(prev.typeface);
									measureView.setTextSize(
											TypedValue.COMPLEX_UNIT_PX, prev.size);
									prev.width = (int) measureView.getPaint()
											.measureText(prev.text);
									processed = true;
								}
							}
						}
						if (!processed) {
							if (" ø".equals(text)) {
								if (cursorPos > 0) {
									FormattedChar prev = entries
											.get(cursorPos - 1);
									if ("K".equals(prev.text)
											|| "d".equals(prev.text)) {
										prev.text = prev.text + "¬";
										measureView.setTypeface(prev.typeface);
										measureView.setTextSize(
												TypedValue.COMPLEX_UNIT_PX,
												prev.size);
										prev.width = (int) measureView.getPaint()
												.measureText(prev.text);
										processed = true;
									}
								}
							}
						}
						if (!processed) {
							if (" ^".equals(text)) {
								if (cursorPos > 0) {
									FormattedChar prev = entries
											.get(cursorPos - 1);
									if ("K".equals(prev.text)
											|| "d".equals(prev.text)) {
										prev.text = prev.text + "¡";
										measureView.setTypeface(prev.typeface);
										measureView.setTextSize(
												TypedValue.COMPLEX_UNIT_PX,
												prev.size);
										prev.width = (int) measureView.getPaint()
												.measureText(prev.text);
										processed = true;
									}
								}
							}
						}
						if (!processed) {
							if (" ¥".equals(text)) {
								if (cursorPos > 0) {
									FormattedChar prev = entries
											.get(cursorPos - 1);
									if ("š".equals(prev.text) || "™".equals(prev.text)
											|| "¤".equals(prev.text)
											|| "®".equals(prev.text)
											|| "¯".equals(prev.text)) {
										prev.text = prev.text + "§";
										measureView.setTypeface(prev.typeface);
										measureView.setTextSize(
												TypedValue.COMPLEX_UNIT_PX,
												prev.size);
										prev.width = (int) measureView.getPaint()
												.measureText(prev.text);
										processed = true;
									}
								}
							}
						}
						// Merging into the previous entry keeps the cursor after it, since no
						// entry is added.
						if (!processed) {
							if (cursorPos > 0) {
								FormattedChar prev = entries.get(cursorPos - 1);
								if (prev.sticky) {
									prev.text = prev.text + text.trim();
									measureView.setTypeface(prev.typeface);
									measureView.setTextSize(
											TypedValue.COMPLEX_UNIT_PX, prev.size);
									prev.width = (int) measureView.getPaint()
											.measureText(prev.text);
									prev.sticky = keyDef.sticky;
									processed = true;
								}
							}
						}

						if (!processed) {
							if (cursorPos > 0) {
								if (keyDef.locked) {
									FormattedChar prev = entries
											.get(cursorPos - 1);
									prev.text = prev.text + text.trim();
									measureView.setTypeface(prev.typeface);
									measureView.setTextSize(
											TypedValue.COMPLEX_UNIT_PX, prev.size);
									prev.width = (int) measureView.getPaint()
											.measureText(prev.text);
									prev.sticky = false;
									prev.locked = false;
									processed = true;
								}
							}
						}

						// Prepending to the next entry leaves the cursor before that entry, which
						// now starts with the key's text.
						if (!processed) {
							try {
								if (keyDef.sticky) {
									if (cursorPos < entries.size()) {
										FormattedChar next = entries
												.get(cursorPos);
										next.text = text.trim() + next.text;
										measureView.setTypeface(next.typeface);
										measureView.setTextSize(
												TypedValue.COMPLEX_UNIT_PX,
												next.size);
										next.width = (int) measureView.getPaint()
												.measureText(next.text);
										next.sticky = false;
										next.locked = false;
										processed = true;
									}
								}
							} catch (Exception e1) {
							}
						}

						// A new entry takes the current style fields, but when the cursor is
						// strictly inside the text it copies the preceding entry's colours, bold
						// flag, size and alignment instead. At the end of the document it keeps
						// the style fields.
						if (!processed) {
							FormattedChar fc = new FormattedChar();
							fc.text = text.trim();
							fc.sticky = keyDef.sticky;
							fc.locked = keyDef.locked;
							fc.bgColor = bgColorIndex;
							fc.textColor = textColorIndex;
							fc.bold = boldFlag;
							fc.size = fontSize;
							fc.centered = centerNewText;
							if (cursorPos > 0 && cursorPos < entries.size()) {
								FormattedChar prev = entries.get(cursorPos - 1);
								fc.bgColor = prev.bgColor;
								fc.textColor = prev.textColor;
								fc.bold = prev.bold;
								fc.size = prev.size;
								fc.centered = prev.centered;

							}
							// Default-font keys use the default typeface and small-font keys keep
							// the custom one, both at 70% of fontSize (28 px for fontSize 40).
							// relayoutEntries applies the same rule.
							if (keyDef.defaultFont) {
								fc.defaultFont = true;
								fc.typeface = Typeface.DEFAULT;
								fc.size = fontSize * 70 / 100;
							} else {
								if (keyDef.smallFont) {
									fc.smallFont = true;
									fc.size = fontSize * 70 / 100;
								}
							}
							// The width is measured after the size and typeface are final, since
							// wrapping uses it.
							entries.add(cursorPos, fc);
							measureView.setTypeface(fc.typeface);
							measureView
									.setTextSize(TypedValue.COMPLEX_UNIT_PX,
											fc.size);
							fc.width = (int) measureView.getPaint().measureText(
									fc.text);
							cursorPos++;
						}
						// In the three-page layout a typed letter returns to page 0, except on
						// page 2 where only keys from row 3 down do; number keys keep the page.
						if (languageIndex == 0) {
							if (keyDef.kind != KeyDef.KeyKind.KNUM) {
								if (this.langPage != 2) {
									this.langPage = 0;
								} else if (i >= 3) {
									this.langPage = 0;
								}
							}
						}
						hasSelection = false;
						selectMode = false;
						isDragging = false;
						((Button) findViewById(R.id.select))
								.setBackgroundResource(R.drawable.select);
						refreshKeyboard();
					}
					return;
				}
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		popupButton.setVisibility(View.GONE);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			for (int i = 0; i < keyButtons.length; i++) {
				for (int j = 0; j < keyButtons[i].length; j++) {
					if (keyButtons[i][j] == v) {
						// show an enlarged copy of the pressed key
						KeyButton key = keyButtons[i][j];
						RelativeLayout.LayoutParams keyParams = (RelativeLayout.LayoutParams) key
								.getLayoutParams();
						RelativeLayout.LayoutParams popupParams = (RelativeLayout.LayoutParams) popupButton
								.getLayoutParams();
						popupButton.setText(key.getText());
						popupButton.setTypeface(customTypeface);
						popupParams.height = keyParams.height * 2;
						popupParams.width = keyParams.width * popupParams.height
								/ keyParams.height;
						popupParams.topMargin = textContainer.getLayoutParams().height
								- popupParams.height;
						popupParams.leftMargin = keyParams.leftMargin;
						popupButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
								popupParams.height * 9 / 10);
						popupButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
								popupParams.height * 4 / 5);
						if (key.keyDef.defaultFont) {
							popupButton.setTypeface(Typeface.DEFAULT_BOLD);
							popupButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
									popupParams.height * 5 / 10);
						} else if (key.keyDef.smallFont) {
							popupButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
									popupParams.height * 6 / 10);
						}
						if (popupParams.leftMargin + popupParams.width > screenWidth) {
							popupParams.leftMargin = screenWidth - popupParams.width;
						}
						popupButton.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		return false;
	}

	public void onSettled() {
	}

	/**
	 * Press records the point, clears any selection and redraws; any move marks a drag. Release
	 * without a drag places the cursor. Release after a drag selects from the press point to the
	 * release point, and an empty range drops back to a plain cursor. Any exception redraws and
	 * clears the selection.
	 */
	public void handleTouchSelection(MotionEvent event) {
		try {

			final int action = event.getAction();
			if (action == MotionEvent.ACTION_UP) {

				int x = (int) event.getX();
				int y = (int) event.getY();

				if (!isDragging) {
					placeCursorAt(x, y);
					redrawText(false);
					hasSelection = false;
					selectMode = false;
					((Button) findViewById(R.id.select))
							.setBackgroundResource(R.drawable.select);
				} else {
					placeCursorBetween(touchDownX, touchDownY, x, y);
					hasSelection = true;
					if (selectionAnchor == cursorPos) {
						hasSelection = false;
						selectMode = false;
						((Button) findViewById(R.id.select))
								.setBackgroundResource(R.drawable.select);
						redrawText(false);
					} else {
						redrawText(true);
					}
					isDragging = false;
				}

			}
			if (action == MotionEvent.ACTION_MOVE) {
				isDragging = true;

			}
			if (action == MotionEvent.ACTION_DOWN) {
				int x = (int) event.getX();
				int y = (int) event.getY();

				touchDownX = x;
				touchDownY = y;
				isDragging = false;
				hasSelection = false;
				selectMode = false;
				((Button) findViewById(R.id.select))
						.setBackgroundResource(R.drawable.select);
				redrawText(false);
			}
		} catch (Exception e) {
			redrawText(false);
			hasSelection = false;
			selectMode = false;
			((Button) findViewById(R.id.select))
					.setBackgroundResource(R.drawable.select);
		}
	}

	/**
	 * Set by the fontcolor, fontbackground and bkgcolor buttons, in the order TEXTFG, TEXTBG, BG.
	 */
	enum ColorTarget {
		TEXTFG, TEXTBG, BG
	}

}
