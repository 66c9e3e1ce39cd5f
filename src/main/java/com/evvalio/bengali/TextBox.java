package com.evvalio.bengali;

public class TextBox {
    public float b; //bottom
    public float t; //top
    public float w; //width
    public TextBox() {
        b=t=w=0;
    }

    /**
     * Delegates to copy, so this never actually throws.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    @Override
    public String toString() {
        return "TextBox{b="+b+", t="+t+", w="+w+"}";
    }

    /**
     * All fields are primitives, so the copy shares no state with this box.
     */
    public TextBox copy() {
        TextBox s = new TextBox();
        s.b=b;
        s.t=t;
        s.w=w;
        return s;
    }
}
