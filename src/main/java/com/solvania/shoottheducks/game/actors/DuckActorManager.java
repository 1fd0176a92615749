/*
 * Spawns, moves, draws and removes up to 30 flying ducks, and reports score and elapsed time to
 * the Handler received in init. update drives each frame: it spawns on a level-dependent interval,
 * faster while a whistle is active, sends a time tick every 30 updates, kills all ducks when a
 * bomb runs out, then steps each duck. A hit or a bomb only sets a duck's nextState to DIE; the
 * duck switches on a later update, falls, and is removed once it drops below the screen.
 */
package com.solvania.shoottheducks.game.actors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.SensorEvent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.solvania.shoottheducks.R;
import com.solvania.shoottheducks.data.GameData;
import com.solvania.shoottheducks.game.media.SoundManager;
import com.solvania.shoottheducks.game.scenes.GameScene;

public class DuckActorManager implements ActorManager {
	public static final int UPDATE_SCORE = 0;
	public static final int UPDATE_TIME = 1;
	
	/**
	 * Refers to the most recently constructed manager.
	 */
	public static DuckActorManager instance;
	
	private class Duck {
		public final static int FLY = 0;
		public final static int DIE = 1;
		

		public int x,y,z;
		private final static int GRAVITY = 4;
		public int state = FLY;
		/**
		 * A kill is requested through nextState, and update copies it into state only when timer %
		 * 3 is 2, so the switch lands within three updates; callers check both fields so a duck is
		 * never scored twice.
		 */
		public int nextState = FLY;
		public int frame = 0;
		public int dx = 0,dy = 0;
		public int speed = 1;
		private int timer = 0;
		
		public void draw(Canvas canvas) {
			int frameOffX = frames[frame].getWidth() / 2;
			int frameOffY = frames[frame].getHeight() / 2;
			
			canvas.save();
			
			// Depth sets the size: z 0 gives 1.0 and z 5 gives 0.5.
			float scale = ((5 - z) / 10f + 0.5f);
			float scaleX = scale;
			// Frames are mirrored horizontally while the duck moves right.
			if (dx>0) scaleX = -scale;
			canvas.translate(x, y);
			canvas.scale(scaleX, scale);
			// A dying duck is turned -90 degrees about the frame's half-size point.
			canvas.rotate((state == Duck.DIE? -90: 0), frameOffX, frameOffY);
			if (frames[frame] != null)
				canvas.drawBitmap(frames[frame], -frameOffX, -frameOffY, null);
			canvas.restore();
		}

		public void update() {
			switch (state) {
				case FLY	: flyState(); break;
				case DIE	: dieState(); break;
			}
			
			if (state != nextState && timer % 3 == 2){
				state = nextState;
			}
			
			timer++;
		}

		private void dieState() {
			// Falls 4 px per update, ignoring dx, until it passes the bottom of the canvas.
			y += GRAVITY;
			
			if (y > GameScene.canvasHeight){
				killDuck(this);
			}
		}

		private void flyState() {
			if (timer % 3 == 2) {
				frame = (frame + 1) % 3;
				// Tick 44 of every 45 also satisfies timer % 3 == 2, so turns are only tried here.
				// Math.round(Math.random()*mLevel) exceeds 2 only when mLevel is at least 3; at
				// level 3 it needs a draw of 2.5 or more, a 1 in 6 chance, and a vertical flip
				// needs a second such draw.
				if (timer % 45 == 44) {
					if (Math.round(Math.random()*mLevel) > 2){
						dx = -dx;
					
						if (Math.round(Math.random()*mLevel) > 2){
							dy = -dy;
						}
					}
				}
			}
			
			x += dx * speed * GameScene.density;
			y += dy;
			
			// A duck spawned at x = -70 or x = canvasWidth starts inside these bounds; moving past
			// them, or rising above y = -80, frees its slot.
			if (x < -70 || x> GameScene.canvasWidth + 100 || y < -80){
				killDuck(this);
			}
		}
	}

	public static Bitmap[] frames = null;
	
	private Context mContext;

	/**
	 * Fixed pool of slots, where null marks a free slot.
	 */
	private Duck[] ducks = new Duck[30];
	
	private int timer = 0;
	private Handler mHandler;

	private int whistleTimeout;

	private int bombTimeout;

	private int mLevel;
	
	private double mDifficulty;

	public DuckActorManager(Context context) {
		mContext = context;
		// Difficulties 0, 1 and 2 give 0.5, 1 and 1.5.
		mDifficulty = (new GameData(mContext).getDifficulty()+1)/2.0;
		instance = this;
	}
	
	/**
	 * Clears every slot, so no duck carries over into the new level.
	 */
	public void setLevel(int level){
		mLevel = level;
		for(int i = 0; i < ducks.length; i++)
			ducks[i] = null;
	}
	
	public void blowWhistle() {
		whistleTimeout = 30;
	}
	
	public void dropBomb() {
		bombTimeout = 30;
	}
	
	/**
	 * Each duck not already dying or marked to die scores 20 and is marked, so a second bomb
	 * cannot score the same duck again.
	 */
	public void killAllDucks() {
		for (int i = 0; i < ducks.length; i++)
			if (ducks[i] != null && ducks[i].state != Duck.DIE && ducks[i].nextState != Duck.DIE){
				updateScore(20);
				ducks[i].nextState = Duck.DIE;
			}
	}

	public void spawnDuck() {
		Duck duck = new Duck();
		
		if (Math.random() > 0.5) {
			duck.x = GameScene.canvasWidth;
			duck.dx = -1;
		} else {
			duck.x = -70;
			duck.dx = 1;
		}

		// dy is 1, 0 or -1 with equal chance; y falls in 50 to 150; z is 0 to 5, with 0 and 5 half
		// as likely as the others after rounding.
		duck.dy = 1 - (int)Math.floor(Math.random() * 3);
		duck.y = (int)Math.round(Math.random() * 100) + 50;
		duck.z = (int)Math.round(Math.random() * 5);
		// Speed steps in threes: at level 2 with mDifficulty 1 the rounded draw is 0, 1 or 2,
		// giving speed 1, 4 or 7.
		duck.speed = (int)Math.round(Math.random() * mLevel * mDifficulty) * 3 + 1;
		
		// If all 30 slots are taken, the new duck is dropped.
		for (int i = 0; i < ducks.length; i++) {
			if (ducks[i] == null) {
				ducks[i] = duck;
				break;
			}
		}
	}
	
	/**
	 * Matches by reference and clears the first slot holding that duck.
	 */
	public void killDuck(Duck duck) {
		for (int i = 0; i < ducks.length; i++) {
			if (ducks[i] == duck) {
				ducks[i] = null;
				break;
			}
		}
	}
	
	public void drawFrame(Canvas canvas) {
		for (int i = 0; i < ducks.length; i++) {
			if (ducks[i] != null) {
				ducks[i].draw(canvas);
			}
		}
	}

	public String getName() {
		return "Ducks";
	}

	public void init(Handler handler) {
		mHandler = handler;
		
		// frames is static, so the three bitmaps are decoded once and shared by every instance.
		if(frames == null){
			frames = new Bitmap[3];
			frames[0] = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.rata1);
			frames[1] = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.rata2);
			frames[2] = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.rata3);
		}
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
		// Integer division lowers the interval by 10 every three levels: levels 0 to 2 give 50
		// updates and levels 3 to 5 give 40.
		int spawnInterval = 50 - (mLevel /3 * 10);
		
		if (timer % spawnInterval == 0 || (whistleTimeout > 0 && timer % 5 == 0))
			spawnDuck();
		

		if (timer % 30 == 29) 
			updateTimer();

		// Checked before the decrement, so after dropBomb sets 30 the ducks are marked on the 30th
		// update.
		if(bombTimeout == 1)
			killAllDucks();
		
		timer++;
		
		if(whistleTimeout > 0)
			whistleTimeout --;

		if (bombTimeout > 0)
			bombTimeout--;
		
		if (Math.random() < 0.01)
			SoundManager.playSound(SoundManager.QUACK,0);
	
		// Ducks step after spawning, so a new duck moves on the update it appears.
		for (int i = 0; i < ducks.length; i++)
			if (ducks[i] != null)
				ducks[i].update();
	}
	
	private void updateTimer(){
		Message msg = mHandler.obtainMessage();
		msg.what = UPDATE_TIME;
		msg.arg1 = 1;
		mHandler.sendMessage(msg);		
	}

	public boolean touchEvent(MotionEvent msg) {
		return false;
	}
	
	public boolean checkTargetCollision() {
		for(int i = 0 ; i < ducks.length; ++i){
			if (ducks[i] != null && ducks[i].state != Duck.DIE && ducks[i].nextState != Duck.DIE){
				// Compares the duck's centre, since draw centres the bitmap on x,y, with the
				// target position. The first live duck within 30 px is hit and scores speed * 10,
				// so at most one duck falls per call.
				if ((float) Math.sqrt(Math.pow(ducks[i].x - TargetManager.x, 2) + Math.pow(ducks[i].y - TargetManager.y, 2)) < 30f) {
					updateScore(ducks[i].speed * 10);
					ducks[i].nextState = Duck.DIE;
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Needs the Handler stored by init; arg1 is 1 as in updateTimer, and arg2 carries the points.
	 */
	private void updateScore(int value){
		Message msg = mHandler.obtainMessage();
		msg.what = UPDATE_SCORE;
		msg.arg1 = 1;
		msg.arg2 = value;
		mHandler.sendMessage(msg);
	}

}
