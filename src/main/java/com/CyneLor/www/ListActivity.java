/*
 * Shows one challenge's list of activities for a chosen day and opens the screens that hang off
 * it: entry forms, team, leaderboard, map, comments, messages and settings. onCreate reads the
 * launch extras and the app-wide date, then calls setActivities. setActivities resolves the
 * summary id from the app's key and copies that summary's settings into fields and into the shared
 * CyneLor state. It then filters the challenge rows to the chosen day and either redraws from
 * cached values or starts GetDownloadThreadValues. That task appends to the shared value list and
 * calls refreshList. Team and leaderboard first need a team id, which is downloaded once and kept
 * in CyneLor.
 */
package com.CyneLor.www;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ListActivity extends AppCompatActivity {

	/**
	 * Guards against overlapping value downloads. It is set in doInBackground and cleared in
	 * onPostExecute, so a second task started before the first finishes returns an empty result
	 * without a request.
	 */
	private boolean _downloadingValues;
	/**
	 * Static, so the selected day is shared by every instance of this screen and read by the
	 * static getDisplayDateInt. _Month is zero-based, as Calendar.MONTH is.
	 */
	private static int _Month, _Day, _Year;
	/**
	 * Settings of the current summary. setActivities copies them from the matching summary row as
	 * strings and passes them on as intent extras. _summaryId is "-1" when no challenge row
	 * exists.
	 */
	private String _summaryId, _teamId, _isAnon, _isAscending, _sumTeamData, _groupId, _isMap, _mainLeaderboard, _description = "",
			_hideTeams, _selfSelect, _qrActivity, _showAll, _isRounding;

	/**
	 * Optional second part of a "activity/choice" QRActivity extra. It is forwarded once as
	 * QRChoice and then emptied.
	 */
	private String _qrChoice = "";

	private AdView mAdView;

	BottomSheetDialog mBottomDialogNotificationAction, mBottomDialogNotificationTracker;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_challenge, menu);

		// _description is set by setActivities during onCreate. If no summary row matched, it is
		// still empty here.
		if (_description.equals("")) {
			menu.removeItem(R.id.action_description);
		}
		return true;
	}

	/**
	 * The help and description items are handled here. The up arrow returns hasBackPressed=true to
	 * the caller before finishing, and then falls through to the superclass handler.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		switch (item.getItemId())
		{
			case R.id.action_help:
				Intent intent = new Intent(this, HelpActivity.class);
				startActivity(intent);

				overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
				return true;
			case R.id.action_description:
				getDescription();
				return true;
			case android.R.id.home:
				Intent i = new Intent();
				i.putExtra("hasBackPressed", true);

				setResult(RESULT_OK, i);
				finish();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Picks the layout by tier, reads the extras into the key and QR fields, shows the app's
	 * current date with a picker to change it, builds the list through setActivities, and wires
	 * the bottom navigation.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle extras = null;
		CyneLor cr =  ((CyneLor) getApplicationContext());

		// Tier 0 uses the layout that holds an ad banner. The tier read here comes from CyneLor
		// before setActivities stores this summary's tier.
		if (cr.getTier() == 0) {
			setContentView(R.layout.activity_list_ads);

			mAdView = (AdView) findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		} else {
			setContentView(R.layout.activity_list);
		}

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		actionBar.setCustomView(R.layout.window_title_back);
		actionBar.setDisplayHomeAsUpEnabled(true);

		setTitle(cr.getChallengeName());

		cr.resetDate();

		Intent intent = getIntent();
		if (intent != null) {
			// use extras in this activity
			_qrActivity = "0";
			// The Key extra is read as a long and selects which summary setActivities resolves.
			// Without extras the app's challenge position is used instead.
			extras = getIntent().getExtras();
			if (extras != null) {
				cr.setKey(extras.getLong("Key"));
				// The QR text is split on "/". With "12/3", _qrActivity becomes "12" and _qrChoice
				// becomes "3". Without a slash only the activity id is set.
				String qrActivity = extras.getString("QRActivity");
				if (qrActivity != null) {
					String[] qrData = qrActivity.split("/");
					if (qrData.length > 0)
						_qrActivity = qrData[0];
					if (qrData.length > 1)
						_qrChoice = qrData[1];
				}
			} else {
				cr.setKey(cr.getChallengePos());
			}

			_Month = cr.getMonth();
			_Day = cr.getDay();
			_Year = cr.getYear();

			TextView text = (TextView) findViewById(R.id.date);
			text.setText(getDisplayDateInt());

			final TextView select = (TextView) findViewById(R.id.change);

			select.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					final Calendar c = Calendar.getInstance();
					int year = c.get(Calendar.YEAR);
					int month = c.get(Calendar.MONTH);
					int day = c.get(Calendar.DAY_OF_MONTH);

					// The picker opens on today's date, not on the date shown on screen.
					DatePickerDialog dp = new DatePickerDialog(
							ListActivity.this,
							new DatePickerDialog.OnDateSetListener() {

								@Override
								public void onDateSet(DatePicker view, int yearIn,
													  int monthIn, int dayIn) {

									// Both values come from the deprecated Date(year, month, day)
									// constructor. It is built the same way on both sides, so only
									// their order is compared and any later day is rejected.
									Long compareDate = (new Date(yearIn, monthIn, dayIn)).getTime();

									Calendar c = Calendar.getInstance();
									Long currentDate = (new Date(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))).getTime();

									if (compareDate > currentDate) {
										showToast("You may not select dates in the future.", 4000L);
									} else {
										_Month = monthIn;
										_Day = dayIn;
										_Year = yearIn;

										// Clearing the id forces setActivities to resolve it again
										// for the new date before the app-wide date and the list
										// are updated.
										_summaryId = null;

										setDate(getDisplayDateInt());
										((CyneLor) getApplicationContext()).setDate(dayIn, monthIn, yearIn);

										setActivities();
									}
								}
							}, year, month, day);
					dp.show();

				}
			});

            // This must run before the check-team test and setColors, because it sets _summaryId
            // and stores the header color in CyneLor.
            setActivities();
			// When the app has marked this summary for a team view, the mark is reset to "0"
			// first, so the team screen opens only once.
			if (cr.getCheckTeam().equals(_summaryId)) {
                cr.setCheckTeam("0");
				openTeam();
			}

            if (cr.getIsLogo() == 1 || cr.getIsMobileLogo() == 1) {
                ImageView img = (ImageView) findViewById(R.id.logo);
                cr.RefreshLogo(String.valueOf(cr.getGroupId()), img);
            }

            setColors();
        }

		BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);

		Menu menu = navigation.getMenu();
		// Removes the comments tab when posting is off. The item ids used by the navigation
		// listener below then simply never arrive.
		setTabbar(menu);

		navigation.setLabelVisibilityMode(BottomNavigationView.LABEL_VISIBILITY_LABELED);

		navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(MenuItem item) {

				switch (item.getItemId()) {
					case R.id.action_comments:
						comments();
						return true;
					case R.id.action_leaderboard:
						leaderboard();
						return true;
					case R.id.action_messages:
						messages();
						return true;
					case R.id.action_settings:
						settings();
						return true;
				}

				// Unknown items are still reported as handled, so the tab gets selected.
				return true;
			}
		});

		Appirater.appLaunched(this);
	}

	/**
	 * Tints the action bar and the bottom navigation with the summary's color. An empty color
	 * falls back to "cddeee". The "#66" prefix adds an alpha of 0x66, about 40 percent opacity, so
	 * "cddeee" becomes "#66cddeee".
	 */
	private void setColors()
	{
		CyneLor cr = (CyneLor) getApplicationContext();

		String headerColor = cr.getHeaderBackColor();
		if (headerColor.equals(""))
			headerColor = "cddeee";

		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#66" + headerColor)));
		((BottomNavigationView)findViewById(R.id.bottom_navigation)).setBackground(new ColorDrawable(Color.parseColor("#66" + headerColor)));
	}

	/**
	 * Sets margins only when the view's layout params support them. Other views are left unchanged
	 * without an error.
	 */
	public static void setMargins (View v, int l, int t, int r, int b) {
		ViewGroup.MarginLayoutParams mdpi;
		if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			mdpi = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
			mdpi.setMargins(l, t, r, b);
			v.requestLayout();
		}
	}

	/**
	 * Uses the description cached for _summaryId when there is one. Otherwise it downloads it, and
	 * GetDownloadThreadDesc caches the result and then shows the same dialog.
	 */
	private void getDescription()
	{
		CyneLor cr = (CyneLor) getApplicationContext();

		if (cr.getDescArray().containsKey(_summaryId)) {
			descAlert();
		} else {
			String idStr = "action=getDescription&id=" + _summaryId;

			GetDownloadThreadDesc downloadThread = new GetDownloadThreadDesc(this);
			downloadThread.execute(idStr);
		}
	}

	/**
	 * Shows the cached description for the current summary as HTML, with links the user can tap. A
	 * summary with nothing cached shows an empty dialog.
	 */
	private void descAlert()
	{
		CyneLor cr = (CyneLor) getApplicationContext();

		String desc = "";

		if (cr.getDescArray().containsKey(_summaryId)) {
			desc = cr.getDescArray().get(_summaryId);
		}

		TextView tv = new TextView(this);
		tv.setText(Html.fromHtml(desc));
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		tv.setClickable(true);

		AlertDialog ad = new AlertDialog.Builder(this).create();
		ad.setTitle("Description");
		// The 40-pixel left and right spacing keeps the text off the dialog edges.
		ad.setView(tv, 40, 0, 40, 0);
		ad.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		ad.show();
	}

	private void showToast(String msg, long duration)
	{
		Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
	}

	private String getUSDateAndTime(Date rdd)
	{
		String ret = "";
		Calendar cal = Calendar.getInstance();
		cal.setTime(rdd);

		ret = String.valueOf((cal.get(Calendar.MONTH) + 1));
		ret += "/" + String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
		ret += "/" +  String.valueOf(cal.get(Calendar.YEAR));
		ret += " " +  String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
		ret += ":" + String.valueOf(cal.get(Calendar.MINUTE));
		ret += ":" + String.valueOf(cal.get(Calendar.SECOND));

		return ret;
	}


	@Override
	protected void onPause() {
		super.onPause();

		((CyneLor) getApplicationContext()).setInBackground(true);
		((CyneLor) getApplicationContext()).setStateDetails();
	}

	private void setTabbar(Menu menu)
	{
		CyneLor cr = (CyneLor) getApplicationContext();

		if (cr.getAllowPosts() == 0)
			menu.removeItem(R.id.action_comments);
	}

	/**
	 * Adds, updates or hides the count badges on the comments and messages tabs from the app's
	 * counts. It is called on every resume, so counts that changed elsewhere show on return.
	 */
	private void setBadges()
	{
		CyneLor cr = (CyneLor) getApplicationContext();

		BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);

		TextView tv = (TextView) findViewById(R.id.comment_badge);
		// A badge view is added only once. Its presence is detected by the badge id; a count of
		// zero hides it rather than removing it, and a later count shows it again.
		if (cr.getPostCount() > 0 && tv == null) {
			View v = navigation.findViewById(R.id.action_comments);
			if (v != null) {
				BottomNavigationItemView itemView = (BottomNavigationItemView) v;
				View badge = LayoutInflater.from(this)
						.inflate(R.layout.comment_badge, itemView, false);
				tv = (TextView) badge.findViewById(R.id.comment_badge);
				tv.setText(String.valueOf(cr.getPostCount()));
				itemView.addView(badge);
			}
		} else if (cr.getPostCount() == 0 && tv != null) {
			tv.setVisibility(View.GONE);
		} else if (tv != null) {
			tv.setText(String.valueOf(cr.getPostCount()));
			tv.setVisibility(View.VISIBLE);
		}

		tv = (TextView) findViewById(R.id.message_badge);
		// Same three cases as the comment badge: add once when the count becomes positive, hide at
		// zero, otherwise refresh the number and show it.
		if (cr.getMessageCount() > 0 && tv == null) {
			BottomNavigationItemView itemView = (BottomNavigationItemView) navigation.findViewById(R.id.action_messages);
			View badge = LayoutInflater.from(this)
					.inflate(R.layout.message_badge, itemView, false);
			tv = (TextView) badge.findViewById(R.id.message_badge);
			tv.setText(String.valueOf(cr.getMessageCount()));
			itemView.addView(badge);
		} else if (cr.getMessageCount() == 0 && tv != null) {
			tv.setVisibility(View.GONE);
		} else if (tv != null) {
			tv.setText(String.valueOf(cr.getMessageCount()));
			tv.setVisibility(View.VISIBLE);
		}
	}

	public void comments()
	{
		Intent intent = new Intent(this, CommentActivity.class);
		intent.putExtra("Key", _summaryId);
		startActivity(intent);

		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
	}

	/**
	 * Opens the team screen with the cached team id. When none is cached, it first asks the server
	 * for the member's team in this summary, and the task then opens the team view.
	 */
	private void openTeam()
	{
		CyneLor cr = (CyneLor) getApplicationContext();

		_teamId = cr.getTeamId();
		if (_teamId.equals("")) {
			String id = "action=getTeamId&id=" + cr.getMemberID() + "&challenge=" + _summaryId;

			GetDownloadThreadTeamId downloadThread = new GetDownloadThreadTeamId(this, true);
			downloadThread.execute(id);
		} else {
			callTeamActivity(_teamId);
		}
	}

	public void team(View view)
	{
		openTeam();
	}

	public void settings()
	{
		showDialogNotificationAction();
	}

	/**
	 * Builds the settings bottom sheet each time it is opened. Every action runs its screen and
	 * then dismisses the sheet, and the tracker action swaps in the second sheet. An exception
	 * while wiring it is only printed, so the sheet may already be showing without every handler.
	 */
	private void showDialogNotificationAction() {
		try {
			View view = getLayoutInflater().inflate(R.layout.dialog_bottom_notification_action, null);

			mBottomDialogNotificationAction = new BottomSheetDialog(this);
			mBottomDialogNotificationAction.setContentView(view);
			mBottomDialogNotificationAction.show();

			FrameLayout bottomSheet = (FrameLayout) mBottomDialogNotificationAction.findViewById(R.id.design_bottom_sheet);
			// Clearing the sheet container's background lets the inflated layout's own background
			// show.
			bottomSheet.setBackground(null);

			LinearLayout actionTracker = (LinearLayout) view.findViewById(R.id.action_tracker);

			actionTracker.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialogNotificationTracker();
					mBottomDialogNotificationAction.dismiss();
				}
			});

			LinearLayout actionProfile = (LinearLayout) view.findViewById(R.id.action_profile);
			actionProfile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					profile();
					mBottomDialogNotificationAction.dismiss();
				}
			});

			LinearLayout actionEnroll = (LinearLayout) view.findViewById(R.id.action_enroll);
			actionEnroll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					enroll();
					mBottomDialogNotificationAction.dismiss();
				}
			});

			LinearLayout actionChange = (LinearLayout) view.findViewById(R.id.action_change);
			actionChange.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					change();
					mBottomDialogNotificationAction.dismiss();
				}
			});

			LinearLayout actionClose = (LinearLayout) view.findViewById(R.id.action_close);
			actionClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mBottomDialogNotificationAction.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void tracker()
	{
		Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);

		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
	}

	public void profile()
	{
		Intent intent = new Intent(this, ProfileActivity.class);
		startActivity(intent);

		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
	}

	public void enroll()
	{
		Intent intent = new Intent(this, EnrollActivity.class);
		startActivity(intent);
	}


	public void change()
	{
		Intent intent = new Intent(this, NewPasswordActivity.class);
		CyneLor cr = (CyneLor) getApplicationContext();
		intent.putExtra("Email", cr.getID());
		startActivity(intent);
	}

	public void messages()
	{
		Intent intent = new Intent(this, MessageActivity.class);
		startActivity(intent);

		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
	}

	/**
	 * Same team id lookup as openTeam, but the task then calls callLeaderboard instead of
	 * callTeamActivity.
	 */
	public void leaderboard()
	{
		CyneLor cr = (CyneLor) getApplicationContext();

		_teamId = cr.getTeamId();
		if (_teamId.equals("")) {
			String id = "action=getTeamId&id=" + cr.getMemberID() + "&challenge=" + _summaryId;

			GetDownloadThreadTeamId downloadThread = new GetDownloadThreadTeamId(this, false);
			downloadThread.execute(id);
		} else {
			callLeaderboard(_teamId);
		}
	}

	public void other()
	{
		Intent intent = new Intent(this, TrackerActivity.class);
		startActivity(intent);

		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
	}

	public void google()
	{
		Intent intent = new Intent(this, GoogleActivity.class);
		startActivity(intent);

		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
	}

	/**
	 * Second bottom sheet that picks a tracker source. It is built and wired the same way as the
	 * settings sheet.
	 */
	private void showDialogNotificationTracker() {
		try {
			View view = getLayoutInflater().inflate(R.layout.dialog_bottom_notification_tracker, null);

			mBottomDialogNotificationTracker = new BottomSheetDialog(this);
			mBottomDialogNotificationTracker.setContentView(view);
			mBottomDialogNotificationTracker.show();

			FrameLayout bottomSheet = (FrameLayout) mBottomDialogNotificationTracker.findViewById(R.id.design_bottom_sheet);
			bottomSheet.setBackground(null);

			LinearLayout actionSamsung = (LinearLayout) view.findViewById(R.id.action_samsung);

			actionSamsung.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tracker();
					mBottomDialogNotificationTracker.dismiss();
				}
			});

			LinearLayout actionGoogle = (LinearLayout) view.findViewById(R.id.action_google);
			actionGoogle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					google();
					mBottomDialogNotificationTracker.dismiss();
				}
			});

			LinearLayout actionOther = (LinearLayout) view.findViewById(R.id.action_other);
			actionOther.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					other();
					mBottomDialogNotificationTracker.dismiss();
				}
			});

			LinearLayout actionClose = (LinearLayout) view.findViewById(R.id.action_close);
			actionClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mBottomDialogNotificationTracker.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A 15-minute countdown (900000 ms, ticking every second with no work per tick). When it ends,
	 * the screen finishes.
	 */
	CountDownTimer _CountDownTimer = new CountDownTimer(900000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			finish();
		}
	};

	/**
	 * Restarts the countdown, marks the app as in the foreground, honours a pending request to
	 * finish task screens, refreshes the badges and rebuilds the list for this screen's date.
	 */
	@Override
	public void onResume() {
		super.onRestart();

        // Cancelled first, so a resume restarts the one countdown rather than adding another.
        _CountDownTimer.cancel();
        _CountDownTimer.start();
		super.onResume();

		((CyneLor) getApplicationContext()).setInBackground(false);
		((CyneLor) getApplicationContext()).setStateDetails();

		CyneLor cr = ((CyneLor) getApplicationContext());
		// The flag is cleared before finishing so that it acts only once.
		if (cr.getFinishTaskActivity()) {
			cr.setFinishTaskActivity(false);
			finish();
		}

		setBadges();
		// A history day sets the app's date; this screen's date is the one its entries use.
		cr.setDate(_Day, _Month, _Year);
        setActivities();
	}

	/**
	 * Parses only the text before the first "T", in yyyy-MM-dd form, giving midnight local time.
	 * Unparseable text gives the current moment, and text without a "T" makes substring throw.
	 */
	private Calendar getCalendar(String rdd)
	{
		String dd = rdd.substring(0, rdd.indexOf("T"));
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		Date d;
		try {
			d = df.parse(dd);
		} catch (ParseException e) {
			d = new Date();
		}
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		return c;
	}

	/**
	 * Builds the M/d/yyyy text, without zero padding, used both in the download request and as the
	 * EvalDate key of cached values. _Month 0 and _Day 9 give "1/9/" followed by the year.
	 * refreshList matches values by this exact text.
	 */
	private String getEvalDate()
	{
		return String.valueOf(_Month + 1) + "/" + String.valueOf(_Day) + "/" + String.valueOf(_Year);
	}

	/**
	 * Turns the selected day into a Calendar at midnight by formatting it with getEvalDate and
	 * parsing it back.
	 */
	private Calendar getSelectedCalendar()
	{
		String dd = getEvalDate();
		SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");

		Date d;
		try {
			d = df.parse(dd);
		} catch (ParseException e) {
			d = new Date();
		}
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		return c;
	}

	/**
	 * Parses an EvalDate string to midnight of that day, or to the current moment on a parse
	 * failure. A failure never equals the selected midnight in the comparisons below.
	 */
	private Calendar getEvalDateCalendar(String dd)
	{
		SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");

		Date d;
		try {
			d = df.parse(dd);
		} catch (ParseException e) {
			d = new Date();
		}
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		return c;
	}

	/**
	 * Inclusive range check: true when the selected day is on or after start and on or before end.
	 * Calendar.compareTo returns -1, 0 or 1, so the tests exclude only "before start" and "after
	 * end".
	 */
	private boolean checkActivityDates(Calendar start, Calendar end)
	{
		if (getSelectedCalendar().compareTo(start) != -1 && getSelectedCalendar().compareTo(end) != 1)
			return true;
		else
			return false;
	}

	/**
	 * Rebuilds this screen's state for the current key and date. It resolves the summary, applies
	 * its settings, filters activities, may open a QR entry, then decides between cached values
	 * and a download.
	 */
	private void setActivities() {
		CyneLor cr = (CyneLor) getApplicationContext();

		int count = 0;
		long pos = -1;

		List<Map<String, String>> summaryData = cr.getChallengeData();

		_summaryId = "-1";
		int sId = -1;

		// Counts runs of equal SummaryID in the challenge rows, so sId is the index of the current
		// run. With ids A, A, B, C and key 1, the loop stops at the first B. If the key is past
		// the last run, the last id is kept.
		for(int i = 0; i < summaryData.size();i++){
			Map<String, String> item = summaryData.get(i);

			String id = item.get("SummaryID");
			String showAll = item.get("ShowAll");

			if (!id.equals(_summaryId)) {
				_summaryId = id;
				_showAll = showAll;

				sId++;
			}

			if (sId == cr.getKey())
				break;
		}


		// The summary rows are one per summary, so here the key is a plain row index. When no row
		// matches, the team fields and _description keep their earlier values.
		summaryData = cr.getSummaryData();
		sId = 0;

		for (int i = 0; i < summaryData.size(); i++) {
			if (sId == cr.getKey()) {
				Map<String, String> item = summaryData.get(i);

				_description = item.get("SummaryDesc");
				// These values land in the shared app state, where other screens and setTabbar,
				// setColors and the tier check read them.
				cr.setGroupId(Integer.valueOf(item.get("GroupId")));
                cr.setAllowPosts(Integer.valueOf(item.get("AllowPosts")));
                cr.setTier(Integer.valueOf(item.get("Tier")));
                cr.setIsLogo(Integer.valueOf(item.get("IsLogo")));
				cr.setIsMessaging(Integer.valueOf(item.get("IsMessaging")));
				cr.setHeaderBackColor(item.get("MobileColor"));

				String hideTeams = item.get("HideTeams");
				String isMap = item.get("IsMap");
				String mainLeaderboard = item.get("MainLeaderboard");
				String teamStr = "";

				// A positive SelfSelect offers picking a team and 0 offers viewing only. A
				// negative value leaves the team row's visibility untouched and sets an empty
				// label.
				int selfSelect = Integer.valueOf(item.get("SelfSelect"));
				if (selfSelect > 0) {
					((LinearLayout) findViewById(R.id.layout_team)).setVisibility(View.VISIBLE);
					teamStr = "View / Select Team";
				}
				else if (selfSelect == 0) {
					((LinearLayout) findViewById(R.id.layout_team)).setVisibility(View.VISIBLE);
					teamStr = "View Team";
				}

				((TextView) findViewById(R.id.team)).setText(teamStr);

				_hideTeams = hideTeams;
				_selfSelect = String.valueOf(selfSelect);
				_isMap = isMap;
				_mainLeaderboard = mainLeaderboard;
				_isAnon = item.get("IsAnonymous");
				_isAscending = item.get("IsAscending");
				_isRounding = item.get("IsRounding");
				_sumTeamData = item.get("SumTeamData");
				_groupId = item.get("GroupId");
				break;
			}
			sId++;
		}

		// The shared activity list is refilled in place, so holders of the same list see the new
		// contents.
		cr.getActivityData().clear();

		List<Map<String, String>> challengeData = cr.getChallengeData();

		for(int i = 0; i < challengeData.size(); i++){
			Map<String, String> item = challengeData.get(i);

			String id = item.get("SummaryID");
			Calendar sd = getCalendar(item.get("StartDisplay"));
			Calendar ed = getCalendar(item.get("EndDisplay"));

			// Keeps only rows of the resolved summary whose display window covers the selected
			// day.
			if (_summaryId.equals(id) && checkActivityDates(sd, ed)) {
				cr.getActivityData().add(item);
				// pos is the index in the filtered list, the position SetActivity receives. If
				// several rows match, the last one wins.
				if (item.get("ChallengeID").equals(_qrActivity))
					pos = count;
				count++;
			}
		}

		// Cleared so that later calls from onResume or a date change do not open the QR entry
		// again.
		_qrActivity = "";

		if (pos > -1) {
			Intent intent = new Intent(getApplicationContext(), SetActivity.class);

			cr.setActivityPos(pos);

			intent.putExtra("Key", pos);
			intent.putExtra("IsQRCode", true);
			if (!_qrChoice.isEmpty()) {
				intent.putExtra("QRChoice", _qrChoice);
				_qrChoice = "";
			}


			startActivity(intent);
		}

		Boolean needData = false;
		Boolean oldDate = false;

		// Cached values are reused for 15 minutes after the first one's timestamp. Older or
		// missing values are cleared and downloaded again.
		List<Map<String, String>> values = cr.getValueData();
		if (values.size() > 0) {
			// The timestamp is a Date.toString() text, such as "Thu Dec 17 22:55:45 UTC 2026".
			Calendar ts = Calendar.getInstance();
			try {
				ts.setTime(new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(values.get(0).get("Timestamp")));
			} catch (ParseException e) {
			}
			// A timestamp that fails to parse leaves ts at now, so the cache counts as fresh for
			// another 15 minutes.
			ts.add(Calendar.MINUTE, 15);
			long tsMili = ts.getTimeInMillis();

			long nowMili = Calendar.getInstance().getTimeInMillis();

			if(nowMili > tsMili) {
				oldDate = true;
			}
			else {
				// found becomes 1 if any cached value belongs to any listed activity on the
				// selected day. Only when none does is a download needed, and the cache is then
				// kept and added to.
				int found = 0;

				for (int j = 0; j < values.size(); j++) {
					Map<String, String> item = values.get(j);

					Calendar vd = getEvalDateCalendar(item.get("EvalDate"));

					List<Map<String, String>> arys = cr.getActivityData();
					for (int k = 0; k < arys.size(); k++) {
						Map<String, String> ary = arys.get(k);

						if (item.get("ActivityId").equals(ary.get("ChallengeID")) && vd.getTimeInMillis() == getSelectedCalendar().getTimeInMillis()) {
							found = 1;
							break;
						}
					}
				}

				if (found == 0)
					needData = true;
			}
		} else {
			oldDate = true;
		}

		// A stale cache is cleared before the request. A cache that only lacks this day is
		// extended by the download.
		if (needData || oldDate) {
			if (oldDate)
				cr.clearValueData();

			String idStr = "action=getValuesForDate&id=" + cr.getMemberID() + "&date=" + getEvalDate() + "&challenge=" + _summaryId;
			// The authorization value is appended to the request text after a "~~" separator.
			idStr += "~~" + cr.getAuthorization();

			GetDownloadThreadValues downloadThread = new GetDownloadThreadValues(this);
			downloadThread.execute(idStr);
		} else {
			refreshList();
		}
	}

	public void setDate(String date)
	{
		TextView t = (TextView)findViewById(R.id.date);
		t.setText(date);
	}

	/**
	 * Formats the static selected day as "MMM d, yyyy" in the default locale. The other Calendar
	 * fields start from the current time.
	 */
	private static  String getDisplayDateInt() {
		Calendar c = Calendar.getInstance();
		String dateOut = "";

		c.set(Calendar.YEAR, _Year);
		c.set(Calendar.DATE, _Day);
		c.set(Calendar.MONTH, _Month);

		SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy");
		String dateString = sdf.format(c.getTime());

		dateOut = dateString;
		return dateOut;
	}

	/**
	 * Sets the list adapter. When any activity is daily, each row gets a status line built from
	 * the cached values. Otherwise the activity rows are shown as they are.
	 */
	private void refreshList()
	{
		CyneLor cr = (CyneLor) getApplicationContext();

		String challengeId, challengeName, eval, evalDate, dataFrequency, startDate, endDate, choiceId, fieldType;
		String activityId, value;

		List<Map<String, String>> aryLst = new ArrayList<Map<String, String>>();
		Map<String, String> item, vi;
		ListAdapter adapter;

		Boolean hasDaily = false;

		List<Map<String, String>> aryLstActivities = cr.getActivityData();

		// One daily activity is enough to switch every row to the built form, including weekly,
		// monthly and one-time rows.
		for(int i = 0; i < aryLstActivities.size(); i++){
			item =  aryLstActivities.get(i);

			dataFrequency = item.get("DataFrequency");

			if (dataFrequency.equals("0")) {
				hasDaily = true;
				break;
			}
		}

		// Default adapter over the activity rows. It is replaced below when a daily activity
		// exists.
		adapter = new ListAdapter((ArrayList) cr.getActivityData(), this);

		if (hasDaily) {
			for(int i = 0; i < aryLstActivities.size(); i++){
				item =  aryLstActivities.get(i);
				eval = "";

				challengeId = item.get("ChallengeID");
				challengeName = item.get("ChallengeName");
				fieldType = item.get("FieldType");

				dataFrequency = item.get("DataFrequency");
				startDate = item.get("StartDate");
				endDate = item.get("EndDate");

				Map<String, String> row = new HashMap<String, String>();

				// Takes the first cached value for this activity whose EvalDate text equals the
				// selected day and whose value is not empty. Placeholder values with an empty
				// Value therefore leave the status blank.
				if (dataFrequency.equals("0")) {
					List<Map<String, String>> aryLstValues = cr.getValueData();

					if(aryLstValues.size() > 0) {
						for (int j = 0; j < aryLstValues.size(); j++) {
							vi = aryLstValues.get(j);

							activityId = vi.get("ActivityId");
							evalDate = vi.get("EvalDate");
							value = vi.get("Value");
							choiceId = vi.get("ChoiceId");

							if (challengeId.equals(activityId) && evalDate.equals(getEvalDate()) && !value.equals("")) {
								eval = "";

								// The FieldType decides the label. Types 0 and 1 are totals, 6
								// seconds, 7 and 8 are converted per choice, 2 true or false, 3
								// points, 9 correct or incorrect, 4 image, and any other type is
								// generic data. For 2, 9, 4 and the generic case, "1" means set.
								if (fieldType.equals("0") || fieldType.equals("1")) {
									eval = "  Daily total: " + value;
								} else if (fieldType.equals("6")) {
									eval = "  Daily seconds: " + value;
                                } else if (fieldType.equals("7") || fieldType.equals("8")) {
                                    // The value must parse as an int here. A non-numeric value for
                                    // these types throws.
                                    eval = "  " + StepConversion.GetName(choiceId) + ": " + StepConversion.GetMinutes(Integer.parseInt(value), choiceId);
                                } else if (fieldType.equals("2")) {
									if (value.equals("1"))
										eval = "  Daily selection: True";
									else
										eval = "  Daily selection: False";
								} else if (fieldType.equals("3")) {
									eval = "  Daily points: " + value;
								} else if (fieldType.equals("9")) {
									if (value.equals("1"))
										eval = "  Daily question: Correct";
									else
										eval = "  Daily question: Incorrect";
								} else if (fieldType.equals("4")) {
									if (value.equals("1"))
										eval = "  Image submitted: tap to view";
									else
										eval = "  No image submitted today";
								} else {
									if (value.equals("1"))
										eval = "  Data entered: tap to view";
									else
										eval = "  No data entered today";
								}

								break;
							}
						}
					}
				} else if (dataFrequency.equals("1"))
					eval =  "  Weekly activity: tap to view";
				else if (dataFrequency.equals("2"))
					eval =  "  Monthly activity: tap to view";
				else if (dataFrequency.equals("3"))
					eval =  "  One-time activity: tap to view";

				// Each built row carries only these five keys. A frequency outside 0 to 3 leaves
				// the status empty.
				row.put("ChallengeName", challengeName);
				row.put("Status", eval);
				row.put("StartDate", startDate);
				row.put("EndDate", endDate);
				row.put("DataFrequency", dataFrequency);
				aryLst.add(row);
			}
			adapter = new ListAdapter((ArrayList) aryLst, this);
		}

		ListView listView = (ListView) findViewById(R.id.activity_listview);
		listView.setAdapter(adapter);
	}

	/**
	 * Downloads the current summary's description with a progress dialog. The result, or "" on
	 * null, is stored under _summaryId, so later requests use the cache and skip the network.
	 */
	private class GetDownloadThreadDesc extends AsyncTask<String, Void, String> {
		private ProgressDialog dialog;
		private Activity activity;
		private Context context;

		public GetDownloadThreadDesc(Activity activity) {
			this.activity = activity;
			context = activity;
			dialog = new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute() {
			this.dialog.setMessage("Downloading Description");
			this.dialog.show();
		}

		@Override
		protected void onPostExecute(final String result) {
			String desc = "";
			if (result != null)
				desc = result;

			CyneLor cr = (CyneLor) getApplicationContext();
			// _summaryId is read when the task finishes. If the date changed meanwhile, the text
			// is filed under the id current at that moment.
			cr.getDescArray().put(_summaryId, desc);

			descAlert();

			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}
		}

		@Override
		protected String doInBackground(String... args) {
			HttpHelper fileDownloader = new HttpHelper();
			return fileDownloader.DownloadText(args[0], true);
		}
	}

	/**
	 * Downloads the member's team id for this summary. Depending on _isSelect, it then opens the
	 * team view or the leaderboard.
	 */
	private class GetDownloadThreadTeamId extends AsyncTask<String, Void, String> {
		private ProgressDialog dialog;
		private Activity activity;
		private Context context;
		private boolean _isSelect;

		public GetDownloadThreadTeamId(Activity activity, boolean isSelect) {
			this.activity = activity;
			context = activity;
			_isSelect = isSelect;

			dialog = new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute() {
			this.dialog.setMessage("Downloading Teams");
			this.dialog.show();
		}

		@Override
		protected void onPostExecute(final String result) {
			// A null or empty reply becomes "0", the value callTeamActivity treats as having no
			// team. Storing it in CyneLor means later taps skip the download.
			String returnTeamId = "0";

			if (result != null && !result.equals(""))
				returnTeamId = result;

			((CyneLor) getApplicationContext()).setTeamId(returnTeamId);

			_teamId = returnTeamId;
			if (_isSelect)
				callTeamActivity(returnTeamId);
			else
				callLeaderboard(returnTeamId);

			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}
		}

		@Override
		protected String doInBackground(String... args) {
			HttpHelper fileDownloader = new HttpHelper();
			return fileDownloader.DownloadText(args[0], true);
		}
	}

	/**
	 * Chooses the team screen. With no team ("0") and self-select on, the member picks a team in
	 * SelectActivity. Otherwise TeamActivity opens with the team id, which can be "0" when no
	 * selection is allowed.
	 */
	private void callTeamActivity(String teamId)
	{
		Intent intent;

		if (teamId.equals("0") && _selfSelect.equals("0")) {
			intent = new Intent(this, TeamActivity.class);
			intent.putExtra("Key", teamId);
			intent.putExtra("Hide", _hideTeams);
			intent.putExtra("Self", _selfSelect);
			intent.putExtra("Challenge", _summaryId);
		} else {
			if (teamId.equals("0") && !_selfSelect.equals("0")) {
				intent = new Intent(this, SelectActivity.class);
				intent.putExtra("Key", _summaryId);
				intent.putExtra("Self", _selfSelect);
			} else {
				intent = new Intent(this, TeamActivity.class);
				intent.putExtra("Key", teamId);
				intent.putExtra("Hide", _hideTeams);
				intent.putExtra("Self", _selfSelect);
				intent.putExtra("Challenge", _summaryId);
			}
		}

		startActivity(intent);

		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
	}

	/**
	 * Opens MapActivity when the summary's main board is 3 and it has a map. Otherwise it opens
	 * LeaderboardActivity. Both receive the same extras, with the activity id "0" and an empty
	 * date.
	 */
	private void callLeaderboard(String teamId)
	{
		Intent intent;
		String boardSelected = "";

		if (_mainLeaderboard.equals("3") && _isMap.equals("1")) {
			intent = new Intent(this, MapActivity.class);
			boardSelected = "3";		// Opens the map tab first
		} else {
			intent = new Intent(this, LeaderboardActivity.class);
		}

		intent.putExtra("ChallengeId", _summaryId);
		intent.putExtra("ActivityId", "0");
		intent.putExtra("ShowTeam", "true");
		intent.putExtra("ShowAll", _showAll);
		intent.putExtra("SelfSelect", _selfSelect);
		intent.putExtra("IsAnon", _isAnon);
		intent.putExtra("TeamId", teamId);
		intent.putExtra("GroupId", _groupId);
		intent.putExtra("IsAscending", _isAscending);
		intent.putExtra("IsRounding", _isRounding);
		intent.putExtra("SumTeamData", _sumTeamData);
		intent.putExtra("Date", "");
		intent.putExtra("MainLeaderboard", _mainLeaderboard);
		intent.putExtra("IsMap", _isMap);
		intent.putExtra("BoardSelected", boardSelected);

		startActivity(intent);

		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
	}

	/**
	 * Downloads the member's values for the selected day and summary, adds them to the shared
	 * value cache, fills gaps with placeholders, and redraws the list.
	 */
	private class GetDownloadThreadValues extends AsyncTask<String, Void, String> {
		private ProgressDialog dialog;
		private Activity activity;
		private Context context;

		public GetDownloadThreadValues(Activity activity) {
			this.activity = activity;
			context = activity;
			dialog = new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute() {
			this.dialog.setMessage("Downloading Values");
			this.dialog.show();
		}

		@Override
		protected void onPostExecute(final String result) {
			// An empty result skips parsing. The list is still redrawn and the guard flag reset.
			if (result != "" && result != null) {
				Date date = new Date();

				CyneLor cr = (CyneLor) getApplicationContext();

				Document e = XMLHelper.getDomElement(result);

				NodeList nl = e.getElementsByTagName("Table");

				for (int i = 0; i < nl.getLength(); i++) {
					Element node = (Element) nl.item(i);

					// Each Table element holds one value under the short tags a, val, c, e and n.
					// Every parsed value is stamped with the selected day and one shared download
					// time.
					String activityId = XMLHelper.getValue(node, "a");
					String value = XMLHelper.getValue(node, "val");
					String choiceId = XMLHelper.getValue(node, "c");
					String externalId = XMLHelper.getValue(node, "e");
					String notes = XMLHelper.getValue(node, "n");

					Map<String, String> item = new HashMap<String, String>();

					item.put("ActivityId", activityId);
					item.put("Value", value);
					item.put("ChoiceId", choiceId);
					item.put("ExternalId", externalId);
					item.put("Notes", notes);
					item.put("EvalDate", getEvalDate());
					item.put("Timestamp", date.toString());

					cr.getValueData().add(item);
				}

				String vd;
				Calendar vdc;

				// Adds an empty-valued placeholder for each listed activity that still has no
				// value for the selected day. This lets the next setActivities find a match and
				// skip another download while the cache is fresh.
				List<Map<String, String>> values = cr.getValueData();
				List<Map<String, String>> aryLstActivities = cr.getActivityData();
				for (int i = 0; i < aryLstActivities.size(); i++) {
					Map<String, String> item = aryLstActivities.get(i);
					int found = 0;

					for (int j = 0; j < values.size(); j++) {
						Map<String, String> cur = values.get(j);

						vd = cur.get("EvalDate");
						vdc = getEvalDateCalendar(vd);

						if (cur.get("ActivityId").equals(item.get("ChallengeID")) && vdc.getTimeInMillis() == getSelectedCalendar().getTimeInMillis()) {
							found = 1;
							break;
						}
					}

					if (found == 0) {
						Map<String, String> newItem = new HashMap<String, String>();

						newItem.put("ActivityId", item.get("ChallengeID"));
						newItem.put("Value", "");
						newItem.put("ChoiceId", "");
						newItem.put("ExternalId", "");
						newItem.put("Notes", "");
						newItem.put("EvalDate", getEvalDate());
						newItem.put("Timestamp", date.toString());

						cr.getValueData().add(newItem);
					}
				}
			}

			// The list is redrawn even when nothing was parsed, so the screen always reflects the
			// current cache.
			refreshList();

			_downloadingValues = false;
			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}
		}

		/**
		 * Runs off the UI thread. If another values download is already running, it returns ""
		 * instead of requesting.
		 */
		@Override
		protected String doInBackground(String... args) {
			if (!_downloadingValues) {
				_downloadingValues = true;

				HttpHelper fileDownloader = new HttpHelper();
				return fileDownloader.DownloadText(args[0], true);
			} else {
				return "";
			}
		}
	}
}
