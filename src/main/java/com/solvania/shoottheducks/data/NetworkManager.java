package com.solvania.shoottheducks.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;

/** Class designed to communicate binary score information
 * between the client and a server. */

public class NetworkManager {

  public static final String ROOT_URL="http://scores.example/shoottheduck/scorev2.php";

  private static PlayerScore[] cachedScores;
  
  private static char[] _chars = new char[4];
  
  private Context context;
  
  public NetworkManager(Context context) {
  	this.context = context;
  }

  /** Try to add a new score to online service, or
   * keep it locally when offline */
  
  public void addScore(int score) {

  	GameData gameData = new GameData(context);
  	if (hasConnection()) {
    	sendOldScores();
  		sendScore(gameData.getServerId(), System.currentTimeMillis(), score);
  	} else {
  		gameData.saveScore(score,System.currentTimeMillis());
  	}
  	  	
  	//Update local accumulated score
  	gameData.setScore(gameData.getScore()+score);
  }

  /** Clear old scores from queue */
  private void sendOldScores() {
  	GameData gameData = new GameData(context);
  	int id = getId(gameData);
  	long[] scores = gameData.popSavedScores();
  	for (int q=0;q<scores.length/2;q++) {
  		sendScore(id,scores[q*2+1],(int)scores[q*2]);
  	}
  }
  
  /** Get current id or register a new one */
  private int getId(GameData gameData) {
  	int id = gameData.getServerId();
  	if (id == 0) {
  		id = registerPlayer(gameData.getServerName(),gameData.getCountry());
  		gameData.setServerId(id);
  	}
  	return id;
  }
  
  /** Test if we have a valid, non-roaming network connection */
  public boolean hasConnection() {
    ConnectivityManager connectivityManager = (ConnectivityManager) 
      context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
    if (activeNetInfo != null && activeNetInfo.isConnected())
      return !activeNetInfo.isRoaming();
    return false;
  }
  
  /** Register player to server */
  public int registerPlayer(String name, String country) {
  	
  	int id = 0;
  	try {
  		
  		URL url = new URL(ROOT_URL+"?r&n="+URLEncoder.encode(name)+
  				              "&c="+country.toLowerCase());
  		InputStreamReader stream = new InputStreamReader(url.openStream(), Charset.forName("ISO-8859-1"));
  		try {
  			id = readInt(stream);
  		} finally {
  			stream.close();
  		}
  	} catch (MalformedURLException e) {
  		Log.e("error","Registering player",e);
  	} catch (IOException e) {
  		Log.e("error","Registering player",e);
  	}

  	return id;
  }
  
  public boolean renamePlayer(String name) {

  	// Don't try to rename if no connection
  	if (!hasConnection()) return false;
  	
  	// Save new name pre-emptively
  	GameData gameData = new GameData(context);
  	gameData.setServerName(name);
  	
  	// Try to change the name using the local id
  	int id = getId(gameData);

  	try {
  		URL url = new URL(ROOT_URL+"?rn&n="+URLEncoder.encode(name)+
  				              "&p="+id);
  		InputStreamReader stream = new InputStreamReader(url.openStream());
  		stream.close();
  		return true;
  	} catch (MalformedURLException e) {
  		Log.e("error","Renaming player",e);
  	} catch (IOException e) {
  		Log.e("error","Renaming player",e);
  	}
  	return false;
  }

  // Helper function that does the network
  // leg of sending score information.
  private void sendScore(int id, long timestamp, int score) {
  	
  	try {
  		URL url = new URL(ROOT_URL+"?s&t="+timestamp+"&v="+score+"&p="+id);
  		InputStreamReader reader = new InputStreamReader(url.openStream());
  		reader.close();
  	} catch (MalformedURLException e) {
  		Log.e("error","Sending score",e);
  	} catch (IOException e) {
  		Log.e("error","Sending score",e);
  		// Keep the score queued for the next time online
  		new GameData(context).saveScore(score, timestamp);
  	}
  }
  
  public PlayerScore[] getScores() {
  	return getScores("");
  }
  
  public PlayerScore[] getScores(String arguments) {
   	synchronized (ROOT_URL) {
  	   	// Check connection availability
  	   	if (!hasConnection()) return null;
  	    	  	
  	   	// Check for pending score data
  	    sendOldScores();
  	    
  	    // Now really get the score data
  	  	try {
  	  		URL url = new URL(ROOT_URL+arguments);
  	  		InputStreamReader stream = new InputStreamReader(url.openStream(), Charset.forName("ISO-8859-1"));
  	  		int num = readInt(stream);
  	  		Log.w("debug","Players "+num);
  	  		if (num < 0)
  	  			throw new IOException("Invalid player count "+num);
  	  		cachedScores = null;
  	  		System.gc();
  	  		ArrayList<PlayerScore> scores = new ArrayList<PlayerScore>();
  	  		for (int q=0;q<num;q++) {
  	  			PlayerScore playerScore = new PlayerScore();
  	  			playerScore.readFromStream(stream);
  	  			playerScore.rank = q+1;
  	  			scores.add(playerScore);
  	  		}
  	  		cachedScores = scores.toArray(new PlayerScore[scores.size()]);
  	  		stream.close();
  	  		return cachedScores;
  	  	} catch (MalformedURLException e) {
  	  		Log.e("error","Sending score",e);
  	  	} catch (IOException e) {
  	  		Log.e("error","Sending score",e);
  	  	}
  	  	return null;
  	}
      
  }       
  
  /** Read 16-bit integer from connection */
  public static int readShort(InputStreamReader reader) throws IOException {
  	int high = reader.read();
  	int low = reader.read();
  	if (high < 0 || low < 0)
  		throw new EOFException();
  	return ((high&0xff)<<8) | (low&0xff);
  }

  /** Read 32-bit integer from connection */
  public static int readInt(InputStreamReader reader) throws IOException {
  	int off = 0;
  	while (off < _chars.length) {
  		int n = reader.read(_chars, off, _chars.length - off);
  		if (n < 0)
  			throw new EOFException();
  		off += n;
  	}
  	return ((_chars[0]&0xff)<<24)|((_chars[1]&0xff)<<16)|((_chars[2]&0xff)<<8)|((_chars[3]&0xff));
  }
  
}
