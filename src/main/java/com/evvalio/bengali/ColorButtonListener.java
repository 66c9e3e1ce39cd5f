package com.evvalio.bengali;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * The colour dialog's Color tab: shows the palette again in the 8 × 7 grid (colorPage 0), through
 * showColorDialog, so a tap on a cell picks a palette index.
 */
public class ColorButtonListener implements OnClickListener {
	KeyboardActivity activity;

	public ColorButtonListener(KeyboardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.colorDialog.dismiss();
		activity.showColorDialog();
	}
}
