/*
 * Enrolls the signed-in member in a challenge with a code taken from a deep link, from a "Key"
 * extra or typed by the user. Non-members arriving by link are sent to RegisterActivity with the
 * code. For members, a known code is uploaded at once; otherwise enroll uploads the field's text.
 * GetUploadThread posts the code with the app's authorization and, on a numeric or empty reply,
 * returns to MainActivity, while any other reply is shown as a message.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class EnrollActivity extends AppCompatActivity {

    /**
     * The enrollment code, set in onCreate and read before the automatic upload.
     */
    private String _code;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {

            setContentView(R.layout.activity_enroll);

            CyneLor app = (CyneLor)getApplicationContext();

            Intent intent = getIntent();
            //browser or deep link
            Uri uri = intent.getData();
            if (uri != null) {
                String str = uri.toString();
                //get the code from the last path segment
                int lastPos = str.lastIndexOf("/");
                if(lastPos > -1) {
                    _code = str.substring(lastPos + 1).trim();
                }

                //check if they are a member
                if(app.getMemberID() == 0) {
                    Intent i = new Intent(this, RegisterActivity.class);
                    i.putExtra("Key", _code);
                    startActivity(i);
                    finish();
                }
            } else {
                //get attached object
                Bundle extras = intent.getExtras();
                // Without extras the code is empty, so no automatic upload happens.
                if (extras != null)
                    _code = extras.getString("Key", "");
                else
                    _code = "";
            }

            // Auto-upload needs both a code and a signed-in member; the field is filled so the
            // user sees what was sent.
            if (!_code.equals("") && app.getMemberID() > 0) {
                EditText edCode = (EditText) findViewById(R.id.code);
                edCode.setText(_code);

                uploadCode(_code);
            }

            ActionBar ab = getSupportActionBar();
            ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            ab.setCustomView(R.layout.window_title_back);
            ab.setDisplayHomeAsUpEnabled(true);

            // The group logo is refreshed only when either logo flag is 1.
            if (app.getIsLogo() == 1 || app.getIsMobileLogo() == 1) {
                ImageView myImage = (ImageView) findViewById(R.id.logo);
                CyneLor appt = (CyneLor) getApplicationContext();
                appt.RefreshLogo(String.valueOf(app.getGroupId()), myImage);
            }
        }

        try {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_close);
        } catch (NullPointerException e){

        }

        setColors();

    }

    private void setColors() {
        CyneLor appt = (CyneLor) getApplicationContext();
        String headerBackColor = appt.getHeaderBackColor();
        // An empty stored color falls back to a default. Every color gets the "#66" prefix, which
        // makes an 8-digit ARGB string for parseColor when the stored value has 6 hex digits.
        if(headerBackColor.equals("")) headerBackColor = "cddeee";
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#66" + headerBackColor)));
    }

    @Override
    protected void onPause() {
        super.onPause();

        CyneLor app = (CyneLor)this.getApplicationContext();
        // Records foreground or background state on the application and saves it on every pause
        // and resume.
        app.setInBackground(true);
        app.setStateDetails();
    }

    @Override
    public void onResume() {
        super.onResume();

        CyneLor app = (CyneLor)this.getApplicationContext();
        app.setInBackground(false);
        app.setStateDetails();
    }

    public void enroll(View v) {
        EditText edCode = (EditText) findViewById(R.id.code);
        String code = edCode.getText().toString().trim();
        uploadCode(code);
    }

    private void uploadCode(String code) {

        CyneLor app = (CyneLor)getApplicationContext();
        // Query string with member id, the app's date and the code. The authorization key is
        // appended after a "~~" separator, outside the query pairs.
        String parameters = "action=setChallenge&id=" + app.getMemberID()
                + "&date=" + app.getDate()
                + "&code=" + code;

        //for security check
        String checkKey = app.getAuthorization();
        parameters += "~~" + checkKey;

        new GetUploadThread(EnrollActivity.this).execute(parameters);
    }

    private class GetUploadThread extends AsyncTask<String, Void, String> {
        private Context context;
        private Activity activity;
        private ProgressDialog dialog;

        @Override
        protected String doInBackground(String... params) {
            return new HttpHelper().DownloadText(params[0],true);
        }

        public GetUploadThread(Activity activity) {
            this.activity = activity;
            this.context = activity;
            // The progress dialog is built on the activity, so it is created with the task and
            // shown in onPreExecute.
            dialog = new ProgressDialog(context);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Enrolling in Challenge");
            dialog.show();
        }

        @Override
        protected void onPostExecute(String result) {

            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // A null reply does nothing beyond closing the progress dialog.
            if(result == null) {
                return;
            } else if (isNumeric(result)){
                //should be successful
                CyneLor appt = (CyneLor)getApplicationContext();
                // A numeric reply is stored with setCheckTeam before returning to MainActivity;
                // Key and SignIn are both passed as -1.
                appt.setCheckTeam(result);
                Intent i = new Intent(activity, MainActivity.class);
                i.setFlags(Intent. FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("Key", -1);
                i.putExtra("SignIn", -1);
                startActivity(i);
            } else if (result.equals("")){
                Intent i = new Intent(activity, MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("Key", -1);
                i.putExtra("SignIn", -1);
                startActivity(i);
            } else {
                //show the server message
                userAlert(result);
            }

        }

        /**
         * True when Double.parseDouble accepts the reply, so "12" counts as success and a text
         * message does not.
         */
        public boolean isNumeric(String str) {
            try {
                Double.parseDouble(str);
            } catch(NumberFormatException nfe) {
                return false;
            }
            return true;
        }

        private void userAlert(String str) {
            AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
            alertDialog.setTitle("Registration");
            alertDialog.setMessage(str);
            alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Returns to an existing MainActivity, clearing activities above it, before the default
        // back handling finishes this one.
        Intent i = new Intent(this, MainActivity.class);
        i.setFlags(Intent. FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        super.onBackPressed();
    }

    private void errorAlert()
    {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Alert");
        alertDialog.setMessage("Connection failed. Please check your settings and connection and try again. " +
                "If this happens repeatedly, please try logging out of the app and then back in.");
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }
}
