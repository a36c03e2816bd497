/*
 * A base class for Robolectric tests that run the whole app in-process. Before each test,
 * `resetApp` clears the static state the app keeps and gives MediaPlayer and Ion fixed behavior;
 * after each test, `stopBackend` stops any server that was started. `startBackend` routes both Ion
 * and HttpURLConnection traffic to a local BackendServer through proxy settings. The helpers
 * launch the splash through to MainActivity, wait on the main looper until a condition holds, and
 * find views, tabs, rows and started intents.
 */
package app.BraroTro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import backend.BackendServer;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the backend stand-in, points the app at it, and drives the app as a phone would. */
public abstract class AppTestSupport {
    static final File DATA = new File("stubs/backend/data");
    BackendServer server;
    Application app;

    @Before
    public void resetApp() throws Exception {
        // `startedIntents` is static, so it must be emptied here or intents from an earlier test
        // would be found by `started`.
        app = RuntimeEnvironment.getApplication();
        startedIntents.clear();
        // the app keeps these for its whole process; each test is a new process
        setStatic("MyClasses.Globals", "globalEvent", null);
        setStatic("MyClasses.Globals", "currentSong", null);
        setStatic("MyClasses.MusicPlayer", "instance", null);
        setStatic("Db_Utils.DbHelper", "instance", null);
        setStatic("IxbeNex.LocalMusicAdapter", "songList", new java.util.ArrayList<>());
        setStatic("IxbeNex.LocalMusicAdapter", "localSongDeleted", null);
        // Every MediaPlayer reports a 180000 ms duration with no preparation delay, whatever the
        // data source.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        // Proxying is turned off so that a test without a backend does not reach a port left from
        // an earlier test.
        Ion.getDefault(app).configure().disableProxy();
        // a cover cached by an earlier test would load at once
        Ion.getDefault(app).getBitmapCache().clear();
        System.clearProperty("http.proxyHost");
    }

    @After
    public void stopBackend() {
        // The server is null when the test never called `startBackend`.
        if (server != null)
            server.stop();
    }

    static Object field(Object o, String name) throws Exception {
        // `getDeclaredField` only finds fields declared on the object's own runtime class, not on
        // its superclasses.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void setStatic(String cls, String field, Object value) throws Exception {
        java.lang.reflect.Field f = Class.forName(cls).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Serves data on a free loopback port; the app reaches it through its proxy settings. */
    void startBackend(File data) throws Exception {
        server = new BackendServer(data);
        // Port 0 asks for any free port; the port actually bound is returned and used for the
        // proxy settings.
        int port = server.start(0);
        Ion.getDefault(app).configure().proxy("127.0.0.1", port);
        // The system properties cover app code that connects with HttpURLConnection instead of
        // Ion.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 1500 rounds, each advancing the main looper by 10 ms and sleeping 5 ms of real
        // time so background threads can progress: about 15 s of looper time and at least 7.5 s of
        // wall time before giving up.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        // The condition is checked once more after the loop, so a wait that succeeds on its last
        // round still passes.
        if (!done.getAsBoolean())
            throw new AssertionError("timed out");
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Launches the splash as the launcher does, closes the first-run dialog, and follows it to MainActivity. */
    MainActivity launchToMain(android.os.Bundle extras) throws InterruptedException {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplachScreenActivity.class);
        if (extras != null)
            launch.putExtras(extras);
        ActivityController<SplachScreenActivity> splash = Robolectric.buildActivity(SplachScreenActivity.class, launch).setup();
        Dialog first = ShadowDialog.getLatestDialog();
        // The dialog is only clicked when it is showing and has a start button; on a later launch
        // there may be no such dialog, or a different one.
        if (first != null && first.isShowing() && first.findViewById(R.id.start) != null)
            first.findViewById(R.id.start).performClick();
        splashActivity = splash.get();
        // The splash finishes once it has started MainActivity, so waiting for that makes sure the
        // intent exists.
        waitFor(() -> splash.get().isFinishing());
        // Builds MainActivity from the intent the splash actually started, so any extras passed to
        // the splash reach MainActivity the same way.
        mainController = Robolectric.buildActivity(MainActivity.class, started(splash.get(), MainActivity.class)).setup();
        return mainController.get();
    }

    SplachScreenActivity splashActivity;
    ActivityController<MainActivity> mainController;

    /** Holds a finger on the view past the long-press time, then lifts it. */
    static void longPress(View view) {
        long down = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Advancing the looper by one second goes past the long-press timeout, so the long-click
        // fires before the finger is lifted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The up event keeps the down time and takes the current time, so the platform sees one
        // gesture lasting the whole second.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list a tab or screen shows, once it has at least count rows. */
    static RecyclerView list(View root, int count) throws InterruptedException {
        RecyclerView list = root instanceof RecyclerView ? (RecyclerView) root : (RecyclerView) root.findViewById(R.id.list);
        // Checking the child count as well as the adapter count waits until the rows are laid out,
        // which `rowText` and `getChildAt` need.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= count && list.getChildCount() >= count);
        return list;
    }

    static <T extends Fragment> View tab(MainActivity main, Class<T> cls) throws InterruptedException {
        // Waits until the pager has attached a fragment of that class; `getView` can still be null
        // if its view is not yet created.
        waitFor(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(cls::isInstance));
        return main.getSupportFragmentManager().getFragments().stream().filter(cls::isInstance).findFirst().get().getView();
    }

    /** The first view of that class under root. */
    static <T extends View> T find(View root, Class<T> cls) {
        // A depth-first search that checks the root before its children; it returns null when
        // nothing under root matches.
        if (cls.isInstance(root))
            return cls.cast(root);
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            T found = find(((android.view.ViewGroup) root).getChildAt(i), cls);
            if (found != null)
                return found;
        }
        return null;
    }

    static String rowText(RecyclerView list, int row, int id) {
        // The row is a child index among the laid-out views, which matches the adapter position
        // only while the list is not scrolled.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    static final java.util.List<Intent> startedIntents = new java.util.ArrayList<>();

    /** The last activity started so far of that class; every started intent is kept in startedIntents. */
    static Intent started(Activity from, Class<?> cls) {
        // Drains the shadow's queue of started activities. Each intent can be taken from the
        // shadow only once, so all of them are kept in `startedIntents`, where later calls can
        // still find them.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; )
            startedIntents.add(i);
        Intent found = null;
        for (Intent i : startedIntents)
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()))
                found = i;
        return found;
    }
}
