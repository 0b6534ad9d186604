/*
 * Shows a dialog-themed settings screen with two switches: one links or unlinks the Samsung Health
 * tracker for the member on the server, and one mirrors whether the app is exempt from battery
 * optimization. onCreate reads the exemption, disables both switches and starts GetToken, whose
 * onPostExecute sets both switches from the server reply and only then clears _isStartup. Both
 * listeners do nothing while _isStartup is true, so switch changes made by code send no request
 * and open no system screen. Turning the tracker on starts HealthDataConnector and sends setToken;
 * turning it off sends deleteToken.
 */
package com.CyneLor.www;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.samsung.android.sdk.healthdata.HealthConnectionErrorResult;
import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.samsung.android.sdk.healthdata.HealthPermissionManager;
import com.samsung.android.sdk.healthdata.HealthResultHolder;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Set to true by GetToken when the server reports a tracker other than type 11; the tracker
     * listener then skips the setToken request.
     */
    private boolean _isOtherTracker = false; // defaults to not being set

    private int _backgroundEnabled = 0; // 0 = off, 1 = on, 2 = old build, -1 = unknown
    /**
     * Stays true until GetToken has applied the server state, and is raised again briefly in
     * onResume; while true, both switch listeners ignore changes.
     */
    private boolean _isStartup = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Set before setContentView so the layout is inflated with the dialog theme.
        setTheme(R.style.AppTheme_Dialog);
        // Without an intent the activity shows no layout, starts no request and attaches no
        // listener.
        if (getIntent()==null) {
            return;
        }

        setContentView(R.layout.activity_settings);

        // The cast requires the application class in the manifest to be CyneLor; any other class
        // would throw ClassCastException here.
        final CyneLor appState = ((CyneLor)getApplicationContext());

        final Switch mySwitch = (Switch) findViewById(R.id.samsungSwitch);
        final Switch backgroundSwitch = (Switch) findViewById(R.id.backgroundSwitch);

        // Read before the request so GetToken's onPostExecute can apply this value, or replace it
        // with 0 when the tracker is off.
        _backgroundEnabled = isIgnoringBatteryOptimizations();

        mySwitch.setEnabled(false); // until we know if Samsung or not
        backgroundSwitch.setEnabled(false);

        // get current setting from server
        String str = "action=getToken&id=" + appState.getMemberID();
        // The authorization goes after a "~~" separator; the setToken and deleteToken requests
        // below use the same layout.
        str = str + "~~" + appState.getAuthorization();

        // The switches stay disabled until this task's onPostExecute enables them, so the user
        // cannot change them before the server state is known.
        new GetToken(this).execute(str);


        mySwitch.setOnCheckedChangeListener(    new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!_isStartup) {
                    if (mySwitch.isChecked()) {
                        backgroundSwitch.setEnabled(true);
                        // Initialize Health Data connector and ask for permission
                        // PermissionListener is part of this
                        new HealthDataConnector(SettingsActivity.this);
                        appState.setFinishTaskActivity(true);
                        // The same type code 11 is what GetToken looks for in the server reply to
                        // decide that this tracker is already linked.
                        if (!_isOtherTracker) {
                            String str = "action=setToken&id=" + appState.getMemberID() + "&type=11";
                            str = str + "~~" + appState.getAuthorization();
                            new SetToken(SettingsActivity.this).execute(str);
                        }
                    } else {
                        backgroundSwitch.setChecked(false);
                        backgroundSwitch.setEnabled(false);
                        // Turning the tracker off also unchecks and locks the background switch,
                        // because the exemption is only offered while the tracker is on.
                        String str = "action=deleteToken&id=" + appState.getMemberID() + "&type=11";
                        str = str + "~~" + appState.getAuthorization();
                        new DeleteToken(SettingsActivity.this).execute(str);
                    }
                    // Runs for both branches, so the application object always holds the switch
                    // state before setSettingsDetails is called.
                    appState.setSamsungEnabled(mySwitch.isChecked());
                    appState.setSettingsDetails();
                }

            }
        });

        backgroundSwitch.setOnCheckedChangeListener(    new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!_isStartup) {
                    // Fires in either direction and only opens the system screen; the real
                    // exemption state is read again in onResume when the user comes back.
                    turnOffDozeMode();
                }
            }
        });

    }

    /**
     * Finishes the activity whatever view is passed; the view argument is not used.
     */
    public void close(View view) {
        // Close the window when it's been touched do nothing with the screen click.
        this.finish();
    }

    /**
     * Returns 2 below API 23, where the exemption check does not exist; otherwise 1 when exempt, 0
     * when not, and -1 when the PowerManager lookup throws a NullPointerException.
     */
    private int isIgnoringBatteryOptimizations() {
        int _tempBackgroundEnabled = 2; // defaults to OLD build version
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            _tempBackgroundEnabled = -1;
            String name = this.getPackageName();
            try {
                PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
                if (pm.isIgnoringBatteryOptimizations(name)) {
                    _tempBackgroundEnabled =  1;
                } else {
                    _tempBackgroundEnabled =  0;
                }
            } catch (NullPointerException e) {
                // state stays unknown
            }
        }
        return _tempBackgroundEnabled;
    }

    /**
     * Sends the deleteToken request on a worker thread while a progress dialog blocks the screen;
     * the server reply is not read.
     */
    private class DeleteToken extends AsyncTask <String, Void, String> {
        private Context context;
        private Activity activity;
        private ProgressDialog dialog;
        public DeleteToken(Activity activity) {
            this.activity = activity;
            this.context = activity;
            // Created in the constructor, which runs on the UI thread because execute is called
            // from a listener there.
            dialog =  new ProgressDialog(context);
        }
        @Override
        protected void onPreExecute() {
            dialog.setMessage("Removing Token");
            dialog.show();
        }
        @Override
        protected String doInBackground(String... params) {
            // Only the first parameter is used; execute is always called with one request string.
            String str = params[0];
            HttpHelper httpHelper = new HttpHelper();
            String result = httpHelper.DownloadText(str, true);
            return result;
        }
        @Override
        protected void onPostExecute(String result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

    }

    /**
     * Same flow as DeleteToken but sends the setToken request; the reply is again ignored.
     */
    private class SetToken extends AsyncTask <String, Void, String> {
        private Context context;
        private Activity activity;
        private ProgressDialog dialog;
        public SetToken(Activity activity) {
            this.activity = activity;
            this.context = activity;
            dialog =  new ProgressDialog(context);
        }
        @Override
        protected void onPreExecute() {
            dialog.setMessage("Setting Token");
            dialog.show();
        }
        @Override
        protected String doInBackground(String... params) {
            String str = params[0];
            HttpHelper httpHelper = new HttpHelper();
            String result = httpHelper.DownloadText(str, true);
            return result;
        }
        @Override
        protected void onPostExecute(String result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

    }

    /**
     * Fetches the member's current tracker from the server and, on the UI thread, turns the reply
     * into switch states; it is the only code that ends the startup phase.
     */
    private class GetToken extends AsyncTask <String, Void, String> {
        private Context context;
        private Activity activity;
        private ProgressDialog dialog;
        public GetToken(Activity activity) {
            this.activity = activity;
            this.context = activity;
            dialog =  new ProgressDialog(context);
        }
        @Override
        protected void onPreExecute() {
            dialog.setMessage("Downloading Token");
            dialog.show();
        }
        @Override
        protected String doInBackground(String... params) {
            String str = params[0];
            HttpHelper httpHelper = new HttpHelper();
            String result = httpHelper.DownloadText(str, true);
            return result;
        }
        @Override
        protected void onPostExecute(String result) {
            _isOtherTracker = false;
            // getApplicationContext and findViewById here belong to the enclosing activity, since
            // this is an inner class.
            CyneLor appState = ((CyneLor) getApplicationContext());
            appState.getSettingsDetails(); // Get the current Details
            Switch mySwitch = (Switch) findViewById(R.id.samsungSwitch);
            // An empty reply means no tracker is linked; for example "" enables the switch
            // unchecked, while any reply containing "11" enables it checked.
            if (result.equals("")) {
                // no tracker set, Samsung OFF
                mySwitch.setEnabled(true); // Enable hit the Samsung button
                mySwitch.setChecked(false);
                appState.setSamsungEnabled(false);
            } else if (result.contains("11")) {
                // Samsung tracker already set, Samsung ON
                mySwitch.setEnabled(true); // Enable hit the Samsung button
                mySwitch.setChecked(true);
                appState.setSamsungEnabled(true);
            } else {
                //Not set but set to a different tracker
                mySwitch.setEnabled(false);
                mySwitch.setChecked(false); // Samsung started disabled, keep it that way.
                appState.setSamsungEnabled(false); // Samsung started disabled, keep it that way.
                _isOtherTracker = true;
                warningAlert(activity);
            }
            appState.setSettingsDetails();

            if(!mySwitch.isChecked()) {
                // With the tracker off the background switch is shown unchecked and enabled even
                // if the exemption is already granted, since 0 maps to that state.
                _backgroundEnabled = 0;
            }
            setBackgroundSwitch();
            // Cleared only after setBackgroundSwitch, so its setChecked calls do not reach the
            // listener and open the battery settings.
            _isStartup = false;

            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

    }

    /**
     * Maps _backgroundEnabled onto the background switch; a value outside 0, 1, 2 and -1 leaves
     * the switch as it is.
     */
    private void setBackgroundSwitch() {

        Switch backgroundSwitch = (Switch) findViewById(R.id.backgroundSwitch);

        switch(_backgroundEnabled){
            case 0: backgroundSwitch.setEnabled(true);
                backgroundSwitch.setChecked(false); // we're going to ask for permission
                break;
            case 1:
                backgroundSwitch.setEnabled(true);
                backgroundSwitch.setChecked(true);
                break;
            case 2: backgroundSwitch.setEnabled(false);
                backgroundSwitch.setChecked(true); // older builds don't restrict background work, so it's on
                break;
            case -1: backgroundSwitch.setEnabled(false);
                backgroundSwitch.setChecked(false); // we're not asking for permission
                break;
        }
    }

    /**
     * Below API 23 nothing happens. The request code 0 is not read back; onResume picks up the new
     * state instead.
     */
    public void turnOffDozeMode() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            startActivityForResult((new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)), 0);

        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        CyneLor appState = ((CyneLor) getApplicationContext());
        // The application object is told the screen is in the background before setStateDetails is
        // called, and onResume reverses it.
        appState.setInBackground(true);
        appState.setStateDetails();
    }
    @Override
    public void onResume() {
        super.onResume();

        CyneLor appState = ((CyneLor) getApplicationContext());
        appState.setInBackground(false);
        appState.setStateDetails();

        // Re-read because the user may have just changed the exemption in system settings. During
        // startup GetToken applies the value instead. The flag is raised meanwhile, so the
        // listener does not take this change for the user's and open the settings again.
        _backgroundEnabled = isIgnoringBatteryOptimizations();
        if (!_isStartup) {
            _isStartup = true;
            setBackgroundSwitch();
            _isStartup = false;
        }
    }
    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button closes this screen like the close method.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Connects to Samsung Health and asks for read access to steps, exercise, step trend and sleep
     * data; a new instance is created each time the tracker switch is turned on.
     */
    private class HealthDataConnector{

        private HealthDataStore mStore;
        private Set<HealthPermissionManager.PermissionKey> mKeySet;

        private Activity _Activity;

        /**
         * Kept so the OK button's click listener, which runs later, can resolve the same error.
         */
        private HealthConnectionErrorResult mConnError;

        public HealthDataConnector(Activity thisActivity) {
            _Activity = thisActivity;

            // Create the key set for the permissions we need for the data we want to read
            mKeySet = new HashSet<>();
            mKeySet.add(new HealthPermissionManager.PermissionKey("com.samsung.health.step_count",
                    HealthPermissionManager.PermissionType.READ)); // daily steps
            mKeySet.add(new HealthPermissionManager.PermissionKey("com.samsung.health.exercise",
                    HealthPermissionManager.PermissionType.READ)); // list of details/laps
            mKeySet.add(new HealthPermissionManager.PermissionKey("com.samsung.shealth.step_daily_trend",
                    HealthPermissionManager.PermissionType.READ)); // minute updates during the day
            mKeySet.add(new HealthPermissionManager.PermissionKey("com.samsung.health.sleep",
                    HealthPermissionManager.PermissionType.READ)); // sleep data

            // mConnectionListener is a listener for connection events
            // which are described by a ConnectionListener object.
            mStore = new HealthDataStore(thisActivity,
                    mConnectionListener);

            // the PermissionListener is used as part of connecting (as Listener of Listener)
            mStore.connectService();

        }
        /**
         * Field initializers run before the constructor body, so this listener is already set when
         * the constructor passes it to HealthDataStore.
         */
        private final HealthDataStore.ConnectionListener mConnectionListener = new HealthDataStore.ConnectionListener() {
            @Override
            public void onConnected() {
                // connected to service so check if we have the permission we need
                HealthPermissionManager pmsManager = new HealthPermissionManager(mStore);

                try {

                    // Maps each requested key to whether it is already granted; a single FALSE
                    // value is enough to request the whole set again.
                    Map<HealthPermissionManager.PermissionKey, Boolean> resultMap = pmsManager.isPermissionAcquired(mKeySet);
                    // check if all permissions are acquired
                    boolean          pass     = true;
                    if (resultMap.containsValue(Boolean.FALSE)) {
                        pass = false;
                    }

                    // When everything is granted nothing is shown; the request goes out only if at
                    // least one key is missing.
                    if (!pass) {
                        // Request the missing permissions
                        // permissionListener() is actually part of requestPermissions
                        pmsManager.requestPermissions(mKeySet, _Activity)
                                .setResultListener(mPermissionListener);
                    }
                } catch (Exception e) {
                }

            }

            // Listener for any permission that we might have asked for
            private final HealthResultHolder.ResultListener<HealthPermissionManager.PermissionResult>
                    mPermissionListener =
                    new HealthResultHolder.ResultListener<HealthPermissionManager.PermissionResult>() {

                        @Override
                        public void onResult(HealthPermissionManager.PermissionResult result) {

                            Map<HealthPermissionManager.PermissionKey, Boolean> resultMap = result.getResultMap();
                            // check if all permissions are acquired
                            boolean          pass     = true;
                            // Any key still FALSE after the user answers leads to the notice
                            // dialog; for example three of four granted still shows it.
                            if (resultMap.containsValue(Boolean.FALSE)) {
                                pass = false;
                            }

                            if (!pass) {
                                // Tell the user if a permission was not acquired
                                showPermissionAlarmDialog();
                            }
                        }
                    };

            @Override
            public void onConnectionFailed(HealthConnectionErrorResult error) {
                showConnectionFailureDialog(error);
            }

            @Override
            public void onDisconnected() {
                // Nothing happens here
            }

            private void showPermissionAlarmDialog() {
                // Skips the dialog when the activity is already closing, since a dialog cannot be
                // shown on a finishing activity's window.
                if (isFinishing()) {
                    return;
                }

                AlertDialog.Builder alert = new AlertDialog.Builder(SettingsActivity.this);

                alert.setTitle("Notice");
                alert.setMessage("All permissions should be acquired");
                alert.setPositiveButton("OK", null);
                alert.show();
            }
        };

        /**
         * Picks a message by error code only when the error has a resolution; otherwise the
         * generic message stays, and only OK is shown, which then does nothing.
         */
        private void showConnectionFailureDialog(HealthConnectionErrorResult error) {
            AlertDialog.Builder alert = new AlertDialog.Builder(_Activity);
            mConnError = error;
            String message = "Connection with Samsung Health is not available";

            // For example, PLATFORM_NOT_INSTALLED with a resolution gives "Please install Samsung
            // Health", and OK then calls resolve to start that resolution.
            if (mConnError.hasResolution()) {
                switch(error.getErrorCode()) {
                    case HealthConnectionErrorResult.PLATFORM_NOT_INSTALLED:
                        message = "Please install Samsung Health";
                        break;
                    case HealthConnectionErrorResult.OLD_VERSION_PLATFORM:
                        message = "Please upgrade Samsung Health";
                        break;
                    case HealthConnectionErrorResult.PLATFORM_DISABLED:
                        message = "Please enable Samsung Health";
                        break;
                    case HealthConnectionErrorResult.USER_AGREEMENT_NEEDED:
                        message = "Please agree with Samsung Health policy";
                        break;
                    default:
                        message = "Please make Samsung Health available";
                        break;
                }
            }

            alert.setMessage(message);

            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (mConnError.hasResolution()) {
                        mConnError.resolve(_Activity);
                    }
                }
            });

            // Cancel is offered only when there is a resolution to decline.
            if(error.hasResolution()) {
                alert.setNegativeButton("Cancel", null);
            }

            alert.show();
        }
    }

    /**
     * Explains why a tracker switch is locked: another tracker is already authorised. The Google
     * Fit screen shows the same notice.
     */
    static void warningAlert(Activity activity) {

        // setup the alert builder
        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();

        // set the message
        alertDialog.setTitle("Alert");
        alertDialog.setMessage("Notice: You have already authorized a different tracker through the app-site.example website. Please Revoke that authorization before enabling the setting above.");
        // The button closes the dialog with no other effect; nothing else changes on the screen.
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Static, so it needs the calling activity passed in to build and show the dialog.
        alertDialog.show();
    }
}
