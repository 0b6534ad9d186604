/*
 * Shows a challenge leaderboard as a scrolling list, with a bottom bar that switches between
 * individual, team and daily boards or leaves for the map screen. onCreate reads the intent
 * extras, works out the first board and calls LoadLeaderboard, which builds a request string and
 * starts GetDownloadThread. The task reuses one of three leaderboard strings cached on the CyneLor
 * application object, or downloads a fresh one through HttpHelper, then posts renderChart to the
 * UI thread. renderChart parses the XML rows into LeaderboardData for the list and writes the text
 * back into the cache slot for that board. _boardSelected is the shared state tying these
 * together, and it must be set before LoadLeaderboard runs because the task reads it when it
 * executes.
 */
package com.CyneLor.www;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LeaderboardActivity extends AppCompatActivity {
    /**
     * Board code: "0" individual, "1" team, "2" daily; it picks both the request flags in
     * LoadLeaderboard and the cache slot used by the task and renderChart, and "3" is only ever
     * sent to the map screen.
     */
    private String _boardSelected = "";
    private String _challengeId = "";
    private String _activityId = "";
    /**
     * Starts as "True" but is replaced by the ShowTeam extra whenever extras exist;
     * LoadLeaderboard sends "false" in its place for the individual board.
     */
    private String _showTeam = "True";
    private String _showAll = "";
    private boolean _isBack;
    private String _selfSelect = "";
    private String _isAnon = "";
    private String _teamId = "";
    private String _groupId = "";
    private String _isAscending = "";
    private String _isRounding = "";
    private String _sumTeamData ="";
    private String _date = "";
    private String _mainLeaderboard = "";
    private JsonArray _boardArray;
    private TableLayout mTableLayout;
    private ArrayList<String> _totals;
    private int _pos;
    private AdView mAdView;
    private String _isMap = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme_Dialog); // added to apply theme to activity

        // Tier 0 gets the layout that holds the ad view, which renderChart fills once a board with
        // rows has loaded.
        if(this.getIntent()!= null) {
            CyneLor cyneLor = ((CyneLor) getApplicationContext());
            if (cyneLor.getTier() == 0)
                setContentView(R.layout.activity_leaderboard_ads);
            else
                setContentView(R.layout.activity_leaderboard);

            Intent myIntent = getIntent(); // gets the previously created intent
            _isBack = false;

            // When extras exist, every string field is replaced by its extra, which is null for a
            // missing key; BoardSelected, MainLeaderboard, SelfSelect, IsMap and ChallengeId must
            // therefore be supplied, even as empty strings, since equals is called on them below.
            Bundle extras = myIntent.getExtras();
            if (extras != null) {
                _challengeId = extras.getString("ChallengeId");
                _activityId = extras.getString("ActivityId");
                _showTeam = extras.getString("ShowTeam");
                _showAll = extras.getString("ShowAll");
                _selfSelect = extras.getString("SelfSelect");
                _isAnon = extras.getString("IsAnon");
                _teamId = extras.getString("TeamId");
                _groupId = extras.getString("GroupId");
                _isAscending = extras.getString("IsAscending");
                _isRounding = extras.getString("IsRounding");
                _sumTeamData = extras.getString("SumTeamData");
                _date = extras.getString("Date");
                _mainLeaderboard = extras.getString("MainLeaderboard");
                _isMap = extras.getString("IsMap");
                _boardSelected = extras.getString("BoardSelected");
                _isBack = extras.getBoolean("IsBack");
            }


            BottomNavigationView bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation);
            resetTabbar();
            // An empty BoardSelected means the board is derived: MainLeaderboard "0" gives
            // individual when SelfSelect is "-1" and team otherwise, "1" gives individual, "2"
            // gives daily. Any other value leaves it empty, so no tab is preselected. Example:
            // MainLeaderboard "0" with SelfSelect "-1" yields "0", which selects the individual
            // tab.
            if (_boardSelected.equals(""))
            {
                if (_mainLeaderboard.equals("0"))
                {
                    if (_selfSelect.equals("-1"))
                    {
                        _boardSelected = "0";
                    }
                    else
                    {
                        _boardSelected = "1";
                    }
                }
                else if (_mainLeaderboard.equals("1"))
                {
                    _boardSelected = "0";
                }
                else if (_mainLeaderboard.equals("2"))
                {
                    _boardSelected = "2";
                }
            }
            // The selection is made before the listener is attached below, so it does not fire a
            // load; the only initial load is the explicit call after this block.
            if (_boardSelected.equals("0"))
            {
                bottomNavigationView.setSelectedItemId(R.id.action_individual);
            }
            else if (_boardSelected.equals("1"))
            {
                bottomNavigationView.setSelectedItemId(R.id.action_team);
            }
            else if (_boardSelected.equals("2"))
            {
                bottomNavigationView.setSelectedItemId(R.id.action_daily);
            }
            // The back button only shows when the caller passed IsBack true; it defaults to false.
            if (!_isBack)
            {
                ImageButton backbutton = (ImageButton)findViewById(R.id.back);
                backbutton.setVisibility(View.GONE);
            }

            cyneLor.setIsTeam("True"); // set team to true
            LoadLeaderboard(cyneLor.getIsTeam(), false); // load data from host
            bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {

                    switch (item.getItemId()) {
                        // Forwards the current settings to the map screen, with ActivityId "0",
                        // Date "" and BoardSelected "3", and finishes this activity before
                        // starting it.
                        case R.id.action_map:
                            Intent nextIntent = new Intent(getApplicationContext(), MapActivity.class);
                            nextIntent.putExtra("ChallengeId", _challengeId);
                            nextIntent.putExtra("ActivityId", "0");
                            nextIntent.putExtra("ShowTeam", "true");
                            nextIntent.putExtra("ShowAll", _showAll);
                            nextIntent.putExtra("SelfSelect", _selfSelect);
                            nextIntent.putExtra("IsAnon", _isAnon);
                            nextIntent.putExtra("TeamId", _teamId);
                            nextIntent.putExtra("GroupId", _groupId);
                            nextIntent.putExtra("IsAscending", _isAscending);
                            nextIntent.putExtra("IsRounding", _isRounding);
                            nextIntent.putExtra("SumTeamData", _sumTeamData);
                            nextIntent.putExtra("Date", "");
                            nextIntent.putExtra("MainLeaderboard", _mainLeaderboard);
                            nextIntent.putExtra("IsMap", _isMap);
                            nextIntent.putExtra("BoardSelected", "3");

                            finish();
                            startActivity(nextIntent);
                            break;
                        case R.id.action_individual:
                            CyneLor cyneLor = ((CyneLor) getApplicationContext());
                            cyneLor.setIsTeam("False");
                            _boardSelected = "0";
                            LoadLeaderboard(cyneLor.getIsTeam(), false); // load data from host for leaderboard
                            break;
                        case R.id.action_team:
                            CyneLor cyneLor2 = ((CyneLor) getApplicationContext());
                            cyneLor2.setIsTeam("True");
                            _boardSelected = "1";
                            LoadLeaderboard(cyneLor2.getIsTeam(), false); // load data from host for leaderboard
                            break;
                        // The daily board keeps whatever team flag is already on CyneLor instead
                        // of setting one.
                        case R.id.action_daily:
                            CyneLor cyneLorB = ((CyneLor) getApplicationContext());
                            _boardSelected = "2";
                            LoadLeaderboard(cyneLorB.getIsTeam(), true); // load data from host for leaderboard
                            break;
                    }
                    // Returning true marks the tapped item as selected.
                    return true;
                }

            });
        }

    }

    /**
     * Returns RESULT_OK with data "back", while close returns RESULT_CANCELED with "close", so the
     * caller can tell the two exits apart.
     */
    public void back(View view)
    {
        Intent i = new Intent();
        i.setData(Uri.parse("back"));
        setResult(RESULT_OK, i);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void close(View view)
    {
        Intent i = new Intent();
        i.setData(Uri.parse("close"));
        setResult(RESULT_CANCELED, i);
        finish();
    }

    /**
     * Assumes the menu has at least four items. Item 3 is hidden only when IsMap is "0" and stays
     * visible for "1" or any other value; item 0 is hidden when SelfSelect is "-1".
     */
    private void resetTabbar()
    {
        BottomNavigationView bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        Menu nav_Menu = bottomNavigationView.getMenu();
        nav_Menu.getItem(0).setVisible(true);
        nav_Menu.getItem(1).setVisible(true);
        nav_Menu.getItem(2).setVisible(true);
        nav_Menu.getItem(3).setVisible(true);
        if (_isMap.equals("1"))
        {
            nav_Menu.getItem(3).setVisible(true);
        }
        else if (_isMap.equals("0"))
        {
            nav_Menu.getItem(3).setVisible(false);
        }
        if (_selfSelect.equals("-1"))
        {
            nav_Menu.getItem(0).setVisible(false);
        }
        else
        {
            nav_Menu.getItem(0).setVisible(true);
        }
    }

    /**
     * Does nothing when there is no challenge id. It works on local copies of team, showAll and
     * showTeam, so the board-specific overrides never leak into the fields or into later loads.
     */
    private void LoadLeaderboard(String key, boolean isDailyLoad) {
        CyneLor cyneLor = ((CyneLor)getApplicationContext());
        String team = _teamId;
        String showAll = _showAll;
        String showTeam = _showTeam;
        int actId = 0;

        if (!_challengeId.equals(""))
        {
            // Individual board: the team flag is forced off, and self-select "-1" also sends team
            // "-1". Daily board with self-select "-1": showall becomes "1" and team "-1".
            if (_boardSelected.equals("0")) {
                if (_selfSelect.equals("-1"))
                    team = "-1";
                showTeam = "false" ;
            }
            else if (_boardSelected.equals("2")) {
                if (_selfSelect.equals("-1")) {
                    showAll = "1";
                    team = "-1";
                } // daily
            }
            Boolean isDaily = false;
            if (_boardSelected.equals("2"))
                isDaily = true;
            // Example: challenge "12" on the individual board with SelfSelect "-1" gives
            // "action=getLeaderboardChallenge&challenge=12&showteam=false&...&team=-1&...". Only
            // the daily board appends a date, and the task uses that to detect a daily request.
            String params = "action=getLeaderboardChallenge&challenge=" + _challengeId + "&showteam=" + showTeam + "&showall=" + showAll +"&anon=" + _isAnon + "&team=" + team + "&group=" + _groupId + "&asc=" + _isAscending + "&round=" + _isRounding + "&activity=" + _activityId + "&sumteamdata=" + _sumTeamData;
            if (isDaily)
            {
                params = params +"&date=" + cyneLor.getDate();
            }
            // The authorization from CyneLor follows the query after a "~~" separator.
            params = params + "~~" + cyneLor.getAuthorization();
            // The cache key is the challenge id when it is numeric and non-zero, otherwise the
            // activity id when numeric, otherwise 0. Example: ChallengeId "0" with ActivityId "7"
            // gives 7.
            if (isInteger(_challengeId))
            {
                actId = Integer.parseInt(_challengeId);
            }
            if (actId == 0 && isInteger(_activityId))
                actId = Integer.parseInt(_activityId);

            new LeaderboardActivity.GetDownloadThread(this, actId).execute(params); // background service call
        }
    }



    /**
     * Accepts only values Integer.valueOf can parse. Null, blank, decimal or out-of-range text
     * such as "3000000000" all return false.
     */
    public boolean isInteger(String input)  {
        try {
            Integer.valueOf(input);
            return true;
        }
        catch(NumberFormatException e) {
            return false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Records that the app is in the background and saves its state details; onResume clears
        // the flag the same way.
        CyneLor cyneLor = ((CyneLor)getApplicationContext());
        cyneLor.setInBackground(true);
        cyneLor.setStateDetails();
    }

    @Override
    public void onResume() {
        super.onResume();

        CyneLor cyneLor = ((CyneLor)getApplicationContext());
        cyneLor.setInBackground(false);
        cyneLor.setStateDetails();

    }

    /**
     * Brings MainActivity forward with CLEAR_TOP, which removes activities above an existing
     * instance, then lets the default handling finish this one.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        super.onBackPressed();
    }

    // The download thread
    private class GetDownloadThread extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;
        private Activity activity;
        private Context context;
        /**
         * Id computed by LoadLeaderboard, compared with the one CyneLor last stored to decide
         * whether the caches are stale.
         */
        private int actId;

        @Override
        protected String doInBackground(String... params) {
            String key = params[0];
            CyneLor cyneLor = ((CyneLor)getApplicationContext());

            Boolean isDaily = false;
            // Only daily requests carry "&date=", so this is how the task knows the request is for
            // the daily board.
            isDaily = key.contains("&date=");

            Time now = new Time();
            now.setToNow();
            long t = now.toMillis(true) - cyneLor.getLeaderCheck().toMillis(true);

            // Whole minutes since the last check, using integer division: 59,999 ms gives 0 and
            // the cache is kept, while 60,000 ms gives 1.
            long isLong = t / 1000/ 60;

            // Drop the cached leaderboards once a minute has passed or the activity changed
            if (isLong > 0 || actId != cyneLor.getActivityId())
            {
                cyneLor.setLeaderCheck();
                cyneLor.setActivityId(actId);

                cyneLor.setLeaderboard("");
                cyneLor.setLeaderboardAlt("");
                cyneLor.setLeaderboardAltDaily("");
            }

            String returnValue = "";

            // Downloads only when the cache slot for the current board is empty: Leaderboard for
            // individual, LeaderboardAlt for team, LeaderboardAltDaily for daily. Otherwise the
            // cached text is rendered without a request.
            if ((cyneLor.getLeaderboardAlt().equals("") && _boardSelected.equals("1") && !isDaily) || (cyneLor.getLeaderboard().equals("") && _boardSelected.equals("0") && !isDaily) || (cyneLor.getLeaderboardAltDaily().equals("") && isDaily)) {
                HttpHelper http = new HttpHelper();

                returnValue = http.DownloadText(key, true);
            }
            else
            {
                if (isDaily)
                    returnValue = cyneLor.getLeaderboardAltDaily();
                else if (_boardSelected.equals("1"))
                    returnValue = cyneLor.getLeaderboardAlt();
                else
                    returnValue = cyneLor.getLeaderboard();
            }

            // Views can only be touched on the UI thread, so rendering is posted there. The task
            // returns "1", or "" when no board came back, so a failed download is reported.
            setChart(returnValue, isDaily); // set the leaderboard chart
            return returnValue.equals("") ? "" : "1";
        }

        private void setChart(final String returnValue, final Boolean isDaily) {
            runOnUiThread(new Runnable() {
                public void run() {

                    renderChart(returnValue, isDaily);
                }
            });

        }

        /**
         * Runs on the thread calling execute, which is the UI thread, so the progress dialog is
         * created there.
         */
        public GetDownloadThread(Activity activity, int id) {
            this.activity = activity;
            context = activity;
            actId = id;
            dialog = new ProgressDialog(context);
        }

        /** Shows a progress dialog while the leaderboard loads. */
        protected void onPreExecute() {
            dialog.setMessage("Loading and rendering leaderboard. Depending on the size and complexity of the challenge, this may take a while...");
            dialog.show();
        }

        /** Reports a failed download and closes the progress dialog. */
        protected void onPostExecute(final String success) {

            // An empty result shows the connection alert, and the progress dialog is dismissed in
            // every case.
            if (success != null) {
                if (success.equals("")) {
                    errorAlert();
                }
                else {
                    Integer.parseInt(success);
                }
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    private void errorAlert()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(LeaderboardActivity.this);
        AlertDialog alertDialog = builder.create();
        alertDialog.setTitle("Alert");
        alertDialog.setMessage("Connection failed. Please check your settings and connection and try again. If this happens repeatedly, please try logging out of the app and then back in.");
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * Rows come from "Table" elements, or from "Table1" when the response contains that tag. Each
     * row's rank is its index plus one. Returns the number of rows built, which is 0 when the
     * response is empty.
     */
    private int renderChart(final String returnValue, final Boolean isDaily)
    {
        Double maxValue = 0.0;
        CyneLor cyneLor = ((CyneLor)getApplicationContext());
        ArrayList<LeaderboardData> leaderboardData = new ArrayList<LeaderboardData>();
        int findPos = 0;
        int pos2 = 0;
        try
        {
            if (!returnValue.equals("")) {
                Document doc = XMLHelper.getDomElement(returnValue);
                String tableId = "Table";
                if (returnValue.contains("<Table1>"))
                    tableId = "Table1";
                NodeList nl = doc.getElementsByTagName(tableId);
                // looping through all tags

                for (int i = 0; i < nl.getLength(); i++) {
                    Element e = (Element) nl.item(i);
                    String memberId = XMLHelper.getValue(e, "MemberId");
                    String name = XMLHelper.getValue(e, "Name");
                    String points = XMLHelper.getValue(e, "Points");
                    String isTeam = XMLHelper.getValue(e, "IsTeam");
                    String isPicture = XMLHelper.getValue(e, "IsPicture");
                    // pos2 marks each row's place relative to the viewer's own row. With no match,
                    // rows carry "0". The matching row carries "1", and every later row carries
                    // "2". A second match would carry "3" and be followed by "4".
                    int nextPos = pos2;
                    if (isTeam.equals("0"))
                    {
                        // A non-numeric MemberId on an individual row throws here, and the outer
                        // catch then skips setting the adapter and updating the cache.
                        if (Integer.parseInt(memberId) == cyneLor.getMemberID())
                        {
                            findPos = i;
                            pos2 = pos2 + 1;
                            nextPos = pos2 + 1;
                        }
                    }
                    else if (isTeam.equals("1"))
                    {
                        // A team row matches when its id equals the TeamId extra.
                        if (memberId.equals(_teamId))
                        {
                            findPos = i;
                            pos2 = pos2 + 1;
                            nextPos = pos2 + 1;
                        }
                    }
                    String fileName = "";
                    if (isTeam.equals("1")) {
                        fileName = getFileName(memberId, "t");
                    }
                    else
                    {
                        fileName = getFileName(memberId, "");
                    }

                    // Names longer than 25 characters are cut to their first 24; a 30-character
                    // name keeps 24.
                    if (name.length() > 25)
                    {
                        name = name.substring(0, 24);
                    }

                    LeaderboardData data = new LeaderboardData(name, String.valueOf(i + 1), points, "", fileName, "0", String.valueOf(pos2), isTeam, isPicture);
                    leaderboardData.add(data);
                    pos2 = nextPos;
                }
                if (leaderboardData.size() > 0)
                {
                    // Scale value for the adapter: the first row's Total, or the last row's when
                    // the board is ascending. A non-numeric Total throws into the catch below.
                    maxValue = Double.valueOf(leaderboardData.get(0).Total);
                    if (_isAscending.equals("1"))
                        maxValue = Double.valueOf(leaderboardData.get(leaderboardData.size()-1).Total);
                    // Ads are requested only for tier 0, and only once a board has rows.
                    if (cyneLor.getTier() == 0) {
                        mAdView = findViewById(R.id.adView);
                        AdRequest adRequest = new AdRequest.Builder()
                                .build();
                        mAdView.loadAd(adRequest);
                    }
                }
                else
                {
                    maxValue = 0.0;
                }
            }

            ListView list = (ListView)findViewById(R.id.list);
            list.setAdapter(new LeaderboardAdapter(LeaderboardActivity.this, leaderboardData, maxValue, _isRounding));

            // Scrolls to the viewer's row; row 0 is already in view, so it needs no scroll.
            if (findPos > 0) {
                list.setSelection(findPos);
            }
            // The rendered text, including text that was already cached, is written back to the
            // slot for this board, which keeps the next load within the minute offline.
            if (isDaily)
                cyneLor.setLeaderboardAltDaily(returnValue);
            else if (_boardSelected.equals("1"))
                cyneLor.setLeaderboardAlt(returnValue);
            else
                cyneLor.setLeaderboard(returnValue);
        }
        catch (Exception ex)
        {
            String message = ex.getMessage();
            // Only an exception with exactly this message produces the no-data toast; any other
            // exception is dropped without notice.
            if ("Can't have a viewTypeCount < 1".equals(message))
            {
                showToast("No data available for this leaderboard", 2000);
            }
        }

        return leaderboardData.size();

    }

    /**
     * Always shown with Toast.LENGTH_SHORT, and any exception from creating or showing the toast
     * is ignored.
     */
    private void showToast(String notification, long milli) {
        final String s = notification;
        try {
            Toast toast = Toast.makeText(LeaderboardActivity.this,
                    s,
                    Toast.LENGTH_SHORT);
            toast.show();

        } catch (Exception ex) {
        }
    }

    /**
     * Teams get a "t" suffix: a team id gives hash plus "t.jpg", and a member id gives hash plus
     * ".jpg".
     */
    private static String getFileName(String memberId, String member)
    {
        // Picture file name is the hash of the id
        String folderNumber = Shared.getMD5(memberId + "12cr06");
        return folderNumber + member + ".jpg";
    }
}
