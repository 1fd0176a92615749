/*
 * Contract for one layer of the scene: SceneManager calls init once with the shared Handler, then
 * drawFrame and update every frame, and passes on each key, touch and sensor event while ignoring
 * the boolean results.
 */
package com.solvania.shoottheducks.game.actors;

import android.graphics.Canvas;
import android.hardware.SensorEvent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;

public interface ActorManager {
	public void init(Handler handler);
	public void drawFrame(Canvas canvas);
	public void update(long timeDelta);
	public boolean touchEvent(MotionEvent msg);
	public boolean keyDown(int keyCode, KeyEvent msg);
	public boolean keyUp(int keyCode, KeyEvent msg);
	public boolean sensorUpdate(SensorEvent msg);
	public String getName();

}
