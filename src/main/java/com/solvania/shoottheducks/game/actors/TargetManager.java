/*
 * Moves an aiming crosshair toward a point computed from orientation sensor readings, or lets
 * touch place it directly, and fires when the crosshair overlaps a duck. sensorUpdate calibrates a
 * center on its first reading, then maps the smoothed, capped deviation to a screen destination
 * and steps toward it. update counts down a shot cooldown that gates both sensorUpdate and
 * touchEvent. Position and bitmap are static and shared, and drawFrame needs init to have loaded
 * the bitmap.
 */
package com.solvania.shoottheducks.game.actors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.SensorEvent;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.solvania.shoottheducks.R;
import com.solvania.shoottheducks.game.media.SoundManager;
import com.solvania.shoottheducks.game.scenes.GameScene;

public class TargetManager implements ActorManager {
	private Context mContext;
	public static int x=0, y=0;
	private int destX=0, destY=0;
	public static int timer=0;
	
	/**
	 * Float.MAX_VALUE marks that no reference orientation has been taken yet; setLevel restores it
	 * to force recalibration.
	 */
	private float centerX = Float.MAX_VALUE, centerY=0; 
	private float oldX=0, oldY=0;
	
	public static Bitmap target;
	
	public TargetManager(Context ctx){
		mContext=ctx;
		x = destX = GameScene.canvasWidth/2;
		y = destY = GameScene.canvasHeight/2;
	}

	@Override
	public void drawFrame(Canvas canvas) {
		canvas.drawBitmap(target, x-target.getWidth()/2, y-target.getHeight()/2, null);
	}

	@Override
	public String getName() {
		return "Target";
	}

	@Override
	public void init(Handler handler) {
		target = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.target);
	}

	@Override
	public boolean keyDown(int keyCode, KeyEvent msg) {
		return false;
	}

	@Override
	public boolean keyUp(int keyCode, KeyEvent msg) {
		return false;
	}

	/**
	 * Returns the floored difference folded once by max, e.g. 100 minus 0 with max 180 gives
	 * 100-180 = -80.
	 */
	private int angleDist(float curX, float oldX, int max) {
		int diff = (int) Math.floor(curX - oldX);
	
		if(diff > max/2)
			diff-=max;
		if(diff < -max/2)
			diff+=max;
		
		return diff;
	}
	
	private boolean isTouch;
    
    @Override
	public boolean sensorUpdate(SensorEvent msg) {
    	// ignore sensor input right after a shot
    	if(gunTimeout>20) return false;
    	
    	if(!isTouch){
	    	
	    	// take the first reading as the reference orientation
			if(centerX == Float.MAX_VALUE){
				centerX = msg.values[1];
				centerY = msg.values[2];
				
				oldX=centerX; oldY=centerY;
			}
			
			// deal with erroneous values
			if (angleDist(msg.values[1],oldX,180) > 60) return false;   // deal with spurious values
			if (angleDist(msg.values[2],oldY, 90) > 50) return false;   // deal with spurious values
			
			// add a bit of persistence to reduce jitter
			oldX=(msg.values[1]+oldX*5)/6;
			oldY=(msg.values[2]+oldY*5)/6;
			
    	}
		else { 
			// touch is set
			if(centerX == Float.MAX_VALUE){
				// When calibrated here, oldX and oldY equal the center and this branch never
				// changes them, so dX and dY below are 0 and the destination is the canvas center.
				centerX = GameScene.canvasWidth/2;
				centerY = GameScene.canvasHeight/2;
				
				oldX=centerX; oldY=centerY;
			}
		}
		
		int dX = angleDist(oldX, centerX, 180);  // signed values
		int dY = angleDist(oldY, centerY,  90);
		
		if(Math.abs(dX) > 30) dX=(int) (30*Math.signum(dX));
		if(Math.abs(dY) > 30) dY=(int) (30*Math.signum(dY));

		int cx = GameScene.canvasWidth/2;  // center
		int cy = GameScene.canvasHeight/2; // center
		
		// cx/30 is integer division: with width 800, cx 400 and dX 30 give destX = 400 - 13*30 =
		// 10, which the clamp below raises to 20; positive dX moves left, positive dY moves down.
		destX = cx-(cx/30*dX);
		destY = cy+(cy/30*dY);
		
		// Spring Constant Math
		int inc = (int) Math.sqrt( Math.pow((destX-x),2) + Math.pow((destY-y),2)) / 20;

		x=(int) (x+Math.signum(destX-x)*(inc+1));
		y=(int) (y+Math.signum(destY-y)*(inc+1));
		
		if(x<20)x=20;
		if(y<20)y=20;
		if(x>GameScene.canvasWidth-20)x=GameScene.canvasWidth-20;
		if(y>GameScene.canvasHeight-20)y=GameScene.canvasHeight-20;
		
		return true;
	}

	private int gunTimeout;
	
	@Override
	public void update(long elapsedTime) {
		int oldx=x, oldy=y;
		
		// After a shot this returns early for 25 updates, so no new shot fires; sensorUpdate
		// ignores input for the first 5 of them and touchEvent until the count reaches 0.
		if(gunTimeout > 0 ){
			gunTimeout--;
			return;
		} 
		
		if(BulletsManager.bulletCount>0 && DuckActorManager.instance.checkTargetCollision() ){
				gunTimeout=25;
				Log.w("TargetManager", "BOOM!");
				SoundManager.playSound(SoundManager.GUNSHOT,10);
				x=oldx;y=oldy;
				BulletsManager.bulletCount--;
		}
	}

	@Override
	public boolean touchEvent(MotionEvent event) {
		if(isTouch && gunTimeout==0){
			x = Math.round( event.getX() );
			y = Math.round( event.getY() );
		}
		return true;
	}


	public void setLevel() {
		centerX=Float.MAX_VALUE;
	}

	public void setTouchMode(boolean isTouch) {
		this.isTouch=isTouch;
	}


}
