/*
 * Keeps per-font tables of ascent and descent values, indexed by whole font size from 6 upward.
 * Metrics for any size come from a table lookup, or from proportional extrapolation past the end
 * of the table. fonts has one slot per fontFiles entry, and its elements start out null.
 */
package com.evvalio.bengali;

public class FontInfo {

    public static String fontFiles[] = new String[2]; //Font files list
    static {
        fontFiles[0] = "k010.ttf";
        fontFiles[1] = "dvs.ttf";
    }
    public static FontInfo[] fonts = new FontInfo[fontFiles.length]; //Font properties array

    public String fontName;
    private int[] ascents;
    private int[] descents;

    public FontInfo(String fontName, int...sizes) {
        this.fontName = fontName;
        // The varargs array becomes the ascent table, where index 0 stands for size 6.
        this.ascents = sizes;
    }

    public void setDescents(int...sizes) {
        this.descents = sizes;
    }


    /**
     * Truncates fontSize * scale to an int and clamps it to at least 6, so every size below 6
     * shares index 0; for example, 20 * 1.0 gives index 14.
     */
    private int sizeIndex(float fontSize, float scale) {
        int n = (int) (fontSize * scale);
        if (n < 6)  n = 6;
        return n - 6;
    }


    /**
     * Past the table, the last entry is scaled by size / table length; a 10-entry table ending in
     * 30 gives (int)(40 / 10 * 30) = 120 at size 40.
     */
    public int ascentFor(float fontSize, float scale) {
        return sizeIndex(fontSize, scale) < ascents.length ?
                ascents[sizeIndex(fontSize, scale)] :
                (int) (fontSize * scale / ascents.length * ascents[ascents.length - 1]);
    }


    /**
     * Works like ascentFor on the descent table, so setDescents must have been called first.
     */
    public float descentFor(float fontSize, float scale) {
        return sizeIndex(fontSize, scale) < descents.length ?
                descents[sizeIndex(fontSize, scale)] :
                (int) (fontSize * scale / descents.length * descents[descents.length - 1]);
    }

}
