/*
 * Shows a challenge map in a WebView. The page is requested with a Basic Authorization header
 * built from the member id and password held by the CyneLor application object. Tier 0 gets a
 * layout with a banner ad. The bottom navigation passes the received extras, plus the chosen board
 * index, on to LeaderboardActivity and closes this screen. onPause and onResume report foreground
 * state to the application object.
 */
package com.CyneLor.www;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class MapActivity extends AppCompatActivity {
    WebView web;
    /**
     * Sent as the WebView's user agent on every load.
     */
    public static final String USER_AGENT_FAKE = "Mozilla/5.0 (Linux; Android 4.1.1; Galaxy Nexus Build/JRO03C) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19";
    private AdView mAdView;

    private String _challengeId;
    private String _activityId;
    private String _showTeam;
    private String _showAll;
    private String _selfSelect;
    private String _showSingle = "False";
    private String _boardSelected;
    private String _isAnon;
    private String _teamId;
    private String _groupId;
    private String _isAscending;
    private String _isRounding;
    private String _sumTeamData;
    private String _date;
    private String _mainLeaderboard;
    private String _isMap;

    /**
     * Defaults used only when no extras arrive. Bundle.getString returns null for missing keys, so
     * after onCreate these fields can be null.
     */
    public MapActivity() {
        this._challengeId = "";
        this._activityId = "";
        this._showTeam = "True";
        this._isAnon = "";
        this._teamId = "";
        this._groupId = "";
        this._isAscending = "";
        this._isRounding = "";
        this._sumTeamData = "";
        this._date = "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so that the views inflated below use the dialog theme.
        setTheme(R.style.AppTheme_Dialog);
        if (getIntent() != null) {
            Bundle b = getIntent().getExtras();
            if (b != null) {
                _challengeId = b.getString("ChallengeId");
                _activityId = b.getString("ActivityId");
                _showTeam = b.getString("ShowTeam");
                _showAll = b.getString("ShowAll");
                _selfSelect = b.getString("SelfSelect");
                _isAnon = b.getString("IsAnon");
                _teamId = b.getString("TeamId");
                _groupId = b.getString("GroupId");
                _isAscending = b.getString("IsAscending");
                _isRounding = b.getString("IsRounding");
                _sumTeamData = b.getString("SumTeamData");
                _date = b.getString("Date");
                _mainLeaderboard = b.getString("MainLeaderboard");
                _isMap = b.getString("IsMap");
                _boardSelected = b.getString("BoardSelected");
            }
            //tier 0 gets the layout with ads
            final CyneLor cr = (CyneLor) getApplicationContext();
            if(cr.getTier() == 0){
                setContentView(R.layout.activity_map_ads);
                mAdView = findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            } else {
                setContentView(R.layout.activity_map);
            }

            web = (WebView) findViewById(R.id.webview);
            // A default WebViewClient keeps link navigation inside the WebView instead of handing
            // it to a browser.
            web.setWebViewClient(new WebViewClient());
            web.getSettings().setJavaScriptEnabled(true);
            CookieManager.getInstance().setAcceptCookie(true);
            Map<String, String> _headers = new HashMap<String, String>();

            String _URL = "https://www.cynelor.com/mapauth/" + _challengeId;
            String _credential = null;
            try {
                // Example: member 7 with password pw gives "7:pw", encoded as "Nzpwdw==". NO_WRAP
                // keeps the header on a single line.
                _credential = cr.getMemberID() + ":" + cr.getPassword();
                byte bytes[] = _credential.getBytes(StandardCharsets.UTF_8);
                String encoded = Base64.encodeToString(bytes, Base64.NO_WRAP);

                // If building the credential throws, the header is left out and the page is
                // requested without authorization.
                _headers.put("Authorization", "Basic " + encoded);
            } catch (Exception ex) {

            }
            web.getSettings().setUserAgentString(USER_AGENT_FAKE);
            web.loadUrl(_URL, _headers);
            BottomNavigationView bnView = findViewById(R.id.bottom_navigation);

            setTabbar(bnView.getMenu());
            // The map tab is selected before the listener is attached, so this programmatic
            // selection does not trigger navigation.
            bnView.setSelectedItemId(R.id.action_map);

            bnView.setOnNavigationItemSelectedListener(
                    new BottomNavigationView.OnNavigationItemSelectedListener() {
                        @Override
                        public boolean onNavigationItemSelected(final MenuItem item) {
                            // The map tab is not in the switch, so tapping it keeps the incoming
                            // BoardSelected value.
                            switch (item.getItemId()) {
                                case R.id.action_individual:
                                    _boardSelected = "0";
                                    break;
                                case R.id.action_team:
                                    _boardSelected = "1";
                                    break;
                                case R.id.action_daily:
                                    _boardSelected = "2";
                                    break;
                            }
                            //Start new activity
                            if (!_boardSelected.equals("3")) {

                                Intent myIntent = new Intent(getApplicationContext(), LeaderboardActivity.class);
                                myIntent.putExtra("ChallengeId", _challengeId);
                                // ActivityId, ShowTeam and Date are reset rather than passed
                                // through from this screen's extras.
                                myIntent.putExtra("ActivityId", "0");
                                myIntent.putExtra("ShowTeam", "true");
                                myIntent.putExtra("ShowAll", _showAll);
                                myIntent.putExtra("SelfSelect", _selfSelect);
                                myIntent.putExtra("IsAnon", _isAnon);
                                myIntent.putExtra("TeamId", _teamId);
                                myIntent.putExtra("GroupId", _groupId);
                                myIntent.putExtra("IsAscending", _isAscending);
                                myIntent.putExtra("IsRounding", _isRounding);
                                myIntent.putExtra("SumTeamData", _sumTeamData);
                                myIntent.putExtra("Date", "");
                                myIntent.putExtra("MainLeaderboard", _mainLeaderboard);
                                myIntent.putExtra("IsMap", _isMap);
                                myIntent.putExtra("BoardSelected", _boardSelected);
                                // Finishing first means the map screen is not left on the back
                                // stack behind the leaderboard.
                                finish();

                                startActivity(myIntent);
                            }
                            // Returning true tells the navigation view to show the tapped item as
                            // selected.
                            return true;
                        }
                    });
        }

        setColors();

    }

    public void close(View view) {
        finish();
    }

    /**
     * Tints the bottom bar with the app's header colour at alpha 66 (about 40%). For example,
     * "cddeee" becomes "#66cddeee". The stored colour must be six hex digits, or parseColor
     * throws.
     */
    private void setColors(){
        CyneLor cr = (CyneLor) getApplicationContext();
        String headerBackColor = cr.getHeaderBackColor();
        if (headerBackColor.equals(""))
            headerBackColor = "cddeee";

        BottomNavigationView bnView = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        Drawable replaceColor = new ColorDrawable(Color.parseColor("#66" + headerBackColor));
        bnView.setBackground(replaceColor);
    }

    /**
     * Does nothing when the view's layout params do not carry margins.
     */
    public static void setMargins (View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    private void setTabbar(Menu menu) {

        // A SelfSelect of "-1" hides the first menu item, whichever item the menu layout puts
        // first.
        if (_selfSelect.equals("-1")) {
            MenuItem item = menu.getItem(0);
            item.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The toolbar's home button behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause(){
        super.onPause();
        CyneLor _cr = (CyneLor) getApplicationContext();
        // Marks the app as backgrounded before setStateDetails reads that state.
        _cr.setInBackground(true);
        _cr.setStateDetails();
    }

    @Override
    public void onResume() {
        super.onResume();
        CyneLor _cr = (CyneLor) getApplicationContext();
        _cr.setInBackground(false);
        _cr.setStateDetails();
    }

    /**
     * Reloads every navigated URL itself, adding the Basic header and the user agent. Returning
     * true stops the WebView from loading the same URL a second time without the header.
     */
    public class CRWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url){
            CyneLor cr = (CyneLor) getApplicationContext();

            try {
                Map<String, String> _headers = new HashMap<String, String>();
                String _credential = null;
                _credential = cr.getMemberID() + ":" + cr.getPassword();
                String _auth = "Basic " + Base64.encodeToString(_credential.getBytes("UTF-8"), Base64.NO_WRAP);

                _headers.put("Authorization", _auth);
                view.getSettings().setUserAgentString(USER_AGENT_FAKE);
                view.loadUrl(url, _headers);
            } catch (UnsupportedEncodingException ex) {

            }

            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    }
}
