/*
 * Builds the start screen: a logo, a tappable keyboard-size label and a column of buttons, all
 * sized and placed in code from the screen's pixel size. The size choice (0 to 3) is kept in the
 * private file keyFile and handed to the editors through their static fields before each launch.
 * Two buttons scan the app's files directory, parse each saved file into an entry, sort the
 * entries newest first and fill a static list that the matching list screen reads when it starts.
 * The layout is rebuilt on each resume and configuration change, and a one-time dialog shows until
 * a marker file exists.
 */
package com.evvalio.bengali;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appbrain.d_2;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class MainActivity extends Activity implements OnClickListener {

	public static int limit = 10;
	private int screenHeight;
	private int screenWidth;
	private ImageView logoView;
	private boolean helpPending;
	SimpleDateFormat timestampFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss,SSS", Locale.US);
	/**
	 * Keyboard size choice, 0 default, 1 small, 2 medium, 3 large as mapped in updateSizeLabel;
	 * passed to the editors when they are launched.
	 */
	int keyboardSize = 0;

	/**
	 * Reads the stored size as decimal text from at most the first 64 bytes of keyFile. A stored
	 * 0, a missing file or text that is not a number all leave keyboardSize unchanged, because the
	 * exceptions are swallowed; an empty file makes read return -1, which the String constructor
	 * rejects.
	 */
	void loadKeyboardSize() {
		File keyFile = new File(getFilesDir(), "keyFile");
		try {
			FileInputStream fis = new FileInputStream(keyFile);
			byte[] data = new byte[64];
			int bytes = fis.read(data);
			fis.close();
			String num = new String(data, 0, bytes);
			if (Integer.parseInt(num) != 0)
				keyboardSize = Integer.parseInt(num);
		} catch (Exception e) {

		}
	}

	/**
	 * Overwrites keyFile with the size as decimal text, so 2 becomes the single byte "2"; write
	 * failures are ignored, and the choice then lives only in memory.
	 */
	void saveKeyboardSize() {
		File keyFile = new File(getFilesDir(), "keyFile");
		try {
			FileOutputStream fos = new FileOutputStream(keyFile);
			fos.write(Integer.toString(keyboardSize).getBytes());
			fos.flush();
			fos.close();
		} catch (IOException e) {

		}
	}

	/**
	 * Saves the current size before showing it, so each tap on the label is stored at once.
	 */
	void updateSizeLabel(TextView tv) {
		saveKeyboardSize();
		String sizeString = "DEFAULT";
		switch (keyboardSize) {
		case 0:
			sizeString = "DEFAULT";
			break;
		case 1:
			sizeString = "SMALL";
			break;
		case 2:
			sizeString = "MEDIUM";
			break;
		case 3:
			sizeString = "LARGE";
			break;
		// Values outside 0 to 3 show DEFAULT and set the field back to 0.
		default:
			keyboardSize = 0;
			break;
		}
		tv.setText(Html.fromHtml("Tap to change keyboard size. Current: <B>"
				+ sizeString + "</B>"));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		tv.setPadding(0, 0, 0, 0);
		tv.setTextColor(Color.BLACK);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The platform only accepts a window feature request before setContentView, so this order
		// must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.layout_main);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
		// The editor's typeface is a static shared with other screens, loaded from assets before
		// any editor can open.
		KeyboardActivity.customTypeface = Typeface.createFromAsset(
				getAssets(), "fonts/k010.ttf");
		// layoutButtons depends on the screen size fields set just above.
		layoutButtons();
		d_2.b(this);

	}

	public void onBackPressed() {
		d_2.a().b(this);
		finish();
	}

	/**
	 * Sizes and places every view from screenHeight and screenWidth, stacking them downward with a
	 * running currentTop, and attaches the tap handlers. It also reloads the stored size. It runs
	 * again on each resume and configuration change, replacing the earlier params and listeners.
	 */
	void layoutButtons() {
		Button editorButton = (Button) findViewById(R.id.allapps);
		Button advancedButton = (Button) findViewById(R.id.tmain);
		Button advancedListButton = (Button) findViewById(R.id.lmain);
		Button helpButton = (Button) findViewById(R.id.help);
		Button listButton = (Button) findViewById(R.id.rateapp);
		Button kdad = (Button) findViewById(R.id.kdad);
		Button likeB = (Button) findViewById(R.id.facebooklike);
		final TextView label = (TextView) findViewById(R.id.changekeyboardsize);

		loadKeyboardSize();

		// The rows share 85% of the screen height, each capped to 90% of the width
		int buttonHeight = (screenHeight * 85 / 100) / 11;
		// Keeps an 800:103 shape; when too wide the width is capped and the height recomputed. For
		// a 720 by 1280 screen: 1088 / 11 = 98 high, 98 * 800 / 103 = 761 wide, over 648, so the
		// width becomes 648 and the height 648 * 103 / 800 = 83.
		int buttonWidth = buttonHeight * 800 / 103;
		if (buttonWidth > screenWidth * 9 / 10) {
			buttonWidth = screenWidth * 9 / 10;
			buttonHeight = buttonWidth * 103 / 800;
		}
		// Spreads what is left after nine button heights over ten gaps; in the example (1088 -
		// 747) / 10 = 34 pixels.
		int deltaDist = (screenHeight * 85 / 100 - (buttonHeight * 9))
				/ (11 - 1);
		int currentTop = 0;
		int currentHeight, currentWidth;

		logoView = (ImageView) findViewById(R.id.image);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) logoView
				.getLayoutParams();
		// The logo takes a tenth of the height at a 964:314 shape, shrunk to the screen width if
		// needed; 1280 high gives 128 by 392.
		currentHeight = screenHeight * 10 / 100;
		currentWidth = currentHeight * 964 / 314;
		if (currentWidth > screenWidth) {
			currentWidth = screenWidth;
			currentHeight = currentWidth * 314 / 964;
		}
		params.height = currentHeight;
		params.width = currentWidth;
		params.topMargin = 0;
		logoView.setLayoutParams(params);
		logoView.setClickable(true);
		// currentTop is the top margin of the next row; each row adds its height plus a gap, so
		// the label starts at 128 + 34 = 162 in the example.
		currentTop += params.height + deltaDist;

		params = (RelativeLayout.LayoutParams) label.getLayoutParams();
		currentHeight = buttonHeight;
		currentWidth = buttonWidth;
		params.width = currentWidth;
		params.height = currentHeight;
		params.topMargin = currentTop;
		params.leftMargin = (screenWidth - currentWidth) / 2;
		label.setLayoutParams(params);
		label.setBackgroundColor(Color.TRANSPARENT);
		label.setGravity(Gravity.CENTER);
		updateSizeLabel(label);
		// Cycles 0, 1, 2, 3, 0. updateSizeLabel saves the new value first, so the reload after it
		// reads back what was just written; a stored 0 is ignored by the reload, and the field
		// stays 0.
		label.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				keyboardSize += 1;
				if (keyboardSize > 3)
					keyboardSize = 0;
				updateSizeLabel(label);
				loadKeyboardSize();
			}
		});
		// No gap is added after the label, so it sits directly above the next button.
		currentTop += params.height;

		params = (RelativeLayout.LayoutParams) advancedButton.getLayoutParams();
		currentHeight = buttonHeight;
		currentWidth = buttonWidth;
		params.width = currentWidth;
		params.height = currentHeight;
		params.topMargin = currentTop;
		params.leftMargin = (screenWidth - currentWidth) / 2;
		advancedButton.setLayoutParams(params);
		final Activity activity = this;
		advancedButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The editor reads these statics when it starts, so they are set before
					// startActivity; no saved state means it opens without a restored text.
					AdvancedKeyboardActivity.hasSavedState = false;
					AdvancedKeyboardActivity.keyboardSizeMode = keyboardSize;
					startActivity(new Intent(activity,
							AdvancedKeyboardActivity.class));
				} catch (ActivityNotFoundException ex) {
				}
			}
		});
		currentTop += params.height + deltaDist;

		params = (RelativeLayout.LayoutParams) advancedListButton.getLayoutParams();
		currentHeight = buttonHeight;
		currentWidth = buttonWidth;
		params.width = currentWidth;
		params.height = currentHeight;
		params.topMargin = currentTop;
		params.leftMargin = (screenWidth - currentWidth) / 2;
		advancedListButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Rebuilds the static list that NewListActivity reads, from every file whose name
				// starts with NEW.
				try {
					int i;
					Calendar cal = Calendar.getInstance();
					File file = new File(getFilesDir(), "/");
					File list[] = file.listFiles();

					// Clearing first drops entries from an earlier visit, so each file appears
					// once.
					NewListActivity.savedFiles.clear();

					for (i = 0; i < list.length; i++) {
						// A file that cannot be read or parsed is skipped by the empty catch
						// below, and the scan goes on with the next one.
						try {
							if (!list[i].getName().startsWith("NEW"))
								continue;
							long modTime = list[i].lastModified();
							cal.setTimeInMillis(modTime);
							FileInputStream fis = new FileInputStream(
									list[i]);
							// The bytes are decoded once at the end, so a letter whose bytes
							// fall into two reads stays whole.
							ByteArrayOutputStream buffer = new ByteArrayOutputStream();
							byte[] b = new byte[256];
							int bytes;
							while ((bytes = fis.read(b)) != -1) {
								buffer.write(b, 0, bytes);
							}
							fis.close();
							KeyView kv = new KeyView();
							// Saved files hold NUL-separated fields
							String[] lines = buffer.toString()
									.split("\0");
							// Field 0 is not read here; 1 to 4 are the font size, text colour,
							// text background and page background indexes, and 5 is the text.
							kv.fontSize = Integer.parseInt(lines[1]);
							kv.defaultColorIndex = Integer.parseInt(lines[2]);
							kv.defaultBgIndex = Integer.parseInt(lines[3]);
							kv.backgroundIndex = Integer.parseInt(lines[4]);
							kv.fileName = list[i].getName();
							// savedAt is the modification time as Date text, shown as the row
							// label on the list screen.
							kv.savedAt = cal.getTime().toString();
							kv.lastModified = modTime;
							kv.document = new Paragraph(lines[5]);
							NewListActivity.savedFiles.add(kv);
						} catch (Exception e) {
						}
					}
					// Orders entries by modification time, newest first; equal times compare as 0,
					// and Collections.sort is stable, so those keep their listing order.
					class KeyViewNewestFirst implements Comparator {
						public int compare(Object a, Object b) {
							return compare((KeyView) a, (KeyView) b);
						}

						public int compare(KeyView a, KeyView b) {
							if (a.lastModified > b.lastModified)
								return -1;
							else if (a.lastModified < b.lastModified)
								return 1;
							return 0;
						}
					}
					Collections.sort(NewListActivity.savedFiles,
							new KeyViewNewestFirst());

					// Started only after the sort, since the list screen builds its rows from
					// savedFiles when it is created.
					startActivity(new Intent(activity, NewListActivity.class));
				} catch (ActivityNotFoundException ex) {
				}

			}
		});
		currentTop += params.height + deltaDist;

		params = (RelativeLayout.LayoutParams) editorButton.getLayoutParams();
		currentHeight = buttonHeight;
		params.height = currentHeight;
		currentWidth = buttonWidth;
		params.width = currentWidth;
		params.topMargin = currentTop;
		params.leftMargin = (screenWidth - currentWidth) / 2;
		editorButton.setLayoutParams(params);
		editorButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The plain editor reads these statics on start; isRestoring false with the chosen
				// size gives a fresh editor.
				KeyboardActivity.isRestoring = false;
				KeyboardActivity.keyboardSize = keyboardSize;
				startActivity(new Intent(activity, KeyboardActivity.class));

			}

		});
		currentTop += params.height + deltaDist;

		params = (RelativeLayout.LayoutParams) listButton.getLayoutParams();
		currentHeight = buttonHeight;
		currentWidth = buttonWidth;
		params.width = currentWidth;
		params.height = currentHeight;
		params.topMargin = currentTop;
		params.leftMargin = (screenWidth - currentWidth) / 2;
		listButton.setLayoutParams(params);
		listButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// Same scan as for the NEW files, but over every other file, filling
				// ListActivity's list with SuggestionBox entries.
				int i;
				Calendar cal = Calendar.getInstance();
				File file = new File(getFilesDir(), "/");
				File list[] = file.listFiles();

				ListActivity.savedFiles.clear();

				for (i = 0; i < list.length; i++) {
					// Files that are not saved texts drop out through the catch: keyFile holds
					// only a number and the _Help_ marker is empty, so lines[1] is out of range
					// for both.
					try {
						if (list[i].getName().startsWith("NEW"))
							continue;
						long modTime = list[i].lastModified();
						cal.setTimeInMillis(modTime);
						FileInputStream fis = new FileInputStream(list[i]);
						ByteArrayOutputStream buffer = new ByteArrayOutputStream();
						byte[] b = new byte[256];
						int bytes;
						while ((bytes = fis.read(b)) != -1) {
							buffer.write(b, 0, bytes);
						}
						fis.close();
						SuggestionBox kv = new SuggestionBox();
						String[] lines = buffer.toString().split("\0");
						kv.fontSize = Integer.parseInt(lines[1]);
						kv.defaultColorIndex = Integer.parseInt(lines[2]);
						kv.defaultBgIndex = Integer.parseInt(lines[3]);
						kv.backgroundIndex = Integer.parseInt(lines[4]);
						kv.fileName = list[i].getName();
						kv.savedAt = cal.getTime().toString();
						kv.lastModified = modTime;
						// Fields 5 to 9 are entries, so at most five are read; a file with 7
						// fields gives entries from fields 5 and 6.
						int max;
						if (lines.length < 10)
							max = lines.length;
						else
							max = 10;
						for (int j = 5; j < max; j++) {
							FormattedChar formattedChar = new FormattedChar(
									lines[j]);
							kv.entries.add(formattedChar);
						}
						ListActivity.savedFiles.add(kv);
					} catch (Exception e) {
					}
				}
				class SuggestionNewestFirst implements Comparator {
					public int compare(Object a, Object b) {
						return compare((SuggestionBox) a, (SuggestionBox) b);
					}

					public int compare(SuggestionBox a, SuggestionBox b) {
						if (a.lastModified > b.lastModified)
							return -1;
						else if (a.lastModified < b.lastModified)
							return 1;
						return 0;
					}
				}
				Collections.sort(ListActivity.savedFiles,
						new SuggestionNewestFirst());

				startActivity(new Intent(activity, ListActivity.class));

			}

		});
		currentTop += params.height + deltaDist;

		params = (RelativeLayout.LayoutParams) helpButton.getLayoutParams();
		currentHeight = buttonHeight;
		params.height = currentHeight;
		currentWidth = buttonWidth;
		params.width = currentWidth;
		params.topMargin = currentTop;
		params.leftMargin = (screenWidth - currentWidth) / 2;
		helpButton.setLayoutParams(params);
		helpButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				startActivity(new Intent(activity, HelpActivity.class));

			}
		});
		currentTop += params.height + deltaDist;

		params = (RelativeLayout.LayoutParams) kdad.getLayoutParams();
		currentWidth = buttonWidth;
		// This button keeps a 523:140 shape instead of the row height; at width 648 it is 173
		// high, and its text is two fifths of that, 69 pixels.
		currentHeight = buttonWidth * 140 / 523;
		params.width = currentWidth;
		params.height = currentHeight;
		params.topMargin = currentTop;
		params.leftMargin = (screenWidth - currentWidth) / 2;
		kdad.setLayoutParams(params);
		kdad.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.height * 2 / 5);
		kdad.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Tries the store app's market scheme first and falls back to the store's web page
				// when no app handles it.
				try {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("market://details?id=com.example.otherapp")));
				} catch (android.content.ActivityNotFoundException anfe) {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id=com.example.otherapp")));
				}
			}

		});
		currentTop += params.height + deltaDist;

		params = (RelativeLayout.LayoutParams) likeB.getLayoutParams();
		currentHeight = buttonHeight;
		currentWidth = buttonWidth;
		params.width = currentWidth;
		params.height = currentHeight;
		params.topMargin = currentTop;
		params.leftMargin = (screenWidth - currentWidth) / 2;
		likeB.setLayoutParams(params);

		likeB.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Opens the page in whatever app handles the link; with no handler the tap does
				// nothing.
				try {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("http://www.facebook.com/examplepage")));
				} catch (ActivityNotFoundException ex) {
				}
			}
		});
	}

	/**
	 * Reads the asset newhelp as UTF-8 and joins its lines with no separator, which HTML display
	 * does not depend on. Returns null after logging if the asset cannot be read.
	 */
	public String readWhatsNew(Context ctx) {
		String newWhats = null;
		try {
			StringBuilder myBuilder = new StringBuilder();
			InputStream myReader;
			myReader = ctx.getAssets().open("newhelp");
			BufferedReader br = new BufferedReader(new InputStreamReader(
					myReader, "UTF-8"));
			String sRead = null;
			while ((sRead = br.readLine()) != null) {
				myBuilder.append(sRead);
			}
			br.close();
			newWhats = myBuilder.toString();
		} catch (Throwable t) {
			Log.e("ERROR", "Problem Reading infoFile");
		}
		return newWhats;
	}

	/**
	 * Shows the asset's HTML text in a dialog built from the webdialog layout; OK only closes it.
	 */
	void showWhatsNew() {
		LayoutInflater factory = LayoutInflater.from(this);
		View textEntryView = factory.inflate(R.layout.webdialog, null);
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		alert.setView(textEntryView);
		TextView webView = (TextView) textEntryView.findViewById(R.id.webView);
		TextView titletext = (TextView) textEntryView
				.findViewById(R.id.detTitle);
		titletext.setText("Whats New");
		webView.setText(Html.fromHtml(readWhatsNew(this)));
		webView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		alert.show();
	}

	/**
	 * Re-reads the display size and lays out every row again, since all sizes are fixed pixel
	 * values taken from it.
	 */
	public void onConfigurationChanged(Configuration config) {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
		layoutButtons();
		super.onConfigurationChanged(config);
	}

	protected void onResume() {
		super.onResume();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
		// Runs the layout again on each return to this screen, which also reloads the stored size.
		layoutButtons();
		// The "What's new" dialog is shown once, until the marker file exists
		helpPending = true;
		File helpFile = new File(getFilesDir(), "_Help_");
		if (helpFile.exists())
			helpPending = false;
		// If the marker file cannot be created, the dialog shows again on the next resume.
		if (helpPending) {
			showWhatsNew();
			try {
				helpFile.createNewFile();
			} catch (Exception e) {

			}
			helpPending = false;
		}
	}

	/**
	 * Required by the listener interface; every view here has its own listener, so this does
	 * nothing.
	 */
	public void onClick(View v) {

	}

}
