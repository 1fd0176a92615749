/*
 * Keeps one process-wide SoundPool and plays short clips by index into sounds, whose slots are
 * named by the constants below. loadSounds must run once with a context before playSound can play
 * anything.
 */
package com.solvania.shoottheducks.game.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.solvania.shoottheducks.R;
import com.solvania.shoottheducks.data.GameData;

public class SoundManager {
	private static SoundPool soundPool;
	private static Context mContext;
	public static final int[] sounds = new int[5];

	public static final int GUNSHOT=0;
	public static final int QUACK=1;
	public static final int CLICK=2;
	public static final int WHISTLE=3;
	public static final int BOMB=4;
    
    static {
    	// Created when the class is first used; allows up to 100 simultaneous streams on the music
    	// stream.
    	soundPool = new SoundPool(100, AudioManager.STREAM_MUSIC, 0);
    }

    public static void loadSounds(Context context){
    	// Loads only on the first call; later calls, even with another context, change nothing.
    	if(mContext==null){
	    	mContext = context;
	    	
	    	sounds[GUNSHOT] = soundPool.load(context, R.raw.gunshot, 1);
	    	sounds[QUACK]   = soundPool.load(context, R.raw.quack, 1);
	    	sounds[WHISTLE] = soundPool.load(context, R.raw.whistle, 1);
	    	sounds[BOMB]    = soundPool.load(context, R.raw.bomb, 1);
    	}
    }
    
    /**
     * Does nothing until loadSounds has run, or while sound is off. Volume follows the music
     * stream's current fraction of its maximum, e.g. 6 of 15 plays at 0.4.
     */
    public static void playSound(int sound, int priority){
    	// Re-reads the sound setting through a new GameData on every call.
    	if(mContext != null && new GameData(mContext).isSound()) {
    		AudioManager audioManager =
                (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    		
    		// Get the volumes:
    		float streamVolumeCurrent = 
    			audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    		float streamVolumeMax = 
    			audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    		
    		// Determine the volume:
    		float volume = streamVolumeCurrent / streamVolumeMax;
    		// No looping and normal rate; play returns 0 when the clip could not be started.
    		int ok = soundPool.play(sounds[sound], volume, volume, priority, 0, 1.0f);
    		if (ok==0)
        		Log.w("SoundManager", "Playing sound "+sound+" failed.");
    		else Log.w("SoundManager", "Playing  "+sound+" @"+volume+" "+priority);
		}
    }
}
