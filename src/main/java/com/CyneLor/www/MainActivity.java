/*
 * Runs the challenge list screen. It downloads the member's challenges from the server into lists
 * held by the application object, groups them into summaries for the list, and opens a summary's
 * activity screen when a row is tapped or a deep link names one of its challenges. On each resume,
 * DataNotification either re-downloads or syncs device data straight away through
 * collectHealthData. It re-downloads when more than 15 minutes have passed since the last check,
 * or when a sign-in or Key -1 extra asks for it. Health data comes from the Samsung Health SDK and
 * Google Fit through connector classes, which pick the challenge days in range, and reporter
 * classes, which read one day's total, convert its units, drop values that match the per-day
 * cache, and upload through GetUploadThread, or through GetDownloadThreadMult first for
 * multiple-choice challenges. The paths share state: the one-shot _stopTransfer flag, the summary
 * and challenge lists, and the leaderboard fields on the application object.
 */
package com.CyneLor.www;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.request.SessionReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.fitness.result.SessionReadResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.samsung.android.sdk.healthdata.HealthConnectionErrorResult;
import com.samsung.android.sdk.healthdata.HealthDataResolver;
import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.samsung.android.sdk.healthdata.HealthPermissionManager;
import com.samsung.android.sdk.healthdata.HealthResultHolder;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The inner classes are non-static, so each one holds a reference to this activity and calls its
 * members directly, for example a reporter's UploadData starting GetUploadThread, or
 * GetDownloadThread calling collectHealthData.
 */
public class MainActivity extends AppCompatActivity {

	//region Private Variables
	private boolean _stopTransfer = false;
	static final int DATE_DIALOG_ID = 0;
	private AlertDialog _alertDialog;
	private SyncJobService _syncJobService;
	/**
	 * Both bottom sheets are kept in fields so that their item click listeners can dismiss the
	 * sheet they belong to; each call to a show method replaces the field with a newly built
	 * sheet.
	 */
	BottomSheetDialog mBottomDialogNotificationAction;
	BottomSheetDialog mBottomDialogNotificationTracker;
	/**
	 * Each connector clears its flag before it walks the challenges and sets it once a reporter
	 * has been started in that pass.
	 */
	private boolean _isSamsung = false;
	private boolean _isGoogleFit = false;
	/**
	 * Limits the Google Fit permission prompt to one per resume: setGoogleFitPermissions sets it
	 * and onResume clears it, so several failing reads in one pass do not stack prompts.
	 */
	private boolean _requestedGooglePermission = false;
	/**
	 * Built from this object's identity hash and masked to the low 16 bits, because activity
	 * result request codes must fit in 16 bits; onActivityResult acts only on code 1, so this
	 * result passes on to the superclass.
	 */
	final int GOOGLE_FIT_PERMISSIONS_REQUEST_CODE = System.identityHashCode(this) & 0xFFFF;
	/**
	 * Challenge ID and optional choice, taken from path segments four and five of a deep link in
	 * onResume. _qrActivity is reset to 0 on every resume, while _qrChoice keeps its last value
	 * until a link supplies a new one.
	 */
	private String _qrActivity = "";
	private String _qrChoice = "";
	//endregion

	//region  Menu Handling methods
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_help, menu);
		return true;
	}
	
	/**
	 * Only the help item is handled here; it opens the help screen with the slide-up transition,
	 * and every other item falls back to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
            case R.id.action_help:
            	Intent i = new Intent(this, HelpActivity.class);
            	startActivity(i);
            	overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
            	return true;
            default:
            	return super.onOptionsItemSelected(item);
		}
	}
	//endregion

	//region sign_out Method
	public void sign_out() {
    	// Opens the sign-in screen without finishing this activity, so this screen stays in the
    	// back stack behind it.
    	Intent intent = new Intent(this, SignInActivity.class);
    	startActivity(intent);
	}
	//endregion

	//region settings Method
	public void settings() {    		
		// Shows the first bottom sheet; its items lead to the tracker sheet, the profile,
		// enrolment and the password change.
		showDialogNotificationAction();
	}
	//endregion

	//region showDialogNotificationAction Method
	@SuppressLint("InflateParams")
	private void showDialogNotificationAction() {
		// The layout is inflated with a null parent because the bottom sheet supplies the
		// container. Any exception raised while building or wiring the sheet is only printed, so
		// the sheet may appear without some of its handlers.
		try {
			View view = getLayoutInflater().inflate(R.layout.dialog_bottom_notification_action, null);

			mBottomDialogNotificationAction = new BottomSheetDialog(this);
			mBottomDialogNotificationAction.setContentView(view);
			mBottomDialogNotificationAction.show();

			// Clearing the sheet container's default background lets the inflated layout's own
			// background show instead.
			FrameLayout bottomSheet = mBottomDialogNotificationAction.findViewById(R.id.design_bottom_sheet);
			bottomSheet.setBackground(null);
			
			LinearLayout tracker = view.findViewById(R.id.action_tracker);
			
			// Each item runs its action and then dismisses this sheet; the tracker item chains
			// into the second sheet before the first one closes.
			tracker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialogNotificationTracker();
				mBottomDialogNotificationAction.dismiss();
				}
			});
			LinearLayout profile = view.findViewById(R.id.action_profile);
			profile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					profile();
					mBottomDialogNotificationAction.dismiss();
				}
			});
			LinearLayout enroll = view.findViewById(R.id.action_enroll);
			enroll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					enroll();
					mBottomDialogNotificationAction.dismiss();
				}
			});
			LinearLayout change = view.findViewById(R.id.action_change);
			change.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					change();
					mBottomDialogNotificationAction.dismiss();
				}
			});
			LinearLayout close = view.findViewById(R.id.action_close);
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mBottomDialogNotificationAction.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//endregion

	//region tracker Method
	public void tracker() {		
		// Bound to the action_samsung item of the tracker sheet; it opens the settings screen with
		// the same slide-up transition as the other screens reached from the sheets.
		Intent i = new Intent(this, SettingsActivity.class);
    	startActivity(i);
    	overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
	}
	//endregion

	//region google Method
	public void google() {		
		// Bound to the action_google item of the tracker sheet.
		Intent i = new Intent(this, GoogleActivity.class);
    	startActivity(i);
    	overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
	}
	//endregion

	//region profile Method
	public void profile() {		
		Intent i = new Intent(this, ProfileActivity.class);
    	startActivity(i);
    	overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
	}
	//endregion

	//region enroll Method
	public void enroll() {		
		// Starts enrolment without the slide transition that most of the other sheet actions use.
		Intent i = new Intent(this, EnrollActivity.class);
    	startActivity(i);
	}
	//endregion

	//region change Method
	public void change() {		
    	// Passes the ID held by the application object under the Email extra for the password
    	// screen to read.
    	Intent i = new Intent(this, NewPasswordActivity.class);
    	i.putExtra("Email", ((CyneLor)getApplicationContext()).getID());	
    	startActivity(i);
	}
	//endregion

	//region other Method
	public void other() {		
		// Bound to the action_other item of the tracker sheet.
		Intent i = new Intent(this, TrackerActivity.class);
    	startActivity(i);
    	overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
	}
	//endregion

	//region showDialogNotificationTracker Method
	@SuppressLint("InflateParams")
	private void showDialogNotificationTracker() {
		try {
			View view = getLayoutInflater().inflate(R.layout.dialog_bottom_notification_tracker, null);

			mBottomDialogNotificationTracker = new BottomSheetDialog(this);
			mBottomDialogNotificationTracker.setContentView(view);
			mBottomDialogNotificationTracker.show();

			FrameLayout bottomSheet = mBottomDialogNotificationTracker.findViewById(R.id.design_bottom_sheet);
			bottomSheet.setBackground(null);

			// Same building pattern as the action sheet: every item calls its screen method and
			// then dismisses the tracker sheet.
			LinearLayout tracker = view.findViewById(R.id.action_samsung);

			tracker.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tracker();
					mBottomDialogNotificationTracker.dismiss();
				}
			});
			LinearLayout google = view.findViewById(R.id.action_google);
			google.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					google();
					mBottomDialogNotificationTracker.dismiss();
				}
			});
			LinearLayout other = view.findViewById(R.id.action_other);
			other.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					other();
					mBottomDialogNotificationTracker.dismiss();
				}
			});
			LinearLayout close = view.findViewById(R.id.action_close);
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mBottomDialogNotificationTracker.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//endregion

	//region onCreate Event
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.challenge);

		// The standard title is replaced by a custom view. getSupportActionBar must return
		// non-null here, which holds only while the theme provides an action bar.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.window_title);

		CyneLor app = (CyneLor) getApplicationContext();
		// Stamping the last-check time at creation means the onResume that follows sees a fresh
		// check and goes to collectHealthData, which does nothing with an empty list, instead of
		// starting a second download next to the one started below.
		app.setLastCheck();

		// A member ID below 1 means nobody is signed in. The sign-in screen opens with IsNew set,
		// and this activity still finishes its own setup underneath.
		if (app.getMemberID() < 1) {
			Intent i = new Intent(this, SignInActivity.class);
			i.putExtra("IsNew", true);
			startActivity(i);
		}
		else {
			// An empty summary list means nothing is cached yet, so challenges are downloaded and
			// the download's completion refreshes the list, logo and colours through
			// collectHealthData; otherwise the cached list is shown at once.
			if (app.getSummaryData().size() == 0) {
				String param1 = "action=getChallengesMobile&id=" + app.getMemberID() + "&date=" + app.getDate();
				new GetDownloadThread(this, false).execute(param1);
			}
			else {
				refreshList();
				// The group logo is fetched only when either logo flag of the group is 1.
				if (app.getIsLogo() == 1 || app.getIsMobileLogo() == 1) {
					ImageView logo = findViewById(R.id.logo);
					app.RefreshLogo(String.valueOf(app.getGroupId()), logo);
				}
				setColors();
			}
		}
		app.setMainActivity(this);
		SyncJobService.schedule(this);
		createNotificationChannel();

		// Initialize the Mobile Ads SDK.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});

		BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
		// Every selection returns true, handled or not, so the tapped item is always shown as
		// selected.
		navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(@NonNull MenuItem item) {
				switch (item.getItemId()) {
					case R.id.action_signout:
						sign_out();
						return true;
					case R.id.action_settings:
						settings();
						return true;
				}
				return true;
			}
		});
	}
	//endregion

	//region setColors Method
	private void setColors() {
		// The header colour is held as six hex digits without a hash sign. Prefixing #66 adds an
		// alpha byte of 0x66, which is 102 out of 255 or about 40 percent opacity, and an empty
		// value falls back to a fixed default. A malformed value makes Color.parseColor throw
		// IllegalArgumentException.
		String color = ((CyneLor) getApplicationContext()).getHeaderBackColor();
		if (color.equals("")) {
			color = "cddeee";
		}
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#66" + color)));
		((BottomNavigationView) findViewById(R.id.bottom_navigation)).setBackground(new ColorDrawable(Color.parseColor("#66" + color)));
	}
	//endregion

	//region CreateNotificationChannel Method
	private void createNotificationChannel() {
		// Create the NotificationChannel, but only on API 26+ because
		// the NotificationChannel class is new and not in the support library
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence name = getString(R.string.channel_name);
			String description = getString(R.string.channel_description);
			int importance = NotificationManager.IMPORTANCE_HIGH;
			// This channel ID must match the one notifyMessage gives NotificationCompat.Builder;
			// on API 26 and later a notification posted to a channel that does not exist is not
			// shown.
			NotificationChannel channel = new NotificationChannel("CR1122", name, importance);
			channel.setDescription(description);
			channel.setShowBadge(true);
			channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
			// Register the channel with the system; you can't change the importance
			// or other notification behaviors after this
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(channel);
		}
	}
	//endregion	

	// Sets the margins of a view
	public static void setMargins(View v, int l, int t, int r, int b) {
		// Views whose layout params have no margin support are left unchanged; requestLayout makes
		// the new margins take effect on the next layout pass.
		if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
			p.setMargins(l, t, r, b);
			v.requestLayout();
		}
	}
	
	//region tosAlert Method
	private void tosAlert() {
		// Setting _stopTransfer means the next single-challenge pass in collectHealthData does not
		// open the activity screen on top of this dialog.
		_stopTransfer = true;
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.tos_title) // Your alerts title
				.setPositiveButton(android.R.string.ok, null)
				.setMessage(R.string.tos_update) // Your alerts message
				.create();

		// The message view exists only after show(), so the link movement method is attached
		// afterwards; it makes the links in the message text respond to taps.
		alertDialog.show();
		((TextView) alertDialog.findViewById(android.R.id.message))
				.setMovementMethod(LinkMovementMethod.getInstance());
	}
	//endregion

	//region onPause Event
	@Override
	protected void onPause() {
        // Marks the app as in the background and saves state with setStateDetails;
        // DataNotification reloads that state with getStateDetails on the next resume.
        super.onPause();
        CyneLor app = (CyneLor) getApplicationContext();
		app.setInBackground(true);
		app.setStateDetails();
    }
	//endregion
	
	private Calendar getCalendar(String date) {
		// Expects text of the form date, T, time, and parses only the part before T as yyyy-MM-dd,
		// so the result is local midnight of that day. Without a T, indexOf returns -1 and
		// substring throws StringIndexOutOfBoundsException; a date part that fails to parse gives
		// the current moment instead.
		String date1 = date;
		int timeIndex = date1.indexOf("T");
		date1 = date1.substring(0,timeIndex);		
		Date dt = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		try {
		dt = formatter.parse(date1);
		} catch (ParseException e) {
		dt = new Date();
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);
		return cal;
		}
		/**
		 * Uses the same input rule as getCalendar, but appends 23:59:59 to the date part before
		 * parsing it with the pattern shown; a parse failure gives the current moment.
		 */
		private Calendar getEndCalendar(String date) {
		String date1 = date;
		int timeIndex = date1.indexOf("T");
		date1 = date1.substring(0,timeIndex);
		date1 = date1 + " 23:59:59";
		Date dt = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		try {
		dt = formatter.parse(date1);
		} catch (ParseException e) {
		dt = new Date();
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);
		return cal;
		}
		/**
		 * Returns false only when startDate falls before activityStart or after activityEnd, so
		 * both bounds count as inside. Calendar.compareTo compares instants, so a calendar for the
		 * end day taken at the current time of day passes as long as it is not later than the end
		 * instant.
		 */
		private boolean checkActivityDates(Calendar activityStart, Calendar activityEnd, Calendar startDate) {
		boolean result = true;
		int compare = startDate.compareTo(activityStart);
		int compare1 = startDate.compareTo(activityEnd);
		if (compare == -1 || compare1 == 1){
		result = false;	
		}
		return result;
		}	

	/**
	 * Replaces the stored intent so that onResume, which runs next, reads the extras and deep link
	 * of the newest launch rather than those of the first one.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		setIntent(intent);
	}

	//region onResume Event
	@Override
	public void onResume() {  
        super.onRestart();  
        super.onResume();
		// Re-arms the one-per-resume Google Fit permission prompt.
		_requestedGooglePermission = false;
		// Becomes true when an extra asks for a full refresh; DataNotification then downloads
		// whether or not 15 minutes have passed.
		boolean dataType = false;
		CyneLor app = (CyneLor) getApplicationContext();
		if (app.getFinishTaskActivity()) {
			app.setFinishTaskActivity(false);
		}

		if (getIntent() != null) {
			int key = 0;
			int signIn = 0;
			// Missing extras read as 0, which triggers none of the branches below.
			Bundle extra = getIntent().getExtras();
			if (extra != null) {
				key = extra.getInt("Key");
				signIn = extra.getInt("SignIn");
			}
			// A sign-in extra forces a refresh and is removed so a later resume does not repeat
			// it. For members with a non-zero tier it also suppresses the single-challenge
			// auto-open once.
			if (signIn != 0) {
				getIntent().removeExtra("SignIn");
				if (app.getTier() != 0) {
					_stopTransfer = true;
				}
				dataType = true;
			}
			// Key 1 sends the whole task to the background and suppresses the auto-open, while Key
			// -1 only forces a refresh; both are removed after use.
			if (key == 1) {
				moveTaskToBack(true);
				getIntent().removeExtra("Key");
				_stopTransfer = true;
			}
			else if (key == -1) {
				getIntent().removeExtra("Key");
				dataType = true;
			}

			List<Map<String, String>> dataArray = app.getChallengeData();
			// Resetting to 0 means a resume without a link matches no ChallengeID, unless one is
			// literally 0.
			_qrActivity = "0";
			Uri data = getIntent().getData();
			if (data != null) {
				// The link is handled once, so a later resume does not open its challenge again.
				getIntent().setData(null);
				String[] array = data.toString().split("/");
				if (array.length > 4) {
					_qrActivity = array[4].trim();
				}
				if (array.length > 5) {
					_qrChoice = array[5].trim();
				}
				// The link names a challenge, but the list opens summaries. The challenge's
				// SummaryID is looked up in the summary list and its index passed as the id, the
				// same value a tap on that row gives. Only the first matching challenge and the
				// first matching summary are used.
				for (Map<String, String> dataItem : dataArray) {
					if (dataItem.get("ChallengeID").equals(_qrActivity)) {
						long i = 0;
						List<Map<String, String>> summaryArray = app.getSummaryData();
						for (Map<String, String> summaryItem : summaryArray) {
							if (summaryItem.get("SummaryID").equals(dataItem.get("SummaryID"))) {
								String newActivity = _qrActivity;
								// A choice segment travels in the QRActivity extra as the
								// challenge ID, a slash and the choice.
								if (!_qrChoice.equals("")) {
									newActivity = _qrActivity + "/" + _qrChoice;
								}
								callActivity(summaryItem, i, newActivity);
								break;
							}
							i++;
						}
						break;
					}
				}
			}
		}
		DataNotification(dataType);
		// The terms flag is held as a string; showing the notice sets it back to 0 so the notice
		// appears only once.
		if (app.getIsTOS().equals("1")) {
			tosAlert();
			app.setIsTOS("0");
		}
		// These are saved after DataNotification, whose getStateDetails call reloads the stored
		// state.
		app.setInBackground(false);
        app.setStateDetails();
	} 
	//endregion
	
	@Override
	protected void onActivityResult(
	  int requestCode, int resultCode, Intent data) { 
	    // Request code 1 is used by callActivity, collectHealthData and ActivityClick.
	    // onActivityResult runs before onResume, so a child screen that reports hasBackPressed
	    // sets _stopTransfer in time to keep the coming resume from reopening the single
	    // challenge. The data intent must be non-null when the result is OK.
	    if (requestCode == 1) {
			if(resultCode == Activity.RESULT_OK){
				boolean backPressed = data.getBooleanExtra("hasBackPressed",false);
				if (backPressed) {
					_stopTransfer = true;
				}
			}
	    }
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	//region DataNotification Method
	public void DataNotification(boolean dataType) {
		// Every exception in here is swallowed, so a throw partway through leaves the later steps,
		// such as the notice check, unrun without any message.
		try {
			CyneLor app = (CyneLor) getApplicationContext();
			// Reloads stored state, settings and Google Fit settings so that the checks below and
			// the connectors see the persisted values.
			app.getStateDetails();
			app.getSettingsDetails();
			app.getGoogleFitDetails();
			Time now = new Time();
			now.setToNow();
			// Minutes since the last check, truncated by integer division. For example, a check 20
			// minutes and 50 seconds ago gives 20, which passes the 15-minute limit.
			long DiffInMin = (now.toMillis(true) - app.getLastCheck().toMillis(true)) / (60 * 1000);
			// On the refresh path, _stopTransfer is set so that the collectHealthData pass at the
			// end of the download does not auto-open a single challenge; the cached path goes
			// straight to collectHealthData, which may open it.
			if ( DiffInMin > 15 || dataType) {
					app.setMessageCheck(false);
				String param1 = "action=getToken&id=" + app.getMemberID();
				// Requests that need authorization carry it after a ~~ separator; GetUploadThread
				// splits on the same marker.
				String params = param1 + "~~" + app.getAuthorization();
				// AsyncTask.execute runs tasks one after another, so the token reply updates which
				// tracker is enabled before the challenge download's onPostExecute calls
				// collectHealthData.
				new GetToken(this).execute(params);
				// Stamping the check and sync times here keeps another resume within 15 minutes
				// from repeating the download.
				app.setLastCheck();
				app.setLastSync();
				_stopTransfer = true;
				param1 = "action=getChallengesMobile&id=" + app.getMemberID() + "&date=" + app.getDate();
				new GetDownloadThread(this, true).execute(param1);
			}
			else {
				collectHealthData(this, false);
			}
			// Notices use a separate 30-minute window measured from the last notice check, which
			// GetDownloadThreadNew stamps only after a well-formed reply. Both dates are sent in
			// the unpadded form that getUSDateAndTime builds.
			app.getMessageDetails();
			long lastAuto = app.getLastNoticeCheck().getTime();
			DiffInMin = (now.toMillis(true) - lastAuto) / (60*1000);
			if (DiffInMin > 30) {
				String param1 = "action=getNewNotices&id=" + app.getMemberID() + "&date=" + getUSDateAndTime(app.getLastMessageCheck()) + "&last=" + getUSDateAndTime(app.getLastPostCheck());
				new GetDownloadThreadNew(this).execute(param1);
			}
		}
		catch(Exception e) {}
	}                
	//endregion

	private long daysSinceLastSync() {
		// Whole days from the last data sync to now, as DaysDiffFloor counts them; the connectors
		// use it to decide when to post the no-data notice.
		CyneLor app = (CyneLor) getApplicationContext();
		Calendar now = Calendar.getInstance();
		Date dt = new Date();
		now.setTime(dt);
		Calendar lastDate = Calendar.getInstance();
		lastDate.setTime(app.getLastDataSync());
		return app.DaysDiffFloor(now, lastDate);
	}

	//region ActivityClick Method
	public void ActivityClick(String activityName, String key) {
		// Starts another instance of this screen for result code 1, with the key and challenge
		// name as extras.
		Intent i = new Intent(this, MainActivity.class);
		i.putExtra("Key", key);
		i.putExtra("Challenge", activityName);
	    startActivityForResult(i, 1);
	}
	//endregion
	
	//region refreshList Method
	public void refreshList() {
		// Binds the application's summary list directly, showing SummaryName and the Subheader
		// built after a download as the two text lines. A new adapter is built on every call, so
		// changes to the list appear.
		CyneLor app = (CyneLor) getApplicationContext();
		SimpleAdapter arrayAdapter = new SimpleAdapter(this,
		app.getSummaryData(),
		android.R.layout.simple_list_item_2,
		new String[] {"SummaryName", "Subheader"},
		new int[] {android.R.id.text1,
		android.R.id.text2}
		);
		ListView actList = (ListView)findViewById(R.id.challenge_listview);
		actList.setAdapter(arrayAdapter);
		actList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		        // SimpleAdapter returns the row's map as the item and uses the position as the id,
		        // so callActivity receives the row index.
		        Object item = parent.getItemAtPosition(position);
		        Map<String,String> entry = (Map<String,String>)item;

				callActivity(entry, id, "");

		    }
		});
	}
	//endregion

	private void callActivity(Map<String, String> entry, long id, String newActivity) {
		CyneLor app = (CyneLor) getApplicationContext();
		String summaryName = entry.get("SummaryName");
		// Summaries that have not started carry a negative SummaryID and are ignored here, so
		// tapping them does nothing.
		if (Integer.valueOf(entry.get("SummaryID")) > 0) {
			// Saving stays allowed for up to ExtraDays days after the end: DaysAfter 3 with
			// ExtraDays 2 turns it off, while DaysAfter 2 keeps it on.
			if (Integer.valueOf(entry.get("DaysAfter")) > Integer.valueOf(entry.get("ExtraDays"))) {
				app.setAllowSave(false);
			} else {
				app.setAllowSave(true);
			}
			Intent i = new Intent(getApplicationContext(), ListActivity.class);
			// The row index is stored and passed as Key so the next screen can find the same
			// summary in the shared list.
			app.setChallengePos(id);
			i.putExtra("Key", id);
			i.putExtra("Challenge", summaryName);
			if (!newActivity.isEmpty()) {
				i.putExtra("QRActivity", newActivity);
			}
			// Moving to a different challenge empties the cached leaderboard, team flag and team
			// ID, so values from the previous challenge are not reused.
			if (!app.getChallengeName().equals(summaryName)) {
				app.setLeaderboard("");
				app.setLeaderboardAlt("");
				app.setLeaderboardDaily("");
				app.setLeaderboardAltDaily("");
				app.setIsTeam("");
				app.setUsesTeams("");
				app.setTeamId("");
			}
			app.setChallengeName(summaryName);
			startActivityForResult(i, 1);
		}
	}

	//region collectHealthData Method
	private void collectHealthData(Activity activity, boolean background) {
		CyneLor app = (CyneLor) getApplicationContext();
	    // Nothing runs until a summary list exists. With one summary the connectors run and the
	    // challenge may open automatically; with several, only the connectors run and the list is
	    // shown.
	    if (app.getSummaryData().size() != 0) {
	    	if (app.getSummaryData().size() == 1) {
				Map<String, String> entry = app.getSummaryData().get(0);
				String summaryName = entry.get("SummaryName");
				// A single summary that has not started yet has a negative ID, so it skips both
				// the sync and the auto-open, but the list, logo and colours below are still
				// refreshed.
				if (Integer.valueOf(entry.get("SummaryID")) > 0) {
					if (Integer.valueOf(entry.get("DaysAfter")) > Integer.valueOf(entry.get("ExtraDays"))) {
						app.setAllowSave(false);
					} else {
						app.setAllowSave(true);
					}
					// Settings are reloaded here before the enablement checks; the multi-summary
					// branch relies on whatever values the caller already loaded.
					app.getSettingsDetails();
					app.getGoogleFitDetails();
					// Each connector checks enablement again in its constructor before it touches
					// the device SDK.
					if (app.getSamsungEnabledAndTier()) {
						new HealthDataConnector(activity, background);
					}
					if (app.getGoogleFitEnabledAndTier()) {
						new GoogleFitDataConnector(activity, background);
					}
					// _stopTransfer is a one-shot veto. Whatever set it (a refresh download, the
					// terms notice, a Key 1 or sign-in extra, or a back press reported by the
					// child screen) is consumed here, and the auto-open is skipped once.
					// Background runs never open the screen.
					if (background || _stopTransfer) {
						_stopTransfer = false;
					}
					else {
						// Does the same setup as callActivity for row 0; the negative-ID check has
						// already happened above.
						Toast.makeText(getApplicationContext(), "Only one challenge... Opening activities", Toast.LENGTH_SHORT).show();
						Intent i = new Intent(getApplicationContext(), ListActivity.class);
						app.setChallengePos(0);
						i.putExtra("Key", 0);
						i.putExtra("Challenge", summaryName);
						if (!app.getChallengeName().equals(summaryName)) {
							app.setLeaderboard("");
							app.setLeaderboardAlt("");
							app.setLeaderboardDaily("");
							app.setLeaderboardAltDaily("");
							app.setIsTeam("");
							app.setUsesTeams("");
							app.setTeamId("");
						}
						app.setChallengeName(summaryName);
						startActivityForResult(i, 1);
					}
				}
				refreshList();
				if (app.getIsLogo() == 1 || app.getIsMobileLogo() == 1) {
					ImageView logo = findViewById(R.id.logo);
					app.RefreshLogo(String.valueOf(app.getGroupId()), logo);
				}
				setColors();
			}
			else {
				if (app.getSamsungEnabledAndTier()) {
					new HealthDataConnector(activity, background);
				}
				if (app.getGoogleFitEnabledAndTier()) {
					new GoogleFitDataConnector(activity, background);
				}
				refreshList();
				if (app.getIsLogo() == 1 || app.getIsMobileLogo() == 1) {
					ImageView logo = findViewById(R.id.logo);
					app.RefreshLogo(String.valueOf(app.getGroupId()), logo);
				}
				setColors();
			}
	    }
	}
	//endregion

	private double getDouble(String value) {
		// Text that is not a number gives 0.0. Only NumberFormatException is caught, so a null
		// string still throws NullPointerException.
		Double num = 0.0;
		try {
			num = Double.parseDouble(value);
		}
		catch (NumberFormatException e) { }
		return num;
	}

	/**
	 * Parses MM/dd/yyyy to local midnight of that day; text that does not parse gives the current
	 * moment, time of day included.
	 */
	private Calendar getSelectedCalendar(String evalDate) {
		Date dt = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
		try {
			dt = formatter.parse(evalDate);
		} catch (ParseException e) {
			dt = new Date();
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);
		return cal;
	}

	//region setValuesHigher Method
	public void setValuesHigher(String id, String date, String value, String choice, String external, String notes) {
			// Copies an accepted upload into the cached value list. Every entry for the same
			// activity and calendar day whose stored Value is lower takes the new value, choice,
			// external ID and notes. For example, a cached 5000 and an upload of 7200.0 update the
			// entry, while an upload of 4000 leaves it; stored values that fail to parse count as
			// 0.
			CyneLor app = (CyneLor) getApplicationContext();
			List<Map<String, String>> valueArray = app.getValueData();
			for (int i = 0; i < valueArray.size(); i++) {
				Map<String, String> valueItem = valueArray.get(i);
			String item = valueItem.get("ActivityId");
			String day = valueItem.get("EvalDate");
				Double val1 = getDouble(valueItem.get("Value"));
				Double val2 = getDouble(value);
				if (item.equals(id) && getSelectedCalendar(day).getTimeInMillis() == getSelectedCalendar(date).getTimeInMillis() && val2 > val1) {
					valueItem.put("Value", value);
					valueItem.put("ChoiceId", choice);
					valueItem.put("ExternalId", external);
					valueItem.put("Notes", notes);
				}
			}
	    }
	//endregion

	private void notifyMessage(Context context, String title, String message) {
		// Tapping the notification brings this screen forward and clears anything above it in the
		// task. The fixed ID 4321 makes each new notice replace the previous one instead of
		// stacking.
		Intent intent = new Intent(context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "CR1122")
				.setContentTitle(title)
				.setContentText(message)
				.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
				.setContentIntent(pendingIntent)
				.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
				.setPriority(NotificationCompat.PRIORITY_MAX);

		// From Lollipop on, one small icon is used together with a white accent colour; older
		// releases get the other icon and no colour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder.setSmallIcon(R.drawable.icon24tr);
			builder.setColor(context.getResources().getColor(R.color.white));
		}
		else {
			builder.setSmallIcon(R.drawable.icon24wh);
		}
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
		notificationManager.notify(4321, builder.build());
	}

	@SuppressLint("SimpleDateFormat")
	public Date getCurrentGMT() {
		Date dateGMT;
		try {
			dateGMT = new Date();

			SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
			sdfDate.setTimeZone(TimeZone.getTimeZone("GMT"));
			Date now = new Date();
			String strDate = sdfDate.format(now);

			dateGMT = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss").parse(strDate);
		}
		catch(Exception e) {
			dateGMT = new Date();
		}
		return dateGMT;
	}

	/**
	 * Builds month/day/year hour:minute:second in local time without zero padding; Calendar months
	 * start at 0, hence the +1. For example, 9 h 5 min 2 s comes out as 9:5:2.
	 */
	private String getUSDateAndTime(Date dt) {
		int month, day, year, hour, min, sec;
		Calendar c = Calendar.getInstance();
		c.setTime(dt);
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DAY_OF_MONTH);
		year = c.get(Calendar.YEAR);
		hour = c.get(Calendar.HOUR_OF_DAY);
		min = c.get(Calendar.MINUTE);
		sec = c.get(Calendar.SECOND);
		return String.valueOf(month) + "/" + String.valueOf(day) + "/" + String.valueOf(year) + " " + String.valueOf(hour) + ":" + String.valueOf(min) + ":" + String.valueOf(sec);
	}

	//region GetDownloadThreadNew Method
	private class GetDownloadThreadNew extends AsyncTask<String, Void, String> {
		/**
		 * Fetches the new message and post counts. Unlike the other tasks it shows no progress
		 * dialog, since onPreExecute is empty.
		 */
		private Context context;

		public GetDownloadThreadNew(Context context) {
			this.context = context;
		}
		@Override
		protected void onPreExecute() {

		}
		@Override
		protected String doInBackground(String... urls) {
			HttpHelper httpHelper = new HttpHelper();
			return httpHelper.DownloadText(urls[0], true);
		}                   
		@Override
		protected void onPostExecute(final String response) {
			try {
				CyneLor app = (CyneLor) context.getApplicationContext();
				// The message-check flag is set before parsing, so it is set even when the reply
				// is empty or malformed.
				app.setMessageCheck(true);
				if (response != null) {
					if (!response.equals("")) {
						app.getMessageDetails();
						// The reply is two comma-separated integers, messages first and posts
						// second. A reply of 2,5 stores 2 and 5 and posts a notification because 2
						// is above 0. A malformed reply throws inside the try and is dropped,
						// leaving the counts and the last notice time unchanged.
						String[] tokens = response.split(",");
						int messages = Integer.parseInt(tokens[0]);
						int posts = Integer.parseInt(tokens[1]);
						app.setMessageCount(messages);
						app.setPostCount(posts);
						Date now = new Date();
						app.setLastNoticeCheck(now);
						if (messages > 0) {
							notifyMessage(context, "CyneLor Message", "You have a new message waiting" );
						}
						app.setMessageDetails();
					}
				}
			}
			catch (Exception e) {
			}
		}
	}
	//endregion

	//region GetDownloadThreadMult Method
	private class GetDownloadThreadMult extends AsyncTask<String, Void, String> {
		/**
		 * Maps a tracked value onto one of a multiple-choice challenge's tiers, then uploads the
		 * chosen choice and its value. The progress dialog is built in the constructor, shown in
		 * onPreExecute and dismissed at the end of onPostExecute.
		 */
		private ProgressDialog dialog;
		private Activity activity;
		private Context context;
        private String challengeId;
        private String evalDate;
        /**
         * Starts as the raw tracker total and is overwritten with the chosen choice's Value before
         * the upload.
         */
        private double value;
        private String entryType;

        public GetDownloadThreadMult(Activity activity, String chalId, String evalDt, double val, String type) {
			this.activity = activity;
			this.context = activity;
			this.dialog = new ProgressDialog(context); 
			this.challengeId = chalId;
			this.evalDate = evalDt;
			this.value = val;
            this.entryType = type;
		}
		@Override
		protected void onPreExecute() {
			this.dialog.setMessage("Downloading Choices");
			this.dialog.show();
		}
		@Override
		protected String doInBackground(String... urls) {
			HttpHelper httpHelper = new HttpHelper();
			return httpHelper.DownloadText(urls[0], true);  					
		}  
		
		private double getDouble(String value) {
				Double num = 0.0;
				try {
					num = Double.parseDouble(value);
				}
				catch (NumberFormatException e) { }
				return num;	
			}
			
			/**
			 * Sorts the list in place by numeric Tier, highest first, by comparing every pair:
			 * when the tier at i is larger than the tier at j, the two swap. For example, tiers 1,
			 * 3, 2 become 3, 1, 2 at i=1 and 3, 2, 1 at i=2. Tiers that do not parse sort as 0,
			 * and the cost grows with the square of the number of choices.
			 */
			private List<Map<String, String>> sortDescending(List<Map<String, String>> choiceArray) {
				for (int i = 0; i < choiceArray.size(); i++) {
					for (int j = 0; j < choiceArray.size(); j++) {
						String tier = choiceArray.get(i).get("Tier");
						String otherTier = choiceArray.get(j).get("Tier");
						if (getDouble(tier) > getDouble(otherTier)) {
							Map<String, String> item = choiceArray.get(i);
							choiceArray.set(i,  choiceArray.get(j));
							choiceArray.set(j, item);
						}
					}
				}
				return choiceArray;
			}	
		
		@Override
		protected void onPostExecute(final String response) {
			 if (response == "") {
				errorAlert();
			}
			else if (response != null) {	
				// Each Table element of the reply is one choice with ChoiceID, Name, Value and
				// Tier.
				Document doc = XMLHelper.getDomElement(response); // getting DOM element
				
				List<Map<String, String>> choiceArray = new ArrayList<Map<String, String>>();
                NodeList nl = doc.getElementsByTagName("Table");
                for (int i = 0; i < nl.getLength(); i++) {
                    Element e = (Element) nl.item(i);
                    // adding each child node to HashMap key => value

                    String choiceId = XMLHelper.getValue(e, "ChoiceID");
					String name = XMLHelper.getValue(e, "Name");
                    String val = XMLHelper.getValue(e, "Value");
					String tier = XMLHelper.getValue(e, "Tier");

                    Map<String, String> map = new HashMap<String, String>();
                    map.put("ChoiceID", choiceId);
                    map.put("Name", name);
                    map.put("Value", val);
                    map.put("Tier", tier);
                    
                    choiceArray.add(map);
		     }
				List<Map<String, String>> choiceList = sortDescending(choiceArray);		
				
				// With the tiers sorted highest first, the first tier not above the value is the
				// highest one reached. For example, tiers 10000, 5000 and 0 with a value of 7200
				// pick the 5000 tier and replace value with that choice's Value. If no tier is
				// reached, choiceId stays empty and nothing is uploaded. A Tier that fails to
				// parse counts as 0 and leaves dval at 0.
				String choiceId = "";
				for (int i = 0; i < choiceList.size(); i++) {
					String ti = choiceList.get(i).get("Tier");
					String val = choiceList.get(i).get("Value");
					double tier = 0.0;
					double dval = 0.0;
                    try {
                        tier = Double.parseDouble(ti);
						dval = Double.parseDouble(val);
                    }
                    catch (NumberFormatException e) {}
					if (value >= tier) {
						value = dval;
						choiceId = choiceList.get(i).get("ChoiceID");
						break;
					}											
				}
				
				if (choiceId != "") {
					CyneLor app = (CyneLor) getApplicationContext();
					String param1 = "action=setHigherValueForDateType&id=" + app.getMemberID() + "&date=" + evalDate + "&challenge=" + challengeId + "&value=" + value + "&choice=" + choiceId + "&type=" + entryType;
					String params = param1 + "~~" + app.getAuthorization();
                    // The cached leaderboard fields and team flags are emptied with every upload,
                    // the same way the reporters' UploadData does it.
                    app.setLeaderboard("");
					app.setLeaderboardAlt("");
					app.setLeaderboardDaily("");
					app.setLeaderboardAltDaily("");
					app.setIsTeam("");
					app.setUsesTeams("");
					new GetUploadThread(MainActivity.this).execute(params);
				}
			}
			// Dismissed on every path, including the one that shows the error alert.
			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}	
		}
		private void errorAlert() {
			AlertDialog alertDialog = new AlertDialog.Builder(this.activity).create();
			// Setting Dialog Title
			alertDialog.setTitle("Alert");
			// Setting Dialog Message
			alertDialog.setMessage("Connection failed. Please check your settings and connection and try again. This can occur when attempting to update in the background. If this happens repeatedly in the foreground, please try logging out of the app and then back in.");
					
			// Setting OK Button
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
		         }
			});
			alertDialog.show();
		} 
	}
	//endregion
	
	//region GetDownloadThread Method
	private class GetDownloadThread extends AsyncTask<String, Void, String> {
		/**
		 * Downloads the member's challenges, rebuilds the challenge and summary lists held by the
		 * application object, labels each summary, and then hands over to collectHealthData.
		 */
		private ProgressDialog dialog;
		private Activity activity;
		private Context context;
		private boolean IsBackground;

		public GetDownloadThread(Activity activity, boolean isBackground) {
			this.activity = activity;
			this.context = activity;
			this.IsBackground = isBackground;
			this.dialog = new ProgressDialog(context); 
		}
		@Override
		protected void onPreExecute() {
			this.dialog.setMessage("Downloading Challenges");
			this.dialog.show();
		}
		@Override
		protected String doInBackground(String... urls) {
			HttpHelper httpHelper = new HttpHelper();
			return httpHelper.DownloadText(urls[0], true);  					
		}                   
		@Override
		protected void onPostExecute(final String response) {
			// The progress dialog is dismissed first, before any alert this method may show.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			CyneLor app = (CyneLor) getApplicationContext();
			// Sentinel dates for the current summary's earliest start and latest end; a real
			// challenge date lies between them, so the first row of a summary replaces both.
			Calendar minSum = app.getCalendar("2030-01-01T00:00:00");
			Calendar maxSum = app.getCalendar("1970-01-01T00:00:00");
			SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
			// These starting values are overwritten before first use, because summaryId starts
			// empty and so the first row always opens a new summary and resets them.
			long minDaysBefore = 9999;
			long minDaysAfter = -9999;
	        // The group and display settings end up holding the values of the last row processed;
	        // they are copied to the application only when every summary shares that row's group.
	        int summaryGp = 0;
			int allowPostsValue = 0;
			int tierValue = 0;
			int isLogoValue = 0;
			int isMessagingValue = 0;
			String mobileColorValue = "";
			int isMobileLogoValue = 0;
			 if (response == "") {
				errorAlert();
			}
			else if (response != null) {
				// Both lists are cleared before parsing, so afterwards they hold only this reply's
				// rows. When response is null this step is skipped, and the labelling below runs
				// over the lists already held.
				app.clearAllData();				
	            Document doc = XMLHelper.getDomElement(response); // getting DOM element
	            NodeList nl = doc.getElementsByTagName("Table");
	            
	            // Rows are grouped into summaries by comparing each SummaryID with the previous
	            // row's, so the rows of one summary must arrive next to each other; a summary
	            // interrupted by other rows would be listed twice.
	            String summaryId = "";
	            int arraySum = 0;

	            for (int i = 0; i < nl.getLength(); i++) {
	                Element e = (Element) nl.item(i);
	                // adding each child node to HashMap key => value
	                String chalId = XMLHelper.getValue(e, "ChallengeID");
	                String chalName = XMLHelper.getValue(e, "ChallengeName");
	                String fieldName = XMLHelper.getValue(e, "FieldName");
	                String fieldType = XMLHelper.getValue(e, "FieldType");
	                String startDate = XMLHelper.getValue(e, "StartDate");
	                String endDate = XMLHelper.getValue(e, "EndDate");
	                String startDisp = XMLHelper.getValue(e, "StartDisplay");
	                String endDisp = XMLHelper.getValue(e, "EndDisplay");		                
	                String userEntry = XMLHelper.getValue(e, "UserEntry");
	                String upperLimit = XMLHelper.getValue(e, "UpperLimit");
	                String lowerLimit = XMLHelper.getValue(e, "LowerLimit");
	                String dataFrequency = XMLHelper.getValue(e, "DataFrequency");
	                String dataSource = XMLHelper.getValue(e, "DataSource");
	                String deviceType = XMLHelper.getValue(e, "DeviceType");
	                String sumId = XMLHelper.getValue(e, "SummaryID");
	                String sumName = XMLHelper.getValue(e, "SummaryName");
	                String isLeaderboard = XMLHelper.getValue(e, "IsLeaderboard");
	                String isNote = XMLHelper.getValue(e, "IsNote");
	                String extraDays = XMLHelper.getValue(e, "ExtraDays");
	                String showAll = XMLHelper.getValue(e, "ShowAll");		
	                String description = XMLHelper.getValue(e, "Description");		
	                String summaryDesc = XMLHelper.getValue(e, "SummaryDesc");	
	                String groupId = XMLHelper.getValue(e, "GroupId");
	                String allowPosts = XMLHelper.getValue(e, "AllowPosts");
					String tier = XMLHelper.getValue(e, "Tier");
					String isLogo = XMLHelper.getValue(e, "IsLogo");
					String isMessaging = XMLHelper.getValue(e, "IsMessaging");
					String mobileColor = XMLHelper.getValue(e, "MobileColor");
					String isMobileLogo = XMLHelper.getValue(e, "IsMobileLogo");
					String selfSelect = XMLHelper.getValue(e, "SelfSelect");
					String maxTeamMembers = XMLHelper.getValue(e, "TeamMax");
					String hideTeams = XMLHelper.getValue(e, "HideTeams");
					String isMap = XMLHelper.getValue(e, "IsMap");
					String mainLeaderboard = XMLHelper.getValue(e, "MainLeaderboard");
					String isLocked = XMLHelper.getValue(e, "IsLocked");
					String isAnonymous = XMLHelper.getValue(e, "IsAnonymous");
					String isAscending = XMLHelper.getValue(e, "IsAscending");
					String isRounding = XMLHelper.getValue(e, "IsRounding");
					String sumTeamData = XMLHelper.getValue(e, "SumTeamData");
	                
	                // The challenge map keeps the per-challenge fields; fields that apply to the
	                // whole summary go into the summary map, built once per group.
	                Map<String, String> map = new HashMap<String, String>();	
	                map.put("ChallengeID", chalId);
	                map.put("ChallengeName", chalName);
	                map.put("FieldName", fieldName);
	                map.put("FieldType", fieldType);
	                map.put("StartDate", startDate);
	                map.put("EndDate", endDate);
	                map.put("StartDisplay", startDisp);
	                map.put("EndDisplay", endDisp);
	                map.put("UserEntry", userEntry);
	                map.put("UpperLimit", upperLimit);
	                map.put("LowerLimit", lowerLimit);
	                map.put("DataFrequency", dataFrequency);
	                map.put("DataSource", dataSource);
	                map.put("DeviceType", deviceType);
	                map.put("SummaryID", sumId);
	                map.put("IsLeaderboard", isLeaderboard);
	                map.put("IsNote", isNote);
	                map.put("ShowAll", showAll);
	                map.put("Description", description);
					map.put("SelfSelect", selfSelect);
					map.put("MainLeaderboard", mainLeaderboard);
					map.put("IsLocked", isLocked);
	                
	                List<Map<String, String>> list = app.getChallengeData();
	                list.add(map);
	                
	                if (!summaryId.equals(sumId)) {
	                	Map<String, String> sumMap = new HashMap<String, String>();
	                	sumMap.put("SummaryID", sumId);
	                	sumMap.put("SummaryName", sumName);
	                	sumMap.put("ExtraDays", extraDays);
	                	sumMap.put("DaysBefore", "0");
	                	sumMap.put("DaysAfter", "0");
	                	sumMap.put("ShowAll", showAll);
	                	sumMap.put("SummaryDesc", summaryDesc);
	                	sumMap.put("GroupId", groupId);
	                	sumMap.put("AllowPosts", allowPosts);
						sumMap.put("Tier", tier);
	                	sumMap.put("IsLogo", isLogo);
	                	sumMap.put("IsMessaging", isMessaging);
	                	sumMap.put("MobileColor", mobileColor);
	                	sumMap.put("IsMobileLogo", isMobileLogo);
	                	sumMap.put("SummaryStart", "");
	                	sumMap.put("SummaryEnd", "");
	                	sumMap.put("SelfSelect", selfSelect);
						// Empty team and display fields get defaults: TeamMax becomes 999999, and
						// HideTeams, IsMap and MainLeaderboard become 0. The challenge map above
						// already holds the raw MainLeaderboard value.
						if (maxTeamMembers.equals("")) {
							maxTeamMembers = "999999";
						}
						sumMap.put("TeamMax", maxTeamMembers);
						if (hideTeams.equals("")) {
							hideTeams = "0";
						}
						sumMap.put("HideTeams", hideTeams);
						if (isMap.equals("")) {
							isMap = "0";
						}
						sumMap.put("IsMap", isMap);
						if (mainLeaderboard.equals("")) {
							mainLeaderboard = "0";
						}
						sumMap.put("MainLeaderboard", mainLeaderboard);
						sumMap.put("IsAnonymous", isAnonymous);
						sumMap.put("IsAscending", isAscending);
						sumMap.put("IsRounding", isRounding);
						sumMap.put("SumTeamData", sumTeamData);

	                	List<Map<String, String>> sumList = app.getSummaryData();
	                	sumList.add(sumMap);
	                	summaryId = sumId;
	                	// arraySum counts the summaries so far, so index arraySum-1 is the summary
	                	// the current row belongs to.
	                	arraySum++;
	                	minSum = app.getCalendar("2030-01-01T00:00:00");
	        			maxSum = app.getCalendar("1970-01-01T00:00:00");
	        			minDaysBefore = 9999;
	    				minDaysAfter = 9999;
	                }
	                else {
	                	summaryId = sumId;
	                }
	                Map<String, String> sumMap = app.getSummaryData().get(arraySum-1);
	                summaryGp = Integer.valueOf(sumMap.get("GroupId"));
					allowPostsValue = Integer.valueOf(sumMap.get("AllowPosts"));
					tierValue = Integer.valueOf(sumMap.get("Tier"));
					isLogoValue = Integer.valueOf(sumMap.get("IsLogo"));
					isMessagingValue = Integer.valueOf(sumMap.get("IsMessaging"));
					mobileColorValue = sumMap.get("MobileColor");
					isMobileLogoValue = Integer.valueOf(sumMap.get("IsMobileLogo"));

					// DaysBefore keeps the smallest DaysDiff from any of the summary's
					// StartDisplay dates to now, and SummaryStart keeps the earliest start,
					// formatted as MMM dd, yyyy.
					Calendar start = app.getCalendar(startDisp);
					Calendar currentDate = Calendar.getInstance();
					long daysBefore = app.DaysDiff(start, currentDate);
					if (daysBefore < minDaysBefore) {
						sumMap.put("DaysBefore", String.valueOf(daysBefore));
						minDaysBefore = daysBefore;
					}					
					if (start.getTimeInMillis() < minSum.getTimeInMillis()) {
						minSum = start;
						sumMap.put("SummaryStart", sdf.format(start.getTime()));
					}	
					Calendar chend = app.getCalendar(endDisp);
					// DaysAfter is updated the same way from DaysDiffFloor of now against each
					// EndDisplay, keeping the smallest, while SummaryEnd follows the latest end.
					long daysAfter = app.DaysDiffFloor(Calendar.getInstance(), chend);
					if (daysAfter < minDaysAfter) {
						sumMap.put("DaysAfter", String.valueOf(daysAfter));
						minDaysAfter = daysAfter;
					}					
					if (chend.getTimeInMillis() > maxSum.getTimeInMillis()) {
						maxSum = chend;
						sumMap.put("SummaryEnd", sdf.format(chend.getTime()));
					}	
	            }    
			}   
			List<Map<String, String>> sumList = app.getSummaryData();
            // Turns false if any summary's GroupId differs from the group of the last row
            // processed.
            boolean sameGroup = true;
			for (int i = 0; i < sumList.size(); i++) {
				Map<String, String> m = sumList.get(i);
				String sumStart = m.get("SummaryStart");
				String sumEnd = m.get("SummaryEnd");
				// The default subheader is two spaces, the SummaryStart text, the word to, and the
				// SummaryEnd text; the branches below replace it for summaries that are upcoming
				// or ended.
				sumStart = "  " + sumStart + " to " + sumEnd;
				int sumId = Integer.valueOf(m.get("SummaryID"));
				int daysBef = Integer.valueOf(m.get("DaysBefore"));
				int daysAf = Integer.valueOf(m.get("DaysAfter"));
				// A summary that has not started gets a negative SummaryID, also when the cached list
				// is relabelled again. callActivity and collectHealthData act only on IDs above 0, so
				// upcoming challenges are listed but cannot be opened.
				if (daysBef > 0) {
					sumStart = "  - This Challenge Starts in " + daysBef + " Days";
					m.put("SummaryID", String.valueOf(-Math.abs(sumId)));
				}
				else if (daysAf > 0) {
					// Summaries that have ended keep a positive ID and can still be opened;
					// callActivity then decides from ExtraDays whether saving is allowed.
					sumStart = "  - This Challenge Ended " + daysAf + " Days Ago";
				}
				m.put("Subheader", sumStart);	
				if (Integer.valueOf(m.get("GroupId")) != summaryGp) {
					sameGroup = false;
				}
			}
			
			// Both a parsed reply and a null response reach this point; with no summaries the
			// not-participating notice is shown, otherwise the group settings are applied and the
			// list is synced and drawn.
			if (response != "") {
				if (app.getSummaryData().size() == 0) {
					userAlert();
				}
				else {
					if (sameGroup) {
						app.setGroupId(summaryGp);
						app.setAllowPosts(allowPostsValue);
						app.setTier(tierValue);
						app.setIsLogo(isLogoValue);
						app.setIsMessaging(isMessagingValue);
						app.setHeaderBackColor(mobileColorValue);
						app.setIsMobileLogo(isMobileLogoValue);
					}
					// collectHealthData refreshes the list, logo and colours and may open a single
					// challenge automatically.
					collectHealthData(activity, false);
				}
			}
		}
		private void userAlert() {
			AlertDialog alertDialog = new AlertDialog.Builder(this.activity).create();
			// Setting Dialog Title
			alertDialog.setTitle("Challenge Notice");

			// Setting Dialog Message
			alertDialog.setMessage("You are not participating in any current challenges.\r\n\r\nTo join a challenge, click Challenge Enrollment under Settings and enter a Challenge Code.");
							
			// Setting OK Button
			alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
		         }
			});
			alertDialog.show();
		}
		private void errorAlert() {
			AlertDialog alertDialog = new AlertDialog.Builder(this.activity).create();
			// Setting Dialog Title
			alertDialog.setTitle("Alert");
			// Setting Dialog Message
			alertDialog.setMessage("Connection failed. Please check your settings and connection and try again. This can occur when attempting to update in the background. If this happens repeatedly in the foreground, please try logging out of the app and then back in.");
					
			// Setting OK Button
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
		         }
			});
			alertDialog.show();
		} 
	}
	//endregion
	
	//region GetUploadThread Method
	private class GetUploadThread extends AsyncTask<String, Void, String> {
	    /**
	     * Sends one value upload. A reply of 1 copies the value into the cached list through
	     * setValuesHigher, a reply of 0 shows a notice, and any other reply does nothing. Fields
	     * filled in doInBackground are read in onPostExecute, an ordering that AsyncTask
	     * guarantees.
	     */
	    private ProgressDialog dialog;
	    private Activity activity; 
	    private Context context;
	    String ActivityId;
	    String Value;
	    String ChoiceId;
	    String EvalDate;
	    String ExternalId;
        String Notes;
	
	    public GetUploadThread(Activity activity) {
	        this.activity = activity;
	        this.context = activity;
	        this.dialog = new ProgressDialog(context); 
	    }
	    @Override
	    protected void onPreExecute() {
	        this.dialog.setMessage("Uploading Data to Server");
	        this.dialog.show(); 
	    }
	    @Override
		protected String doInBackground(String... params) {	
	    	// params[0] holds the query, then ~~, then the authorization; only the query part is
	    	// parsed here, while the full string goes to HttpHelper.
	    	String[] param = params[0].split("~~");
	    	// The URI is only used to read back the query parameters
	    	Uri uri = Uri.parse("https://www.activity-tracker.example?" + param[0]);
	    	ActivityId = uri.getQueryParameter("challenge");
	    	Value = uri.getQueryParameter("value");
	    	ChoiceId = uri.getQueryParameter("choice");
	    	EvalDate = uri.getQueryParameter("date");  
	    	// Missing external and notes parameters become empty strings; none of the requests
	    	// built in this file include either one.
	    	if (uri.getQueryParameter("external") == null) {
	    		ExternalId = "";
	    	}
	    	else {
	        	ExternalId = uri.getQueryParameter("external");
	        }
            if (uri.getQueryParameter("notes") == null) {
                Notes = "";
            }
            else {
                Notes = uri.getQueryParameter("notes");
            }
			HttpHelper httpHelper = new HttpHelper();
			return httpHelper.DownloadText(params[0], true);
		}
	    @Override
	    protected void onPostExecute(String response) {
	    	if (dialog.isShowing()) {
	    		dialog.dismiss();
	    	}
	        if (response.equals("1")) {
	        	setValuesHigher(ActivityId, EvalDate, Value, ChoiceId, ExternalId, Notes);
	        }
	        else if (response.equals("0")) {
	        	userAlert();
	        }
	    }
	    private void userAlert() {
			AlertDialog alertDialog = new AlertDialog.Builder(this.activity).create();
			// Setting Dialog Title
			alertDialog.setTitle("Upload Notice");

			// Setting Dialog Message
			alertDialog.setMessage("Upload failed. Please check connection and account settings and try again. This can occur when attempting to update in the background. If this happens repeatedly in the foreground, please try logging out of the app and then back in.");
							
			// Setting OK Button
			alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
		         }
			});
			alertDialog.show();
		}
	}
	//endregion

	//region Health Data Reporter Class
	private class HealthDataReporter {
		/**
		 * Reads one day's value for one challenge from Samsung Health, converts it and passes it
		 * to UploadData. A separate reporter exists for each challenge and day, and all reporters
		 * of one pass share the connector's store.
		 */
		private final HealthDataStore _store;
		/**
		 * Runs when the read finishes: it picks the column for the data source, totals the
		 * matching cursor rows, converts the units, uploads with type 11 and then disconnects the
		 * shared store.
		 */
		private final HealthResultHolder.ResultListener<HealthDataResolver.ReadResult> mListener = new HealthResultHolder.ResultListener<HealthDataResolver.ReadResult>() {
			@Override
			public void onResult(HealthDataResolver.ReadResult result) {
				Cursor c = null;
				String column = "";
				// Maps the data source code to the cursor column that holds its value; the
				// distance and duration sources share columns and are told apart below by
				// exercise_type.
				if (_dataSource.equals("1")) { //step count
					column = "count";
				}
				else if (_dataSource.equals("2")) { //distance
					column = "distance";
				}
				else if (_dataSource.equals("3")) { //duration
					column = "duration";
				}
				else if (_dataSource.equals("4")) { //calories
					column = "calorie";
				}
				else if (_dataSource.equals("7")) {
					column = "distance";
				}
				else if (_dataSource.equals("8")) { //duration sleep
					column = "start_time";
				}
				else if (_dataSource.equals("9")) { //distance running
					column = "distance";
				}
				else if (_dataSource.equals("10")) { //distance running km
					column = "distance";
				}
				else if (_dataSource.equals("11")) { //duration running
					column = "duration";
				}
				else if (_dataSource.equals("12")) { //distance cycling
					column = "distance";
				}
				else if (_dataSource.equals("13")) { //distance cycling km
					column = "distance";
				}
				else if (_dataSource.equals("14")) { //duration cycling
					column = "duration";
				}
				else if (_dataSource.equals("15")) { //distance swimming
					column = "distance";
				}
				else if (_dataSource.equals("16")) { //distance swimming km
					column = "distance";
				}
				else if (_dataSource.equals("17")) { //duration swimming
					column = "duration";
				}
				else if (_dataSource.equals("18")) { //distance walking
					column = "distance";
				}
				else if (_dataSource.equals("19")) { //distance walking km
					column = "distance";
				}
				else if (_dataSource.equals("20")) { //duration walking
					column = "duration";
				}

				// Formatted as MM/dd/yyyy in the default zone from the reporter's calendar, which
				// readHealthData has already moved to midnight.
				String evalDate = getEvalDate(_evalDate);
				double count = 0;
				String time = "";
				try {
					c = result.getResultCursor();
					if (c != null) {		
						while (c.moveToNext()) {						

							// Duration adds up every returned exercise row, since the read is
							// already limited to records starting that day.
							if (_dataSource.equals("3")) {
								count += c.getDouble(c.getColumnIndex(column));	
							}
							else if (_dataSource.equals("8")) {
								// The sleep read has no time filter, so each record's start is
								// formatted in UTC, and the first record that starts on the
								// evaluated date contributes end minus start; later records are
								// not read.
								long start_time = c.getLong(c.getColumnIndex(column));
								SimpleDateFormat sdf;
								sdf = new SimpleDateFormat("MM/dd/yyyy");
								sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
								if (sdf.format(new Date(start_time)).equals(evalDate)) {
									count += (c.getLong(c.getColumnIndex("end_time")) - start_time);
									break;
								}		
							}
							else if (_dataSource.equals("9")) {
								// Exercise sources keep only the rows whose exercise_type equals
								// one of the listed codes and add the chosen column; rows of other
								// types are skipped.
								int index = c.getColumnIndex("exercise_type");
								if (c.getDouble(index) == 1002 || c.getDouble(index) == 15005) {
									count += c.getDouble(c.getColumnIndex(column));
								}
								else {
									continue;
								}
							}
							else if (_dataSource.equals("10")) {
								int index = c.getColumnIndex("exercise_type");
								if (c.getDouble(index) == 1002 || c.getDouble(index) == 15005) {
									count += c.getDouble(c.getColumnIndex(column));
								}
								else {
									continue;
								}
							}		
							else if (_dataSource.equals("11")) {
								int index = c.getColumnIndex("exercise_type");
								if (c.getDouble(index) == 1002 || c.getDouble(index) == 15005) {
									count += c.getDouble(c.getColumnIndex(column));
								}
								else {
									continue;
								}
							}
							else if (_dataSource.equals("12")) {
								// The cycling sources 12 to 14 use their own set of three
								// exercise_type codes with the same rule.
								int index = c.getColumnIndex("exercise_type");
								if (c.getDouble(index) == 13004 || c.getDouble(index) == 15003  || c.getDouble(index) == 11007) {
									count += c.getDouble(c.getColumnIndex(column));
								}	
								else {
									continue;
								}						
							}
							else if (_dataSource.equals("13")) {
								int index = c.getColumnIndex("exercise_type");
								if (c.getDouble(index) == 13004 || c.getDouble(index) == 15003 || c.getDouble(index) == 11007) {
									count += c.getDouble(c.getColumnIndex(column));
								}	
								else {
									continue;
								}							
							}
							else if (_dataSource.equals("14")) {
								int index = c.getColumnIndex("exercise_type");
								if (c.getDouble(index) == 13004 || c.getDouble(index) == 15003  || c.getDouble(index) == 11007) {
									count += c.getDouble(c.getColumnIndex(column));
								}	
								else {
									continue;
								}					
							}
							else if (_dataSource.equals("15")) {
								// The swimming sources 15 to 17 match a single exercise_type code,
								// and the walking sources 18 to 20 below match another single
								// code.
								int index = c.getColumnIndex("exercise_type");
								if (c.getDouble(index) == 14001) {
									count += c.getDouble(c.getColumnIndex(column));
								}	
								else {
									continue;
								}			
							}
							else if (_dataSource.equals("16")) {
								int index = c.getColumnIndex("exercise_type");
								if (c.getDouble(index) == 14001) {
									count += c.getDouble(c.getColumnIndex(column));
								}	
								else {
									continue;
								}			
							}
							else if (_dataSource.equals("17")) {
								int index = c.getColumnIndex("exercise_type");
								if (c.getDouble(index) == 14001) {
									count += c.getDouble(c.getColumnIndex(column));
								}	
								else {
									continue;
								}			
							}
							else if (_dataSource.equals("18")) {
								int index = c.getColumnIndex("exercise_type");
								if (c.getDouble(index) == 1001) {
									count += c.getDouble(c.getColumnIndex(column));
								}	
							}
							else if (_dataSource.equals("19")) {
								int index = c.getColumnIndex("exercise_type");
								if (c.getDouble(index) == 1001) {
									count += c.getDouble(c.getColumnIndex(column));
								}	
							}
							else if (_dataSource.equals("20")) {
								int index = c.getColumnIndex("exercise_type");
								if (c.getDouble(index) == 1001) {
									count += c.getDouble(c.getColumnIndex(column));
								}	
							}
							else {
								// Step-trend rows arrive newest first. day_time is shifted by
								// minus the local UTC offset and formatted in local time, and the
								// first row whose date equals the evaluated date is taken. At
								// UTC-5 the offset is -5 h, so 5 h are added, and a timestamp at
								// 00:00 UTC formats as that same date instead of the evening
								// before.
								SimpleDateFormat sdf =new SimpleDateFormat("MM/dd/yyyy");
								long offset = getUTCOffset();
								offset = offset * -1;
								long day_time = c.getLong(c.getColumnIndex("day_time")) + offset;
								if (sdf.format(new Date(day_time)).equals(evalDate)) {
									count += c.getDouble(c.getColumnIndex(column));
									break;
								}
							}
						}
					}
				} finally {
					// The cursor is closed even when reading throws.
					if (c != null) {
						c.close();
					}
				}	
				// Distance sources 2, 9, 12, 15 and 18 treat the total as metres and report miles
				// truncated to two places. For example, 5000 becomes 5 km, times 0.621371 gives
				// 3.106855, which shows as 3.1 because #.## drops the trailing zero.
				if (_dataSource.equals("2") || _dataSource.equals("9") || _dataSource.equals("12") || _dataSource.equals("15") || _dataSource.equals("18")) {
					count = (count / 1000) * 0.621371;
					DecimalFormat df = new DecimalFormat("#.##");
					df.setRoundingMode(RoundingMode.DOWN);
					time = df.format(count);
				}
                else if (_dataSource.equals("3") || _dataSource.equals("11") || _dataSource.equals("14") || _dataSource.equals("17") || _dataSource.equals("20")) {
					// Duration sources turn milliseconds into minutes and round to the nearest
					// whole number: 1830000 ms is 30.5 min, which rounds to 31.
					time = String.valueOf(Math.round(count / 1000 / 60));
				}
				else if (_dataSource.equals("7") || _dataSource.equals("10") || _dataSource.equals("13") || _dataSource.equals("16") || _dataSource.equals("19")) {
					// Kilometre sources divide by 1000 and truncate to two places, so 4567 gives
					// 4.56.
					count = (count / 1000);
					DecimalFormat df = new DecimalFormat("#.##");
					df.setRoundingMode(RoundingMode.DOWN);
					time = df.format(count);
				}
				else if (_dataSource.equals("8")) {
					// Sleep turns milliseconds into hours truncated to two places, so 27000000 ms
					// is 7.5 h and shows as 7.5.
					count = (count / 1000) / 60 / 60;
					DecimalFormat df = new DecimalFormat("#.##");
					df.setRoundingMode(RoundingMode.DOWN);
					time = df.format(count);
				}
				else {
					// Steps and the remaining sources keep whole units; String.valueOf on a double
					// keeps a .0 suffix, as in 8421.0, which UploadData parses back.
					count = Math.floor(count);
					time = String.valueOf(count);
				}

				// Type 11 marks the upload as coming from this reporter; GetToken turns the
				// Samsung path on when the token reply contains 11.
				UploadData(_challengeId, evalDate, time, "11"); //set to 12 for Google Fit
				_store.disconnectService();
			}
		};
		/**
		 * Each reporter gets its own Calendar from the connector loop; getStartTimeOfToday moves
		 * it to midnight in place.
		 */
		private final Calendar _evalDate;
		/**
		 * The value last cached for this day, taken from getStoredData; a new total equal to it is
		 * not uploaded again.
		 */
		private final double _storedValue;
		private final String _challengeId;
		private final String _dataSource;
		public HealthDataReporter(HealthDataStore store, String challengeId, String dataSource, Calendar evalDate, double storedValue) {
			_store = store;
			_challengeId = challengeId;
			_dataSource = dataSource;
			_evalDate = evalDate;
			_storedValue = storedValue;
		}
		/**
		 * The exercise, sleep and duration sources read exercise or sleep records for the day;
		 * every other source reads the daily step trend.
		 */
		public void start() {
			if (_dataSource.equals("9") || _dataSource.equals("10") || 
					_dataSource.equals("11") || _dataSource.equals("12") || _dataSource.equals("13") || _dataSource.equals("14") ||
					_dataSource.equals("15") || _dataSource.equals("16") || _dataSource.equals("17") || _dataSource.equals("18") ||
					_dataSource.equals("19") || _dataSource.equals("20")) { //running, cycling, or swimming or walking
				readHealthData();
			}
			else if(_dataSource.equals("8")) { //sleep duration
				readHealthData();
			}
			else if (_dataSource.equals("3")) {
				readHealthData();
			}
			else {
				readStepData();
			}
		}
		private void readStepData() {
			// Reads every step-trend row whose source_type equals -2, newest first and with no
			// date limit; the listener picks out the evaluated day. A failure to start the read is
			// caught and ignored.
			HealthDataResolver resolver = new HealthDataResolver(_store, null);
			HealthDataResolver.Filter filter = HealthDataResolver.Filter.eq("source_type", -2);
			HealthDataResolver.ReadRequest request = new HealthDataResolver.ReadRequest.Builder()
					.setDataType("com.samsung.shealth.step_daily_trend") 
					.setFilter(filter)
					.setSort("day_time", HealthDataResolver.SortOrder.DESC)
					.build();
			try {
				resolver.read(request).setResultListener(mListener);
			} catch (Exception e) {
				e.toString();
			}
		}
		private void readHealthData() {
			// Exercise reads duration, distance and exercise_type, limited to records starting
			// within the evaluated day. Sleep reads start and end times with a null filter, so
			// every sleep record comes back and the listener selects by date.
			String type = "com.samsung.health.exercise";
			String[] properties = new String[] {"duration", "distance", "exercise_type"};
			if(_dataSource.equals("8")) { //sleep duration
				type = "com.samsung.health.sleep";
				properties = new String[] {"start_time", "end_time"};
			}
			HealthDataResolver resolver = new HealthDataResolver(_store, null);
			HealthDataResolver.Filter filter = null;
			// Both bounds come from _evalDate, which both calls reset to midnight in place; the
			// end is the start plus 24 hours, and both ends are inclusive in the filter.
			long start = getStartTimeOfToday(_evalDate);
			long end = getEndTimeOfToday(_evalDate);
			HealthDataResolver.Filter filter1 = HealthDataResolver.Filter.greaterThanEquals("start_time", start);
			HealthDataResolver.Filter filter2 = HealthDataResolver.Filter.lessThanEquals("start_time", end);
			if(!_dataSource.equals("8")) { //sleep duration
				filter = HealthDataResolver.Filter.and(filter1, filter2);
			}

			HealthDataResolver.ReadRequest request = new HealthDataResolver.ReadRequest.Builder()
			.setDataType(type)
			.setProperties(properties)
			.setFilter(filter)
			.build();	
			try {
				resolver.read(request).setResultListener(mListener);
			} catch (Exception e) {
				e.getMessage();
			}
		}
		/**
		 * Moves the Calendar passed in to local midnight and returns that instant; any caller
		 * holding the same Calendar sees the change.
		 */
		private long getStartTimeOfToday(Calendar evalDate) {
			evalDate.set(Calendar.HOUR_OF_DAY, 0);
			evalDate.set(Calendar.MINUTE, 0);
			evalDate.set(Calendar.SECOND, 0);
			evalDate.set(Calendar.MILLISECOND, 0);

			return evalDate.getTimeInMillis();
		}
		/**
		 * Adds a fixed 24 hours to the day's start.
		 */
		private long getEndTimeOfToday(Calendar evalDate) {
			return getStartTimeOfToday(evalDate) + DateUtils.DAY_IN_MILLIS;
		}
		private String getEvalDate(Calendar evalDate) {
			SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
			return format.format(evalDate.getTime());
		}
		/**
		 * Offset of the default zone at the current moment, in milliseconds with daylight saving
		 * included; the same offset is applied to every row, whatever the row's own date.
		 */
		private int getUTCOffset() {
			TimeZone tz = TimeZone.getDefault();
			Date now = new Date();
			return tz.getOffset(now.getTime());
		}
		/**
		 * Returns 0 when the total equals the value cached for the day, which stops UploadData
		 * from uploading. Otherwise it records the total under its day and month in the array for
		 * this source, saves the arrays with setTrackerDetails, and returns the total. For
		 * example, a cached 8421 and a new 8421 give 0, while a new 9000 is cached and returned.
		 */
		private double checkStoredData(String evalDate, double count) {
			
			if (count == _storedValue) {
				count = 0;
			}
			else {
				// The day of month and the month as 1 to 12 form the same pair that getStoredData
				// compares.
				int day = getSelectedCalendar(evalDate).get(Calendar.DAY_OF_MONTH);
				double month = getSelectedCalendar(evalDate).get(Calendar.MONTH) + 1; //0-index month
				CyneLor app = (CyneLor) getApplicationContext();
				if (_dataSource.equals("1")) {
					app.updateStepArray(day, month, count);
				}
				else if (_dataSource.equals("2")) {
					app.updateDistanceArray(day, month, count);
				}
				else if (_dataSource.equals("3")) {
					app.updateDurationArray(day, month, count);
				}
				else if (_dataSource.equals("4")) {
					app.updateCalorieArray(day, month, count);
				}
				else if (_dataSource.equals("7")) {
					app.updateDistanceArray(day, month, count);
				}
				else if (_dataSource.equals("8")) {
					app.updateSleepArray(day, month, count); //duration sleep
				}
				else if (_dataSource.equals("9")) {
					app.updateRunningDistanceArray(day, month, count); //distance running
				}
				else if (_dataSource.equals("10")) {
					app.updateRunningDistanceArrayKm(day, month, count); //distance running km
				}
				else if (_dataSource.equals("11")) {
					app.updateRunningDurationArray(day, month, count); //duration running
				}
				else if (_dataSource.equals("12")) {
					app.updateCyclingDistanceArray(day, month, count); //distance cycling
				}
				else if (_dataSource.equals("13")) {
					app.updateCyclingDistanceArrayKm(day, month, count); //distance cycling km
				}
				else if (_dataSource.equals("14")) {
					app.updateCyclingDurationArray(day, month, count); //duration cycling
				}
				else if (_dataSource.equals("15")) {
					app.updateSwimmingDistanceArray(day, month, count); //distance swimming
				}
				else if (_dataSource.equals("16")) {
					app.updateSwimmingDistanceArrayKm(day, month, count); //distance swimming km
				}
				else if (_dataSource.equals("17")) {
					app.updateSwimmingDurationArray(day, month, count); //duration swimming
				}
				else if (_dataSource.equals("18")) {
					app.updateWalkingDistanceArray(day, month, count); //distance walking
				}
				else if (_dataSource.equals("19")) {
					app.updateWalkingDistanceArrayKm(day, month, count); //distance walking km
				}
				else if (_dataSource.equals("20")) {
					app.updateWalkingDurationArray(day, month, count); //duration walking
				}
				app.setTrackerDetails();
			}
			return count;
		}
		private Calendar getSelectedCalendar(String evalDate) {
			Date dt = new Date();
			SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
			try {
				dt = formatter.parse(evalDate);
			} catch (ParseException e) {
				dt = new Date();
			}
			Calendar cal = Calendar.getInstance();
			cal.setTime(dt);
			return cal;
		}
		/**
		 * Parses the formatted value, where text that does not parse gives 0, drops it if
		 * unchanged, keeps it within the challenge's limits, and uploads it. The limits come from
		 * the first challenge with this ID, and -99999 marks a limit that is missing or not
		 * numeric.
		 */
		public void UploadData(String challengeId, String evalDate, String value, String type) {
			double dvalue = 0;
			try {
				dvalue = Double.parseDouble(value);
			}
			catch (NumberFormatException e) { }
			dvalue = checkStoredData(evalDate, dvalue);
			if (dvalue > 0) {
				CyneLor app = (CyneLor) getApplicationContext();
				List<Map<String, String>> dataArray = app.getChallengeData();
				String upperLimit = "";
				String lowerLimit = "";
				String fieldType = "";
				for (int i = 0; i < dataArray.size(); i++) {
					Map<String, String> dataItem = dataArray.get(i);
					if (challengeId.equals(dataItem.get("ChallengeID"))) {
						upperLimit = dataItem.get("UpperLimit");
						lowerLimit = dataItem.get("LowerLimit");
						fieldType = dataItem.get("FieldType");
						break;
					} 
				}
				double upper = -99999;
				try {upper = Double.parseDouble(upperLimit);}
				catch (NumberFormatException e) { }
				double lower = -99999;
				try {lower = Double.parseDouble(lowerLimit);}
				catch (NumberFormatException e) { }
				// A value above UpperLimit is capped to it, and a value below LowerLimit becomes 0
				// and is not uploaded. With limits of 500 and 20000, 23456 becomes 20000 and 300
				// is dropped.
				if (upper != -99999 && dvalue > upper) {
					dvalue = upper;
				}
				if (lower != -99999 && dvalue < lower) {
					dvalue = 0;
				}
				if (dvalue > 0) {
					// The last-data-sync time is stamped as soon as a value passes, before the
					// upload completes.
					app.setLastDataSync();
					// Challenges with field type 3 first map the value to a choice in
					// GetDownloadThreadMult, which then performs the upload.
					if (fieldType.equals("3")) {
						String param1 = "action=getMultipleChoices&challenge=" + challengeId;
						new GetDownloadThreadMult(MainActivity.this, challengeId, evalDate, dvalue, "11").execute(param1);
					}
					else {
						String param1 = "action=setHigherValueForDateType&id=" + app.getMemberID() + "&date=" + evalDate + "&challenge=" + challengeId + "&value=" + dvalue + "&choice=0&type=" + type;
						String params = param1 + "~~" + app.getAuthorization();
						app.setLeaderboard("");
						app.setLeaderboardAlt("");
						app.setLeaderboardDaily("");
						app.setLeaderboardAltDaily("");
						app.setIsTeam("");
						app.setUsesTeams("");
						new GetUploadThread(MainActivity.this).execute(params);	
					}
				}
			}
		}
	}
	//endregion
	
	//region Health Data Connector Class
	private class HealthDataConnector {
		/**
		 * Connects to Samsung Health, makes sure read permission is held for exercise, step trend
		 * and sleep, and then starts a HealthDataReporter for each challenge day that qualifies.
		 * Nothing happens unless the application reports Samsung syncing as enabled.
		 */
		private Activity _Activity;
		private Set<HealthPermissionManager.PermissionKey> mKeySet;
		private HealthDataStore mStore;
		private HealthConnectionErrorResult mConnError;
		private HealthDataReporter mReporter;
		private boolean _IsBackground;
		public HealthDataConnector(Activity activity, boolean background) {
			CyneLor app = (CyneLor) getApplicationContext();
			app.getSettingsDetails();
			if (app.getSamsungEnabledAndTier()) {
				Toast.makeText(getApplicationContext(), "Syncing data to CyneLor", Toast.LENGTH_SHORT).show();
				_Activity = activity;
				_IsBackground = background;
				mKeySet = new HashSet<HealthPermissionManager.PermissionKey>();
				mKeySet.add(new HealthPermissionManager.PermissionKey("com.samsung.health.exercise", HealthPermissionManager.PermissionType.READ));
				mKeySet.add(new HealthPermissionManager.PermissionKey("com.samsung.shealth.step_daily_trend", HealthPermissionManager.PermissionType.READ));
				mKeySet.add(new HealthPermissionManager.PermissionKey("com.samsung.health.sleep", HealthPermissionManager.PermissionType.READ));
				// mConnectionListener is a field initializer, so it is already set when this
				// constructor body runs, even though it is declared further down.
				mStore = new HealthDataStore(activity, mConnectionListener);
				mStore.connectService();
			}	
		}
		private final HealthDataStore.ConnectionListener mConnectionListener = new HealthDataStore.ConnectionListener() {
			@Override
			public void onConnected() {
				HealthPermissionManager pmsManager = new HealthPermissionManager(mStore);
				try {
					// Check whether the permissions that this application needs are acquired
					Map<HealthPermissionManager.PermissionKey, Boolean> resultMap = pmsManager.isPermissionAcquired(mKeySet);

					// Any missing permission sends the flow to mPermissionListener, which does the
					// reading once the request has been answered.
					if (resultMap.containsValue(Boolean.FALSE)) {
						// Request the permissions if they are not acquired
						pmsManager.requestPermissions(mKeySet, _Activity).setResultListener(mPermissionListener);
					} else {
						// Read the data for each challenge day in range
						CyneLor app = (CyneLor) getApplicationContext();
						List<Map<String, String>> dataArray = app.getChallengeData();
						// _isSamsung is reset before the loop and set once a reporter starts;
						// getTrackerDetails loads the per-day caches that getStoredData reads.
						_isSamsung = false;
						app.getTrackerDetails();
						for (int i = 0; i < dataArray.size(); i++) {
							Map<String, String> dataItem = dataArray.get(i);

							String deviceType = dataItem.get("DeviceType");
							Calendar start = getCalendar(dataItem.get("StartDisplay"));
							Calendar end = getEndCalendar(dataItem.get("EndDisplay"));
							// Foreground runs look back over today and the six days before it,
							// with k from 0 to -6; background runs cover only today and yesterday.
							int pivot = -7;
							if (_IsBackground) {
								pivot = -2;
							}
							for (int k = 0; k > pivot; k--) {
								Calendar calendar = Calendar.getInstance();
								calendar.add(Calendar.DATE, k);
								// A day qualifies when it lies within the challenge's display
								// dates, when DeviceType has the Samsung bit set, and when
								// DataFrequency is 0.
								if (checkActivityDates(start, end, calendar) && isSamsungDeviceType(deviceType) && dataItem.get("DataFrequency").equals("0")) {
									mReporter = new HealthDataReporter(mStore, dataItem.get("ChallengeID"), dataItem.get("DataSource"), calendar, getStoredData(calendar, dataItem.get("DataSource")));
									mReporter.start();
									_isSamsung = true;
									// If more than five days have passed since the last sync, the
									// time is only stamped again; if two to five days have passed,
									// the no-data notice is also posted. The stamp keeps later
									// days and challenges in this pass from repeating the notice.
									if (daysSinceLastSync() > 5) {
										app.setLastDataSync();
									}
									else if (daysSinceLastSync() > 1) {
										notifyMessage(getApplicationContext(), "CyneLor Syncing", "No data found in Samsung Health yesterday");
										app.setLastDataSync();
									}
								}
							}
						}
					}
				} catch (Exception e) {
				}
			}
			@Override
			public void onDisconnected() {
			}
			@Override
			public void onConnectionFailed(HealthConnectionErrorResult error) {
				// Shows the failure dialog, whose OK button can start the SDK's own resolution.
				showConnectionFailureDialog(error);
			}
			// Looks up the cached value for a day. Each per-source array has 32 rows indexed by
			// day of month, with the month in column 0 and the value in column 1, and a row
			// holding another month counts as empty. For example, evaluating the 5th of month 3
			// when row 5 holds month 2 and 8000 returns 0. An unknown source reads a fresh zero
			// array and returns 0.
			private double getStoredData(Calendar evalDate, String dataSource) {
				double[][] tempArray = new double[32][2];
				CyneLor app = (CyneLor) getApplicationContext();
				if (dataSource.equals("1")) { //step count
					tempArray = app.getStepArray();
				}
				else if (dataSource.equals("2")) { //distance
					tempArray = app.getDistanceArray();
				}
				else if (dataSource.equals("3")) { //duration
					tempArray = app.getDurationArray();
				}
				else if (dataSource.equals("4")) { //calories
					tempArray = app.getCalorieArray();
				}
				else if (dataSource.equals("7")) {
					tempArray = app.getDistanceArray();	
				}
				else if (dataSource.equals("8")) { //duration sleep
					tempArray = app.getSleepArray();
				}
				else if (dataSource.equals("9")) { //distance running
					tempArray = app.getRunningDistanceArray();
				}
				else if (dataSource.equals("10")) { //distance running km
					tempArray = app.getRunningDistanceArrayKm();
				}
				else if (dataSource.equals("11")) { //duration running
					tempArray = app.getRunningDurationArray();
				}
				else if (dataSource.equals("12")) { //distance cycling
					tempArray = app.getCyclingDistanceArray();
				}
				else if (dataSource.equals("13")) { //distance cycling km
					tempArray = app.getCyclingDistanceArrayKm();
				}
				else if (dataSource.equals("14")) { //duration cycling
					tempArray = app.getCyclingDurationArray();
				}
				else if (dataSource.equals("15")) { //distance swimming
					tempArray = app.getSwimmingDistanceArray();
				}
				else if (dataSource.equals("16")) { //distance swimming km
					tempArray = app.getSwimmingDistanceArrayKm();
				}
				else if (dataSource.equals("17")) { //duration swimming
					tempArray = app.getSwimmingDurationArray();
				}
				else if (dataSource.equals("18")) { //distance walking
					tempArray = app.getWalkingDistanceArray();
				}
				else if (dataSource.equals("19")) { //distance walking km
					tempArray = app.getWalkingDistanceArrayKm();
				}
				else if (dataSource.equals("20")) { //duration walking
					tempArray = app.getWalkingDurationArray();
				}
				
				int day = evalDate.get(Calendar.DAY_OF_MONTH);
				double month = evalDate.get(Calendar.MONTH) + 1; //0-index month
				double newMonth = tempArray[day][0];
				double value = tempArray[day][1];
				if (month == newMonth) {
					return value;
				}
				else {
					return 0;
				}
			}
			// DeviceType works as a bit mask. The loop subtracts powers of two, from 32768 down to
			// 4, whenever they fit, and the test can pass only at the 512 step, so for values
			// below 65536 the result is whether the 512 bit is set. For example, 1536 loses 1024
			// and then reaches the 512 step with 512 left, giving true, while 1024 alone gives
			// false. Text that is not a number counts as 0.
			private boolean isSamsungDeviceType(String deviceType) {
				boolean result = false;
				int i = 0;
				try {
					i = Integer.parseInt(deviceType);
				}
				catch (NumberFormatException e) { }
				int pivot = 32768;
				while (pivot > 2) {
					if (i > pivot - 1) {
						if (i < 1024 && i > 511) {
							result = true;
						}
						i = i - pivot;
					}
					pivot = pivot / 2;
				}				
				return result;
			}
			// Runs after the permission request. A denial shows a notice. On a grant it starts
			// reporters as onConnected does, but over StartDate and EndDate parsed with
			// getCalendar, and always over seven days, whatever the background flag.
			private final HealthResultHolder.ResultListener<HealthPermissionManager.PermissionResult> mPermissionListener =
				new HealthResultHolder.ResultListener<HealthPermissionManager.PermissionResult>() {
					@Override
					public void onResult(HealthPermissionManager.PermissionResult result) {
						Map<HealthPermissionManager.PermissionKey, Boolean> resultMap = result.getResultMap();
						// Show a permission alarm if permissions are not acquired
						if (resultMap.containsValue(Boolean.FALSE)) {
							showPermissionAlarmDialog();
						} else {
							// Read the data for each challenge day in range
							CyneLor app = (CyneLor) getApplicationContext();
							List<Map<String, String>> dataArray = app.getChallengeData();
							_isSamsung = false;
							app.getTrackerDetails();
							for (int i = 0; i < dataArray.size(); i++) {
								Map<String, String> dataItem = dataArray.get(i);
								String deviceType = dataItem.get("DeviceType");
								Calendar start = getCalendar(dataItem.get("StartDate"));
								Calendar end = getCalendar(dataItem.get("EndDate"));
								for (int k = 0; k > -7; k--) {
									Calendar calendar = Calendar.getInstance();
									calendar.add(Calendar.DATE, k);
									if (checkActivityDates(start, end, calendar) && isSamsungDeviceType(deviceType) && dataItem.get("DataFrequency").equals("0")) {
										mReporter = new HealthDataReporter(mStore, dataItem.get("ChallengeID"), dataItem.get("DataSource"), calendar, getStoredData(calendar, dataItem.get("DataSource")));
										mReporter.start();
										_isSamsung = true;
										if (daysSinceLastSync() > 5) {
											app.setLastDataSync();
										}
										else if (daysSinceLastSync() > 1) {
											notifyMessage(getApplicationContext(), "CyneLor Syncing", "No data found in Samsung Health yesterday");
											app.setLastDataSync();
										}
									}
								}
							}
						}
					}
				};
					
			// Does nothing once the activity is finishing.
			private void showPermissionAlarmDialog() {
				if (isFinishing()) {
					return;
				}
				AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
				alert.setTitle("Notice");
				alert.setMessage("All permissions should be acquired");
				alert.setPositiveButton("OK", null);
				alert.show();
			}	
		};

		/**
		 * When the SDK marks the error as resolvable, a message is chosen from its code. OK then
		 * hands the error to the SDK's resolve, and only resolvable errors get a Cancel button.
		 */
		private void showConnectionFailureDialog(HealthConnectionErrorResult error) {
	        AlertDialog.Builder alert = new AlertDialog.Builder(_Activity);
	        mConnError = error;
	        String message = "Connection with Samsung Health is not available";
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
	            public void onClick(DialogInterface dialog, int id) {
	                if (mConnError.hasResolution()) {
	                    mConnError.resolve(_Activity);
	                }
	            }
	        });
	        if (error.hasResolution()) {
	            alert.setNegativeButton("Cancel", null);
	        }
	        alert.show();
	    }
	}
	//endregion
	
	//region Google Fit Data Connector Class
	private class GoogleFitDataConnector {
		/**
		 * Starts a GoogleFitDataReporter for each challenge day that qualifies. Unlike the Samsung
		 * connector it has no connection step, because each reporter gets its own account and
		 * client.
		 */
		private GoogleFitDataReporter _Reporter;
		private Activity _Activity;
		private boolean _IsBackground;
		public GoogleFitDataConnector(Activity activity, boolean background) {
			CyneLor app = (CyneLor) getApplicationContext();
			app.getGoogleFitDetails();
			if (app.getGoogleFitEnabledAndTier()) {
				Toast.makeText(getApplicationContext(), "Syncing data to CyneLor", Toast.LENGTH_SHORT).show();
				_Activity = activity;
				_IsBackground = background;

				List<Map<String, String>> dataArray = app.getChallengeData();
				MainActivity.this._isGoogleFit = false;
				app.getTrackerDetails();
				for (int i = 0; i < dataArray.size(); i++) {
					Map<String, String> dataItem = dataArray.get(i);
					String deviceType = dataItem.get("DeviceType");
					Calendar start = getCalendar(dataItem.get("StartDisplay"));
					Calendar end = getEndCalendar(dataItem.get("EndDisplay"));
					// Same look-back as the Samsung connector: seven days in the foreground and
					// two in the background.
					int pivot = -7;
					if (_IsBackground) {
						pivot = -2;
					}
					for (int k = 0; k > pivot; k--) {
						Calendar calendar = Calendar.getInstance();
						calendar.add(Calendar.DATE, k);
						if (checkActivityDates(start, end, calendar) && isGoogleFitDeviceType(deviceType) && dataItem.get("DataFrequency").equals("0")) {
							_Reporter = new GoogleFitDataReporter(dataItem.get("ChallengeID"), dataItem.get("DataSource"), calendar, getStoredData(calendar, dataItem.get("DataSource")));
							_Reporter.start();
							_isGoogleFit = true;
							// This check runs right after start() returns, while the reporter's
							// Fit request is still pending, so it compares against the last sync
							// as stamped before this pass uploads anything.
							if (daysSinceLastSync() > 5) {
								app.setLastDataSync();
							}
							else if (daysSinceLastSync() > 1) {
								notifyMessage(getApplicationContext(), "CyneLor Syncing", "No data found in Google Fit yesterday");
								app.setLastDataSync();
							}
						}
					}
				}
			}
		}
		/**
		 * Uses the same bit walk as the Samsung check, but the test can pass only at the 1024
		 * step, so the result is whether the 1024 bit is set. For example, 1536 gives true and 512
		 * gives false; text that is not a number counts as 0.
		 */
		private boolean isGoogleFitDeviceType(String deviceType) {
			boolean result = false;
			int i = 0;
			try {
				i = Integer.parseInt(deviceType);
			}
			catch (NumberFormatException e) { }
			int pivot = 32768;
			while (pivot > 2) {
				if (i > pivot - 1) {
					if (i < 2048 && i > 1023) {
						result = true;
					}
					i = i - pivot;
				}
				pivot = pivot / 2;
			}
			return result;
		}
		/**
		 * Same month-checked lookup as the Samsung connector's getStoredData.
		 */
		private double getStoredData(Calendar evalDate, String dataSource) {
			double[][] tempArray = new double[32][2];
			CyneLor app = (CyneLor) getApplicationContext();
			if (dataSource.equals("1")) { //step count
				tempArray = app.getStepArray();
			}
			else if (dataSource.equals("2")) { //distance
				tempArray = app.getDistanceArray();
			}
			else if (dataSource.equals("3")) { //duration
				tempArray = app.getDurationArray();
			}
			else if (dataSource.equals("4")) { //calories
				tempArray = app.getCalorieArray();
			}
			else if (dataSource.equals("7")) {
				tempArray = app.getDistanceArray();	
			}
			else if (dataSource.equals("8")) { //duration sleep
				tempArray = app.getSleepArray();
			}
			else if (dataSource.equals("9")) { //distance running
				tempArray = app.getRunningDistanceArray();
			}
			else if (dataSource.equals("10")) { //distance running km
				tempArray = app.getRunningDistanceArrayKm();
			}
			else if (dataSource.equals("11")) { //duration running
				tempArray = app.getRunningDurationArray();
			}
			else if (dataSource.equals("12")) { //distance cycling
				tempArray = app.getCyclingDistanceArray();
			}
			else if (dataSource.equals("13")) { //distance cycling km
				tempArray = app.getCyclingDistanceArrayKm();
			}
			else if (dataSource.equals("14")) { //duration cycling
				tempArray = app.getCyclingDurationArray();
			}
			else if (dataSource.equals("15")) { //distance swimming
				tempArray = app.getSwimmingDistanceArray();
			}
			else if (dataSource.equals("16")) { //distance swimming km
				tempArray = app.getSwimmingDistanceArrayKm();
			}
			else if (dataSource.equals("17")) { //duration swimming
				tempArray = app.getSwimmingDurationArray();
			}
			else if (dataSource.equals("18")) { //distance walking
				tempArray = app.getWalkingDistanceArray();
			}
			else if (dataSource.equals("19")) { //distance walking km
				tempArray = app.getWalkingDistanceArrayKm();
			}
			else if (dataSource.equals("20")) { //duration walking
				tempArray = app.getWalkingDurationArray();
			}

			int day = evalDate.get(Calendar.DAY_OF_MONTH);
			double month = evalDate.get(Calendar.MONTH) + 1; //0-index month
			double newMonth = tempArray[day][0];
			double value = tempArray[day][1];
			if (month == newMonth) {
				return value;
			}
			else {
				return 0;
			}
		}
	}
	//endregion
	
	//region Google Fit Data Reporter Class
	private class GoogleFitDataReporter {
		/**
		 * Reads one day's value for one challenge through Google Fit's history or sessions client,
		 * totals and converts it, and uploads it with type 12. Duration sources are rounded as
		 * read, without the millisecond-to-minute step the Samsung reporter applies.
		 */
		private Calendar _evalDate;
		private final String _challengeId;
		private final String _dataSource;
		private final double _storedValue;
		public GoogleFitDataReporter(String challengeId, String dataSource, Calendar evalDate, double storedValue) {
			_challengeId = challengeId;
			_dataSource = dataSource;
			_evalDate = evalDate;
			_storedValue = storedValue;
		}
		public void start() {
			// The same options are used here to get the account and in setGoogleFitPermissions for
			// the prompt, so both name the same data types.
			FitnessOptions fitnessOptions = getFitnessOptions();

			DataReadRequest readRequest = null;
			SessionReadRequest sessionReadRequest = null;

			// Step, distance and move-minute sources aggregate into one daily bucket. Calories are
			// bucketed by activity segment so that inactive segments can be skipped, and the
			// exercise sources are bucketed by activity type so that only matching activities are
			// counted.
			if (_dataSource.equals("1")) { //step count
				readRequest = new DataReadRequest.Builder()
						.aggregate(DataType.TYPE_STEP_COUNT_DELTA, DataType.AGGREGATE_STEP_COUNT_DELTA)
						.setTimeRange(getStartTimeOfToday(_evalDate), getEndTimeOfToday(_evalDate), TimeUnit.MILLISECONDS)
						.bucketByTime(1, TimeUnit.DAYS)
						.build();
			}
			else if (_dataSource.equals("2") || _dataSource.equals("7")) { //distance
				readRequest = new DataReadRequest.Builder()
						.aggregate(DataType.TYPE_DISTANCE_DELTA, DataType.AGGREGATE_DISTANCE_DELTA)
						.setTimeRange(getStartTimeOfToday(_evalDate), getEndTimeOfToday(_evalDate), TimeUnit.MILLISECONDS)
						.bucketByTime(1, TimeUnit.DAYS)
						.build();
			}
			else if (_dataSource.equals("3")) { //duration
				readRequest = new DataReadRequest.Builder()
					.aggregate(DataType.TYPE_MOVE_MINUTES, DataType.AGGREGATE_MOVE_MINUTES)
					.setTimeRange(getStartTimeOfToday(_evalDate), getEndTimeOfToday(_evalDate), TimeUnit.MILLISECONDS)
					.bucketByTime(1, TimeUnit.DAYS)
					.build();
			}
			else if (_dataSource.equals("4")) { //calories
				readRequest = new DataReadRequest.Builder()
						.aggregate(DataType.TYPE_CALORIES_EXPENDED, DataType.AGGREGATE_CALORIES_EXPENDED)
						.setTimeRange(getStartTimeOfToday(_evalDate), getEndTimeOfToday(_evalDate), TimeUnit.MILLISECONDS)
						.bucketByActivitySegment(1, TimeUnit.MILLISECONDS)
						.build();
			}
			else if (_dataSource.equals("8")) { //sleep
				// Sleep reads sessions from all apps, from two days before the evaluated day's
				// start to two days after it; onSuccess keeps only the part that falls inside the
				// day.
				sessionReadRequest = new SessionReadRequest.Builder()
						.readSessionsFromAllApps()
						.includeSleepSessions()
						.read(DataType.TYPE_SLEEP_SEGMENT)
						.setTimeInterval(getStartTimeOfYesterday(_evalDate), getEndTimeOfTomorrow(_evalDate), TimeUnit.MILLISECONDS)
						.build();
			}
			else if (_dataSource.equals("9") || _dataSource.equals("10") || _dataSource.equals("12") || _dataSource.equals("13") ||
					_dataSource.equals("15") || _dataSource.equals("16") || _dataSource.equals("18") || _dataSource.equals("19")) {
				readRequest = new DataReadRequest.Builder()
						.aggregate(DataType.TYPE_DISTANCE_DELTA, DataType.AGGREGATE_DISTANCE_DELTA)
						.setTimeRange(getStartTimeOfToday(_evalDate), getEndTimeOfToday(_evalDate), TimeUnit.MILLISECONDS)
						.bucketByActivityType(1, TimeUnit.MILLISECONDS)
						.build();
			}
			else if (_dataSource.equals("11") || _dataSource.equals("14") || _dataSource.equals("17") || _dataSource.equals("20")) {
				readRequest = new DataReadRequest.Builder()
						.aggregate(DataType.TYPE_MOVE_MINUTES, DataType.AGGREGATE_MOVE_MINUTES)
						.setTimeRange(getStartTimeOfToday(_evalDate), getEndTimeOfToday(_evalDate), TimeUnit.MILLISECONDS)
						.bucketByActivityType(1, TimeUnit.MILLISECONDS)
						.build();
			}

			// Step, distance, calorie and move-minute requests go to the history client, while
			// sleep, which leaves readRequest null, goes to the sessions client below. A source
			// code with no branch builds neither request and uploads nothing.
			if (readRequest != null) {
				GoogleSignInAccount gsa = GoogleSignIn.getAccountForExtension(MainActivity.this, fitnessOptions);
				Fitness.getHistoryClient(MainActivity.this, gsa)
						.readData(readRequest)
						.addOnFailureListener(new OnFailureListener() {
							@Override
							public void onFailure(@NonNull Exception e) {
								// A sign-in failure is recognised by its exact message text and
								// triggers the permission prompt; any other failure is ignored and
								// nothing is uploaded.
								String msg = e.getMessage();
								if (msg.equals("4: The user must be signed in to make this API call.")) {
									setGoogleFitPermissions();
								}
							}
						})
						.addOnSuccessListener(new OnSuccessListener<DataReadResponse>() {
							@Override
							public void onSuccess(DataReadResponse dataReadResponse) {
								String time = "";
								String count = "";

								double countval = 0.0;
								// count restarts at 0 for each data set, so a data set whose
								// bucket activity does not match adds 0 to the total.
								for (Bucket bucket : dataReadResponse.getBuckets()) {
									for (DataSet dataSet : bucket.getDataSets()) {
										count = "0";
										if (_dataSource.equals("1")) { //step count
											count = "0";
											if (!dataSet.isEmpty()) {
												count = dataSet.getDataPoints().get(0).getValue(Field.FIELD_STEPS).toString();
											}
										}
										else if (_dataSource.equals("2") || _dataSource.equals("7")) { //distance
											count = "0";
											if (!dataSet.isEmpty()) {
												count = dataSet.getDataPoints().get(0).getValue(Field.FIELD_DISTANCE).toString();
											}
										}
										else if (_dataSource.equals("3")) { //duration
											count = "0";
											if (!dataSet.isEmpty()) {
												count = dataSet.getDataPoints().get(0).getValue(Field.FIELD_DURATION).toString();
											}
										}
										else if (_dataSource.equals("4")) { //calories
											// Calorie buckets for inactive or unknown activities
											// are skipped entirely with continue.
											if ((bucket.getActivity() == "still") || (bucket.getActivity() == "unknown") || (bucket.getActivity() == "in_vehicle") ||
											(bucket.getActivity() == "sleep") || (bucket.getActivity() == "sleep.light") || (bucket.getActivity() == "sleep.deep") || (bucket.getActivity() == "sleep.rem")) {
												
												continue;
											}
											else {
												count = "0";
												// For calories, the last data point in the data set
												// supplies the value.
												for (DataPoint dp : dataSet.getDataPoints()) {
													if (dataSet.isEmpty()) {
														count = "0";
													}
													else {
														count = dp.getValue(Field.FIELD_CALORIES).toString();
													}
												}
											}
										}
										else if (_dataSource.equals("9") || _dataSource.equals("10")) { //running
											if ((bucket.getActivity() == "running") || (bucket.getActivity() == "running.jogging") ||
													(bucket.getActivity() == "running.sand") || (bucket.getActivity() == "running.treadmill")) {
												count = "0";
												if (!dataSet.isEmpty()) {
													count = dataSet.getDataPoints().get(0).getValue(Field.FIELD_DISTANCE).toString();
												}
											}
										}
										else if (_dataSource.equals("11")) { //running
											if ((bucket.getActivity() == "running") || (bucket.getActivity() == "running.jogging") ||
													(bucket.getActivity() == "running.sand") || (bucket.getActivity() == "running.treadmill")) {
												count = "0";
												if (!dataSet.isEmpty()) {
													count = dataSet.getDataPoints().get(0).getValue(Field.FIELD_DURATION).toString();
												}
											}
										}
										else if (_dataSource.equals("12") || _dataSource.equals("13")) { //cycling
											if ((bucket.getActivity() == "biking") || (bucket.getActivity() == "biking.mountain") ||
													(bucket.getActivity() == "biking.road") || (bucket.getActivity() == "biking.spinning") ||
													(bucket.getActivity() == "biking.stationary") || (bucket.getActivity() == "biking.utility") ||
													(bucket.getActivity() == "biking.hand")) {
												count = "0";
												if (!dataSet.isEmpty()) {
													count = dataSet.getDataPoints().get(0).getValue(Field.FIELD_DISTANCE).toString();
												}
											}
										}
										else if (_dataSource.equals("14")) { //cycling
											if ((bucket.getActivity() == "biking") || (bucket.getActivity() == "biking.mountain") ||
													(bucket.getActivity() == "biking.road") || (bucket.getActivity() == "biking.spinning") ||
													(bucket.getActivity() == "biking.stationary") || (bucket.getActivity() == "biking.utility") ||
													(bucket.getActivity() == "biking.hand")) {
												count = "0";
												if (!dataSet.isEmpty()) {
													count = dataSet.getDataPoints().get(0).getValue(Field.FIELD_DURATION).toString();
												}
											}
										}
										else if (_dataSource.equals("15") || _dataSource.equals("16")) { //swimming distance
											if ((bucket.getActivity() == "swimming") || (bucket.getActivity() == "swimming.open_water") ||
													(bucket.getActivity() == "swimming.pool")){
												count = "0";
												if (!dataSet.isEmpty()) {
													count = dataSet.getDataPoints().get(0).getValue(Field.FIELD_DISTANCE).toString();
												}
											}
										}
										else if (_dataSource.equals("17")) { //swimming duration
											if ((bucket.getActivity() == "swimming") || (bucket.getActivity() == "swimming.open_water") ||
													(bucket.getActivity() == "swimming.pool")){
												count = "0";
												if (!dataSet.isEmpty()) {
													count = dataSet.getDataPoints().get(0).getValue(Field.FIELD_DURATION).toString();
												}
											}
										}
										else if (_dataSource.equals("18") || _dataSource.equals("19")) { //walking distance
											if ((bucket.getActivity() == "walking") || (bucket.getActivity() == "walking.fitness") ||
													(bucket.getActivity() == "walking.nordic") || (bucket.getActivity() == "walking.stroller") ||
													(bucket.getActivity() == "walking.treadmill")){
												count = "0";
												if (!dataSet.isEmpty()) {
													count = dataSet.getDataPoints().get(0).getValue(Field.FIELD_DISTANCE).toString();
												}
											}
										}
										else if (_dataSource.equals("20")) { //walking duration
											if ((bucket.getActivity() == "walking") || (bucket.getActivity() == "walking.fitness") ||
													(bucket.getActivity() == "walking.nordic") || (bucket.getActivity() == "walking.stroller") ||
													(bucket.getActivity() == "walking.treadmill")){
												count = "0";
												if (!dataSet.isEmpty()) {
													count = dataSet.getDataPoints().get(0).getValue(Field.FIELD_DURATION).toString();
												}
											}
										}

										// Each data set's value is added to the running total.
										// With one daily bucket this is the day's value; with
										// activity buckets it is the sum over the matching
										// activities.
										countval += Double.parseDouble(count);
									}
								}

								// The conversions match the Samsung reporter except for duration,
								// which is rounded straight to a whole number. For example, 5000
								// metres gives 3.1 miles and 42.0 move minutes gives 42.
								if (_dataSource.equals("2") || _dataSource.equals("9") || _dataSource.equals("12") || _dataSource.equals("15") || _dataSource.equals("18")) {
									countval = (countval / 1000) * 0.621371;
									DecimalFormat df = new DecimalFormat("#.##");
									df.setRoundingMode(RoundingMode.DOWN);
									time = df.format(countval);
								}
								else if (_dataSource.equals("3") || _dataSource.equals("11") || _dataSource.equals("14") || _dataSource.equals("17") || _dataSource.equals("20")) {
									time = String.valueOf(Math.round(countval));
								}
								else if (_dataSource.equals("7") || _dataSource.equals("10") || _dataSource.equals("13") || _dataSource.equals("16") || _dataSource.equals("19")) {
									countval = (countval / 1000);
									DecimalFormat df = new DecimalFormat("#.##");
									df.setRoundingMode(RoundingMode.DOWN);
									time = df.format(countval);
								}
								else {
									countval = Math.floor(countval);
									time = String.valueOf(countval);
								}

								// The date is formatted MM/dd/yyyy from _evalDate, which has
								// already been moved to midnight.
								UploadData(_challengeId, getEvalDate(_evalDate), time, "12");
							}
						});
			}

			if (sessionReadRequest != null) {
				GoogleSignInAccount gsa = GoogleSignIn.getAccountForExtension(MainActivity.this, fitnessOptions);
				Fitness.getSessionsClient(MainActivity.this, gsa)
					.readSession(sessionReadRequest)
					.addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(@NonNull Exception e) {
							String msg = e.getMessage();
							if (msg.equals("4: The user must be signed in to make this API call.")) {
								setGoogleFitPermissions();
							}
						}
					})
					.addOnSuccessListener(new OnSuccessListener<SessionReadResponse>() {
						@Override
						public void onSuccess(SessionReadResponse sessionReadResponse) {
							String time = "";
							double totalTime = 0.0;
							long startTime = getStartTimeOfToday(_evalDate);
							long endTime = getEndTimeOfToday(_evalDate);
							for (Session session : sessionReadResponse.getSessions()) {
								long start = session.getStartTime(TimeUnit.MILLISECONDS);
								long end = session.getEndTime(TimeUnit.MILLISECONDS);
								// Only count the part of each session that falls on the evaluated day
								if (end >= startTime && start <= endTime) {
									long end1;
									long start1;

									if (end >= endTime) {
										end1 = endTime;
									} else {
										end1 = end;
									}
									if (start <= startTime) {
										start1 = startTime;
									} else {
										start1 = start;
									}

									// For example, a session from 22:00 the evening before to
									// 06:30 is cut to 00:00 to 06:30 and adds 6.5 hours, in
									// milliseconds, to the total.
									double total = end1 - start1;
									totalTime += total;
								}
							}
							// The total milliseconds become hours truncated to two places, so 6.5
							// h shows as 6.5. A day with no sessions gives 0, which UploadData
							// does not upload.
							DecimalFormat df = new DecimalFormat("#.##");
							df.setRoundingMode(RoundingMode.DOWN);
							time = df.format(totalTime / 1000 / 60 / 60);
							UploadData(_challengeId, getEvalDate(_evalDate), time, "12");
						}
					});
			}
		}
		/**
		 * Moves the Calendar passed in to local midnight and returns that instant, the same way
		 * the Samsung reporter's version does.
		 */
		private long getStartTimeOfToday(Calendar evalDate) {
			evalDate.set(Calendar.HOUR_OF_DAY, 0);
			evalDate.set(Calendar.MINUTE, 0);
			evalDate.set(Calendar.SECOND, 0);
			evalDate.set(Calendar.MILLISECOND, 0);

			return evalDate.getTimeInMillis();
		}
		private long getEndTimeOfToday(Calendar evalDate) {
			return getStartTimeOfToday(evalDate) + DateUtils.DAY_IN_MILLIS;
		}
		/**
		 * Returns the day's start plus 48 hours; getStartTimeOfYesterday below returns the day's
		 * start minus 48 hours.
		 */
		private long getEndTimeOfTomorrow(Calendar evalDate) {
			return getStartTimeOfToday(evalDate) + (DateUtils.DAY_IN_MILLIS * 2);
		}
		private long getStartTimeOfYesterday(Calendar evalDate) {
			return getStartTimeOfToday(evalDate) - (DateUtils.DAY_IN_MILLIS * 2);
		}
		private String getEvalDate(Calendar evalDate) {
			SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
			return format.format(evalDate.getTime());
		}
		/**
		 * Same rule as the Samsung reporter: a total equal to the cached value returns 0, and any
		 * other total is cached under its day and month and returned.
		 */
		private double checkStoredData(String evalDate, double count) {

			if (count == _storedValue) {
				count = 0;
			} else {
				int day = getSelectedCalendar(evalDate).get(Calendar.DAY_OF_MONTH);
				double month = getSelectedCalendar(evalDate).get(Calendar.MONTH) + 1; //0-index month
				CyneLor app = (CyneLor) getApplicationContext();
				if (_dataSource.equals("1")) {
					app.updateStepArray(day, month, count);
				}
				else if (_dataSource.equals("2")) {
					app.updateDistanceArray(day, month, count);
				}
				else if (_dataSource.equals("3")) {
					app.updateDurationArray(day, month, count);
				}
				else if (_dataSource.equals("4")) {
					app.updateCalorieArray(day, month, count);
				}
				else if (_dataSource.equals("7")) {
					app.updateDistanceArray(day, month, count);
				}
				else if (_dataSource.equals("8")) {
					app.updateSleepArray(day, month, count);
				}
				else if (_dataSource.equals("9")) {
					app.updateRunningDistanceArray(day, month, count); //distance running
				}
				else if (_dataSource.equals("10")) {
					app.updateRunningDistanceArrayKm(day, month, count); //distance running km
				}
				else if (_dataSource.equals("11")) {
					app.updateRunningDurationArray(day, month, count); //duration running
				}
				else if (_dataSource.equals("12")) {
					app.updateCyclingDistanceArray(day, month, count); //distance cycling
				}
				else if (_dataSource.equals("13")) {
					app.updateCyclingDistanceArrayKm(day, month, count); //distance cycling km
				}
				else if (_dataSource.equals("14")) {
					app.updateCyclingDurationArray(day, month, count); //duration cycling
				}
				else if (_dataSource.equals("15")) {
					app.updateSwimmingDistanceArray(day, month, count); //distance swimming
				}
				else if (_dataSource.equals("16")) {
					app.updateSwimmingDistanceArrayKm(day, month, count); //distance swimming km
				}
				else if (_dataSource.equals("17")) {
					app.updateSwimmingDurationArray(day, month, count); //duration swimming
				}
				else if (_dataSource.equals("18")) {
					app.updateWalkingDistanceArray(day, month, count); //distance walking
				}
				else if (_dataSource.equals("19")) {
					app.updateWalkingDistanceArrayKm(day, month, count); //distance walking km
				}
				else if (_dataSource.equals("20")) {
					app.updateWalkingDurationArray(day, month, count); //duration walking
				}
				app.setTrackerDetails();
			}
			return count;
		}
		private Calendar getSelectedCalendar(String evalDate) {
			Date dt = new Date();
			SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
			try {
				dt = formatter.parse(evalDate);
			} catch (ParseException e) {
				dt = new Date();
			}
			Calendar cal = Calendar.getInstance();
			cal.setTime(dt);
			return cal;
		}
		/**
		 * Same limits and dispatch as the Samsung reporter's UploadData, except that the limit
		 * lookup runs even when checkStoredData returns 0; the final check on dvalue above 0 still
		 * stops the upload.
		 */
		public void UploadData(String challengeId, String evalDate, String value, String type) {
			double dvalue = 0;
			try {
				dvalue = Double.parseDouble(value);
			}
			catch (NumberFormatException e) { }
			dvalue = checkStoredData(evalDate, dvalue);
			CyneLor app = (CyneLor) getApplicationContext();
			List<Map<String, String>> dataArray = app.getChallengeData();
			String upperLimit = "";
			String lowerLimit = "";
			String fieldType = "";
			for (int i = 0; i < dataArray.size(); i++) {
				Map<String, String> dataItem = dataArray.get(i);
				if (challengeId.equals(dataItem.get("ChallengeID"))) {
					upperLimit = dataItem.get("UpperLimit");
					lowerLimit = dataItem.get("LowerLimit");
					fieldType = dataItem.get("FieldType");
					break;
				}
			}
			double upper = -99999;
			try {
				upper = Double.parseDouble(upperLimit);
			} catch (NumberFormatException e) {
			}
			double lower = -99999;
			try {
				lower = Double.parseDouble(lowerLimit);
			} catch (NumberFormatException e) {
			}
			if (upper != -99999 && dvalue > upper) {
				dvalue = upper;
			}
			if (lower != -99999 && dvalue < lower) {
				dvalue = 0;
			}
			if (dvalue > 0) {
				app.setLastDataSync();
				if (fieldType.equals("3")) {
					String param1 = "action=getMultipleChoices&challenge=" + challengeId;
					new GetDownloadThreadMult(MainActivity.this, challengeId, evalDate, dvalue, "12").execute(param1);
				} else {
					String param1 = "action=setHigherValueForDateType&id=" + app.getMemberID() + "&date=" + evalDate + "&challenge=" + challengeId + "&value=" + dvalue + "&choice=0&type=" + type;
					String params = param1 + "~~" + app.getAuthorization();
					app.setLeaderboard("");
					app.setLeaderboardAlt("");
					app.setLeaderboardDaily("");
					app.setLeaderboardAltDaily("");
					app.setIsTeam("");
					app.setUsesTeams("");
					new GetUploadThread(MainActivity.this).execute(params);
				}
			}
		}
	}
	//endregion
	
	//region GetToken Method
	private class GetToken extends AsyncTask<String, Void, String> {
		/**
		 * Fetches the token reply and uses it to rewrite which tracker is enabled.
		 */
		private ProgressDialog dialog;
		private Activity activity;
		private Context context;

		public GetToken(Activity activity) {
			this.activity = activity;
			this.context = activity;
			this.dialog = new ProgressDialog(context); 
		}
		@Override
		protected void onPreExecute() {
			this.dialog.setMessage("Downloading Token");
			this.dialog.show();
		}
		@Override
		protected String doInBackground(String... urls) {
			HttpHelper httpHelper = new HttpHelper();
			return httpHelper.DownloadText(urls[0], true);  					
		}                   
		@Override
		protected void onPostExecute(final String response) {
			CyneLor app = (CyneLor) getApplicationContext();
			app.getSettingsDetails();
			app.getGoogleFitDetails();
			// Both trackers are switched off first. A reply containing 11 turns Samsung on;
			// otherwise a reply containing 12 turns Google Fit on, so at most one tracker ends up
			// enabled. For example, a reply of 11 enables Samsung only, and an empty reply leaves
			// both off; both settings are saved afterwards.
			app.setSamsungEnabled(false);
			app.setGoogleFitEnabled(false);
			if (!response.equals("")) {
				if (response.contains("11")) {
					app.setSamsungEnabled(true);
				}
				else if (response.contains("12")) {
					app.setGoogleFitEnabled(true);
				}
			}
			app.setSettingsDetails();
			app.setGoogleFitDetails();
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		private void errorAlert() {
			AlertDialog alertDialog = new AlertDialog.Builder(this.activity).create();

			// Setting Dialog Title
			alertDialog.setTitle("Alert");
			// Setting Dialog Message

			alertDialog.setMessage("Connection failed. Please check your settings and connection and try again. This can occur when attempting to update in the background. If this happens repeatedly in the foreground, please try logging out of the app and then back in.");

			// Setting OK Button
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			alertDialog.show();
		} 
	}
	//endregion

	//region SetToken Method
	private class SetToken extends AsyncTask<String, Void, String> {
		/**
		 * Sends one request behind a progress dialog and discards the reply.
		 */
		private ProgressDialog dialog;
		private Activity activity;
		private Context context;

		public SetToken(Activity activity) {
			this.activity = activity;
			this.context = activity;
			this.dialog = new ProgressDialog(context);
		}
		@Override
		protected void onPreExecute() {
			this.dialog.setMessage("Setting Token");
			this.dialog.show();
		}
		@Override
		protected String doInBackground(String... urls) {
			HttpHelper httpHelper = new HttpHelper();
			return httpHelper.DownloadText(urls[0], true);
		}
		@Override
		protected void onPostExecute(final String response) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
	//endregion

	/** The data types the app reads from Google Fit, and so asks permission for. */
	static FitnessOptions getFitnessOptions() {
		// Any data type that GoogleFitDataReporter reads must also be listed here, because these
		// options decide both the account used for reads and whether the permission prompt is
		// shown.
		return FitnessOptions.builder()
				.addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
				.addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
				.addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
				.addDataType(DataType.AGGREGATE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
				.addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
				.addDataType(DataType.AGGREGATE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
				.addDataType(DataType.TYPE_MOVE_MINUTES, FitnessOptions.ACCESS_READ)
				.addDataType(DataType.AGGREGATE_MOVE_MINUTES, FitnessOptions.ACCESS_READ)
				.addDataType(DataType.TYPE_SLEEP_SEGMENT, FitnessOptions.ACCESS_READ)
				.build();
	}

	/**
	 * Prompts only when the account lacks these permissions and no prompt has been shown since the
	 * last resume. The answer comes back through onActivityResult with
	 * GOOGLE_FIT_PERMISSIONS_REQUEST_CODE, which passes it to the superclass. Reads are not
	 * retried here; the next sync pass uses the granted permission.
	 */
	private void setGoogleFitPermissions() {
		FitnessOptions fitnessOptions = getFitnessOptions();

		GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(MainActivity.this, fitnessOptions);

		if (!GoogleSignIn.hasPermissions(account, fitnessOptions) && !_requestedGooglePermission) {
			_requestedGooglePermission = true;
			GoogleSignIn.requestPermissions(
					MainActivity.this,
					GOOGLE_FIT_PERMISSIONS_REQUEST_CODE,
					account,
					fitnessOptions);
		}
	}
	
}
