/*
 * Shows the remaining ammunition as a row of bullet icons in the bottom-right corner and refills
 * it after a short reload. The count is the public static bulletCount, so other code can read or
 * lower it. Once it reads 0, drawFrame arms a 20-update reload countdown and blinks a Reloading
 * label, and update counts that down and then refills to MAX_BULLET_COUNT.
 */
package com.solvania.shoottheducks.game.actors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.SensorEvent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.solvania.shoottheducks.R;
import com.solvania.shoottheducks.game.scenes.GameScene;

public class BulletsManager implements ActorManager {
	private Context mContext;
	private Bitmap bullet;
	private static final int MAX_BULLET_COUNT = 6;
	public static int bulletCount = MAX_BULLET_COUNT;
	private int timer;
	public Paint reloadPaint = new Paint();
	private int reloadingTimer = 0;

	public BulletsManager(Context context) {
		mContext = context;
		
		reloadPaint.setColor(Color.WHITE);
		reloadPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		reloadPaint.setTextSize(20);
		reloadPaint.setFakeBoldText(true);
	}
	
	public void setLevel(){
		bulletCount = MAX_BULLET_COUNT;
	}
	
	public void drawFrame(Canvas canvas) {
		for (int i = 0; i < bulletCount; i++) {
			// Icons sit 15 px apart starting 140 px left of the right edge, so six bullets span x
			// offsets -140 to -65.
			canvas.drawBitmap(bullet, GameScene.canvasWidth - 140 + i * 15,
					GameScene.canvasHeight - 50, null);
		}
		
		if(bulletCount == 0){
			if(reloadingTimer == 0)
				reloadingTimer = 20;
			// timer advances once per update, so alpha cycles through 0, 51, 102, 153 and 204 and
			// the label blinks.
			reloadPaint.setAlpha((timer%5)*51);
			canvas.drawText("Reloading...", GameScene.canvasWidth-140, 
					GameScene.canvasHeight - 20, reloadPaint);
		}
	}
	
	public String getName() {
		return "Bullet";
	}
	
	public void init(Handler handler) {
		bullet = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bullet);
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
	
	public void update(long timeDelta) {
		timer ++;
		
		// Counts down the reload armed in drawFrame; the refill happens on the update where the
		// countdown reaches 0.
		if(reloadingTimer != 0){
			reloadingTimer--;
			if(reloadingTimer == 0)
				bulletCount = MAX_BULLET_COUNT;
		}
	}
	
	public boolean touchEvent(MotionEvent msg) {
		return false;
	}

}
