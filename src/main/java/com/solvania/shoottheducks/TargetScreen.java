/*
 * Offers a choice between touch and tilt aiming, saves the choice through GameData, and returns it
 * to the caller as a boolean "isTouch" extra with RESULT_OK before closing.
 */
package com.solvania.shoottheducks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.solvania.shoottheducks.data.GameData;

public class TargetScreen extends Activity implements View.OnClickListener {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);     
        setContentView(R.layout.target);
        
        Button start = (Button) findViewById(R.id.touchscreenButton);
        start.setOnClickListener(this);
        
        start = (Button) findViewById(R.id.accelerometerButton);
        start.setOnClickListener(this);
	}
	
	public void onClick(View v) { 
		Intent resultIntent = new Intent();
		GameData gameData = new GameData(this);
	    // Views other than the two buttons fall through, leaving the screen open with no result
	    // set.
	    switch (v.getId()) 
	    {
	    	case R.id.touchscreenButton:
	    		gameData.setTargetMode(GameData.TOUCH_TARGET);
	    		// isTouch is true here and false in the accelerometer branch, matching the mode
	    		// saved just above.
	    		resultIntent.putExtra("isTouch", true);
				setResult(RESULT_OK, resultIntent);
				finish();
	    		break;
	    	case R.id.accelerometerButton:
	    		gameData.setTargetMode(GameData.ACCELEROMETER_TARGET);
	    		resultIntent.putExtra("isTouch", false);
				setResult(RESULT_OK, resultIntent);
				finish();
	    		break;
	    }
	 }
}
