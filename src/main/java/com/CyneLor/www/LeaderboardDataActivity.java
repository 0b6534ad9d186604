/*
 * Shows a challenge or activity leaderboard as a stacked horizontal bar chart, with one bar per
 * participant and one colored segment per activity. onCreate reads the routing extras, picks a
 * layout, clears the four cached boards in the CyneLor application object and calls
 * LoadLeaderboard. LoadLeaderboard builds the request string and starts GetDownloadThread. Its
 * doInBackground downloads the JSON, or reuses the cached copy for the current team/daily board,
 * and passes it to renderChart, which fills data, _xaxis, _totals, _boardArray and _pos.
 * onPostExecute then runs buildChart on the UI thread with the row count, so buildChart depends on
 * a renderChart that has just succeeded. Bottom-navigation taps switch between boards or open
 * MapActivity, and resetTabbar hides the tab of the board being shown.
 */
package com.CyneLor.www;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity registers itself as the chart's gesture listener in buildChart; of these callbacks
 * only onChartScale does any work.
 */
public class LeaderboardDataActivity extends AppCompatActivity implements OnChartGestureListener, OnChartValueSelectedListener {

    /**
     * Built by renderChart on the background thread and handed to the chart by buildChart; each
     * reload replaces it.
     */
    private BarData data;
    private String _challengeId;
    /**
     * "true" selects the challenge title and makes back navigation go to ListActivity; any other
     * value selects the activity title and SetActivity.
     */
    private String _isSummary;
    private Activity currentActivity;
    /**
     * Forwarded unchanged as showall in the request and to MapActivity; when teams are in use, "0"
     * makes the individual tab send showsingle=True.
     */
    private String _showAll;
    /**
     * Whole parsed response; buildChart reads the optional fourth element for milestone lines.
     */
    private JsonArray _boardArray;
    /**
     * One Total string per series row, in chart order; buildChart uses its size as the label count
     * and as the test for an empty board.
     */
    private ArrayList<String> _totals;
    /**
     * "True" or "False", derived from _boardSelected in LoadLeaderboard; doInBackground and
     * renderChart use it to pick the cache slot.
     */
    private String _showTeam;
    /**
     * Only carries the label formatter built in renderChart; buildChart copies that formatter onto
     * the chart's own X axis.
     */
    private XAxis _xaxis;
    /**
     * Series index of the current user's row, or the last index when no row is flagged; buildChart
     * turns it into a scroll offset.
     */
    private int _pos;
    private AdView mAdView;
    /**
     * Sent as showsingle; every tab tap resets it to "False" before the individual tab may set it
     * to "True".
     */
    private String _showSingle = "False";
    /**
     * "-1" hides menu item 1 in resetTabbar and, when _mainLeaderboard is "0", makes board "0" the
     * default.
     */
    private String _selfSelect;
    /**
     * "1" shows and "0" hides menu item 3; any other value leaves it visible.
     */
    private String _isMap;
    /**
     * Read only when _boardSelected is empty, to choose the first board: "0", "1" or "2".
     */
    private String _mainLeaderboard;
    /**
     * resetTabbar hides the menu item whose index equals this value; "2" also makes
     * LoadLeaderboard add the date and treat the load as daily.
     */
    private String _boardSelected;

    /**
     * Ties the axis label and bar value text size to the scaleY it receives, 10 times the factor
     * and clamped to 10..30.
     */
    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
        HorizontalBarChart barChart = (HorizontalBarChart) findViewById(R.id.chartView);
        // For example scaleY 1.5 gives 15, scaleY 0.8 gives 8 which becomes 10, and scaleY 4 gives
        // 40 which becomes 30.
        float textSize = 10 * scaleY;
        if (textSize < 10) {
            textSize = 10;
        }
        if (textSize > 30) {
            textSize = 30;
        }
        barChart.getXAxis().setTextSize(textSize);
        barChart.getData().setValueTextSize(textSize);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Only extras that are present overwrite the fields; _isSummary, _isMap, _selfSelect,
        // _boardSelected, _mainLeaderboard and _challengeId must all be supplied, because later
        // code calls equals on each of them.
        if (getIntent() != null) {
            Bundle extras = (getIntent()).getExtras();

            if (extras != null && extras.getString("Key") != null) {
                String id = extras.getString("Key");
                _challengeId = id;
            }
            if (extras != null && extras.getString("IsSummary") != null) {
                String id = extras.getString("IsSummary");
                _isSummary = id;
            }
            if (extras != null && extras.getString("ShowAll") != null) {
                String showall = extras.getString("ShowAll");
                _showAll = showall;
            }
            if (extras != null && extras.getString("SelfSelect") != null) {
                _selfSelect = extras.getString("SelfSelect");
            }
            if (extras != null && extras.getString("IsMap") != null) {
                _isMap = extras.getString("IsMap");
            }
            if (extras != null && extras.getString("MainLeaderboard") != null) {
                _mainLeaderboard = extras.getString("MainLeaderboard");
            }
            if (extras != null && extras.getString("BoardSelected") != null) {
                _boardSelected = extras.getString("BoardSelected");
            }
        }
        currentActivity = this;
        CyneLor globalVariable = (CyneLor) getApplicationContext();

        // Tier 0 loads the ad layout and requests a banner; every other tier uses the plain
        // layout. Both layouts have to provide the chart, name, logo and bottom_navigation views
        // that later code looks up.
        int tier = globalVariable.getTier();
        if (tier == 0) {
            //Ad Version
            setContentView(R.layout.activity_leaderboard_data_ads);
            mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            setContentView(R.layout.activity_leaderboard_data);
        }

        // The custom title view supplies the R.id.name text view that LoadLeaderboard fills with
        // the board title.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.window_title_back);
        actionBar.setDisplayHomeAsUpEnabled(true);

        //Get logo, if available
        ImageView iv;
        // The logo is refreshed when either logo flag is 1, keyed by the group id.
        if (globalVariable.getIsLogo() == 1 || globalVariable.getIsMobileLogo() == 1)
        {
            iv = (ImageView)findViewById(R.id.logo);
            globalVariable.RefreshLogo(String.valueOf(globalVariable.getGroupId()), iv);

        }
        final BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        // When _boardSelected is still empty no board tab is hidden here; onPostExecute calls
        // resetTabbar again after LoadLeaderboard has chosen the board.
        resetTabbar();
        // The team flag starts as "True"; the request and its cache slot follow the board that
        // LoadLeaderboard picks.
        globalVariable.setIsTeam("True");
        // The cache slots are shared with LeaderboardActivity's XML boards and carry no activity,
        // so this screen starts them empty, and its JSON makes LeaderboardActivity reload.
        globalVariable.setLeaderboard("");
        globalVariable.setLeaderboardAlt("");
        globalVariable.setLeaderboardDaily("");
        globalVariable.setLeaderboardAltDaily("");
        globalVariable.setActivityId(0);
        // The load is asynchronous, so the chart only appears after onCreate returns, once
        // GetDownloadThread finishes.
        LoadLeaderboard(globalVariable.getIsTeam(),false);
        navigation.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        // Each board tab stores its board number, recomputes tab visibility and reloads; the map
        // tab opens a new activity instead.
        navigation.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    public boolean onNavigationItemSelected(MenuItem item) {
                        _showSingle = "False";
                        switch (item.getItemId()) {
                            case R.id.action_team:

                                CyneLor globalVariable = (CyneLor) getApplicationContext();
                                globalVariable.setIsTeam("True");
                                _boardSelected = "1";
                                resetTabbar();
                                LoadLeaderboard(globalVariable.getIsTeam(),false);
                                break;
                            case R.id.action_individual:

                                globalVariable = (CyneLor) getApplicationContext();
                                globalVariable.setIsTeam("False");
                                if (globalVariable.getUsesTeams().equals("False"))
                                {
                                    Menu menusSingle = navigation.getMenu();
                                    menusSingle.getItem(0).setVisible(false);
                                    menusSingle.getItem(2).setVisible(true);
                                }
                                else
                                {
                                    // With teams in use, _showAll "0" makes the individual request
                                    // send showsingle=True; a later tap on any tab resets it.
                                    if (_showAll.equals("0")) {
                                        _showSingle = "True";
                                    }
                                }
                                _boardSelected = "0";
                                resetTabbar();
                                LoadLeaderboard(globalVariable.getIsTeam(),false);
                                break;
                            case R.id.action_daily:
                                globalVariable = (CyneLor) getApplicationContext();
                                if (globalVariable.getUsesTeams().equals("False"))
                                {
                                    Menu menus = navigation.getMenu();
                                    menus.getItem(0).setVisible(true);
                                    menus.getItem(2).setVisible(false);
                                }
                                _boardSelected = "2";
                                resetTabbar();
                                // The true passed here does not decide the request;
                                // LoadLeaderboard makes the load daily because _boardSelected is
                                // now "2".
                                LoadLeaderboard(globalVariable.getIsTeam(), true);
                                break;
                            case R.id.action_map:
                                Intent mapIntent = new Intent(getApplicationContext(), MapActivity.class);
                                String showSum = "true";
                                CyneLor cr = (CyneLor) getApplicationContext();
                                // The summary map comes from the application's summary list at the
                                // current challenge position, and its fields feed the map screen's
                                // extras.
                                Map<String, String> summary = cr.getSummaryData().get((int) cr.getChallengePos());
                                mapIntent.putExtra("ChallengeId", summary.get("SummaryID"));
                                mapIntent.putExtra("ActivityId", "0");
                                mapIntent.putExtra("ShowTeam", "true");
                                mapIntent.putExtra("IsAnon", summary.get("IsAnonymous"));
                                mapIntent.putExtra("TeamId", cr.getTeamId());
                                mapIntent.putExtra("GroupId", summary.get("GroupId"));
                                mapIntent.putExtra("IsAscending", summary.get("IsAscending"));
                                mapIntent.putExtra("IsRounding", summary.get("IsRounding"));
                                mapIntent.putExtra("SumTeamData", summary.get("SumTeamData"));
                                mapIntent.putExtra("Date", "");
                                mapIntent.putExtra("IsSummary", showSum);
                                // This screen's own routing extras go through unchanged, while
                                // BoardSelected is fixed to "3".
                                mapIntent.putExtra("ShowAll", _showAll);
                                mapIntent.putExtra("SelfSelect", _selfSelect);
                                mapIntent.putExtra("IsMap", _isMap);
                                mapIntent.putExtra("MainLeaderboard", _mainLeaderboard);
                                mapIntent.putExtra("BoardSelected", "3");
                                startActivity(mapIntent);
                                break;

                        }
                        return true;
                    }
                });

        setColors();
    }
    @Override
    public void onBackPressed() {
        Intent myIntent;
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target forward and finishes
        // the activities above it, and the super call then finishes this screen.
        if (_isSummary.equals("true")) {
            myIntent = new Intent(this, ListActivity.class);
        } else {
            myIntent = new Intent(this, SetActivity.class);
        }
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(myIntent);
        super.onBackPressed();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate takes the same route as the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //region Routines
    private void resetTabbar() {
        final BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        Menu menus = navigation.getMenu();
        menus.getItem(0).setVisible(true);
        menus.getItem(1).setVisible(true);
        menus.getItem(2).setVisible(true);
        menus.getItem(3).setVisible(true);
        if (_isMap.equals("1")) {
            menus.getItem(3).setVisible(true);
        } else if (_isMap.equals("0")) {
            menus.getItem(3).setVisible(false);
        }
        if (_selfSelect.equals("-1")) {
            menus.getItem(1).setVisible(false);
        } else {
            menus.getItem(1).setVisible(true);
        }
        if (_boardSelected.equals("0"))
        {
            menus.getItem(0).setVisible(false);
        }
        else if (_boardSelected.equals("1"))
        {
            menus.getItem(1).setVisible(false);
        }
        else if (_boardSelected.equals("2"))
        {
            menus.getItem(2).setVisible(false);
        }
        else if (_boardSelected.equals("3"))
        {
            menus.getItem(3).setVisible(false);
        }
    }
    /**
     * The header color is stored as six hex digits without '#'; an empty value falls back to
     * "cddeee".
     */
    private void setColors()
    {
        CyneLor globalVariable = (CyneLor) getApplicationContext();
        String backColor = globalVariable.getHeaderBackColor();
        if (backColor.equals("")) {
            backColor = "cddeee";
        }
        // The "#66" prefix makes an #AARRGGBB string with alpha 0x66, so "cddeee" becomes
        // "#66cddeee". A stored value that does not make a valid color causes Color.parseColor to
        // throw.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#66" + backColor)));

        BottomNavigationView navigation = ((BottomNavigationView) findViewById(R.id.bottom_navigation));
        navigation.setBackground(new ColorDrawable(Color.parseColor("#66" + backColor)));
    }
    /**
     * Margins are in pixels and are applied only when the view's layout params support margins;
     * otherwise nothing changes.
     */
    public static void setMargins (View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }
    /**
     * The showTeam argument is replaced by the application's team flag below, and the daily choice
     * comes from _boardSelected rather than from showDaily.
     */
    private void LoadLeaderboard(String showTeam, boolean showDaily)
    {
        CyneLor globalVariable = (CyneLor) getApplicationContext();

        // Default board: main "0" gives "0" when _selfSelect is "-1", else "1"; main "1" gives
        // "0"; main "2" gives "2". Any other main value leaves it empty, which later counts as a
        // team board.
        if (_boardSelected.equals("")) {
            if (_mainLeaderboard.equals("0")) {
                if (_selfSelect.equals("-1")) {
                    _boardSelected = "0";
                } else {
                    _boardSelected = "1";
                }
            } else if (_mainLeaderboard.equals("1")) {
                _boardSelected = "0";
            }
            else if (_mainLeaderboard.equals("2")) {
                _boardSelected = "2";
            }
        }

        String parms;
        TextView titleText = (TextView) findViewById(R.id.name);
        // Both branches take the same team flag; only the title text differs.
        if (_isSummary.equals("true")) {
            titleText.setText("Challenge Leaderboard");
            showTeam = globalVariable.getIsTeam();
        } else {
            titleText.setText("Activity Leaderboard");
            showTeam = globalVariable.getIsTeam();
        }
        // An empty challenge id starts no request, so no progress dialog appears and the chart
        // keeps its current state.
        if (!_challengeId.equals("")) {
            _showTeam = showTeam;
            // _showTeam follows the board, not the showTeam value. Board "0" is individual and
            // every other board counts as team, which decides the request and the cache
            // doInBackground reads.
            if ("0".equals(_boardSelected)) //False
            {
                _showTeam = "False";
            }
            else //True
            {
                _showTeam = "True";
            }
            boolean determineDaily = "2".equals(_boardSelected) ? true : false;
            // For example, with board "0":
            // action=getLeaderboardData&id=<member>&summary=true&challenge=<id>&showteam=False&showall=1&limit=false&showsingle=False,
            // then "~~" and the authorization value.
            parms = "action=getLeaderboardData&id=" + globalVariable.getMemberID() + "&summary=" + _isSummary + "&challenge=" + _challengeId + "&showteam=" + _showTeam + "&showall=" + _showAll + "&limit=false&showsingle=" + _showSingle;
            // doInBackground looks for "&date=" in this same string to detect a daily load, so the
            // date parameter and the daily cache slot always match.
            if (determineDaily) {
                parms = parms + "&date=" + globalVariable.getDate();
            }
            parms = parms + "~~" + globalVariable.getAuthorization();
            new GetDownloadThread(this).execute(parms);
        }
    }
    /**
     * Called from onPostExecute on the UI thread when doInBackground returns an empty string.
     */
    private void errorAlert()
    {
        AlertDialog alertDialog = new AlertDialog.Builder(currentActivity).create();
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
     * Runs on the background thread from doInBackground and only builds data, so it touches no
     * views. Returns the number of series rows, which buildChart receives as ind. Returns -1 when
     * the response cannot be parsed or read.
     */
    private int renderChart(String jsonResponse, boolean daily) {
        CyneLor globalVariable = (CyneLor) getApplicationContext();

        // Ends up as the number of series rows, or -1 after any failure; 0 means a board that
        // parsed but has no rows.
        int reps = 0;
        Map<String, String> activities = null;

        try {

            JsonObject obMetaData;
            JsonArray arr;
            JsonElement round;
            // The response is a JSON array: element 0 holds Activities, 1 holds Metadata, 2 holds
            // Series and an optional element 3 holds Milestones. Any parse failure here returns -1.
            try {
                arr = (JsonArray) new JsonParser().parse(jsonResponse);
                _boardArray = arr;
                obMetaData = arr.get(1).getAsJsonObject().get("Metadata").getAsJsonArray().get(0).getAsJsonObject();
                JsonElement usesteams = obMetaData.get("usesteams");
                round = obMetaData.get("round");
                // This overwrites the team flag with the challenge's usesteams value.
                globalVariable.setIsTeam(usesteams.toString().replace("\"", ""));
                // The uses-teams setting is stored only while it is still empty, so the first
                // response that sets it keeps its value.
                if (globalVariable.getUsesTeams().equals("")) {
                    globalVariable.setUsesTeams(usesteams.toString().replace("\"", ""));
                }
                 activities = new HashMap<String, String>();
                // Builds an Id-to-Name map of activities. toString gives the JSON text, so every
                // double quote is stripped from it, including any quote inside a name.
                for (JsonElement element : arr.get(0).getAsJsonObject().get("Activities").getAsJsonArray()) {
                    JsonObject content = element.getAsJsonObject();
                    JsonElement key = content.get("Id");
                    JsonElement val = content.get("Name");
                    activities.put(key.toString().replace("\"", ""), val.toString().replace("\"", ""));
                }

            } catch (Exception exJson) {
                exJson.toString();
                return -1;
            }

            reps = 0;
            ArrayList<String> labels = new ArrayList<>();
            _totals = new ArrayList<String>();
            int activitysize = activities.size();
            String[] activityNames = new String[activitysize];
            String name = "";
            float total = 0;
            float increase = 0;

            ArrayList<float[]>completeArray= new ArrayList<>();


            JsonArray series = arr.get(2).getAsJsonObject().get("Series").getAsJsonArray();
            _pos = series.size()-1;
            int currentrow = 0;
            String positionVal;
            // Rows are read from last to first, so chart index 0 holds the last series element and
            // index currentrow holds series index size-1-currentrow.
            for (int i = (series.size()-1); i >= 0; i--)
            {
                int innerRowCount = 0;
                JsonObject object = series.get(i).getAsJsonObject();
                JsonElement userrow = object.get("IsUser");
                String userrowStr = userrow.toString().replace("\"","");
                if (userrowStr.equals("True"))
                {
                    // Stores the user's series index. For 10 rows with the user at series index 2,
                    // this runs at currentrow 7 and gives 9 - 7 = 2.
                    _pos = _pos-currentrow;
                }
                JsonElement position = object.get("Position");
                JsonElement personsname = object.get("Name");
                positionVal = position.toString().replace("\"","");
                name = personsname.toString().replace("\"","");
                String n = "";
                // Names longer than 25 characters are cut to their first 24; the position text is
                // appended with no separator, and the user's row is prefixed with "--> ".
                if (name.length()>25)
                {
                    name = name.substring(0,24);
                    n = name+positionVal.toString();
                }
                else
                {
                    n = name+positionVal.toString();
                }
                if (userrow.toString().replace("\"","").equals("True"))
                {
                    n=("--> "+n);
                }
                labels.add(n);

                JsonElement totalName = object.get("Total");
                String totalString = totalName.toString().replace("\"","");
                _totals.add(totalString);

                // Only numeric keys count as activity segments, filled in the object's key order.
                // A non-numeric or negative value becomes 0. A key with no activity name, or more
                // numeric keys than activities, throws, and the outer catch returns -1.
                float[] myIntenisties = new float[activities.size()];
                for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                    String key = entry.getKey(), value = entry.getValue().toString().replace("\"","");
                    if ((key.matches(("\\d+(?:\\.\\d+)?")))) { //auto-detect numeric value
                        if ((value.matches(("\\d+(?:\\.\\d+)?")))) {
                            myIntenisties[innerRowCount] = Float.parseFloat(value); //add to the array
                        }
                        else
                        {
                            myIntenisties[innerRowCount] = 0;
                        }
                            String hold = activities.get(key);
                        if (hold.length() > 25) {
                            hold = hold.substring(0, 24);
                        }
                        // activityNames is rewritten for every row, so the last row read, series
                        // index 0, decides the stack labels.
                        activityNames[innerRowCount] = hold;
                        innerRowCount=innerRowCount+1;
                    }
                }

                completeArray.add(myIntenisties);

                currentrow=currentrow+1;
                reps = currentrow;
            }
            increase = 0;
            ArrayList<BarEntry> values = new ArrayList<>();
            // completeArray and _totals grow together, one entry per row, so index i is the same
            // row in both.
            for (int i = 0; i < _totals.size(); i++) {
                values.add(new BarEntry(i, completeArray.get(i)));
            }

            total=0;
            BarDataSet set;
            set = new BarDataSet(values, null);
            set.setValueTextSize(10f);
            set.setDrawIcons(false);
            int decimalplaces = 0;
            // round "1" shows whole numbers; any other value shows two decimals.
            if (round.toString().replace("\"","").equals("1"))
            {
                decimalplaces = 0;
            }
            else
            {
                decimalplaces = 2;
            }
            boolean drawwholestack = false;
            set.setValueFormatter(new MyStackedValueFormatter(drawwholestack, "", decimalplaces));
            // Several activities get one stack label each, a single activity names the whole data
            // set, and zero activities leave the label null.
            if (activitysize > 1)
            {
                set.setStackLabels(activityNames);
            }
            else if (activitysize > 0)
            {
                set.setLabel(activityNames[0]);
            }


            data = new BarData();
            data.addDataSet(set);

            _xaxis = new XAxis();
            _xaxis.setValueFormatter(new IAxisValueFormatter()
            {
                public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
                    float val = value;
                    // Values past the end are clamped to the last label, so with 10 labels an axis
                    // value of 10.0 shows label 9.
                    if (value >= labels.size()) {
                        val = labels.size() - 1;
                    }
                    return labels.get((int) (val));
                }
            });

            _xaxis.setAvoidFirstLastClipping(true);


            //Colors
            ArrayList<Integer> colors = new ArrayList();
            // Hues are spread evenly at full saturation and brightness, so segment j gets hue
            // (j+1)*360/n; for 3 activities that is 120, 240 and 360.
            float[] hsv = new float[]{0, 1.0f, 1.0f};
            for (int j = 0; j < activitysize; j++) {
                increase = 360 / (float)activitysize;
                total = total + increase;
                hsv[0] = total;
                colors.add(Color.HSVToColor(hsv));
            }
            set.setColors(colors);

            // The raw JSON is cached in the slot for this team/daily combination, and only after
            // parsing succeeded, so the next load of the same board skips the download.
            if (_showTeam.equals("True"))
            {
                if (daily)
                {
                    globalVariable.setLeaderboardDaily(jsonResponse);
                }
                else {
                    globalVariable.setLeaderboard(jsonResponse);
                }
            }
            else
            {
                if (daily)
                {
                    globalVariable.setLeaderboardAltDaily(jsonResponse);
                }
                else {
                    globalVariable.setLeaderboardAlt(jsonResponse);
                }
            }
        }
        catch(Exception j)
        {
            j.toString();
            reps = -1;
        }
        return reps;
    }
    /**
     * Runs on the UI thread from onPostExecute. It resets the chart's zoom, data and formatter
     * before setting up the new board, and any exception leaves the chart partly set up.
     */
    private void buildChart(int ind) {
        try {
            HorizontalBarChart mChart = (HorizontalBarChart) findViewById(R.id.chartView);
            mChart.fitScreen();
            mChart.getXAxis().setValueFormatter(null);
            mChart.notifyDataSetChanged();
            mChart.clear();
            mChart.invalidate();
            mChart.getAxisRight().setStartAtZero(false);
            mChart.getXAxis().setDrawGridLines(false);
            mChart.getXAxis().setGranularity(1);
            mChart.getXAxis().setGranularityEnabled(true);
            mChart.getXAxis().setValueFormatter(_xaxis.getValueFormatter());
            mChart.getXAxis().setLabelCount(_totals.size());
            mChart.getAxisRight().setEnabled(false);



            // removeAllLimitLines runs first so that a reload does not add milestone lines on top
            // of the old ones; each milestone Value must parse as a float.
            if (_boardArray.size() > 3) {
                //Milestones
                YAxis leftAxis = mChart.getAxisLeft();
                leftAxis.removeAllLimitLines();
                JsonObject obMilestone;
                for (JsonElement elementMilestone : _boardArray.get(3).getAsJsonObject().get("Milestones").getAsJsonArray()) {
                    obMilestone = elementMilestone.getAsJsonObject();
                    JsonElement value = obMilestone.get("Value");
                    String milestoneValue = value.toString().replace("\"", "");
                    LimitLine ll = new LimitLine(Float.parseFloat(milestoneValue));
                    leftAxis.addLimitLine(ll);
                }
            }


            // With no rows the chart gets no data and shows the no-data text; otherwise at most 20
            // rows are visible at once.
            if (_totals.size() > 0) {
                Legend l = mChart.getLegend();
                l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
                l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
                l.setOrientation(Legend.LegendOrientation.VERTICAL);
                l.setDrawInside(true);
                l.setMaxSizePercent(20f);
                l.setForm(Legend.LegendForm.SQUARE);
                l.setFormSize(8f);
                l.setXEntrySpace(4f);



                mChart.setData(data);



                mChart.setVisibleXRangeMaximum(20);

                Description describe = mChart.getDescription();
                describe.setEnabled(false);


                YAxis rightAxis = mChart.getAxisRight();
                rightAxis.setEnabled(false);
                mChart.setDrawBarShadow(false);
                mChart.setDrawValueAboveBar(true);


                XAxis xAxis = mChart.getXAxis();
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                xAxis.setDrawAxisLine(true);
                xAxis.setDrawGridLines(false);

                YAxis leftAxis = mChart.getAxisLeft();
                leftAxis.setDrawAxisLine(true);
                leftAxis.setDrawGridLines(true);
                leftAxis.setLabelCount(3);
                leftAxis.setAxisMinimum(0);



                // Scroll so that the current user's row is in view
                float percent = 1-((float)_pos/(float)ind);
                // ind is at least 1 in this branch because _totals is not empty, so the division
                // is defined. A _pos of 0 gives 1 and a _pos equal to ind gives 0.
                if (percent > 1)
                {
                    percent = 1;
                }
                else if (percent < 0)
                {
                    percent = 0;
                }

                float y = ind / 21.623f;

                ViewPortHandler vpHandler = mChart.getViewPortHandler();

                // For ind 40 and _pos 10, percent is 0.75 and y is about 1.85; on a 1000-pixel
                // chart that is about -1387, passed to centerViewPort.
                float translateY = vpHandler.getChartHeight() *percent *y * -1.0f;
                vpHandler.centerViewPort(new float[]{0,translateY}, mChart);


                mChart.setFitBars(true);
                mChart.animateY(2500);


            } else {
                mChart.setNoDataText("No Data Available");
            }

            // Set again on every build so that pinch zoom keeps resizing the text through
            // onChartScale.
            mChart.setOnChartGestureListener(this);

        }
        catch(Exception e)
        {
            e.toString();
        }
    }



    /**
     * Non-static inner task that reads and writes the activity's fields. The progress dialog is
     * shown before the work and dismissed afterwards, whatever the result.
     */
    private class GetDownloadThread extends AsyncTask<String, Void, String> {
        private Activity activity;
        private Context context;
        private ProgressDialog dialog;

        public GetDownloadThread(Activity _activity) {
            activity = _activity;
            context = _activity;
            this.dialog = new ProgressDialog(context);
        }


        protected void onPreExecute() {
            this.dialog.setMessage("Loading and rendering leaderboard. Depending on the size and complexity of the challenge, this may take a while...");
            this.dialog.show();
        }

        /**
         * doInBackground returns either "" or a row count, so an empty string shows the alert and
         * anything else builds the chart. resetTabbar runs last because LoadLeaderboard may only
         * now have chosen _boardSelected.
         */
        protected void onPostExecute(String success) {
            if (success != null) {
                if (!success.equals("")) {
                    int reps = Integer.parseInt(success);
                    buildChart(reps);
                } else {
                    errorAlert();
                }
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            resetTabbar();
        }

        @Override
        protected String doInBackground(String... urls) {
            String jsonresult = "";

            CyneLor globalVariable = (CyneLor) getApplicationContext();
            // The daily flag is taken from the request string; _showTeam was set on the UI thread
            // before execute.
            boolean dailySearch = (urls[0].contains("&date="));
            // Download only when no cached copy exists for this board
            if ((globalVariable.getLeaderboard().equals("") && _showTeam.equals("True") && dailySearch == false) || (globalVariable.getLeaderboardAlt().equals("") && _showTeam.equals("False") && dailySearch == false) || (globalVariable.getLeaderboardDaily().equals("") && _showTeam.equals("True") && dailySearch == true) || (globalVariable.getLeaderboardAltDaily().equals("") && _showTeam.equals("False") && dailySearch == true)) {
                jsonresult = new HttpHelper().DownloadText(urls[0], true);
            }
            else if (_showTeam.equals("True"))
            {
                if (dailySearch)
                {
                    jsonresult = globalVariable.getLeaderboardDaily();
                }
                else {
                    jsonresult = globalVariable.getLeaderboard();
                }
            }
            else {
                //alt
                if (dailySearch) {
                    //daily alt
                    jsonresult = globalVariable.getLeaderboardAltDaily();
                } else {
                    //alt
                    jsonresult = globalVariable.getLeaderboardAlt();
                }
            }
            int reps = renderChart(jsonresult, dailySearch);
            // A board that could not be read goes to the connection alert.
            return reps < 0 ? "" : Integer.toString(reps);
        }

    }


    /**
     * Downloads an image and scales it to the screen width with its aspect ratio kept; a 600x300
     * image on a 1080-pixel screen becomes 1080x540.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap scaledBitmap = null;
            try {
                InputStream in = new java.net.URL(urldisplay).openStream();
                scaledBitmap = BitmapFactory.decodeStream(in);
                int width = scaledBitmap.getWidth();
                int height = scaledBitmap.getHeight();
                //Measure screen width
                android.view.Display display = getWindowManager().getDefaultDisplay();
                int screenWidth = display.getWidth();  // deprecated
                float ratio = (float)screenWidth/width;
                int screenHeight = (int)(height * ratio);
                scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, screenWidth, screenHeight, true);
            } catch (Exception e) {
                // A failed download or decode returns null and clears the image; a failure after
                // decoding but before scaling returns the unscaled bitmap.
                e.toString();
            }
            return scaledBitmap;
        }

        protected void onPostExecute(Bitmap result)
        {
            bmImage.setImageBitmap(result);
        }
    }

    private void downloadImage(String url) {
        new DownloadImageTask((ImageView) findViewById(R.id.imageView1))
                .execute(url);
    }


    /**
     * Shows one number per stacked bar, the bar's total, on its last non-zero segment. It keeps
     * state between calls, so it relies on being called segment by segment and in order.
     */
    public class MyStackedValueFormatter implements IValueFormatter
    {
        private DecimalFormat mFormat;
        private BarEntry barEntryHold;
        private boolean mDrawWholeStack;
        private String mAppendix;
        private int Count;
        public MyStackedValueFormatter(boolean drawWholeStack, String appendix, int decimals) {
            this.mDrawWholeStack = drawWholeStack;
            this.mAppendix = appendix;

            // Builds the decimal part of the pattern: 2 decimals give "###,###,###,##0.00", so
            // 1234.56 prints "1,234.56", and 0 decimals print "1,235".
            StringBuffer b = new StringBuffer();
            for (int i = 0; i < decimals; i++) {
                if (i == 0)
                    b.append(".");
                b.append("0");
            }

            this.mFormat = new DecimalFormat("###,###,###,##0" + b.toString());
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {

            if (!mDrawWholeStack && entry instanceof BarEntry)
            {
                BarEntry barEntry = (BarEntry) entry;

                float[] vals = barEntry.getYVals();
                // A new bar entry restarts the segment counter.
                if (!barEntry.equals(barEntryHold))
                {
                    Count = 0;
                    barEntryHold = barEntry;
                }
                if (vals != null)
                {


                    // val becomes the sum of the segments after the current one, or stays 1 when
                    // the current segment is 0 or past the end.
                    float val = 1;
                    if (Count < vals.length  && vals[Count] != 0f)
                    {
                        //just check till here, the next values from here must have 0 values or alone
                        val = 0;
                        for (int i = Count+1; i < vals.length; i++)
                        {
                            val = val + vals[i];
                        }
                    }
                    // If later segments still hold values, this segment prints nothing. For vals
                    // {5,3,0}, the calls return "", "8" and then "" again, because clearing
                    // barEntryHold makes the third call start over.
                    if (Count != vals.length - 1  && val != 0f )
                    {
                        Count+=1;
                        return "";
                    }
                    else
                    {
                        barEntryHold = null;
                    }

                    return mFormat.format(barEntry.getY()) + mAppendix;
                }
            }
            return mFormat.format(value) + mAppendix;
        }
    }

    //Chart Touch Listener
    @Override
    public void onChartLongPressed(MotionEvent me) {

    }

    /**
     * This gesture callback and the ones below are left empty; only scaling, handled in
     * onChartScale, changes anything.
     */
    @Override
    public void onChartDoubleTapped(MotionEvent me) {

    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {

    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {

    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    /**
     * Bar selection and deselection trigger no action.
     */
    @Override
    public void onNothingSelected() {

    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }
    //endregion
}
