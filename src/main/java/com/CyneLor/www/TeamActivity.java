/*
 * Shows a dialog-styled screen listing the members of one team, picked by the "Key" intent extra.
 * onCreate chooses an ad-bearing layout when the application tier is 0. It then shows a no-team
 * message for team id "0", or starts a background download of the team's XML roster. The members
 * task builds the roster text and marks the captain. When the current member is that captain and
 * the "Self" extra is "3", it starts a second task that fetches an enrollment code and shows an
 * invite link. Each task shows a progress dialog until its download returns.
 */
package com.CyneLor.www;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;


import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TeamActivity extends AppCompatActivity {
    /**
     * Team id from the "Key" extra; "0" means no team, and "-1" is used when the intent carries no
     * extras.
     */
    private String _TeamId;
    /**
     * "1" limits the roster to the current member's own line plus a notice.
     */
    private String _HideTeams;
    /**
     * Compared against "3" when deciding whether the captain gets an invite link.
     */
    private String _SelfSelect;
    /**
     * Sent only in the enrollment-code query.
     */
    private String _ChallengeId;
    private List<Map<String,String>> _Team;

    /**
     * Assigned only on the tier 0 path, where the ad layout is inflated.
     */
    private com.google.android.gms.ads.AdView mAdView;
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Set after super.onCreate but before setContentView, so the chosen layout inflates with
        // the dialog theme.
        this.setTheme(R.style.AppTheme_Dialog);

        if (getIntent() != null) {
            Bundle bundleObject = getIntent().getExtras();
            // These defaults hold only when no extras bundle is present; otherwise all four fields
            // take the bundle's values.
            _TeamId = "-1";
            _HideTeams = "0";
            if (bundleObject != null) {
                _TeamId = bundleObject.getString("Key");
                _HideTeams = bundleObject.getString("Hide");
                _SelfSelect = bundleObject.getString("Self");
                _ChallengeId = bundleObject.getString("Challenge");
            }

            if (((CyneLor) getApplicationContext()).getTier() == 0) {
                setContentView(R.layout.activity_team_ads);
                mAdView = (com.google.android.gms.ads.AdView) findViewById(R.id.adView);
                com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            }
            else
                setContentView(R.layout.activity_team);

            // A team id of "0" skips the network call entirely and just shows the message.
            if (_TeamId.equals("0")) {
                TextView labelControl = (TextView) findViewById(R.id.name);
                labelControl.setText("You are not a member of a team");
            }
            else {
                // This query string reaches doInBackground as params[0].
                String query = "action=getTeam&team=" + _TeamId;
                new GetDownloadThreadMembers(this).execute(query);
            }
        }
    }



    /**
     * Takes a View so it can serve as a click handler; it simply ends the activity.
     */
    public void close(View view)
    {
        finish();
    }

    /** adds Margins to a view to lift it above and ad */
    public static void setMargins(View v, int l, int t, int r, int b) {
        // Views whose params lack margins are left unchanged; values are in pixels.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The background flag is set before setStateDetails runs, and onResume mirrors this with
        // false.
        CyneLor app = (CyneLor) getApplicationContext();
        app.setInBackground(true);
        app.setStateDetails();
    }

    @Override
    public void onResume() {
        super.onResume();

        CyneLor app = (CyneLor) getApplicationContext();
        app.setInBackground(false);
        app.setStateDetails();
    }

    /**
     * Fetches the captain's enrollment code and appends it to an invite link shown in the link
     * label.
     */
    private class GetDownloadThreadCode extends AsyncTask<String, Void, String> {
        private Activity activity;
        private ProgressDialog dialog;
        private Context context;

        public GetDownloadThreadCode(Activity activity) {
            this.activity = activity;
            context = activity;
            dialog = new ProgressDialog(context);
        }

        @Override
        protected void onPreExecute() {
            this.dialog.setMessage("Downloading Link");
            this.dialog.show();
        }

        @Override
        protected void onPostExecute(String str) {
            // A null or empty response leaves the link label as it was, but the dialog is still
            // dismissed.
            if ((str != null) && !str.equals("")) {
                TextView labelControl = (TextView) findViewById(R.id.link);
                String link ="https://www.sample-events.example/enroll/" + str;
                labelControl.setText("As the team captain, you can email the link below to others who may want to join your team. If they click on the link, they can register for the challenge and admitted to your team provided they are not already on another team. " + link );
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // 'params' comes from the execute() call: params[0] with be the url text.
            return new HttpHelper().DownloadText(params[0], true);
        }
    }

    /**
     * Downloads the team XML and fills the team name and member labels from it.
     */
    private class GetDownloadThreadMembers extends AsyncTask<String, Void, String> {
        private Activity activity;
        private ProgressDialog dialog;
        private Context context;

        public GetDownloadThreadMembers(Activity activity) {
            this.activity = activity;
            context = activity;
            dialog = new ProgressDialog(context);
        }

        protected void onPreExecute() {
            this.dialog.setMessage("Downloading Team");
            this.dialog.show();
        }

        @Override
        protected void onPostExecute(String str) {
            if ((str != null) && !str.equals("")) {
                CyneLor app = (CyneLor) getApplicationContext();
                int meId = app.getMemberID();
                // Each "Table" element is one member row, carrying the team and captain fields
                // repeated on every row.
                Document docEle = XMLHelper.getDomElement(str);
                NodeList nl = docEle.getElementsByTagName("Table");
                // teamName is overwritten on every row, so the last row's value is the one
                // displayed.
                String team = "";
                String teamName = "";

                for( int i = 0; i < nl.getLength(); i++) {
                    Element el = (Element)nl.item(i);
                    String id = XMLHelper.getValue(el, "MemberID");
                    String lastName = XMLHelper.getValue(el, "LastName");
                    String firstName = XMLHelper.getValue(el, "FirstName");
                    String captainId= XMLHelper.getValue(el, "CaptainID");
                    teamName = XMLHelper.getValue(el, "TeamName");
                    String captainTag = "";
                    // A row is the captain's when its MemberID equals its CaptainID.
                    if (id.equals(captainId)) {
                        TextView labelControl = (TextView) findViewById(R.id.link);
                        // Example: meId 42, row id "42" and _SelfSelect "3" start the code
                        // download; any other case hides the link label.
                        if (_SelfSelect.equals("3") && Integer.valueOf(id) == meId) {
                            String query = "action=getCode&group=" + app.getGroupId() + "&challenge=" + _ChallengeId + "&team=" + _TeamId;
                            new GetDownloadThreadCode(TeamActivity.this).execute(query);
                            // With the ad layout, a 200 pixel bottom margin lifts the link above
                            // the ad.
                            if (app.getTier() == 0)
                                setMargins(labelControl, 10, 0, 0, 200);
                        }
                        else {
                            labelControl.setVisibility(View.GONE);
                        }
                        captainTag = " (Captain)";
                    }
                    // Example with rows Ann, Bob (current member) and Cy: team becomes "Bob
                    // Ray\n\nAdditional team members not displayed on Admin request".
                    if (_HideTeams.equals("1")) {
                        if (Integer.valueOf(id) == meId) {
                            team += firstName + " " + lastName + captainTag + "\n\n";
                            team += "Additional team members not displayed on Admin request";
                        }
                    }
                    else {
                        // Otherwise each member adds one line, such as "Ann Lee (Captain)\n".
                        team += firstName + " " + lastName + captainTag + "\n";
                    }
                }

                // With no rows or a blank team name, both labels keep their layout text.
                if (!teamName.equals("")) {
                    TextView labelControl = (TextView) findViewById(R.id.name);
                    labelControl.setText("Team: " + teamName);

                    labelControl = (TextView) findViewById(R.id.teammates);
                    labelControl.setText(team);
                }
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // 'params' comes from the execute() call: params[0] with be the url text.
            return new HttpHelper().DownloadText(params[0], true);
        }
    }
}
