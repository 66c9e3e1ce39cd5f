package com.evvalio.bengali;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * The colour dialog's Image tab: closes the dialog and asks the gallery for a picture. The result
 * comes back to KeyboardActivity.onActivityResult as request 99, which reads the picture's path
 * from the media store's DATA column and loads it as the page background.
 */
public class ImageButtonListener implements OnClickListener {
	KeyboardActivity activity;

	public ImageButtonListener(KeyboardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.colorDialog.dismiss();
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(intent, 99);
	}
}
