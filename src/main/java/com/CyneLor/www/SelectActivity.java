/*
 * Shows a dialog-styled screen for choosing a team in a challenge. onCreate reads the challenge id
 * and self-select code, picks the ad or plain layout by tier, and starts GetDownloadThreadTeams.
 * That task parses the XML reply into _MultipleChoices and adds one radio button per team, plus a
 * "Create a New Team" option for self-select codes 2 and 3. save matches the checked button's text
 * against that list and starts GetUploadThread with a join or create request. A non-empty reply is
 * stored as the team id and the screen closes.
 */
package com.CyneLor.www;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SelectActivity extends AppCompatActivity
{
	/**
	 * Taken from the "Key" extra, or "-1" when there are no extras; sent in every request string.
	 */
	private String _ChallengeId;
	/**
	 * Taken from the "Self" extra, or "0"; "2" or "3" adds the create-team option and, on tier 0,
	 * the bottom margin.
	 */
	private String _SelfSelect;
	private List<Map<String, String>> _Team;
	/**
	 * Team maps keyed "TeamId" and "Name", filled by GetDownloadThreadTeams and searched by save.
	 */
	private List<Map<String, String>> _MultipleChoices;
	private AdView mAdView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set before setContentView so the dialog style applies to the inflated layout.
		this.setTheme(R.style.AppTheme_Dialog);

		if (getIntent() != null)
		{
			// Set values
			Bundle extras = getIntent().getExtras();

			_ChallengeId = "-1";
			_SelfSelect = "0";

			if (extras != null)
			{
				_ChallengeId = extras.getString("Key");
				_SelfSelect = extras.getString("Self");
			}

			CyneLor cr = (CyneLor) getApplicationContext();
			// Tier 0 uses the layout containing the AdView and requests an ad; other tiers use the
			// layout without it.
			if (cr.getTier() == 0)
			{
				setContentView(R.layout.activity_select_ads);

				// Set ads
				mAdView = (AdView) findViewById(R.id.adView);

				AdRequest adRequest = new AdRequest.Builder().build();
				mAdView.loadAd(adRequest);
			}
			else
			{
				setContentView(R.layout.activity_select);
			}

			// Hide the create team section.
			LinearLayout create_team = (LinearLayout) findViewById(R.id.create_team);

			// Adds a 10-pixel left and 200-pixel bottom margin only when the create option will
			// exist and the ad layout is in use.
			if ((_SelfSelect.equals("2") || (_SelfSelect.equals("3"))) && cr.getTier() == 0)		// If free and adds are showing
				SelectActivity.setMargins(create_team, 10, 0, 0, 200);

			// Starts hidden; only the create option's click handler shows it.
			create_team.setVisibility(View.GONE);

			// Load the teams
			String challengeurl = "action=getAvailTeams&challenge=" + _ChallengeId;
			GetDownloadThreadTeams obj = new GetDownloadThreadTeams(SelectActivity.this);
			obj.execute(challengeurl);
		}
	}

	public void close(View view)
	{
		finish();
	}

	/**
	 * Margins are in pixels and are applied only when the view's layout params support margins;
	 * otherwise the view is left unchanged.
	 */
	public static void setMargins(View v, int l, int t, int r, int b)
	{
		if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
		{
			ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
			p.setMargins(l, t, r, b);
			v.requestLayout();
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_set, menu);
		return true;
	}
	
	/**
	 * Save handler: resolves the checked radio button to a team id, validating the new-team name
	 * when the create option is chosen.
	 */
	public void save(View view)
	{
		// get selected radio button from radioGroup
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioMult);
		int selectedId = radioGroup.getCheckedRadioButtonId();
		
		// find the radiobutton by returned id
		
		RadioButton radioButton = (RadioButton) findViewById(selectedId);

		// With nothing checked, getCheckedRadioButtonId returns -1, the lookup yields null and the
		// final else reports it.
		if (radioButton != null)
		{
			String Team = "0";

			// Matches by displayed text, not by id; the loop does not break, so with duplicate
			// names the last match wins.
			for (int i = 0; i < _MultipleChoices.size(); ++i)
			{
				if (radioButton.getText().equals(_MultipleChoices.get(i).get("Name")))
				{
					Team = _MultipleChoices.get(i).get("TeamId");
				}
			}

			CyneLor cr = (CyneLor) getApplicationContext();

			// "0" means no team name matched, which includes the create option because its text is
			// not in _MultipleChoices.
			if (Team.equals("0"))
			{
				if (radioButton.getText().equals("Create a New Team"))
				{
					// Whitespace-only names are rejected, but the untrimmed name is what gets
					// encoded and sent.
					if (getName().trim().equals(""))
					{
						errorAlert("No team name entered.");
					}
					else
					{
						String urlStr = "action=setNewTeam&id=" + cr.getMemberID() + "&name=" + Shared.encode(getName()) + "&challenge=" + _ChallengeId;

						String auth = cr.getAuthorization();
						// The authorization is appended after a "~~" separator in the string
						// passed to the upload task.
						urlStr = urlStr + "~~" + auth;

						GetUploadThread obj = new GetUploadThread(SelectActivity.this);
						obj.execute(urlStr);
					}
				}
				else
				{
					errorAlert("No team selected.");
				}
			}
			else
			{
				// Joining an existing team sends its TeamId; the reply is handled the same way as
				// for a new team.
				String urlStr = "action=setTeam&id=" + cr.getMemberID() + "&team=" + Team + "&challenge=" + _ChallengeId;

				String auth = cr.getAuthorization();
				urlStr = urlStr + "~~" + auth;

				GetUploadThread obj = new GetUploadThread(SelectActivity.this);
				obj.execute(urlStr);
			}
		}
		else
		{
			errorAlert("No team was selected.");
		}
	}

	private String getName()
	{
		EditText nameText = (EditText) findViewById(R.id.new_name);
		String n = nameText.getText().toString();
		
		return n;
	}

	 @Override
	 protected void onPause()
	 {
		 super.onPause();
	 
		 // Flags the application as backgrounded and calls setStateDetails; onResume clears the
		 // flag the same way.
		 CyneLor cr = ((CyneLor) getApplicationContext());
		 cr.setInBackground(true);
		 cr.setStateDetails();
	 }
	 
	 @Override
	 public void onResume()
	 {
		 super.onResume();
		 CyneLor cr = ((CyneLor) getApplicationContext());
		 cr.setInBackground(false);
		 cr.setStateDetails();
	 }
 
	/**
	 * Alert with one OK button that only dismisses it.
	 */
	private void errorAlert(String str)
	{
		AlertDialog ad = new AlertDialog.Builder(this).create();
		ad.setTitle("Alert");
		ad.setMessage(str);
		ad.setButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});
		ad.show();
	}
	
	/**
	 * Fetches the team list off the UI thread, with a progress dialog shown from onPreExecute
	 * until onPostExecute finishes.
	 */
	private class GetDownloadThreadTeams extends AsyncTask<String, Void, String>
	{
		private Activity activity;
		private Context context;
		private ProgressDialog dialog;
	 
	 
		@Override
		protected String doInBackground(String... urls)
		{
			HttpHelper httpHelper  = new HttpHelper();
			    return httpHelper.DownloadText(urls[0], true);
		}
	 
	 
		// can use UI thread here
		protected void onPreExecute()
		{
			this.dialog.setMessage("Downloading Teams");
			this.dialog.show();
		}
	 
		// Handle the results returned.
		protected void onPostExecute(final String result)		{
			// A null or empty reply builds no buttons and leaves _MultipleChoices as it was; the
			// dialog is still dismissed below.
			if ((result != null) && !result.isEmpty())
			{
				// Convert txt to xml document.
				Document doc = XMLHelper.getDomElement(result);
				
					_MultipleChoices = new ArrayList<Map<String, String>>();
					// Each "Table" element is one team, with TeamID and TeamName children.
					NodeList nl2 = doc.getElementsByTagName("Table");
					
					for (int i = 0; i < nl2.getLength(); i++)
					{
						Element e2 = (Element) nl2.item(i);
						String teamId = XMLHelper.getValue(e2, "TeamID");
						String name = XMLHelper.getValue(e2, "TeamName");
						
						Map<String, String> map = new HashMap<>();
						map.put("TeamId", teamId);
						map.put("Name", name);
					
						_MultipleChoices.add(map);
					}

					int choicesCount = _MultipleChoices.size();
					// One extra slot for the create option when self-select is "2" or "3".
					int placeholderCount = 0;
					if (_SelfSelect.equals("2") || _SelfSelect.equals("3"))
					{
						placeholderCount = 1;
					}
					
					RadioGroup rg = (RadioGroup) findViewById(R.id.radioMult);
					
					
					
					RadioButton[] rb = new RadioButton[choicesCount + placeholderCount];
					
					for (int i = 0; i < choicesCount; i++)
					{
						rb[i] = new RadioButton(activity);
						
						rg.addView(rb[i]); // the RadioButtons are added to the radioGroup instead of the layout
						rb[i].setText(_MultipleChoices.get(i).get("Name"));
						// Ids are the list indexes 0 to n-1 and the create option gets n, so ids
						// within the group are distinct.
						rb[i].setId(i);
						
						rb[i].setOnClickListener(new View.OnClickListener()
						{
							// Choosing an existing team hides the create-team section again.
							public void onClick(View v)
							{
								// Hide the create team section.
								LinearLayout create_team = (LinearLayout) findViewById(R.id.create_team);
								create_team.setVisibility(View.GONE);
							}
						});
					}
					if (placeholderCount == 1)
					{
						rb[choicesCount] = new RadioButton(activity);
						rg.addView(rb[choicesCount]); // the RadioButtons are added to the radioGroup instead of the layout
						rb[choicesCount].setText("Create a New Team");
						rb[choicesCount].setId(choicesCount);

						rb[choicesCount].setOnClickListener(new View.OnClickListener()
						{
							public void onClick(View v)
							{
								// Show the create team section.
								LinearLayout create_team = (LinearLayout) findViewById(R.id.create_team);
								create_team.setVisibility(View.VISIBLE);
							}
						});
					}

					// Leaves nothing checked, so save reports no selection until the user picks
					// one.
					rg.clearCheck();
			}
	 
			// Dismissed whether or not a reply arrived.
			if (dialog.isShowing())
			{
				dialog.dismiss();
			}
		}
	 
		public GetDownloadThreadTeams(Activity activity)
		{
			this.activity = activity;
			context = activity;
			// Built here with the activity as context so onPreExecute can show it.
			dialog = new ProgressDialog(context);
		}
	}
	
	/**
	 * Sends the join or create request and treats the reply text as the resulting team id.
	 */
	private class GetUploadThread extends AsyncTask<String, Void, String>
	{
		private Activity activity;
		private Context context;
		private ProgressDialog dialog;
	 
	 
		@Override
		protected String doInBackground(String... data)
		{
			HttpHelper httpHelper  = new HttpHelper();
			return httpHelper.DownloadText(data[0], true);
		}
	 
	 
		// can use UI thread here
		protected void onPreExecute()
		{
			this.dialog.setMessage("Saving Team");
			this.dialog.show();
		}
	 
	 
		protected void onPostExecute(final String result)		{
			// A non-empty reply is stored as the team id and closes the screen, an empty one shows
			// a connection error, and null only dismisses the dialog.
			if (result != null)
			{
				if (!result.isEmpty())
				{
					CyneLor cr = ((CyneLor) getApplicationContext());
					cr.setTeamId(result);

					finish();
				}
				else
				{
					errorAlert("Connection failed. Please check your settings and connection and try again.");
				}
			}
			
			// Runs after finish() too, so the progress dialog is not left showing.
			if(dialog.isShowing())
			{
				dialog.dismiss();
			}
		}
	 
		public GetUploadThread(Activity activity)
		{
			this.activity = activity;
			context = activity;
			dialog = new ProgressDialog(context);
		}
	}
}
