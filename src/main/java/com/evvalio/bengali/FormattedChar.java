package com.evvalio.bengali;

import android.graphics.Typeface;

/**
 * A formatted character; serialized as fields separated by the U+0001 character.
 */
public class FormattedChar {
	public String text;
	public boolean bold = false;
	public int textColor = 6;
	public int bgColor = 0;
	public Typeface typeface = KeyboardActivity.customTypeface;
	public int size = KeyboardActivity.fontSize;
	public int width;
	public boolean sticky = false;
	public boolean locked = false;
	public boolean defaultFont = false;
	public boolean smallFont = false;
	public int emoji = 0;
	public boolean centered = false;
	public int ver = 1;
	public int index = 0;
	
	public FormattedChar() {
	}

	public FormattedChar(String data) {
		String[] dataArr = data.split("\u0001");
		ver = Integer.parseInt(dataArr[0]);
		bold = Boolean.parseBoolean(dataArr[1]);
		textColor = Integer.parseInt(dataArr[2]);
		bgColor = Integer.parseInt(dataArr[3]);
		if (Integer.parseInt(dataArr[4])==0) {
			typeface = KeyboardActivity.customTypeface;
		} else {
			typeface = Typeface.DEFAULT;
		}
		
		size = Integer.parseInt(dataArr[5]);
		sticky = Boolean.parseBoolean(dataArr[6]);
		locked = Boolean.parseBoolean(dataArr[7]);
		defaultFont = Boolean.parseBoolean(dataArr[8]);
		smallFont = Boolean.parseBoolean(dataArr[9]);
		emoji = Integer.parseInt(dataArr[10]);
		centered = Boolean.parseBoolean(dataArr[11]);
		text = dataArr[12];
	}

	@Override
	public String toString() {
		return "FormattedChar [chars=" + text + ", bold=" + bold
				+ ", colorIndex=" + textColor + ", bgColorIndex="
				+ bgColor + ", typeface=" + typeface + ", fontSize="
				+ size + ", width=" + width + ", isPrecMatra="
				+ sticky + ", isNextMatra=" + locked
				+ ", useDefaultFont=" + defaultFont + ", useSmallFont="
				+ smallFont + ", type=" + emoji + ", isCentered="
				+ centered + ", ver=" + ver + ", charIndex=" + index
				+ "]";
	}

	public String serialize() {
        StringBuffer sb = new StringBuffer();
        sb.append(ver).append("\u0001");
    	sb.append(bold).append("\u0001");
    	sb.append(textColor).append("\u0001");
    	sb.append(bgColor).append("\u0001");
    	if (!defaultFont) sb.append(0);
    	else sb.append(1);
    	sb.append("\u0001").append(size).append("\u0001");
    	sb.append(sticky).append("\u0001");
    	sb.append(locked).append("\u0001");
    	sb.append(defaultFont).append("\u0001");
    	sb.append(smallFont).append("\u0001");
    	sb.append(emoji).append("\u0001");
    	sb.append(centered).append("\u0001");
    	sb.append(text).append("\u0001");
    	return sb.toString();
	}

}
