/*
 * Drives the list leaderboard (individual, team and daily tabs) and the chart leaderboard through
 * the app's screens against the test server, and checks what they render. Most tests enter 8123
 * steps for Ann Lee so that she leads Bob Ray's 5,000. rows and bars flatten a whole board into
 * short strings so one assertion can compare it. The later tests check three things: the two
 * boards keep separate tab choices, a stopped server raises the connection alert on each board,
 * and the map tab sends credentials with its page.
 */
package com.CyneLor.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.HorizontalBarChart;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardTest extends AppTestBase {

    /** Position, name and total of each row, with "*" on the member's own row. */
    private static List<String> rows(LeaderboardActivity board) {
        ListView list = board.findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        // Each row is built by the adapter with no view to reuse, so every call inflates and binds
        // a fresh row, and the list need not be laid out on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Only the member's own row gets this background color on its graph cell, so matching
            // the color is how the marker is decided.
            int color = ((ColorDrawable) row.findViewById(R.id.list_graph).getBackground()).getColor();
            rows.add(((TextView) row.findViewById(R.id.list_pos)).getText() + " " + ((TextView) row.findViewById(R.id.list_user)).getText()
                    + " " + ((TextView) row.findViewById(R.id.list_total)).getText() + (color == 0x1A0000FF ? " *" : ""));
        }
        return rows;
    }

    /** The bar labels of the chart leaderboard, top bar first. */
    private static List<String> bars(LeaderboardDataActivity chart) {
        HorizontalBarChart view = chart.findViewById(R.id.chartView);
        List<String> labels = new ArrayList<>();
        // A chart whose data was never set yields an empty list instead of failing on null.
        int count = view.getData() == null ? 0 : view.getData().getDataSets().get(0).getEntryCount();
        // The highest entry index is read first, so with two entries the labels come from index 1,
        // then index 0.
        for (int i = count - 1; i >= 0; i--) labels.add(view.getXAxis().getValueFormatter().getFormattedValue(i, null));
        return labels;
    }

    private ListActivity challengeWithSteps() {
        ListActivity screen = openChallenge(signIn("ann@example.com", "Secret123"));
        // 8123 steps in row 0 put Ann Lee first, shown with a grouping separator as 8,123.
        enter(screen, 0, "8123");
        return screen;
    }

    private LeaderboardActivity openLeaderboard(ListActivity screen) {
        tab(screen, R.id.action_leaderboard);
        return follow(screen, LeaderboardActivity.class);
    }

    private LeaderboardDataActivity openChart(ListActivity screen) {
        SetActivity set = edit(screen, 0);
        click(set.findViewById(R.id.leaderboard));
        return follow(set, LeaderboardDataActivity.class);
    }

    @Test
    public void leaderboardTabs() {
        LeaderboardActivity board = openLeaderboard(challengeWithSteps());
        assertEquals(List.of("1 Ann Lee 8,123 *", "2 Bob Ray 5,000"), rows(board));
        tab(board, R.id.action_team);
        // Both the team and the daily tab list only the member's team, carrying her 8,123 total.
        assertEquals(List.of("1 Walkers 8,123 *"), rows(board));
        tab(board, R.id.action_daily);
        assertEquals(List.of("1 Walkers 8,123 *"), rows(board));
    }

    @Test
    public void dailyBoardOfAChallengeWithoutTeams() {
        // Registering with YOGA26 passes through enrolment and the launcher before the challenge
        // list opens, giving a member whose challenge has no teams.
        ListActivity screen = follow(follow(follow(register("cy@example.com", "YOGA26"), EnrollActivity.class), MainActivity.class), ListActivity.class);
        enter(screen, 0, "30");
        LeaderboardActivity board = openLeaderboard(screen);
        tab(board, R.id.action_daily);
        assertEquals(List.of("1 Cy  30 *"), rows(board));
    }

    @Test
    public void chartLeaderboard() {
        LeaderboardDataActivity chart = openChart(challengeWithSteps());
        assertEquals(List.of("--> Ann Lee (1)", "Bob Ray (2)"), bars(chart));
    }

    @Test
    public void bothLeaderboardsOneAfterTheOther() {
        ListActivity screen = challengeWithSteps();
        // The team tab chosen here does not carry over: the chart opens on individuals, and the
        // list board reopened at the end shows individuals again.
        tab(openLeaderboard(screen), R.id.action_team);
        LeaderboardDataActivity chart = openChart(screen);
        assertEquals(List.of("--> Ann Lee (1)", "Bob Ray (2)"), bars(chart));
        tab(chart, R.id.action_team);
        assertEquals(List.of("--> Walkers (1)"), bars(chart));
        assertEquals(List.of("1 Ann Lee 8,123 *", "2 Bob Ray 5,000"), rows(openLeaderboard(screen)));
    }

    /** With the server gone, each board says that the connection failed. */
    @Test
    public void failedDownloadsShowTheConnectionAlert() {
        ListActivity screen = openChallenge(signIn("ann@example.com", "Secret123"));
        SetActivity set = edit(screen, 0);
        // The edit screen is opened while the server still answers, so only the chart and
        // leaderboard downloads meet the stopped server.
        server.stop();
        click(set.findViewById(R.id.leaderboard));
        assertConnectionAlert(follow(set, LeaderboardDataActivity.class));
        assertConnectionAlert(openLeaderboard(screen));
    }

    private static void assertConnectionAlert(Object board) {
        android.app.AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertTrue(((TextView) alert.findViewById(android.R.id.message)).getText().toString().startsWith("Connection failed."));
        // Without this dismiss, a second board that raised no alert would leave this dialog as the
        // latest one; the not-showing check then fails as it should.
        alert.dismiss();
    }

    @Test
    public void mapFromTheChartAndBackToALeaderboardTab() {
        LeaderboardDataActivity chart = openChart(challengeWithSteps());
        tab(chart, R.id.action_map);
        MapActivity map = follow(chart, MapActivity.class);
        WebView web = map.findViewById(R.id.webview);
        // The page request carries HTTP Basic credentials built from the stored member ID and
        // password, encoded with NO_WRAP so that no newline is appended.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/mapauth/300"));
        String credential = app().getMemberID() + ":" + app().getPassword();
        assertEquals("Basic " + Base64.encodeToString(credential.getBytes(), Base64.NO_WRAP),
                shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));
        tab(map, R.id.action_team);
        // Leaving the map by the team tab lands on the list leaderboard with teams already
        // showing.
        assertTrue(rows(follow(map, LeaderboardActivity.class)).get(0).startsWith("1 Walkers 8,123"));
    }
}
