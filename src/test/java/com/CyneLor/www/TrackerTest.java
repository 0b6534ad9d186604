/*
 * Tests the tracker settings and the sync of daily readings from Samsung Health and Google Fit,
 * driven through the SDK classes' static stores and grant flags, which the tests fill and set. A
 * sync test inserts readings, signs in and turns a tracker on from its settings screen. It then
 * restarts through the launcher with syncAndShow to read the challenge's status lines. The
 * settings tests also check that the two trackers exclude each other: while one is on, the other's
 * switch is disabled.
 */
package com.CyneLor.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Switch;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataType;
import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.samsung.android.sdk.healthdata.HealthPermissionManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class TrackerTest extends AppTestBase {

    @Before
    public void emptyHealthStores() {
        HealthDataStore.clear();
        Fitness.clear();
        GoogleSignIn.granted = false;
        GoogleSignIn.grantOnRequest = true;
    }

    /** Opens a tracker setting from the challenge screen's settings and tracker sheets. */
    private <T extends Activity> T trackerSetting(ListActivity screen, int row, Class<T> type) {
        screen.settings();
        click(screen.mBottomDialogNotificationAction.findViewById(R.id.action_tracker));
        click(screen.mBottomDialogNotificationTracker.findViewById(row));
        return follow(screen, type);
    }

    @Test
    public void samsungHealthSetting() {
        ListActivity screen = openChallenge(signIn("ann@example.com", "Secret123"));
        SettingsActivity settings = trackerSetting(screen, R.id.action_samsung, SettingsActivity.class);
        Switch samsung = settings.findViewById(R.id.samsungSwitch);
        assertFalse(samsung.isChecked());
        samsung.setChecked(true);
        idle();
        // A newly opened settings screen shows the saved state, so the switch stays checked across
        // screens.
        assertTrue(((Switch) trackerSetting(screen, R.id.action_samsung, SettingsActivity.class).findViewById(R.id.samsungSwitch)).isChecked());

        GoogleActivity google = trackerSetting(screen, R.id.action_google, GoogleActivity.class);
        assertFalse(google.findViewById(R.id.googleSwitch).isEnabled());
        // With Samsung Health on, the Google Fit switch is disabled and an alert says another
        // tracker is already authorized.
        assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("already authorized a different tracker"));

        // The first settings screen's switch still works and turns Samsung Health back off.
        samsung.setChecked(false);
        idle();
        assertFalse(((Switch) trackerSetting(screen, R.id.action_samsung, SettingsActivity.class).findViewById(R.id.samsungSwitch)).isChecked());
    }

    /** The background switch opens the system list; coming back unchanged does not open it again. */
    @Test
    public void backgroundSettingOpensTheSystemListOnce() {
        SettingsActivity settings = trackerSetting(openChallenge(signIn("ann@example.com", "Secret123")), R.id.action_samsung, SettingsActivity.class);
        Switch background = settings.findViewById(R.id.backgroundSwitch);
        background.setChecked(true);
        // Turning the switch on starts the system's battery-optimization list.
        assertEquals(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
        shadowOf(settings).clearNextStartedActivities();
        settings.onPause();
        settings.onResume();
        assertFalse(background.isChecked());
        assertEquals(null, shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void samsungHealthPermissionsRefused() {
        // The permission manager refuses whatever is requested, so turning on Samsung Health
        // cannot get its permissions.
        HealthPermissionManager.grantOnRequest = false;
        ListActivity screen = openChallenge(signIn("ann@example.com", "Secret123"));
        ((Switch) trackerSetting(screen, R.id.action_samsung, SettingsActivity.class).findViewById(R.id.samsungSwitch)).setChecked(true);
        idle();
        assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("All permissions should be acquired"));
    }

    @Test
    public void googleFitSetting() {
        ListActivity screen = openChallenge(signIn("ann@example.com", "Secret123"));
        Switch fit = trackerSetting(screen, R.id.action_google, GoogleActivity.class).findViewById(R.id.googleSwitch);
        fit.setChecked(true);
        idle();
        // The enabled state is kept on the application object as well as shown by the switch.
        assertTrue(app().getGoogleFitEnabled());
        assertTrue(((Switch) trackerSetting(screen, R.id.action_google, GoogleActivity.class).findViewById(R.id.googleSwitch)).isChecked());
        // Google Fit being on disables the Samsung switch, the mirror of the earlier alert case.
        assertFalse(trackerSetting(screen, R.id.action_samsung, SettingsActivity.class).findViewById(R.id.samsungSwitch).isEnabled());

        fit.setChecked(false);
        idle();
        assertFalse(app().getGoogleFitEnabled());
        assertFalse(((Switch) trackerSetting(screen, R.id.action_google, GoogleActivity.class).findViewById(R.id.googleSwitch)).isChecked());
    }

    private static long todayUtcMidnight() {
        Calendar now = Calendar.getInstance();
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear zeros every time field, so the result is 00:00 UTC on the local calendar date. In
        // a zone two hours ahead of UTC, that instant is 02:00 local on the same date.
        utc.clear();
        utc.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
        return utc.getTimeInMillis();
    }

    /** The challenge screen's status lines of steps and distance after a start of the app. */
    private String syncAndShow() {
        // Starts recorded earlier are cleared, so follow finds the ListActivity that this launcher
        // start opens.
        shadowOf(app()).clearNextStartedActivities();
        ListActivity screen = follow(open(MainActivity.class, new Intent()), ListActivity.class);
        // The six status lines come in a fixed order, joined by a bar.
        return status(screen, "Daily Steps") + "|" + status(screen, "Distance") + "|" + status(screen, "Step Goal") + "|"
                + status(screen, "Workout Minutes") + "|" + status(screen, "Running") + "|" + status(screen, "Sleep");
    }

    /** Steps (capped at the upper limit), miles, points by tier, exercise minutes, running miles and sleep hours; an unchanged reading is not sent again. */
    @Test
    public void samsungHealthSync() {
        Map<String, Object> day = new HashMap<>();
        day.put("day_time", todayUtcMidnight());
        // 61234 steps are over the cap, so the screen shows 50000.0.
        day.put("count", 61234);
        // 5000 meters divided by 1609.344 is about 3.107 miles, shown as 3.1.
        day.put("distance", 5000.0);
        day.put("source_type", -2);
        HealthDataStore.insert("com.samsung.shealth.step_daily_trend", day);
        Map<String, Object> run = new HashMap<>();
        // Subtracting the zone offset from todayUtcMidnight gives local midnight, so the run
        // starts at 10:00 local today.
        run.put("start_time", todayUtcMidnight() - TimeZone.getDefault().getOffset(todayUtcMidnight()) + 10 * 3600_000);
        // 1,830,000 ms is 30.5 minutes, shown as 31.0 workout minutes; the run's 5000 gives the
        // same 3.1 running miles.
        run.put("duration", 1_830_000L);
        run.put("distance", 5000.0);
        run.put("exercise_type", 1002);
        HealthDataStore.insert("com.samsung.health.exercise", run);
        Map<String, Object> sleep = new HashMap<>();
        sleep.put("start_time", todayUtcMidnight() + 3600_000);
        // 27,000,000 ms is 7.5 hours of sleep.
        sleep.put("end_time", todayUtcMidnight() + 3600_000 + 27_000_000);
        HealthDataStore.insert("com.samsung.health.sleep", sleep);
        ListActivity screen = openChallenge(signIn("ann@example.com", "Secret123"));
        ((Switch) trackerSetting(screen, R.id.action_samsung, SettingsActivity.class).findViewById(R.id.samsungSwitch)).setChecked(true);
        idle();
        assertEquals("  Daily total: 50000.0|  Daily total: 3.1|  Daily points: 3.0|  Daily total: 31.0|  Daily total: 3.1|  Daily total: 7.5", syncAndShow());

        // A manual entry of 100 replaces the steps line and survives the next sync, while the
        // other lines stay as they were.
        enter(screen, 0, "100");
        assertEquals("  Daily total: 100|  Daily total: 3.1|  Daily points: 3.0|  Daily total: 31.0|  Daily total: 3.1|  Daily total: 7.5", syncAndShow());
    }

    @Test
    public void googleFitSync() {
        // Local 01:00 today, by the same conversion as the Samsung run.
        long start = todayUtcMidnight() - TimeZone.getDefault().getOffset(todayUtcMidnight()) + 3600_000;
        // 4321 steps give 1.0 daily points, where the capped 50000 gave 3.0.
        Fitness.insert(DataType.TYPE_STEP_COUNT_DELTA, "walking", start, start + 600_000, 4321);
        Fitness.insert(DataType.TYPE_DISTANCE_DELTA, "running", start, start + 1_830_000, 5000);
        Fitness.insert(DataType.TYPE_MOVE_MINUTES, "running", start, start + 1_830_000, 31);
        // Sleep again spans 27,000,000 ms, which is 7.5 hours.
        Fitness.insertSleep(todayUtcMidnight() + 3600_000, todayUtcMidnight() + 3600_000 + 27_000_000);
        ListActivity screen = openChallenge(signIn("ann@example.com", "Secret123"));
        ((Switch) trackerSetting(screen, R.id.action_google, GoogleActivity.class).findViewById(R.id.googleSwitch)).setChecked(true);
        idle();
        assertEquals("  Daily total: 4321.0|  Daily total: 3.1|  Daily points: 1.0|  Daily total: 31.0|  Daily total: 3.1|  Daily total: 7.5", syncAndShow());
    }
}
