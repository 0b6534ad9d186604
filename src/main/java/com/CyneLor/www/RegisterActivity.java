/*
 * Drives the new-member sign-up screen: it prefills an optional enrollment code from the launching
 * intent, tints the action bar, and collects consent through a dialog that sets the _isEUConsent
 * flag. register validates the form and sends a setMember query through GetUploadThread. That
 * task's onPostExecute reads the server reply, stores the new member in the CyneLor application
 * object, and then opens either MainActivity or EnrollActivity depending on whether a code was
 * entered. onPause and onResume keep the application's background flag in step with this screen.
 */
package com.CyneLor.www;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;


public class RegisterActivity extends AppCompatActivity
{
    /**
     * The lowercased email, stored by register so that onPostExecute can save it as the member id
     * after the server replies.
     */
    private String _memberID;
    private String _password;
    private String _firstName;
    private String _lastName;
    private String _code;
    /**
     * Set only by the agree box in the euAlert dialog. register refuses an EU sign-up while it is
     * false.
     */
    private boolean _isEUConsent = false;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getIntent() != null)
		{
            setContentView(R.layout.activity_register);

			final ActionBar actionBar = getSupportActionBar();		
	        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	        actionBar.setCustomView(R.layout.window_title_back);        
            actionBar.setDisplayHomeAsUpEnabled(true);

            Bundle extras = getIntent().getExtras();
            if (extras != null)
            {
                // The "Key" extra only prefills the code field; register re-reads _code from that
                // field, so an edited field wins over this value.
                _code = extras.getString("Key");
                EditText codeText = findViewById(R.id.code);
                codeText.setText(_code);
            }
            else
                _code = "";

            CyneLor kpfApp = (CyneLor)getApplicationContext();

   			if (kpfApp.getIsLogo() == 1  || kpfApp.getIsMobileLogo() == 1)
			{
				ImageView logoImage = (ImageView)findViewById(R.id.logo);
				// The group id is passed as a string to RefreshLogo, along with the logo view to
				// fill.
				kpfApp.RefreshLogo(String.valueOf(kpfApp.getGroupId()), logoImage);
			}
            TextView t = (TextView)findViewById(R.id.tosLink);
            t.setMovementMethod(LinkMovementMethod.getInstance());

            final CheckBox eu = findViewById(R.id.eu);
            eu.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // Only checking the box opens the consent dialog; unchecking it leaves
                    // _isEUConsent as it was.
                    if (eu.isChecked() == true)
                        euAlert();
                }
            });
		}
        // Runs even when there is no intent, after the layout branch above.
        setColors();		
	}

	private void setColors()
	{
		CyneLor kpfApp = (CyneLor)getApplicationContext();
		String headerBackColor = kpfApp.getHeaderBackColor();
        final String buttonBackColor = kpfApp.getButtonBackColor();
 		// An empty configured header color falls back to the default "cddeee".
 		headerBackColor = headerBackColor.equals("")? "cddeee" : headerBackColor;
		if (buttonBackColor.equals("") == false)
		{
		}

 		// The "66" prefix is an alpha byte, so for example "cddeee" becomes "#66cddeee": that
 		// color at alpha 0x66 out of 0xff.
 		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#" + "66" + headerBackColor)));
	}	

	@Override
	protected void onPause() 
	{
		super.onPause();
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

    private boolean isValidEmail(CharSequence target)
    {
        // Matches the whole text against the platform email pattern, so surrounding spaces make it
        // fail.
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

	public void register(View view)
	{
		EditText firstNameText = (EditText)findViewById(R.id.firstName);
		EditText lastNameText = (EditText)findViewById(R.id.lastName);
        EditText memberIDText = (EditText)findViewById(R.id.memberID);
        EditText passwordText = (EditText)findViewById(R.id.password);
        EditText rePasswordText = (EditText)findViewById(R.id.rePassword);
        EditText codeText = (EditText)findViewById(R.id.code);
		CheckBox chkBox = (CheckBox)findViewById(R.id.accept);
        CheckBox eu = (CheckBox)findViewById(R.id.eu);
        // The member id is lowercased but not trimmed.
        _memberID = memberIDText.getText().toString().toLowerCase();
        // _password is the trimmed value; the untrimmed field text is compared against it further
        // down to detect surrounding spaces.
        _password = passwordText.getText().toString().trim();
        _code = codeText.getText().toString().trim();

        // Each '&' becomes "||cr||cr||" and each '=' becomes "||rc||rc||" before encoding, so the
        // password field carries neither character literally.
        String pwd = _password.replace("&", "||cr||cr||").replace("=", "||rc||rc||");;

        pwd = Shared.encode(pwd);
        String e = eu.isChecked()? "1" : "0";

        // The checks run in order and only the first failure is reported. An empty errorString
        // means every check passed.
        String errorString = "";
        if (e.equals("1") && _isEUConsent == false)
        {
            // The EU box is cleared so the user must tick it again, which reopens the consent
            // dialog.
            eu.setChecked(false);
            errorString = "You must check the consent box to use the CyneLor platform.";
        }
        else if (_password.equals(rePasswordText.getText().toString().trim()) == false)
		{
			// Both password fields are emptied so they are re-entered together.
			passwordText.setText("");
			rePasswordText.setText("");
			errorString = "The passwords you entered do not match.";
		}
		else if (chkBox.isChecked() == false)
			errorString = "You must check the Terms of Service box to use the CyneLor platform.";
		else if (firstNameText.getText().toString().trim().equals("") && lastNameText.getText().toString().trim().equals(""))
			errorString = "You must enter at least a first or last name.";
		else if (isValidEmail(memberIDText.getText()) == false)
			errorString = "Member Id / Email address not in correct format.";
		else if (_password.equals(passwordText.getText().toString()) == false)
			errorString = "Passwords cannot contain leading or trailing spaces.";
        else if (_password.length() < 8)
            errorString = "Passwords must be at least 8 characters.";

		if (errorString.equals(""))
		{
			// Names are stored untrimmed; the check above only requires that one of them is
			// non-blank after trimming.
			_firstName = firstNameText.getText().toString();
			_lastName = lastNameText.getText().toString();
			CyneLor app = (CyneLor)getApplicationContext();
			String query = "action=setMember&email=" + Shared.encode(_memberID) + "&pwd=" + pwd +
				"&firstname=" + Shared.encode(firstNameText.getText().toString()) + "&lastname=" + Shared.encode(lastNameText.getText().toString()) + "&eu=" + e + "&date=" + app.getDate();
			new GetUploadThread(this).execute(query);
		}
		else
			errorAlert(errorString);
	}

    private void euAlert()
    {
        // The consent layout is inflated here so that its agree box can be wired after the dialog
        // is shown.
        View mView = View.inflate(this, R.layout.consent, null);
        TextView t = (TextView)mView.findViewById(R.id.eu_consent);
        t.setMovementMethod(LinkMovementMethod.getInstance());

        new AlertDialog.Builder(this)
                .setView(mView)
                .setNegativeButton("Close", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Closing the dialog leaves _isEUConsent at whatever the agree box last
                        // set.
                        dialog.cancel();
                    }
                }).show();

        final CheckBox eu = (CheckBox)mView.findViewById(R.id.agree);
        eu.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The flag mirrors the agree box on every click, so unticking it withdraws
                // consent.
                if (eu.isChecked() == true)
                    _isEUConsent = true;
                else
                    _isEUConsent = false;
            }
        });
    }

	/**
	 * Runs the setMember request off the main thread. The progress dialog is created in the
	 * constructor, shown in onPreExecute and dismissed in onPostExecute once a non-null reply
	 * arrives.
	 */
	private class GetUploadThread extends AsyncTask<String, Void, String>
	{	
		private ProgressDialog dialog;
		private Activity activity;
		private Context context;
		public GetUploadThread(Activity a)
		{
			activity = a;
			context = a;
			dialog = new ProgressDialog(context);
		}
		@Override protected void onPreExecute()
		{	
			dialog.setMessage("Creating member account");
			dialog.show();
		}	
	
		@Override protected String doInBackground(String... args)
		{
			HttpHelper http = new HttpHelper();
			// Returns the raw reply text that onPostExecute parses.
			String result = http.DownloadText(args[0], true);
			return result;
		}		
		
		@Override protected void onPostExecute(String result)
		{
			if (result != null)
			{
				if (!result.equals(""))
				{
					// The reply is pipe-separated. The first field is a status or member number
					// and an optional second field is a password, so "42|abc" gives member 42 and
					// password "abc".
					String[] arrValues = result.split("\\|");
                    // A reply such as "|" splits to an empty array, because trailing empty strings
                    // are dropped, so this else branch is reachable.
                    if (arrValues.length > 0)
                    {
                        int value = Integer.valueOf(arrValues[0]);
                        // 0 means failure and -1 means the email is taken. Only a positive value
                        // creates the local account.
                        if (value == 0)
                            userAlert("Problem creating account. Please check your settings and connection and try again.");
                        else if (value == -1)
                            userAlert("Member Id / Email Address already registered. Please use a different email address or press the back button and click Forgot Password to recover your account information.");
                        else if (value > 0)
                        {
                            CyneLor app = (CyneLor) getApplicationContext();
                            // The id is saved before updateUser and clearAllData, so both run with
                            // the new member's details.
                            app.setMemberID(Math.abs(value));
                            app.setID(_memberID);
                            // When the reply has no second field, the stored password is left
                            // unchanged.
                            if (arrValues.length > 1)
                                app.setPassword(arrValues[1]);
                            app.setFirstName(_firstName);
                            app.setLastName(_lastName);
                            app.setIsPicture("0");
                            app.updateUser();
                            app.clearAllData();

                            // _code is the trimmed field text from register. An empty code goes
                            // home, and any other code goes to enrollment with the code passed as
                            // the "Key" extra.
                            if (_code.equals("") == true)
                            {
                                Intent toHome = new Intent(activity, MainActivity.class);
                                // CLEAR_TOP reuses an existing MainActivity in the back stack and
                                // finishes the screens above it.
                                toHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(toHome);
                            }
                            else // enroll with the entered code
                            {
                                Intent toEnroll = new Intent(activity, EnrollActivity.class);
                                toEnroll.putExtra("Key", _code);
                                startActivity(toEnroll);
                            }
                        }
                    }
                    else
                        userAlert("Problem creating account. Please check your settings and connection and try again.");
                   if (dialog.isShowing())
                        dialog.dismiss();
                }
				else
				{
					if (dialog.isShowing())
						dialog.dismiss();
					userAlert("Problem creating account. Please check your settings and connection and try again.");
				}
			}
		}

        /**
         * Reports a server outcome in a dismissable "Registration" dialog attached to the
         * launching activity.
         */
        private void userAlert(String msg)
        {
            AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
            alertDialog.setTitle("Registration");
            alertDialog.setMessage(msg);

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

	/**
	 * Shows a validation message from register; the user stays on the form to correct it.
	 */
	private void errorAlert(String message)
	{
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Alert");
        alertDialog.setMessage(message);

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
