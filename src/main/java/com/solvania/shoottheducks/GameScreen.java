/*
 * Runs one level of the duck game. It builds a GameScene and attaches it to the GameView, then
 * shows the level briefing and, if needed, a target-mode chooser. The level's time and duck quota
 * come from resources when the briefing returns. The scene reports progress through GameHandler:
 * message 0 adds ducks and points, message 1 takes seconds off the clock. checkDucks and
 * checkTimer open LevelResultScreen when the quota is met or time runs out. Its answer either
 * restarts the round or submits the score, stores the medal grade and closes the screen.
 */
package com.solvania.shoottheducks;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.solvania.shoottheducks.data.GameData;
import com.solvania.shoottheducks.data.NetworkManager;
import com.solvania.shoottheducks.game.GameView;
import com.solvania.shoottheducks.game.SceneManager;
import com.solvania.shoottheducks.game.actors.DuckActorManager;
import com.solvania.shoottheducks.game.media.SoundManager;
import com.solvania.shoottheducks.game.scenes.GameScene;

public class GameScreen extends Activity implements View.OnClickListener
{
	private SceneManager mSceneManager;
	private GameView.GameThread mGameThread;
	private GameView mGameView;
	private SensorManager mSensorManager;
	private GameData gameData;
	/**
	 * Seconds left in the round; it counts down from totalTimer as type-1 messages arrive.
	 */
	private int timer = 0;
	/**
	 * Ducks counted so far; it is compared with totalCount to detect success.
	 */
	private int count = 0;
	/**
	 * Points from hits; it is kept across restarts and submitted with the time bonus.
	 */
	private int score = 0;
	private int level = 0;
	private int totalCount;
	private int totalTimer;
	
	private TextView mScoreView;
	private TextView mTimerView;
	
	private Button mWhistleButton;
	private Button mBombButton;
	
	/**
	 * Points per second left on the clock when the level is cleared.
	 */
	private final static int BONUS_SECOND = 100;
	/**
	 * Request codes that tell onActivityResult which child screen returned.
	 */
	private final static int MODE_CHOICE = 1;
	private final static int BRIEFING = 2;
	private final static int RESULT = 3;

	/**
	 * Invoked during init giving the Activity a chance to set up its Window
	 * and views.
	 * @param savedInstanceState the saved instance store
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	
		// Turn off the window's title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// hide the status bar to play in fullscreen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Item counts for slot 0 (whistle) and slot 1 (bomb) are read from gameData.
		gameData = new GameData(this);
		
		mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);

		setContentView(R.layout.game);
		
		mGameView = (GameView) findViewById(R.id.gameView);
		
		createGame();
		
				
		mGameThread = mGameView.getThread();			
		// Restores scene state after recreation; with a null bundle this is a first start.
		mSceneManager.onRestoreState(savedInstanceState);

		mScoreView = (TextView) findViewById(R.id.scoreView);
		mTimerView = (TextView) findViewById(R.id.timerView);
		setScoreText();
		setTimerText();
		
		mWhistleButton = (Button) findViewById(R.id.whistleButton);
		mWhistleButton.setOnClickListener(this);
		
		mBombButton = (Button) findViewById(R.id.bombButton);
		mBombButton.setOnClickListener(this);
		
		level = getIntent().getIntExtra("level",0);
		
		// A button whose item count is already zero is hidden from the start.
		if (gameData.getItemCount(GameData.WHISTLE_ITEM) == 0) {
			mWhistleButton.setVisibility(View.INVISIBLE);
		}
		
		if (gameData.getItemCount(GameData.BOMB_ITEM) == 0) {
			mBombButton.setVisibility(View.INVISIBLE);
		}

		Intent subActivity = new Intent(this, LevelBriefingScreen.class);
		subActivity.putExtra("level", getIntent().getIntExtra("level", 0));
		startActivityForResult(subActivity, BRIEFING);
		
		// 0: let the player choose, 1: shoot, 2: touch
		switch (gameData.getTargetMode()) {
		case 0:
			subActivity = new Intent(this, TargetScreen.class);
			startActivityForResult(subActivity, MODE_CHOICE);
			break;
		case GameData.ACCELEROMETER_TARGET:
			((GameScene)mSceneManager).setTarget(false);
			break;
		case GameData.TOUCH_TARGET:
			((GameScene)mSceneManager).setTarget(true);
			break;
		}
		
		SoundManager.loadSounds(this);
	}

	private void createGame() {
		mSceneManager = new GameScene(this,new GameHandler(),level);
		mGameView.setSceneManager(mSceneManager);
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
        switch (requestCode) {
        case MODE_CHOICE:
            if (data != null) {
            	boolean isTouch = data.getBooleanExtra("isTouch",true); 
                ((GameScene)mSceneManager).setTarget(isTouch);
            }
            break;
        case BRIEFING:
        	// The level's time limit and duck quota are read only here, so timer and count hold
        	// their final values once the briefing has been closed.
        	totalTimer = getResources().getIntArray(R.array.levelTime)[level];
        	totalCount = getResources().getIntArray(R.array.levelDucks)[level];
        	timer = totalTimer;
        	count = 0;
            setScoreText();
            setTimerText();
            ((GameScene)mSceneManager).setLevel(level);
        	break;
        case RESULT:
        	
        	// The restart button of the result screen returns RESULT_FIRST_USER; the clock and
        	// duck count start over.
        	if (resultCode == Activity.RESULT_FIRST_USER) {
        		//restart
        		timer = totalTimer;
        		count = 0;
        		setScoreText();
        		setTimerText();
        	} else {
        		// Grade from the seconds left. With totalTimer 60: timer 35 exceeds 30, giving 3;
        		// timer 25 exceeds 20, giving 2; timer 10 gives 1; timer 0 gives 0.
        		int timeBonus = timer;
        		
        		/* Submit the score including the time bonus */
            	NetworkManager netManager = new NetworkManager(this);
            	netManager.addScore(score + timer*BONUS_SECOND);
            	
        		int achieved = 0;
        		if (timeBonus > totalTimer/2) {
        			achieved = 3;
        		} else if (timeBonus > totalTimer/3) {
        			achieved = 2;
        		} else if (timeBonus > 0) {
        			achieved = 1;
        		}
        		
        		// The stored grade only goes up, so replaying a level never lowers it.
        		if (gameData.getLevelStatus(level) < achieved) {
        			gameData.setLevelStatus(level, achieved);
        		}
        		finish();
        	}
        	break;
        default:
            break;
        }
    }
	
	@Override // Activity
	protected void onPause() {
		super.onPause();
		mGameThread.isPaused = true;
		mSensorManager.unregisterListener(mGameView);
	}

	@Override // Activity
	protected void onResume() {
		super.onResume();
		// Uses the first orientation sensor, if there is one, at delay 0 (the fastest rate);
		// onPause unregisters it.
		mGameThread.isPaused = false;
    	if (mSensorManager.getSensorList(Sensor.TYPE_ORIENTATION).size() > 0) {
            Sensor sOrientation = mSensorManager.getSensorList(Sensor.TYPE_ORIENTATION).get(0);
            mSensorManager.registerListener(mGameView, sOrientation, 0);
        }
	}

	@Override // Activity
	protected void onSaveInstanceState(final Bundle icicle) {
		super.onSaveInstanceState(icicle);
		mSceneManager.onSaveState(icicle);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		  case R.id.whistleButton:
			  // This local count shadows the field; the bomb case below assigns the same local, so
			  // neither case changes the duck count.
			  int count = gameData.getItemCount(GameData.WHISTLE_ITEM)-1;
			  gameData.setItemCount(GameData.WHISTLE_ITEM,count);
			  ((GameScene)mSceneManager).blowWhistle();
			  if(count == 0) {
				  mWhistleButton.setVisibility(View.INVISIBLE);
			  }
		     break;
		  case R.id.bombButton:
			  ((GameScene)mSceneManager).dropBomb();
			  count = gameData.getItemCount(GameData.BOMB_ITEM)-1;
			  gameData.setItemCount(GameData.BOMB_ITEM,count);
			  if(count == 0) {
				  mBombButton.setVisibility(View.INVISIBLE);
			  }
		     break;
		}
	}
	
	/**
	 * The round counts as failed only when timer lands exactly on zero.
	 */
	private void checkTimer() {
		if (timer == 0) {
			//we are done with the level and failed
			this.onPause();
			//pop up the failed dialog, and go about your business
			Intent levelResult = new Intent(this, LevelResultScreen.class);
			levelResult.putExtra("failed",true);
			levelResult.putExtra("count",count);
			levelResult.putExtra("score",score);
			startActivityForResult(levelResult, RESULT);
		}
	}
	
	private void checkDucks() {
		if (count == totalCount) {
			//we are done with the level and succeeded
			this.onPause();
			//pop up the result dialog with the time bonus
			Intent levelResult = new Intent(this, LevelResultScreen.class);
			levelResult.putExtra("failed",false);
			// Sends the seconds used and the bonus. With totalTimer 60 and timer 20, that is 40
			// seconds and a bonus of 2000.
			levelResult.putExtra("timer",totalTimer-timer);
			levelResult.putExtra("bonus",timer*BONUS_SECOND);
			levelResult.putExtra("count",count);
			levelResult.putExtra("score",score);
			startActivityForResult(levelResult, RESULT);
		}
	}
	
	/**
	 * Pads to two digits, so 7 shows as "07".
	 */
	private void setTimerText() {
		StringBuffer timerContent = new StringBuffer();
		if (timer < 10) {
			timerContent.append('0');
		}
		timerContent.append(timer);
		mTimerView.setText(timerContent.toString());
	}
	
	private void setScoreText() {
		StringBuffer scoreContent = new StringBuffer();
		if (count < 10) {
			scoreContent.append('0');
		}
		scoreContent.append(count);
		// With count 3 and totalCount 10 this shows "03/10".
		mScoreView.setText(scoreContent.toString()+"/"+totalCount);
	}
	
	/**
	 * Runs on the UI thread, so the scene can update counters and views through messages.
	 */
	private final class GameHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch(msg.what) {
			case DuckActorManager.UPDATE_SCORE:
				count+=msg.arg1;
				score+=msg.arg2;
				checkDucks();
				setScoreText();
				break;
			case DuckActorManager.UPDATE_TIME:
				timer-=msg.arg1;
				checkTimer();
				// A step past zero would show a negative number, so the text is not refreshed
				// then.
				if (timer >= 0) {
					setTimerText();
				}
				break;
			}
		}
	}
}
