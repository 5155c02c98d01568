/*
 * Rolls dice or picks random table entries and shows the results in a running log. A spinner
 * chooses a die size from d3 to d100, or a nine-entry color or alignment table. A text field sets
 * how many rolls to make. Each press of Roll writes a new line at the top of the result field,
 * above the earlier results.
 */
package com.jalridor.apps.ddcompletereference;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Random;

public class RollDiceActivity extends android.support.v7.app.AppCompatActivity {
	
	private Random random;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dicescherm);
		setTitle("Rolling Dice");

		random = new Random();

		try {
			// Show the Up button in the action bar.
			int currentapiVersion = android.os.Build.VERSION.SDK_INT;
			if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				android.support.v7.app.ActionBar actionBar = getSupportActionBar();
				actionBar.setDisplayShowTitleEnabled(true);
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
		} catch (Exception e) {

		}
		
		// Spinner entries that start with "d" are parsed into a number of sides. "Color" and
		// "Alignment" pick from the nine-item arrays in the click handler instead.
		String[] dieArray = {"d3","d4","d6","d8","d10","d12","d20","d100","Color","Alignment"};
		
		final Spinner spinnerDice = (Spinner)findViewById(R.id.SpinnerDice);
		
		ArrayAdapter<String> dieAdapter = new ArrayAdapter<String>(this,  android.R.layout.simple_spinner_item, dieArray);
		dieAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerDice.setAdapter(dieAdapter);
		
		Button buttonRoll = (Button)findViewById(R.id.btnRoll);
		buttonRoll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int amount = 1;
				String selectedItem = spinnerDice.getSelectedItem().toString();
				// The default of 9 matches the size of both lookup arrays, so a roll of 1 to 9
				// maps to indexes 0 to 8.
				int maxItem = 9;
				if(!selectedItem.equals("Color") && !selectedItem.equals("Alignment")) {
					// Removing every "d" leaves the side count: "d20" becomes "20", so maxItem is
					// 20, and "d100" gives 100.
					selectedItem = selectedItem.replaceAll("d", "");
					maxItem = Integer.parseInt(selectedItem);
				}
				EditText textAmountDice = (EditText)findViewById(R.id.editDice);

                String[] alignmentsArray = {
                        "Lawful good",
                        "Neutral good",
                        "Chaotic good",
                        "Lawful neutral",
                        "Neutral neutral",
                        "Chaotic neutral",
                        "Lawful evil",
                        "Neutral evil",
                        "Chaotic evil"
                };
				String[] colorArray = {"yellow","green","blue","brown","white","black","purple","pink","cyan"};

				EditText rollOutput = ((EditText) findViewById(R.id.editTextResult));
				String result = "";
				// An empty amount field keeps the default of one roll.
				if(!textAmountDice.getText().toString().equals("")) {
					amount = Integer.parseInt(textAmountDice.getText().toString());
				}
				int eyes = 0;
				for(int i=0;i<amount;++i) {
					// nextInt(maxItem) gives 0 to maxItem-1, so roll ranges from 1 to maxItem.
					int roll = random.nextInt(maxItem) + 1;
					String rollItem = roll + "";
					if(selectedItem.equals("Color")) {
						rollItem = colorArray[roll - 1];
					} else if (selectedItem.equals("Alignment")) {
                        rollItem = alignmentsArray[roll - 1];
                    }
					// The first roll writes the header and each later roll is appended with " + ".
					// For example, 3 d6 rolling 2, 5 and 1 gives "Roll 3 d6: 2 + 5 + 1 = 8".
					if(i == 0) {
						result = "Roll " + amount + " " + spinnerDice.getSelectedItem().toString() + ": " + rollItem;
					}
					else {
						result += " + " + rollItem;
					}
					eyes += roll;
				}
				// Table picks still add to eyes, but no sum is shown for them.
				if(!selectedItem.equals("Color") && !selectedItem.equals("Alignment")) {
					result += " = " + eyes;
				}
				// The new line goes above the old text, so the latest roll appears first.
				result += "\n" + rollOutput.getText().toString();
				rollOutput.setText(result);
			}
		});
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu is inflated, so the action bar offers only the Up button.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    if (item.getItemId() == android.R.id.home) { 
	    	finish();
	        return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
}
