package com.evvalio.bengali;

/**
 * One keyboard key. When a label is null, the text is used as the label.
 */
public class KeyDef {
    private String label, text, code;
    private int keyCode;
    public KeyKind kind = KeyKind.KCHAR;
    public boolean enabled;
    public boolean sticky = false, locked = false;
    boolean holdable = false;
    public boolean isAction = false;

    public enum KeyKind { KCHAR, KBS, KSP, KSEL, KNUM, KCR };

    public String getLabel() { 
        return label; 
    }

    public String getText() {
        return text; 
    }

    public int getKeyCode() {
        return keyCode; 
    }

    public KeyDef(String l, String t, String c, int kc) {
        label = l;
        text = t;
        if (l == null)  label = t;
        code = c;
        keyCode = kc;
    }

    public KeyDef(String l, String t, String c, int kc, boolean st, boolean lo) {
        label = l;
        text = t;
        if (l == null)  label = t;
        code = c;
        keyCode = kc;
        sticky = st;
        locked = lo;
    }

    /**
     * Only the last constructor sets enabled; every other constructor leaves it false.
     */
    public KeyDef(String l, String t, String c, int kc, KeyKind k, 
                  boolean holdable)
    {
        kind = k;
        label = l;
        text = t;
        code = c;
        keyCode = kc;
        if (l == null)  label = t;
        this.holdable = holdable;
    }

    public KeyDef(String l, String t, String c, int kc, KeyKind k, 
                  boolean holdable, boolean enabled) 
    {
        kind = k;
        label = l;
        text = t;
        code = c;
        keyCode = kc;
        this.enabled = enabled;
        if (l == null)  label = t;
        this.holdable = holdable;
    }

}
