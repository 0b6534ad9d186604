package com.CyneLor.www;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.CyneLor.server.CyneLorServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runs the app under Robolectric against the server stand-in, started in this JVM on a free port
 * with the example seed. AsyncTasks run inside execute(); idle() then delivers their results.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected CyneLorServer server;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = CyneLorServer.start(0, "stubs/server/seed.txt");
        System.setProperty(HttpHelper.SERVER_PROPERTY, "http://127.0.0.1:" + server.port() + "/");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The framework's clock (android.text.format.Time and others) starts at 1970 under Robolectric.
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected CyneLor app() {
        return (CyneLor) RuntimeEnvironment.getApplication();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    /** Opens the activity that a started one asked for next. */
    protected <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(type.getName()))
            throw new AssertionError("expected " + type.getSimpleName() + " but got " + next);
        return open(type, next);
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts of all TextViews under a view, one per line. */
    protected static String texts(View v) {
        if (v instanceof android.widget.TextView) return ((android.widget.TextView) v).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) all.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return all.toString();
    }

    protected static void click(View v) {
        v.performClick();
        idle();
    }

    /** Signs in through the sign-in screen and returns the challenge list it opens. */
    protected MainActivity signIn(String email, String password) {
        SignInActivity signIn = open(SignInActivity.class, new Intent(RuntimeEnvironment.getApplication(), SignInActivity.class));
        type(signIn, R.id.memberID, email);
        type(signIn, R.id.password, password);
        signIn.sign_in(null);
        idle();
        return follow(signIn, MainActivity.class);
    }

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

    /** Registers a new member (first name Cy) through the register screen; returns the screen. */
    protected RegisterActivity register(String email, String code) {
        RegisterActivity register = open(RegisterActivity.class, new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
        type(register, R.id.firstName, "Cy");
        type(register, R.id.memberID, email);
        type(register, R.id.password, "Password9");
        type(register, R.id.rePassword, "Password9");
        type(register, R.id.code, code);
        ((android.widget.CheckBox) register.findViewById(R.id.accept)).setChecked(true);
        register.register(null);
        idle();
        return register;
    }

    /** Enters a value for an activity row of the challenge screen and saves it. */
    protected SetActivity enter(ListActivity screen, int row, String value) {
        SetActivity set = edit(screen, row);
        type(set, R.id.value, value);
        set.save(null);
        idle();
        return set;
    }

    /** Picks an item of a screen's bottom navigation. */
    protected static void tab(Activity screen, int item) {
        ((com.google.android.material.bottomnavigation.BottomNavigationView) screen.findViewById(R.id.bottom_navigation)).setSelectedItemId(item);
        idle();
    }

    protected <T extends Activity> T tab(Activity screen, int item, Class<T> type) {
        tab(screen, item);
        return follow(screen, type);
    }
}
