/*
 * Shows a progress bar that fills over about five seconds, then opens TitleScreen. A background
 * thread polls doWork and posts each value to the UI thread through handler, because only the UI
 * thread may touch the ProgressBar. When TitleScreen returns, this screen finishes, so Back does
 * not land on the loader again.
 */
package com.solvania.shoottheducks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

public class LoadingScreen extends Activity {

	 private ProgressBar progress;
	 /**
	  * Written by the worker thread and read by the posted runnables.
	  */
	 private int progressStatus = 0;
	 private Handler handler = new Handler();
	 
     @Override
     protected void onCreate(Bundle savedInstanceState) {
    	 super.onCreate(savedInstanceState);
    	 
    	 requestWindowFeature(Window.FEATURE_NO_TITLE);

		 // hide the status bar to show in fullscreen
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 
    	 setContentView(R.layout.loading);
    	 progress = (ProgressBar) findViewById(R.id.progress);
    	 final Activity screen = this;
    	 
    	 // start a long operation (at least 5 sec)
    	 new Thread(new Runnable() {
    	     public void run() {
    	         // The loop keeps going until doWork reaches 100, which takes about 5000 ms.
    	         while (progressStatus < 100) {
    	             progressStatus = doWork();

    	             handler.post(new Runnable() {
    	                 public void run() {
    	                     progress.setProgress(progressStatus);
    	                 }
    	             });
    	         }
    	         
    	         Intent launcher = new Intent(screen, TitleScreen.class);
    	         // Started from the worker thread once the bar is full.
    	         startActivityForResult(launcher,1);
    	     }
    	 }).start();
    	 
     }
     protected void onActivityResult(
 			int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		finish();
     }
     
     /**
      * Zero means doWork has not been called yet; the first call records the clock.
      */
     private long timeStarted = 0;
     private int doWork() {
    	 // progress grows with the time elapsed since the first call
    	 if (timeStarted == 0) {
    		 timeStarted = System.currentTimeMillis();
    	 }
    	 // Elapsed milliseconds divided by 50: after 2500 ms this gives 50, and after 5000 ms it
    	 // gives 100.
    	 return (int)((System.currentTimeMillis()-timeStarted)/50);
     }

     private void showProgress(final int status) {
         handler.post(new Runnable() {
              public void run() {
                   progress.setProgress(status);
              }
         });
    }

}
