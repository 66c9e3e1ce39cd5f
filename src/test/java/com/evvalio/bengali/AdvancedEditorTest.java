/*
 * Robolectric tests that reach the editor the way a user does, through the start screen's buttons
 * (MainActivity) and the saved-text list (NewListActivity), then press its keys, touch its
 * EditorLines and press Save. Each helper takes the intent that the previous screen started and
 * builds the next activity from it, so every editor starts with whatever state that screen left.
 * The editor's document, cursor and file names live in static fields of AdvancedKeyboardActivity,
 * so the assertions read those fields and not an instance. Files are checked as they land: the
 * text files in getFilesDir and the PNGs under samplepub/images.
 */
package com.evvalio.bengali;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * The advanced editor and its list from the start screen, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AdvancedEditorTest {

	/**
	 * JUnit makes a new test-class instance for each test method, so every test gets a freshly
	 * built start screen.
	 */
	MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

	AdvancedKeyboardActivity newText() {
		// Clicking tmain makes main start the editor; getNextStartedActivity returns that intent
		// so the editor can be built from it with its extras.
		main.findViewById(R.id.tmain).performClick();
		return Robolectric.buildActivity(AdvancedKeyboardActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
	}

	NewListActivity list() {
		main.findViewById(R.id.lmain).performClick();
		return Robolectric.buildActivity(NewListActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Taps the row of the first saved text, then the given button; returns the editor it opens. */
	AdvancedKeyboardActivity openFirst(NewListActivity list, int button) {
		// A row must be selected first, because the list's buttons act on the selected row; the
		// assertion below checks that the list closes after opening it.
		NewListActivity.savedFiles.get(0).container.performClick();
		list.findViewById(button).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertTrue(list.isFinishing());
		return Robolectric.buildActivity(AdvancedKeyboardActivity.class, intent).setup().get();
	}

	/** Clicks keys by their text, or by kind for the action keys (KSP, KCR, KBS, KSEL). */
	static void type(AdvancedKeyboardActivity a, String... keys) {
		for (String k : keys) {
			// Every matching button overwrites found, so the last match wins; a key missing from
			// the current page leaves found null, and the click then throws NullPointerException.
			KeyButton found = null;
			for (int i = 0; i < a.keyView.getChildCount(); i++) {
				KeyButton b = (KeyButton) a.keyView.getChildAt(i);
				KeyDef.KeyKind kind = b.keyDef.kind;
				boolean character = kind == KeyDef.KeyKind.KCHAR || kind == KeyDef.KeyKind.KNUM;
				// Character and number keys match by their text, and action keys by their enum
				// name, so "KSP" means the space key and never a key labelled KSP.
				if (k.equals(character ? b.keyDef.getText() : kind.name())) found = b;
			}
			found.performClick();
		}
	}

	static void save(AdvancedKeyboardActivity a) {
		// keyView's parent is the vertical screen layout that onCreate fills in order: editor,
		// keys, toolbar; the toolbar's only child is the Save button.
		ViewGroup toolbar = (ViewGroup) ((ViewGroup) a.keyView.getParent()).getChildAt(2);
		toolbar.getChildAt(0).performClick();
	}

	static String text(TextLine line) {
		String s = "";
		// The line's text is the concatenation of every FormattedChar2.chars string, so the
		// assertions compare plain strings.
		for (FormattedChar2 c : line.chars) s += c.chars;
		return s;
	}

	File[] savedTexts() {
		// The first save names the text file "NEW" plus the time, so this counts saved texts and
		// ignores any other files.
		return main.getFilesDir().listFiles((dir, name) -> name.startsWith("NEW"));
	}

	static void touch(AdvancedKeyboardActivity a, int action, float x, float y) {
		// dispatchTouchEvent routes the event to the EditorTouchListener that onCreate set, as a
		// real finger would.
		a.editorLines.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** The x of the middle of character i on the first line, as TextLine.draw places it from 5. */
	static float middle(TextLine line, int i) {
		// x starts at 5, as charAt places a line that is neither wrapped nor centred.
		float x = 5;
		for (int j = 0; j < i; j++) x += line.chars.get(j).bounds.width;
		return x + line.chars.get(i).bounds.width / 2;
	}

	@Test
	public void a1TypesKeysAndEnterIntoLines() {
		AdvancedKeyboardActivity a = newText();
		// "w" is a sticky key, so insertChar sets isPrecMatra on it; KCR moves the cursor into the
		// new line, and "D" leaves the cursor at 1.
		type(a, "A", "F", "KSP", "w", "KCR", "D");
		List<TextLine> lines = AdvancedKeyboardActivity.document.lines;
		assertEquals("AF w", text(lines.get(0)));
		assertEquals("D", text(lines.get(1)));
		FormattedChar2 w = lines.get(0).chars.get(3);
		assertTrue(w.isPrecMatra);
		assertEquals(AdvancedKeyboardActivity.fontSize, w.fontSize);
		assertTrue(AdvancedKeyboardActivity.currentChars == lines.get(1).chars);
		assertEquals(1, AdvancedKeyboardActivity.cursorPosition);
		// One press of the page key shows page 2/3, which holds the "1" key; a number key does not
		// switch the page back.
		type(a, "KSEL");
		type(a, "1");
		assertEquals("D1", text(lines.get(1)));
	}

	@Test
	public void a2SaveWritesTheTextFileAndAPng() throws Exception {
		AdvancedKeyboardActivity a = newText();
		type(a, "A", "F");
		save(a);
		File[] texts = savedTexts();
		assertEquals(1, texts.length);
		assertEquals(AdvancedKeyboardActivity.savedDocName, texts[0].getName());
		String[] fields = new String(Files.readAllBytes(texts[0].toPath())).split("\0");
		// String.split drops trailing empty strings, so the final '\0' adds no field; 6, 0 and 1
		// are the defaults that onCreate sets for a new text.
		assertArrayEquals(new String[] { "1", "" + AdvancedKeyboardActivity.fontSize, "6", "0", "1",
				AdvancedKeyboardActivity.document.serialize() }, fields);
		File png = new File(Environment.getExternalStorageDirectory(),
				"samplepub/images/" + AdvancedKeyboardActivity.savedFileName);
		assertTrue(ShadowToast.getTextOfLatestToast().contains(AdvancedKeyboardActivity.savedFileName));
		byte[] bytes = Files.readAllBytes(png.toPath());
		Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		// The PNG is editorWidth wide, which is the full screen width.
		assertEquals(360, image.getWidth());
		boolean ink = false;
		// The first characters are drawn from x 5, so a fully black pixel in the 60 leftmost
		// columns shows that the text was rendered.
		for (int x = 0; x < 60; x++) {
			for (int y = 0; y < image.getHeight(); y++) ink |= image.getPixel(x, y) == Color.BLACK;
		}
		assertTrue(ink);
	}

	@Test
	public void n3a3OpenShowsTheTextAndSavingOverwritesIt() throws Exception {
		AdvancedKeyboardActivity a = newText();
		type(a, "A", "F");
		save(a);
		String name = AdvancedKeyboardActivity.savedDocName;
		AdvancedKeyboardActivity reopened = openFirst(list(), R.id.fileopen);
		// Opening a text shares the static document, so the view holds the very object that was
		// read.
		assertTrue(reopened.editorLines.document == AdvancedKeyboardActivity.document);
		assertEquals("AF", text(AdvancedKeyboardActivity.document.lines.get(0)));
		type(reopened, "D");
		save(reopened);
		File[] texts = savedTexts();
		assertEquals(1, texts.length);
		assertEquals(name, texts[0].getName());
		// There is still one file under the same name, and it now holds the added "D" in
		// serialized form.
		assertTrue(new String(Files.readAllBytes(texts[0].toPath())).contains("\1D\1"));
	}

	@Test
	public void n1RowsWrapAtTheScreenWidthBeforeTheEditorRan() {
		AdvancedKeyboardActivity a = newText();
		for (int i = 0; i < 6; i++) type(a, "M", "N", "B", "C", "KSP");
		int segments = AdvancedKeyboardActivity.document.lines.get(0).segmentBounds.size();
		assertTrue(segments > 1);
		save(a);
		// With editorWidth at zero the list cannot borrow the editor's width, yet its row must
		// wrap into the same number of segments.
		AdvancedKeyboardActivity.editorWidth = 0;
		list();
		KeyView row = NewListActivity.savedFiles.get(0);
		assertEquals(segments, row.document.lines.get(0).segmentBounds.size());
		assertTrue(row.labelView.getText().toString().startsWith("Saved at: "));
		// Taps on a row toggle its selection: the first selects it and the second clears it.
		row.container.performClick();
		assertTrue(row.selected);
		row.container.performClick();
		assertFalse(row.selected);
	}

	@Test
	public void n2DeleteAsksThenDeletesTheSelectedFile() {
		AdvancedKeyboardActivity a = newText();
		type(a, "A");
		save(a);
		NewListActivity list = list();
		NewListActivity.savedFiles.get(0).container.performClick();
		list.findViewById(R.id.filedelete).performClick();
		assertEquals(1, savedTexts().length);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The deletion runs only after the main looper has processed the dialog's click, so the
		// looper is drained before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, savedTexts().length);
		assertTrue(NewListActivity.savedFiles.isEmpty());
		assertEquals(0, ((ViewGroup) list.findViewById(R.id.filelist)).getChildCount());
	}

	@Test
	public void n4CopyOpensTheTextAsANewOne() {
		AdvancedKeyboardActivity a = newText();
		type(a, "A", "F");
		save(a);
		AdvancedKeyboardActivity copy = openFirst(list(), R.id.filecopy);
		// A copy opens with savedDocName null, so saving it creates a second "NEW" file instead of
		// overwriting the first.
		assertNull(AdvancedKeyboardActivity.savedDocName);
		assertEquals("AF", text(AdvancedKeyboardActivity.document.lines.get(0)));
		type(copy, "D");
		save(copy);
		assertEquals(2, savedTexts().length);
	}

	@Test
	public void measureWrapsWordsThatDoNotFit() {
		AdvancedKeyboardActivity a = newText();
		type(a, "A", "B", "KSP", "C", "D", "KSP", "E", "F");
		TextLine line = AdvancedKeyboardActivity.document.lines.get(0);
		Paint paint = new Paint();
		AdvancedKeyboardActivity.editorWidth = 10000;
		line.measure(paint, a);
		assertEquals(1, line.segmentBounds.size());
		float twoWords = 0;
		for (int i = 0; i < 6; i++) twoWords += line.chars.get(i).bounds.width;
		// This width fits "AB CD " plus 1 px, so the line breaks at the space at index 5 and ends
		// at index 7; the box's ascent is the sum of both segments' ascents.
		AdvancedKeyboardActivity.editorWidth = (int) twoWords + 1;
		TextBox box = line.measure(paint, a);
		assertEquals(List.of(5, 7), line.breakIndices);
		assertEquals(line.segmentBounds.get(0).ascent + line.segmentBounds.get(1).ascent, box.ascent, 0.01);
	}

	@Test
	public void tapPlacesTheCursorAndDragHighlights() {
		AdvancedKeyboardActivity a = newText();
		type(a, "A", "B", "KSP", "C", "D");
		TextLine line = AdvancedKeyboardActivity.document.lines.get(0);
		// One pixel right of B's middle is nearer B's right edge, so the cursor goes after B, to
		// index 2.
		touch(a, MotionEvent.ACTION_DOWN, middle(line, 1) + 1, 20);
		touch(a, MotionEvent.ACTION_UP, middle(line, 1) + 1, 20);
		assertEquals(2, AdvancedKeyboardActivity.cursorPosition);
		// The drag runs from index 1 (just left of B's middle) to index 4 (just left of D's
		// middle), so characters 1 to 3 are highlighted; backspace removes them and leaves the
		// cursor at 1.
		touch(a, MotionEvent.ACTION_DOWN, middle(line, 1) - 1, 20);
		touch(a, MotionEvent.ACTION_MOVE, middle(line, 4) - 1, 25);
		touch(a, MotionEvent.ACTION_UP, middle(line, 4) - 1, 25);
		boolean[] highlighted = new boolean[5];
		for (int i = 0; i < 5; i++) highlighted[i] = line.chars.get(i).highlighted;
		assertArrayEquals(new boolean[] { false, true, true, true, false }, highlighted);
		type(a, "KBS");
		assertEquals("AD", text(line));
		assertEquals(1, AdvancedKeyboardActivity.cursorPosition);
	}

	@Test
	public void tapCountsTheScrollOffset() {
		AdvancedKeyboardActivity a = newText();
		type(a, "A");
		for (int i = 0; i < 12; i++) type(a, "KCR");
		type(a, "B");
		assertTrue(a.editorLines.scrollOffset > 0);
		touch(a, MotionEvent.ACTION_DOWN, 1, AdvancedKeyboardActivity.editorHeight - 2);
		touch(a, MotionEvent.ACTION_UP, 1, AdvancedKeyboardActivity.editorHeight - 2);
		assertEquals(12, a.cursorLine());
		assertEquals(0, AdvancedKeyboardActivity.cursorPosition);
	}

	@Test
	public void typingInTheFirstRowOfATallParagraphKeepsThatRowInView() {
		AdvancedKeyboardActivity a = newText();
		// Twenty-four words wrap into a paragraph taller than the editor, and typing leaves the
		// view scrolled to its end.
		for (int i = 0; i < 24; i++) type(a, "A", "B", "C", "KSP");
		TextLine line = AdvancedKeyboardActivity.document.lines.get(0);
		assertTrue(line.lineBounds.ascent + line.lineBounds.descent > AdvancedKeyboardActivity.editorHeight);
		// A vertical drag back to the top, then a tap in the first row.
		int offset = a.editorLines.scrollOffset;
		touch(a, MotionEvent.ACTION_DOWN, 1, 1);
		touch(a, MotionEvent.ACTION_MOVE, 1, 1 + offset);
		touch(a, MotionEvent.ACTION_UP, 1, 1 + offset);
		// The tap after B puts the cursor at 2 in segment 0, so after "D" showCursorLine must
		// scroll back until that row's top is in view.
		touch(a, MotionEvent.ACTION_DOWN, middle(line, 1) + 1, 5);
		touch(a, MotionEvent.ACTION_UP, middle(line, 1) + 1, 5);
		type(a, "D");
		assertEquals(3, AdvancedKeyboardActivity.cursorPosition);
		TextBox row = line.segmentBounds.get(0);
		int top = a.editorLines.scrollOffset;
		assertTrue(top <= 0 && row.ascent + row.descent <= top + AdvancedKeyboardActivity.editorHeight);
	}

	@Test
	public void backspaceAtALineStartJoinsTheLines() {
		AdvancedKeyboardActivity a = newText();
		type(a, "A", "KCR", "B");
		TextBox first = AdvancedKeyboardActivity.document.lines.get(0).lineBounds;
		a.selectAtPoint(a.editorLines, 1, first.ascent + first.descent + 5);
		assertEquals(1, a.cursorLine());
		type(a, "KBS");
		assertEquals(1, AdvancedKeyboardActivity.document.lines.size());
		assertEquals("AB", text(AdvancedKeyboardActivity.document.lines.get(0)));
		assertEquals(1, AdvancedKeyboardActivity.cursorPosition);
	}

	/** The byte offset of the one "\u2020" in the saved file: its UTF-8 form starts with 0xE2. */
	static int daggerOffset() throws Exception {
		byte[] bytes = Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(),
				AdvancedKeyboardActivity.savedDocName).toPath());
		for (int i = 0; i < bytes.length; i++) if (bytes[i] == (byte) 0xE2) return i;
		return -1;
	}

	@Test
	public void aSavedFileReadsBackWholeThoughACharacterStraddlesByte256() throws Exception {
		AdvancedKeyboardActivity a = newText();
		type(a, "\u2020");
		save(a);
		// The tap puts the cursor before the dagger, so every "w" typed afterwards pushes its
		// bytes later in the file.
		a.selectAtPoint(a.editorLines, 0, 5);
		// Each "w" before it adds 51 bytes, so some count of them, below 256, makes its three
		// bytes straddle a multiple of 256.
		for (int at = daggerOffset(); at % 256 < 254; at += 51) type(a, "w");
		save(a);
		assertTrue(daggerOffset() % 256 >= 254);
		// list() reads the file back, and the document it parses must serialize exactly as the one
		// in the editor.
		list();
		assertEquals(AdvancedKeyboardActivity.document.serialize(),
				NewListActivity.savedFiles.get(0).document.serialize());
	}
}
