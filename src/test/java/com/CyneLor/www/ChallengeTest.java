package com.CyneLor.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class ChallengeTest extends AppTestBase {

    /** Opens the first challenge of the signed-in member's list. */
    protected ListActivity openChallenge(MainActivity main) {
        ListView list = main.findViewById(R.id.challenge_listview);
        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, 0);
        idle();
        return follow(main, ListActivity.class);
    }

    /** The status line of an activity row of the challenge screen. */
    protected static String status(ListActivity screen, String name) {
        ListAdapter adapter = ((ListView) screen.findViewById(R.id.activity_listview)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Map<?, ?> row = (Map<?, ?>) adapter.getItem(i);
            if (name.equals(row.get("ChallengeName"))) return (String) row.get("Status");
        }
        throw new AssertionError("no row " + name + " in " + adapter.getCount() + (adapter.getCount() > 0 ? adapter.getItem(0).toString() : ""));
    }

    protected SetActivity edit(ListActivity screen, int position) {
        ListView list = screen.findViewById(R.id.activity_listview);
        View row = list.getAdapter().getView(position, null, list);
        click(row.findViewById(R.id.imgEdit));
        return follow(screen, SetActivity.class);
    }

    @Test
    public void enrolWithCodeAddsTheChallenge() {
        MainActivity main = signIn("ann@example.com", "Secret123");
        EnrollActivity enrol = open(EnrollActivity.class, new Intent(RuntimeEnvironment.getApplication(), EnrollActivity.class));
        type(enrol, R.id.code, "YOGA26");
        enrol.enroll(null);
        idle();
        MainActivity refreshed = follow(enrol, MainActivity.class);
        ListView list = refreshed.findViewById(R.id.challenge_listview);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Yoga Month", ((Map<?, ?>) list.getAdapter().getItem(1)).get("SummaryName"));

        EnrollActivity bad = open(EnrollActivity.class, new Intent(RuntimeEnvironment.getApplication(), EnrollActivity.class));
        type(bad, R.id.code, "NOPE");
        bad.enroll(null);
        idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void enteredValueShowsOnTheChallengeScreen() {
        ListActivity screen = openChallenge(signIn("ann@example.com", "Secret123"));
        assertEquals("", status(screen, "Daily Steps"));
        SetActivity set = edit(screen, 0);
        assertEquals("Daily Steps", text(set, R.id.name));
        type(set, R.id.value, "8123");
        set.save(null);
        idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        screen.onResume();
        idle();
        assertEquals("  Daily total: 8123", status(screen, "Daily Steps"));
    }
}
