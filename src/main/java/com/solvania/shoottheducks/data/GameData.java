/*
 * Keeps the game's saved state in one private preferences file: level status, item counts, score,
 * difficulty, target mode, server id and name, and the sound flag, each under its own key with a
 * default for unset values. Every setter opens an editor and commits straight away, so the value
 * is written before the call returns. saveScore and popSavedScores together form a queue of score
 * and time pairs packed into a single string. getCountry turns the last known location into a
 * country code.
 */
package com.solvania.shoottheducks.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

public class GameData {
	/**
	 * Item ids become part of the key "item"+id used by getItemCount and setItemCount.
	 */
	public static final int DOG_ITEM = 2;
	public static final int BOMB_ITEM = 1;
	public static final int WHISTLE_ITEM = 0;
	private SharedPreferences preferences;
	private Context context;
	
	/**
	 * getTargetMode returns 0 when nothing is stored, which matches neither of these constants.
	 */
	public static final int ACCELEROMETER_TARGET = 1;
	public static final int TOUCH_TARGET = 2;
	
	/* Saves game data into preferences */
	
	public GameData(Context context) {
		this.context = context;
		// Every instance opens the file under the same name, so separate instances read each
		// other's writes.
		preferences = context.getSharedPreferences("ShootTheDucks", Context.MODE_PRIVATE);
	}
	
	/** Get the status of a certain level */
	public int getLevelStatus(int level) {
		// A level with nothing saved reads as status 0.
		return preferences.getInt("map"+level,0);
	}

	public void setLevelStatus(int level, int status) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("map"+level, status);
		editor.commit();
	}

	public int getItemCount(int item) {
		return preferences.getInt("item"+item,0);
	}

	public void setItemCount(int item, int count) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("item"+item, count);
		editor.commit();
	}

	public int getScore() {
		return preferences.getInt("score",0);
	}

	public void setScore(int score) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("score", score);
		editor.commit();
	}

	public int getDifficulty() {
		// Difficulty reads as 1 until something is stored.
		return preferences.getInt("difficulty",1);
	}

	public void setDifficulty(int difficulty) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("difficulty", difficulty);
		editor.commit();
	}

	public int getTargetMode() {
		return preferences.getInt("target",0);
	}

	public void setTargetMode(int target) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("target", target);
		editor.commit();
	}



	public int getServerId() {
		return preferences.getInt("serverid",0);
	}

	public void setServerId(int id) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("serverid", id);
		editor.commit();
	}

	public String getServerName() {
		return preferences.getString("servername","Unnamed Hunter");
	}

	public void setServerName(String name) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("servername", name);
		editor.commit();
	}




	public boolean isSound() {
		return preferences.getBoolean("sound", true);
	}

	public void setSound(boolean sound) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("sound", sound);
		editor.commit();
	}

	
	/** Erase all saved preferences */
	public void eraseSaved() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.commit();
	}
	
	/** Return user country ISO 3166-1 code */
	public String getCountry() {
		
		LocationManager locator = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		// A GPS fix is preferred, and the network provider is asked only when GPS has no last
		// location.
		Location location = locator.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location==null)
			location = locator.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location!=null) {
			List<Address> addresses = null;
			try {
				// An IOException leaves addresses null, so the method falls through to the "US"
				// default.
				addresses = new Geocoder(context).getFromLocation(location.getLatitude(),location.getLongitude(),1);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (addresses!=null&&addresses.size()>0) {
				Address address = addresses.get(0);
				return address.getCountryCode();
			}
		}
		
		/* We use United States as 
		 * unknown country placeholder */
		return "US";
	}

	/** Save current score locally during game */
	public void saveScore(int score, long time) {

		// New entries are appended to whatever is already queued.
		String oldScore = preferences.getString("oldScores", "");
		// Each pair uses 8 chars. Score 5 becomes 0,0,0,5. A score of -5 is sign-extended to long,
		// becomes 0xffff three times and then 0xfffb, and reads back as -5.
		StringWriter writer = new StringWriter();
		// Score, then time, each as four 16-bit chars, high part first
		for (long value : new long[] {score, time})
			for (int shift = 48; shift >= 0; shift -= 16)
				writer.write((int)(value >>> shift) & 0xffff);
		
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("oldScores", oldScore+writer.toString());
		editor.commit();
	}
	
	/** Load offline saved scores and clear cache */
	public long[] popSavedScores() {
		String oldScore = preferences.getString("oldScores", "");
		// The string is split into entries of 8 chars, and each entry fills two slots: score at
		// the even index, time at the odd one. A 16-char string gives 2 entries and an array of 4,
		// and any chars past a multiple of 8 are dropped.
		long[] scores = new long[2*(oldScore.length()/8)];
		StringReader reader = new StringReader(oldScore);
		for (int q=0;q<scores.length/2;q++) {
		  // Joins four 16-bit chars, highest first, which reverses the write loop in saveScore.
		  try {	scores[q*2]   = ((long)reader.read()<<48)|((long)reader.read()<<32)|(
						 (long)reader.read()<<16)|( reader.read());
	      scores[q*2+1] = ((long)reader.read()<<48)|((long)reader.read()<<32)|(
									 (long)reader.read()<<16)|( reader.read());
		  } catch (IOException ie) { }
		}  
		reader.close();
		
		SharedPreferences.Editor editor = preferences.edit();
		// The queue is emptied once it has been read, so each entry is returned only one time.
		editor.putString("oldScores", "");
		editor.commit();
		
		return scores;
	}
	
}
