/*
 * Holds one styled glyph or embedded bitmap of the editor: its formatting, a \1-delimited text
 * form that serialize writes and the String constructor reads back, and its measuring and drawing
 * with an Android Paint and Canvas. measure must run before draw, because draw reads the bounds
 * that measure fills and, for bitmaps, the cached bitmap that measure loads. typeface picks
 * entries from FontInfo.fonts and FontLoader.typefaces, and the colour indices pick rows from
 * ColorPalette.rgbTable.
 */
package com.evvalio.bengali;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class FormattedChar2 {
    public boolean bold = false;
    /**
     * Both colour indices select a row of three RGB components in ColorPalette.rgbTable;
     * bgColorIndex 0 means no background rectangle is painted.
     */
    public int colorIndex = 6;
    public int bgColorIndex = 0;
    public int typeface = 0;
    public int fontSize = 20;
    /**
     * Filled by measure, then read by draw and by TextLine when it wraps and positions characters.
     */
    public TextBox bounds = new TextBox();
    public boolean isPrecMatra = false;
    public boolean isNextMatra = false;
    public boolean useDefaultFont = false;
    public boolean useSmallFont = false;
    public int type = 0;  // 0 - normal, n - embedded bitmap at index n - 1
    public boolean isCentered = false;
    public int version = 1;
    /**
     * charIndex and highlighted are not part of the serialized form, so a parsed instance starts
     * with their defaults.
     */
    public int charIndex = 0;
    public boolean highlighted = false;
    public Paint.FontMetrics fontMetrics = new Paint.FontMetrics();

    int highlightColor = Color.argb(255, 136, 136, 136);
    public String chars;

    /**
     * Expects at least 13 fields in serialize's order; fewer fields throw
     * ArrayIndexOutOfBoundsException, and a non-numeric int field throws NumberFormatException.
     * String.split discards the empty field after serialize's final \1. Boolean.parseBoolean
     * yields false for anything other than "true", ignoring case.
     */
    public FormattedChar2(String ss) {
    	String[] fields = ss.split("\1");
    	version = Integer.parseInt(fields[0]);
    	bold = Boolean.parseBoolean(fields[1]);
    	colorIndex = Integer.parseInt(fields[2]);
    	bgColorIndex = Integer.parseInt(fields[3]);
    	typeface = Integer.parseInt(fields[4]);
    	fontSize = Integer.parseInt(fields[5]);
    	isPrecMatra = Boolean.parseBoolean(fields[6]);
    	isNextMatra = Boolean.parseBoolean(fields[7]);
    	useDefaultFont = Boolean.parseBoolean(fields[8]);
    	useSmallFont = Boolean.parseBoolean(fields[9]);
    	type = Integer.parseInt(fields[10]);
    	isCentered = Boolean.parseBoolean(fields[11]);
    	chars = fields[12];
    }
    
    public FormattedChar2() {
    	
    }


    /**
     * Text ascent starts as the table ascent minus the table descent, and then both values are
     * widened; for example, ascent 18 and descent 5 become 13 * 1.85 = 24.05 and 5 * 1.15 = 5.75.
     */
    public TextBox measure(Paint pt, Context context) {
        if (type == 0) { //Text char
            bounds.ascent = FontInfo.fonts[typeface].ascentFor(fontSize, 1f) - FontInfo.fonts[typeface].descentFor(fontSize, 1f);
            bounds.descent = FontInfo.fonts[typeface].descentFor(fontSize, 1f);
            // U+0950 gets an extra fontSize / 5 of ascent, computed with integer division, so 4 at
            // size 20.
            if (chars.equals("\u0950"))  bounds.ascent += fontSize / 5;
            pt.setTypeface(FontLoader.typefaces[typeface]);
            pt.setTextSize(fontSize);
            bounds.width = pt.measureText(chars, 0, chars.length());
            // A space takes a fixed width of fontSize / 5 in place of its measured width.
            if (chars.equals(" ")) bounds.width = fontSize / 5;
            bounds.ascent *= 1.85F;
            bounds.descent *= 1.15F;
        } else {
            // Bitmaps always use the metrics of font 0, whatever typeface is set.
            float hh = FontInfo.fonts[0].ascentFor(fontSize, 1f) - FontInfo.fonts[0].descentFor(fontSize, 1f);
            // Type n maps to cache slot n - 1; each bitmap is decoded from its resource id only
            // the first time it is needed, then reused.
            Bitmap emojitmp = EmojiResources.emojiBitmaps[type - 1];
            if (emojitmp == null) {
                emojitmp = BitmapFactory.decodeResource(context.getResources(), EmojiResources.emojiIds[type - 1]);
                EmojiResources.emojiBitmaps[type - 1] = emojitmp;
            }
            bounds.ascent = hh;
            bounds.ascent *= 1.85F;
            bounds.descent  = FontInfo.fonts[0].descentFor(fontSize, 1f);
            bounds.descent *= 1.15F;
            // The bitmap is sized to the widened ascent while keeping its aspect ratio; a bitmap
            // 32 high and 48 wide, with ascent 24, gives factor 0.75 and width 36.
            float factor = bounds.ascent / emojitmp.getHeight();
            bounds.width = factor * emojitmp.getWidth();
        }
        return bounds.copy();
    }


    @Override
    public String toString() {
        return "FormattedChar [chars=" + chars + ", bold=" + bold +
                ", colorIndex=" + colorIndex + ", bgColorIndex=" + bgColorIndex +
                ", typeface=" + typeface + ", fontSize=" + fontSize +
                ", width=" + bounds.width + ", isPrecMatra=" + isPrecMatra + ", isNextMatra=" + isNextMatra +
                ", useDefaultFont=" + useDefaultFont + ", useSmallFont=" + useSmallFont + ", type=" + type +
                ", isCentered=" + isCentered + ", ver=" + version + ", charIndex=" + charIndex + "]";
    }

    /**
     * Writes the same 13 fields the String constructor reads, each followed by \1, including the
     * last one. For the text to parse back, chars must not contain \1, \2 or \3, because TextLine
     * and Paragraph split on those.
     */
    public String serialize() {
        StringBuffer buf = new StringBuffer();
        buf.append(version);
        buf.append('\1');
        buf.append(bold);
        buf.append('\1');
        buf.append(colorIndex);
        buf.append('\1');
        buf.append(bgColorIndex);
        buf.append('\1');
        buf.append(typeface);
        buf.append('\1');
        buf.append(fontSize);
        buf.append('\1');
        buf.append(isPrecMatra);
        buf.append('\1');
        buf.append(isNextMatra);
        buf.append('\1');
        buf.append(useDefaultFont);
        buf.append('\1');
        buf.append(useSmallFont);
        buf.append('\1');
        buf.append(type);
        buf.append('\1');
        buf.append(isCentered);
        buf.append('\1');
        buf.append(chars);
        buf.append('\1');
        return buf.toString();
    }


    /**
     * Draws with the left edge at x and the baseline at y, using bounds from the last measure; the
     * shared Paint is left holding whatever colour, typeface and size were set here.
     */
    public void draw(Canvas g, int x, Paint pt, int y, int modCol, AdvancedKeyboardActivity activity) {
        if (type == 0) { //Text char
            // A highlight overrides the background colour, and either one fills from y - ascent to
            // y + descent.
            if(highlighted == false) {
                if (bgColorIndex != 0) {
                    pt.setColor(Color.argb(255, ColorPalette.rgbTable[bgColorIndex][0], ColorPalette.rgbTable[bgColorIndex][1], ColorPalette.rgbTable[bgColorIndex][2]));
                    pt.setStyle(Paint.Style.FILL);
                    g.drawRect(x, y - bounds.ascent, x + bounds.width, y + bounds.descent, pt);
                    pt.setTextSize(fontSize);
                }
            } else {
                pt.setColor(highlightColor);
                pt.setStyle(Paint.Style.FILL);
                g.drawRect(x, y - bounds.ascent, x + bounds.width, y + bounds.descent, pt);
                pt.setTextSize(fontSize);
            }
            pt.setStyle(Paint.Style.FILL);
            pt.setTypeface(FontLoader.typefaces[typeface]);
            pt.setColor(Color.argb(255, ColorPalette.rgbTable[colorIndex][0], ColorPalette.rgbTable[colorIndex][1], ColorPalette.rgbTable[colorIndex][2]));
            pt.setTextSize(fontSize);
            pt.setAntiAlias(true);
            // Fake bold is set both ways because the Paint is reused, so a bold character drawn
            // earlier would otherwise leave it switched on.
            if (bold) pt.setFakeBoldText(true); else pt.setFakeBoldText(false);
            g.drawText(chars, x, y, pt);
        } else { //Embedded emoji-bitmap
            if(highlighted == false) {
                if (bgColorIndex != 0) {
                    pt.setColor(Color.argb(255, ColorPalette.rgbTable[bgColorIndex][0], ColorPalette.rgbTable[bgColorIndex][1], ColorPalette.rgbTable[bgColorIndex][2]));
                    pt.setStyle(Paint.Style.FILL);
                    g.drawRect(x, y - bounds.ascent, x + bounds.width, y + bounds.descent, pt);
                    pt.setTextSize(fontSize);
                }
            } else {
                pt.setColor(highlightColor);
                pt.setStyle(Paint.Style.FILL);
                g.drawRect(x, y - bounds.ascent, x + bounds.width, y + bounds.descent, pt);
                pt.setTextSize(fontSize);
            }
            // The bitmap is scaled to the ascent height with its top at y - ascent, so it sits on
            // the baseline; it relies on the cache slot that measure filled.
            float h = bounds.ascent;
            Bitmap emojitmp = EmojiResources.emojiBitmaps[type - 1];
            float factor = h / emojitmp.getHeight();
            emojitmp = AdvancedKeyboardActivity.scaleBitmap(emojitmp, factor);
            g.drawBitmap(emojitmp, x, y - h, null);
        }
    }

}
