/*
 * Shows the briefing for the level passed in the "level" extra: its description, duck quota and
 * time limit, all read from resource arrays by level index. Pressing continue returns RESULT_OK,
 * which the caller uses to set up the round.
 */
package com.solvania.shoottheducks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class LevelBriefingScreen extends Activity implements View.OnClickListener
{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// hide the status bar to show in fullscreen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.levelbriefing);
		
		// The level is used directly as an index into the resource arrays, so it must be within
		// their bounds.
		int level = getIntent().getIntExtra("level",0);
		
		TextView levelDescription = (TextView) findViewById(R.id.levelText);
		levelDescription.setText(getResources().getStringArray(R.array.levelDescription)[level]);
		
		TextView duckCount = (TextView) findViewById(R.id.duckCount);
		duckCount.setText(getResources().getIntArray(R.array.levelDucks)[level]+"");
		
		TextView duckTimer = (TextView) findViewById(R.id.duckTimer);
		duckTimer.setText(getResources().getIntArray(R.array.levelTime)[level]+"");
		
		Button continueButton = (Button) findViewById(R.id.continueButton);
		continueButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		  case R.id.continueButton:
			  Intent returnIntent = new Intent();
			  // The result needs no data; the caller reacts only to the request code.
			  setResult(Activity.RESULT_OK, returnIntent);
			  finish();
		}
	}
}
