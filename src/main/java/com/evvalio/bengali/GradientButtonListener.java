package com.evvalio.bengali;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

/**
 * The colour dialog's Gradient tab: shows the 56 page backgrounds of DrawableIds in the cells of
 * the colour grid, cell index i showing drawableIds[i] (colorPage 1). All 56 cells are shown,
 * including the first, which the palette keeps hidden for the page background.
 */
public class GradientButtonListener implements OnClickListener {
	KeyboardActivity activity;

	public GradientButtonListener(KeyboardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.colorPage = 1;
		for (int i = 0; i < activity.gridRows; i++) {
			for (int j = 0; j < activity.gridCols; j++) {
				int index = j + activity.gridCols * i;
				Button bt = activity.colorButtons[i][j];
				bt.setText("");
				bt.setBackgroundResource(DrawableIds.drawableIds[index]);
			}
		}
		activity.colorButtons[0][0].setVisibility(View.VISIBLE);
	}
}
