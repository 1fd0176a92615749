/*
 * Credits: the game's name and its maker's logo; startButton closes the screen.
 */
package com.solvania.shoottheducks;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class AboutScreen extends Activity implements View.OnClickListener
{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// hide the status bar to show in fullscreen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.about);
		findViewById(R.id.startButton).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		  case R.id.startButton:
			  finish();
			  break;
		}
	}
}
