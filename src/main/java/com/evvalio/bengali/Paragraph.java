/*
 * Models a paragraph as a style number plus a list of TextLines. Its text form wraps each line's
 * own \2-delimited text in \3 separators. layout measures every line to find the widest width and
 * the summed height.
 */
package com.evvalio.bengali;

import android.content.Context;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class Paragraph {
    public List<TextLine> lines = new ArrayList<>();

    public int style = 1;
    int maxWidth, totalHeight;


    /**
     * Starts with one empty line, whereas a parsed paragraph can end up with none.
     */
    public Paragraph() {
        lines.add(new TextLine());
    }

    /**
     * fields[0] is the style and each later field is a line; the stored per-line fontSize is
     * replaced with AdvancedKeyboardActivity.fontSize. split drops the empty field after the
     * trailing \3, so no blank line is added.
     */
    public Paragraph(String ss) {
        String[] fields = ss.split("\3");
        style = Integer.parseInt(fields[0]);
        for (int i = 1; i < fields.length; i++) {
            TextLine l = new TextLine(fields[i]);
            l.fontSize = AdvancedKeyboardActivity.fontSize;
            lines.add(l);
        }
    }

    public String serialize() {
        StringBuffer buf = new StringBuffer();
        buf.append(style);
        buf.append('\3');
        for (int i = 0; i < lines.size(); i++) {
            buf.append(lines.get(i).serialize());
            buf.append('\3');
        }
        return buf.toString();
    }


    /**
     * Each line contributes ascent + descent (baseline is always 0), and the running int total
     * truncates after every addition; maxWidth keeps the widest line.
     */
    void layout(Paint pt, Context context) {
        totalHeight = 0;
        maxWidth = 0;
        for (int i = 0; i < lines.size(); i++) {
            TextBox tb = lines.get(i).measure(pt, context);
            if (tb.width > maxWidth) maxWidth = (int) tb.width;
            totalHeight += tb.ascent + tb.descent + lines.get(i).baseline();
        }
    }

    String describeLines() {
        String s = "SIZE=" + lines.size() + " ";
        for (int i = 0; i < lines.size(); i++) {
            s += lines.get(i).toString();
        }
        return s;
    }

    @Override
    public String toString() {
        return "HindiPara{textLines=" + describeLines() + ", ww=" + maxWidth + ", hh=" + totalHeight + '}';
    }

}
