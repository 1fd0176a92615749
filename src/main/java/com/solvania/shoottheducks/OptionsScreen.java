/*
 * Options: difficulty, aim mode, sound, the player's name on the score server, and erasing the
 * saved game. Each control shows the stored value when the screen opens and stores a change at
 * once in GameData, where the game reads it.
 */
package com.solvania.shoottheducks;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.solvania.shoottheducks.data.GameData;
import com.solvania.shoottheducks.data.NetworkManager;

/**
 * Takes clicks from the radio buttons, checkbox and buttons, and selections from the spinner,
 * storing each one through gameData.
 */
public class OptionsScreen extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener
{
	private GameData gameData;
	private Spinner difficultySpinner;
	private RadioGroup targetMode;
	private CheckBox soundCheckbox;
	private EditText playerName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// hide the status bar to show in fullscreen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.options);
		gameData = new GameData(this);

		difficultySpinner = (Spinner) findViewById(R.id.difficultySpinner);
		// The spinner's positions line up with the stored difficulty, so a position is stored and
		// restored as is; for example, 2 is "Hard".
		difficultySpinner.setAdapter(ArrayAdapter.createFromResource(this, R.array.difficultyNames, R.layout.spinner_item));
		targetMode = (RadioGroup) findViewById(R.id.targetMode);
		soundCheckbox = (CheckBox) findViewById(R.id.soundCheckbox);
		playerName = (EditText) findViewById(R.id.playerName);
		// Fills the controls from stored values before the listeners are attached.
		showSettings();

		difficultySpinner.setOnItemSelectedListener(this);
		findViewById(R.id.touch).setOnClickListener(this);
		findViewById(R.id.accelerometer).setOnClickListener(this);
		soundCheckbox.setOnClickListener(this);
		findViewById(R.id.setNameButton).setOnClickListener(this);
		findViewById(R.id.clearButton).setOnClickListener(this);
	}

	/**
	 * Reads all four values from GameData, both when the screen opens and after erasing.
	 */
	private void showSettings() {
		difficultySpinner.setSelection(gameData.getDifficulty());
		switch (gameData.getTargetMode()) {
			case GameData.TOUCH_TARGET: targetMode.check(R.id.touch); break;
			case GameData.ACCELEROMETER_TARGET: targetMode.check(R.id.accelerometer); break;
			// Any mode other than the two constants, such as the 0 left after erasing, leaves no
			// button checked.
			default: targetMode.clearCheck(); break;
		}
		soundCheckbox.setChecked(gameData.isSound());
		playerName.setText(gameData.getServerName());
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		  case R.id.touch:
			  gameData.setTargetMode(GameData.TOUCH_TARGET);
			  break;
		  case R.id.accelerometer:
			  gameData.setTargetMode(GameData.ACCELEROMETER_TARGET);
			  break;
		  case R.id.soundCheckbox:
			  // Read after the click has toggled the box, so the new state is stored.
			  gameData.setSound(soundCheckbox.isChecked());
			  break;
		  case R.id.setNameButton:
			  // The typed text is sent through NetworkManager, and its true or false return picks
			  // the toast's message.
			  boolean renamed = new NetworkManager(this).renamePlayer(playerName.getText().toString());
			  Toast.makeText(this, renamed ? "Name changed." : "Name could not be sent to the score server.", Toast.LENGTH_SHORT).show();
			  break;
		  case R.id.clearButton:
			  gameData.eraseSaved();
			  // The controls are filled again so they show what GameData holds after erasing.
			  showSettings();
			  break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The position is stored as the difficulty.
		gameData.setDifficulty(position);
	}

	/**
	 * No selection stores nothing.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
