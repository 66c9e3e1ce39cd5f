/*
 * A view that paints a Paragraph line by line over an optional background bitmap, shifted up by
 * scrollOffset. drawContent clamps scrollOffset to the document, then for each TextLine measures
 * it, stores its ascent in tag, draws it at x 5 and moves the canvas down past it. onDraw calls
 * drawContent in view-only mode and discards any exception, so a failure part way leaves only what
 * was already drawn.
 */
package com.evvalio.bengali;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class EditorLines  extends View {
    public Paragraph document;
    public int scrollOffset;

    public int cursorPosition;

    Paint paint;

    public EditorLines(Context context) {
        super(context);
        this.scrollOffset = 0;
        this.cursorPosition = 0;
        paint = new Paint();
    }

    public EditorLines(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.scrollOffset = 0;
        this.cursorPosition = 0;
        paint = new Paint();
    }

    public EditorLines(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.scrollOffset = 0;
        this.cursorPosition = 0;
        paint = new Paint();
    }

    public boolean modified = false;
    public AdvancedKeyboardActivity activity;
    public Bitmap background = null;

    public void drawContent(Canvas myCanvas, boolean viewOnly) {


    	if (background != null) myCanvas.drawBitmap(background, 0, 0, null);
        // Caps the offset so the last page fills the editor: totalHeight 1200 with editorHeight
        // 800 caps it at 400. A document shorter than the editor gives a negative cap, which the
        // next line raises to 0.
        if (scrollOffset+AdvancedKeyboardActivity.editorHeight > document.totalHeight) {
            scrollOffset = document.totalHeight - AdvancedKeyboardActivity.editorHeight;
        }
        if (scrollOffset < 0) scrollOffset = 0;
        // The background is drawn before this translate, so it stays fixed while the text scrolls.
        myCanvas.translate(0, - scrollOffset);

        int height;

        for (int i = 0; i < document.lines.size(); ++i) {
            // Half of each line's baseline spacing goes above the line and the other half below
            // it, after its ascent plus descent.
            myCanvas.translate(0, ((float)document.lines.get(i).baseline()/2));

            TextLine line = document.lines.get(i);


            TextBox result = line.measure(paint, activity);
            // tag keeps the measured ascent in whole pixels, truncated.
            line.tag = (int)result.ascent ;

                height = (int)(result.ascent + result.descent);

                line.draw(myCanvas, 5, paint, (int)result.ascent , height, activity, viewOnly);

                myCanvas.translate(0, (int)(line.baseline()/2.0F + (result.ascent + result.descent)));
        }
    }

    @Override
    protected void onDraw(Canvas myCanvas) {
        super.onDraw(myCanvas);
        try {
            drawContent(myCanvas, true);
        } catch (Exception e) { }
    }



}
