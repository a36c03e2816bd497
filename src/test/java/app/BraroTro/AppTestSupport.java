package app.BraroTro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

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
        app = RuntimeEnvironment.getApplication();
        // the app keeps these for its whole process; each test is a new process
        setStatic("MyClasses.Globals", "globalEvent", null);
        setStatic("MyClasses.Globals", "currentSong", null);
        setStatic("MyClasses.MusicPlayer", "instance", null);
        setStatic("Db_Utils.DbHelper", "instance", null);
        setStatic("IxbeNex.LocalMusicAdapter", "songList", new java.util.ArrayList<>());
        setStatic("IxbeNex.LocalMusicAdapter", "localSongDeleted", null);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        Ion.getDefault(app).configure().disableProxy();
        System.clearProperty("http.proxyHost");
    }

    @After
    public void stopBackend() {
        if (server != null)
            server.stop();
    }

    static void setStatic(String cls, String field, Object value) throws Exception {
        java.lang.reflect.Field f = Class.forName(cls).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Serves data on a free loopback port; the app reaches it through its proxy settings. */
    void startBackend(File data) throws Exception {
        server = new BackendServer(data);
        int port = server.start(0);
        Ion.getDefault(app).configure().proxy("127.0.0.1", port);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        if (!done.getAsBoolean())
            throw new AssertionError("timed out");
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Launches the splash as the launcher does, closes the first-run dialog, and follows it to MainActivity. */
    static MainActivity launchToMain(Intent extras) throws InterruptedException {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplachScreenActivity.class);
        if (extras != null)
            launch.putExtras(extras);
        ActivityController<SplachScreenActivity> splash = Robolectric.buildActivity(SplachScreenActivity.class, launch).setup();
        Dialog first = ShadowDialog.getLatestDialog();
        if (first != null && first.isShowing() && first.findViewById(R.id.start) != null)
            first.findViewById(R.id.start).performClick();
        waitFor(() -> splash.get().isFinishing());
        return Robolectric.buildActivity(MainActivity.class, started(splash.get(), MainActivity.class)).setup().get();
    }

    /** The last activity this one started of that class. */
    static Intent started(Activity from, Class<?> cls) {
        Intent found = null;
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()))
                found = i;
        return found;
    }
}
