/*
 * Handles touches on the editor's line views and tells taps from drags. ACTION_DOWN records the
 * view and the point. ACTION_MOVE turns mostly vertical motion over 10px into scrolling when the
 * document is taller than the editor, and horizontal motion over 10px into a selection from the
 * down point. ACTION_UP with no drag, on the view that was pressed, selects at the tapped point.
 * Every event is consumed.
 */
package com.evvalio.bengali;

import android.view.MotionEvent;
import android.view.View;

public class EditorTouchListener implements View.OnTouchListener {
	/**
	 * Down point in view coordinates; scrolling moves it along with each step, while selecting
	 * keeps it as the anchor.
	 */
	int downX, downY;
	long downTime;
	EditorLines pressedView;
	/**
	 * Set once a move scrolls or selects, so the following ACTION_UP is not treated as a tap.
	 */
	boolean dragging = false;
	AdvancedKeyboardActivity activity;

	public EditorTouchListener(AdvancedKeyboardActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction()==MotionEvent.ACTION_UP) {
			if (dragging) {
				dragging = false;
				pressedView = null;
			} else if (pressedView!=null && pressedView==v) {
				activity.selectAtPoint(pressedView, event.getX(), event.getY());
				pressedView = null;
			} else {
				pressedView = null;
			}
		}
		// On cancel, a drag in progress gets one last scroll or selection step from the cancel
		// point, using a looser vertical test (|dy| more than half of |dx|), and then the pressed
		// view is dropped.
		if (event.getAction()==MotionEvent.ACTION_CANCEL) {
			if (dragging) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				if (pressedView!=null) {
					int dx = x - downX;
					int dy = y - downY;
					if (Math.abs(dy)>10 && Math.abs(dy)*2>Math.abs(dx) && pressedView.document.totalHeight>AdvancedKeyboardActivity.editorHeight) {
						//SCROLL
						pressedView.scrollOffset -= dy;
						pressedView.invalidate();
						dragging = true;
						downX = x;
						downY = y;
					} else if (Math.abs(dx)>10) {
						//START OR EXTEND SELECTION
						activity.selectRange(downX, downY, x, y);
						dragging = true;
					}
				}
			}
			pressedView = null;
		}
		if (event.getAction()==MotionEvent.ACTION_DOWN) {
			// v must be an EditorLines, or this cast throws ClassCastException.
			pressedView = (EditorLines) v;
			downX = (int) event.getX();
			downY = (int) event.getY();
			downTime = System.currentTimeMillis();
			dragging = false;
		}
		if (event.getAction()==MotionEvent.ACTION_MOVE) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			if (pressedView!=null) {
				int dx = x - downX;
				int dy = y - downY;
				// Example: dx 5 and dy 30 scroll by 30 and reset the down point, so the next delta
				// counts from here; dx 40 and dy 15 select from the original down point to the
				// current one.
				if (Math.abs(dy)>10 && Math.abs(dy)>Math.abs(dx) && pressedView.document.totalHeight>AdvancedKeyboardActivity.editorHeight) {
					//SCROLL
					pressedView.scrollOffset -= dy;
					pressedView.invalidate();
					downX = x;
					downY = y;
					dragging = true;
				} else if (Math.abs(dx)>10) {
					//START OR EXTEND SELECTION
					activity.selectRange(downX, downY, x, y);
					dragging = true;
				}
			}
		}
		// Returning true keeps this view receiving the rest of the gesture.
		return true;

	}
}
