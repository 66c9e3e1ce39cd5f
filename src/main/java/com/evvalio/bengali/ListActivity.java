/*
 * A full-screen list of saved texts, taken from the static savedFiles list and shown one row each,
 * with a one-line preview and its saved-at text. Tapping a row toggles its selected flag and
 * colour through onClick. Delete, after confirmation, removes the selected files from the app
 * files directory, from the list and from the screen. Open and Copy read the first selected file
 * that loads without error, put its fields into KeyboardActivity's static state together with the
 * keyboard size read from keyFile, start that activity and close this one. Open records the file
 * name in stateFileName and Copy sets it to null.
 */
package com.evvalio.bengali;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.startapp.android.publish.banner.bannerstandard.BannerStandard;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class ListActivity extends Activity implements OnClickListener {

    /**
     * Display size in pixels, set in onCreate; it sizes the rows, the text and the emoji images.
     */
    private int screenWidth, screenHeight;

    boolean initialized = false;

    /**
     * Static, so it outlives this activity. Rows are rebuilt from it in each onCreate, which also
     * resets each element's container and selected fields.
     */
    public static List<SuggestionBox> savedFiles = new ArrayList<SuggestionBox>();

    /**
     * Filled by loadKeyFile and copied to KeyboardActivity when a file is opened or copied; it
     * stays 0 if keyFile cannot be read.
     */
    int keyboardSize = 0;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Appends each FormattedChar of chars to mySubEntry as one segment: an emoji image when type
     * is positive, otherwise text.
     */
    public void appendSegments(List<FormattedChar> chars, TextView mySubEntry, SuggestionBox box) {
        for (int i = 0; i < chars.size(); ++i) {
            FormattedChar fc = chars.get(i);
            SpannableString segment = new SpannableString(fc.text);
            // emoji is a 1-based index into the EmojiResources arrays; 0 or less means plain text.
            if (fc.emoji > 0) {
                Drawable icon = this.getResources().getDrawable(EmojiResources.emojiIds[fc.emoji - 1]);
                // Top at screenHeight/150, bottom at screenHeight*8/150, width scaled by the
                // emoji's scale. On a 1500 px screen the top is 10 and the bottom 80, and a scale
                // of 1.0 gives a width of 80.
                icon.setBounds(0, (int) (screenHeight / 150), (int) (screenHeight * 2 * 4 * EmojiResources.emojiScales[fc.emoji - 1] / 150), screenHeight * 2 * 4 / 150);
                ImageSpan span = new ImageSpan(icon, ImageSpan.ALIGN_BASELINE);
                // The image covers the whole segment, so the character's text is replaced by it on
                // screen.
                segment.setSpan(span, 0, fc.text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mySubEntry.append(segment);
            } else {
                // Only defaultFont characters get these spans; the others keep the TextView's
                // typeface, which onCreate sets to the custom font.
                if (chars.get(i).defaultFont) {
                    segment.setSpan(new CustomTypefaceSpan("TEST", Typeface.DEFAULT), 0, fc.text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // box.fontSize is the text's base font size. fontSize 60 over 40 gives
                    // 1.5 times the row text size.
                    float proportion = (float) fc.size / (float) (box.fontSize);
                    segment.setSpan(new RelativeSizeSpan(proportion), 0, fc.text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                mySubEntry.append(segment);
            }
        }
    }

    /**
     * Reads up to 64 bytes of keyFile as a decimal integer. Zero leaves keyboardSize unchanged. Any
     * read or parse failure is ignored, so keyboardSize keeps its value, 0 if never set.
     */
    void loadKeyFile() {
        File myFile = new File(getFilesDir(), "keyFile");
        try {
            FileInputStream fileInputStream = new FileInputStream(myFile) ;
            byte[] buffer = new byte[64];
            int ch = fileInputStream.read(buffer);
            fileInputStream.close();
            // An empty file makes read return -1, which makes this constructor throw, so the catch
            // leaves keyboardSize as it was.
            String line = new String(buffer, 0, ch);
            if (Integer.parseInt(line) != 0) this.keyboardSize = Integer.parseInt(line);
        } catch (Exception e)  { ;
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ListActivity activity = this;
        // Must run before setContentView, because window features cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.layout_list);
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Loads the custom font into KeyboardActivity's static field; the row previews below use
        // it as their typeface.
        KeyboardActivity.customTypeface = Typeface.createFromAsset(getAssets(), "fonts/k010.ttf");
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        BannerStandard advertisement = (BannerStandard) findViewById(R.id.adView1);
        Button delete = (Button) findViewById(R.id.filedelete);
        final LinearLayout fileList = (LinearLayout) findViewById(R.id.filelist);
        LinearLayout.LayoutParams myParams = (LinearLayout.LayoutParams) advertisement.getLayoutParams();
        // Fixes the banner height at 52 dp, converted to pixels for this display.
        myParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, getResources().getDisplayMetrics());
        // Runs before any button handler is set up, so Open and Copy pass on the stored keyboard
        // size.
        loadKeyFile();

        delete.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Nothing is deleted until the dialog's OK button is pressed; Cancel just closes
                // it.
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                alert.setTitle("Delete selected files?");
                alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Matches are collected first and removed after the loop, because removing
                        // from savedFiles while indexing it would skip the entry after each one
                        // removed.
                        List<SuggestionBox> toRemove = new ArrayList<SuggestionBox>();
                        for (int i = 0; i < savedFiles.size(); ++i) {
                            SuggestionBox entry = savedFiles.get(i);
                            File myFilesDir = activity.getFilesDir();
                            if (entry.selected) {
                                // The file name is inside the app files directory.
                                File myFile = new File(myFilesDir, entry.fileName);
                                myFile.delete();
                                toRemove.add(entry);
                            }
                        }
                        for (int i = 0; i < toRemove.size(); ++i) {
                            savedFiles.remove(toRemove.get(i));
                            // The row view leaves the layout as well, so the screen matches
                            // savedFiles without a rebuild.
                            fileList.removeView(toRemove.get(i).container);
                            toRemove.get(i).container.setBackgroundColor(Color.GRAY);
                        }
                    }

                });
                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        return;
                    }
                });
                alert.show();
            }
        });

        Button open = (Button) findViewById(R.id.fileopen);
        open.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Only the first selected entry that loads is used, because the handler finishes
                // and returns after it. A read or parse failure is swallowed and the loop moves on
                // to the next selected entry.
                for (int i = 0; i < savedFiles.size(); ++i) {
                    SuggestionBox entry = savedFiles.get(i);
                    File myFilesDir = activity.getFilesDir();
                    try {
                        if (entry.selected) {
                            File myFile = new File(myFilesDir, entry.fileName);
                            FileInputStream fileInputStream = new FileInputStream(myFile);
                            // The bytes are decoded once at the end, so a letter whose bytes
                            // fall into two reads stays whole.
                            ByteArrayOutputStream sb = new ByteArrayOutputStream();
                            byte[] buffer = new byte[256];
                            while (true) {
                                int ch = fileInputStream.read(buffer);
                                if (ch == -1)
                                    break;
                                sb.write(buffer, 0, ch);
                            }
                            fileInputStream.close();
                            String line = sb.toString();
                            // Fields are separated by NUL characters. Field 0 is not read; fields
                            // 1 to 4 give the font size, text colour index, background colour
                            // index and background index; and each field from 5 on becomes one
                            // FormattedChar. For example, 8 fields give 3 chars.
                            String[] fields = line.split("\0");
                            // The intent below carries no extras, so these static fields are the
                            // only state passed to KeyboardActivity.
                            KeyboardActivity.keyboardSize = keyboardSize;
                            KeyboardActivity.fontSize = Integer.parseInt(fields[1]);
                            KeyboardActivity.textColorIndex = Integer.parseInt(fields[2]);
                            KeyboardActivity.bgColorIndex = Integer.parseInt(fields[3]);
                            KeyboardActivity.backgroundIndex = Integer.parseInt(fields[4]);
                            KeyboardActivity.imageFileName = null;
                            // Cleared first so the loaded characters replace any earlier text
                            // instead of extending it.
                            KeyboardActivity.entries.clear();
                            for (int j = 5; j < fields.length; ++j) {
                                FormattedChar newEntry = new FormattedChar(fields[j]);
                                KeyboardActivity.entries.add(newEntry);
                            }
                            // Set only after every field has parsed, so a parse failure above
                            // never sets it.
                            KeyboardActivity.isRestoring = true;
                            // Open keeps the source file name; Copy, below, sets it to null
                            // instead.
                            KeyboardActivity.stateFileName = entry.fileName;
                            Intent intent = new Intent(activity, KeyboardActivity.class);
                            startActivity(intent);
                            // finish takes this list off the back stack, so Back from the editor
                            // does not return to it.
                            finish();
                            return;
                        }
                    } catch (Exception e) {}
                }
            }
        });

        Button copy = (Button) findViewById(R.id.filecopy);
        // Reads the file exactly as Open does, but records no source file name.
        copy.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                for (int i = 0; i < savedFiles.size(); ++i) {
                    SuggestionBox entry = savedFiles.get(i);
                    File myFilesDir = activity.getFilesDir();
                    try {
                        if (entry.selected) {
                            File myFile = new File(myFilesDir, entry.fileName);
                            FileInputStream fileInputStream = new FileInputStream(myFile);
                            ByteArrayOutputStream sb = new ByteArrayOutputStream();
                            byte[] buffer = new byte[256];
                            while (true) {
                                int ch = fileInputStream.read(buffer);
                                if (ch == -1)
                                    break;
                                sb.write(buffer, 0, ch);
                            }
                            fileInputStream.close();
                            String line = sb.toString();
                            String[] fields = line.split("\0");
                            KeyboardActivity.keyboardSize = keyboardSize;
                            KeyboardActivity.fontSize = Integer.parseInt(fields[1]);
                            KeyboardActivity.textColorIndex = Integer.parseInt(fields[2]);
                            KeyboardActivity.bgColorIndex = Integer.parseInt(fields[3]);
                            KeyboardActivity.backgroundIndex = Integer.parseInt(fields[4]);
                            KeyboardActivity.imageFileName = null;
                            KeyboardActivity.entries.clear();
                            for (int j = 5; j < fields.length; ++j) {
                                FormattedChar newEntry = new FormattedChar(fields[j]);
                                KeyboardActivity.entries.add(newEntry);
                            }
                            KeyboardActivity.isRestoring = true;
                            KeyboardActivity.stateFileName = null;
                            Intent intent = new Intent(activity, KeyboardActivity.class);
                            startActivity(intent);
                            finish();
                            return;
                        }
                    } catch (Exception e) {}
                }
            }
        });


        // Any old rows are cleared before the list is rebuilt from savedFiles.
        fileList.removeAllViews();
        for (int i = 0; i < savedFiles.size(); ++i) {
            LinearLayout entry = new LinearLayout(this);
            entry.setOrientation(LinearLayout.VERTICAL);
            // Every row and both of its text views are exactly the screen width.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = 0;
            TextView mySubEntry = new TextView(this);
            TextView textView = new TextView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 0;
            params.width = screenWidth;
            params.topMargin = 0;
            mySubEntry.setTypeface(KeyboardActivity.customTypeface);
            // One line each, so a long preview is cut off at the row edge.
            mySubEntry.setLines(1);
            appendSegments(ListActivity.savedFiles.get(i).entries, mySubEntry, savedFiles.get(i));
            // The preview text is screenHeight/15 px and the date line half that; on a 1500 px
            // screen that is 100 and 50. The RelativeSizeSpans from appendSegments scale against
            // the 100.
            mySubEntry.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight / 15);
            mySubEntry.setPadding(10, 0, 0, 0);
            mySubEntry.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            params1.leftMargin = 0;
            params1.width = screenWidth;
            params1.topMargin = 0;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight / 30);
            textView.setText(ListActivity.savedFiles.get(i).savedAt);
            textView.setPadding(10, 0, 0, 0);
            textView.setLines(1);
            textView.setGravity(Gravity.TOP | Gravity.LEFT);
            entry.addView(mySubEntry, params);
            entry.addView(textView, params1);
            fileList.addView(entry, layoutParams);
            // All rows share this activity's onClick, which finds the matching entry through its
            // container.
            entry.setOnClickListener(this);
            // container links the entry to its row for onClick and Delete; selected is reset
            // because savedFiles outlives the activity.
            savedFiles.get(i).container = entry;
            savedFiles.get(i).selected = false;
            // Rows alternate between two colours by index parity; onClick uses the same parity to
            // restore the colour when a row is deselected.
            if (i % 2 == 0) entry.setBackgroundColor(0xfff2f5a9);
            else entry.setBackgroundColor(0xfff3f781);

        }


    }

    /**
     * These lifecycle overrides add nothing beyond calling the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
    @Override
    protected void onSaveInstanceState (Bundle outState)      	
    {    	
        super.onSaveInstanceState(outState);      	    
    }

    /**
     * Finds the entry whose row was tapped and toggles it: a selected row turns blue, and a
     * deselected one gets its alternating colour back. A view that belongs to no entry changes
     * nothing, and the loop stops at the first match.
     */
    @Override
    public void onClick(View v) {
        for (int i = 0; i < savedFiles.size(); ++i) {
            SuggestionBox entry = savedFiles.get(i);
            if (entry.container == v) {
                if (entry.selected) {
                    entry.selected = false;
                    if (i % 2 == 0) entry.container.setBackgroundColor(0xfff2f5a9);
                    else entry.container.setBackgroundColor(0xfff3f781);
                } else {
                    entry.selected = true;
                    entry.container.setBackgroundColor(0xff2e9afe);
                }
                break;
            }
        }


    }



}
