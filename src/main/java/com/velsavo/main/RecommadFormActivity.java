package com.velsavo.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

/**
 * Shows only the recommendation form layout and its options menu.
 */
public class RecommadFormActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommad_form);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.recommad_form, menu);
		return true;
	}

}
