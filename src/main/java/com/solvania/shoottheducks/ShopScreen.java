/*
 * Lets the player spend points on items: a list of ShopItem entries, each with a buy button, plus
 * counters for bombs, whistles and points at the top. A buy checks the score from GameData against
 * the item's cost, raises that item's count, lowers the score, then sends a message to the
 * activity's handler, which redraws the counters. The counters are first drawn in onCreate before
 * the list is built. Too few points opens an alert instead.
 */
package com.solvania.shoottheducks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvania.shoottheducks.data.GameData;

public class ShopScreen extends Activity implements View.OnClickListener {
	// Member variables.
	public ShopItem[] items;
	private int selected;
	private GameData gameData;
	private static final int UPDATE_ITEMS = 0;
	/**
	 * Created in onCreate; ShopItem clicks go through it to refresh the counters.
	 */
	public Handler handler;
	
	private void showNotEnoughCash()
	{
	    AlertDialog.Builder alert = new AlertDialog.Builder(this);
	    alert.setCancelable(false);
	    alert.setTitle("Not enough points!");
	    alert.setMessage("Earn more cash by hunting ducks. \nHint: you can redo older levels for more points.");
	    
	    // Ok only closes the dialog; the purchase has already been refused and nothing was
	    // changed.
	    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int whichButton) {
	      }
	    });

	    alert.show();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
	    		WindowManager.LayoutParams.FLAG_FULLSCREEN);     
	    setContentView(R.layout.shop);
	    
	    // We need a handler to refresh ability counts.
	    handler = new Handler() {
	    	@Override
	    	public void handleMessage(Message msg) {
	    		// The message's what value is not checked, so any message refreshes the counters.
	    		super.handleMessage(msg);
	    		updateItemCount();
	    	}
	    };
	    
	    // Load the saved game data.
	    gameData = new GameData(this);
	    
	    // Update item count.
	    updateItemCount();

	    // Set up the shop items.
	    loadItems();
	}
	
	// Updates player ability counts.
	private void updateItemCount() {
		TextView text = (TextView)findViewById(R.id.bombCount);
        // Prefixes the count with "x", so three bombs show as "x3".
        text.setText("x" + gameData.getItemCount(GameData.BOMB_ITEM));
        
        text = (TextView)findViewById(R.id.whistleCount);
        text.setText("x" + gameData.getItemCount(GameData.WHISTLE_ITEM));
        
        text = (TextView)findViewById(R.id.coinsCount);
        text.setText("" + gameData.getScore());
	}
	
	public void onClick(View v) {
	}
	
	private void loadItems() {
		// Costs are in the same points as the score; the dog entry is listed, but getView disables
		// its buy button.
		items = new ShopItem[] {
			new ShopItem(GameData.WHISTLE_ITEM, R.drawable.whistle, "Whistle", "Attracts nearby ducks.", 1000, 0, 1), 
			new ShopItem(GameData.BOMB_ITEM, R.drawable.bomb, "Bomb", "High power explosives.", 2000, 0, 3),
			new ShopItem(GameData.DOG_ITEM, R.drawable.dog, "Dog", "Coming soon.", 200000, 6, 0)
		};
		
		ListView listView = (ListView)findViewById(R.id.shopList);
    	listView.setAdapter(new ShopAdapter(this));
    	listView.setClickable(true);
    	listView.setSelection(selected);
	}

	/**
	 * Listbox item adapter
	 */
	class ShopAdapter extends ArrayAdapter<ShopItem> {
		LayoutInflater inflater;
		Activity context;

		ShopAdapter(Activity context) {
		  super(context, R.layout.shopitem, items);

		  inflater=(LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
		  this.context = context;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
		  View row=convertView;

		  if (row==null) {
			  row = inflater.inflate(R.layout.shopitem, null);
			} 
		  
		  ShopItem item = items[position];
		  
		  TextView label=(TextView)row.findViewById(R.id.itemText);
		  label.setText(item.name);
		  
		  label=(TextView)row.findViewById(R.id.costText);
		  label.setText(String.valueOf(item.cost));
		  
		  ImageView flagView = (ImageView) row.findViewById(R.id.itemImage);
		  flagView.setImageResource(item.image);
		  
		  Button buyButton = (Button)row.findViewById(R.id.buyButton);
		  // The dog entry is recognised by its image resource rather than its id.
		  buyButton.setEnabled(item.image != R.drawable.dog);
		  // Each row's button is bound again to the item at its position, which keeps a recycled
		  // row from buying the wrong item.
		  buyButton.setOnClickListener(item);
		  
		  return(row);
		}
	}
	
	public class ShopItem implements View.OnClickListener {
		public int id;
		public int image;
		public String name;
		public String description;
		public int cost;
		public int silverRequired;
		public int goldRequired;
		
		public ShopItem(int id, int image, String name, String description, int cost, int silverRequired, int goldRequired)
		{
			this.id = id;
			this.image = image;
			this.name = name;
			this.description = description;
			this.cost = cost;
			this.silverRequired = silverRequired;
			this.goldRequired = goldRequired;
		}

		public void onClick(View v) {
			// Reads the score through its own GameData instance rather than the activity's field.
			GameData gameData = new GameData(ShopScreen.this);
			int score = gameData.getScore();
			// Equal is enough: with 2000 points a 2000-point bomb leaves 0; with 1500 the alert
			// shows and nothing changes.
			if (score >= cost)
			{
				// Increase item count.
				gameData.setItemCount(id, gameData.getItemCount(id) + 1);
				
				// Decrease score.
				gameData.setScore(score - cost);
				
				// dispatchMessage calls handleMessage right away on this thread, so the counters
				// are redrawn before onClick returns.
				handler.dispatchMessage(handler.obtainMessage(UPDATE_ITEMS));
			}
			else
			{
				showNotEnoughCash();
			}
		}
	}
}
