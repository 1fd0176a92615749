/*
 * Help: pages of help images in an ImageSwitcher, stepped through with previous and next.
 */
package com.solvania.shoottheducks;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

/**
 * Acts as the switcher's ViewFactory as well as the click listener for both buttons.
 */
public class HelpScreen extends Activity implements View.OnClickListener, ViewSwitcher.ViewFactory
{
	/**
	 * The array's order is the page order, and page is an index into it.
	 */
	private static final int[] PAGES = {R.drawable.help1, R.drawable.help2, R.drawable.help3};
	private ImageSwitcher imageSwitcher;
	/**
	 * The guards in onClick keep page between 0 and PAGES.length - 1.
	 */
	private int page = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// hide the status bar to show in fullscreen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.help);

		imageSwitcher = (ImageSwitcher) findViewById(R.id.imageSwitcher);
		// The factory must be set before setImageResource, because the switcher shows the image on
		// a view the factory made.
		imageSwitcher.setFactory(this);
		imageSwitcher.setImageResource(PAGES[page]);

		findViewById(R.id.prevButton).setOnClickListener(this);
		findViewById(R.id.nextButton).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		  case R.id.prevButton:
			  // On the first page, previous leaves page at 0.
			  if (page > 0) page--;
			  break;
		  case R.id.nextButton:
			  // On the last page, next leaves page at 2.
			  if (page < PAGES.length - 1) page++;
			  break;
		}
		// Runs on every click, so at either end the same image is set again.
		imageSwitcher.setImageResource(PAGES[page]);
	}

	@Override
	public View makeView() {
		ImageView image = new ImageView(this);
		// Each image fills the switcher.
		image.setLayoutParams(new ImageSwitcher.LayoutParams(ImageSwitcher.LayoutParams.MATCH_PARENT, ImageSwitcher.LayoutParams.MATCH_PARENT));
		return image;
	}
}
