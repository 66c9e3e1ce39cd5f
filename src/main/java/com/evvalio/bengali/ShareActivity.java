package com.evvalio.bengali;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;

/**
 * Shows the image of the text that KeyboardActivity.shareImage rendered and shares its PNG with
 * another app, through the system chooser. shareImage sets the three static fields before it
 * starts this screen.
 */
public class ShareActivity extends Activity {

	/**
	 * The rendered text; saveImage also sets it.
	 */
	public static Bitmap bitmap;
	/**
	 * The PNG written from bitmap under samplepub/images; this file is what is shared.
	 */
	public static File imageFile;
	/**
	 * True when the user chose the Whatsapp size: bitmap and imageFile were then rendered at least
	 * 2/5 as high as wide, so nothing here needs to change for it.
	 */
	public static boolean resize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		Button share = new Button(this);
		share.setText("Share");
		share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/png");
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
				startActivity(Intent.createChooser(intent, "Share image using"));
			}
		});
		layout.addView(share, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// The image keeps its shape and is scaled to fit the space below the button.
		ImageView image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setImageBitmap(bitmap);
		layout.addView(image, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

		setContentView(layout);
	}
}
