/*
 * Drives the password-reset screen, which is shown with a dialog theme and opens with an
 * explanatory alert. sign_in sends a setReset query with the lowercased email through
 * GetDownloadThread. A reply of "0" shows a not-found alert, an empty reply shows a connection
 * error, and any other number closes the screen as if the back button were pressed.
 */
package com.CyneLor.www;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

public class ResetActivity extends AppCompatActivity 
{
	private String _email;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The theme is applied before setContentView so the layout is inflated in the dialog
		// style.
		setTheme(R.style.AppTheme_Dialog);
		if (getIntent() != null)
		{
			setContentView(R.layout.reset_password);
			// Help is shown every time the screen is created with an intent, before the user
			// enters anything.
			helpAlert();
		}
	}

	public void close(View view)
	{
		// Closing needs no server call; the activity is simply finished.
		finish();		
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		// Marks the app as backgrounded while this screen is paused and records that state,
		// mirroring onResume.
		CyneLor app = (CyneLor)getApplicationContext();
		app.setInBackground(true);
		app.setStateDetails();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		CyneLor app = (CyneLor)getApplicationContext();
		app.setInBackground(false);
		app.setStateDetails();
	}

	public void sign_in(View view)
	{
		EditText email_ed = (EditText)findViewById(R.id.email);
        // The email is lowercased but neither trimmed nor validated; it is URL-encoded for sending.
        _email = email_ed.getText().toString().toLowerCase();
		// The reset request carries only the action and the encoded email.
		String query = "action=setReset&email=" + Shared.encode(_email);
		new GetDownloadThread(this).execute(query);
	}

	/**
	 * Sends the reset request off the main thread, with a progress dialog shown from onPreExecute
	 * until a non-null reply arrives.
	 */
	private class GetDownloadThread extends AsyncTask<String, Void, String>
	{
		private ProgressDialog dialog;
	    private Activity activity;
		private Context context;
		public GetDownloadThread(Activity a)
		{
			activity = a;
			context = a;
			dialog = new ProgressDialog(context);
		}
		@Override protected void onPreExecute()
		{
			dialog.setMessage("Verifying Email Address");
			dialog.show();
		}	
	
		@Override protected String doInBackground(String... args) 
		{
			HttpHelper http = new HttpHelper();
			String result = http.DownloadText(args[0], true);
			return result;
		}		
		
		@Override protected void onPostExecute(String result)
		{
			if (result != null)
			{
				if (!result.equals(""))
				{
					// The whole reply is read as one integer, unlike registration's pipe-separated
					// reply; "0" means the email is unknown.
					int value = Integer.valueOf(result);
					if (value == 0)
						userAlert();
					else
						onBackPressed();
					if (dialog.isShowing())
						dialog.dismiss();
				}
				else
				{
					// The progress dialog is dismissed before the outer activity's
					// connection-error alert is shown.
					if (dialog.isShowing())
						dialog.dismiss();
					errorAlert();
				}
			}
		}
		
		private void userAlert()
		{
			AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
	        alertDialog.setTitle("Reset Password");
	        // Shown only for a reply of 0, leaving the screen open so another email can be tried.
	        alertDialog.setMessage("Email not found. Please submit the email address used to create your CyneLor account.");

	        alertDialog.setButton("Ok", new DialogInterface.OnClickListener()
	        {
	            public void onClick(DialogInterface dialog, int which)
	            {
            		dialog.cancel();
	            }
	        });

	        alertDialog.show();
		}
	}

	private void helpAlert()
	{
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Information");
        alertDialog.setMessage("Enter the Email Address used to create your CyneLor account and click the Send Code button. A Reset Code will be sent to your email account which you can use as a temporary password on the Sign In screen. ");
	        
        alertDialog.setButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });
	    
        alertDialog.show();
	}

	private void errorAlert()
	{
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Alert");
        alertDialog.setMessage("Connection failed. Please check your settings and connection and try again. If this happens repeatedly, please try logging out of the app and then back in.");
	        
        alertDialog.setButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });
	    
        alertDialog.show();
	}
}
