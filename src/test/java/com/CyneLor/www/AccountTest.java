package com.CyneLor.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class AccountTest extends AppTestBase {

    private static String dialogText(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void startWithoutMemberOpensSignInWithInformation() {
        MainActivity main = open(MainActivity.class, new Intent());
        SignInActivity signIn = follow(main, SignInActivity.class);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(signIn.findViewById(R.id.memberID) != null);
    }

    @Test
    public void signInShowsTheMembersChallenges() {
        MainActivity main = signIn("ann@example.com", "Secret123");
        assertEquals(1, app().getMemberID());
        ListView list = main.findViewById(R.id.challenge_listview);
        assertEquals("Spring Steps", ((java.util.Map<?, ?>) list.getAdapter().getItem(0)).get("SummaryName"));
    }

    @Test
    public void wrongPasswordIsRefused() {
        SignInActivity signIn = open(SignInActivity.class, new Intent(RuntimeEnvironment.getApplication(), SignInActivity.class));
        type(signIn, R.id.memberID, "ann@example.com");
        type(signIn, R.id.password, "wrong-pass");
        signIn.sign_in(null);
        idle();
        assertTrue(dialogText(ShadowAlertDialog.getLatestAlertDialog()).startsWith("Member ID / Password combination not found"));
        assertEquals(0, app().getMemberID());
    }

    @Test
    public void registerCreatesAMemberWhoCanSignIn() {
        RegisterActivity register = open(RegisterActivity.class, new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
        type(register, R.id.firstName, "Cy");
        type(register, R.id.lastName, "New");
        type(register, R.id.memberID, "cy@example.com");
        type(register, R.id.password, "Password9");
        type(register, R.id.rePassword, "Password9");
        ((android.widget.CheckBox) register.findViewById(R.id.accept)).setChecked(true);
        register.register(null);
        idle();
        follow(register, MainActivity.class);
        assertEquals(3, app().getMemberID());
        app().setMemberID(0);
        signIn("cy@example.com", "Password9");
        assertEquals(3, app().getMemberID());
    }
}
