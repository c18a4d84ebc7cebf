/*
 * Builds and shows a title-less dialog presenting one promoted app: its image, title, category and
 * description, a cancel button, and three install targets. The image is forced to a square one
 * third of the display height, for example 640×640 on a display 1920 pixels tall. The item is
 * marked as shown only after the dialog is displayed.
 */
package app.promo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import wait.what.bassbooster.R;

public class AppOfTheDayDialog {

	/**
	 * Creates and shows a dialog, so it has to run on the UI thread; AdManager posts it there
	 * after a background download.
	 */
	public static void show(final Activity activity, final AppItem item, final Bitmap bitmap) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.app_of_the_day);

		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		int size = dm.heightPixels / 3;

		ImageView appImageView = (ImageView) dialog.findViewById(R.id.appImageView);
		appImageView.setImageBitmap(bitmap);
		appImageView.getLayoutParams().height = size;
		appImageView.getLayoutParams().width = size;

		((TextView) dialog.findViewById(R.id.appTextView)).setText(item.getTitle());
		((TextView) dialog.findViewById(R.id.categoryTextView)).setText(item.getCategory());
		((TextView) dialog.findViewById(R.id.descriptionTextView)).setText(item.getDescription());

		((Button) dialog.findViewById(R.id.cancelBtn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Shared by the download button, the image and the title, so tapping any of them runs
		// item.onClick and then closes the dialog.
		View.OnClickListener onInstallClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				item.onClick();
				dialog.dismiss();
			}
		};

		((Button) dialog.findViewById(R.id.downloadBtn)).setOnClickListener(onInstallClick);
		((ImageView) dialog.findViewById(R.id.appImageView)).setOnClickListener(onInstallClick);
		((TextView) dialog.findViewById(R.id.appTextView)).setOnClickListener(onInstallClick);

		dialog.show();
		item.markShown();
	}
}
