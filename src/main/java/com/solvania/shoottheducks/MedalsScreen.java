/*
 * Medals screen. loadScores fills the medals array with three fixed entries. MedalAdapter maps
 * each Medal to a medalitem row with its description, count and image. A click on startButton
 * closes the screen.
 */
package com.solvania.shoottheducks;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class MedalsScreen extends Activity implements View.OnClickListener
{
	
	/**
	 * MedalAdapter reads this array, so loadScores must run before an adapter is built.
	 */
	public Medal[] medals;
	private int selected;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// hide the status bar to show in fullscreen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.medals);
		
		loadScores();
		
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		  case R.id.startButton:
			  finish();
			  break;
		}
	}
	
	/**
	 * Builds three entries that share the same image, description and count of 1.
	 */
	private void loadScores() {
		medals = new Medal[3];
		medals[0] = new Medal(R.drawable.medal1,"testMedal","Medal",1);
		medals[1] = new Medal(R.drawable.medal1,"testMedal 1","Medal",1);
		medals[2] = new Medal(R.drawable.medal1,"testMedal 2","Medal",1);
	}
	
	/**
	 * Backed by the outer medals array; position indexes straight into it.
	 */
	class MedalAdapter extends ArrayAdapter<Medal> { 
		LayoutInflater inf; Activity context;
		MedalAdapter(Activity context) { 
			super(context, R.layout.medalitem, medals); 
			inf = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE); 
			this.context = context; 
		}
		public View getView(int position, View convertView, ViewGroup parent) { 
			// A recycled row is reused as is and only its contents are replaced, so each field
			// must be set on every call.
			View row = convertView; 
			if (row == null) { 
				row = inf.inflate(R.layout.medalitem, null); 
			} 
			Medal medal = medals[position]; 
			TextView label = (TextView) row.findViewById(R.id.medalText); 
			// Shows description and count; name is not displayed.
			label.setText(medal.description); 
			TextView label1 = (TextView) row.findViewById(R.id.medalCount); 
			label1.setText(String.valueOf(medal.count)); 
			ImageView image = (ImageView) row.findViewById(R.id.medalImage); 
			image.setImageResource(medal.image); 
			return row; 
			}		
		} 
		
	/**
	 * Holds a drawable resource id, a name, a description and a count.
	 */
	public class Medal {
		public int image;
		public String name;
		public String description;
		public int count;
		public Medal(int i,String n,String s,int c) {
			image = i; name = n; description = s; count = c;
		}
	}
}
