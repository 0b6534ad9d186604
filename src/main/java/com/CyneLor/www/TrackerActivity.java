package com.CyneLor.www;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Other trackers: they are authorised through the website, not the app. Shows which tracker the
 * server has on record for the member.
 */
public class TrackerActivity extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.AppTheme_Dialog);
		setContentView(R.layout.activity_tracker);

		CyneLor cr = (CyneLor) getApplicationContext();
		String str = "action=getToken&id=" + cr.getMemberID() + "~~" + cr.getAuthorization();
		new GetToken(this).execute(str);
	}

	public void close(View view) {
		finish();
	}

	/**
	 * The reply holds the tracker type codes on record: 11 is Samsung Health, 12 Google Fit, any
	 * other one a tracker authorised through the website.
	 */
	private class GetToken extends AsyncTask<String, Void, String> {
		private Activity activity;

		public GetToken(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected String doInBackground(String... params) {
			return new HttpHelper().DownloadText(params[0], true);
		}

		@Override
		protected void onPostExecute(String result) {
			String tracker = "No tracker is authorised for your account.";
			if (result.contains("11")) {
				tracker = "Current tracker: Samsung Health (set in this app).";
			} else if (result.contains("12")) {
				tracker = "Current tracker: Google Fit (set in this app).";
			} else if (!result.equals("")) {
				tracker = "Current tracker: authorised through the website.";
			}
			((TextView) activity.findViewById(R.id.tracker)).setText(tracker);
		}
	}
}
