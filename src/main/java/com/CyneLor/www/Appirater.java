package com.CyneLor.www;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks the member once to rate the app, after enough launches of the challenge screen.
 * "Later" starts the count again; "Rate" and "No thanks" end the prompts.
 */
public class Appirater {
	static final String PREFS = "APPIRATER";
	static final int LAUNCHES_UNTIL_PROMPT = 10;

	public static void appLaunched(final Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (prefs.getBoolean("DontShow", false)) {
			return;
		}
		int launches = prefs.getInt("Launches", 0) + 1;
		prefs.edit().putInt("Launches", launches).apply();
		if (launches < LAUNCHES_UNTIL_PROMPT) {
			return;
		}
		new AlertDialog.Builder(context)
			.setTitle("Rate CyneLor")
			.setMessage("If you enjoy using CyneLor, would you mind taking a moment to rate it? Thanks for your support!")
			.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					prefs.edit().putBoolean("DontShow", true).apply();
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
				}
			})
			.setNeutralButton("Later", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					prefs.edit().putInt("Launches", 0).apply();
				}
			})
			.setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					prefs.edit().putBoolean("DontShow", true).apply();
				}
			})
			.show();
	}
}
