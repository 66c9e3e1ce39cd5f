/*
 * Robolectric tests of the classic editor, each reaching KeyboardActivity the way a user does:
 * startEditor clicks the start screen's allapps button and builds the editor from the intent that
 * click records. Tests then tap keys by (row, column) through type, press toolbar buttons by id
 * through click, or send touch events to the text view through touch and drag. They check
 * KeyboardActivity's static entries list, its cursor and selection fields, and the spans of the
 * displayed text. MediaProvider stands in for the media store that image picking and saving query,
 * and setUp registers it and zeroes static fields before every test.
 */
package com.evvalio.bengali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.method.TransformationMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The classic editor, each part run from the start screen's allapps
 * button, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ClassicEditorTest {

	/** The media store: takes saveImage's rows and answers a picked image's DATA column. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Path returned in the DATA column of every query; static so the test can set it on the
		 * provider instance Robolectric creates.
		 */
		static String picked;

		public boolean onCreate() {
			return true;
		}

		/**
		 * Uri, projection, selection and order are all ignored: each call yields a one-row cursor
		 * with the single DATA column, holding picked, which is null until a test sets it.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { picked });
			return cursor;
		}

		public Uri insert(Uri uri, ContentValues values) {
			// Values are dropped; the caller still gets a non-null row uri, its path ending in
			// "1".
			return Uri.withAppendedPath(uri, "1");
		}

		public String getType(Uri uri) {
			// Every uri reports a PNG type.
			return "image/png";
		}

		/**
		 * Nothing is stored, so nothing is deleted; 0 rows reported.
		 */
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		/**
		 * Nothing is stored, so no row changes; 0 rows reported.
		 */
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		// Statics that outlive an editor and that neither the start screen nor onCreate resets.
		KeyboardActivity.languageIndex = 0;
		KeyboardActivity.toolbarState = 0;
		KeyboardActivity.resizedBitmap = null;
	}

	/** The start screen's allapps button, then the editor it starts. */
	static KeyboardActivity startEditor() {
		// setup() drives the start screen through create, start and resume so its buttons have
		// listeners.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.allapps).performClick();
		// Robolectric records started intents instead of launching them; this pops the one the
		// click produced.
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Building with that intent gives the editor whatever extras the start screen set.
		return Robolectric.buildActivity(KeyboardActivity.class, intent).setup().get();
	}

	/** Taps the keys at (row, column) of the shown keyboard page. */
	static void type(KeyboardActivity k, int... rowCol) {
		// Arguments are read in pairs, so an odd count throws on rowCol[i + 1]; type(k, 0, 0, 6,
		// 7) taps [0][0], then [6][7].
		for (int i = 0; i < rowCol.length; i += 2) {
			k.keyButtons[rowCol[i]][rowCol[i + 1]].performClick();
		}
	}

	static String texts() {
		StringBuilder sb = new StringBuilder();
		// Brackets keep entry bounds visible, so one joined entry shows as [wK] and two entries as
		// [w][K].
		for (FormattedChar fc : KeyboardActivity.entries) {
			sb.append('[').append(fc.text).append(']');
		}
		return sb.toString();
	}

	static void click(KeyboardActivity k, int id) {
		k.findViewById(id).performClick();
	}

	/** The first view under v whose text is text, or null. */
	static View find(View v, String text) {
		// Only an exact, whole-text match counts; Buttons are TextViews, so buttons match their
		// labels.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		// The instanceof test in the condition makes the loop run zero times for a leaf view; the
		// search is depth-first, parent before children.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The text v draws: its text through its transformation, such as a theme's capitals. */
	static String face(TextView v) {
		TransformationMethod t = v.getTransformationMethod();
		// Without a transformation the raw text is returned.
		return (t == null ? v.getText() : t.getTransformation(v.getText(), v)).toString();
	}

	static void touch(View v, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// Down and event time are the same instant; x and y are in the view's own coordinates.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	// Letters, space, enter, the page key and backspace; the pressed key shows enlarged.
	@Test
	public void typesLettersSpaceEnterAndPages() {
		KeyboardActivity k = startEditor();
		// A press on key [1][2] alone, with no click, shows the enlarged popup.
		touch(k.keyButtons[1][2], MotionEvent.ACTION_DOWN, 5, 5);
		assertEquals(View.VISIBLE, k.popupButton.getVisibility());
		assertEquals("w", face(k.popupButton));
		assertEquals("w", face(k.keyButtons[1][2]));
		// Taps A, F, space, D and enter; the clicks hide the popup again.
		type(k, 0, 0, 0, 1, 6, 2, 0, 2, 6, 7);
		assertEquals(View.GONE, k.popupButton.getVisibility());
		// Key [6][0] switches to page 2 of 3, where [0][0] is "1".
		type(k, 6, 0);
		assertEquals("2/3", k.keyButtons[6][0].getText().toString());
		assertEquals("1", k.keyButtons[0][0].getText().toString());
		// The "1" typed here is removed by backspace [0][8], so the five earlier entries remain.
		type(k, 0, 0, 0, 8);
		assertEquals("[A][F][ ][D][\n]", texts());
		// Cursor 5 is after all five entries.
		assertEquals(5, k.cursorPos);
		// The display ends with one newline more than the entries hold.
		assertEquals("AF D\n\n", k.textView.getText().toString());
	}

	// The language button swaps in the English rows and its own image.
	@Test
	public void languageButtonSwitchesKeys() {
		KeyboardActivity k = startEditor();
		// The language button sits on the second toolbar row.
		click(k, R.id.nextmenu);
		View lang = k.findViewById(R.id.lang);
		lang.performClick();
		// setUp zeroed languageIndex, so one click gives 1.
		assertEquals(1, KeyboardActivity.languageIndex);
		assertEquals(R.drawable.langhindi, shadowOf(lang.getBackground()).getCreatedFromResId());
		assertEquals("!", k.keyButtons[0][0].getText().toString());
		type(k, 0, 0);
		// A letter typed on the English rows is marked defaultFont.
		assertTrue(KeyboardActivity.entries.get(0).defaultFont);
		// A second click restores the first image and the first rows.
		lang.performClick();
		assertEquals(R.drawable.langeng, shadowOf(lang.getBackground()).getCreatedFromResId());
		assertEquals("A", k.keyButtons[0][0].getText().toString());
	}

	// The left and right buttons move the cursor; in select mode they select.
	@Test
	public void leftRightAndSelectMode() {
		KeyboardActivity k = startEditor();
		type(k, 0, 0, 0, 1, 0, 2);
		click(k, R.id.nextmenu);
		click(k, R.id.left);
		click(k, R.id.left);
		click(k, R.id.right);
		// Cursor after AFD is 3; left, left, right leaves 2.
		assertEquals(2, k.cursorPos);
		click(k, R.id.select);
		click(k, R.id.left);
		click(k, R.id.left);
		assertTrue(k.hasSelection);
		// In select mode the anchor stays where select was pressed and only the cursor moves, from
		// 2 to 0.
		assertEquals(2, k.selectionAnchor);
		assertEquals(0, k.cursorPos);
		Spanned text = (Spanned) k.textView.getText();
		BackgroundColorSpan[] grey = text.getSpans(0, text.length(), BackgroundColorSpan.class);
		assertEquals(Color.GRAY, grey[0].getBackgroundColor());
		// The grey span covers the range between anchor and cursor, positions 0 to 2.
		assertEquals("AF", text.subSequence(text.getSpanStart(grey[0]), text.getSpanEnd(grey[0])).toString());
	}

	// Text colour and highlight through the dialog's cells, on the selection and for new letters.
	@Test
	public void colourDialogColoursTextAndHighlight() {
		KeyboardActivity k = startEditor();
		type(k, 0, 0, 0, 1, 0, 2);
		click(k, R.id.nextmenu);
		click(k, R.id.left);
		click(k, R.id.left);
		// Selection anchored at 1; two rights end it at 3, covering F and D.
		click(k, R.id.select);
		click(k, R.id.right);
		click(k, R.id.right);
		// The colour buttons are on the first toolbar row.
		click(k, R.id.prevmenu);
		click(k, R.id.fontcolor);
		assertTrue(k.colorDialog.isShowing());
		// The text-colour dialog hides cell [0][0]; the highlight dialog shows it.
		assertEquals(View.GONE, k.colorButtons[0][0].getVisibility());
		// Cell indexes are row * 7 + column, so [1][3] is 10, matching [2][0] = 14 and [0][6] = 6
		// below.
		k.colorButtons[1][3].performClick();
		assertFalse(k.colorDialog.isShowing());
		List<FormattedChar> e = KeyboardActivity.entries;
		// A lies outside the selection and keeps index 6.
		assertEquals(6, e.get(0).textColor);
		assertEquals(10, e.get(1).textColor);
		assertEquals(10, e.get(2).textColor);
		// The chosen index also becomes the colour of letters typed next.
		assertEquals(10, KeyboardActivity.textColorIndex);
		Spanned text = (Spanned) k.textView.getText();
		ForegroundColorSpan fg = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
		// The first foreground span covers exactly the selected F and D.
		assertEquals("FD", text.subSequence(text.getSpanStart(fg), text.getSpanEnd(fg)).toString());
		assertEquals(Color.rgb(ColorPalette.rgbTable[10][0], ColorPalette.rgbTable[10][1],
				ColorPalette.rgbTable[10][2]), fg.getForegroundColor());

		// No selection now: the highlight goes to the letter before the cursor and to new letters.
		click(k, R.id.fontbackground);
		assertEquals(View.VISIBLE, k.colorButtons[0][0].getVisibility());
		// Highlight 14 goes to D, the entry before cursor 3.
		k.colorButtons[2][0].performClick();
		type(k, 0, 3);
		assertEquals(14, e.get(2).bgColor);
		assertEquals(14, e.get(3).bgColor);
		// New letter E takes the current highlight 14 and text colour 10.
		assertEquals(10, e.get(3).textColor);
		// E's highlight equals D's text colour: E's span still starts apart from D's.
		click(k, R.id.fontbackground);
		k.colorButtons[1][3].performClick();
		text = (Spanned) k.textView.getText();
		// Highlights draw the palette colour with alpha 204; E's span, from 3 to 4, keeps its own
		// colour.
		assertEquals(Color.argb(204, ColorPalette.rgbTable[10][0], ColorPalette.rgbTable[10][1],
				ColorPalette.rgbTable[10][2]), text.getSpans(3, 4, BackgroundColorSpan.class)[0].getBackgroundColor());
		click(k, R.id.fontbackground);
		// Cell [0][0] clears E's highlight to 0; D, not before the cursor, keeps 14.
		k.colorButtons[0][0].performClick();
		assertEquals(0, e.get(3).bgColor);
		assertEquals(14, e.get(2).bgColor);
	}

	// The Gradient tab sets a page background, the Color tab a palette colour.
	@Test
	public void gradientAndColorTabsSetPageBackground() {
		KeyboardActivity k = startEditor();
		type(k, 0, 0);
		click(k, R.id.bkgcolor);
		find(KeyboardActivity.colorPanel, "Gradient").performClick();
		// The Gradient tab sets colorPage 1 and refills the same cells with gradient drawables.
		assertEquals(1, k.colorPage);
		assertEquals(DrawableIds.drawableIds[0],
				shadowOf(k.colorButtons[0][0].getBackground()).getCreatedFromResId());
		k.colorButtons[0][0].performClick();
		// The first gradient cell gives index 56, while palette cells give row * 7 + column.
		assertEquals(56, KeyboardActivity.backgroundIndex);
		assertEquals(DrawableIds.drawableIds[0], shadowOf(k.textView.getBackground()).getCreatedFromResId());

		click(k, R.id.bkgcolor);
		find(KeyboardActivity.colorPanel, "Gradient").performClick();
		// Back on the Color tab, page 0 returns and cell [0][0] is hidden again.
		find(KeyboardActivity.colorPanel, "Color").performClick();
		assertEquals(0, k.colorPage);
		assertEquals(View.GONE, k.colorButtons[0][0].getVisibility());
		k.colorButtons[0][6].performClick();
		assertEquals(6, KeyboardActivity.backgroundIndex);
		// Palette cell 6 paints the page black, and the cursor view turns white.
		assertEquals(Color.BLACK, ((ColorDrawable) k.textView.getBackground()).getColor());
		assertEquals(Color.WHITE, ((ColorDrawable) k.cursorView.getBackground()).getColor());
	}

	// The Image tab picks a picture (request 99), scaled to the text width.
	@Test
	public void imageTabLoadsPickedPicture() throws Exception {
		KeyboardActivity k = startEditor();
		File png = new File(k.getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(png);
		// A 1500 x 900 picture, so the scaled height should be 900 / 1500 of the text width.
		Bitmap.createBitmap(1500, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		MediaProvider.picked = png.getPath();

		click(k, R.id.bkgcolor);
		find(KeyboardActivity.colorPanel, "Image").performClick();
		// Choosing Image closes the colour dialog before the picker intent starts.
		assertFalse(k.colorDialog.isShowing());
		ShadowActivity.IntentForResult pick = shadowOf(k).getNextStartedActivityForResult();
		assertEquals(99, pick.requestCode);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The result uri is under the "media" authority, so resolving it queries MediaProvider,
		// which returns the PNG's path.
		shadowOf(k).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));

		assertEquals(KeyboardActivity.textWidth, KeyboardActivity.resizedBitmap.getWidth());
		// For a text width of 1000 the height is 600; the delta of 1 absorbs rounding.
		assertEquals(900 * KeyboardActivity.textWidth / 1500, KeyboardActivity.resizedBitmap.getHeight(), 1);
		// The text view grows to the picture's height.
		assertEquals(KeyboardActivity.resizedBitmap.getHeight(), k.textView.getLayoutParams().height);
	}

	// A+ and A- re-measure all text; the size stops at 10.
	@Test
	public void fontButtonsResizeText() {
		KeyboardActivity k = startEditor();
		type(k, 0, 0);
		int size = KeyboardActivity.fontSize;
		int width = KeyboardActivity.entries.get(0).width;
		click(k, R.id.fontinc);
		// A+ adds 4 to each entry's size and re-measures its width.
		assertEquals(size + 4, KeyboardActivity.entries.get(0).size);
		assertTrue(KeyboardActivity.entries.get(0).width > width);
		// Twenty A- taps are enough to reach the floor from this size; further taps keep it at 10.
		for (int i = 0; i < 20; i++) {
			click(k, R.id.fontdec);
		}
		assertEquals(10, KeyboardActivity.fontSize);
		assertTrue(KeyboardActivity.entries.get(0).width < width);
	}

	// Centre and left act on the cursor's paragraph only.
	@Test
	public void alignButtonsActOnParagraph() {
		KeyboardActivity k = startEditor();
		// A, enter, F: the cursor ends after F, in the second paragraph.
		type(k, 0, 0, 6, 7, 0, 1);
		click(k, R.id.nextmenu);
		click(k, R.id.align);
		assertFalse(KeyboardActivity.entries.get(0).centered);
		assertTrue(KeyboardActivity.entries.get(2).centered);
		// Centring pads the line with spaces in the displayed text.
		assertTrue(k.textView.getText().toString().startsWith("A\n   "));
		click(k, R.id.alignleft);
		assertFalse(KeyboardActivity.entries.get(2).centered);
		// Left alignment drops the padding and the flag.
		assertEquals("A\nF\n", k.textView.getText().toString());
	}

	// The picker inserts an image entry at the cursor.
	@Test
	public void emojiPickerInsertsImage() {
		KeyboardActivity k = startEditor();
		type(k, 0, 0);
		click(k, R.id.nextmenu);
		click(k, R.id.smiley);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		View page2 = find(picker.getWindow().getDecorView(), "Page 2");
		page2.performClick();
		// The page's cells share the tab's grandparent.
		ViewGroup panel = (ViewGroup) page2.getParent().getParent();
		ImageView cell = (ImageView) panel.getChildAt(2);
		// Child 2 of page 2 shows emojiIds[57].
		assertEquals(EmojiResources.emojiIds[57], shadowOf(cell.getDrawable()).getCreatedFromResId());
		cell.performClick();
		assertFalse(picker.isShowing());
		// The stored emoji is one above its emojiIds index: 57 shown, 58 stored; it lands after A,
		// at entry 1.
		assertEquals(58, KeyboardActivity.entries.get(1).emoji);
		assertEquals(2, k.cursorPos);
	}

	// Save writes the text file and a PNG, then says where.
	@Test
	public void saveWritesTextAndImage() throws Exception {
		KeyboardActivity k = startEditor();
		type(k, 0, 0, 0, 1);
		click(k, R.id.save);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Saved.\nFile: "));
		File text = new File(k.getFilesDir(), KeyboardActivity.stateFileName);
		// Fields are separated by NUL characters.
		String[] fields = new String(java.nio.file.Files.readAllBytes(text.toPath())).split("\0");
		// Field 1 holds the font size.
		assertEquals(Integer.toString(KeyboardActivity.fontSize), fields[1]);
		assertEquals("A", new FormattedChar(fields[5]).text);
		// Entries start at field 5, one field each: two letters give 7 fields.
		assertEquals(7, fields.length);
		// The PNG goes under samplepub/images, and its file is not empty.
		assertTrue(KeyboardActivity.savedImageFile.getPath().endsWith("samplepub/images/" + KeyboardActivity.imageFileName));
		assertTrue(KeyboardActivity.savedImageFile.length() > 0);
	}

	// Share offers the square resize for a short text, then ShareActivity shares the PNG.
	@Test
	public void shareStartsShareActivityAndChooser() {
		KeyboardActivity k = startEditor();
		type(k, 0, 0);
		click(k, R.id.share);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Agreeing to the resize sets ShareActivity.resize.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs work posted by the dialog before the started intent is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(k).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(ShareActivity.resize);
		// The resized picture for one short letter is at least two fifths as high as it is wide.
		assertTrue(ShareActivity.bitmap.getHeight() >= ShareActivity.bitmap.getWidth() * 2 / 5);
		assertTrue(ShareActivity.imageFile.length() > 0);

		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
		// ShareActivity's Share button wraps the send intent in a chooser.
		find(share.getWindow().getDecorView(), "Share").performClick();
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		// The stream extra is the file uri of the saved PNG.
		assertEquals(Uri.fromFile(ShareActivity.imageFile), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	// The menu's keyboard sizes rebuild the keys.
	@Test
	public void optionsMenuResizesKeyboard() {
		KeyboardActivity k = startEditor();
		int normal = k.keyButtons[0][0].getLayoutParams().height;
		// The menu item rebuilds the keys at keyboard size 1.
		shadowOf(k).clickMenuItem(R.id.menu_keyboard_small);
		assertEquals(1, KeyboardActivity.keyboardSize);
		int small = k.keyButtons[0][0].getLayoutParams().height;
		// A small key is 15/112 of 45 percent of the screen height, in integer steps: for a height
		// of 1280, 576 * 15 / 112 = 77.
		assertEquals(KeyboardActivity.screenHeight * 45 / 100 * 15 / 112, small);
		shadowOf(k).clickMenuItem(R.id.menu_keyboard_large);
		assertTrue(k.keyButtons[0][0].getLayoutParams().height > Math.max(normal, small));
		// Every rebuild still leaves 62 children in the key view.
		assertEquals(62, k.keyView.getChildCount());
	}

	// Next and previous switch between the two button rows.
	@Test
	public void toolbarPagesSwitchRows() {
		KeyboardActivity k = startEditor();
		click(k, R.id.nextmenu);
		// nextmenu hides the first row (save) and shows the second (smiley).
		assertEquals(View.GONE, k.findViewById(R.id.save).getVisibility());
		assertEquals(View.VISIBLE, k.findViewById(R.id.smiley).getVisibility());
		click(k, R.id.prevmenu);
		assertEquals(View.VISIBLE, k.findViewById(R.id.save).getVisibility());
		assertEquals(View.GONE, k.findViewById(R.id.smiley).getVisibility());
	}

	// Joining rules of onClick: sticky, locked, the special joins and the sticky prefix.
	@Test
	public void joiningRules() {
		KeyboardActivity k = startEditor();
		// K joins onto w, and key [3][0] joins onto A, so five taps give three entries.
		type(k, 1, 2, 0, 4, 0, 0, 3, 0, 0, 4);
		assertEquals("[wK][As][K]", texts());
		// Two page-key taps reach page 3, langPage 2.
		type(k, 6, 0, 6, 0);
		type(k, 1, 3, 0, 1, 2, 1);
		// On page 3, [1][3] joins onto the previous K and the next two taps form one entry.
		assertEquals("[wK][As][K\u00e8][\u0161\u00a7]", texts());
		// Page 3 stays after typing, unlike page 2.
		assertEquals(2, k.langPage);
		type(k, 3, 0);
		// Key [3][0] on page 3 adds the [*] entry and returns to page 0.
		assertEquals(0, k.langPage);
		click(k, R.id.nextmenu);
		// Five lefts from cursor 4 stop at 0.
		for (int i = 0; i < 5; i++) {
			click(k, R.id.left);
		}
		type(k, 4, 2);
		// Key [4][2] joins as a prefix to the entry after the cursor and leaves the cursor at 0.
		assertEquals("[\u2020wK][As][K\u00e8][\u0161\u00a7][*]", texts());
		assertEquals(0, k.cursorPos);
	}

	// Backspace takes one character of a joined entry, or the whole selection.
	@Test
	public void backspaceOverSelection() {
		KeyboardActivity k = startEditor();
		// Entries wK, A, F, D, with the cursor at 4.
		type(k, 1, 2, 0, 4, 0, 0, 0, 1, 0, 2);
		type(k, 0, 8);
		assertEquals("[wK][A][F]", texts());
		type(k, 0, 8);
		type(k, 0, 8);
		// Two more backspaces remove A and F.
		assertEquals("[wK]", texts());
		type(k, 0, 8);
		// On a joined entry, backspace drops only its last character.
		assertEquals("[w]", texts());
		type(k, 0, 0, 0, 1, 0, 2);
		click(k, R.id.nextmenu);
		click(k, R.id.left);
		click(k, R.id.select);
		click(k, R.id.left);
		click(k, R.id.left);
		// The selection covers A and F, positions 1 to 3, and backspace deletes both at once.
		type(k, 0, 8);
		assertEquals("[w][D]", texts());
		// Deleting a selection puts the cursor at its lower end and clears the selection.
		assertEquals(1, k.cursorPos);
		assertFalse(k.hasSelection);
	}

	// Wrapping: a word that would pass the width starts the next line; a word wider than a line
	// shrinks the font.
	@Test
	public void wrapsWordsAndShrinksLongWord() {
		KeyboardActivity k = startEditor();
		for (int w = 0; w < 3; w++) {
			// Each pass types a six-entry word, AFDEK plus a space.
			type(k, 0, 0, 0, 1, 0, 2, 0, 3, 0, 4, 6, 2);
		}
		assertEquals(1, KeyboardActivity.lineCount);
		// The third word would pass the width, so it starts a new line.
		assertEquals("AFDEK AFDEK \nAFDEK \n", k.textView.getText().toString());
		int size = KeyboardActivity.fontSize;
		for (int i = 0; i < 20; i++) {
			// Twenty taps of [2][6] form one word, entries 18 to 37.
			type(k, 2, 6);
		}
		assertTrue(KeyboardActivity.fontSize < size);
		int wide = 0;
		for (int i = 18; i < 38; i++) {
			wide += KeyboardActivity.entries.get(i).width;
		}
		// The font shrinks until that word fits the text width less the margin.
		assertTrue(wide <= KeyboardActivity.textWidth - KeyboardActivity.textMargin);
	}

	// A tap puts the cursor at the nearer edge of the letter; a drag selects.
	@Test
	public void tapPlacesCursorAndDragSelects() {
		KeyboardActivity k = startEditor();
		type(k, 0, 0, 0, 1, 0, 2, 0, 3);
		List<FormattedChar> e = KeyboardActivity.entries;
		int left = KeyboardActivity.textPadding;
		int y = KeyboardActivity.fontSize / 2;
		// Three quarters into F is nearer F's right edge, so the cursor goes to 2.
		int x = left + e.get(0).width + e.get(1).width * 3 / 4;
		touch(k.textView, MotionEvent.ACTION_DOWN, x, y);
		touch(k.textView, MotionEvent.ACTION_UP, x, y);
		assertEquals(2, k.cursorPos);
		// A quarter into A is nearer its left edge, giving 0.
		x = left + e.get(0).width / 4;
		touch(k.textView, MotionEvent.ACTION_DOWN, x, y);
		touch(k.textView, MotionEvent.ACTION_UP, x, y);
		assertEquals(0, k.cursorPos);

		touch(k.textView, MotionEvent.ACTION_DOWN, left + 2, y);
		touch(k.textView, MotionEvent.ACTION_MOVE, left + 40, y);
		// The drag starts left of A and ends just past F, so anchor 0 and cursor 2.
		touch(k.textView, MotionEvent.ACTION_UP, left + e.get(0).width + e.get(1).width + 2, y);
		assertTrue(k.hasSelection);
		assertEquals(0, k.selectionAnchor);
		assertEquals(2, k.cursorPos);
		// Right of the line's end the cursor goes after its last letter.
		touch(k.textView, MotionEvent.ACTION_DOWN, left + 600, y);
		touch(k.textView, MotionEvent.ACTION_UP, left + 600, y);
		// Entries A F D E end at 4; a tap with no drag clears the selection.
		assertEquals(4, k.cursorPos);
		assertFalse(k.hasSelection);
	}

	/**
	 * A single move at the midpoint lies between the down and up events.
	 */
	static void drag(KeyboardActivity k, int x1, int x2, int y) {
		touch(k.textView, MotionEvent.ACTION_DOWN, x1, y);
		touch(k.textView, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, y);
		touch(k.textView, MotionEvent.ACTION_UP, x2, y);
	}

	// A drag from or to the right of a line's end stops at that end: the wrap point of a wrapped
	// line, or the newline that closes a line.
	@Test
	public void dragPastLineEndStopsThere() {
		KeyboardActivity k = startEditor();
		for (int w = 0; w < 3; w++) {
			type(k, 0, 0, 0, 1, 0, 2, 0, 3, 0, 4, 6, 2);
		}
		int left = KeyboardActivity.textPadding;
		int y = KeyboardActivity.fontSize / 2;
		// The first line holds entries 0 to 11, so its wrap point is 12.
		drag(k, left + 2, left + 600, y);
		assertEquals(0, k.selectionAnchor);
		assertEquals(12, k.cursorPos);
		// The reverse drag anchors at the line end and ends at 0.
		drag(k, left + 600, left + 2, y);
		assertEquals(12, k.selectionAnchor);
		assertEquals(0, k.cursorPos);
		click(k, R.id.nextmenu);
		for (int i = 0; i < 11; i++) {
			click(k, R.id.right);
		}
		// Enter is inserted at 11, before the second word's space.
		type(k, 6, 7);
		// 13 entries of three characters each take up 39 characters.
		assertEquals("[A][F][D][E][K][ ][A][F][D][E][K][\n][ ]", texts().substring(0, 39));
		drag(k, left + 2, left + 600, y);
		// The newline now closes the line, so the drag stops before it, at 11.
		assertEquals(11, k.cursorPos);
	}
}
