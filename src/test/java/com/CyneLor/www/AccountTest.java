/*
 * Drives the account screens end to end against the local server that AppTestBase starts, checking
 * what a member sees and which member ID the app then holds. Each test opens activities through
 * the shared helpers, so a result an activity started is only visible after idle() runs the main
 * looper and follow() opens the next screen. Tests cover first launch, sign-in and sign-out, the
 * updated-terms notice, registration and its checks, password reset and change, and behaviour once
 * the server stops. Member IDs 1 and 3 and the challenge names come from the server's starting
 * data and from registrations made inside a test.
 */
package com.CyneLor.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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

    /**
     * Reads the message TextView of a shown AlertDialog; a dialog without an android.R.id.message
     * view makes the cast receive null and getText() throw NullPointerException.
     */
    private static String dialogText(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void startWithoutMemberOpensSignInWithInformation() {
        // An empty Intent with no member signed in must lead MainActivity to ask for
        // SignInActivity; follow() fails the test if any other screen is requested.
        MainActivity main = open(MainActivity.class, new Intent());
        SignInActivity signIn = follow(main, SignInActivity.class);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(signIn.findViewById(R.id.memberID) != null);
    }

    @Test
    public void signInShowsTheMembersChallenges() {
        MainActivity main = signIn("ann@example.com", "Secret123");
        // Signing in stores the member's ID in the application object; ann's account is expected
        // to be member 1.
        assertEquals(1, app().getMemberID());
        ListView list = main.findViewById(R.id.challenge_listview);
        // The list adapter's items are maps, and the challenge title is read from their
        // "SummaryName" key.
        assertEquals("Spring Steps", ((java.util.Map<?, ?>) list.getAdapter().getItem(0)).get("SummaryName"));
    }

    @Test
    public void updatedTermsAreShownOnce() {
        signIn("bob@example.com", "Secret123");
        assertEquals("Terms of Service Updated", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // A second sign-in by the same member must not bring the terms notice back, so the app or
        // server records that it was shown.
        signIn("bob@example.com", "Secret123");
        assertNotEquals("Terms of Service Updated", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void wrongPasswordIsRefused() {
        SignInActivity signIn = open(SignInActivity.class, new Intent(RuntimeEnvironment.getApplication(), SignInActivity.class));
        type(signIn, R.id.memberID, "ann@example.com");
        type(signIn, R.id.password, "wrong-pass");
        signIn.sign_in(null);
        idle();
        assertTrue(dialogText(ShadowAlertDialog.getLatestAlertDialog()).startsWith("Member ID / Password combination not found"));
        // A refused sign-in leaves the member ID at 0, meaning nobody is signed in.
        assertEquals(0, app().getMemberID());
    }

    /** A plus address and names with '+' and '&' are stored, found and reset as typed. */
    @Test
    public void registerCreatesAMemberWhoCanSignIn() {
        RegisterActivity register = open(RegisterActivity.class, new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
        type(register, R.id.firstName, "Cy+Jo");
        type(register, R.id.lastName, "New & Co");
        type(register, R.id.memberID, "cy+fit@example.com");
        type(register, R.id.password, "Password9");
        type(register, R.id.rePassword, "Password9");
        ((android.widget.CheckBox) register.findViewById(R.id.accept)).setChecked(true);
        register.register(null);
        idle();
        follow(register, MainActivity.class);
        // The new account is expected to receive member ID 3, after the existing members.
        assertEquals(3, app().getMemberID());
        assertEquals("cy+fit@example.com", text(open(ProfileActivity.class, new Intent(app(), ProfileActivity.class)), R.id.memberID));
        // Clearing the member ID forces the next sign-in to find the account by address and
        // password alone, not by the session that registration left.
        app().setMemberID(0);
        signIn("cy+fit@example.com", "Password9");
        assertEquals(3, app().getMemberID());
        assertEquals("Cy+Jo New & Co", app().getFirstName() + " " + app().getLastName());

        ResetActivity reset = open(ResetActivity.class, new Intent(app(), ResetActivity.class));
        type(reset, R.id.email, "cy+fit@example.com");
        reset.sign_in(null);
        idle();
        // The outbox is keyed by address, so the plus address must arrive exactly as typed for the
        // reset code to be stored under it.
        assertTrue(server.outbox.containsKey("cy+fit@example.com"));
    }

    private static void setPassword(NewPasswordActivity change, String old, String password) {
        type(change, R.id.oldPassword, old);
        type(change, R.id.password, password);
        type(change, R.id.rePassword, password);
        change.sign_in(null);
        idle();
    }

    @Test
    public void resetCodeSignsInAsTemporaryPasswordAndSetsANewOne() {
        SignInActivity signIn = open(SignInActivity.class, new Intent(RuntimeEnvironment.getApplication(), SignInActivity.class));
        signIn.forgot(null);
        ResetActivity reset = follow(signIn, ResetActivity.class);
        // The address is typed with a capital A, yet the code is later read under the
        // all-lower-case key, so the reset address is matched without regard to case.
        type(reset, R.id.email, "Ann@example.com");
        reset.sign_in(null);
        idle();
        // A successful reset request closes the reset screen, which returns to the sign-in screen
        // still held in signIn.
        assertTrue(reset.isFinishing());
        String code = server.outbox.get("ann@example.com");

        // The earlier sign-in screen is reused; the emailed code is entered as its password.
        type(signIn, R.id.memberID, "ann@example.com");
        type(signIn, R.id.password, code);
        signIn.sign_in(null);
        idle();
        NewPasswordActivity change = follow(signIn, NewPasswordActivity.class);
        // Signing in with a reset code leads to the password-change screen, whose old-password
        // field is labelled as the temporary password.
        assertEquals("Temporary Password", text(change, R.id.oldPasswordLabel));
        // The code serves as the old password when the new one is set.
        setPassword(change, code, "NewSecret9");
        follow(change, MainActivity.class);
        assertEquals(1, app().getMemberID());
        app().setMemberID(0);
        signIn("ann@example.com", "NewSecret9");
        assertEquals(1, app().getMemberID());
    }

    @Test
    public void changePasswordFromSettingsChecksTheOldOne() {
        MainActivity main = signIn("ann@example.com", "Secret123");
        tab(main, R.id.action_settings);
        // The settings tab opens a bottom dialog held in the activity's field; its change button
        // asks for the password screen.
        click(main.mBottomDialogNotificationAction.findViewById(R.id.action_change));
        NewPasswordActivity change = follow(main, NewPasswordActivity.class);
        // The new password "Short9" has six characters, under the eight-character minimum, so it
        // is refused even with the correct old password.
        setPassword(change, "Secret123", "Short9");
        assertEquals("Passwords must be at least 8 characters.", dialogText(ShadowAlertDialog.getLatestAlertDialog()));
        // A valid new password with the wrong old one is refused by the server, and the screen
        // stays open for another try.
        setPassword(change, "Wrong1234", "Changed99");
        assertTrue(dialogText(ShadowAlertDialog.getLatestAlertDialog()).startsWith("Old Password not found"));

        // After both refusals the same screen still accepts a correct pair and goes on to the
        // challenge list.
        setPassword(change, "Secret123", "Changed99");
        follow(change, MainActivity.class);
        app().setMemberID(0);
        signIn("ann@example.com", "Changed99");
        assertEquals(1, app().getMemberID());
    }

    @Test
    public void signOutOpensSignIn() {
        MainActivity main = signIn("ann@example.com", "Secret123");
        // This tab overload fails unless choosing sign-out asks for SignInActivity next.
        tab(main, R.id.action_signout, SignInActivity.class);
    }

    /** Register's checks in their order, each with its message; then a taken e-mail and a code. */
    @Test
    public void registerChecks() {
        RegisterActivity register = open(RegisterActivity.class, new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
        click(register.findViewById(R.id.eu));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.agree) != null);
        register.register(null);
        // The first attempt, made right after the dialog from the eu view, is refused with the
        // consent message before any field is checked.
        assertTrue(dialogText(ShadowAlertDialog.getLatestAlertDialog()).startsWith("You must check the consent box"));
        // Each row holds first name, last name, member ID, password, re-entered password and the
        // expected message's opening words; each row's fields trip the earliest check still
        // failing, so the rows also fix the order of the checks.
        String[][] steps = {
                {"", "", "ann", "Password9", "Password8", "The passwords you entered do not match."},
                {"", "", "ann", "Password9", "Password9", "You must check the Terms of Service box to use the CyneLor platform."},
                {"", " ", "ann", "Password9", "Password9", "You must enter at least a first or last name."},
                {"Cy", "", "ann", "Password9", "Password9", "Member Id / Email address not in correct format."},
                {"Cy", "", "cy@example.com", " Password9", "Password9", "Passwords cannot contain leading or trailing spaces."},
                {"Cy", "", "cy@example.com", "Pass9", "Pass9", "Passwords must be at least 8 characters."},
                {"Cy", "", "ann@example.com", "Password9", "Password9", "Member Id / Email Address already registered."}};
        // After the first row the Terms box is unchecked, making the second row fail on it; after
        // every later row it is checked, so rows three onward reach the name, format, password and
        // duplicate checks.
        for (String[] s : steps) {
            type(register, R.id.firstName, s[0]);
            type(register, R.id.lastName, s[1]);
            type(register, R.id.memberID, s[2]);
            type(register, R.id.password, s[3]);
            type(register, R.id.rePassword, s[4]);
            register.register(null);
            idle();
            // The expected text doubles as the assertion message, naming the row that failed.
            assertTrue(s[5], dialogText(ShadowAlertDialog.getLatestAlertDialog()).startsWith(s[5]));
            ((android.widget.CheckBox) register.findViewById(R.id.accept)).setChecked(s != steps[0]);
        }
        // Only the address changes from the last row; names, passwords and the checked boxes carry
        // over, and the challenge code is added.
        type(register, R.id.memberID, "cy@example.com");
        type(register, R.id.code, "YOGA26");
        register.register(null);
        idle();
        // Registering with a code passes through the enrol screen before the challenge list, whose
        // first row is then the coded challenge.
        MainActivity main = follow(follow(register, EnrollActivity.class), MainActivity.class);
        ListView list = main.findViewById(R.id.challenge_listview);
        assertEquals("Yoga Month", ((java.util.Map<?, ?>) list.getAdapter().getItem(0)).get("SummaryName"));
    }

    /** With the server gone, HttpHelper answers "" and XMLHelper reads it as no rows. */
    @Test
    public void failedConnections() {
        // Signing in and opening a challenge while the server runs puts the member's data in the
        // app before the connection is cut.
        openChallenge(signIn("ann@example.com", "Secret123"));
        server.stop();
        CommentActivity posts = open(CommentActivity.class, new Intent(app(), CommentActivity.class).putExtra("Key", "300"));
        // With no answer from the server the posts screen reads no rows and shows its empty-list
        // view.
        assertEquals(android.view.View.VISIBLE, posts.findViewById(R.id.no_posts).getVisibility());
        ChatActivity chat = open(ChatActivity.class, new Intent(app(), ChatActivity.class).putExtra("Key", 2).putExtra("Type", 3));
        type(chat, R.id.new_comment, "Hi");
        chat.post(null);
        idle();
        // The comment field is cleared after posting even though the request could not reach the
        // server.
        assertEquals("", text(chat, R.id.new_comment));
        SignInActivity signIn = open(SignInActivity.class, new Intent(app(), SignInActivity.class));
        type(signIn, R.id.memberID, "ann@example.com");
        type(signIn, R.id.password, "Secret123");
        signIn.sign_in(null);
        idle();
        // A sign-in attempt with the server stopped is refused with the connection message, not
        // the wrong-password one.
        assertTrue(dialogText(ShadowAlertDialog.getLatestAlertDialog()).startsWith("Connection failed."));
    }
}
