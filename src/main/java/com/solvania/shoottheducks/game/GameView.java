package com.solvania.shoottheducks.game;

import android.content.Context;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Hosts the game loop thread and forwards key, touch and sensor input to the scene manager, which
 * must be set before the surface is created or any input arrives.
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback, SensorEventListener{
	public class GameThread extends Thread {
		/** Handle to the surface manager object we interact with */
		private SurfaceHolder mSurfaceHolder;

		// Cleared from the UI thread and read by the loop; true from the start, so a stop that
		// comes before run reaches the loop is not undone
		private volatile boolean mRun = true;
		
		public volatile boolean isPaused = false;

		private long mLastTime = 0;
		private int fps = 20;

     	public GameThread(SurfaceHolder surfaceHolder, Context context) {
			mSurfaceHolder = surfaceHolder;
		}

		/**
		 * Initializes the scene, then runs the draw/update loop at a fixed frame rate.
		 */
		@Override
		public void run() {
			mSceneManager.onInit();
			mLastTime = System.currentTimeMillis();

			Canvas c;
			
			// At 20 fps this gives a 50 ms frame budget; a non-positive fps disables the sleep and
			// the loop runs as fast as drawing allows.
			int frameDelay = fps > 0 ? 1000 / fps : -1;
			
			while (mRun) {
				// While paused the loop polls every 300 ms without drawing or updating, so no time
				// advances for the scene.
				if(isPaused){
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mLastTime = System.currentTimeMillis();
					continue;
				}
				c = mSurfaceHolder.lockCanvas();
				mSceneManager.onDrawFrame(c);
				mSurfaceHolder.unlockCanvasAndPost(c);
				
				if(frameDelay > 0){
					// Sleeps only for what is left of the budget; a frame that took 70 ms against
					// 50 gets no sleep and no catch-up.
					long delay = frameDelay - (System.currentTimeMillis() - mLastTime);
					if(delay > 0)
						try {
							Thread.sleep(delay);
						} catch (InterruptedException e) {
							// ignore
						}
				}
				
				// The delta passed includes the sleep, so it is roughly the whole frame time,
				// about 50 ms at 20 fps.
				mSceneManager.onUpdate(System.currentTimeMillis() - mLastTime);
				
				mLastTime = System.currentTimeMillis();
			}
		}

		/* Callback invoked when the surface dimensions change. */
		public void setSurfaceSize(int width, int height) {
			// synchronized to make sure these all change atomically
			synchronized (mSurfaceHolder) {
				mCanvasWidth = width;
				mCanvasHeight = height;
			}
		}

	}

	private int mCanvasHeight = 1;
	private int mCanvasWidth = 1;
	private Context mContext;

	/** The thread that actually draws the animation */
	private GameThread thread;
	
	private SurfaceHolder mHolder;

	private SceneManager mSceneManager;

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		
		setKeepScreenOn(true);
		
		mHolder = getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_HARDWARE);
		
		setFocusable(true);
	}

	/**
	 * Created lazily; surfaceDestroyed clears the field so the next surface gets a fresh thread,
	 * since a finished Thread cannot be started again.
	 */
	public GameThread getThread() {
		if (thread == null)
			thread = new GameThread(mHolder, mContext);
		return thread;
	}

	public void setSceneManager(SceneManager controller) {
		mSceneManager = controller;
	}
	
	public SceneManager getSceneManager(){
		return mSceneManager;
	}

	/** Handle a keypress */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		return mSceneManager.onKeyDown(keyCode, msg);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		return mSceneManager.onKeyUp(keyCode, msg);
	}

	/** Handle touch events */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		return mSceneManager.onTouchEvent(event);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/** Handle sensor changes */
	@Override
	public void onSensorChanged(SensorEvent sensor) {
		mSceneManager.onSensorUpdate(sensor);
	}

	/** Pause the game loop while the window has no focus */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// Focus loss only pauses the loop; the thread and surface stay alive.
		if (hasWindowFocus) {
			getThread().isPaused = false;
		} else {
			getThread().isPaused = true;
		}
		
	}

	/**
	 * Callback invoked when the surface dimensions change.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		getThread().setSurfaceSize(width, height);
	}

	/*
	 * Callback invoked when the Surface has been created and is ready to be
	 * used.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// start the thread here so that we don't busy-wait in run()
		// waiting for the surface to be created
		if (!getThread().isAlive()) {
			thread.start();
		}
	}

	/*
	 * Callback invoked when the Surface has been destroyed and must no longer
	 * be touched. WARNING: after this method returns, the Surface/Canvas must
	 * never be touched again!
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// we have to tell thread to shut down & wait for it to finish, or else
		// it might touch the Surface after we return and explode
		boolean retry = true;
		// The loop sees the flag at its next check, so join waits for at most one more frame or
		// pause sleep.
		getThread().mRun = false;
		// Interrupts are swallowed and the join retried, because returning while the thread still
		// draws would touch a destroyed surface.
		while (retry) {
			try {
				thread.join();
				retry = false;
			} catch (InterruptedException e) {
				// we will try it again and again...
			}
		}
		thread = null;
	}
}
