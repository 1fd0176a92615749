/*
 * Builds the in-game scene: records display size and density in static fields, fills actor slots 0
 * to 4 and routes level, whistle, bomb and aim-mode changes to the actors in those slots. Each
 * method casts a slot to a fixed type, so the slot order set in the constructor must be kept.
 */
package com.solvania.shoottheducks.game.scenes;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.solvania.shoottheducks.game.SceneManager;
import com.solvania.shoottheducks.game.actors.BackgroundActorManager;
import com.solvania.shoottheducks.game.actors.BulletsManager;
import com.solvania.shoottheducks.game.actors.DuckActorManager;
import com.solvania.shoottheducks.game.actors.ExplosionManager;
import com.solvania.shoottheducks.game.actors.TargetManager;
import com.solvania.shoottheducks.game.media.SoundManager;

public class GameScene extends SceneManager {

	public static int canvasWidth;
	public static int canvasHeight;
	public static float density;
	
	public GameScene(Context context, Handler handler, int level) {
		super(context, handler);
		
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		
		// Must be set before the actors are built, since the TargetManager constructor reads
		// canvasWidth and canvasHeight.
		canvasWidth = metrics.widthPixels;
		canvasHeight = metrics.heightPixels;
		density = metrics.density;
		
		// Add Actors
		mActors[0] = new BackgroundActorManager(context);
		mActors[1] = new DuckActorManager(context);
		mActors[2] = new TargetManager(context);
		mActors[3] = new ExplosionManager(context);
		mActors[4] = new BulletsManager(context);
		
		// Level is applied only after all five slots are filled because setLevel casts slots 0, 1,
		// 2 and 4.
		setLevel(level);
		
	}
	
	public void setLevel(int level) {
		((BackgroundActorManager) mActors[0]).setLevel(level);
		((DuckActorManager) mActors[1]).setLevel(level);
		((TargetManager)mActors[2]).setLevel();
		((BulletsManager)mActors[4]).setLevel();
	}

	public void blowWhistle() {
		SoundManager.playSound(SoundManager.WHISTLE,10);
		((DuckActorManager) mActors[1]).blowWhistle();
	}
	
	public void dropBomb() {
		SoundManager.playSound(SoundManager.BOMB,10);
		((ExplosionManager) mActors[3]).dropBomb();
		((DuckActorManager) mActors[1]).dropBomb();
	}

	public void setTarget(boolean touch) {
		((TargetManager)mActors[2]).setTouchMode(touch);
	}


}
