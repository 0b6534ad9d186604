/*
 * Supplies the rows of the activity list. Header items show a month label, and data items show a
 * two-digit day, the value and a bar whose width is scaled against the largest value. Tapping a
 * data row stores that row's date in the application object and opens SetActivity through the
 * owning ActivityDataActivity's launcher, so the context passed in must be that activity.
 */
package com.CyneLor.www;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Point;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

class ActivityDataAdapter implements ListAdapter {
    Context context;
    ArrayList<ActivityData> arrayList;

    public ActivityDataAdapter(Context context, ArrayList<ActivityData> arrayList) {
        this.arrayList = arrayList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * Every position has its own view type, so the ListView hands getView a recycled view only
     * from the same position, which is why views are filled only when convertView is null. The
     * count must be at least one, hence the Math.max for an empty list.
     */
    @Override
    public int getViewTypeCount() {
        return Math.max(1, arrayList.size());
    }

    @Override
    public int getItemViewType(int position) {

        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ActivityData activityData = arrayList.get(position);
        LayoutInflater inflater;
        // Screen width in pixels sets the bar scale. With a 1000 pixel width and a MaxValue of 50
        // the multiplier is 16, so a value of 25 draws a 400 pixel bar. If MaxValue is 0 the
        // multiplier is infinite and 0 times it is NaN, which Math.round turns into 0.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        // The largest value spans 80% of the screen width
        double multiplier = width * 0.80 / Double.valueOf(activityData.MaxValue);

        if (convertView == null) {
            inflater = LayoutInflater.from(context);
            if (activityData.IsHeader.equals("1")) {
                convertView = inflater.inflate(R.layout.list_activityheader, null);
                // The empty listener makes header rows take taps without acting on them.
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                });
                TextView userTextView = convertView.findViewById(R.id.list_user);
                userTextView.setText(activityData.Value);
            } else {
                convertView = inflater.inflate(R.layout.list_activitydata, null);
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The tapped date goes into the application object before SetActivity
                        // starts, with the IsBack extra set to true.
                        setDate(activityData.Date);
                        Intent intent = new Intent(ActivityDataAdapter.this.context, SetActivity.class);
                        intent.putExtra("IsBack", true);
                        // The cast requires the adapter's context to be an ActivityDataActivity.
                        ActivityDataActivity activityDataActivity = (ActivityDataActivity) context;
                        activityDataActivity.startActivityForResult.launch(intent);
                        activityDataActivity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    }
                });

                TextView posTextView = (TextView) convertView.findViewById(R.id.list_pos);
                TextView userTextView = (TextView) convertView.findViewById(R.id.list_user);
                TextView graphTextView = (TextView) convertView.findViewById(R.id.list_graph);

                posTextView.setText(getDay(activityData.Date));
                userTextView.setText(activityData.Value);
                graphTextView.setWidth((int)Math.round(Double.valueOf(activityData.Value) * multiplier));
                // The colour is ARGB: alpha 0x1A over pure blue, giving a faint blue bar.
                graphTextView.setBackgroundColor(Color.parseColor("#1A0000FF"));
            }
        }
        return convertView;
    }

    /**
     * Returns the day of the month as two digits, for example "05"; an unparseable date uses
     * today's day.
     */
    private String getDay(String date) {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yy");
        Date d = new Date();
        try {
            d = format.parse(date);
        }
        catch (ParseException e) {
        }
        String dayOfTheWeek = (String) DateFormat.format("dd", d);
        return dayOfTheWeek;
    }

    /**
     * Stores day, zero-based Calendar month and year in the application object, the same fields
     * ActivityDataActivity.resetDate later sets back to today.
     */
    private void setDate(String date)
    {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yy");
        Date d = new Date();
        try {
            d = format.parse(date);
        }
        catch (ParseException e) {
        }

        Calendar c = Calendar.getInstance();
        c.setTime(d);
        CyneLor globalVariable = (CyneLor)context.getApplicationContext();

        globalVariable.setDate(c.get(Calendar.DATE),c.get(Calendar.MONTH), c.get(Calendar.YEAR));
    }

    private String pad(int c) {
        if (c < 10) {
            return "0" + c;
        } else
            return "" + c;
    }
    /**
     * Formats with two decimals and a leading zero below ten, so 5.5 gives "05.50".
     */
    private String pad(float c) {
        if (c < 10) {
            return "0" + String.format("%.02f", c);
        } else
            return String.format("%.02f", c);
    }

    /**
     * No observers are kept; the activity installs a new adapter on each render instead of
     * notifying this one.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }
}
