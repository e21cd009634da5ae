/*
 * Drives the program's start under Robolectric. StubServer's data is put back and the main
 * controls file optionally rewritten, leftovers from earlier tests are cleared, and the manifest's
 * content providers are created by hand. SplashActivity then runs until it starts an activity, and
 * that intent builds Main0Activity. The run ends only when the section grid has rows. idleUntil is
 * the shared polling loop that other tests use to wait for background fetches.
 */
package com.galrino.cimodrama;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/**
 * The program's start, as the launcher runs it: SplashActivity, then the Main0Activity it opens
 * with its extras, against the stub server. Main0Activity builds baseUrl itself. Tests of screens
 * that read Main0Activity.baseUrl run this first.
 */
public final class ProgramStart {

    private ProgramStart() {
    }

    /** Runs the start and returns the main screen, created, started and resumed. */
    public static ActivityController<Main0Activity> run() throws InterruptedException {
        // The identity edit leaves the controls file just as restoreData put it back.
        return run(control -> control);
    }

    /**
     * The same, with the server's main controls (the JSON that HomeFragment reads) edited; the data
     * store's other edits are put back first.
     */
    public static ActivityController<Main0Activity> run(java.util.function.UnaryOperator<String> controls) throws InterruptedException {
        StubServer.ensureRunning();
        // Putting the data back first keeps edits made by an earlier test out of this one's
        // controls.
        StubServer.restoreData();
        try {
            // The editor gets the file's current text and returns its replacement. An IOException
            // here becomes a test failure.
            StubServer.editData("upd/newupd2/main_control_v5.json", controls);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        newProcess();
        // Android creates the manifest's providers when the process starts; Robolectric does not.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.galrino.cimodrama.firebaseinitprovider");
        Robolectric.setupContentProvider(PicassoProvider.class, "com.galrino.cimodrama.com.squareup.picasso");
        // setup() drives create, start and resume. The splash screen moves on asynchronously, so
        // its next activity has to be polled for.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = null;
        // At most 100 rounds of 50 ms, about 5 s. getNextStartedActivity removes the intent it
        // returns, so the one read here is the splash screen's and no later reader sees it again.
        for (int n = 0; n < 100 && next == null; n++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next == null) throw new AssertionError("the splash screen opened nothing");
        ActivityController<Main0Activity> main = Robolectric.buildActivity(Main0Activity.class, next).setup();
        // the start ends when the main screen shows the sections of the server's controls
        android.widget.GridView sections = main.get().findViewById(R.id.main_list);
        // This wait has no failure of its own: a grid still empty after 5 s is returned as it is.
        idleUntil(() -> sections.getAdapter() != null && sections.getAdapter().getCount() > 0);
        return main;
    }

    /**
     * A new process starts with FileProvider's root cache empty and the players' one-shot retry flag
     * (Constant.TRYAGAIN, set by the detail pages) clear; Robolectric keeps both across tests.
     */
    public static void newProcess() {
        // Cleared before each start so that a value left by an earlier test's detail page cannot
        // change this test's player flow.
        com.example.util.Constant.TRYAGAIN = false;
        try {
            // sCache is FileProvider's private static map, reached by reflection. Clearing it
            // makes the next lookup build its paths afresh.
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets background fetches finish: idles the main looper until the condition holds (5 s at most). */
    public static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        idleUntil(done, 5);
    }

    /** The same, for at most the given seconds. */
    public static void idleUntil(java.util.function.BooleanSupplier done, int seconds) throws InterruptedException {
        // Runs seconds * 20 rounds of a 50 ms sleep and a looper idle: 5 gives 100 rounds, about 5
        // s, and 75 gives 1500. The condition is checked before each round, so one that already
        // holds costs nothing, and a timeout simply returns.
        for (int n = 0; n < seconds * 20 && !done.getAsBoolean(); n++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
