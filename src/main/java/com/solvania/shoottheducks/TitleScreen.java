/*
 * Shows the full-screen title menu, sends each of its four buttons to another screen, and plays
 * looping title music while the screen is visible. onCreate points every button at this activity's
 * onClick and loads the game sounds. onResume and onPause both call titleSound, which toggles the
 * player, so with sound enabled the music starts on resume and pauses on pause. onDestroy frees
 * the player.
 */
package com.solvania.shoottheducks;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.solvania.shoottheducks.data.GameData;
import com.solvania.shoottheducks.game.media.SoundManager;

/* Title screen */
public class TitleScreen extends Activity implements OnClickListener {

	private static final String SHOOT_THE_DUCK = "Shoottheduck";
	private MediaPlayer titleMusic;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The window feature has to be requested before setContentView, since Android refuses
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.title);
		
		// All four buttons share this one listener, and onClick tells them apart by view id.
		Button button = (Button)findViewById(R.id.playButton);
		button.setOnClickListener(this);

		button = (Button)findViewById(R.id.optionsButton);
		button.setOnClickListener(this);

		button = (Button)findViewById(R.id.helpButton);
		button.setOnClickListener(this);

		button = (Button)findViewById(R.id.creditsButton);
		button.setOnClickListener(this);

		// Load sounds
		SoundManager.loadSounds(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
			case R.id.playButton: // Go to map, fresh start
				intent = new Intent(this, MapScreen.class);					
				// Level 0 and score 0 make the map screen begin a new game rather than continue
				// one.
				intent.putExtra("level", 0);
				intent.putExtra("score", 0);
			break;
			
			case R.id.optionsButton:
				intent = new Intent(this, OptionsScreen.class);
			  break;

			case R.id.helpButton:
				intent = new Intent(this, HelpScreen.class);
		  break;

			case R.id.creditsButton:
				intent = new Intent(this, AboutScreen.class);
		  break;
		
		}

		startActivity(intent);

	}

	/**
	 * Flips the current state instead of setting one: a playing player is paused, anything else is
	 * started. The player is built once and reused, and if creation fails the call returns
	 * silently and the next call tries again.
	 */
	protected void titleSound() {
		// The setting is read on every call, so a change made in the options screen applies on the
		// next resume.
		if (!new GameData(this).isSound()) return;
		if (titleMusic == null) {
			titleMusic = MediaPlayer.create(this,R.raw.title);
			if (titleMusic != null)
				titleMusic.setLooping(true);
			else
				return;
		}
		
		if (titleMusic.isPlaying())
			titleMusic.pause();
		else
			titleMusic.start();
			
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		titleSound();
	}

	@Override
	protected void onPause() {
		super.onPause();
		titleSound();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The player is still null here if sound was off the whole time or creation failed.
		if (titleMusic != null)
			titleMusic.release();
	}



}
