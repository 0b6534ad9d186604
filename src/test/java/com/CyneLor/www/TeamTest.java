/*
 * Checks team selection, creation, joining and invite links as the two seeded members and a newly
 * registered one. The team picker is reached through ListActivity.team, and openTeam reaches the
 * team screen the same way after the looper idles. alert reads the text of whichever dialog was
 * shown last, so each check must directly follow the action that raised it.
 */
package com.CyneLor.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class TeamTest extends AppTestBase {

    private static String alert() {
        return texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
    }

    private TeamActivity openTeam(ListActivity screen) {
        screen.team(null);
        idle();
        return follow(screen, TeamActivity.class);
    }

    /** Select's checks, then a new team whose captain gets the invite link. */
    @Test
    public void createATeamAndGetItsInviteLink() {
        ListActivity screen = openChallenge(signIn("bob@example.com", "Secret123"));
        screen.team(null);
        idle();
        SelectActivity select = follow(screen, SelectActivity.class);
        select.save(null);
        assertTrue(alert().contains("No team was selected."));
        ((RadioButton) select.findViewById(1)).setChecked(true);
        assertEquals("Create a New Team", text(select, 1));
        select.save(null);
        assertTrue(alert().contains("No team name entered."));
        // The plus must survive the trip to the server and back, as the later Team: Striders+1
        // check shows.
        type(select, R.id.new_name, "Striders+1");
        select.save(null);
        idle();
        assertTrue(select.isFinishing());

        TeamActivity team = openTeam(screen);
        assertEquals("Team: Striders+1", text(team, R.id.name));
        assertEquals("Bob Ray (Captain)\n", text(team, R.id.teammates));
        // The new team is team 2 on the server, so its code comes from server.teamCode(2).
        assertTrue(text(team, R.id.link).endsWith(" https://www.sample-events.example/enroll/" + server.teamCode(2)));

        // Another member signs in on the same phone and sees that member's own team.
        assertEquals("Team: Walkers", text(openTeam(openChallenge(signIn("ann@example.com", "Secret123"))), R.id.name));
    }

    @Test
    public void joinATeam() {
        ListActivity screen = openChallenge(signIn("bob@example.com", "Secret123"));
        screen.team(null);
        idle();
        SelectActivity select = follow(screen, SelectActivity.class);
        assertEquals("Walkers", text(select, 0));
        ((RadioButton) select.findViewById(0)).setChecked(true);
        select.save(null);
        idle();
        TeamActivity team = openTeam(screen);
        assertEquals("Ann Lee (Captain)\nBob Ray\n", text(team, R.id.teammates));
        // A member who is not the captain gets no invite link.
        assertEquals(View.GONE, team.findViewById(R.id.link).getVisibility());
    }

    @Test
    public void inviteLinkJoinsTheTeam() {
        // The launcher start recorded at sign-in is cleared, so follow below picks up the one
        // EnrollActivity starts.
        shadowOf(signIn("bob@example.com", "Secret123")).clearNextStartedActivities();
        EnrollActivity enrol = open(EnrollActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.sample-events.example/enroll/WALK01")));
        follow(enrol, MainActivity.class);
        // A fresh launcher start shows Bob already in Ann's team.
        ListActivity screen = openChallenge(open(MainActivity.class, new Intent()));
        assertEquals("Ann Lee (Captain)\nBob Ray\n", text(openTeam(screen), R.id.teammates));
    }

    @Test
    public void enrollingInATeamChallengeOpensTheTeamScreenOnce() {
        RegisterActivity register = register("cy@example.com", "SPRING26");
        MainActivity main = follow(follow(register, EnrollActivity.class), MainActivity.class);
        follow(follow(main, ListActivity.class), SelectActivity.class);
        ListActivity again = openChallenge(main);
        // The second time the challenge list opens, nothing is started, so the picker appears only
        // once.
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }
}
