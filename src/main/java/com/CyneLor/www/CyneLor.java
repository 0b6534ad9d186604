/*
 * Serves as the app-wide Application object that holds the signed-in member, the selected date,
 * group theming, sync switches, cached server lists and per-activity tracker tables for every
 * screen in the process. onCreate restores the member from the "MEMBER" preference file. The other
 * stores ("GROUP", "SETTINGS", "GOOGLEFIT", "STATE", "MESSAGE", "TRACKER") are filled only when a
 * caller invokes the matching getXDetails method and are written back by setXDetails. Tracker
 * tables are kept as two-column double arrays and stored as text of 32 "a,b" rows joined by "|".
 * Each XArrayMod field is assigned the same array object as its base field, so the load calls must
 * come before any updateX call.
 */
package com.CyneLor.www;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.format.Time;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CyneLor extends Application {
	/**
	 * Member number sent as the first half of getAuthorization; 0 until loadUser finds a saved
	 * value.
	 */
	private int _memberID;
	private int _activityCheck;
	private long _activityTimeCheck;
	private String _ID;
	private String _Pwd;
	private String _firstName;
	private String _lastName;
	private String _isPicture;
	private String _isTOS = "0";
	/**
	 * Time stamps created lazily by their getters, so the first read reports "now" rather than
	 * null.
	 */
	private Time _lastCheck;
	private Time _lastSync;
	private Time _leaderCheck;
	private Time _lastNewCheck;
	private String _leaderboard = "";
	private String _leaderboardAlt = "";
	private String _leaderboardDaily = "";
	private String _leaderboardAltDaily = "";
	/**
	 * Selected date parts; _year of 0 is treated as "not yet set" by getDate and the getDay,
	 * getMonth and getYear getters, which then fill all three from the clock. _month is zero-based
	 * as taken from Time.month.
	 */
	private int _year;
	private int _month;
	private int _day;
	private int _groupId;
	private int _allowPosts;
	private String _foreColor;
	private String _backColor;
	private String _headerForeColor;
	private String _headerBackColor;
	private String _buttonForeColor;
	private String _buttonBackColor;
	private int _activityId;
	private int _isLogo;
	private int _isMobileLogo;
	private int _isMessaging;
	private String _challengeName="";
	private String _usesTeams="";
	private String _isTeam="";
	/**
	 * Held only in memory; starts at 0 and changes only through setKey.
	 */
	private long _key=0;
	private long _challengePos;
	private long _activityPos;
	private int _tier;
	private boolean _samsungEnabled;
	private boolean _googleEnabled;
	/**
	 * Reference to the running main screen, set by that screen; it stays null until
	 * setMainActivity is called.
	 */
	private MainActivity _MainActivity;
	private boolean _inBackground;
	private boolean _finishTaskActivity;
	private Date _lastNoticeCheck;
	private Date _lastMessageCheck;
	private Date _lastPostCheck;
	private int _messageCount;
	private int _postCount;
	private boolean _messageCheck;
	private String _teamId="";
	/**
	 * Created empty on first getDescArray call and then shared by every caller that modifies the
	 * returned map.
	 */
	private HashMap<String, String> _DescArray;
	/**
	 * Rows of two strings restored from and saved to the "GROUP" preferences through the "|" and
	 * "," text format of getArrayFromSerial and getSerialFromArray.
	 */
	private String[][] _memberArray;
	private Date _lastDataSync;
	private Date _lastMemberCheck;
	private boolean _tokenCheck;
	
	/**
	 * Server lists created empty on first access; getAllowSync reads the "Tier" entry of each
	 * summary row.
	 */
	List<Map<String, String>> _summaryData;
	List<Map<String, String>> _challengeData;
	List<Map<String, String>> _activityData;
	List<Map<String, String>> _valueData;
	private List<Map<String, String>> _boardData;
	
	/**
	 * Each base table below is paired with a Mod field that points at the same array after
	 * getTrackerDetails, so writes through updateX are visible through both names.
	 */
	private double[][] _stepArray;
	private double[][] _stepArrayMod;
	private double[][] _distanceArray;
	private double[][] _distanceArrayMod;
	private double[][] _durationArray;
	private double[][] _durationArrayMod;
	private double[][] _calorieArray;
	private double[][] _calorieArrayMod;
	private double[][] _sleepArray;
	private double[][] _sleepArrayMod;
	
	private double[][] _runningDistanceArray;
	private double[][] _runningDistanceArrayKm;
	private double[][] _runningDistanceArrayMod;
	private double[][] _runningDistanceArrayModKm;
	private double[][] _runningDurationArray;
	private double[][] _runningDurationArrayMod;

	private double[][] _cyclingDistanceArray;
	private double[][] _cyclingDistanceArrayKm;
	private double[][] _cyclingDistanceArrayMod;
	private double[][] _cyclingDistanceArrayModKm;
	private double[][] _cyclingDurationArray;
	private double[][] _cyclingDurationArrayMod;

	private double[][] _swimmingDistanceArray;
	private double[][] _swimmingDistanceArrayKm;
	private double[][] _swimmingDistanceArrayMod;
	private double[][] _swimmingDistanceArrayModKm;
	private double[][] _swimmingDurationArray;
	private double[][] _swimmingDurationArrayMod;

	private double[][] _walkingDistanceArray;
	private double[][] _walkingDistanceArrayKm;
	private double[][] _walkingDistanceArrayMod;
	private double[][] _walkingDistanceArrayModKm;
	private double[][] _walkingDurationArray;
	private double[][] _walkingDurationArrayMod;
	
	/**
	 * In-memory flag only, false on every process start.
	 */
	private boolean _allowSave=false;
	
	/**
	 * Runs once per process start, before any screen, so the member fields hold the last saved
	 * values when activities read them.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		
		loadUser();
	}
	
	/**
	 * Fills the member fields from "MEMBER"; with nothing saved the member number is 0, ID is "0",
	 * IsPicture is "0" and the names and password are empty strings.
	 */
	private void loadUser()
	{
		// get saved preferneces 
		SharedPreferences prefs = getSharedPreferences("MEMBER", MODE_PRIVATE);
		setMemberID(prefs.getInt("MemberID", 0));
		setID(prefs.getString("ID", "0"));
		setPassword(prefs.getString("Pwd", ""));
		setFirstName(prefs.getString("FirstName", ""));
		setLastName(prefs.getString("LastName", ""));
		setIsPicture(prefs.getString("IsPicture", "0"));
	}
	
	/**
	 * Writes the current member fields with the same keys loadUser reads, then clears dependent
	 * state in three other preference files.
	 */
	public void updateUser()
	{
		// save preferences and reset group, settings and token state
		SharedPreferences prefs = getSharedPreferences("MEMBER", MODE_PRIVATE);
		Editor editor = prefs.edit();
		
		editor.putInt("MemberID", getMemberID());
		editor.putString("ID", getID());
		editor.putString("Pwd", getPassword());
		editor.putString("FirstName", getFirstName());
		editor.putString("LastName", getLastName());		
		editor.putString("IsPicture", getIsPicture());
		
		// commit writes synchronously, so a following loadUser in the same process sees the new
		// values.
		editor.commit();
		
		// Only GroupId is reset to 0; the other group keys written by setGroupDetails keep their
		// stored values.
		SharedPreferences prefsGroup = getSharedPreferences("GROUP", MODE_PRIVATE);
		Editor editorGroup = prefsGroup.edit();
		editorGroup.putInt("GroupId", 0);
		editorGroup.commit();
		
		// The Samsung switch is turned off on disk only; the in-memory _samsungEnabled field keeps
		// its value until getSettingsDetails is called.
		SharedPreferences prefsSetting = getSharedPreferences("SETTINGS", MODE_PRIVATE);
		Editor editorSetting = prefsSetting.edit();
		editorSetting.putBoolean("SamsungEnabled", false);
		editorSetting.commit();
		
		// Clears the stored token flag; _tokenCheck in memory is not touched here.
		SharedPreferences prefsToken = getSharedPreferences("TOKEN", MODE_PRIVATE);
		Editor editorToken = prefsToken.edit();
		editorToken.putBoolean("TokenCheck", false);
		editorToken.commit();		
	}
	
	/**
	 * Builds "month-day-year " with a trailing space, using the clock date when no date has been
	 * set.
	 */
	public String getDate()
	{
		if (_year==0)
		{
			Time t = new Time();
			t.setToNow();
			setDate(t.monthDay, t.month, t.year);
		}
		// Java evaluates _month + 1 as integer addition before the string joins, so with _month 0
		// and _day 9 the result starts "1-9-" and then the year and a space follow.
		return _month + 1 + "-" + _day + "-" + _year + " ";
	}
	
	/**
	 * Parameters are day, month, year in that order while the fields are listed month first; month
	 * is expected zero-based as Time supplies it.
	 */
	public void setDate(int d, int m, int y)
	{
		_month = m;
		_day = d;
		_year = y;
	}
	
	/**
	 * Unlike the getters, this replaces any date already chosen with today's date.
	 */
	public void resetDate()
	{
		Time t = new Time();
		t.setToNow();
		setDate(t.monthDay, t.month, t.year);
	}
	
	/**
	 * The same lazy clock fill as getDate, so any of the four getters may be called first.
	 */
	public int getDay()
	{
		if (_year==0)
		{
			Time t = new Time();
			t.setToNow();
			setDate(t.monthDay, t.month, t.year);
		}
		return _day;
	}
	
	public int getMonth()
	{
		if (_year==0)
		{
			Time t = new Time();
			t.setToNow();
			setDate(t.monthDay, t.month, t.year);
		}
		return _month;
	}
	
	public int getYear()
	{
		if (_year==0)
		{
			Time t = new Time();
			t.setToNow();
			setDate(t.monthDay, t.month, t.year);
		}
		return _year;
	}

	/**
	 * Returns the stored time or, on first call, the current time, which is then kept until
	 * setLastCheck replaces it.
	 */
	public Time getLastCheck()
	{
		if (_lastCheck == null)
		{
			_lastCheck = new Time();
			_lastCheck.setToNow();
		}
		return _lastCheck;
	}
	
	public Time getLeaderCheck()
	{
		if (_leaderCheck == null)
		{
			_leaderCheck = new Time();
			_leaderCheck.setToNow();
		}
		return _leaderCheck;
	}
	
	/**
	 * Stamps the leaderboard check with the current time; getLeaderCheck returns this object
	 * afterwards.
	 */
	public void setLeaderCheck()
	{
		_leaderCheck = new Time();
		_leaderCheck.setToNow();
	}
	
	public int getActivityId()
	{
		return _activityId;
	}
	public void setActivityId(int id)
	{
		_activityId=id;
	}	
	public void setMainActivity(MainActivity mainActivity)
	{
		_MainActivity = mainActivity;
	}
	
	/**
	 * The null test returns the same value as the field, so callers receive null whenever no
	 * screen has registered.
	 */
	public MainActivity getMainActivity()
	{
		if (_MainActivity==null)
			return null;
		return _MainActivity;
	}
	
	/**
	 * Records the current time as the last check; earlier Time objects handed out are not updated.
	 */
	public void setLastCheck()
	{
		_lastCheck = new Time();
		_lastCheck.setToNow();
	}
	
	/**
	 * First call records "now", so a caller comparing against it on first use sees an elapsed time
	 * near zero.
	 */
	public Time getLastSync()
	{
		if (_lastSync == null)
		{
			_lastSync = new Time();
			_lastSync.setToNow();
		}
		return _lastSync;
	}
	
	public void setLastSync()
	{
		_lastSync = new Time();
		_lastSync.setToNow();
	}
	
	public int getMemberID()
	{
		return _memberID;
	}
	
	public void setMemberID(int id)
	{
		_memberID = id;
	}
	
	public String getID()
	{
		return _ID;
	}
	
	public void setID(String id)
	{
		_ID = id;
	}		

	public String getFirstName()
	{
		return _firstName;
	}
	
	public void setFirstName(String firstName)
	{
		_firstName = firstName;
	}			
	
	public String getLastName()
	{
		return _lastName;
	}
	
	public void setLastName(String lastName)
	{
		_lastName = lastName;
	}			
	
	public String getPassword()
	{
		return _Pwd;
	}
	
	public void setPassword(String password)
	{
		_Pwd = password;
	}			
	
	public String getIsPicture()
	{
		return _isPicture;
	}
	
	public void setIsPicture(String isPicture)
	{
		_isPicture = isPicture;
	}	
	
	public String getIsTOS() {
		return _isTOS;
	}
	
	public void setIsTOS(String isTOS) {
		_isTOS = isTOS;
	}	
	
	public List<Map<String, String>> getChallengeData()
	{
		if (_challengeData==null)
			_challengeData = new ArrayList<Map<String, String>>();
		return _challengeData;
	}
	
	public void clearValueData()
	{
		_valueData = null;
	}
	
	public List<Map<String, String>> getValueData()
	{
		if (_valueData==null)
			_valueData = new ArrayList<Map<String, String>>();
		return _valueData;
	}	
	
	public void clearAllData() {
		_summaryData = null;
		_challengeData = null;
	}
	
	public List<Map<String, String>> getSummaryData()
	{
		if (_summaryData==null)
			_summaryData = new ArrayList<Map<String, String>>();		
		return _summaryData;
	}		

	public List<Map<String, String>> getActivityData()
	{
		if (_activityData==null)
			_activityData = new ArrayList<Map<String, String>>();
		return _activityData;
	}		
	
	/**
	 * Joins member number and password as "memberID:password", for example member 42 with password
	 * "abc" gives "42:abc"; with nothing loaded it yields "0:".
	 */
	public String getAuthorization() {
		return getMemberID() + ":" + getPassword();
	}
	
	public String getLeaderboard() {
		return _leaderboard;
	}
	
	public void setLeaderboard(String leaderboard) {
		_leaderboard = leaderboard;
	}	

	public String getLeaderboardAlt() {
		return _leaderboardAlt;
	}
	
	public void setLeaderboardAlt(String leaderboardAlt) {
		_leaderboardAlt = leaderboardAlt;
	}	
	
	public String getLeaderboardDaily() {
		return _leaderboardDaily;
	}
	
	public void setLeaderboardDaily(String leaderboardDaily) {
		_leaderboardDaily = leaderboardDaily;
	}	
	
	public String getLeaderboardAltDaily() {
		return _leaderboardAltDaily;
	}
	
	public void setLeaderboardAltDaily(String leaderboardAltDaily) {
		_leaderboardAltDaily = leaderboardAltDaily;
	}	
	
	public String getChallengeName() {
		return _challengeName;
	}
	
	public void setChallengeName(String name) {
		_challengeName = name;
	}		
	
	/**
	 * Loads group settings from "GROUP"; missing numbers default to 0 and missing colors to empty
	 * strings. This is not called by onCreate, so group fields stay at their Java defaults until a
	 * caller runs it.
	 */
	public void getGroupDetails() {
		// get saved preferneces 
		SharedPreferences prefs = getSharedPreferences("GROUP", MODE_PRIVATE);
		setGroupId(prefs.getInt("GroupId", 0));
		setAllowPosts(prefs.getInt("AllowPosts", 0));
		setIsLogo(prefs.getInt("IsLogo", 0));
		setTier(prefs.getInt("Tier", 0));
		setBackColor(prefs.getString("BackColor", ""));
		setForeColor(prefs.getString("ForeColor", ""));
		setHeaderBackColor(prefs.getString("HeaderBackColor", ""));
		setHeaderForeColor(prefs.getString("HeaderForeColor", ""));
		setButtonBackColor(prefs.getString("ButtonBackColor", ""));
		setButtonForeColor(prefs.getString("ButtonForeColor", ""));	
		setIsMessaging(prefs.getInt("IsMessaging", 0));
		// An absent MemberArray key gives an empty string, which getArrayFromSerial turns into a
		// table of one row.
		setMemberArray(getArrayFromSerial(prefs.getString("MemberArray", "")));
	}
	
	/**
	 * Writes every group field with the keys getGroupDetails reads, so a save followed by a load
	 * restores the same values.
	 */
	public void setGroupDetails() {
		SharedPreferences prefs = getSharedPreferences("GROUP", MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putInt("GroupId", getGroupId());
		editor.putInt("AllowPosts", getAllowPosts());
		editor.putInt("IsLogo", getIsLogo());
		editor.putInt("Tier", getTier());
		editor.putString("BackColor", getBackColor());
		editor.putString("ForeColor", getForeColor());
		editor.putString("HeaderBackColor", getHeaderBackColor());
		editor.putString("HeaderForeColor", getHeaderForeColor());
		editor.putString("ButtonBackColor", getButtonBackColor());
		editor.putString("ButtonForeColor", getButtonForeColor());
		editor.putInt("IsMessaging", getIsMessaging());
		// getSerialFromArray reads values.length, so the member table must be non-null here, for
		// example by a prior getGroupDetails or setMemberArray.
		editor.putString("MemberArray", getSerialFromArray(getMemberArray()));
		editor.commit();
	}		
	
	public int getGroupId()
	{
		return _groupId;
	}
	
	public void setGroupId(int groupId)
	{
		_groupId = groupId;
	}

	public long getChallengePos()
	{
		return _challengePos;
	}

	public void setChallengePos(long value)
	{
		_challengePos = value;
	}
	
	public long getActivityPos()
	{
		return _activityPos;
	}

	public void setActivityPos(long value)
	{
		_activityPos = value;
	}	
	
	public void setAllowPosts(int allowPosts)
	{
		_allowPosts = allowPosts;
	}
	
	public int getAllowPosts()
	{
		return _allowPosts;
	}	
	
	public void setTier(int tier)
	{
		_tier = tier;
	}
	
	public int getTier()
	{
		return _tier;
	}	
	
	public String getForeColor()
	{
		return _foreColor;
	}
	
	public void setForeColor(String foreColor)
	{
		_foreColor = foreColor;
	}
	
	public String getBackColor()
	{
		return _backColor;
	}
	
	public void setBackColor(String backColor)
	{
		_backColor = backColor;
	}	
	
	public String getHeaderForeColor()
	{
		return _headerForeColor;
	}
	
	public void setHeaderForeColor(String headerForeColor)
	{
		_headerForeColor = headerForeColor;
	}
	
	/**
	 * Replaces a null header background color with an empty string, so callers comparing or
	 * parsing it receive a string.
	 */
	public String getHeaderBackColor()
	{
		if (_headerBackColor==null)
			_headerBackColor="";
			
		return _headerBackColor;
	}
	
	public void setButtonBackColor(String buttonBackColor)
	{
		_buttonBackColor = buttonBackColor;
	}
	
	public String getButtonForeColor()
	{
		return _buttonForeColor;
	}
	
	public void setButtonForeColor(String buttonForeColor)
	{
		_buttonForeColor = buttonForeColor;
	}
	
	/**
	 * Same null-to-empty rule as getHeaderBackColor; the other color getters return null when
	 * unset.
	 */
	public String getButtonBackColor()
	{
		if (_buttonBackColor==null)
			_buttonBackColor="";
		return _buttonBackColor;
	}
		
	public void setHeaderBackColor(String headerBackColor)
	{
		_headerBackColor = headerBackColor;
	}
	
	public int getIsLogo()
	{
		return _isLogo;
	}
	
	public void setIsLogo(int isLogo)
	{
		_isLogo = isLogo;
	}

	public int getIsMobileLogo()
	{
		return _isMobileLogo;
	}
	
	public void setIsMobileLogo(int isMobileLogo)
	{
		_isMobileLogo = isMobileLogo;
	}		
	
	public int getIsMessaging()
	{
		return _isMessaging;
	}
	
	public void setIsMessaging(int isMessaging)
	{
		_isMessaging = isMessaging;
	}		
	
	public String getTeamId()
	{
		return _teamId;
	}
	
	public void setTeamId(String teamId)
	{
		_teamId = teamId;
	}	
	
	/**
	 * Configures the shared image loader and starts an asynchronous fetch of the group logo into
	 * the given view, showing the bundled logo drawable while loading.
	 */
	public void RefreshLogo(String logoid, ImageView imgview)
	{
		// Create configuration for ImageLoader
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
		    .threadPriority(Thread.NORM_PRIORITY)
		    .denyCacheImageMultipleSizesInMemory()
		    .memoryCacheSize(2062336)
		    .diskCacheSize(2 * 1024 * 1024)
		    .writeDebugLogs()
		    .build();
		
		// The singleton is initialised with this configuration on each call before use, because
		// displayImage needs an initialised loader.
		ImageLoader.getInstance().init(config);
		ImageLoader imageLoader = ImageLoader.getInstance();
		
		// Images are cached both in memory and on disk, so repeated refreshes for the same logo id
		// can be served without a new download.
		DisplayImageOptions options  =  new DisplayImageOptions.Builder()
		    .cacheOnDisk(true)
		    .cacheInMemory(true)
		    .showImageOnLoading(R.drawable.logo)
		    .build();

		// The file name is the logo id plus ".jpg", or plus "m.png" when the mobile-logo flag is
		// exactly 1; for id "7" the names are "7.jpg" and "7m.png".
		String lImage = "https://s3.amazonaws.com/CRImages/" + logoid + ".jpg";
		if (getIsMobileLogo()==1) 
			lImage = "https://s3.amazonaws.com/CRImages/" + logoid + "m.png";

		// Load and display image asynchronously
		imageLoader.displayImage(lImage, imgview, options);
	}	
	
	/**
	 * Turns a server timestamp into a Calendar at local midnight of its date part.
	 */
	public Calendar getCalendar(String chkdate) {
		Date value = null;
		// Keeps the text before the first "T", the yyyy-MM-dd part of an ISO-style timestamp;
		// input without a "T" makes substring throw StringIndexOutOfBoundsException.
		String dt = chkdate.substring(0,chkdate.indexOf("T"));
		SimpleDateFormat formatter = null;
		formatter = new SimpleDateFormat("yyyy-MM-dd");		
		try {
			value = formatter.parse(dt);
		} catch (ParseException e) {
			// A date part that does not parse falls back to the current moment instead of failing.
			value = new Date();
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(value);
		return cal;
	}
	
	/**
	 * Converts the millisecond gap to days and rounds up: 36 hours gives 1.5 and then 2, exactly
	 * 48 hours gives 2, and minus 36 hours gives -1.
	 */
	public long DaysDiff(Calendar end, Calendar begin) {
		return (long) Math.ceil((end.getTimeInMillis() - begin.getTimeInMillis()) / (1000.0 * 60 * 60 * 24));
	}	
	
	/**
	 * Rounds the same day count down: 36 hours gives 1, while minus 36 hours gives -2.
	 */
	public long DaysDiffFloor(Calendar end, Calendar begin) {
		return (long) Math.floor((end.getTimeInMillis() - begin.getTimeInMillis()) / (1000.0 * 60 * 60 * 24));
	}
	
	public void getSettingsDetails() {
		// get saved preferneces 
		SharedPreferences prefs = getSharedPreferences("SETTINGS", MODE_PRIVATE);
		setSamsungEnabled(prefs.getBoolean("SamsungEnabled", false));
	}
	
	public void setSettingsDetails() {
		SharedPreferences prefs = getSharedPreferences("SETTINGS", MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putBoolean("SamsungEnabled", getSamsungEnabled());
		editor.commit();
	}
	
	public boolean getSamsungEnabled() {
		return _samsungEnabled;
	}
	public void setSamsungEnabled(boolean enabled) {
		_samsungEnabled = enabled;
	}
	
	/**
	 * True only when the Samsung switch is on and getAllowSync finds a summary row with a positive
	 * tier.
	 */
	public boolean getSamsungEnabledAndTier() {
		return _samsungEnabled && getAllowSync();
	}	
	
	public void getGoogleFitDetails() {
		// get saved preferneces 
		SharedPreferences prefs = getSharedPreferences("GOOGLEFIT", MODE_PRIVATE);
		setGoogleFitEnabled(prefs.getBoolean("GoogleFitEnabled", false));
	}
	
	public void setGoogleFitDetails() {
		SharedPreferences prefs = getSharedPreferences("GOOGLEFIT", MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putBoolean("GoogleFitEnabled", getGoogleFitEnabled());
		editor.commit();
	}
	
	public boolean getGoogleFitEnabled() {
		return _googleEnabled;
	}
	public void setGoogleFitEnabled(boolean enabled) {
		_googleEnabled = enabled;
	}
	
	public boolean getGoogleFitEnabledAndTier() {
		return _googleEnabled && getAllowSync();
	}		
	
	/**
	 * Scans the summary rows and returns true if any "Tier" value is above 0; an empty list gives
	 * false.
	 */
	public boolean getAllowSync() {
		List<Map<String,String>> info = getSummaryData();
		boolean allowSync=false;
		int len=info.size();
		for (int i=0; i < len;i++)
		{
			// A missing or non-numeric "Tier" entry makes Integer.valueOf throw
			// NumberFormatException out of this method.
			int tier = Integer.valueOf(info.get(i).get("Tier"));
			if (tier > 0) {
				allowSync = true;
			}
		}		
		return allowSync;
	}
	
	/**
	 * Restores the background flag from "STATE"; with nothing saved the app is treated as being in
	 * the background.
	 */
	public void getStateDetails() {
		// get saved preferneces 
		SharedPreferences prefs = getSharedPreferences("STATE", MODE_PRIVATE);
		setInBackground(prefs.getBoolean("InBackground", true));
	}
	
	public void setStateDetails() {
		SharedPreferences prefs = getSharedPreferences("STATE", MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putBoolean("InBackground", getInBackground());
		editor.commit();
	}
	
	public boolean getInBackground() {
		return _inBackground;
	}
	public void setInBackground(boolean inBackground) {
		_inBackground = inBackground;
	}

	public boolean getFinishTaskActivity() {
		return _finishTaskActivity;
	}
	public void setFinishTaskActivity(boolean finishTaskActivity) {
		_finishTaskActivity = finishTaskActivity;
	}
	
	/**
	 * Restores the message and post check times and counts from "MESSAGE".
	 */
	public void getMessageDetails() {
		// get saved preferneces 
		SharedPreferences prefs = getSharedPreferences("MESSAGE", MODE_PRIVATE);
		// A missing key yields 0, so the restored Date is the epoch rather than null, and the
		// getters' lazy "now" fill then no longer applies.
		setLastNoticeCheck(new Date(prefs.getLong("LastNoticeCheck", 0)));
		setLastMessageCheck(new Date(prefs.getLong("LastMessageCheck", 0)));
		setLastPostCheck(new Date(prefs.getLong("LastPostCheck", 0)));
		setMessageCount(prefs.getInt("MessageCount", 0));
		setPostCount(prefs.getInt("PostCount", 0));
	}
	
	/**
	 * Saves check times as epoch milliseconds; the getters fill any null time with "now" first, so
	 * an unset time is stored as the save moment.
	 */
	public void setMessageDetails() {
		SharedPreferences prefs = getSharedPreferences("MESSAGE", MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putLong("LastNoticeCheck", getLastNoticeCheck().getTime()); 
		editor.putLong("LastMessageCheck", getLastMessageCheck().getTime()); 
		editor.putLong("LastPostCheck", getLastPostCheck().getTime()); 
		editor.putInt("MessageCount", getMessageCount()); 
		editor.putInt("PostCount", getPostCount()); 
		editor.commit();
	}		
	
	public Date getLastDataSync() {
		if (_lastDataSync==null)
			_lastDataSync = new Date();
		return _lastDataSync;
	}
	
	public void setLastDataSync() {
		_lastDataSync = new Date();
	}	
	
	public Date getLastNoticeCheck() {
		if (_lastNoticeCheck==null)
			_lastNoticeCheck = new Date();
		return _lastNoticeCheck;
	}
	
	public void setLastNoticeCheck(Date date) {
		_lastNoticeCheck = date;
	}	
	
	public Date getLastMessageCheck() {
		if (_lastMessageCheck==null)
			_lastMessageCheck = new Date();
		return _lastMessageCheck;
	}
	
	public void setLastMessageCheck(Date date) {
		_lastMessageCheck = date;
	}	
	
	public Date getLastPostCheck() {
		if (_lastPostCheck==null)
			_lastPostCheck = new Date();
		return _lastPostCheck;
	}
	
	public void setLastPostCheck(Date date) {
		_lastPostCheck = date;
	}	
	
	public boolean getMessageCheck() {
		return _messageCheck;
	}
	
	public void setMessageCheck(boolean check) {
		_messageCheck = check;
	}
	
	public int getMessageCount() {
		return _messageCount;
	}
	
	public void setMessageCount(int count) {
		_messageCount = count;
	}	
	
	public int getPostCount() {
		return _postCount;
	}
	
	public void setPostCount(int count) {
		_postCount = count;
	}
	
	/**
	 * Reads straight from the "CHECKTEAM" file on each call with no cached field; with nothing
	 * stored the result is "0".
	 */
	public String getCheckTeam() {
		SharedPreferences prefs = getSharedPreferences("CHECKTEAM", MODE_PRIVATE);
		return prefs.getString("CheckTeam", "0");
	}
	
	public void setCheckTeam(String value) {
		SharedPreferences prefs = getSharedPreferences("CHECKTEAM", MODE_PRIVATE);
		Editor editor = prefs.edit();		
		editor.putString("CheckTeam", value);
		editor.commit();		
	}
	
	/**
	 * Loads every tracker table from "TRACKER" and then points each Mod field at the loaded array.
	 * Each missing key gives an empty string, which getArrayFromString turns into 32 rows of
	 * zeros.
	 */
	public void getTrackerDetails() {
		// get saved preferneces 
		SharedPreferences prefs = getSharedPreferences("TRACKER", MODE_PRIVATE);
		setStepArray(getArrayFromString(prefs.getString("StepArray", "")));
		// This call makes _stepArrayMod and _stepArray the same object, which updateStepArray
		// needs to avoid a NullPointerException.
		setStepArrayMod();
		setDistanceArray(getArrayFromString(prefs.getString("DistanceArray", "")));
		setDistanceArrayMod();
		setDurationArray(getArrayFromString(prefs.getString("DurationArray", "")));
		setDurationArrayMod();
		setCalorieArray(getArrayFromString(prefs.getString("CalorieArray", "")));
		setCalorieArrayMod();
		setSleepArray(getArrayFromString(prefs.getString("SleepArray", "")));
		setSleepArrayMod();
		
		setRunningDistanceArray(getArrayFromString(prefs.getString("RunningDistanceArray", "")));
		setRunningDistanceArrayMod();
		setRunningDistanceArrayKm(getArrayFromString(prefs.getString("RunningDistanceArrayKm", "")));
		setRunningDistanceArrayModKm();
		setRunningDurationArray(getArrayFromString(prefs.getString("RunningDurationArray", "")));
		setRunningDurationArrayMod();
		
		setCyclingDistanceArray(getArrayFromString(prefs.getString("CyclingDistanceArray", "")));
		setCyclingDistanceArrayMod();
		setCyclingDistanceArrayKm(getArrayFromString(prefs.getString("CyclingDistanceArrayKm", "")));
		setCyclingDistanceArrayModKm();
		setCyclingDurationArray(getArrayFromString(prefs.getString("CyclingDurationArray", "")));
		setCyclingDurationArrayMod();
		
		setSwimmingDistanceArray(getArrayFromString(prefs.getString("SwimmingDistanceArray", "")));
		setSwimmingDistanceArrayMod();
		setSwimmingDistanceArrayKm(getArrayFromString(prefs.getString("SwimmingDistanceArrayKm", "")));
		setSwimmingDistanceArrayModKm();
		setSwimmingDurationArray(getArrayFromString(prefs.getString("SwimmingDurationArray", "")));
		setSwimmingDurationArrayMod();
		
		setWalkingDistanceArray(getArrayFromString(prefs.getString("WalkingDistanceArray", "")));
		setWalkingDistanceArrayMod();
		setWalkingDistanceArrayKm(getArrayFromString(prefs.getString("WalkingDistanceArrayKm", "")));
		setWalkingDistanceArrayModKm();
		setWalkingDurationArray(getArrayFromString(prefs.getString("WalkingDurationArray", "")));
		setWalkingDurationArrayMod();
	}
	
	/**
	 * Saves the Mod tables under the base keys that getTrackerDetails reads, so a save and a later
	 * load round-trip the edited values.
	 */
	public void setTrackerDetails() {
		SharedPreferences prefs = getSharedPreferences("TRACKER", MODE_PRIVATE);
		Editor editor = prefs.edit();
		// getStringFromArray reads 32 rows, so each Mod table must be non-null with at least 32
		// rows, as getTrackerDetails provides.
		editor.putString("StepArray", getStringFromArray(getStepArrayMod())); 
		editor.putString("DistanceArray", getStringFromArray(getDistanceArrayMod())); 
		editor.putString("DurationArray", getStringFromArray(getDurationArrayMod())); 
		editor.putString("CalorieArray", getStringFromArray(getCalorieArrayMod()));
		editor.putString("SleepArray", getStringFromArray(getSleepArrayMod()));
		
		editor.putString("RunningDistanceArray", getStringFromArray(getRunningDistanceArrayMod()));
		editor.putString("RunningDistanceArrayKm", getStringFromArray(getRunningDistanceArrayModKm()));
		editor.putString("RunningDurationArray", getStringFromArray(getRunningDurationArrayMod()));
		
		editor.putString("CyclingDistanceArray", getStringFromArray(getCyclingDistanceArrayMod()));
		editor.putString("CyclingDistanceArrayKm", getStringFromArray(getCyclingDistanceArrayModKm()));
		editor.putString("CyclingDurationArray", getStringFromArray(getCyclingDurationArrayMod()));
		
		editor.putString("SwimmingDistanceArray", getStringFromArray(getSwimmingDistanceArrayMod()));
		editor.putString("SwimmingDistanceArrayKm", getStringFromArray(getSwimmingDistanceArrayModKm()));
		editor.putString("SwimmingDurationArray", getStringFromArray(getSwimmingDurationArrayMod()));
		
		editor.putString("WalkingDistanceArray", getStringFromArray(getWalkingDistanceArrayMod()));
		editor.putString("WalkingDistanceArrayKm", getStringFromArray(getWalkingDistanceArrayModKm()));
		editor.putString("WalkingDurationArray", getStringFromArray(getWalkingDurationArrayMod()));
		editor.commit();
	}		
	
	public double[][] getStepArray() {
		return _stepArray;
	}
	public void setStepArray(double[][] value) {
		_stepArray = value;
	}
	/**
	 * Writes both columns of row rId in the Mod table; rId must lie within the table, 0 to 31
	 * after getTrackerDetails, and the table must already be loaded.
	 */
	public void updateStepArray(int rId, double value1, double value2)
	{
		_stepArrayMod[rId][0] = value1;
		_stepArrayMod[rId][1] = value2;
	}

	public double[][] getDistanceArray() {
		return _distanceArray;
	}
	public void setDistanceArray(double[][] value) {
		_distanceArray = value;
	}	
	public void updateDistanceArray(int rId, double value1, double value2)
	{
		_distanceArrayMod[rId][0] = value1;
		_distanceArrayMod[rId][1] = value2;
	}
	public double[][] getDurationArray() {
		return _durationArray;
	}
	public void setDurationArray(double[][] value) {
		_durationArray = value;
	}		
	public void updateDurationArray(int rId, double value1, double value2)
	{
		_durationArrayMod[rId][0] = value1;
		_durationArrayMod[rId][1] = value2;
	}
	public double[][] getCalorieArray() {
		return _calorieArray;
	}
	public void setCalorieArray(double[][] value) {
		_calorieArray = value;
	}		
	public void updateCalorieArray(int rId, double value1, double value2)
	{
		_calorieArrayMod[rId][0] = value1;
		_calorieArrayMod[rId][1] = value2;
	}	
	public double[][] getSleepArray() {
		return _sleepArray;
	}
	public void setSleepArray(double[][] value) {
		_sleepArray = value;
	}		
	public void updateSleepArray(int rId, double value1, double value2)
	{
		_sleepArrayMod[rId][0] = value1;
		_sleepArrayMod[rId][1] = value2;
	}	
	public double[][] getRunningDistanceArray() {
		return _runningDistanceArray;
	}
	public void setRunningDistanceArray(double[][] value) {
		_runningDistanceArray = value;
	}	
	public void updateRunningDistanceArray(int rId, double value1, double value2)
	{
		_runningDistanceArrayMod[rId][0] = value1;
		_runningDistanceArrayMod[rId][1] = value2;
	}
	public double[][] getRunningDistanceArrayKm() {
		return _runningDistanceArrayKm;
	}
	public void setRunningDistanceArrayKm(double[][] value) {
		_runningDistanceArrayKm = value;
	}	
	public void updateRunningDistanceArrayKm(int rId, double value1, double value2)
	{
		_runningDistanceArrayModKm[rId][0] = value1;
		_runningDistanceArrayModKm[rId][1] = value2;
	}	
	public double[][] getRunningDurationArray() {
		return _runningDurationArray;
	}
	public void setRunningDurationArray(double[][] value) {
		_runningDurationArray = value;
	}		
	public void updateRunningDurationArray(int rId, double value1, double value2)
	{
		_runningDurationArrayMod[rId][0] = value1;
		_runningDurationArrayMod[rId][1] = value2;
	}	
	
	public double[][] getCyclingDistanceArray() {
		return _cyclingDistanceArray;
	}
	public void setCyclingDistanceArray(double[][] value) {
		_cyclingDistanceArray = value;
	}	
	public void updateCyclingDistanceArray(int rId, double value1, double value2)
	{
		_cyclingDistanceArrayMod[rId][0] = value1;
		_cyclingDistanceArrayMod[rId][1] = value2;
	}
	public double[][] getCyclingDistanceArrayKm() {
		return _cyclingDistanceArrayKm;
	}
	public void setCyclingDistanceArrayKm(double[][] value) {
		_cyclingDistanceArrayKm = value;
	}	
	public void updateCyclingDistanceArrayKm(int rId, double value1, double value2)
	{
		_cyclingDistanceArrayModKm[rId][0] = value1;
		_cyclingDistanceArrayModKm[rId][1] = value2;
	}	
	public double[][] getCyclingDurationArray() {
		return _cyclingDurationArray;
	}
	public void setCyclingDurationArray(double[][] value) {
		_cyclingDurationArray = value;
	}		
	public void updateCyclingDurationArray(int rId, double value1, double value2)
	{
		_cyclingDurationArrayMod[rId][0] = value1;
		_cyclingDurationArrayMod[rId][1] = value2;
	}
	
	public double[][] getSwimmingDistanceArray() {
		return _swimmingDistanceArray;
	}
	public void setSwimmingDistanceArray(double[][] value) {
		_swimmingDistanceArray = value;
	}	
	public void updateSwimmingDistanceArray(int rId, double value1, double value2)
	{
		_swimmingDistanceArrayMod[rId][0] = value1;
		_swimmingDistanceArrayMod[rId][1] = value2;
	}
	public double[][] getSwimmingDistanceArrayKm() {
		return _swimmingDistanceArrayKm;
	}
	public void setSwimmingDistanceArrayKm(double[][] value) {
		_swimmingDistanceArrayKm = value;
	}	
	public void updateSwimmingDistanceArrayKm(int rId, double value1, double value2)
	{
		_swimmingDistanceArrayModKm[rId][0] = value1;
		_swimmingDistanceArrayModKm[rId][1] = value2;
	}	
	public double[][] getSwimmingDurationArray() {
		return _swimmingDurationArray;
	}
	public void setSwimmingDurationArray(double[][] value) {
		_swimmingDurationArray = value;
	}		
	public void updateSwimmingDurationArray(int rId, double value1, double value2)
	{
		_swimmingDurationArrayMod[rId][0] = value1;
		_swimmingDurationArrayMod[rId][1] = value2;
	}
	
	public double[][] getWalkingDistanceArray() {
		return _walkingDistanceArray;
	}
	public void setWalkingDistanceArray(double[][] value) {
		_walkingDistanceArray = value;
	}	
	public void updateWalkingDistanceArray(int rId, double value1, double value2)
	{
		_walkingDistanceArrayMod[rId][0] = value1;
		_walkingDistanceArrayMod[rId][1] = value2;
	}	
	public double[][] getWalkingDistanceArrayKm() {
		return _walkingDistanceArrayKm;
	}
	public void setWalkingDistanceArrayKm(double[][] value) {
		_walkingDistanceArrayKm = value;
	}	
	public void updateWalkingDistanceArrayKm(int rId, double value1, double value2)
	{
		_walkingDistanceArrayModKm[rId][0] = value1;
		_walkingDistanceArrayModKm[rId][1] = value2;
	}		
	public double[][] getWalkingDurationArray() {
		return _walkingDurationArray;
	}
	public void setWalkingDurationArray(double[][] value) {
		_walkingDurationArray = value;
	}		
	public void updateWalkingDurationArray(int rId, double value1, double value2)
	{
		_walkingDurationArrayMod[rId][0] = value1;
		_walkingDurationArrayMod[rId][1] = value2;
	}
	/**
	 * Assigns the reference, not a copy, so later updates through the Mod name also change the
	 * base array.
	 */
	public void setStepArrayMod() {
		_stepArrayMod = _stepArray;
	}
	public double[][] getStepArrayMod() {
		return _stepArrayMod;
	}	
	public void setDistanceArrayMod() {
		_distanceArrayMod = _distanceArray;
	}
	public double[][] getDistanceArrayMod() {
		return _distanceArrayMod;
	}	
	public void setDurationArrayMod() {
		_durationArrayMod = _durationArray;
	}
	public double[][] getDurationArrayMod() {
		return _durationArrayMod;
	}	
	public void setCalorieArrayMod() {
		_calorieArrayMod = _calorieArray;
	}
	public double[][] getCalorieArrayMod() {
		return _calorieArrayMod;
	}	
	public void setSleepArrayMod() {
		_sleepArrayMod = _sleepArray;
	}
	public double[][] getSleepArrayMod() {
		return _sleepArrayMod;
	}	
	
	public void setRunningDistanceArrayMod() {
		_runningDistanceArrayMod = _runningDistanceArray;
	}
	public double[][] getRunningDistanceArrayMod() {
		return _runningDistanceArrayMod;
	}	

	public void setRunningDistanceArrayModKm() {
		_runningDistanceArrayModKm = _runningDistanceArrayKm;
	}
	public double[][] getRunningDistanceArrayModKm() {
		return _runningDistanceArrayModKm;
	}	
	
	public void setRunningDurationArrayMod() {
		_runningDurationArrayMod = _runningDurationArray;
	}
	public double[][] getRunningDurationArrayMod() {
		return _runningDurationArrayMod;
	}	

	public void setCyclingDistanceArrayMod() {
		_cyclingDistanceArrayMod = _cyclingDistanceArray;
	}
	public double[][] getCyclingDistanceArrayMod() {
		return _cyclingDistanceArrayMod;
	}	
	
	public void setCyclingDistanceArrayModKm() {
		_cyclingDistanceArrayModKm = _cyclingDistanceArrayKm;
	}
	public double[][] getCyclingDistanceArrayModKm() {
		return _cyclingDistanceArrayModKm;
	}		
	
	public void setCyclingDurationArrayMod() {
		_cyclingDurationArrayMod = _cyclingDurationArray;
	}
	public double[][] getCyclingDurationArrayMod() {
		return _cyclingDurationArrayMod;
	}	

	public void setSwimmingDistanceArrayMod() {
		_swimmingDistanceArrayMod = _swimmingDistanceArray;
	}
	public double[][] getSwimmingDistanceArrayMod() {
		return _swimmingDistanceArrayMod;
	}	
	
	public void setSwimmingDistanceArrayModKm() {
		_swimmingDistanceArrayModKm = _swimmingDistanceArrayKm;
	}
	public double[][] getSwimmingDistanceArrayModKm() {
		return _swimmingDistanceArrayModKm;
	}		
	
	public void setSwimmingDurationArrayMod() {
		_swimmingDurationArrayMod = _swimmingDurationArray;
	}
	public double[][] getSwimmingDurationArrayMod() {
		return _swimmingDurationArrayMod;
	}	

	public void setWalkingDistanceArrayMod() {
		_walkingDistanceArrayMod = _walkingDistanceArray;
	}
	public double[][] getWalkingDistanceArrayMod() {
		return _walkingDistanceArrayMod;
	}	
	
	public void setWalkingDistanceArrayModKm() {
		_walkingDistanceArrayModKm = _walkingDistanceArrayKm;
	}
	public double[][] getWalkingDistanceArrayModKm() {
		return _walkingDistanceArrayModKm;
	}	
	
	public void setWalkingDurationArrayMod() {
		_walkingDurationArrayMod = _walkingDurationArray;
	}
	public double[][] getWalkingDurationArrayMod() {
		return _walkingDurationArrayMod;
	}	
		
	/**
	 * Returns the stored member check time, recording "now" on first call when nothing was set.
	 */
	public Date getMemberCheck() {
		if (_lastMemberCheck==null)
			_lastMemberCheck = new Date();
		return _lastMemberCheck;
	}
	
	public void setMemberCheck(Date date) {
		_lastMemberCheck = date;
	}		
	
	public String[][] getMemberArray()
	{
		return _memberArray;
	}
	
	public void setMemberArray(String[][] value)
	{
		_memberArray = value;
	}	
	
	/**
	 * Serialises rows as "first,rest" joined by "|": {{"1","x"},{"2","y"}} gives "1,x|2,y". Only
	 * the first cell is followed by a comma, so a three-cell row {"a","b","c"} becomes "a,bc"; an
	 * empty table gives "".
	 */
	private String getSerialFromArray(String[][] values) {
		StringBuffer array = new StringBuffer();
		for (int i=0; i < values.length; i++) {
			for (int j=0; j < values[i].length; j++) {
				if (j > 0)
					array.append(values[i][j]);
				else {
					array.append(values[i][j]);
					array.append(",");
				}
			}
			// No separator after the last row, which keeps getArrayFromSerial from creating an
			// extra row.
			if (i < values.length-1) {
				array.append("|");
			}
		}	
        return array.toString();
	}
	
	/**
	 * Parses text from getSerialFromArray into one two-string row per "|" piece, so "1,x|2,y"
	 * gives {{"1","x"},{"2","y"}}. Any exception is swallowed; a null input returns the initial
	 * table with zero rows.
	 */
	private String[][] getArrayFromSerial(String values) {
		String[][] newValue=new String[0][2];
		try
		{
			String[] rows = values.split("\\|");
			// Every row gets exactly two columns regardless of how many comma parts the text
			// holds; extra parts are ignored.
			newValue = new String[rows.length][2];		
			for (int i=0; i < rows.length; i++) {
				String[] pair = rows[i].split(",");
	
				if (pair.length > 0) {
					if (pair[0]!="") {
						newValue[i][0] = pair[0];
					} else {
						newValue[i][0] = "";
						newValue[i][1] = "";
					}
				}		
	
				// The second column is filled in every branch, so a well-formed row never leaves
				// it null.
				if (pair.length > 1) {
					if (pair[1]!="") {
						newValue[i][1] = pair[1];
					} else {
						newValue[i][1] = "";
					}
				} else {
					// split drops a trailing empty value; it is kept as "" rather than null.
					newValue[i][1] = "";
				}
			}
		}
		catch (Exception ex)
		{}

		return newValue;
	}
	
	/**
	 * Writes exactly 32 rows of "v0,v1" joined by "|", using Java's double text, so {10, 20}
	 * becomes "10.0,20.0". The table must have at least 32 rows, and rows past the 32nd are not
	 * saved.
	 */
	private String getStringFromArray(double[][] values) {
		StringBuffer array = new StringBuffer();
		for (int i=0; i < 32; i++) {
			for (int j=0; j < values[i].length; j++) {
				if (j > 0)
					array.append(values[i][j]);
				else {
					array.append(values[i][j]);
					array.append(",");			
				}
			}
			// 31 is the index of the last of the 32 rows, so no "|" follows it.
			if (i < 31) {
				array.append("|");			
			}
		}	
        return array.toString();
	}
	
	/**
	 * Parses "a,b|c,d" text into a fixed 32-by-2 table: "10,20|30,40" fills rows 0 and 1 and
	 * leaves rows 2 to 31 at 0.
	 */
	private double[][] getArrayFromString(String values) {
		// The table is sized before parsing so callers always get 32 rows, even when parsing stops
		// early.
		double[][] newValue=new double[32][2];
		try
		{
			String[] rows = values.split("\\|");
			
			// An exception, such as an unparsable number or more than 32 rows, ends the loop; rows
			// already parsed are kept and the rest stay 0.
			for (int i=0; i < rows.length; i++) {
				String[] pair = rows[i].split(",");
	
				if (pair.length > 0) {
					if (pair[0]!="") {
						newValue[i][0] = Double.valueOf(pair[0]);
					} else {
						newValue[i][0] = 0;
						newValue[i][1] = 0;
					}
				}		
	
				if (pair.length > 1) {
					if (pair[1]!="") {
						newValue[i][1] = Double.valueOf(pair[1]);
					} else {
						newValue[i][1] = 0;
					}
				}
			}
		}
		catch (Exception ex)
		{}

		return newValue;
	}	
	
	public boolean getAllowSave()
	{
		return _allowSave;
	}
	public void setAllowSave(boolean allow)
	{
		_allowSave = allow;
	}
	
	public String getUsesTeams()
	{
		return _usesTeams;
	}
	public void setUsesTeams(String UsesTeams)
	{
		_usesTeams = UsesTeams;
	}			
	
	/**
	 * With the field still holding its initial empty literal, the getter stores and returns
	 * "True"; a value set through setIsTeam is returned as given.
	 */
	public String getIsTeam()
	{
		if (_isTeam=="")
			_isTeam = "True";
		return _isTeam;
	}
	public void setIsTeam(String isTeam)
	{
		_isTeam = isTeam;
	}
	
	public long getKey()
	{
		return _key;
	}
	
	public void setKey(long key)
	{
		_key = key;
	}	
	
	public HashMap<String, String> getDescArray() {
		if (_DescArray==null)
			_DescArray = new HashMap<String, String>();
		return _DescArray;
	}
	
	public List<Map<String, String>> getBoardData()
	{
		if (_boardData==null)
			_boardData = new ArrayList<Map<String, String>>();
		return _boardData;
	}

	/**
	 * Returns a time in whole seconds since the epoch; a value of 0 means unset, so the first call
	 * records the current second.
	 */
	public long getActivityTimeCheck()
	{
		if (_activityTimeCheck==0)
		{
			_activityTimeCheck = System.currentTimeMillis() / 1000L;
		}
		return _activityTimeCheck;
	}
	
	public void setActivityTimeCheck()
	{
		_activityTimeCheck = System.currentTimeMillis() / 1000L;
	}
	
	public int getActivityCheck()
	{
		return _activityCheck;
	}
	
	public void setActivityCheck(int value)
	{
		_activityCheck = value;
	}	
}
