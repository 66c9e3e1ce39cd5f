// SCAFFOLD (build only, never to land): the real class comes with its issue and replaces this file whole.
package com.evvalio.bengali;

import android.view.View;

public class ImageButtonListener implements View.OnClickListener {
	public ImageButtonListener(KeyboardActivity activity) {
	}

	public void onClick(View v) {
	}
}
