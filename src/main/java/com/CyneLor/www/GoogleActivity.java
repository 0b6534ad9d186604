package com.CyneLor.www;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.FitnessOptions;

/**
 * Google Fit setting, the counterpart of SettingsActivity for Samsung Health. The switch registers
 * or removes the type 12 tracker token on the server, after Google Fit's read permissions are
 * granted.
 */
public class GoogleActivity extends AppCompatActivity {

	private static final int GOOGLE_FIT_PERMISSIONS_REQUEST_CODE = 2;
	private boolean _isOtherTracker = false;
	/** True until the getToken reply has applied the server state; the switch listener ignores changes until then. */
	private boolean _isStartup = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.AppTheme_Dialog);
		setContentView(R.layout.activity_google);

		final CyneLor appState = ((CyneLor) getApplicationContext());
		final Switch mySwitch = (Switch) findViewById(R.id.googleSwitch);
		mySwitch.setEnabled(false); // until the server state is known

		// The reply sets the switch: "12" means Google Fit is on, another code another tracker.
		new ServerTask(this, "Downloading Token") {
			@Override
			void onReply(String result) {
				appState.getGoogleFitDetails();
				_isOtherTracker = !result.equals("") && !result.contains("12");
				mySwitch.setEnabled(!_isOtherTracker);
				mySwitch.setChecked(result.contains("12"));
				appState.setGoogleFitEnabled(result.contains("12"));
				appState.setGoogleFitDetails();
				_isStartup = false;
				if (_isOtherTracker) {
					SettingsActivity.warningAlert(GoogleActivity.this);
				}
			}
		}.execute("action=getToken&id=" + appState.getMemberID() + "~~" + appState.getAuthorization());

		mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (_isStartup) {
					return;
				}
				if (isChecked) {
					FitnessOptions fitnessOptions = MainActivity.getFitnessOptions();
					GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(GoogleActivity.this, fitnessOptions);
					if (!GoogleSignIn.hasPermissions(account, fitnessOptions)) {
						GoogleSignIn.requestPermissions(GoogleActivity.this, GOOGLE_FIT_PERMISSIONS_REQUEST_CODE, account, fitnessOptions);
					}
					// Without the permissions the token is sent once the member grants them.
					if (GoogleSignIn.hasPermissions(account, fitnessOptions)) {
						enable();
					}
				} else {
					send("Removing Token", "action=deleteToken&id=" + appState.getMemberID() + "&type=12~~" + appState.getAuthorization());
					appState.setGoogleFitEnabled(false);
					appState.setGoogleFitDetails();
				}
			}
		});
	}

	private void enable() {
		CyneLor appState = ((CyneLor) getApplicationContext());
		if (!_isOtherTracker) {
			send("Setting Token", "action=setToken&id=" + appState.getMemberID() + "&type=12~~" + appState.getAuthorization());
		}
		appState.setGoogleFitEnabled(true);
		appState.setGoogleFitDetails();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == GOOGLE_FIT_PERMISSIONS_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				enable();
			} else {
				((Switch) findViewById(R.id.googleSwitch)).setChecked(false);
			}
		}
	}

	public void close(View view) {
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		CyneLor appState = ((CyneLor) getApplicationContext());
		appState.setInBackground(true);
		appState.setStateDetails();
	}

	@Override
	public void onResume() {
		super.onResume();
		CyneLor appState = ((CyneLor) getApplicationContext());
		appState.setInBackground(false);
		appState.setStateDetails();
	}

	/** Sends a token change; its reply is not used. */
	private void send(String message, String request) {
		new ServerTask(this, message) {
			@Override
			void onReply(String result) {
			}
		}.execute(request);
	}
}
