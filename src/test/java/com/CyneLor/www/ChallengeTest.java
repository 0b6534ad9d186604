/*
 * Exercises a member's challenges against the local server: enrolling with codes, the list's rules
 * for upcoming, ended and single challenges, entering values of each field type, the date picker,
 * the history screens and QR links. Each test signs in through AppTestBase, walks the screens with
 * its helpers and reads results from the adapters' row maps, where a row's "Status" line shows the
 * value saved for the selected date. Data the app caches is reloaded either by signing in again or
 * by onResume, so several tests call one of these before asserting. Saved values stay on the
 * server for the rest of a test, which is why later steps can read what earlier ones entered.
 */
package com.CyneLor.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Map;

public class ChallengeTest extends AppTestBase {

    @Test
    public void enrolWithCodeAddsTheChallenge() {
        // The returned list is unused; signing in only sets the member whom the enrol screen acts
        // for.
        MainActivity main = signIn("ann@example.com", "Secret123");
        EnrollActivity enrol = open(EnrollActivity.class, new Intent(RuntimeEnvironment.getApplication(), EnrollActivity.class));
        type(enrol, R.id.code, "YOGA26");
        enrol.enroll(null);
        idle();
        MainActivity refreshed = follow(enrol, MainActivity.class);
        ListView list = refreshed.findViewById(R.id.challenge_listview);
        // The code adds a second row after ann's existing challenge, so the new challenge is
        // expected at position 1.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Yoga Month", ((Map<?, ?>) list.getAdapter().getItem(1)).get("SummaryName"));

        EnrollActivity bad = open(EnrollActivity.class, new Intent(RuntimeEnvironment.getApplication(), EnrollActivity.class));
        type(bad, R.id.code, "NOPE");
        bad.enroll(null);
        idle();
        // An unknown code is refused with a dialog and no challenge is added.
        assertEquals("Invalid challenge code.", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void enteredValueShowsOnTheChallengeScreen() {
        ListActivity screen = openChallenge(signIn("ann@example.com", "Secret123"));
        // An empty status means no value is stored for the selected date.
        assertEquals("", status(screen, "Daily Steps"));
        SetActivity set = edit(screen, 0);
        assertEquals("Daily Steps", text(set, R.id.name));
        type(set, R.id.value, "8123");
        set.save(null);
        idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        screen.onResume();
        idle();
        // The status line is prefixed with two spaces and the field type's label; it updates only
        // once onResume reloads the day's values.
        assertEquals("  Daily total: 8123", status(screen, "Daily Steps"));

        // Another phone saves a higher value; after 15 minutes the cached values are downloaded again.
        String today = new java.text.SimpleDateFormat("MM/dd/yyyy").format(new java.util.Date());
        // The request goes straight to the server, with the member's authorization appended after
        // "~~", as a second device would send it.
        new HttpHelper().DownloadText("action=setHigherValueForDateType&id=1&date=" + today + "&challenge=101&value=9000&choice=0&type=0~~" + app().getAuthorization(), true);
        // Each cached value is backdated by 16 × 60000 ms = 960000 ms, one minute past the age at
        // which cached values count as stale.
        for (Map<String, String> row : app().getValueData()) row.put("Timestamp", new java.util.Date(System.currentTimeMillis() - 16 * 60000).toString());
        screen.onResume();
        idle();
        // The higher value replaces the one entered here only because the stale cache was
        // downloaded again.
        assertEquals("  Daily total: 9000", status(screen, "Daily Steps"));
    }

    /** Enrols ann with a code and returns the refreshed list. */
    private MainActivity enrolAnn(String code) {
        // Only the sign-in's side effect is needed; the list it returns is replaced by the one the
        // enrol screen opens.
        signIn("ann@example.com", "Secret123");
        EnrollActivity enrol = open(EnrollActivity.class, new Intent(RuntimeEnvironment.getApplication(), EnrollActivity.class));
        type(enrol, R.id.code, code);
        enrol.enroll(null);
        idle();
        return follow(enrol, MainActivity.class);
    }

    @Test
    public void challengeListRules() {
        MainActivity main = enrolAnn("SWIM26");
        ListView list = main.findViewById(R.id.challenge_listview);
        Map<?, ?> swim = (Map<?, ?>) list.getAdapter().getItem(1);
        // The swimming challenge starts in the future, and its row says how many days remain.
        assertEquals("  - This Challenge Starts in 10 Days", swim.get("Subheader"));
        // Clearing earlier requests ensures that any intent seen afterwards came from the row
        // click.
        shadowOf(main).clearNextStartedActivities();
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // Clicking a challenge that has not started opens nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        // A new member registered without a code is told, on reaching the list, that they have no
        // current challenges.
        RegisterActivity register = register("cy@example.com", "");
        follow(register, MainActivity.class);
        assertTrue(((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString()
                .startsWith("You are not participating in any current challenges."));
    }

    @Test
    public void anUpcomingChallengeStaysClosedAfterAFailedRefresh() {
        MainActivity main = enrolAnn("SWIM26");
        server.stop();
        // Forcing a data refresh with the server stopped must leave the row's upcoming state
        // unchanged, so it still opens nothing.
        main.DataNotification(true);
        idle();
        shadowOf(main).clearNextStartedActivities();
        ListView list = main.findViewById(R.id.challenge_listview);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aSingleChallengeOpensDirectly() {
        // Requests made after signing in are dropped so that follow() sees only those of the new
        // MainActivity.
        shadowOf(signIn("ann@example.com", "Secret123")).clearNextStartedActivities();
        // ann has a single challenge, so the list screen opens it without a click.
        follow(open(MainActivity.class, new Intent()), ListActivity.class);
    }

    @Test
    public void dateChangeAndDescription() {
        ListActivity screen = openChallenge(signIn("ann@example.com", "Secret123"));
        enter(screen, 0, "8123");
        screen.onResume();
        // The change button opens a DatePickerDialog, and its date-set callback is then called
        // directly.
        click(screen.findViewById(R.id.change));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        // Tomorrow is refused with a toast, and the date stays as it was.
        shadowOf(picker).getOnDateSetListenerCallback().onDateSet(null, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        assertEquals("You may not select dates in the future.", ShadowToast.getTextOfLatestToast());
        // From tomorrow, two days back is yesterday, a date with no Daily Steps value yet.
        day.add(Calendar.DATE, -2);
        shadowOf(picker).getOnDateSetListenerCallback().onDateSet(null, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        idle();
        assertEquals("", status(screen, "Daily Steps"));

        SetActivity set = edit(screen, 0);
        click(set.findViewById(R.id.change));
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Toasts are reset so the next assertion can only see a toast from this pick.
        ShadowToast.reset();
        // Month fields are zero-based, so adding one chooses a date a month after yesterday, which
        // is in the future.
        shadowOf(picker).getOnDateSetListenerCallback().onDateSet(null, day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DATE));
        assertEquals("You may not select dates in the future.", ShadowToast.getTextOfLatestToast());
        day.add(Calendar.DATE, 1);
        // One day after yesterday is today, and the value entered earlier for today fills the
        // field.
        shadowOf(picker).getOnDateSetListenerCallback().onDateSet(null, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        assertEquals("8123", text(set, R.id.value));

        // The description menu item shows a dialog; texts() gathers every TextView in it so the
        // wording can be matched wherever it sits.
        shadowOf(screen).clickMenuItem(R.id.action_description);
        idle();
        assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("Walk 10,000 steps a day and log your workouts."));
    }

    /** Each field type's entry, saved and read back by the challenge screen's status line. */
    @Test
    public void fieldTypesAndTheirStatusLines() {
        ListActivity screen = openChallenge(signIn("ann@example.com", "Secret123"));
        SetActivity set = edit(screen, 0);
        type(set, R.id.value, "lots");
        set.save(null);
        // A non-numeric entry is refused at once with a dialog, before any request is made.
        assertEquals("Please enter a number.", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
        type(set, R.id.value, "8123");
        set.save(null);
        idle();
        // The day's values download again with Daily Steps' value; the later activities are saved then.
        screen = openChallenge(signIn("ann@example.com", "Secret123"));

        set = edit(screen, 1);
        // One hour, two minutes and three seconds are saved as 3600 + 120 + 3 = 3723 seconds, the
        // total the status line shows.
        type(set, R.id.hours, "1");
        type(set, R.id.minutes, "2");
        type(set, R.id.seconds, "3");
        set.save(null);
        set = edit(screen, 2);
        ((Spinner) set.findViewById(R.id.choice)).setSelection(1);
        type(set, R.id.value, "30");
        set.save(null);
        // The chosen option's text is read from the spinner because the Exercise status line uses
        // it as its label.
        String exercise = ((Spinner) set.findViewById(R.id.choice)).getSelectedItem().toString();
        set = edit(screen, 3);
        ((Spinner) set.findViewById(R.id.choice)).setSelection(0);
        set.save(null);
        set = edit(screen, 4);
        ((Spinner) set.findViewById(R.id.choice)).setSelection(0);
        set.save(null);
        set = edit(screen, 5);
        ((Spinner) set.findViewById(R.id.choice)).setSelection(2);
        type(set, R.id.notes, "tea & water");
        set.save(null);
        idle();
        // onResume reloads the saved values so every status line reflects the entries just made.
        screen.onResume();
        idle();
        assertEquals("  Daily seconds: 3723", status(screen, "Workout Time"));
        assertEquals("  " + exercise + ": 30", status(screen, "Exercise"));
        assertEquals("  Daily selection: True", status(screen, "Healthy Breakfast"));
        assertEquals("  Daily question: Correct", status(screen, "Daily Quiz"));
        assertEquals("  Daily points: 3", status(screen, "Water"));
        // The weekly activity was not entered, and its row points to its history instead of
        // showing a value.
        assertEquals("  Weekly activity: tap to view", status(screen, "Weekly Rest"));

        set = edit(screen, 1);
        // The minutes field is shown zero-padded, so the stored 2 reads back as "02".
        assertEquals("02", text(set, R.id.minutes));
        set = edit(screen, 5);
        // Notes containing "&" come back unchanged after the round trip to the server.
        assertEquals("tea & water", text(set, R.id.notes));
    }

    /** Opens the history of an activity row from its report icon. */
    private ActivityDataActivity history(ListActivity screen, int row) {
        ListView list = screen.findViewById(R.id.activity_listview);
        // A row's report icon, not the row itself, opens that activity's history.
        click(list.getAdapter().getView(row, null, list).findViewById(R.id.imgReport));
        return follow(screen, ActivityDataActivity.class);
    }

    /** The app's date moved by days, as a date picker sets it. */
    private static void pick(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        // Works only while a date picker is the latest dialog; the date is set through the
        // picker's own listener, and idle() then lets the reload finish.
        shadowOf((DatePickerDialog) ShadowDialog.getLatestDialog()).getOnDateSetListenerCallback()
                .onDateSet(null, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        idle();
    }

    /** The history row of a day, counted back from the last one; month headers are skipped. */
    private static View day(ListView days, int back) {
        // Walks back from the last row and skips rows without a list_pos view; back is decremented
        // after the test, so 0 returns the last day row and 1 the one before it.
        for (int i = days.getAdapter().getCount() - 1; ; i--) {
            View row = days.getAdapter().getView(i, null, days);
            if (row.findViewById(R.id.list_pos) != null && back-- == 0) return row;
        }
    }

    @Test
    public void historyListsTheDaysAndOpensOne() {
        ListActivity screen = openChallenge(signIn("ann@example.com", "Secret123"));
        SetActivity set = enter(screen, 0, "8123");
        click(set.findViewById(R.id.change));
        pick(-1);
        // After the date moves to yesterday, the same screen saves a second value for that day.
        type(set, R.id.value, "4000");
        set.save(null);
        idle();
        // Signing in again reloads the values for both days before the history opens.
        screen = openChallenge(signIn("ann@example.com", "Secret123"));
        ActivityDataActivity history = history(screen, 0);
        ListView days = history.findViewById(R.id.list);
        View today = day(days, 0);
        assertEquals("8123", ((TextView) today.findViewById(R.id.list_user)).getText().toString());
        click(today);
        // Clicking a day row asks for a SetActivity; the intent is kept so a result can be
        // delivered for it.
        Intent request = shadowOf(history).getNextStartedActivity();
        SetActivity again = open(SetActivity.class, request);
        assertEquals("8123", text(again, R.id.value));
        // A value screen opened from the history shows its back button.
        assertEquals(View.VISIBLE, again.findViewById(R.id.back).getVisibility());
        again.back(null);
        // An OK result keeps the history screen open.
        shadowOf(history).receiveResult(request, Activity.RESULT_OK, null);
        assertFalse(history.isFinishing());

        // Yesterday's row opens with its stored value; a new value there shows in the history at once.
        click(day(days, 1));
        request = shadowOf(history).getNextStartedActivity();
        SetActivity other = open(SetActivity.class, request);
        assertEquals("4000", text(other, R.id.value));
        type(other, R.id.value, "4500");
        other.save(null);
        idle();
        other.back(null);
        shadowOf(history).receiveResult(request, Activity.RESULT_OK, null);
        // onResume reloads the history, so the changed value appears in yesterday's row.
        history.onResume();
        idle();
        View yesterday = day(days, 1);
        assertEquals("4500", ((TextView) yesterday.findViewById(R.id.list_user)).getText().toString());
        click(yesterday);
        request = shadowOf(history).getNextStartedActivity();
        open(SetActivity.class, request).close(null);
        // A cancelled result, sent after close(), finishes the history screen.
        shadowOf(history).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertTrue(history.isFinishing());
        screen.onResume();
        // The challenge screen's date matches the one shown for today's row in the history, not
        // the yesterday that was edited afterwards.
        assertEquals(text(again, R.id.date), text(edit(screen, 0), R.id.date));
    }

    @Test
    public void weeklyHistory() {
        ListActivity screen = openChallenge(signIn("ann@example.com", "Secret123"));
        // A value entered for this weekly activity is expected in the last history row, the
        // current week.
        enter(screen, 8, "2");
        ListView weeks = history(screen, 8).findViewById(R.id.list);
        View thisWeek = weeks.getAdapter().getView(weeks.getAdapter().getCount() - 1, null, weeks);
        assertEquals("2", ((TextView) thisWeek.findViewById(R.id.list_user)).getText().toString());
    }

    @Test
    public void qrLinkOpensTheActivityWithItsChoice() {
        shadowOf(signIn("ann@example.com", "Secret123")).clearNextStartedActivities();
        // A QR link opened with ACTION_VIEW carries its target in the URL's path.
        MainActivity main = open(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.sample-events.example/qr/106/4")));
        Intent list;
        // Earlier requests are skipped until one carries the QRActivity extra that routes the list
        // screen to the linked activity.
        do list = shadowOf(main).getNextStartedActivity(); while (!list.hasExtra("QRActivity"));
        SetActivity set = follow(open(ListActivity.class, list), SetActivity.class);
        assertEquals("Water", text(set, R.id.name));
        // The link's choice is preselected in the spinner.
        assertEquals("4 to 7 glasses", ((Spinner) set.findViewById(R.id.choice)).getSelectedItem());
        main.onResume();
        while ((list = shadowOf(main).getNextStartedActivity()) != null) assertFalse(list.hasExtra("QRActivity"));
    }

    @Test
    public void anEndedChallengeRefusesToSave() {
        MainActivity main = enrolAnn("WINTER26");
        ListView list = main.findViewById(R.id.challenge_listview);
        // This challenge ended ten days ago, and its row still opens.
        assertEquals("  - This Challenge Ended 10 Days Ago", ((Map<?, ?>) list.getAdapter().getItem(1)).get("Subheader"));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        ListActivity screen = follow(main, ListActivity.class);
        click(screen.findViewById(R.id.change));
        // Twenty days back is a date before the end shown in the row.
        pick(-20);
        SetActivity set = edit(screen, 0);
        type(set, R.id.value, "500");
        set.save(null);
        // Saving is refused with a dialog because the challenge has ended.
        assertEquals("This challenge has ended. Values can no longer be saved.",
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
