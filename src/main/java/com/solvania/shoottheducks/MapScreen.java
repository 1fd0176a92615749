/*
 * The level map that leads to the rest of the game. Twelve markers show each level's grade from
 * GameData, and the next unplayed level gets a pointer image. Tapping a marker shows a loading
 * dialog and then opens GameScreen for that level. The other buttons open the shop, ranking and
 * medals screens. Cash and markers are refreshed on resume and after any child screen returns.
 * Title music is toggled in onResume and onPause, and the Mobclix ad falls back to AdMob when it
 * fails to load.
 */
package com.solvania.shoottheducks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admob.android.ads.AdView;
import com.solvania.shoottheducks.data.GameData;
import com.solvania.shoottheducks.game.media.SoundManager;
import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;

public class MapScreen extends Activity implements View.OnClickListener,MobclixAdViewListener
{

	private TextView cashText;
	private GameData gameData;
	/**
	 * Index p is level p; marker ids are taken as consecutive from marker1.
	 */
	private Button[] markers = new Button[12];
	private ImageView pressHere;
	private ProgressDialog dialog;
	private MediaPlayer titleMusic;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		gameData = new GameData(this);
		
		setContentView(R.layout.map);
		
		for(int p=0;p<markers.length;p++) {
			// Relies on marker1 to marker12 having consecutive generated ids.
			markers[p] = (Button)findViewById(R.id.marker1+p);
			markers[p].setOnClickListener(this);
		}

		
		cashText = (TextView) findViewById(R.id.cashText);
		
		Button shopButton = (Button) findViewById(R.id.shopButton);
		shopButton.setOnClickListener(this);
		
		Button rankButton = (Button) findViewById(R.id.rankButton);
		rankButton.setOnClickListener(this);
		
		Button medalButton = (Button) findViewById(R.id.medalButton);
		medalButton.setOnClickListener(this);
		
		MobclixAdView adView = (MobclixAdView) findViewById(R.id.mobclix);
		adView.addMobclixAdViewListener(this);
		
		SoundManager.loadSounds(this);
	}
	@Override
	public void onClick(View view) {
		Intent launcher=null;
		
		int id = view.getId();
		// A marker's offset from marker1 is the level index, so marker3 opens level 2.
		if (id >= R.id.marker1 && id < R.id.marker1+markers.length) {
			/* Clicked a map marker */
			showLoadingDialog(id - R.id.marker1);
		} else {
			/* Clicked other spots */
			switch(view.getId()) {
			case R.id.shopButton:
				launcher = new Intent(this, ShopScreen.class);
				break;
			case R.id.rankButton:
				launcher = new Intent(this, RankingScreen.class);
				break;
			case R.id.medalButton:
				launcher = new Intent(this, MedalsScreen.class);
				break;
			}
			// Each button sets launcher before this point; for any other id it would still be
			// null.
			startActivityForResult(launcher,1);
		}
	}
	
	/**
	 * Toggles rather than sets: the call in onResume starts the loop and the call in onPause
	 * pauses it. The player is created once; if creation fails, or sound is off, nothing plays.
	 */
	protected void titleSound() {
		if (!gameData.isSound()) return;
		if (titleMusic == null) {
	    	titleMusic = MediaPlayer.create(this, R.raw.title);
	    	if (titleMusic == null) {
	    		return;
	    	}
	    	titleMusic.setLooping(true);
    	}
    	if(titleMusic.isPlaying()) {
    		titleMusic.pause();
    	} else {
    		titleMusic.start();
    	}
	}
	@Override
	protected void onResume() {
		super.onResume();
	
		titleSound();
		updateMarkers();
		updateCash();
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);	
		updateMarkers();
		updateCash();
	}

	
	private void showLoadingDialog(final int id) {
		// The dialog stays up for the one-second delay before GameScreen starts; onPause then
		// cancels it.
		dialog = ProgressDialog.show(this, "", "Hatching little duck eggs...", true);
		final Intent intent = new Intent(this, GameScreen.class);
		intent.putExtra("level", id);
       	new Handler().postDelayed(new Runnable() {
       	    public void run() {
       	        startActivityForResult(intent,1);
       	    }
       	}, 1000);
	}
	@Override
	protected void onPause() {
		if (dialog != null) {
			dialog.cancel();
			dialog = null;
		}
		super.onPause();
		titleSound();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (titleMusic != null)
			titleMusic.release();
	}
	private void updateCash() {
		cashText.setText(" "+gameData.getScore());
	}
	
	private void updateMarkers() {
		boolean nextChallengePlaced = false;
		for(int loopMarker=0;loopMarker<markers.length;loopMarker++) {
			// Grades: 0 unplayed, 1 to 3 rising medals. With grades [3,1,0,0] the markers show
			// gold, plain visible, visible with the pointer, and hidden.
			int achievement = gameData.getLevelStatus(loopMarker);
			Button marker = markers[loopMarker];
			switch(achievement){
				case 0:
					// Only the first unplayed level is offered; later unplayed levels stay hidden.
					if (!nextChallengePlaced) {
						showPressHere(marker);
						marker.setVisibility(View.VISIBLE);
						nextChallengePlaced = true;
					} else {
						marker.setVisibility(View.INVISIBLE);						
					}
					break;
				case 1:
					marker.setVisibility(View.VISIBLE);
					break;
				case 2:
					// Grades 2 and 3 only change the background and leave visibility as it was.
					marker.setBackgroundResource(R.drawable.silvermarker);
					break;
				case 3:
					marker.setBackgroundResource(R.drawable.goldmarker);
					break;
			}
		}
	}

	private void showPressHere(Button marker) {
		// One pointer view is created and added to the marker's RelativeLayout, then moved by
		// replacing its layout rules on each call.
		if (pressHere == null) {
			pressHere = new ImageView(this);
			pressHere.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			RelativeLayout parent = (RelativeLayout)marker.getParent();
			parent.addView(pressHere);
		}
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// Markers after marker6, except marker12, get an up arrow placed below them; the rest get
		// the other arrow aligned to their bottom edge.
		if ((marker.getId() > R.id.marker6) && (marker.getId() != R.id.marker12)) {
			param.addRule(RelativeLayout.BELOW,marker.getId());
			pressHere.setPadding(5, 0, 0, 0);
			pressHere.setImageResource(R.drawable.guide_up);
		} else {
			param.addRule(RelativeLayout.ALIGN_BOTTOM,marker.getId());
			pressHere.setPadding(5,0,0,20);
			pressHere.setImageResource(R.drawable.guide);
		}
		
		param.addRule(RelativeLayout.ALIGN_LEFT,marker.getId());
		pressHere.setLayoutParams(param);

	}
	@Override
	public String keywords() {
		// Keywords passed to Mobclix for ad requests.
		return "game, kids, fun, ducks, arcade, entertain";
	}
	@Override
	public void onCustomAdTouchThrough(MobclixAdView adView, String touchThroughUrl) {
	}
	@Override
	public void onFailedLoad(MobclixAdView view, int errorCode) {
		// When the Mobclix ad fails, it is hidden and an AdMob view is shown and asked for a new
		// ad.
		view.setVisibility(View.GONE);
		Log.w("MapScreen","Failed to load ad "+errorCode);
		AdView admob = (AdView) findViewById(R.id.admob);
		admob.setVisibility(View.VISIBLE);
		admob.requestFreshAd();
	}
	@Override
	public void onSuccessfulLoad(MobclixAdView view) {
		view.setVisibility(View.VISIBLE);
		Log.w("MapScreen","Loaded ad from admob");
		// A Mobclix success hides the AdMob view again so that only one ad shows.
		findViewById(R.id.admob).setVisibility(View.GONE);
	}
	@Override
	public String query() {
		return null;
	}
	@Override
	public void onAdClick(MobclixAdView adView) {
		
	}
	@Override
	public boolean onOpenAllocationLoad(MobclixAdView adView, int allocation) {
		return false;
	}
}
