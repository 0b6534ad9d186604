/*
 * Lets a member replace their password, using either the old password or an emailed temporary
 * code, and sends the change to the server. onCreate reads the "Email" and "IsTemp" extras,
 * adjusts the labels and styles the action bar from values held by the shared CyneLor application
 * object. The sign_in click handler checks the new password locally, builds a query string and
 * hands it to GetDownloadThread, which calls HttpHelper off the UI thread. A reply other than
 * empty or "0" is stored as the password before MainActivity is brought forward. onPause and
 * onResume report foreground state to the application object.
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
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;


public class NewPasswordActivity extends AppCompatActivity {

    /**
     * Email from the launching intent; when non-empty, sign_in appends it as the encoded name
     * parameter.
     */
    String _Email = "";
    /**
     * When true, the old-password field is relabelled as the temporary password and the notice
     * stays visible; otherwise the notice is hidden.
     */
    boolean _IsTemp = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {

                _Email = bundle.getString("Email", "");
                _IsTemp = bundle.getBoolean("IsTemp");
            }

            // Layout, action bar and label setup all run only inside the intent null check.
            setContentView(R.layout.new_password);

            ActionBar action_bar = getSupportActionBar();
            action_bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            action_bar.setCustomView(R.layout.window_title_back);
            action_bar.setDisplayHomeAsUpEnabled(true);

            CyneLor app = (CyneLor) this.getApplicationContext();

            //set header image
            if ((app.getIsLogo() == 1) || (app.getIsMobileLogo() == 1)) {
                ImageView img = findViewById(R.id.logo);
                // The logo is refreshed for the current group id when either logo flag equals 1.
                app.RefreshLogo(String.valueOf(app.getGroupId()), img);
            }

            if (_IsTemp) {
                TextView label = (TextView)findViewById(R.id.oldPasswordLabel);
                label.setText("Temporary Password");
            }
            else{
                TextView notice = (TextView)findViewById(R.id.notice);
                notice.setVisibility(View.GONE);
            }
        }

        // The catch lets onCreate still reach setColors when getSupportActionBar returns null.
        try {
            // up button shows a close icon
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_close);
        } catch (NullPointerException ignored) {
        }
        setColors();
    }

    private void setColors() {
        CyneLor app = (CyneLor) this.getApplicationContext();

        String backColor = app.getHeaderBackColor();
        app.getButtonBackColor();

        // An empty header colour falls back to a fixed default hex value.
        if (backColor.equals("")) {
            backColor = "cddeee";
        }
        ActionBar navBar = getSupportActionBar();
        String base2 = "#66";
        // Color.parseColor reads eight hex digits as #AARRGGBB, so the "#66" prefix sets the alpha
        // to 0x66 (about 40% opacity); the default gives "#66cddeee".
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(base2 + backColor));
        navBar.setBackgroundDrawable(colorDrawable);

    }

    @Override
    protected void onPause() {
        super.onPause();

        CyneLor app = (CyneLor) this.getApplicationContext();

        // Marks the app as backgrounded before setStateDetails runs; onResume repeats this with
        // false.
        app.setInBackground(true);
        app.setStateDetails();
    }

    @Override
    public void onResume() {
        super.onResume();

        CyneLor app = (CyneLor) this.getApplicationContext();
        app.setInBackground(false);
        app.setStateDetails();
    }

    private void userAlert(String text) { // shows an information message
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Information");
        alertDialog.setMessage(text);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * Runs three checks in order and shows only the first failing message; only when all pass is a
     * request sent.
     */
    public void sign_in(View v) {//view click for password reset
        //get old password
        EditText old_password = findViewById(R.id.oldPassword);
        String oldPWD = old_password.getText().toString().trim();

        EditText new_password = (EditText) findViewById(R.id.password);
        String newPWD = new_password.getText().toString().trim();
        // Kept untrimmed so that comparing it with the trimmed value detects surrounding spaces: "
        // secret12" trims to "secret12", the two differ and the first alert appears.
        String pwdCheck = new_password.getText().toString();
        EditText re_password = (EditText) findViewById(R.id.rePassword);
        String rePWD = re_password.getText().toString().trim();

        if (!newPWD.equals(pwdCheck)) {//provide feedback for bad password entry
            userAlert("Passwords cannot contain leading or trailing spaces.");
        } else if (newPWD.length() < 8) {//force decent password length
            userAlert("Passwords must be at least 8 characters.");
        } else if (!newPWD.equals(rePWD)) {//non-match notice
            userAlert("Your New and Retyped Passwords do not match.");
        } else {//success, now to RPC
            //create object
            CyneLor mainBase = (CyneLor) this.getApplicationContext();
            String action = "action=setPWD", pid = "&id=", cd = "&code=", pd = "&pwd=";
            //old password, or emailed code; escape '&' and '=' before encoding
            oldPWD = oldPWD.replace("&", "||cr||cr||").replace("=", "||rc||rc||");
            newPWD = newPWD.replace("&", "||cr||cr||").replace("=", "||rc||rc||");
            oldPWD = Shared.encode(oldPWD);
            newPWD = Shared.encode(newPWD);
            // The member ID is sent as its absolute value, so -42 goes out as id=42.
            String strURL = action + pid + Math.abs(mainBase.getMemberID()) + cd + oldPWD + pd + newPWD;
            if(!_Email.equals("")){
                strURL = strURL + "&name=" + Shared.encode(_Email);
            }

            // The activity is passed so the task can show dialogs and start MainActivity.
            GetDownloadThread task = new GetDownloadThread(this);
            task.execute(strURL);
        }
    }

    @Override
    public void onBackPressed() {
        CyneLor mainBase = (CyneLor) this.getApplicationContext();
        // Back does nothing while the member ID is zero or negative; a successful reply sets it to
        // its absolute value, after which back returns to MainActivity.
        if (mainBase.getMemberID() < 1) {
            return;
        }
        Intent intent = new Intent(NewPasswordActivity.this, MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing MainActivity instead
        // of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NewPasswordActivity.this.startActivity(intent);
        super.onBackPressed();
    }

    private void helpAlert() { // explains how to reset password
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Information");
        alertDialog.setMessage("Enter the Old Password (or password code), new password, and re-enter the new password and click reset.");
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    private void errorAlert() { // covers error response
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Alert");
        alertDialog.setMessage("Connection failed. Please check your settings and connection and try again.");
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * Shows a progress dialog, fetches the reply in the background, then acts on it on the UI
     * thread using the outer activity's methods.
     */
    private class GetDownloadThread extends AsyncTask<String, Void, String> {

        private Activity activity;
        private Context context;
        private ProgressDialog dialog;

        @Override
        protected String doInBackground(String... strUrl) {

            HttpHelper helper = new HttpHelper();

            // Only the first string is used; sign_in passes exactly one query string.
            return helper.DownloadText(strUrl[0], true);
        }

        public GetDownloadThread(Activity activity) {
            this.activity = activity;
            this.context = activity;
            dialog = new ProgressDialog(context);
        }

        /**
         * Runs on the UI thread before doInBackground, so the dialog is visible during the
         * request.
         */
        protected void onPreExecute() {
            this.dialog.setMessage("Verifying Old Password");
            this.dialog.show();

        }

        @Override
        protected void onPostExecute(String result) {
            // NOTE: you can call UI element in here

            if ((result != null)) {
                // An empty reply means the connection failed, "0" means the old password or code
                // was not found, and any other text is taken as the new stored password.
                if (!result.isEmpty()) {
                    if (result.equals("0")) {
                        userAlert();
                    } else {

                        CyneLor mainBase = (CyneLor) getApplicationContext();
                        // The reply, not the typed password, is saved, then the ID is made
                        // positive, the user is saved and cached data is cleared before
                        // navigating.
                        mainBase.setPassword(result);
                        mainBase.setMemberID(Math.abs(mainBase.getMemberID()));
                        mainBase.updateUser();
                        mainBase.clearAllData();
                        Intent intent = new Intent(activity, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                    }

                    // The dialog is closed after both the "0" and the success branch.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } else {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    errorAlert();
                }
            }

        }

        /**
         * Takes no text, unlike the outer userAlert, and always shows the not-found message on the
         * activity passed to the task.
         */
        private void userAlert() { // covers invalid response
            AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
            alertDialog.setTitle("Reset Password");
            alertDialog.setMessage("Old Password not found. Please enter the Temporary Password that was sent to your email.");
            alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
        }
    }

}
