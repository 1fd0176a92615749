/*
 * Draws the level backdrop: a black fill over the whole canvas, then a per-level bitmap stretched
 * to the canvas size. setLevel loads and scales that bitmap and must run before the first
 * drawFrame, because drawFrame draws mBackground with no check. The update and input methods do
 * nothing, and the input methods return false.
 */
package com.solvania.shoottheducks.game.actors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.SensorEvent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.solvania.shoottheducks.R;
import com.solvania.shoottheducks.game.scenes.GameScene;

public class BackgroundActorManager implements ActorManager {
	private Bitmap mBackground;
	private Context mContext;

	private Matrix matrix;
	
	public BackgroundActorManager(Context context) {
		mContext = context;
		matrix = new Matrix();
	}
		
	public void drawFrame(Canvas canvas) {
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		canvas.drawRect(0, 0, GameScene.canvasWidth, GameScene.canvasHeight, paint);				
		
		canvas.drawBitmap(mBackground, matrix, null);			
	}

	public String getName() {
		return "Background";
	}

	public void update(long game_time) {
		
	}
	
	public void setLevel(int level){
		
		// Frees the previous level's bitmap pixels before the next one is decoded.
		if(mBackground != null)
			mBackground.recycle();
		// Relies on the level backgrounds having consecutive resource ids starting at
		// landscape_01, so level 0 gives landscape_01.
		mBackground = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.landscape_01
				+ level);	
		
		// Resetting first keeps scales from compounding across levels. Width and height are scaled
		// separately, so the image fills the canvas without keeping its aspect ratio; an 800x480
		// bitmap on a 400x480 canvas scales by 0.5 and 1.0. The scale uses the canvas size at the
		// time of this call only.
		matrix.reset();
		matrix.postScale(((float)GameScene.canvasWidth)/mBackground.getWidth(),
						 ((float)GameScene.canvasHeight)/mBackground.getHeight());
	}
	
	public void init(Handler handler){
		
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

	public boolean touchEvent(MotionEvent msg) {
		return false;
	}
}
