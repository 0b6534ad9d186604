/*
 * Gives a static entry point that schedules the sync job.
 */
package com.CyneLor.www;

import android.content.Context;

public class Utility {

    public static void ScheduleSyncJob(Context context) {
        SyncJobService.schedule(context);
    }


}
