/*
 * Sends view clicks to the activity's onSettled and every touch event to its handleTouchSelection.
 */
package com.evvalio.bengali;

import android.view.MotionEvent;
import android.view.View;

public class KeyboardTouchListener implements View.OnClickListener, View.OnTouchListener {
    KeyboardActivity activity;

    public KeyboardTouchListener(KeyboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onSettled();
    }

    @Override
    public boolean onTouch(View v, MotionEvent me) {
        activity.handleTouchSelection(me);
        // Returning false leaves the touch unconsumed, so the view still processes it and can fire
        // the click.
        return false;
    }
}
