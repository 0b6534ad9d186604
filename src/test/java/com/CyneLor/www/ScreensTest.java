/*
 * Covers the remaining screens: help, profile and tracker pages reached from the menu and the
 * settings sheets, the rating prompt, the ad shown to a tier-zero member, and the scheduled
 * background refresh. The settings sheets are fields of ListActivity, so a test calls settings
 * before clicking inside the sheet it opened. The last test marks the app's process as cached and
 * exempt from battery optimizations and starts the sync job by hand. It then checks that the job
 * returns quickly and that the refresh stores a second summary.
 */
package com.CyneLor.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

public class ScreensTest extends AppTestBase {

    @Test
    public void helpProfileAndOtherTrackers() {
        ListActivity screen = openChallenge(signIn("ann@example.com", "Secret123"));
        shadowOf(screen).clickMenuItem(R.id.action_help);
        assertTrue(text(follow(screen, HelpActivity.class), R.id.help).length() > 0);

        screen.settings();
        click(screen.mBottomDialogNotificationAction.findViewById(R.id.action_profile));
        ProfileActivity profile = follow(screen, ProfileActivity.class);
        assertEquals("Ann Lee", text(profile, R.id.name));
        assertEquals("ann@example.com", text(profile, R.id.memberID));
        // The initials are the first letters of the first and last names, AL for Ann Lee.
        assertEquals("AL", text(profile, R.id.initials));

        screen.settings();
        click(screen.mBottomDialogNotificationAction.findViewById(R.id.action_tracker));
        // The tracker row opens a second sheet, whose other-trackers entry starts TrackerActivity.
        click(screen.mBottomDialogNotificationTracker.findViewById(R.id.action_other));
        TrackerActivity trackers = follow(screen, TrackerActivity.class);
        assertTrue(texts(trackers.getWindow().getDecorView()).contains(trackers.getString(R.string.other_trackers)));
    }

    @Test
    public void ratingPromptAfterTenLaunchesUntilRated() {
        MainActivity main = signIn("ann@example.com", "Secret123");
        // The counter runs from 1 to 9, so this is nine launches, and none of them shows the
        // prompt.
        for (int launch = 1; launch < 10; launch++) open(ListActivity.class, new Intent(main, ListActivity.class));
        assertNotEquals("Rate CyneLor", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        ListActivity tenth = open(ListActivity.class, new Intent(main, ListActivity.class));
        assertEquals("Rate CyneLor", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Accepting the prompt starts a market link for the app's own package.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        assertEquals("market://details?id=com.CyneLor.www", shadowOf(tenth).getNextStartedActivity().getDataString());
        // Resetting drops the recorded dialogs, so a null latest dialog afterwards means the
        // eleventh launch showed none.
        ShadowAlertDialog.reset();
        open(ListActivity.class, new Intent(main, ListActivity.class));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null || !"Rate CyneLor".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
    }

    @Test
    public void tierZeroScreensShowAnAd() {
        // A member registered with YOGA26 is at tier zero, where each screen's ad view holds the
        // text Ad.
        MainActivity main = follow(follow(register("cy@example.com", "YOGA26"), EnrollActivity.class), MainActivity.class);
        ListActivity screen = follow(main, ListActivity.class);
        assertEquals("Ad", text(screen, R.id.adView));
        assertEquals("Ad", text(tab(screen, R.id.action_leaderboard, LeaderboardActivity.class), R.id.adView));
        // Seeds a message from member 1 to member 3 in group 8, so the new member's inbox has a
        // row to open.
        new HttpHelper().DownloadText("action=setMessage&id=1&type=3&target=3&value=Welcome&group=8", true);
        MessageActivity messages = tab(screen, R.id.action_messages, MessageActivity.class);
        assertEquals("Ad", text(messages, R.id.adView));
        ListView inbox = messages.findViewById(R.id.message_listview);
        inbox.performItemClick(inbox.getAdapter().getView(0, null, inbox), 0, 0);
        assertEquals("Ad", text(follow(messages, ChatActivity.class), R.id.adView));
        click(edit(screen, 0).findViewById(R.id.leaderboard));
        assertEquals("Ad", text(follow(screen, LeaderboardDataActivity.class), R.id.adView));
        screen.team(null);
        idle();
        // For the team picker the test only checks that an ad view exists.
        assertTrue(follow(screen, SelectActivity.class).findViewById(R.id.adView) != null);
    }

    @Test
    public void backgroundRefreshIsScheduledAndRefreshes() throws Exception {
        signIn("ann@example.com", "Secret123");
        JobScheduler jobs = (JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = jobs.getAllPendingJobs().get(0);
        assertTrue(job.isPeriodic() && job.isPersisted());

        // Adds the YOGA26 challenge for this member on the server, after which the refresh is
        // expected to store two summaries.
        new HttpHelper().DownloadText("action=setChallenge&id=1&code=YOGA26~~" + app().getAuthorization(), true);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app().getPackageName(), 1, new String[] {app().getPackageName()});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app().getPackageName(), true);
        long start = System.nanoTime();
        Robolectric.setupService(SyncJobService.class).onStartJob(null);
        // onStartJob must return within ten seconds, so the download cannot run on the calling
        // thread; idling afterwards lets the posted work finish.
        assertTrue("the job holds the main thread", System.nanoTime() - start < 10_000_000_000L);
        idle();
        assertEquals(2, app().getSummaryData().size());
    }
}
