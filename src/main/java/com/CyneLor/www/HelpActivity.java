package com.CyneLor.www;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Help page about the app's screens, opened from the help menu item.
 */
public class HelpActivity extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.AppTheme_Dialog);
		setContentView(R.layout.activity_help);
	}

	public void close(View view) {
		finish();
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
	}

	@Override
	protected void onPause() {
		super.onPause();
		CyneLor cr = (CyneLor) getApplicationContext();
		cr.setInBackground(true);
		cr.setStateDetails();
	}

	@Override
	public void onResume() {
		super.onResume();
		CyneLor cr = (CyneLor) getApplicationContext();
		cr.setInBackground(false);
		cr.setStateDetails();
	}
}
