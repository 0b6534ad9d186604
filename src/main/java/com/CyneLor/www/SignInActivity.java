/*
 * Drives the sign-in screen: sign_in reads the member id and password and sends a getMemberTOS
 * request through GetDownloadThread, whose onPostExecute splits the pipe-delimited reply. A
 * positive member number is stored on the shared application object, cached data is cleared and
 * GetToken is chained to fetch a token. A zero shows a not-found alert, and a negative number
 * opens NewPasswordActivity for a temporary password. GetToken then sets two integration flags
 * from its reply and opens MainActivity. Both tasks are inner classes, so they read _memberID and
 * call the activity's alerts and startActivity directly.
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;


public class SignInActivity extends AppCompatActivity {
    /**
     * The lowercased id as typed, set by sign_in and read again after the reply, both for setID
     * and as the Email extra when a temporary password must be replaced.
     */
    private String _memberID;
    private String _password;
    /**
     * Comes from the IsNew extra and defaults to false when there are no extras.
     */
    private boolean _IsNew = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            setContentView(R.layout.signin);

            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                _IsNew = bundle.getBoolean("IsNew");
            }
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.window_title_back);
            // Up navigation is offered only when the screen was not opened for a new user.
            actionBar.setDisplayHomeAsUpEnabled(!_IsNew);

            CyneLor cr = ((CyneLor) getApplicationContext());
            // The logo is refreshed when either logo setting equals 1, keyed by the group id as a
            // string.
            if (cr.getIsLogo() == 1  || cr.getIsMobileLogo() == 1) {
                ImageView image = findViewById(R.id.logo);
                cr.RefreshLogo(String.valueOf(cr.getGroupId()), image);
            }
            // The help dialog appears every time onCreate runs with an intent, including when a
            // configuration change re-creates the activity.
            helpAlert();
        }
        setColors();
    }


    private void setColors() {
        CyneLor cr = (CyneLor) getApplicationContext();

        String cback = cr.getHeaderBackColor();
        String cb = cr.getButtonBackColor();
        // An empty stored color falls back to cddeee so parseColor always gets six hex digits
        // after the prefix.
        if (cback.equals("")) {
            cback = "cddeee";
        }
        if (cb.equals("")) {
            cb = "cddeee";
        }
        // Prefixing #66 gives parseColor an eight-digit #AARRGGBB value, so the header color is
        // drawn partly transparent; for example cddeee becomes #66cddeee.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#66" + cback)));
    }

     @Override
    protected void onPause() {
        // The application object is marked as in the background and setStateDetails is called;
        // onResume clears the flag and calls it again.
        super.onPause();
        ((CyneLor)getApplicationContext()).setInBackground(true);
        ((CyneLor)getApplicationContext()).setStateDetails();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((CyneLor)getApplicationContext()).setInBackground(false);
        ((CyneLor)getApplicationContext()).setStateDetails();
    }

    public void sign_in(View view) {
        EditText t = findViewById(R.id.memberID);
        EditText p = findViewById(R.id.password);
        String m = t.getText().toString();
        _memberID = m.toLowerCase();
        _password = p.getText().toString();

        String pw = _password;

        // Escape characters that would otherwise split the query parameters
        pw = pw.replace("&", "||cr||cr||");
        pw = pw.replace("=", "||rc||rc||");

        // The replacement runs before Shared.encode, so the marker tokens are encoded along with
        // the rest; for example the password a=b is encoded as a||rc||rc||b.
        pw = Shared.encode(pw);

        String data = "action=getMemberTOS&name=" + Shared.encode(_memberID) + "&pwd=" + pw;

         // The request runs off the UI thread, and the reply is handled in
         // GetDownloadThread.onPostExecute on the main thread.
         new GetDownloadThread(this).execute(data);
    }
    public void register(View v) {
        Intent i = new Intent(this, RegisterActivity.class);
        startActivity(i);
    }

    public void forgot(View v) {
        Intent i = new Intent(this, ResetActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
    }

    @Override
    public void onBackPressed() {
        CyneLor cr = (CyneLor) getApplicationContext();
        // With no positive member number stored, Back is swallowed, so the user stays on this
        // screen until signed in.
        if (cr.getMemberID() < 1) {
            return;
        }
        Intent intent = new Intent(SignInActivity.this, MainActivity.class);
        // CLEAR_TOP reuses an existing MainActivity and removes the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        super.onBackPressed();
    }


    private void helpAlert() {
        AlertDialog alertDialog = new AlertDialog.Builder(SignInActivity.this).create();
        alertDialog.setTitle("Information");
        alertDialog.setMessage("CyneLor Android provides a mobile interface to the CyneLor.com fitness challenge tracking system.\n\nThe Sign In screen allows you to access your account using your existing member id (email) and password. Alternately, you may register by clicking Need an Account.");
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    private void errorAlert() {
        AlertDialog alertDialog = new AlertDialog.Builder(SignInActivity.this).create();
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
     * Second stage of sign-in, started only from GetDownloadThread after a positive member number;
     * its argument carries the member number, then the authorization after ~~.
     */
    private class GetToken extends AsyncTask<String, Void, String> {
        private Activity activity;
        private Context context;
        private ProgressDialog dialog;

        @Override
        protected String doInBackground(String... strings) {
            HttpHelper http = new HttpHelper();
            String wcf = strings[0];
            return (http.DownloadText(wcf, true));
        }

        public GetToken(Activity a) {
            activity = a;
            context = a;
            dialog = new ProgressDialog(context);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Downloading Token");
            dialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            CyneLor cr = (CyneLor) getApplicationContext();

            // The two get…Details calls come before the flags are changed, and the matching
            // set…Details calls follow, so the change is bracketed by a read and a write.
            cr.getSettingsDetails();
            cr.getGoogleFitDetails();
            // Both flags are cleared first, so an empty reply leaves both off.
            cr.setSamsungEnabled(false);
            cr.setGoogleFitEnabled(false);

            if (!result.equals("")) {
                // The checks are exclusive: a reply containing both 11 and 12 enables only the
                // first flag. Because contains matches substrings, 112 also counts as 11.
                if (result.contains("11")) {
                    cr.setSamsungEnabled(true);
                } else {
                    if (result.contains("12")) {
                        cr.setGoogleFitEnabled(true);
                    }
                }
            }

            cr.setSettingsDetails();
            cr.setGoogleFitDetails();

            Intent intent = new Intent(activity, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The SignIn extra marks this launch of MainActivity as coming from a completed
            // sign-in.
            intent.putExtra("SignIn", 1);
            startActivity(intent);
            if (dialog.isShowing())
                dialog.dismiss();
        }
    }

    /**
     * First stage of sign-in: it sends the credentials built by sign_in and branches on the member
     * number in the reply.
     */
    private class GetDownloadThread extends AsyncTask<String, Void, String> {
        private Activity activity;
        private Context context;
        private ProgressDialog dialog;

        @Override
        protected String doInBackground(String... strings) {
            HttpHelper http = new HttpHelper();
            String wcf = strings[0];
            return (http.DownloadText(wcf, true));
        }

        public GetDownloadThread(Activity a) {
            activity = a;
            context = a;
            dialog = new ProgressDialog(context);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Verifying ID and Password");
            dialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                if (!result.equals("")) {
                    String memberID = result;
                    String newPW = "";
                    String firstName = "";
                    String lastName = "";
                    String isPicture = "0";
                    String isTOS = "0";

                    // Response: memberID|password|firstName|lastName|isPicture|isTOS
                    int i = result.indexOf("|");
                    // Each field is cut at the next pipe. When no further pipe is found, the
                    // remainder fills the current field and the later ones keep their defaults.
                    // For example, 42|pw|Ann|Lee|1|0 fills all six, while 42|pw|Ann leaves
                    // lastName empty and isPicture and isTOS at 0. A reply with no pipe is taken
                    // whole as the member number.
                    if (i > 0) {
                        memberID = result.substring(0, i);
                        String line = result.substring(i + 1);
                        i = line.indexOf("|");
                        if (i > 0) {
                            newPW = line.substring(0, i);
                            line = line.substring(i + 1);
                            i = line.indexOf("|");
                            if (i > 0) {
                                firstName = line.substring(0, i);
                                line = line.substring(i + 1);
                                i = line.indexOf("|");
                                if (i > 0) {
                                    lastName = line.substring(0, i);
                                    line = line.substring(i + 1);
                                    i = line.indexOf("|");
                                    if (i > 0) {
                                        isPicture = line.substring(0, i);
                                        isTOS = line.substring(i + 1);
                                    } else {
                                        isPicture = line;
                                    }
                                } else {
                                    lastName = line;
                                }
                            } else {
                                firstName = line;
                            }
                        } else {
                            newPW = line;
                        }
                    }
                    // The member number picks the branch: 0 means not found, a positive number
                    // signs in, and a negative one asks for a new password.
                    if (Integer.valueOf(memberID) == 0) {
                        userAlert();
                    } else {
                        CyneLor cr = (CyneLor) getApplicationContext();
                        int mID = Integer.valueOf(memberID);
                        cr.setMemberID(mID);
                        // The number and the typed id are stored before the sign test, so the
                        // negative branch also leaves them on the application object.
                        cr.setID(_memberID);
                        if (mID > 0) {
                            cr.setPassword(newPW);
                            cr.setFirstName(firstName);
                            cr.setLastName(lastName);
                            cr.setIsPicture(isPicture);
                            cr.setIsTOS(isTOS);
                            cr.updateUser();
                            // Cached data is cleared on every successful sign-in, before the token
                            // request starts; with no challenge name, the next challenge opened
                            // clears the leaderboard and team slots.
                            cr.clearAllData();
                            cr.clearValueData();
                            cr.setChallengeName("");
                            // For example, member 42 gives action=getToken&id=42~~ followed by the
                            // authorization string.
                            String wcf = "action=getToken" + "&id=" + String.valueOf(cr.getMemberID());
                            wcf += "~~" + cr.getAuthorization();
 
                            new GetToken(SignInActivity.this).execute(wcf);
                        } else {
                            // A negative number opens NewPasswordActivity flagged IsTemp with the
                            // typed email, and no token is fetched.
                            Intent intent = new Intent(activity, NewPasswordActivity.class);
                            intent.putExtra("IsTemp", true);
                            intent.putExtra("Email", _memberID);
                            startActivity(intent);
                        }
                    }

                    // The dialog is dismissed after the branch, so it closes for the not-found,
                    // signed-in and temporary-password outcomes alike.
                    if (dialog.isShowing())
                        dialog.dismiss();
                } else {
                    if (dialog.isShowing())
                        dialog.dismiss();
                    // An empty reply is treated as a connection failure, which is distinct from
                    // the not-found alert shown for member number 0.
                    errorAlert();
                }
            }
        }

        /**
         * Built on the task's activity field and shown when the reply's member number is 0.
         */
        private void userAlert() {
            AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
            alertDialog.setTitle("Sign In");
            alertDialog.setMessage("Member ID / Password combination not found. Please verify your CyneLor account credentials and try again.");
            alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
        }
    }
}
