package com.CyneLor.www;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Other trackers: they are authorised through the website, not the app. The screen says so and
 * closes.
 */
public class TrackerActivity extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.AppTheme_Dialog);
		setContentView(R.layout.activity_tracker);
	}

	public void close(View view) {
		finish();
	}
}
