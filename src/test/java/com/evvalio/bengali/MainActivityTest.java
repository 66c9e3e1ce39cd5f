/*
 * Runs MainActivity under Robolectric on a 360x640dp xhdpi screen, which is 720x1280 pixels, and
 * checks what each tap on the start screen leads to. Each test looks at the intent the tap starts,
 * at the files written in the app's files directory, or at static fields the started screens read.
 * Before each test, start() builds a new activity, so every first-start effect has already
 * happened. The helper write() plants saved documents with chosen modification times, so the tests
 * decide which file counts as newest.
 */
package com.evvalio.bengali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.style.ImageSpan;
import android.text.Spanned;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The start screen's jobs, M1 to M9, through MainActivity as it runs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {
	/**
	 * Built again before each test; tests that need a second start build another one and leave
	 * this one alone.
	 */
	private MainActivity activity;

	@Before
	public void start() {
		// setup() runs create, start and resume, so the first-start dialog is already open when a
		// test body begins.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Writes the text as UTF-8 under the given name. The time is set only after the stream is
	 * closed, once all writing is done.
	 */
	private void write(String name, String text, long modified) throws IOException {
		File file = new File(activity.getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes("UTF-8"));
		}
		file.setLastModified(modified);
	}

	/**
	 * Taps the view and returns the next intent recorded by Robolectric, or null if the tap
	 * started nothing.
	 */
	private Intent click(int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void firstStartLaysOutTheScreenAndShowsWhatsNewOnce() {
		ImageView logo = (ImageView) activity.findViewById(R.id.image);
		// The logo takes a tenth of the screen height: 640dp at xhdpi is 1280 px, and 1280 * 10 /
		// 100 = 128.
		assertEquals(1280 * 10 / 100, logo.getLayoutParams().height);
		TextView size = (TextView) activity.findViewById(R.id.changekeyboardsize);
		assertTrue(size.getText().toString().endsWith("Current: DEFAULT"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		TextView title = (TextView) dialog.findViewById(R.id.detTitle);
		assertEquals("Whats New", title.getText().toString());
		TextView text = (TextView) dialog.findViewById(R.id.webView);
		assertTrue(text.getText().toString().startsWith("What's new"));
		assertTrue(new File(activity.getFilesDir(), "_Help_").exists());

		dialog.dismiss();
		// Reset clears the recorded dialog, so a null result after the second start shows that no
		// new dialog opened.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void sizeLineCyclesAndIsStored() throws Exception {
		TextView size = (TextView) activity.findViewById(R.id.changekeyboardsize);
		String[] names = {"SMALL", "MEDIUM", "LARGE", "DEFAULT"};
		// Each tap moves to the next size, and the fourth tap comes back to DEFAULT.
		for (int i = 0; i < 4; i++) {
			size.performClick();
			assertTrue(size.getText().toString().endsWith(names[i]));
		}
		// Two more taps give SMALL and then MEDIUM, which is stored as "2" on the first line of
		// keyFile.
		size.performClick();
		size.performClick();
		java.util.List<String> stored = java.nio.file.Files.readAllLines(
				new File(activity.getFilesDir(), "keyFile").toPath());
		assertEquals("2", stored.get(0));
		// A later start reads it back, and so do the editors it starts.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(((TextView) again.findViewById(R.id.changekeyboardsize)).getText().toString().endsWith("MEDIUM"));
		again.findViewById(R.id.allapps).performClick();
		// Tapping the classic editor copies the stored size into its static field.
		assertEquals(2, KeyboardActivity.keyboardSize);
	}

	@Test
	public void newAdvancedTextStartsTheAdvancedEditor() {
		// The flag is set first, so the later assertFalse shows that the tap cleared it.
		AdvancedKeyboardActivity.hasSavedState = true;
		Intent intent = click(R.id.tmain);
		assertEquals(AdvancedKeyboardActivity.class.getName(), intent.getComponent().getClassName());
		assertFalse(AdvancedKeyboardActivity.hasSavedState);
	}

	@Test
	public void advancedListHoldsNewFilesNewestFirst() throws Exception {
		// Fields are ended by \0, and each line is three \2-ended fields closed by \3. NEWnew has
		// two such lines, and its second and fifth fields are 24 and 60.
		String line = "1\2" + "20\2" + "0\2";
		write("NEWold", "1\0" + "20\0" + "6\0" + "0\0" + "3\0" + "1\3" + line + "\3\0", 1000000L);
		write("NEWnew", "1\0" + "24\0" + "6\0" + "0\0" + "60\0" + "1\3" + line + "\3" + line + "\3\0", 2000000L);
		// Lacks the NEW prefix and is left out of the list, even though it is the newest file.
		write("classic", "1\0" + "22\0" + "6\0" + "0\0" + "1\0", 3000000L);
		Intent intent = click(R.id.lmain);
		assertEquals(NewListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, NewListActivity.savedFiles.size());
		KeyView newest = NewListActivity.savedFiles.get(0);
		assertEquals("NEWnew", newest.fileName);
		assertEquals(24, newest.fontSize);
		assertEquals(60, newest.backgroundIndex);
		assertEquals(2, newest.document.lines.size());
		assertEquals("NEWold", NewListActivity.savedFiles.get(1).fileName);
	}

	@Test
	public void newClassicTextStartsTheClassicEditor() {
		KeyboardActivity.isRestoring = true;
		Intent intent = click(R.id.allapps);
		assertEquals(KeyboardActivity.class.getName(), intent.getComponent().getClassName());
		assertFalse(KeyboardActivity.isRestoring);
	}

	@Test
	public void classicListHoldsOtherFilesNewestFirst() throws Exception {
		FormattedChar a = new FormattedChar();
		a.text = "A";
		write("old", "1\0" + "22\0" + "6\0" + "0\0" + "1\0" + a.serialize() + "\0", 1000000L);
		write("new", "1\0" + "30\0" + "6\0" + "0\0" + "1\0" + a.serialize() + "\0" + a.serialize() + "\0", 2000000L);
		// Has the NEW prefix and is left out of the classic list, even though it is the newest
		// file.
		write("NEWadvanced", "1\0" + "20\0" + "6\0" + "0\0" + "1\0" + "1\3", 3000000L);
		Intent intent = click(R.id.rateapp);
		assertEquals(ListActivity.class.getName(), intent.getComponent().getClassName());
		// keyFile and _Help_ hold a single field and are left out.
		assertEquals(2, ListActivity.savedFiles.size());
		SuggestionBox newest = ListActivity.savedFiles.get(0);
		assertEquals("new", newest.fileName);
		assertEquals(30, newest.fontSize);
		assertEquals(2, newest.entries.size());
		assertEquals("A", newest.entries.get(0).text);
		assertEquals("old", ListActivity.savedFiles.get(1).fileName);
	}

	@Test
	public void helpShowsTheTextWithAnIconForEachImage() {
		Intent intent = click(R.id.help);
		assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
		TextView message = (TextView) help.findViewById(R.id.helpmessage);
		assertTrue(message.getText().toString().startsWith("Help and Support"));
		Spanned text = (Spanned) message.getText();
		// One ImageSpan is expected for each of the 24 images in the help text.
		assertEquals(24, text.getSpans(0, text.length(), ImageSpan.class).length);
	}

	@Test
	public void linksOpenAndTheStoreLinkFallsBackToTheWebPage() {
		// With checks on, a started intent is recorded only if some activity resolves it.
		// Registering the store's web address is what lets the store link go through.
		shadowOf(activity.getApplication()).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/apps/details?id=com.example.otherapp"));
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
		assertEquals(web.getData(), click(R.id.kdad).getData());
		// Nothing handles the page link here: the tap does nothing.
		assertNull(click(R.id.facebooklike));
		// With checks off, every intent is recorded, so the page link's address shows up.
		shadowOf(activity.getApplication()).checkActivities(false);
		assertEquals("http://www.facebook.com/examplepage", click(R.id.facebooklike).getDataString());
	}

	@Test
	public void backClosesTheScreen() {
		activity.onBackPressed();
		// Back ends the screen itself, and no dialog is left open.
		assertTrue(activity.isFinishing());
	}
}
