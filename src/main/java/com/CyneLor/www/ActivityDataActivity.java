/*
 * Shows an activity's values as a scrolling list of horizontal bars grouped under month headings,
 * started with an activity id, a date range and a frequency code as intent extras. On each resume
 * it either reuses the board data cached in the application object or starts a background
 * download. It downloads when that data is empty, older than two minutes or for another activity,
 * and clears it first. The download task parses the XML rows, fills every day, week or month in
 * the range with a value or zero, and appends the rows to the shared board data. It then calls
 * renderChart, which builds the header and data items for the adapter.
 */
package com.CyneLor.www;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TableLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ActivityDataActivity extends AppCompatActivity {
    private String _startDate = "";
    private String _endDate = "";
    /**
     * _dataFrequency picks the period: "0" daily from start to end, "1" weekly on Mondays, "2"
     * monthly on the first, "3" the start day only.
     */
    private String _dataFrequency = "0";
    private int _activityId;
    private TableLayout mTableLayout;
    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity is started. The adapter launches SetActivity through it, and a cancelled result
     * closes this screen too.
     */
    ActivityResultLauncher<Intent> startActivityForResult =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == Activity.RESULT_CANCELED) {
                    finish();
                }
            });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dialog theme is set before setContentView so the inflated layout picks it up.
        this.setTheme(R.style.AppTheme_Dialog);

        if (getIntent() != null) {
            setContentView(R.layout.activity_activity_data);

            // Date extras are expected as yyyy-MM-dd followed by a 'T' time part, since the
            // download task cuts each string at the first 'T' before parsing.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                _activityId = bundle.getInt("Activity");
                _startDate = bundle.getString("StartDate");
                _endDate = bundle.getString("EndDate");
                _dataFrequency = bundle.getString("DataFrequency");
            }
        }
    }

    public void close(View view) {
        finish();
    }

    /**
     * Either reuses the application-wide board data or refetches it; both paths end in
     * renderChart, the refetch only after the download finishes.
     */
    private void loadLeaderboard() {
        CyneLor globalVariable = (CyneLor) getApplicationContext();

        // Both times are in seconds, so the 120 below means two minutes.
        long timeNow = System.currentTimeMillis() / 1000L;
        long timeThen = globalVariable.getActivityTimeCheck();

        boolean updateBoard = false;

        // Refetch when the cached data is older than two minutes or belongs to another activity
        if (timeNow - timeThen > 120 || _activityId != globalVariable.getActivityCheck()) {
            updateBoard = true;
            // Recording the time and activity here means a second resume within two minutes for
            // the same activity reuses the data just requested.
            globalVariable.setActivityTimeCheck();
            globalVariable.setActivityCheck(_activityId);
        }

        if (globalVariable.getBoardData().size() == 0 || updateBoard == true) {
            // Cleared before the download because onPostExecute appends to this list instead of
            // replacing it.
            globalVariable.getBoardData().clear();
            String get = "action=getActivityData&id=" + globalVariable.getMemberID() + "&activity=" + _activityId;
            // The authorization value is appended after a "~~" separator in the same string handed
            // to the download task.
            get += "~~" + globalVariable.getAuthorization();

            new GetDownloadThread(this).execute(get);
        } else {
            renderChart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        CyneLor globalVariable = (CyneLor) getApplicationContext();
        globalVariable.setInBackground(true);
        globalVariable.setStateDetails();
    }

    @Override
    public void onResume() {
        super.onResume();

        CyneLor globalVariable = (CyneLor) getApplicationContext();
        globalVariable.setInBackground(false);
        globalVariable.setStateDetails();

        // Runs on every resume, so coming back to this screen reuses or refreshes the board as
        // loadLeaderboard decides.
        loadLeaderboard();
    }


    @Override
    public void onBackPressed() {
        // Today's date is written back to the application object, replacing any date a row click
        // had set, before MainActivity is brought forward. FLAG_ACTIVITY_CLEAR_TOP removes
        // activities above an existing MainActivity in the task.
        resetDate();
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        super.onBackPressed();
    }

    private void errorAlert() {
        AlertDialog alertDialog = new AlertDialog.Builder(ActivityDataActivity.this).create();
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
     * Turns the flat board rows into list items, inserting a header item whenever the month label
     * changes, so rows must arrive in date order to get one header per month. For example, two
     * rows in one month followed by one in the next give header, row, row, header, row.
     */
    private void renderChart() {
        CyneLor globalVariable = (CyneLor) getApplicationContext();
        try
        {
            List<Map<String, String>> objList = globalVariable.getBoardData();
            // count tracks data rows only, not headers.
            int count = 0;
            if (objList.size() > 0)
            {
                String header = "";
                ArrayList<ActivityData> tList = new ArrayList<ActivityData>();
                for(Map<String, String> obj : objList) {
                    if(!header.equals(getHeader(obj.get("Date"))))
                    {
                        header = getHeader(obj.get("Date"));
                        // A header item carries the month label in its Value field and is flagged
                        // "1" so the adapter inflates the header layout.
                        tList.add(new ActivityData(String.valueOf(_activityId), obj.get("Date"), header, obj.get("MaxValue"), "1"));
                    }
                    tList.add(new ActivityData(String.valueOf(_activityId), obj.get("Date"), obj.get("Value"), obj.get("MaxValue"), "0"));
                    count++;
                }

                ListView lView = (ListView)findViewById(R.id.list);
                lView.setAdapter(new ActivityDataAdapter(this, tList));
                // With more than 15 data rows the list is stacked from the bottom so the latest
                // periods show first.
                if (count > 15) {
                    lView.setStackFromBottom(true);
                }
            }
        }
        catch(Exception ex1)
        {
        }
    }

    /**
     * Formats an MM/dd/yy string as full month name and four-digit year; an unparseable string
     * falls back to the current month.
     */
    private String getHeader(String date)
    {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yy");
        Date d = new Date();
        try {
            d = format.parse(date);
        }
        catch (ParseException e) {
        }

        return new SimpleDateFormat("MMMM yyyy").format(d);
    }

    private void resetDate()
    {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        CyneLor globalVariable = (CyneLor) getApplicationContext();

        globalVariable.setDate(c.get(Calendar.DATE), c.get(Calendar.MONTH), c.get(Calendar.YEAR));
    }

    // Downloads the activity data and fills the board data
    private class GetDownloadThread extends AsyncTask<String, Void, String> {
        private Activity activity;
        private Context context;
        private ProgressDialog dialog;

        public GetDownloadThread(Activity activity) {
            this.activity = activity;
            context = activity;
            dialog = new ProgressDialog(context);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Downloading Activity Data");
            dialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            // Runs off the main thread; the returned text is handled in onPostExecute on the main
            // thread.
            return new HttpHelper().DownloadText(args[0], true);
        }

        @Override
        protected void onPostExecute(final String result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            CyneLor globalVariable = (CyneLor) getApplicationContext();

            // An empty response shows the connection alert; a null one skips both the alert and
            // the rendering.
            if (result == "") {
                errorAlert();
            } else if (result != null) {
                Document doc = XMLHelper.getDomElement(result); // getting DOM element

                // dMap keys each returned row by its MM/dd/yy date, the same format
                // getStringFromDate produces in the fill loop, so lookups match. A later row with
                // the same date replaces an earlier one.
                Map<String, Map<String, String>> dMap = new HashMap<String, Map<String, String>>();
                double max = 0.00;

                NodeList nl = doc.getElementsByTagName("Table");
                // looping through all rows
                for (int i = 0; i < nl.getLength(); i++) {
                    Element e = (Element) nl.item(i);
                    String date = convertDate(XMLHelper.getValue(e, "EvalDate"));
                    String value = XMLHelper.getValue(e, "Val");

                    // max is a running maximum, so early rows store a smaller MaxValue here; the
                    // fill loop below overwrites every MaxValue with the final max.
                    if (Double.parseDouble(value) > max) {
                        max = Double.parseDouble(value);
                    }

                    String strMax = String.valueOf(max);

                    Map<String, String> map = new HashMap<String, String>();

                    map.put("ActivityId", String.valueOf(_activityId));
                    map.put("Date", date);
                    map.put("Value", value);
                    map.put("MaxValue", strMax);
                    dMap.put(date, map);
                }

                // An end date in the future is clipped to now, written with a 'T' so later parsing
                // still finds its cut point.
                Calendar calendarEnd = new GregorianCalendar();
                calendarEnd.setTime(getDateFromStringUniversal(_endDate));
                Date now = new Date();
                if (calendarEnd.getTime().after(now)) {
                    _endDate = getStringFromDateUniversal(now);
                }

                Date aStartDate = new Date();
                Date aEndDate = new Date();

                // Mode "1" moves both ends back or forward to a Monday and mode "2" moves them to
                // the first of the month, so the loop steps land on those period starts. Mode "3"
                // uses the start date for both ends, giving one iteration.
                if (_dataFrequency.equals("0")) {
                    aStartDate = getDateFromStringUniversal(_startDate);
                    aEndDate = getDateFromStringUniversal(_endDate);
                } else if (_dataFrequency.equals("1")) {
                    aStartDate = getMonday(getCalendar(_startDate));
                    aEndDate = getMonday(getCalendar(_endDate));
                } else if (_dataFrequency.equals("2")) {
                    aStartDate = getFirst(getCalendar(_startDate));
                    aEndDate = getFirst(getCalendar(_endDate));
                } else if (_dataFrequency.equals("3")) {
                    aStartDate = getDateFromStringUniversal(_startDate);
                    aEndDate = getDateFromStringUniversal(_startDate);
                }

                // Fill every period in the range, using zero where no data was returned
                Calendar cal = new GregorianCalendar();
                cal.setTime(aStartDate);
                // The end is inclusive. In weekly or monthly mode a returned row is found only if
                // its date equals the Monday or first-of-month being visited; otherwise that
                // period gets a zero.
                while (!cal.getTime().after(aEndDate)) {
                    Date xDate = cal.getTime();

                    Map<String, String> m = dMap.get(getStringFromDate(xDate));
                    Map<String, String> o = new HashMap<String, String>();
                    if (m != null) {
                        o.put("ActivityId", m.get("ActivityId"));
                        o.put("Date", m.get("Date"));
                        o.put("Value", m.get("Value"));
                        o.put("MaxValue", String.valueOf(max));
                    } else {
                        o.put("ActivityId", String.valueOf(_activityId));
                        o.put("Date", getStringFromDate(xDate));
                        o.put("Value", "0");
                        o.put("MaxValue",  String.valueOf(max));
                    }

                    globalVariable.getBoardData().add(o);

                    if (_dataFrequency.equals("0") || _dataFrequency.equals("3")) {
                        cal.add(Calendar.DATE, 1);
                    } else if (_dataFrequency.equals("1")) {
                        // Adding one to WEEK_OF_MONTH moves the calendar seven days ahead.
                        cal.add(Calendar.WEEK_OF_MONTH, 1);
                    } else if (_dataFrequency.equals("2")) {
                        cal.add(Calendar.MONTH, 1);
                    }
                }
                // Rows were appended in ascending date order, which renderChart's month headers
                // rely on.
                renderChart();
            }
        }

        private void errorAlert() {
            AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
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
         * Keeps the yyyy-MM-dd part of a server date and reformats it as MM/dd/yy, the key format
         * used by dMap and the list; an unparseable date becomes the current date.
         */
        private String convertDate(String date) {
            // Input is yyyy-MM-dd followed by a time part starting with 'T'
            String formattedDate = date.substring(0, date.indexOf("T"));
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date d = new Date();
            try {
                d = format.parse(formattedDate);
            } catch (ParseException e) {
            }
            String stringDate = new SimpleDateFormat("MM/dd/yy").format(d);
            return stringDate;
        }

        private Date getDateFromString(String date) {
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yy");
            Date d = new Date();
            try {
                d = format.parse(date);
            } catch (ParseException e) {
            }
            return d;
        }

        /**
         * Parses to midnight of the given day, dropping the time part; the current moment is
         * returned if parsing fails.
         */
        private Date getDateFromStringUniversal(String date) {
            // Input is yyyy-MM-dd followed by a time part starting with 'T'
            String formattedDate = date.substring(0, date.indexOf("T"));
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date d = new Date();
            try {
                d = format.parse(formattedDate);
            } catch (ParseException e) {
            }
            return d;
        }

        private String getStringFromDateUniversal(Date date) {
            String stringDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm").format(date);
            return stringDate;
        }

        private String getStringFromDate(Date date) {
            String stringDate = new SimpleDateFormat("MM/dd/yy").format(date);
            return stringDate;
        }

        /**
         * Calendar.MONDAY is 2 and DAY_OF_WEEK runs from Sunday 1 to Saturday 7. So a Wednesday
         * (4) moves 2 - 4 = -2 days back, while a Sunday (1) moves 1 day forward to the following
         * Monday. The passed calendar is changed in place and keeps its time of day.
         */
        private Date getMonday(Calendar cal) {
            int dayOfWeek = Calendar.MONDAY - cal.get(Calendar.DAY_OF_WEEK);
            GregorianCalendar gcal = new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));

            gcal.add(Calendar.DATE, dayOfWeek); // new date is on Monday

            cal.set(gcal.get(Calendar.YEAR), gcal.get(Calendar.MONTH), gcal.get(Calendar.DATE));
            return cal.getTime();

        }

        /**
         * Sets the passed calendar to day 1 of its own month and year, keeping the time of day;
         * the calendar is changed in place.
         */
        private Date getFirst(Calendar cal) {
            int dayOfMonth = 1;
            GregorianCalendar gcal = new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));

            // new date is on the first of the month
            cal.set(gcal.get(Calendar.YEAR), gcal.get(Calendar.MONTH), dayOfMonth);
            return cal.getTime();

        }

        /**
         * Same cut at 'T' and yyyy-MM-dd parse as getDateFromStringUniversal, wrapped in a
         * Calendar for getMonday and getFirst.
         */
        private Calendar getCalendar(String date) {
            // Input is yyyy-MM-dd followed by a time part starting with 'T'
            String formattedDate = date.substring(0, date.indexOf("T"));
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date d = new Date();
            try {
                d = format.parse(formattedDate);
            } catch (ParseException e) {
            }

            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            return cal;
        }
    }
}
