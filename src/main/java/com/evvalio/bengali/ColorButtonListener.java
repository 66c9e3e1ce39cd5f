package com.evvalio.bengali;

import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

/**
 * The colour dialog's Color tab: puts the palette back into the 8 × 7 grid, as showColorDialog
 * does, so a tap on a cell picks palette index (colorPage 0). The tabs are shown only for the page
 * background, which has no "No Color" cell.
 */
public class ColorButtonListener implements OnClickListener {
	KeyboardActivity activity;

	public ColorButtonListener(KeyboardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.colorPage = 0;
		for (int i = 0; i < activity.keyRows; i++) {
			for (int j = 0; j < activity.keyCols; j++) {
				int index = j + activity.keyCols * i;
				Button bt = activity.colorButtons[i][j];
				if (index == 0) {
					bt.setBackgroundColor(Color.argb(0, 204, 204, 204));
					bt.setText("No\nColor");
				} else if (index == 1) {
					bt.setBackgroundColor(Color.argb(0, 204, 204, 204));
					bt.setText("White");
				} else {
					bt.setBackgroundColor(Color.argb(255,
							ColorPalette.rgbTable[index][0],
							ColorPalette.rgbTable[index][1],
							ColorPalette.rgbTable[index][2]));
				}
			}
		}
		activity.colorButtons[0][0].setVisibility(View.GONE);
	}
}
