/*
 * Flashes a white, full-screen overlay for 30 updates after dropBomb. The countdown is the public
 * static timer: update lowers it by one per frame and drawFrame reads it to pick the overlay's
 * alpha. Nothing is drawn once it reaches 0.
 */
package com.solvania.shoottheducks.game.actors;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.SensorEvent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.solvania.shoottheducks.game.scenes.GameScene;

public class ExplosionManager implements ActorManager {

	private Context mContext;
	/**
	 * Static, so every instance shares one countdown.
	 */
	public static int timer = 0;
	public ExplosionManager(Context context) {
		mContext = context;
	}

	public void dropBomb() {
		// Calling this again during a flash restarts the full 30-update countdown.
		timer = 30;
	}

	public void drawFrame(Canvas canvas) {
		if (timer > 0){
			// Timer counts down from 30, so alpha first rises from 50 to 150, then under 20 falls
			// from 240 back to 60.
			Paint paint = new Paint();
			if (timer < 20)
				paint.setARGB(timer*10+50,255,255,255);
			else
				paint.setARGB((30-timer)*10+50,255,255,255);
			
			canvas.drawRect(0,0,GameScene.canvasWidth, GameScene.canvasHeight, paint);
		}
	}

	public String getName() {
		return "Explosion";
	}

	public void init(Handler handler) {
		
	}

	public boolean keyDown(int key_code, KeyEvent msg) {
		return false;
	}

	public boolean keyUp(int key_code, KeyEvent msg) {
		return false;
	}

	public boolean sensorUpdate(SensorEvent msg) {
		return false;
	}

	public void update(long game_time) {
		if(timer > 0 )
			timer--;
		
	}

	public boolean touchEvent(MotionEvent msg) {
		return false;
	}

}
