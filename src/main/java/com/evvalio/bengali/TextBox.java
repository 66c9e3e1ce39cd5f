/*
 * Holds a measured text's descent, ascent and width, all starting at zero; copy makes an
 * independent duplicate.
 */
package com.evvalio.bengali;

public class TextBox {
    public float descent; //bottom
    public float ascent; //top
    public float width; //width
    public TextBox() {
        descent=ascent=width=0;
    }

    /**
     * Delegates to copy instead of Object.clone, so it never actually throws.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    @Override
    public String toString() {
        return "TextBox{b="+descent+", t="+ascent+", w="+width+"}";
    }

    public TextBox copy() {
        TextBox s = new TextBox();
        s.descent=descent;
        s.ascent=ascent;
        s.width=width;
        return s;
    }
}
