package com.CyneLor.www;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

/**
 * One request to the service behind a progress dialog, as the screens' download tasks do: the
 * dialog shows while the request runs, then closes, and onReply gets the reply ("" on failure).
 */
abstract class ServerTask extends AsyncTask<String, Void, String> {
	private final ProgressDialog dialog;

	ServerTask(Activity activity, String message) {
		dialog = new ProgressDialog(activity);
		dialog.setMessage(message);
	}

	abstract void onReply(String reply);

	@Override
	protected void onPreExecute() {
		dialog.show();
	}

	@Override
	protected String doInBackground(String... params) {
		return new HttpHelper().DownloadText(params[0], true);
	}

	@Override
	protected void onPostExecute(String reply) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		onReply(reply);
	}
}
