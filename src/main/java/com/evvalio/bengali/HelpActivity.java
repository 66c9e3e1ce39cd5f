/*
 * A full-screen help page that builds one HTML string, renders it with Html.fromHtml into a
 * TextView and supplies the inline icons itself. onCreate works out a text size from the screen
 * height, and getDrawable, which Html calls back for each img tag, uses that same size to make
 * each icon a square twice the text size. textSizePx must therefore be set before fromHtml runs,
 * which the order in onCreate ensures. The remaining lifecycle overrides only call through to the
 * superclass.
 */
package com.evvalio.bengali;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class HelpActivity extends Activity implements ImageGetter {


	/**
	 * Pixel text size shared by onCreate and getDrawable; it is 0 until onCreate sets it.
	 */
	int textSizePx;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.layout_help);

		DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // heightPixels is the display height in the current orientation, so landscape gives a
        // smaller text size than portrait.
        int height = displaymetrics.heightPixels;
        // One thirtieth of the height, but at least 16 px: a 1920 px screen gives 64 px, while a
        // 320 px screen gives 10, which is raised to 16.
        textSizePx = height/30;
        if (textSizePx < 16) textSizePx = 16;
        TextView message = (TextView) findViewById(R.id.helpmessage);



		// Markup for Html.fromHtml, which understands only a subset of HTML; each img src is a key
		// that getDrawable turns into a drawable.
		String helpText = "<h1><b>Help and Support</h1><br>";
        helpText += "<p><FONT COLOR=BLUE><b><u>General Information</FONT></u></b></FONT><br>";
        helpText += "Should you require any support or want to report any issue. Please email us at <FONT COLOR=BLUE>info@exampleco.example</FONT>. ";
        helpText += "We will be glad to provide you help in using this application.<br><br>";
        
        helpText += "<p><FONT COLOR=BLUE><b><u>Common Tasks</u></b></FONT><br>";
        helpText += "<FONT COLOR=BLUE><b>Text Input</b></FONT>: Use the keyboard key to input text. Input text is inserted at cursor position.<br><br>";
        helpText += "<FONT COLOR=BLUE><b>Scrolling Text</b></FONT>: Tap and move your hand upwards or downwards in text editing area to scroll thru the text.<br><br>";
        helpText += "<FONT COLOR=BLUE><b>Changing Cursor Position</b></FONT>: Scroll to get the required line on the screen and tap at any letter. Cursor will move to that letter<br><br>";
        // Keys in img tags must match the names tested in getDrawable exactly, since the lookup
        // uses equals.
        helpText += "<FONT COLOR=BLUE><b>Cursor Positioning with Menu Button</b></FONT>: Use <img src=left> and <img src=right> to move cursor one position to left or right<br><br>";
        helpText += "<FONT COLOR=BLUE><b>Selecting Text</b></FONT>:  Lightly tap and move your hand over the text you wish to select.<br><br>";
        helpText += "<FONT COLOR=BLUE><b>Selecting Text with Menu Buttons</b></FONT>: Press <img src=select> button once to start text selection. Selection button icon will change to <img src=selecton>.<br> ";
        helpText += "Use <img src=left> and <img src=right> to select letter one position to left or right<br><br>";
        
        
        helpText += "<FONT COLOR=BLUE><b><u>Menu Options</u></b></FONT><br>";
        helpText += "The following menu option are available at the bottom of the screen<br>";
        helpText += "<img src=fontbackground> Highlight selected text as shown in image. If no text is selected letter next to cursor position will be highlighted<br><br>";
        helpText += "<img src=fontcolor> Change color of selected text. If no text is selected color of letter next to cursor position will be changed<br><br>";
        helpText += "<img src=bkgfill> Change background color<br><br>";
        helpText += "<img src=fontdec> Reduce text size. This changes all letters and selection has no effect <br><br>";
        helpText += "<img src=fontinc> Increase text size. This changes all letters and selection has no effect <br><br>";
        helpText += "<img src=save> Save selected text in an image. Saved images cannot be edited. Images are saved in sdcard folder /exampleco/images.<br>";
        helpText += "The filename will be shown on screen after saving and has the name dd-MM-yyyy-HH-MM-SS at the time when saved.<br>You can use saved images as per your needs and you can delete then with file browser when you no longer need them.<br><br>";
        helpText += "<img src=share> Share create text image with your favorite sharing application installed on your phone.<br><br>";
        helpText += "<img src=nextmenu> View next menu items mentioned below.<br><br>";
        helpText += "<img src=prevmenu> View previous menu items.<br><br>";
        helpText += "<img src=centeralign> Center align current line where cursor is placed.<br><br>";
        helpText += "<img src=leftalign> Left align current line where cursor is placed.<br><br>";
        helpText += "<img src=left> Move cursor one position to left or select one letter to the left of cursor when select  icon is in <img src=selecton> position.<br><br>";
        helpText += "<img src=right> Move cursor one position to right or select one letter to the right of cursor when select icon is in <img src=selecton> position.<br><br>";
        helpText += "<img src=langeng> Change writing language to English.<br><br>";
        helpText += "<img src=langhindi> Change writing language to Bengali.<br><br>";
        helpText += "<img src=smiley> Insert an icon at cursor position.<br><br>";

        
        
        
        // Passing this as the ImageGetter routes every img tag to getDrawable; with a null tag
        // handler, unsupported tags are ignored.
        message.setText(Html.fromHtml(helpText, this, null));
        // The unit is pixels, so the height-based size is used as is rather than being scaled as
        // sp.
        message.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);

       }


	@Override
	public Drawable getDrawable(String source) {
		// 0 means no match yet. Each test below runs only while id is still 0, so the first name
		// that matches decides the drawable.
		int id = 0;
		LevelListDrawable d = new LevelListDrawable();
		if (source.equals("fontdec")) {
			id = R.drawable.fontdec;
		}
		if (id == 0) if (source.equals("fontinc")) {
			id = R.drawable.fontinc;
		}		
		if (id == 0) if (source.equals("fontbackground")) {
			id = R.drawable.fontbackground;
		}		
		if (id == 0) if (source.equals("bkgfill")) {
			id = R.drawable.bkgfill;
		}				
		if (id == 0) if (source.equals("fontcolor")) {
			id = R.drawable.fontcolor;
		}				
		if (id == 0) if (source.equals("save")) {
			id = R.drawable.save;
		}					
		if (id == 0) if (source.equals("share")) {
			id = R.drawable.share;
		}		
		if (id == 0) if (source.equals("nextmenu")) {
			id = R.drawable.nextmenu;
		}		
		if (id == 0) if (source.equals("prevmenu")) {
			id = R.drawable.prevmenu;
		}		
		if (id == 0) if (source.equals("centeralign")) {
			id = R.drawable.centeralign;
		}		
		if (id == 0) if (source.equals("leftalign")) {
			id = R.drawable.leftalign;
		}		
		if (id == 0) if (source.equals("selecton")) {
			id = R.drawable.selecton;
		}		
		if (id == 0) if (source.equals("select")) {
			id = R.drawable.select;
		}		
		if (id == 0) if (source.equals("left")) {
			id = R.drawable.left;
		}		
		if (id == 0) if (source.equals("right")) {
			id = R.drawable.right;
		}		
		if (id == 0) if (source.equals("langeng")) {
			id = R.drawable.langeng;
		}		
		if (id == 0) if (source.equals("langhindi")) {
			id = R.drawable.langhindi;
		}		
		if (id == 0) if (source.equals("smiley")) {
			// The smiley key maps to the smiley1 drawable.
			id = R.drawable.smiley1;
		}						
		
		// The drawable becomes the only level, 0 to 0, of a LevelListDrawable, whose level starts
		// at 0, so it is the one shown.
		d.addLevel(0, 0, getResources().getDrawable(id));
		// Html sizes each image by the bounds of the returned drawable: a square twice the text
		// size, for example 128 px for 64 px text.
		d.setBounds(0, 0, textSizePx*2, textSizePx*2);
		return d;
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
    protected void onSaveInstanceState (Bundle outState)
    {
            super.onSaveInstanceState(outState);      
    }
    @Override
    public void onPause() 
    {
        super.onPause();
    }
    @Override
    public void onDestroy() 
    {
        super.onDestroy();
    }
	
}
