/*
 * A ScrollView whose scrolling can be switched off: while disabled it neither accepts the touch
 * that starts a gesture nor intercepts touches meant for its children. Every finger lift asks the
 * activity field to schedule a cursor update, so that field must be set before the first touch
 * arrives.
 */
package com.evvalio.bengali;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
    /**
     * Never set in this class; onTouchEvent dereferences it on each ACTION_UP.
     */
    KeyboardActivity activity;

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context) {
        super(context);
    }

    private boolean scrollingEnabled = true;

    public void setScrollingEnabled(boolean scrollingEnabled) {
        this.scrollingEnabled = scrollingEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Runs before the switch, so the cursor update is requested even while scrolling is
        // disabled.
        if (ev.getAction() == MotionEvent.ACTION_UP)
            activity.scheduleCursorUpdate();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // if we can scroll pass the event to the superclass
                return scrollingEnabled ? super.onTouchEvent(ev) : false;
            default:
                return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Don't do anything with intercepted touch events if
        // we are not scrolling
        if (!scrollingEnabled) {
            return false;
        }

        return super.onInterceptTouchEvent(ev);
    }
}
