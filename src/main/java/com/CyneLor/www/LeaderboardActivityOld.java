/*
 * Shows a leaderboard as a single server-rendered image rather than a list, with a button that
 * switches between team and individual views. onCreate picks the layout, with an ad for tier 0,
 * sets up the action bar and logo, then calls LoadLeaderboard with the team flag "True"; the
 * button flips that flag on CyneLor and reloads. LoadLeaderboard reuses an image address cached on
 * CyneLor or requests a new one through GetDownloadThread. Its "flag|address" reply updates the
 * team flag, the button and the cache, and DownloadImageTask then fetches the image and scales it
 * to the screen width.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.InputStream;
import java.net.URL;

public class LeaderboardActivityOld extends AppCompatActivity {

    /**
     * Both strings are filled from the intent extras only when LoadLeaderboard has to download.
     */
    private String _showAll;
    private String _isSummary;
    /**
     * Context for the error dialog, which is built outside the activity's own methods.
     */
    private Activity currentActivity;
    private AdView mAdView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
        CyneLor cyneLor = ((CyneLor)getApplicationContext());
        if (cyneLor.getTier() == 0) {
            setContentView(R.layout.activity_leaderboard_ads_old);
            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
        }
        else
            setContentView(R.layout.activity_leaderboard_old);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setCustomView(R.layout.window_title_back);

        ab.setDisplayHomeAsUpEnabled(true);

        // The logo is refreshed when either logo setting is 1.
        if (cyneLor.getIsLogo() == 1 || cyneLor.getIsMobileLogo() == 1) {
            ImageView img = (ImageView) findViewById(R.id.logo);
            cyneLor.RefreshLogo(String.valueOf(cyneLor.getGroupId()), img);
        }
        cyneLor.setIsTeam("True");
        LoadLeaderboard(cyneLor.getIsTeam());

        Button btn = (Button)findViewById(R.id.individual);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CyneLor cyneLor = ((CyneLor)getApplicationContext());

                // Flips the flag so each tap alternates between the team and individual boards.
                if (cyneLor.getIsTeam().equals("False")) cyneLor.setIsTeam("True");
                else cyneLor.setIsTeam("False");

                LoadLeaderboard(cyneLor.getIsTeam());
            }
        });
    }

    /**
     * Margins change only when the view's layout params support them; otherwise nothing happens.
     */
    public static void setMargins (View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }


    private void LoadLeaderboard(String key) {
        CyneLor cyneLor = ((CyneLor)getApplicationContext());
        // Cache slot by flag: "True" uses Leaderboard and "False" uses LeaderboardAlt. An empty
        // slot triggers a download, and a filled one shows its cached image address directly.
        if ((cyneLor.getLeaderboard().equals("") && key.equals("True")) || (cyneLor.getLeaderboardAlt().equals("") && key.equals("False"))) {
            Intent myIntent = getIntent(); // gets the previously created intent
            String value = "";
            String showTeam = "False";

            if (myIntent != null) {

                Bundle extras = myIntent.getExtras();
                if (extras != null) {
                    value = extras.getString("Key");
                    _isSummary = extras.getString("IsSummary");
                    _showAll = extras.getString("ShowAll");
                }

                TextView name = (TextView) findViewById(R.id.name);
                // The IsSummary extra must be present. A summary request sends the current team
                // flag and forces showall to "1", while an activity request sends showteam
                // "False".
                if (_isSummary.equals("true")) {
                    name.setText("Challenge Leaderboard");
                    showTeam = cyneLor.getIsTeam();
                    _showAll = "1";
                } else
                    name.setText("Activity Leaderboard");
                if (value != "") {
                    // The Key extra is sent as the challenge, alongside the member id, and the
                    // authorization follows after "~~".
                    String params = "action=getLeaderboardTeam&id=" + cyneLor.getMemberID() + "&summary=" + _isSummary + "&challenge=" + value + "&showteam=" + showTeam + "&showall=" + _showAll;
                    params = params + "~~" + cyneLor.getAuthorization();

                    new LeaderboardActivityOld.GetDownloadThread(this).execute(params); // background service call
                }
            }
        }
        else
        {
            if (key.equals("True")) {
                downloadImage(cyneLor.getLeaderboard());
            }
            else {
                downloadImage(cyneLor.getLeaderboardAlt());
            }
        }
    }

    // The download thread
    private class GetDownloadThread extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;
        private Activity activity;
        private Context context;

        @Override
        protected String doInBackground(String... params) {
            String key = params[0];
            HttpHelper http = new HttpHelper();
            String returnValue = http.DownloadText(key, true);
            return returnValue;
        }
        public GetDownloadThread(Activity activity) {
            this.activity = activity;
            context = activity;
            dialog = new ProgressDialog(context);
        }
        /** Shows a progress dialog while the leaderboard loads. */
        protected void onPreExecute() {
            this.dialog.setMessage("Loading Leaderboard");
            this.dialog.show();
        }
        /** Stores the leaderboard image address and shows the image. */
        protected void onPostExecute(final String success) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (success != null) {
                if (success != "") {
                    CyneLor cyneLor = ((CyneLor)getApplicationContext());
                    // The reply is split on "|": the first field becomes the team flag, and a
                    // second field is cached and loaded as the leaderboard image.
                    final String[] results = success.split("\\|");
                    if (results.length > 0)
                    {
                        cyneLor.setIsTeam(results[0]);
                        // UsesTeams is taken from the first reply only. When it is not "True", the
                        // toggle button is hidden; otherwise its label names the other board.
                        if (cyneLor.getUsesTeams().equals("")) cyneLor.setUsesTeams(results[0]);
                        Button btn = (Button)activity.findViewById(R.id.individual);
                        if (cyneLor.getUsesTeams().equals("True")) {
                            if (cyneLor.getIsTeam().equals("True")) btn.setText("Individual Leaderboard");
                            else btn.setText("Team Leaderboard");
                        }
                        else btn.setVisibility(View.GONE);
                    }
                    if (results.length > 1) {
                        // The cache slot is chosen by the flag that was just returned, not by the
                        // one that was requested.
                        if (cyneLor.getIsTeam().equals("True")) cyneLor.setLeaderboard(results[1]);
                        else cyneLor.setLeaderboardAlt(results[1]);

                        downloadImage(results[1]);
                    }

                }
                else
                {
                    errorAlert();
                }

            }

        }
    }

    private void errorAlert()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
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

    private void downloadImage(String url) {
        DownloadImageTask imgTask = new DownloadImageTask((ImageView) findViewById(R.id.imageView1));
        imgTask.execute(url);
    }

    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        /**
         * Decodes the image at the address and scales it to the display width while keeping its
         * aspect ratio; for example, 800×400 on a 1080-wide display gives a ratio of 1.35 and a
         * height of 540. If decoding returns null, the width lookup throws and null is returned; a
         * failure while scaling returns the unscaled bitmap.
         */
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                mIcon11 = BitmapFactory.decodeStream(in);
                in.close();
                int width = mIcon11.getWidth();
                int height = mIcon11.getHeight();
                int newWidth = getWindowManager().getDefaultDisplay().getWidth();
                float ratio = (float)newWidth / width;
                int newHeight = (int)(height * ratio);
                mIcon11 = Bitmap.createScaledBitmap(mIcon11, newWidth, newHeight, true);
            } catch (Exception e) {
            }
            return mIcon11;
        }

        /**
         * A null result clears the image view.
         */
        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }
}
