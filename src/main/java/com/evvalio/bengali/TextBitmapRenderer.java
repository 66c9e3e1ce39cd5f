/*
 * Turns a list of formatted characters into a bitmap of styled, word-wrapped text. renderBitmap
 * sizes the bitmap and an off-screen TextView. layoutText splits the characters into lines by
 * their measured widths, and appendSegment turns each line's characters into one span-styled
 * string appended to that TextView, which is then drawn onto the bitmap's canvas. bitmapWidth,
 * bitmapHeight and scale are static fields that renderBitmap sets and the other two methods read,
 * so those methods see the values left by the last render.
 */
package com.evvalio.bengali;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TextBitmapRenderer {
	/**
	 * Set on each renderBitmap call; appendSegment reads the width to center lines.
	 */
	private static int bitmapWidth;
	private static int bitmapHeight;
	/**
	 * A factor in tenths: sizes are multiplied by scale/10f, and renderBitmap always leaves it at
	 * 10, so that factor is 1.
	 */
	public static float scale = 10f;
	
	/**
	 * Builds one SpannableString from accChars, appends it to tv and empties accChars. It returns
	 * false only when the segment held emoji but no normal text, and true otherwise, including for
	 * an empty list. sb is not read; the char at i in chars decides centering.
	 */
	static boolean appendSegment(List<FormattedChar> accChars, int totalW, int i, SpannableStringBuilder sb, KeyboardActivity activity, List<FormattedChar> chars, TextView tv) {
		boolean hasEmoji = false;
		
		int pad = (int) (activity.textPadding * scale / 10f);
		
        // Centering puts tiny 5px spaces in front of the line: num = (bitmapWidth - totalW -
        // 2*pad) / (2*w), which fills half the free width. For example, bitmapWidth 438, totalW
        // 200, pad 9 and w 2 give 220/4 = 55 spaces, or 110px. If num is not positive, or not
        // below the length of spaceString, no padding is added.
        if (chars.get(i).centered) {
        	activity.measureView.setTypeface(activity.customTypeface);
        	activity.measureView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5);
        	int w = (int) activity.measureView.getPaint().measureText(" ");
        	int num = (bitmapWidth - totalW - pad*2)/(w*2);
        	if (num>0 && num<activity.spaceString.length()) {
        		SpannableString s1 = new SpannableString(activity.spaceString.substring(0, num));
        		s1.setSpan(new CustomTypefaceSpan("TEST", activity.customTypeface), 0, num, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        		s1.setSpan(new AbsoluteSizeSpan(5), 0, num, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        		tv.append(s1);
        	}        	
        }
        // Each style is merged into runs made of an open span and its start offset. When a char's
        // value changes, the open span is set over [runStart, start) and a new one is opened; when
        // the value returns to its default, the span is closed. The defaults are defaultFont
        // false, size equal to activity.fontSize, textColor 6 and bgColor 0.
        int sizeStart = -1;
        int tfStart = -1;
        int fgStart = -1;
        int bgColorDrawIndex = activity.bgColorIndex;
        int colorDrawIndex = activity.textColorIndex;
        CharacterStyle bgSpan = null;
        CharacterStyle fgSpan = null;
        CharacterStyle tfSpan = null, sizeSpan = null;
     	int spanSize = 0;
		int start = 0;
		int bgStart = -1;
		boolean hasNormalText = false;
		// All the text is joined first so span offsets index into one merged string; start tracks
		// the current char's offset in it.
		StringBuilder sb2 = new StringBuilder();
		for (int k = 0; k < accChars.size(); k++) {
			sb2.append(accChars.get(k).text);
		}
		SpannableString mergedSpannableStr = new SpannableString(sb2);
		for (int k = 0; k < accChars.size(); k++) {
			FormattedChar fc = accChars.get(k);
			// Emoji number n uses the drawable and width scale at n-1. The ImageSpan covers one
			// character and start advances by one, and open style runs are not closed, so they
			// stretch over it. The height is 0.95*size*scale*8/100, so size 20 at scale 10 gives
			// 15px.
			if (fc.emoji>0) {//DRAW EMOJI
				Drawable d = activity.getResources().getDrawable(EmojiResources.emojiIds[fc.emoji-1]);  
				d.setBounds(0, 0, (int) (EmojiResources.emojiScales[fc.emoji-1]*0.95*fc.size*scale*8/100), (int) (0.95*fc.size*scale*8/100));
				ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);  
				mergedSpannableStr.setSpan(span, start, start+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				start++;
				hasEmoji = true;
				continue;
			}
			hasNormalText = true;
    		//SETTING SPANS
 		   if (fc.defaultFont) {
 			   if (tfSpan==null) {
 				   tfSpan = new CustomTypefaceSpan("TEST", fc.typeface);
 				   tfStart = start;
 			   }
 		   } else {
 			   if (tfSpan!=null) {
 				   mergedSpannableStr.setSpan(tfSpan, tfStart, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
 				   tfSpan = null;
 				   tfStart = -1;
 			   }
 		   }
 		   // Sizes are relative because tv's base text size comes from activity.fontSize. For
 		   // example, 30 over a base of 20 gives 1.5.
 		   if (fc.size!=activity.fontSize) {
 			   if (sizeSpan==null) {
 				   float factor = (float)fc.size/(float)activity.fontSize;
 				   sizeSpan = new RelativeSizeSpan(factor);
 				   spanSize = fc.size;
 				   sizeStart = start;
 			   } else if (fc.size!=spanSize) {
 				   mergedSpannableStr.setSpan(sizeSpan, sizeStart, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
 				   float factor = (float)fc.size/(float)activity.fontSize;
 				   sizeSpan = new RelativeSizeSpan(factor);
 				   spanSize = fc.size;
 				   sizeStart = start;
 			   }
 		   } else if (sizeSpan!=null) {
 			   mergedSpannableStr.setSpan(sizeSpan, sizeStart, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
 			   sizeSpan = null;
 			   sizeStart = -1;
 		   }
 		   // textColor and bgColor are positions in ColorPalette.rgbTable. Text color 0 gets alpha
 		   // 0, so that text is drawn fully transparent. A new run starts when the index differs
 		   // from colorDrawIndex.
 		   if (fc.textColor!=6) {
 			   if (fgSpan==null) {
 				   int color = Color.argb(0xFF, ColorPalette.rgbTable[fc.textColor][0], ColorPalette.rgbTable[fc.textColor][1], ColorPalette.rgbTable[fc.textColor][2]);
 				   if (fc.textColor==0) color = Color.argb(0, ColorPalette.rgbTable[fc.textColor][0], ColorPalette.rgbTable[fc.textColor][1], ColorPalette.rgbTable[fc.textColor][2]);
 				   fgSpan = new ForegroundColorSpan(color);
 				   colorDrawIndex = fc.textColor;
 				   fgStart = start;
 			   } else if (fc.textColor!=colorDrawIndex) {
 				   int color = Color.argb(0xFF, ColorPalette.rgbTable[fc.textColor][0], ColorPalette.rgbTable[fc.textColor][1], ColorPalette.rgbTable[fc.textColor][2]);
 				   if (fc.textColor==0) color = Color.argb(0, ColorPalette.rgbTable[fc.textColor][0], ColorPalette.rgbTable[fc.textColor][1], ColorPalette.rgbTable[fc.textColor][2]);
 				   mergedSpannableStr.setSpan(fgSpan, fgStart, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
 				   fgSpan = new ForegroundColorSpan(color);
 				   colorDrawIndex = fc.textColor;
 				   fgStart = start;
 			   }
 		   } else if (fgSpan!=null) {
 			   mergedSpannableStr.setSpan(fgSpan, fgStart, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
 			   fgSpan = null;
 			   fgStart = -1;
 		   }
 		   // Background runs use alpha 0xCC, so whatever is behind shows through slightly.
 		   if (fc.bgColor!=0) {
 			   if (bgSpan==null) {
 				   int color = Color.argb(0xCC, ColorPalette.rgbTable[fc.bgColor][0], ColorPalette.rgbTable[fc.bgColor][1], ColorPalette.rgbTable[fc.bgColor][2]);
 				   bgSpan = new BackgroundColorSpan(color);
 				   bgColorDrawIndex = fc.bgColor;
 				   bgStart = start;
 			   } else if (fc.bgColor!=bgColorDrawIndex) {
 				   int color = Color.argb(0xCC, ColorPalette.rgbTable[fc.bgColor][0], ColorPalette.rgbTable[fc.bgColor][1], ColorPalette.rgbTable[fc.bgColor][2]);
 				   mergedSpannableStr.setSpan(bgSpan, bgStart, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
 				   bgSpan = new BackgroundColorSpan(color);
 				   bgColorDrawIndex = fc.bgColor;
 				   bgStart = start;
 			   }
 		   } else if (bgSpan!=null) {
 			   mergedSpannableStr.setSpan(bgSpan, bgStart, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
 			   bgSpan = null;
 			   bgStart = -1;
 		   }
 		   // Advances by the char's full text length, which may be more than one code unit.
 		   start+=fc.text.length();
 	   }
	   // Closes runs still open at the end so they reach the last char.
	   if (tfSpan!=null) {
		   mergedSpannableStr.setSpan(tfSpan, tfStart, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	   }
 	   if (sizeSpan!=null) {
		   mergedSpannableStr.setSpan(sizeSpan, sizeStart, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	   }
	   if (fgSpan!=null) {
		   mergedSpannableStr.setSpan(fgSpan, fgStart, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	   }
	   if (bgSpan!=null) {
		   mergedSpannableStr.setSpan(bgSpan, bgStart, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	   }
	   tv.append(mergedSpannableStr);
		// The caller's list is emptied so the next segment starts fresh.
		accChars.clear();
		// An all-emoji segment has hasEmoji true and hasNormalText false, so it returns false; a
		// segment without emoji returns true.
		hasEmoji = !hasEmoji ? true : hasNormalText;
		return hasEmoji;
	}
	
	/**
	 * Fills tv with the whole text, wrapped and styled. A line ends at a newline char or when the
	 * next word would pass textWidth minus textMargin. Each line is flushed through appendSegment
	 * and followed by appendNewline.
	 */
	static void layoutText(List<FormattedChar> chars, TextView tv, KeyboardActivity activity) {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		int totalW = 0;
		tv.setText("");
		tv.setTypeface(activity.customTypeface);
		tv.setTextColor(Color.BLACK);
		tv.setLineSpacing(0, 1.2f);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.fontSize*scale/10f);
		// A backgroundIndex below 56 is a palette position; higher values pick
		// DrawableIds.drawableIds[backgroundIndex-56]. renderBitmap replaces this background when
		// a resized bitmap is set.
		if (activity.backgroundIndex<56) {
			tv.setBackgroundColor(Color.argb(255, ColorPalette.rgbTable[activity.backgroundIndex][0], ColorPalette.rgbTable[activity.backgroundIndex][1], ColorPalette.rgbTable[activity.backgroundIndex][2]));
		} else {
			tv.setBackgroundResource(DrawableIds.drawableIds[activity.backgroundIndex-56]);
		}
		List<FormattedChar> accChars = new ArrayList<FormattedChar>();
		int next;
		
        // Each pass handles one word: the chars from i up to and including the next space or
        // newline, with next set just past that delimiter.
        for (int i=0; i<chars.size(); i=next) {
            boolean brk;
        		if (!chars.get(i).text.startsWith("\n")) {
        			//CHECK BREAKING: measure the word up to the next space or newline
    	            int w = 0;
    	            next = i;
    	            brk = false;
        			// w sums the widths of the word's chars, leaving out the delimiter; brk
        			// records whether the word ended on a newline.
        			while (next<chars.size()) {
        				FormattedChar fc = chars.get(next);
        				next++;
	    				if (fc.text.startsWith(" ") || fc.text.startsWith("\n")) {
	    		            brk = fc.text.startsWith("\n");
	    					break;
	    				}
	    	            w += fc.width;
        			}
        			// Wraps before the word when it would overflow. With textWidth 400, textMargin
        			// 20 and scale 10, the limit is 380, so totalW 350 plus w 40 flushes the
        			// current line and the word starts a new one at 0.
        			if (totalW + w*scale/10f>activity.textWidth*scale/10f - activity.textMargin*scale/10f) {
            			appendSegment(accChars, totalW, i, sb, activity, chars, tv);
            			appendNewline(sb, tv);
            			totalW = 0;
        			}
    			} else {
        			// A char starting with a newline ends the current line by itself and is never
        			// added to accChars; next moves just past it.
        			appendSegment(accChars, totalW, i, sb, activity, chars, tv);
        			appendNewline(sb, tv);
        			brk = false;
        			next = i+1;
        			totalW = 0;
    			}
    			
                // Adds the word and its trailing space to the line and skips newline chars. index
                // records each char's position in chars, and totalW grows by the scaled width,
                // truncated to an int at each step.
                for (; i<next; i++) {
                	FormattedChar fc = chars.get(i);
        			if (fc.text.startsWith("\n")) continue;
                	fc.index = i;
                    accChars.add(fc);
                    totalW = (int) (totalW + fc.width*scale/10f);
                }
                // A word ended by a newline is flushed right after it is added, with centering
                // decided by the char at next-1.
                if (brk) { //NEWLINE
        			appendSegment(accChars, totalW, next-1, sb, activity, chars, tv);
        			appendNewline(sb, tv);
        			totalW = 0;
                }
        }
        // Flushes whatever is left after the loop. If that last segment held only emoji, a space
        // in the base size and custom typeface follows it.
        if (accChars.size()>0) {
        	if (!appendSegment(accChars, totalW, chars.size()-1, sb, activity, chars, tv)) {
        		SpannableString s = new SpannableString(" ");
        		s.setSpan(new AbsoluteSizeSpan((int) (activity.fontSize*scale/10f)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        		s.setSpan(new CustomTypefaceSpan("TEST", activity.customTypeface), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        		tv.append(s);
        	}
        }
        // The text always ends with a 5px newline.
        SpannableString s = new SpannableString("\n");
        s.setSpan(new AbsoluteSizeSpan(5), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new CustomTypefaceSpan("TEST", activity.customTypeface), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.append(s);
	}

	/**
	 * Appends a line break carrying the custom typeface; sb is not read.
	 */
	static void appendNewline(SpannableStringBuilder sb, TextView tv) {
		SpannableString s = new SpannableString("\n");
        s.setSpan(new CustomTypefaceSpan("TEST", KeyboardActivity.customTypeface), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.append(s);
	}
	
	/**
	 * Draws chars into a new bitmap and returns it. numLines sets the height; with resize, short
	 * bitmaps are made taller and the text is centered vertically.
	 */
	public static Bitmap renderBitmap(int numLines, KeyboardActivity activity, List<FormattedChar> chars, boolean resize) {
		bitmapWidth = 438;
		// One fontSize per line plus one extra line and 5px, so 3 lines at fontSize 20 give 4*20+5
		// = 85.
		int textHeight = (numLines+1)*activity.fontSize+5;
		int textWidth = activity.textWidth;
		// Without a resized bitmap, the height and scale computed first are overwritten, and the
		// bitmap ends up textWidth by textHeight with scale 10.
		if (activity.resizedBitmap==null) {
			bitmapHeight = textHeight*438/textWidth;
			scale = 4380f/textWidth;
			bitmapWidth = textWidth;
			bitmapHeight = textHeight;
			scale = 10f;
		} else {
			// With a resized bitmap, the height is never less than that bitmap's height.
			bitmapWidth = textWidth;
			bitmapHeight = textHeight;
			if (bitmapHeight<activity.resizedBitmap.getHeight()) {
				bitmapHeight = activity.resizedBitmap.getHeight();
			}
			scale = 10f;
		}
		int topOffset = 0;
		// With resize, the height is raised to at least two fifths of the width, and topOffset
		// centers the text. Width 400 makes the minimum 160, so a height of 85 gets topOffset
		// (160-85)/2 = 37.
		if (resize && bitmapHeight<2*bitmapWidth/5) {
			topOffset = (2*bitmapWidth/5 - bitmapHeight)/2;
			bitmapHeight = 2*bitmapWidth/5;
		}
		Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(0, 0, bitmapWidth, bitmapHeight, paint);
		// The TextView is never attached to a window; layout gives it the bitmap's size directly,
		// and padding places the text textPadding from the left and topOffset from the top.
		TextView textView = new TextView(activity);
		textView.setPadding((int) (activity.textPadding*scale/10f), topOffset, 0, 0);
		textView.layout(0, 0, bitmapWidth, bitmapHeight);
		layoutText(chars, textView, activity);
        // When a resized bitmap is set, it replaces the background that layoutText chose and is
        // pinned to the top.
        if (activity.resizedBitmap!=null) {
        	textView.setBackgroundColor(Color.TRANSPARENT);
        	BitmapDrawable bmpDrawable = new BitmapDrawable(activity.resizedBitmap);
        	bmpDrawable.setGravity(Gravity.TOP);
        	textView.setBackgroundDrawable(bmpDrawable);
        }
		// Drawing the TextView onto the canvas writes its background and text into the returned
		// bitmap.
		textView.draw(canvas);
		return bitmap;
	}

}
