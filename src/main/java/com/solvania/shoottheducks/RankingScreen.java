/*
 * Shows an online leaderboard in three tabs (all players, the player's country, the last seven
 * days) that share one list view. Picking a tab shows a progress dialog, fetches scores through
 * NetworkManager with a query string chosen by tab, binds them to ScoreAdapter and scrolls to the
 * player's own row. ScoreAdapter reads the activity's scores, isWeekly and selected fields, so
 * onTabChanged sets them before it attaches the adapter. Country flags are downloaded on demand
 * and kept in a map for the activity's life. With no connection, an alert closes the screen.
 */
package com.solvania.shoottheducks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.solvania.shoottheducks.data.GameData;
import com.solvania.shoottheducks.data.NetworkManager;
import com.solvania.shoottheducks.data.PlayerScore;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

public class RankingScreen extends Activity implements View.OnClickListener, TabHost.OnTabChangeListener {
	private TabHost tabs;
	private GameData gameData;
	/**
	 * Set by each fetch in onTabChanged and null when that fetch fails; ScoreAdapter reads it by
	 * row position.
	 */
	public PlayerScore[] scores;
	/**
	 * Index of the player's own row, used to scroll the list; it keeps its previous value when the
	 * player is absent from the fetched scores.
	 */
	private int selected;
	/**
	 * Set per tab so ScoreAdapter shows last-week points instead of the total score.
	 */
	public boolean isWeekly = false;
	private Handler handler = new Handler();
	/**
	 * Flag bitmaps keyed by country code, so a country whose download succeeded is not fetched
	 * again while this activity lives.
	 */
	private HashMap<String, Bitmap> cachedFlags = new HashMap<String, Bitmap>();
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);     
        setContentView(R.layout.rankings);
        
        tabs = (TabHost) findViewById(R.id.ranksTabHost); 
        tabs.setOnTabChangedListener(this);
        tabs.setup();

        TabHost.TabSpec tab = tabs.newTabSpec("Overall");
        tab.setIndicator("Global Ranking", getResources().getDrawable(R.drawable.rank_icon));
        // All three tabs point at the same content view; only the fetched data differs between
        // them.
        tab.setContent(android.R.id.tabcontent);
        tabs.addTab(tab);
        
        tab = tabs.newTabSpec("Regional");
        tab.setIndicator("Your Country", getResources().getDrawable(R.drawable.rank_icon));
        tab.setContent(android.R.id.tabcontent);
        tabs.addTab(tab);
        
        tab = tabs.newTabSpec("Weekly");
        tab.setIndicator("Last 7 Days", getResources().getDrawable(R.drawable.rank_icon));
        tab.setContent(android.R.id.tabcontent);
        tabs.addTab(tab);
        
        gameData = new GameData(this);
        NetworkManager netman = new NetworkManager(this);
        if (!netman.hasConnection())
        	showNoConnectionAlert();
        else
        {
	        // A player still under the default name is asked for one; the tab load below still
	        // runs while that dialog is open.
	        if (gameData.getServerName().equals("Unnamed Hunter"))
	        	getName();
	        // Switching to the Regional tab fires onTabChanged, which loads that tab's scores.
	        tabs.setCurrentTab(1);
        }
    }
	
	private void showNoConnectionAlert()
    {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // Not cancelable, so the only way out is Ok, which finishes the activity.
        alert.setCancelable(false);
        alert.setTitle("No Internet connection!");
        alert.setMessage("Check your network settings and retry.");
        
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
			  finish();
		  }
		});
        
        alert.show();
    }
	
	private void getName()
    {
    	AlertDialog.Builder alert = new AlertDialog.Builder(this);
    	alert.setCancelable(false);
    	alert.setTitle("Congratulations");
    	alert.setMessage("Your Name");
    	
    	final EditText input = new EditText(this);
    	alert.setView(input);
    	alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
              new NetworkManager(RankingScreen.this).renamePlayer(input.getText().toString());
              // After the rename request, the current tab is fetched again a second later so the
              // list can show the new name.
              handler.postDelayed(new Runnable() 
      		    { 
      		        public void run() 
      		        { 
      		        	onTabChanged(tabs.getCurrentTabTag());
      		        }
      		    }, 1000); 
            }
          });

        alert.show();
    }
    
	public void onClick(View v) {
		switch (v.getId()) 
		{
			case R.id.startButton:
				finish();
				break;
		}	
	}
	
	public void onTabChanged(String tabId) {
		// Indeterminate dialog; the posted runnable dismisses it once the fetch returns.
		final Dialog dialog = ProgressDialog.show(this, "", getString(R.string.loading_score_data), true);
		// Overall leaves the query empty, Regional gives "?qc=" plus the stored country, and
		// Weekly gives "?ql"; tabId matches one tag, so at most one append runs.
		final StringBuffer mode = new StringBuffer("");
		isWeekly = tabId.equals("Weekly");
		
		if (tabId.equals("Regional"))
		{
			mode.append("?qc=" + gameData.getCountry());
		}
		
		if (tabId.equals("Weekly"))
		{
			mode.append("?ql");
		}
		
		// Fetch the scores shortly after so the progress dialog can appear first.
		new Handler().postDelayed(new Runnable() 
		    { 
		        public void run() 
		        { 
		        	// Cleared first so a failed fetch leaves null, which sends control to the
		        	// no-connection alert below.
		        	scores = null;
		    		try
		    		{
		    			scores = new NetworkManager(RankingScreen.this).getScores(mode.toString());
		    		}
		    		catch(Error e){}
		    		
		    		if(dialog.isShowing())
		    	    {
		    	     dialog.dismiss();
		    	    }
		    		
		    		if(scores != null)
			    	{   
			    		// Scans every entry, so if the player's id appears more than once the last
			    		// match wins.
			    		for (int i=0; i<scores.length; i++)
			    		{
			    			if (scores[i].id == gameData.getServerId())
			    				   selected = i;
			    		}
			    		
			    		ListView listView = (ListView)findViewById(R.id.rankList);
				    	// A new adapter is made per load because its row count comes from the
				    	// array passed at construction, while getView reads the scores field
				    	// directly.
				    	listView.setAdapter(new ScoreAdapter(RankingScreen.this));
				    	listView.setSelection(selected);
			    	}
			    	else
			    	{
			    		// A null result is treated as lost connectivity; Ok on that alert finishes
			    		// the activity.
			    		showNoConnectionAlert();
			    	}
		        }
		    }, 100); 
	}
	
	/**
	 * Binds PlayerScore rows, highlighting the player's own entry and showing weekly or total
	 * points according to isWeekly.
	 */
	class ScoreAdapter extends ArrayAdapter<PlayerScore> {
		LayoutInflater inflater;
		Activity context;

		ScoreAdapter(Activity context) {
		  super(context, R.layout.rankitem, scores);

		  inflater=(LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
		  this.context = context;
		}

		/**
		 * The download happens inside this call; on IOException the error is logged, nothing is
		 * cached, and the next bind of that country tries again.
		 */
		private void loadBitmap(ImageView flagView, String country) {
			if (cachedFlags.containsKey(country))
			{
				flagView.setImageBitmap(cachedFlags.get(country));
				return;
			}
			
		    try {
		            URL aURL = new URL("http://games.example/shoottheduck/flags/" + country + ".png");
		            URLConnection conn= aURL.openConnection();
		            conn.connect();
		            InputStream is = conn.getInputStream();
		            BufferedInputStream bis = new BufferedInputStream(is);
		            Bitmap bm = BitmapFactory.decodeStream(bis);
		            bis.close();
		            is.close();
		            cachedFlags.put(country, bm);
		            flagView.setImageBitmap(bm);
		    } catch (IOException e) {
		            Log.e("DEBUGTAG", "Remote Image Exception", e);
		    }
		}

		public View getView(int position, View convertView, ViewGroup parent) {
		  View row=convertView;

		  // A recycled row may arrive with another player's data, so every view in it, background
		  // included, is set again below.
		  if (row==null) {
			  row = inflater.inflate(R.layout.rankitem, null);
			} 
		  
		  PlayerScore score = scores[position];
		  if (score.id == gameData.getServerId())
		  {
			  // Opaque orange for the player's own row; a reused row is cleared below.
			  row.setBackgroundColor(0xFFF88017);
			  // Also updates selected from the adapter side, matching the index found in
			  // onTabChanged.
			  selected = position;
		  }
		  else row.setBackgroundColor(0);
		  
		  TextView label=(TextView)row.findViewById(R.id.nameText);
		  label.setText(score.name);
		  
		  TextView label2=(TextView)row.findViewById(R.id.scoreText);
		  // In the Weekly tab a player with score 5000 and lastweek 300 shows 300; the other tabs
		  // show 5000.
		  label2.setText(String.valueOf(isWeekly ? score.lastweek : score.score));
		  
		  TextView label3=(TextView)row.findViewById(R.id.rankText);
		  label3.setText(String.valueOf(score.rank));
		  
		  ImageView flagView = (ImageView) row.findViewById(R.id.countryFlag);
		  loadBitmap(flagView, score.country);

		  return(row);
		}
	}
}
