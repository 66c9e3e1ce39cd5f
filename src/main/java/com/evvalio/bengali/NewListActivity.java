/*
 * Shows the saved NEW texts that MainActivity put into the static savedFiles list, one row each: a
 * "Saved at" label above a preview drawn on the saved background. Tapping a row toggles its
 * selection. Delete removes the selected files from disk and from the list after a confirmation;
 * Open loads the first selected text into the advanced editor through its static fields; Copy does
 * the same but clears the file name. The rows are built once in onCreate from the list as it
 * stands then.
 */
package com.evvalio.bengali;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.startapp.android.publish.banner.bannerstandard.BannerStandard;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class NewListActivity extends Activity implements OnClickListener {

	/**
	 * Filled and sorted by MainActivity just before this screen starts; each entry also gets its
	 * row view, label and selection flag here.
	 */
	public static List<KeyView> savedFiles = new ArrayList<KeyView>();

	private int screenWidth;
	private int screenHeight;
	boolean isLoaded = false;
	int keyboardSize = 0;

	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Same reader as on the start screen: a stored 0 or any read or parse failure leaves
	 * keyboardSize at its initial 0.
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

	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.layout_list);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		KeyboardActivity.customTypeface = Typeface.createFromAsset(
				getAssets(), "fonts/k010.ttf");
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
		// Rows wrap as the editor does, at the screen width, even before the editor ever ran.
		AdvancedKeyboardActivity.editorWidth = screenWidth;
		BannerStandard adView1 = (BannerStandard) this.findViewById(R.id.adView1);
		loadKeyboardSize();
		final Button deleteButton = (Button) findViewById(R.id.filedelete);
		final Button openButton = (Button) findViewById(R.id.fileopen);
		final Button copyButton = (Button) findViewById(R.id.filecopy);

		final LinearLayout fileList = (LinearLayout) findViewById(R.id.filelist);

		LinearLayout.LayoutParams adParams = (LinearLayout.LayoutParams) adView1
				.getLayoutParams();
		// Fixes the banner height at 52 density-independent pixels, converted to pixels for this
		// screen.
		adParams.height = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 52, getResources()
						.getDisplayMetrics());

		final Activity activity = this;

		deleteButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				AlertDialog.Builder b = new AlertDialog.Builder(activity);
				b.setTitle("Delete selected files?");
				b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					// Deletes in two passes: the first only collects selected entries while
					// walking savedFiles, so removing them in the second does not shift the
					// indexes being walked. A failed file delete is not checked, and the entry
					// still leaves the list.
					public void onClick(DialogInterface dialog, int id) {

						List<KeyView> listToRemove = new ArrayList<KeyView>();

						for (int i = 0; i < savedFiles.size(); i++) {
							KeyView kv = savedFiles.get(i);
							File file = activity.getFilesDir();
							if (kv.selected) {
								new File(file, kv.fileName).delete();
								listToRemove.add(kv);
							}
						}
						for (int i = 0; i < listToRemove.size(); i++) {
							savedFiles.remove(listToRemove.get(i));
							fileList.removeView(listToRemove.get(i).container);
							listToRemove.get(i).container
									.setBackgroundColor(Color.GRAY);
						}
					}

				});
				b.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
				b.show();

			}

		});

		openButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// Opens the first selected file in the editor
				for (int i = 0; i < savedFiles.size(); i++) {
					KeyView kv = savedFiles.get(i);
					File file = activity.getFilesDir();

					try {
						// The file is read again from disk for fields 1 to 4, while the text comes
						// from the entry parsed earlier. If reading or parsing throws, this entry
						// is skipped and the next selected one is tried.
						if (kv.selected) {

							File file2 = new File(file, kv.fileName);
							FileInputStream fis = new FileInputStream(file2);
							StringBuffer buffer = new StringBuffer();

							byte[] b = new byte[256];
							int bytes;
							while ((bytes = fis.read(b)) != -1) {
								buffer.append(new String(b, 0, bytes));

							}
							fis.close();
							String[] lines = buffer.toString().split("\0");

							// The editor reads all these statics when it starts, so they are set
							// before startActivity.
							AdvancedKeyboardActivity.keyboardSizeMode = keyboardSize;
							AdvancedKeyboardActivity.fontSize = Integer
									.parseInt(lines[1]);
							AdvancedKeyboardActivity.defaultColorIndex = Integer
									.parseInt(lines[2]);
							AdvancedKeyboardActivity.defaultBgIndex = Integer
									.parseInt(lines[3]);
							AdvancedKeyboardActivity.backgroundIndex = Integer
									.parseInt(lines[4]);
							AdvancedKeyboardActivity.savedFileName = null;
							AdvancedKeyboardActivity.document = kv.document;
							AdvancedKeyboardActivity.hasSavedState = true;
							AdvancedKeyboardActivity.savedDocName = kv.fileName;

							startActivity(new Intent(activity,
									AdvancedKeyboardActivity.class));
							// The screen closes and returns after the first selected file, so any
							// later selections are ignored.
							finish();
							return;
						}

					} catch (Exception e) {
					}
				}
			}

		});

		copyButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// Opens the first selected file as Open does, but as a new text: saving writes a
				// new file.
				openButton.performClick();
				// Runs after Open has set the statics; if nothing was selected, Open sets nothing
				// and this only clears the name.
				AdvancedKeyboardActivity.savedDocName = null;
			}

		});

		ImageSpanTable.loadFonts(this);
		fileList.removeAllViews();
		Paint paint = new Paint();
		// Bitmaps are decoded only where the shared array slot is still null, so ones decoded
		// earlier are reused.
		for (int i = 0; i < EmojiResources.emojiBitmaps.length; i++)
			if (EmojiResources.emojiBitmaps[i] == null)
				EmojiResources.emojiBitmaps[i] = BitmapFactory
						.decodeResource(getResources(),
								EmojiResources.emojiIds[i]);
		// Each row is a vertical layout holding the label and an EditorLines preview of the saved
		// text.
		for (int i = 0; i < savedFiles.size(); i++) {

			LinearLayout keyDelim = new LinearLayout(this);

			keyDelim.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams delimParams = new LinearLayout.LayoutParams(
					screenWidth, LayoutParams.WRAP_CONTENT);

			delimParams.topMargin = 0;

			EditorLines editorLines = new EditorLines(this);

			TextView label = new TextView(this);
			LinearLayout.LayoutParams editorParams = new LinearLayout.LayoutParams(
					screenWidth, LayoutParams.WRAP_CONTENT);
			editorLines.document = savedFiles.get(i).document;
			// Laying out with this paint sets totalHeight, which becomes the preview height below.
			editorLines.document.layout(paint,this);
			int bgInt = savedFiles.get(i).backgroundIndex;
			// Indexes below 56 are palette colours, the rest are drawables
			if(bgInt < 56) {
				editorLines.setBackgroundColor(Color.argb(0xff,
						ColorPalette.rgbTable[bgInt][0],
						ColorPalette.rgbTable[bgInt][1],
						ColorPalette.rgbTable[bgInt][2]));
			} else {
				// With the 56 offset, an index of 60 picks drawableIds[4].
				editorLines.setBackgroundResource(DrawableIds.drawableIds[bgInt - 56]);
			}
			editorParams.leftMargin = 0;
			editorParams.width = screenWidth;
			editorParams.height = editorLines.document.totalHeight;
			editorParams.topMargin = 0;

			LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
					screenWidth, LayoutParams.WRAP_CONTENT);
			labelParams.leftMargin = 0;
			labelParams.width = screenWidth;
			labelParams.topMargin = 0;

			label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			label.setText("Saved at: " + savedFiles.get(i).savedAt);
			label.setPadding(10, 0, 0, 0);
			label.setLines(1);
			label.setGravity(Gravity.TOP | Gravity.LEFT);

			keyDelim.addView(label, labelParams);
			keyDelim.addView(editorLines, editorParams);

			// A gap of a sixtieth of the screen height, 21 pixels on a 1280 high screen, goes
			// above each row.
			delimParams.topMargin = screenHeight / 60;

			fileList.addView(keyDelim, delimParams);
			keyDelim.setOnClickListener(this);

			// container identifies the entry on tap and on delete. selected is reset here, so each
			// build starts with nothing selected.
			savedFiles.get(i).container = keyDelim;
			savedFiles.get(i).labelView = label;
			savedFiles.get(i).selected = false;
			keyDelim.setBackgroundColor(0xfff0f8ff);

		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	// Toggles the selection of the tapped entry
	public void onClick(View v) {
		KeyView kv;
		// Finds the entry for the tapped row by comparing container views; only its label changes
		// colour, blue when selected.
		for (int i = 0; i < savedFiles.size(); i++) {
			kv = savedFiles.get(i);
			if (kv.container != v)
				continue;

			if (kv.selected) {
				kv.selected = false;
				kv.labelView.setBackgroundColor(0xfff0f8ff);
				return;
			} else {
				kv.selected = true;
				kv.labelView.setBackgroundColor(0xff2e9afe);
				return;
			}

		}
	}

}
