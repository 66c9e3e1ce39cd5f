package com.evvalio.bengali;

import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import java.util.List;

/**
 * A tap on a cell of the colour grid. The cell's index is its place in the grid, j + gridCols × i.
 * colorTarget decides what it colours: the text (TEXTFG) or its highlight (TEXTBG) of the selected
 * entries, or with no selection of the letter next to the cursor, or the page background (BG).
 */
public class ColorCellListener implements OnClickListener {
	KeyboardActivity activity;

	public ColorCellListener(KeyboardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < activity.gridRows; i++) {
			for (int j = 0; j < activity.gridCols; j++) {
				if (activity.colorButtons[i][j] == v) {
					int index = j + activity.gridCols * i;
					if (activity.colorTarget == KeyboardActivity.ColorTarget.BG) {
						setBackground(index);
					} else {
						setTextColor(index);
					}
					activity.colorDialog.dismiss();
					activity.redrawText(false);
					return;
				}
			}
		}
	}

	/**
	 * Colours the selection, or the letter before the cursor (the first letter when the cursor is
	 * at the start), and makes index the colour for new letters. For TEXTBG, index 0 ("No Color")
	 * clears the highlight. The selection is dropped afterwards, so the new colour shows instead
	 * of the grey selection.
	 */
	void setTextColor(int index) {
		List<FormattedChar> entries = KeyboardActivity.entries;
		int start = activity.cursorPos > 0 ? activity.cursorPos - 1 : 0;
		int end = Math.min(start + 1, entries.size());
		if (activity.hasSelection) {
			start = Math.min(activity.selectionAnchor, activity.cursorPos);
			end = Math.max(activity.selectionAnchor, activity.cursorPos);
		}
		boolean foreground = activity.colorTarget == KeyboardActivity.ColorTarget.TEXTFG;
		for (int k = start; k < end; k++) {
			if (foreground) {
				entries.get(k).textColor = index;
			} else {
				entries.get(k).bgColor = index;
			}
		}
		if (foreground) {
			KeyboardActivity.textColorIndex = index;
		} else {
			KeyboardActivity.bgColorIndex = index;
		}
		activity.hasSelection = false;
		activity.selectMode = false;
		activity.isDragging = false;
		((Button) activity.findViewById(R.id.select))
				.setBackgroundResource(R.drawable.select);
	}

	/**
	 * Sets backgroundIndex to the palette index, or to 56 + index on the Gradient tab, drops any
	 * background image and sets the text view's background as onCreate does. The cursor turns
	 * white on black and black on anything else.
	 */
	void setBackground(int index) {
		KeyboardActivity.backgroundIndex = activity.colorPage == 1 ? 56 + index : index;
		KeyboardActivity.resizedBitmap = null;
		if (KeyboardActivity.backgroundIndex < 56) {
			int bgColor = Color.argb(255,
					ColorPalette.rgbTable[index][0],
					ColorPalette.rgbTable[index][1],
					ColorPalette.rgbTable[index][2]);
			activity.textView.setBackgroundColor(bgColor);
			activity.cursorView.setBackgroundColor(bgColor == Color.BLACK ? Color.WHITE : Color.BLACK);
		} else {
			activity.textView.setBackgroundResource(DrawableIds.drawableIds[index]);
			activity.cursorView.setBackgroundColor(Color.BLACK);
		}
	}
}
