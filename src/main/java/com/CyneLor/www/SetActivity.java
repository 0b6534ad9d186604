package com.CyneLor.www;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Enters or shows the member's value of one activity (cr.getActivityPos() in cr.getActivityData())
 * for the app's date. The entry follows the activity's FieldType, as the challenge screen's status
 * lines read it back: a number (0, 1 and others), hours, minutes and seconds stored as seconds (6),
 * exercise minutes stored as steps with the exercise's row as the choice (7 common list, 8 full
 * list), yes or no stored as 1 or 0 (2), a multiple choice storing its Value and ChoiceID (3, 9),
 * and notes when IsNote is 1.
 */
public class SetActivity extends AppCompatActivity {

	private Map<String, String> _activity;
	private String _fieldType;
	/** The ChoiceID (types 3, 9) or StepConversion row (types 7, 8) of each spinner position. */
	private List<String> _choiceIds = new ArrayList<String>();
	/** The Name and Value of each multiple choice, by spinner position. */
	private List<String> _choiceNames = new ArrayList<String>();
	private List<String> _choiceValues = new ArrayList<String>();
	private String _preselect = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.AppTheme_Dialog);
		setContentView(R.layout.activity_set);

		CyneLor cr = (CyneLor) getApplicationContext();
		_activity = cr.getActivityData().get((int) cr.getActivityPos());
		_fieldType = _activity.get("FieldType");

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.getBoolean("IsBack")) {
				findViewById(R.id.back).setVisibility(View.VISIBLE);
			}
			if (extras.getString("QRChoice") != null) {
				_preselect = extras.getString("QRChoice");
			}
		}
		if ("1".equals(_activity.get("IsLeaderboard"))) {
			findViewById(R.id.leaderboard).setVisibility(View.VISIBLE);
		}
		if ("1".equals(_activity.get("IsNote"))) {
			findViewById(R.id.notes).setVisibility(View.VISIBLE);
		}
		((TextView) findViewById(R.id.name)).setText(_activity.get("ChallengeName"));
		((TextView) findViewById(R.id.description)).setText(_activity.get("Description"));

		findViewById(R.id.change).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DatePickerFragment picker = DatePickerFragment.newInstance();
				picker.setCallBack(new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						Calendar chosen = Calendar.getInstance();
						chosen.set(year, month, day);
						if (chosen.after(Calendar.getInstance())) {
							Toast.makeText(SetActivity.this, "You may not select dates in the future.", Toast.LENGTH_LONG).show();
						} else {
							((CyneLor) getApplicationContext()).setDate(day, month, year);
							loadValue();
						}
					}
				});
				picker.show(getSupportFragmentManager(), "date");
			}
		});

		if (_fieldType.equals("3") || _fieldType.equals("9")) {
			// Without any choices, the value is entered as a number.
			new ServerTask(this, "Downloading Choices") {
				@Override
				void onReply(String result) {
					NodeList nl = XMLHelper.getDomElement(result).getElementsByTagName("Table");
					for (int i = 0; i < nl.getLength(); i++) {
						Element e = (Element) nl.item(i);
						_choiceIds.add(XMLHelper.getValue(e, "ChoiceID"));
						_choiceNames.add(XMLHelper.getValue(e, "Name"));
						_choiceValues.add(XMLHelper.getValue(e, "Value"));
					}
					setEntry();
				}
			}.execute("action=getMultipleChoices&challenge=" + _activity.get("ChallengeID"));
		} else {
			setEntry();
		}
	}

	/** Shows the entry views of the field type and fills the choices that need no download. */
	private void setEntry() {
		List<String> names = new ArrayList<String>();
		if (_fieldType.equals("2")) {
			names.add("Yes");
			names.add("No");
			_choiceIds.add("1");
			_choiceIds.add("0");
		} else if (_fieldType.equals("7")) {
			String[] common = StepConversion.GetNameCommonArray();
			for (int i = 0; i < common.length; i++) {
				names.add(common[i]);
				_choiceIds.add(StepConversion.RowIndex.get(i));
			}
		} else if (_fieldType.equals("8")) {
			String[] all = StepConversion.GetNameArray();
			for (int i = 0; i < all.length; i++) {
				names.add(all[i]);
				_choiceIds.add(String.valueOf(i));
			}
		} else if (_choiceValues.size() > 0) {
			names = _choiceNames;
		}

		EditText value = (EditText) findViewById(R.id.value);
		if (_fieldType.equals("6")) {
			findViewById(R.id.time).setVisibility(View.VISIBLE);
			value.setVisibility(View.GONE);
		} else if (_fieldType.equals("2") || (_choiceValues.size() > 0)) {
			value.setVisibility(View.GONE);
		} else if (_fieldType.equals("7") || _fieldType.equals("8")) {
			value.setHint("Minutes");
		}
		if (names.size() > 0) {
			Spinner spinner = (Spinner) findViewById(R.id.choice);
			spinner.setVisibility(View.VISIBLE);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
		}
		loadValue();
	}

	/** The app's date as the value cache keeps it, M/D/YYYY. */
	private String getEvalDate() {
		CyneLor cr = (CyneLor) getApplicationContext();
		return (cr.getMonth() + 1) + "/" + cr.getDay() + "/" + cr.getYear();
	}

	/** The cached value row of this activity for the app's date, or null. */
	private Map<String, String> getValueRow() {
		CyneLor cr = (CyneLor) getApplicationContext();
		for (Map<String, String> row : cr.getValueData()) {
			if (row.get("ActivityId").equals(_activity.get("ChallengeID")) && row.get("EvalDate").equals(getEvalDate())) {
				return row;
			}
		}
		return null;
	}

	/** Whether the value cache holds a date; the challenge screen caches a row for each activity. */
	private boolean holdsDate(String date) {
		for (Map<String, String> row : ((CyneLor) getApplicationContext()).getValueData()) {
			if (row.get("EvalDate").equals(date)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Shows the value of the app's date. A date the value cache does not hold (a history day) is
	 * downloaded as the challenge screen asks for it, and a row cached for each listed activity.
	 */
	private void loadValue() {
		final String evalDate = getEvalDate();
		if (holdsDate(evalDate)) {
			showValue();
			return;
		}
		final CyneLor cr = (CyneLor) getApplicationContext();
		new ServerTask(this, "Downloading Values") {
			@Override
			void onReply(String result) {
				// The challenge screen's own download may have cached the day meanwhile.
				if (!result.equals("") && !holdsDate(evalDate)) {
					NodeList nl = XMLHelper.getDomElement(result).getElementsByTagName("Table");
					for (Map<String, String> activity : cr.getActivityData()) {
						Map<String, String> row = new HashMap<String, String>();
						row.put("ActivityId", activity.get("ChallengeID"));
						row.put("Value", "");
						row.put("ChoiceId", "");
						row.put("ExternalId", "");
						row.put("Notes", "");
						for (int i = 0; i < nl.getLength(); i++) {
							Element e = (Element) nl.item(i);
							if (XMLHelper.getValue(e, "a").equals(activity.get("ChallengeID"))) {
								row.put("Value", XMLHelper.getValue(e, "val"));
								row.put("ChoiceId", XMLHelper.getValue(e, "c"));
								row.put("ExternalId", XMLHelper.getValue(e, "e"));
								row.put("Notes", XMLHelper.getValue(e, "n"));
							}
						}
						row.put("EvalDate", evalDate);
						row.put("Timestamp", new Date().toString());
						cr.getValueData().add(row);
					}
				}
				showValue();
			}
		}.execute("action=getValuesForDate&id=" + cr.getMemberID() + "&date=" + evalDate + "&challenge=" + _activity.get("SummaryID")
				+ "~~" + cr.getAuthorization());
	}

	/** Shows the date and the value stored for it, the QR choice first when there is one. */
	private void showValue() {
		((TextView) findViewById(R.id.date)).setText(getEvalDate());
		Map<String, String> row = getValueRow();
		String value = row == null ? "" : row.get("Value");
		String choice = row == null ? "" : row.get("ChoiceId");
		((EditText) findViewById(R.id.notes)).setText(row == null ? "" : row.get("Notes"));
		if (!_preselect.equals("")) {
			choice = _preselect;
		}
		EditText valueText = (EditText) findViewById(R.id.value);
		valueText.setText(value);
		if (_fieldType.equals("6") && Shared.isNumeric(value)) {
			double seconds = Double.parseDouble(value);
			((EditText) findViewById(R.id.hours)).setText(Shared.getHoursFromTime(seconds));
			((EditText) findViewById(R.id.minutes)).setText(Shared.getMinutesFromTime(seconds));
			((EditText) findViewById(R.id.seconds)).setText(Shared.getSecondsFromTime(seconds));
		} else if ((_fieldType.equals("7") || _fieldType.equals("8")) && Shared.isNumeric(value)) {
			valueText.setText(String.valueOf(StepConversion.GetMinutes((int) Double.parseDouble(value), choice)));
		} else if (_fieldType.equals("2")) {
			choice = value.equals("1") ? "1" : "0";
		}
		Spinner spinner = (Spinner) findViewById(R.id.choice);
		if (_choiceIds.contains(choice)) {
			spinner.setSelection(_choiceIds.indexOf(choice));
		} else if (_fieldType.equals("7") || _fieldType.equals("8")) {
			spinner.setSelection(StepConversion.GetRow(Integer.parseInt(_fieldType), choice));
		}
	}

	public void save(View view) {
		CyneLor cr = (CyneLor) getApplicationContext();
		if (!cr.getAllowSave()) {
			showAlert("Save", "This challenge has ended. Values can no longer be saved.");
			return;
		}
		String value = ((EditText) findViewById(R.id.value)).getText().toString().trim();
		String choice = "0";
		int position = ((Spinner) findViewById(R.id.choice)).getSelectedItemPosition();
		if (_fieldType.equals("6")) {
			value = String.valueOf((long) Shared.convertToSeconds(((EditText) findViewById(R.id.hours)).getText().toString(),
					((EditText) findViewById(R.id.minutes)).getText().toString(), ((EditText) findViewById(R.id.seconds)).getText().toString()));
		} else if (_fieldType.equals("2")) {
			value = _choiceIds.get(position);
		} else if (_choiceValues.size() > 0) {
			value = _choiceValues.get(position);
			choice = _choiceIds.get(position);
		} else if (_fieldType.equals("7") || _fieldType.equals("8")) {
			if (!value.matches("\\d+")) {
				showAlert("Save", "Please enter the minutes as a whole number.");
				return;
			}
			choice = _choiceIds.get(position);
			value = String.valueOf(StepConversion.GetSteps(Integer.parseInt(value), choice));
		}
		if (!Shared.isNumeric(value)) {
			showAlert("Save", "Please enter a number.");
			return;
		}
		String notes = ((EditText) findViewById(R.id.notes)).getText().toString().replaceAll("&", "&amp;");
		String date = String.format("%02d/%02d/%04d", cr.getMonth() + 1, cr.getDay(), cr.getYear());
		String params = "action=setHigherValueForDateType&id=" + cr.getMemberID() + "&date=" + date + "&challenge=" + _activity.get("ChallengeID")
				+ "&value=" + value + "&choice=" + choice + "&type=0&external=&notes=" + Shared.encode(notes);
		final String savedValue = value, savedChoice = choice, savedNotes = notes.replaceAll("&amp;", "&");
		// On "1" the cached value of the day is replaced, so the challenge screen shows it, and the
		// leaderboard and history caches are cleared; "0" or no reply gets an alert.
		new ServerTask(this, "Uploading Data to Server") {
			@Override
			void onReply(String response) {
				if (!response.equals("1")) {
					showAlert("Upload Notice", "Upload failed. Please check connection and account settings and try again.");
					return;
				}
				Map<String, String> row = getValueRow();
				if (row != null) {
					row.put("Value", savedValue);
					row.put("ChoiceId", savedChoice);
					row.put("Notes", savedNotes);
				}
				cr.setLeaderboard("");
				cr.setLeaderboardAlt("");
				cr.setLeaderboardDaily("");
				cr.setLeaderboardAltDaily("");
				cr.setIsTeam("");
				cr.setUsesTeams("");
				cr.getBoardData().clear();
				Toast.makeText(SetActivity.this, "Saved", Toast.LENGTH_SHORT).show();
			}
		}.execute(params + "~~" + cr.getAuthorization());
	}

	/** Opens the chart leaderboard of this activity. */
	public void leaderboard(View view) {
		Intent intent = new Intent(this, LeaderboardDataActivity.class);
		intent.putExtra("Key", _activity.get("ChallengeID"));
		intent.putExtra("IsSummary", "false");
		intent.putExtra("ShowAll", _activity.get("ShowAll"));
		intent.putExtra("SelfSelect", _activity.get("SelfSelect"));
		CyneLor cr = (CyneLor) getApplicationContext();
		intent.putExtra("IsMap", cr.getSummaryData().get((int) cr.getChallengePos()).get("IsMap"));
		intent.putExtra("MainLeaderboard", _activity.get("MainLeaderboard"));
		intent.putExtra("BoardSelected", "");
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
	}

	public void back(View view) {
		setResult(RESULT_OK, new Intent().putExtra("data", "back"));
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	public void close(View view) {
		setResult(RESULT_CANCELED, new Intent().putExtra("data", "close"));
		finish();
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_set, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_help) {
			startActivity(new Intent(this, HelpActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		CyneLor cr = (CyneLor) getApplicationContext();
		cr.setInBackground(true);
		cr.setStateDetails();
	}

	@Override
	public void onResume() {
		super.onResume();
		CyneLor cr = (CyneLor) getApplicationContext();
		cr.setInBackground(false);
		cr.setStateDetails();
	}

	private void showAlert(String title, String message) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.show();
	}
}
