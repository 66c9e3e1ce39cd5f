/*
 * Represents one logical line of FormattedChar2 items that wraps into display segments at spaces,
 * against AdvancedKeyboardActivity.editorWidth. measure records each segment's bounds in
 * segmentBounds and each segment's last character index in breakIndices. draw walks chars using
 * those two lists, so measure must run again after any change before drawing. The text form uses
 * \2 separators: version, fontSize and alignment, then each character.
 */
package com.evvalio.bengali;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class TextLine {
    public List<FormattedChar2> chars = new ArrayList<>();

    public int version = 1;
    public int tag;
    public int alignment = 0; // 1 - centered
    public int fontSize;
    /**
     * After measure, this holds the widest segment width and the sums of all segment ascents and
     * descents.
     */
    TextBox lineBounds = new TextBox();
    List<TextBox> segmentBounds = new ArrayList<>();
    /**
     * Entry k is the index of the last character in segment k; draw moves to the next segment once
     * the index passes it.
     */
    List<Integer> breakIndices = new ArrayList<>();

    public TextLine() {
        fontSize = AdvancedKeyboardActivity.fontSize;
    }

    /**
     * The first three fields are the header and every later field is one character; the empty
     * field after the trailing \2 is dropped by split.
     */
    public TextLine(String ss) {
        String[] fields = ss.split("\2");
        version = Integer.parseInt(fields[0]);
        fontSize = Integer.parseInt(fields[1]);
        alignment = Integer.parseInt(fields[2]);
        for (int i = 3; i < fields.length; i++) {
            FormattedChar2 c = new FormattedChar2(fields[i]);
            chars.add(c);
        }
    }

    public String serialize() {
        StringBuffer buf = new StringBuffer();
        buf.append(version);
        buf.append('\2');
        buf.append(fontSize);
        buf.append('\2');
        buf.append(alignment);
        buf.append('\2');
        for (int i = 0; i < chars.size(); i++) {
            buf.append(chars.get(i).serialize());
            buf.append('\2');
        }
        return buf.toString();
    }


    /**
     * Greedy word wrap: the bounds of each word are accumulated until a space, and the space
     * itself counts as part of the word it ends.
     */
    public TextBox measure(Paint pt, Context context) {
        segmentBounds.clear();
        breakIndices.clear();
        lineBounds.ascent = 0;
        lineBounds.width = 0;
        lineBounds.descent = 0;
        TextBox currWordBounds = new TextBox();
        int lastBreakPos = 0;
        for (int i = 0; i < chars.size(); i++) {
            TextBox tb = chars.get(i).measure(pt, context);
            currWordBounds.width += tb.width;
            if (currWordBounds.descent < tb.descent) currWordBounds.descent = tb.descent;
            if (currWordBounds.ascent < tb.ascent) currWordBounds.ascent = tb.ascent;
            if (chars.get(i).chars.equals(" ")) {
                // A word fits only if the total stays strictly below editorWidth; with width 300,
                // a line of 250 plus a word of 60 gives 310, so the line is closed at the previous
                // space and the word starts a new segment.
                if (lineBounds.width + currWordBounds.width < AdvancedKeyboardActivity.editorWidth) {
                    if (lineBounds.descent < currWordBounds.descent) lineBounds.descent = currWordBounds.descent;
                    if (lineBounds.ascent < currWordBounds.ascent) lineBounds.ascent = currWordBounds.ascent;
                    lineBounds.width += currWordBounds.width;
                } else {
                    TextBox lb = lineBounds.copy();
                    segmentBounds.add(lb);
                    // lastBreakPos is the index of the previous space, so the closed segment ends
                    // with that space.
                    breakIndices.add(lastBreakPos);
                    lineBounds.ascent = currWordBounds.ascent;
                    lineBounds.width = currWordBounds.width;
                    lineBounds.descent = currWordBounds.descent;
                }
                currWordBounds.ascent = 0;
                currWordBounds.width = 0;
                currWordBounds.descent = 0;
                lastBreakPos = i;
            }
        }
        // Places the word after the last space; that word is detected by a nonzero ascent.
        if (currWordBounds.ascent != 0) {
            if (lineBounds.width + currWordBounds.width < AdvancedKeyboardActivity.editorWidth) {
                if (lineBounds.descent < currWordBounds.descent) lineBounds.descent = currWordBounds.descent;
                if (lineBounds.ascent < currWordBounds.ascent) lineBounds.ascent = currWordBounds.ascent;
                lineBounds.width += currWordBounds.width;
            } else {
                TextBox lb = lineBounds.copy();
                segmentBounds.add(lb);
                breakIndices.add(lastBreakPos);
                lineBounds.ascent = currWordBounds.ascent;
                lineBounds.width = currWordBounds.width;
                lineBounds.descent = currWordBounds.descent;
            }

        }
        // The last segment always ends at the final character index.
        if (lineBounds.width != 0) {
            TextBox lb = lineBounds.copy();
            segmentBounds.add(lb);
            int pos = chars.size() - 1;
            breakIndices.add(pos);
        }
        //Re-set line bounds and compute the real line bounds
        lineBounds.ascent = 0;
        lineBounds.width = 0;
        lineBounds.descent = 0;
        // Segments stack vertically, so their ascents and descents add up while the width is the
        // maximum.
        for (int i = 0; i < segmentBounds.size(); i++) {
            lineBounds.ascent += segmentBounds.get(i).ascent;
            lineBounds.descent += segmentBounds.get(i).descent;
            if (lineBounds.width < segmentBounds.get(i).width) lineBounds.width = segmentBounds.get(i).width;
        }

        // With nothing measured, a placeholder segment of font 0 height and fontScale width is
        // added; for an empty line its break index is -1.
        if (lineBounds.ascent == 0) {
            lineBounds.width = AdvancedKeyboardActivity.fontScale;
            lineBounds.descent = FontInfo.fonts[0].descentFor(fontSize, 1f);
            lineBounds.ascent = FontInfo.fonts[0].ascentFor(fontSize, 1f) - lineBounds.descent;
            TextBox lb = lineBounds.copy();
            segmentBounds.add(lb);
            int pos = chars.size() - 1;
            breakIndices.add(pos);
        }
        return lineBounds.copy();
    }


    /**
     * Always 0, so Paragraph.layout adds nothing for it.
     */
    public float baseline() {
        return 0;
    }


    /**
     * Centering applies only to a single-segment line narrower than editorWidth minus the 15-pixel
     * margin; with editorWidth 400 and width 185, tx grows by (400 - 185 - 15) / 2 = 100.
     */
    public void draw(Canvas g, int tx, Paint pt, int ty, int mode, AdvancedKeyboardActivity activity, boolean highlight) {
        int x0 = 15; // left margin
        if (alignment == 1 && segmentBounds.size() == 1 &&
                lineBounds.width < AdvancedKeyboardActivity.editorWidth - x0)
        {
            tx += (AdvancedKeyboardActivity.editorWidth - lineBounds.width - (float) x0) / 2;
        }
        TextBox tb;
        int x = tx;
        int y;
        tb = segmentBounds.get(0);
        // The baseline starts at the first segment's ascent, not at ty.
        y = (int) tb.ascent;
        int pp = 0;
        for (int i = 0; i < chars.size(); i++) {
            // Moving to a segment adds the old segment's descent plus the new one's ascent to y,
            // and resets x to the margin, not to tx.
            if (i > breakIndices.get(pp)) {
                pp++;
                y += tb.descent;
                if (pp >= segmentBounds.size()) break;
                tb = segmentBounds.get(pp);
                y += (int) tb.ascent;
                x = x0;
            }
            // The reference comparison ties the cursor to this exact list; the cursor is a
            // fontScale-wide vertical line spanning the current segment, and the Paint's stroke
            // width is restored afterward.
            if (chars == AdvancedKeyboardActivity.currentChars && i == AdvancedKeyboardActivity.cursorPosition && highlight){
                pt.setColor(Color.BLACK);
                float saved = pt.getStrokeWidth();
                pt.setStrokeWidth(AdvancedKeyboardActivity.fontScale);
                g.drawLine(x, y + tb.descent, x, y - tb.ascent, pt);
                pt.setStrokeWidth(saved);

            }
            chars.get(i).draw(g, x, pt, y, mode, activity);
            // x advances by each character's width from the last measure.
            x += chars.get(i).bounds.width;

        }
        // A cursor placed past the last character is drawn after the loop at the final x.
        if (chars == AdvancedKeyboardActivity.currentChars && chars.size() == AdvancedKeyboardActivity.cursorPosition && highlight){
            float saved = pt.getStrokeWidth();
            pt.setColor(Color.BLACK);
            pt.setStrokeWidth(AdvancedKeyboardActivity.fontScale);
            g.drawLine(x, y + tb.descent, x, y - tb.ascent, pt);
            pt.setStrokeWidth(saved);
        }
    }

}
