/*
 * Describes one keyboard key: the label it shows, the text it inserts, a code, a width, a kind,
 * and flags for stickiness, locking, font choice and action. label, text, code and width are fixed
 * once constructed, while the remaining fields are open for direct change.
 */
package com.evvalio.bengali;

public class KeyDef {
    /**
     * In every constructor, a null label falls back to the text.
     */
    private String label, text, code;
    private int width;
    public KeyKind kind = KeyKind.KCHAR;
    public boolean smallFont;
    public boolean sticky = false, locked = false;
    boolean defaultFont = false;
    public boolean isAction = false;

    public enum KeyKind { KCHAR, KBS, KSP, KSEL, KNUM, KCR };

    public String getLabel() { 
        return label; 
    }

    public String getText() {
        return text; 
    }

    public int getWidth() {
        return width; 
    }

    /**
     * kind stays KCHAR, and every flag keeps its default.
     */
    public KeyDef(String l, String t, String c, int w) {
        label = l;
        text = t;
        if (l == null)  label = t;
        code = c;
        width = w;
    }

    /**
     * Same as the four-argument form, plus the sticky and locked flags.
     */
    public KeyDef(String l, String t, String c, int w, boolean st, boolean lo) {
        label = l;
        text = t;
        if (l == null)  label = t;
        code = c;
        width = w;
        sticky = st;
        locked = lo;
    }

    /**
     * Only the last constructor sets smallFont; every other constructor leaves it false.
     */
    public KeyDef(String l, String t, String c, int w, KeyKind k, 
                  boolean defaultFont)
    {
        kind = k;
        label = l;
        text = t;
        code = c;
        width = w;
        if (l == null)  label = t;
        this.defaultFont = defaultFont;
    }

    /**
     * sticky and locked stay false in both constructors that take a KeyKind.
     */
    public KeyDef(String l, String t, String c, int w, KeyKind k, 
                  boolean defaultFont, boolean smallFont) 
    {
        kind = k;
        label = l;
        text = t;
        code = c;
        width = w;
        this.smallFont = smallFont;
        if (l == null)  label = t;
        this.defaultFont = defaultFont;
    }

}
