package com.evvalio.bengali;

import android.graphics.Typeface;

/**
 * A formatted character; serialized as fields separated by the U+0001 character.
 */
public class FormattedChar {
	public String chars;
	public boolean bold = false;
	public int colorIndex = 6;
	public int bgColorIndex = 0;
	public Typeface typeface = KeyboardActivity.customTypeface;
	public int fontSize = KeyboardActivity.fontSize;
	public int width;
	public boolean isPrecMatra = false;
	public boolean isNextMatra = false;
	public boolean useDefaultFont = false;
	public boolean useSmallFont = false;
	public int type = 0;
	public boolean isCentered = false;
	public int ver = 1;
	public int charIndex = 0;
	
	public FormattedChar() {
	}

	public FormattedChar(String data) {
		String[] dataArr = data.split("\u0001");
		ver = Integer.parseInt(dataArr[0]);
		bold = Boolean.parseBoolean(dataArr[1]);
		colorIndex = Integer.parseInt(dataArr[2]);
		bgColorIndex = Integer.parseInt(dataArr[3]);
		if (Integer.parseInt(dataArr[4])==0) {
			typeface = KeyboardActivity.customTypeface;
		} else {
			typeface = Typeface.DEFAULT;
		}
		
		fontSize = Integer.parseInt(dataArr[5]);
		isPrecMatra = Boolean.parseBoolean(dataArr[6]);
		isNextMatra = Boolean.parseBoolean(dataArr[7]);
		useDefaultFont = Boolean.parseBoolean(dataArr[8]);
		useSmallFont = Boolean.parseBoolean(dataArr[9]);
		type = Integer.parseInt(dataArr[10]);
		isCentered = Boolean.parseBoolean(dataArr[11]);
		chars = dataArr[12];
	}

	@Override
	public String toString() {
		return "FormattedChar [chars=" + chars + ", bold=" + bold
				+ ", colorIndex=" + colorIndex + ", bgColorIndex="
				+ bgColorIndex + ", typeface=" + typeface + ", fontSize="
				+ fontSize + ", width=" + width + ", isPrecMatra="
				+ isPrecMatra + ", isNextMatra=" + isNextMatra
				+ ", useDefaultFont=" + useDefaultFont + ", useSmallFont="
				+ useSmallFont + ", type=" + type + ", isCentered="
				+ isCentered + ", ver=" + ver + ", charIndex=" + charIndex
				+ "]";
	}

	public String serialize() {
        StringBuffer sb = new StringBuffer();
        sb.append(ver).append("\u0001");
    	sb.append(bold).append("\u0001");
    	sb.append(colorIndex).append("\u0001");
    	sb.append(bgColorIndex).append("\u0001");
    	if (!useDefaultFont) sb.append(0);
    	else sb.append(1);
    	sb.append("\u0001").append(fontSize).append("\u0001");
    	sb.append(isPrecMatra).append("\u0001");
    	sb.append(isNextMatra).append("\u0001");
    	sb.append(useDefaultFont).append("\u0001");
    	sb.append(useSmallFont).append("\u0001");
    	sb.append(type).append("\u0001");
    	sb.append(isCentered).append("\u0001");
    	sb.append(chars).append("\u0001");
    	return sb.toString();
	}

}
