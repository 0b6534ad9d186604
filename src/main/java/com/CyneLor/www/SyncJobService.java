package com.CyneLor.www;

import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import java.lang.ref.WeakReference;
import java.util.List;

/*
|--------------------------------------------------------------------------
| Periodic data sync when application is in the background
|--------------------------------------------------------------------------
|
|
*/

public class SyncJobService extends JobService {

    private static final int ONE_MIN = 1000 * 60;
    /**
     * The int product, 3,600,000 ms, fits before it widens to long. It is the period passed to
     * setPeriodic.
     */
    private static final long ONE_HOUR = ONE_MIN * 60;
    private static final long FOUR_HOURS = ONE_HOUR * 4;
    /**
     * Scheduling again with the same ID replaces the pending job, so repeated calls keep a single
     * periodic job.
     */
    private static final int JOB_ID = 1;

    /**
     * Set only when schedule receives a MainActivity, and held weakly so a closed one is not kept.
     * A persisted job that runs in a new process before that, or after that activity is
     * destroyed, finds no main and does nothing.
     */
    private static WeakReference<MainActivity> main = new WeakReference<>(null);

    public static void schedule(Context context) {
        if (context instanceof MainActivity)
            main = new WeakReference<>((MainActivity) context);

        JobScheduler scheduler = (JobScheduler) context
                .getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ComponentName serviceName = new ComponentName(context,
                SyncJobService.class);
        JobInfo jobInfo = new JobInfo.Builder(JOB_ID, serviceName)
                .setPeriodic(ONE_HOUR)
                .setPersisted(true)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build();
        // If getSystemService returned null, nothing is scheduled and no error surfaces.
        try {
            scheduler.schedule(jobInfo);
        }catch(NullPointerException e){}
    }

    /**
     * Refreshes only when main is set, the app is not in the foreground, and the battery check
     * returns 1 (ignoring) or 2 (before Android M). A result of 0 or the -1 error value skips the
     * refresh.
     */
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        //Get the data refreshed
        //Runs every hour, only do it if the application is in the background and battery optimization disabled

        MainActivity main = SyncJobService.main.get();
        if(main != null && !main.isDestroyed() && !isApplicationInForeground(main) && isIgnoringBatteryOptimizations() > 0) {
            main.DataNotification(true);

            //Give the refresh time before the job ends, without holding the main thread
            new Handler(Looper.getMainLooper()).postDelayed(() -> jobFinished(jobParameters, false), 20000);
            return true;
        }

        // False reports the work as finished; true above keeps the job until jobFinished, 20
        // seconds later.
        return false;
    }

    //Determine if the device ignores battery optimizations for this application (2 before Android M, -1 on error)
    private int isIgnoringBatteryOptimizations() {
        int batt = 2;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            batt = -1;  //error in attempt

            try {
                String packageName = getPackageName();
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                batt = pm.isIgnoringBatteryOptimizations(packageName) ? 1 : 0;
            } catch (NullPointerException e) {
            }
        }

        return batt;
    }

    //Determine if the application is in the foreground
    public static boolean isApplicationInForeground(Context context){
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses){
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
                for (String process:appProcess.pkgList){
                    if (process.equals(context.getPackageName())){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // False means an interrupted run is not retried; the periodic schedule still applies.
        return false;
    }
}
