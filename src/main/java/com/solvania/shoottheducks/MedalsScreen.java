/*
 * Medals screen. loadScores fills the medals array with one entry per grade. MedalAdapter maps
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
import android.widget.ListView;
import android.widget.TextView;

import com.solvania.shoottheducks.data.GameData;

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
		((ListView) findViewById(R.id.medalList)).setAdapter(new MedalAdapter(this));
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
	 * Builds one entry per grade the map shows (1 to 3, rising), counting the levels stored at it.
	 */
	private void loadScores() {
		GameData gameData = new GameData(this);
		String[] grades = {"Bronze", "Silver", "Gold"};
		medals = new Medal[grades.length];
		for (int grade = 1; grade <= grades.length; grade++) {
			int count = 0;
			for (int level = 0; level < 12; level++)
				if (gameData.getLevelStatus(level) == grade) count++;
			medals[grade-1] = new Medal(R.drawable.medal1,grades[grade-1],grades[grade-1]+" medals",count);
		}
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
