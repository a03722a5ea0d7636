/*
 * Base for the app's Robolectric tests. Before each test it starts a local test server on a free
 * port and publishes its address in the "server.ip" system property. After each test it cancels
 * the timers of every HomeActivity started and stops the server. The helpers register users, start
 * screens, type and click, and drive the main looper until a condition or dialog appears. The
 * looper's clock is advanced together with real time, so timed app code and network replies both
 * get to run.
 */
package com.brivimex.developer.cdacris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** Starts the app's screens against the server stand-in, as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    StandInServer server;
    final List<HomeActivity> homes = new ArrayList<>();

    @Before
    public void startServer() {
        // Port 0 lets the server pick any free port, and port() reports which one it chose.
        server = StandInServer.start(0);
        System.setProperty("server.ip", "127.0.0.1:" + server.port());
    }

    @After
    public void stopAll() {
        for (HomeActivity home : homes)
            home.MainTimer.cancel();
        server.stop();
    }

    MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    /** Registers a user at the stand-in and saves it as Login does: the next start is a returning user's. */
    String signedIn(String name, String phone) throws Exception {
        // Registration goes over real HTTP to the test server, which answers with JSON holding the
        // user_id.
        try (InputStream in = new URL("http://127.0.0.1:" + server.port()
                + "/cris/php-resources/apis/user-registration.php?name=" + name + "&phone=" + phone).openStream()) {
            String id = new JSONObject(new String(in.readAllBytes(), "UTF-8")).getString("user_id");
            PreferenceManager.getDefaultSharedPreferences(app()).edit()
                    .putString("Name1", name).putString("Phone1", phone).putString("UserID1", id).commit();
            return id;
        }
    }

    <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup runs create, start, postCreate, resume and visible. windowFocusChanged(true) then
        // gives the window focus. Every HomeActivity started is recorded so its timer can be
        // cancelled after the test.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup().windowFocusChanged(true);
        if (c.get() instanceof HomeActivity)
            homes.add((HomeActivity) c.get());
        return c.get();
    }

    HomeActivity home() throws Exception {
        signedIn("Amina", "03001234567");
        return start(HomeActivity.class, null);
    }

    /** The screen that from started last, started as the system would. */
    <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // This fails when the last activity started from the screen is not the expected one.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    /** Taps the field (it takes the focus) and types. */
    static void type(Activity screen, int id, String text) {
        TextView field = screen.findViewById(id);
        field.requestFocus();
        // The focus is set on the shadow as well, so the activity's current focus matches the
        // field.
        shadowOf(screen).setCurrentFocus(field);
        field.setText(text);
    }

    void click(Activity screen, int id) {
        // performClick returns false when the view has no click listener, which fails the test.
        assertTrue(screen.findViewById(id).performClick());
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (its clock kept with the real one) until the condition holds. */
    static void waitFor(String what, Callable<Boolean> condition, int seconds) throws Exception {
        // The condition is checked before each step. If it never holds within the given seconds,
        // the test fails with a message naming what it waited for.
        for (long end = System.currentTimeMillis() + seconds * 1000L; !condition.call(); ) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(50);
            // The looper clock moves forward by the same 50 ms that the thread slept, so delayed
            // posts come due as they would in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Whether Home has loaded zones, sectors and messages once. */
    static boolean loaded(DBHandler db) {
        try {
            return db.getApp_DataLoaded() == 1;
        } catch (RuntimeException noSettingsYet) {
            return false;
        }
    }

    /** The dialog on show once it says text. */
    static Dialog dialogSaying(String text, int seconds) throws Exception {
        // The dialog must be the latest one, be showing and contain the text somewhere in its
        // visible views.
        waitFor("a dialog saying " + text, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text), seconds);
        return ShadowDialog.getLatestDialog();
    }

    /** A GPS fix, a second after the last one (the app asks for one a second at most). */
    void moveTo(double lat, double lng) {
        // Advancing the clock by one second first keeps the new fix from being dropped as too soon
        // after the previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        // Both wall time and elapsed time are set on the fix, so either clock can be used to check
        // how recent it is.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app().getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(l);
        idle();
    }

    static String texts(View view) {
        // A text view contributes its text followed by a newline. For a layout holding "Yes" and
        // "No", the result is "Yes\nNo\n".
        if (view instanceof TextView)
            return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        // Children of a hidden view group are skipped. A hidden TextView itself is still read by
        // the check above.
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                all.append(texts(((ViewGroup) view).getChildAt(i)));
        return all.toString();
    }
}
