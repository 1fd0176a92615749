/*
 * Shows the end-of-level summary. It picks the failed or complete layout from the "failed" extra
 * and fills in ducks, points and, on success, the time and bonus. The chosen button is reported
 * back through the activity result.
 */
package com.solvania.shoottheducks;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class LevelResultScreen extends Activity implements View.OnClickListener
{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// hide the status bar to show in fullscreen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// If the extra is missing, the level counts as failed.
		boolean isSuccess = !getIntent().getBooleanExtra("failed",true);
		
		if (!isSuccess) {
			setContentView(R.layout.levelfailed);
		} else {
			setContentView(R.layout.levelcomplete);
		}
		
		TextView duckCount = (TextView) findViewById(R.id.duckCount);
		duckCount.setText(getIntent().getIntExtra("count",0)+"");
		
		TextView duckPoints = (TextView) findViewById(R.id.duckPoints);
		duckPoints.setText(getIntent().getIntExtra("score",0)+"");

		Button continueButton = (Button) findViewById(R.id.continueButton);
		continueButton.setOnClickListener(this);
		
		// Only the failed layout has a restart button, and only the complete layout has the bonus
		// fields.
		if (!isSuccess) {
			Button restartButton = (Button) findViewById(R.id.startButton);
			restartButton.setOnClickListener(this);
		} else {
			TextView timerCount = (TextView) findViewById(R.id.bonusCount);
			timerCount.setText(getIntent().getIntExtra("timer",0)+"");
			
			TextView timerPoints = (TextView) findViewById(R.id.bonusPoints);
			timerPoints.setText(getIntent().getIntExtra("bonus",0)+"");
		}
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		  case R.id.startButton:
			  // RESULT_FIRST_USER tells the caller to restart the round.
			  setResult(Activity.RESULT_FIRST_USER);
			  finish();
			  break;
		  case R.id.continueButton:
			  // No result is set here, so the caller receives the default RESULT_CANCELED, which
			  // GameScreen treats as the end of the level.
			  finish();
			  break;
		}
	}
}
