// SCAFFOLD (build only, never to land): the real class comes with its issue and replaces this file whole.
package com.evvalio.bengali;

import android.view.View;

public class ColorButtonListener implements View.OnClickListener {
	public ColorButtonListener(KeyboardActivity activity) {
	}

	public void onClick(View v) {
	}
}
