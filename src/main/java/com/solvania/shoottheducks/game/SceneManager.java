/*
 * Passes each game-loop and input callback on to the actors in mActors, in array order. GameView's
 * thread calls onInit once, then onDrawFrame and onUpdate each frame, and its key, touch and
 * sensor callbacks arrive here; every actor gets the same Handler.
 */
package com.solvania.shoottheducks.game;

import android.content.Context;
import android.graphics.Canvas;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.solvania.shoottheducks.game.actors.ActorManager;

public class SceneManager {
	protected Handler mHandler;
	/**
	 * Slots are read from index 0 and every loop stops at the first null, so actors must be packed
	 * from the start; an actor stored after a gap is never reached. Array order is also draw
	 * order, so later actors paint over earlier ones.
	 */
	protected ActorManager[] mActors = new ActorManager[20];
	protected Context mContext;
	
    public SceneManager(Context context, Handler handler) {
    	mContext = context;
    	mHandler = handler;    	
    }
    
    public void onSaveState(Bundle map){
    }
    
    public void onRestoreState(Bundle savedState){
    	
    }
	
	public void onInit(){
		for (ActorManager actor : mActors) {
			if(actor == null)
				break;
			actor.init(mHandler);
		}
	}
	
	public void onDrawFrame(Canvas canvas){
		for (ActorManager actor : mActors) {
			if(actor == null)
				break;			
			actor.drawFrame(canvas);
		}
	}
	
	public void onUpdate(long time){
		for (ActorManager actor : mActors) {
			if(actor == null)
				break;			
			actor.update(time);
		}
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent msg){
		for (ActorManager actor : mActors) {
			if(actor == null)
				break;			
			actor.keyUp(keyCode, msg);
		}
		// Returns true whatever the actors return, so the event always counts as handled.
		return true;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent msg){
		for (ActorManager actor : mActors) {
			if(actor == null)
				break;			
			actor.keyDown(keyCode, msg);
		}
		return true;
	}
	
	public boolean onTouchEvent(MotionEvent msg){
		for (ActorManager actor : mActors) {
			if(actor == null)
				break;			
			actor.touchEvent(msg);
		}
		
		return true;
	}
	
	public boolean onSensorUpdate(SensorEvent sensor){
		for (ActorManager actor : mActors) {
			if(actor == null)
				break;			
			actor.sensorUpdate(sensor);
		}
		
		return true;
	}
}
