package com.evvalio.bengali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

/**
 * The classic list on texts saved by the classic editor, the list started by the start
 * screen's rateapp button.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ClassicListTest {
	@Before
	public void setUp() {
		new ClassicEditorTest().setUp();
	}

	/** Types keys into a new text, changes the page background to palette 3 and saves it. */
	File saveText(int... rowCol) {
		KeyboardActivity k = ClassicEditorTest.startEditor();
		ClassicEditorTest.type(k, rowCol);
		ClassicEditorTest.click(k, R.id.bkgcolor);
		k.colorButtons[0][3].performClick();
		ClassicEditorTest.click(k, R.id.save);
		return new File(k.getFilesDir(), KeyboardActivity.stateFileName);
	}

	ListActivity openList() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rateapp).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(ListActivity.class, intent).setup().get();
	}

	/** Selects the row of the list's newest text and taps a button; returns the editor it starts. */
	KeyboardActivity selectAndTap(ListActivity list, int button) {
		ListActivity.savedFiles.get(0).container.performClick();
		list.findViewById(button).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertTrue(list.isFinishing());
		return Robolectric.buildActivity(KeyboardActivity.class, intent).setup().get();
	}

	static int fileCount(File dir) {
		int count = 0;
		for (String name : dir.list()) {
			count += name.equals("keyFile") || name.equals("_Help_") ? 0 : 1;
		}
		return count;
	}

	// A row shows the text's first letters and when it was saved; a tap selects it and a
	// second tap deselects it.
	@Test
	public void rowsShowSavedTextsAndToggle() {
		File saved = saveText(0, 0, 0, 1, 6, 2, 0, 2);
		ListActivity list = openList();
		LinearLayout rows = (LinearLayout) list.findViewById(R.id.filelist);
		assertEquals(1, rows.getChildCount());
		LinearLayout row = (LinearLayout) rows.getChildAt(0);
		assertEquals("AF D", ((TextView) row.getChildAt(0)).getText().toString());
		assertEquals(new java.util.Date(saved.lastModified()).toString(),
				((TextView) row.getChildAt(1)).getText().toString());
		row.performClick();
		assertTrue(ListActivity.savedFiles.get(0).selected);
		assertEquals(0xff2e9afe, ((ColorDrawable) row.getBackground()).getColor());
		row.performClick();
		assertFalse(ListActivity.savedFiles.get(0).selected);
		assertEquals(0xfff2f5a9, ((ColorDrawable) row.getBackground()).getColor());
	}

	// Delete asks first, then removes the selected file and its row.
	@Test
	public void deleteAsksThenDeletes() {
		File saved = saveText(0, 0);
		ListActivity list = openList();
		ListActivity.savedFiles.get(0).container.performClick();
		list.findViewById(R.id.filedelete).performClick();
		assertTrue(saved.exists());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(saved.exists());
		assertEquals(0, ((LinearLayout) list.findViewById(R.id.filelist)).getChildCount());
		assertEquals(0, ListActivity.savedFiles.size());
	}

	// Open shows the saved text in the editor; saving again overwrites its file. The file
	// is read 256 bytes at a time, and 24 two-byte letters put a letter across one of the reads.
	@Test
	public void openEditsTheSavedFile() {
		int[] keys = new int[52];
		keys[0] = 6;
		keys[2] = 6;
		for (int i = 4; i < keys.length; i += 4) {
			keys[i + 1] = 1;
			keys[i + 3] = 3;
		}
		File saved = saveText(keys);
		String typed = ClassicEditorTest.texts();
		assertTrue(typed.startsWith("[\u0161][\u2122]"));
		KeyboardActivity k = selectAndTap(openList(), R.id.fileopen);
		assertEquals(typed, ClassicEditorTest.texts());
		assertEquals(3, KeyboardActivity.backgroundIndex);
		assertTrue(k.textView.getText().toString().startsWith("\u0161\u2122\u0161"));
		assertTrue(KeyboardActivity.entries.get(2).width > 0);
		// The cursor starts before the first letter.
		ClassicEditorTest.type(k, 0, 1);
		ClassicEditorTest.click(k, R.id.save);
		assertEquals(saved.getName(), KeyboardActivity.stateFileName);
		assertEquals(1, fileCount(k.getFilesDir()));
		String[] fields = new String(readAll(saved)).split("\0");
		assertEquals(30, fields.length);
		assertEquals("F", new FormattedChar(fields[5]).text);
	}

	// Copy opens the text as a new one; saving writes a second file.
	@Test
	public void copySavesAsNewFile() {
		saveText(0, 0);
		KeyboardActivity k = selectAndTap(openList(), R.id.filecopy);
		assertEquals("[A]", ClassicEditorTest.texts());
		// The clock stands still here between steps; a new file is named after the time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ClassicEditorTest.click(k, R.id.save);
		assertEquals(2, fileCount(k.getFilesDir()));
	}

	static byte[] readAll(File f) {
		try {
			return java.nio.file.Files.readAllBytes(f.toPath());
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}
}
