/*
 * Handles a periodic broadcast that refreshes the app's state, stamps the sync time and, when the
 * last notice check is more than 30 minutes old, asks the server in the background for new message
 * and post counts. The task stores the counts in the CyneLor application object and raises a
 * notification when there are new messages. Errors in both the receiver and the task are
 * swallowed, so a failed sync leaves the stored state as it was.
 */
package com.CyneLor.www;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.format.Time;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DataSyncReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {

            // All sync state lives on the CyneLor application object, loaded here and saved back
            // by the download task.
            CyneLor app = (CyneLor)context.getApplicationContext();

            //get app state
            app.getStateDetails();

            //get the current time
            Time now = new Time();
            now.setToNow();

            //save the time stamp
            app.setLastSync();

            //if app is open, show the load icon.
            if(app.getMainActivity() != null) {
                // Only runs while the main activity is registered with the application, to show
                // the loading indicator.
                app.getMainActivity().DataNotification(true);
            }

            //check for new notices when the last check is more than 30 minutes old
            app.getMessageDetails();
            // Defaults to 1, so when no check has ever been recorded, diffmin is not over 30 and
            // no request is sent.
            long diffmin = 1;
            if (app.getLastNoticeCheck() != null)
                diffmin = (now.toMillis(true) - app.getLastNoticeCheck().getTime()) / (60 * 1000);

            // Whole minutes come from integer division: 45 minutes passes the test, while 30
            // minutes and 59 seconds gives 30 and does not.
            if (diffmin > 30) {
                String parameters = "action=getNewNotices&id=" + app.getMemberID()
                        + "&date=" + this.getUSDateAndTime(app.getLastMessageCheck())
                        + "&last=" + this.getUSDateAndTime(app.getLastPostCheck());


                // The download and its follow-up run in the AsyncTask below, after onReceive has
                // returned.
                new DataSyncReceiver.GetDownloadThreadNew(context).execute(parameters);
            }

        } catch (Exception e) {
            //always catch all exceptions
        }
    }

    /**
     * Opens MainActivity when tapped, on a new task with activities above it cleared. The fixed id
     * 4321 means a new notice replaces an earlier one still showing.
     */
    private void notifyMessage(Context context) {
        Intent myIntent = new Intent(context, MainActivity.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, myIntent, 0);

        String title = "CyneLor Message";
        String message = "You have a new message waiting";

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "CR1122")
                .setContentTitle(title)
                .setContentText(message)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(pendingIntent)
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
                .setPriority(NotificationCompat.PRIORITY_MAX);

        // API 21 and above get a different small icon plus a tint color; older versions get the
        // other icon.
        if (Build.VERSION.SDK_INT >= 21) {
            mBuilder.setSmallIcon(R.drawable.icon24tr);
            mBuilder.setColor(context.getResources().getColor(R.color.white));
        } else {
            mBuilder.setSmallIcon(R.drawable.icon24wh);
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(4321, mBuilder.build());
    }

    /**
     * Formats the current instant as GMT wall-clock text, then parses it in the default zone, so
     * the returned Date's local fields read as GMT time. The plain current time is returned if
     * parsing fails.
     */
    public java.util.Date getCurrentGMT() {
        java.util.Date now = new java.util.Date();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
            //this will convert any local dateTime to UTC dateTime;
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            String gmtdate = sdf.format(new java.util.Date());
            //now, we have a formatted dateTime as a gmt string;
            //this will parse the gmt string back to a local dateTime
            SimpleDateFormat sdflocalformat = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
            return sdflocalformat.parse(gmtdate);
        } catch (Exception e) {
        }
        return now;
    }

    /**
     * Returns month/day/year hour:minute:second with no zero padding. Calendar months start at 0,
     * hence the +1, and minute 7 prints as "7" rather than "07".
     */
    private String getUSDateAndTime(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        return String.valueOf(cal.get(Calendar.MONTH) + 1) + "/"
                + String.valueOf(cal.get(Calendar.DAY_OF_MONTH)) + "/"
                + String.valueOf(cal.get(Calendar.YEAR)) + " "
                + String.valueOf(cal.get(Calendar.HOUR_OF_DAY)) + ":"
                + String.valueOf(cal.get(Calendar.MINUTE)) + ":"
                + String.valueOf(cal.get(Calendar.SECOND));

    }

    /**
     * Sends the notice query and expects a reply of the form "messages,posts", for example "2,0".
     */
    private class GetDownloadThreadNew extends AsyncTask<String, Void, String> {
        private Context context;

        @Override
        protected String doInBackground(String... params) {
            return new HttpHelper().DownloadText(params[0],true);
        }

        public GetDownloadThreadNew(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                //use application context to store all the app data
                CyneLor app = (CyneLor)this.context.getApplicationContext();

                // Marked before the empty-reply check, so it is set even when the server returns
                // nothing.
                app.setMessageCheck(true);

                if(result == null || result.equals("")) {
                    return;
                }

                app.getMessageDetails();
                app.getMessageCount();
                // For "2,0", the message count is stored as 2 and the post count as 0, and a
                // notification is raised. A malformed reply throws and is ignored by the catch.
                String[] values = result.split(",");
                int newMsgCount = Integer.parseInt(values[0]);
                int newPostCount = Integer.parseInt(values[1]);

                app.setMessageCount(newMsgCount);
                app.setPostCount(newPostCount);

                // The check time is updated only after a non-empty reply, so failed or empty
                // replies leave the 30 minute timer running from the last success.
                app.setLastNoticeCheck(new Date());
                if(newMsgCount > 0) {
                    notifyMessage(this.context);
                }
                app.setMessageDetails();
            } catch (Exception e) {
                //do nothing if something fails

            }

        }

    }
}
