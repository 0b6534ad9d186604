/*
 * Runs the app once from a test runner and prints each screen to standard output. It first makes
 * sure a server answers at the configured address, then launches the launcher activity and follows
 * the sign-in intent it starts. show idles the main looper, prints the visible texts of an
 * activity's view tree and any showing dialog, and returns the activity so the caller can read the
 * intent it started. press walks the view tree the same way print does to find a button by its
 * label.
 */
package com.CyneLor.www;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.CyneLor.server.CyneLorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.URL;

/**
 * Starts the app (README): the launcher activity under Robolectric, against the server stand-in
 * at the address of cynelor.server (started here when nothing answers there), and prints what the
 * screen shows. With -Dmember and -Dpassword it types them into the sign-in screen, submits, and
 * prints the next screen too. -Dseed names the stand-in's seed file.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String address = System.getProperty(HttpHelper.SERVER_PROPERTY, HttpHelper.DEFAULT_SERVER);
        try {
            // Any IOException, including a refused connection, counts as no server. A server is
            // then started on that URL's port, with the seed file from the seed property or the
            // default path.
            new URL(address).openConnection().getInputStream().close();
        } catch (java.io.IOException notRunning) {
            CyneLorServer.start(new URL(address).getPort(), System.getProperty("seed", "stubs/server/seed.txt"));
        }
        // Robolectric's clock is set to the real current time, so the app's dates follow it.
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // AsyncTasks run on the calling thread, so idling the main looper is enough to finish
        // their work.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity screen = show(Robolectric.buildActivity(MainActivity.class).setup().get());
        Intent signIn = shadowOf(screen).getNextStartedActivity();
        // If the launcher started nothing, there is no sign-in screen to show, and the run ends.
        if (signIn == null) return;
        screen = show(Robolectric.buildActivity(SignInActivity.class, signIn).setup().get());
        String member = System.getProperty("member");
        if (member != null) {
            ((EditText) screen.findViewById(R.id.memberID)).setText(member);
            ((EditText) screen.findViewById(R.id.password)).setText(System.getProperty("password", ""));
            // Every Button labelled Sign In is clicked; idling then lets sign-in finish before the
            // next intent is read.
            press(screen.getWindow().getDecorView(), "Sign In");
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null)
                show(Robolectric.buildActivity(MainActivity.class, next).setup().get());
        }
    }

    private static Activity show(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "  ");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  [dialog] " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
        }
        return activity;
    }

    private static void print(View v, String indent) {
        // Returning here also skips all children of a hidden group.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // Button and EditText both extend TextView, so each is caught here and labelled by its
            // kind.
            String kind = v instanceof Button ? "button" : v instanceof EditText ? "field" : "text";
            String text = t.getText().toString();
            // An empty view prints its hint in parentheses; an empty view with no hint prints
            // nothing.
            if (!text.isEmpty() || t.getHint() != null)
                System.out.println(indent + "[" + kind + "] " + (text.isEmpty() ? "(" + t.getHint() + ")" : text));
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent);
    }

    private static void press(View v, String label) {
        if (v instanceof Button && ((Button) v).getText().toString().equals(label)) v.performClick();
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) press(((ViewGroup) v).getChildAt(i), label);
    }
}
