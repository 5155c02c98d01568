package com.jalridor.apps.ddcompletereference;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Experience award for one defeated foe: party level, number of characters and the foe's CR give
 * the experience each character earns.
 */
public class XPschermActivity extends android.support.v7.app.AppCompatActivity {

	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xpscherm);

		setTitle("Experience Points");

		try {if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
			android.support.v7.app.ActionBar actionBar = getSupportActionBar();
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}} catch (Exception e) {}

		final EditText levelEdit = (EditText)findViewById(R.id.editPartyLevel);
		final EditText charactersEdit = (EditText)findViewById(R.id.editCharacters);
		final EditText crEdit = (EditText)findViewById(R.id.editCR);
		final TextView resultText = (TextView)findViewById(R.id.textXP);

		Button btn = (Button)findViewById(R.id.btnCalculate);
		btn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v){
				try {
					int level = Integer.parseInt(levelEdit.getText().toString());
					int characters = Integer.parseInt(charactersEdit.getText().toString());
					double cr = Double.parseDouble(crEdit.getText().toString());
					resultText.setText(getAward(level, cr) / characters + " XP per character");
				} catch (Exception e) {
					resultText.setText("Fill in the party level, the number of characters and the CR.");
				}
			}
		});
	}

	/**
	 * The party's award (core rules, table 2-6): 300 x level at CR = level, doubled every two CR
	 * above and halved every two below; a single step is x1.5 up and x2/3 down. Levels 1-3 share
	 * the 3rd-level row, CR 1 gives at most 300, a CR below 1 gives that part of CR 1, and a CR 8
	 * or more away from the level gives nothing.
	 */
	static long getAward(int level, double cr) {
		if (cr < 1) return Math.round(getAward(level, 1) * cr);
		level = Math.max(level, 3);
		int d = (int) cr - level;
		if (Math.abs(d) > 7) return 0;
		double award = 300 * level * Math.pow(2, Math.floor(d / 2.0));
		if (d % 2 != 0) award *= d > 0 ? 1.5 : 4 / 3.0;
		return Math.round(cr == 1 ? Math.min(award, 300) : award);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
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
