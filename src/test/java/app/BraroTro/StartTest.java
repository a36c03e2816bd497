/*
 * Checks the splash-to-main flow against the config served from DATA. First run shows the welcome
 * screen and a dialog, registers one action, and stores and applies the config. Back on the dialog
 * still opens main exactly once. An empty data folder, a saved profile and an unreachable server
 * each decide the config. Developer options and launch extras set the blocked flag, the keyword
 * and an opened page.
 */
package app.BraroTro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import MyClasses.Globals;

import MyUtils.UPref;

import TheConfig.Config;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {
    @Test
    public void firstStartShowsWelcomeRegistersOnceAndAppliesServedConfig() throws Exception {
        startBackend(DATA);
        Intent launch = new Intent(app, SplachScreenActivity.class);
        SplachScreenActivity splash = Robolectric.buildActivity(SplachScreenActivity.class, launch).setup().get();
        // First start queues the welcome screen and shows a dialog while the loading image spins,
        // which shows as a rotation other than 0.
        assertNotNull(started(splash, MyWelcomeActivity.class));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ImageView loading = (ImageView) splash.findViewById(R.id.loading);
        waitFor(() -> loading.getRotation() != 0);

        ShadowDialog.getLatestDialog().findViewById(R.id.privacyPolicy).performClick();
        assertEquals(Uri.parse(Globals.privacyLink), shadowOf(splash).getNextStartedActivity().getData());
        ShadowDialog.getLatestDialog().findViewById(R.id.start).performClick();
        waitFor(splash::isFinishing);
        assertNotNull(started(splash, MainActivity.class));
        // These values come from config/app.BraroTro.json as served.
        assertEquals(1, Config.selectedTab);
        assertEquals(4, Config.tabsSize);
        assertEquals(2, Config.interRate);
        assertFalse(Config.listenOnly || Config.blocked);
        assertEquals("rock", Config.searchKeyword);
        assertEquals("Backend Stand-in", Globals.devName);
        assertEquals("Radio", Config.promoteApp.title);
        assertEquals("Install", Config.promoteApp.actionBtn);
        // The served text is stored under "profil" unchanged.
        assertEquals(new String(Files.readAllBytes(new File(DATA, "config/app.BraroTro.json").toPath())),
                new UPref("profil").getStringValue(app));
        // One RegisterAction call, recorded as "package action".
        assertEquals("[app.BraroTro Downloads]", server.actions.toString());

        // A second launch must queue no welcome screen and add no action, so registration happens
        // only once.
        SplachScreenActivity again = Robolectric.buildActivity(SplachScreenActivity.class, launch).setup().get();
        waitFor(again::isFinishing);
        startedIntents.clear();
        assertNull(started(again, MyWelcomeActivity.class));
        assertEquals(1, server.actions.size());
    }

    @Test
    public void backOnTheFirstDialogAfterStartupOpensMainOnce() throws Exception {
        startBackend(DATA);
        SplachScreenActivity splash = Robolectric.buildActivity(SplachScreenActivity.class).setup().get();
        // Back is pressed only after all three startup flags are set, and main must still start
        // just once.
        waitFor(() -> splash.localTaskFinished && splash.serverCall && splash.hostRequestFinished);
        ShadowDialog.getLatestDialog().onBackPressed();
        waitFor(splash::isFinishing);
        started(splash, MainActivity.class);
        assertEquals(1, startedIntents.stream().filter(i -> new ComponentName(app, MainActivity.class).equals(i.getComponent())).count());
    }

    @Test
    public void fiveAndUnreachableBackendFallBackToSavedConfigElseDefaults() throws Exception {
        // An empty data folder makes the config request answer "5"; with no saved profile the
        // defaults give three tabs, Explorer at 3, and listen-only.
        startBackend(Files.createTempDirectory("empty").toFile());
        launchToMain(null);
        assertEquals(3, Config.tabsSize);
        assertEquals(3, Config.ExplorerPos);
        assertTrue(Config.listenOnly);

        String saved = new String(Files.readAllBytes(new File(DATA, "config/app.BraroTro.json").toPath()));
        // With the served file saved under "profil", the same answer gives four tabs, so the saved
        // profile is used.
        new UPref("profil").save(saved, app);
        launchToMain(null);
        assertEquals(4, Config.tabsSize);

        // With the server stopped, the saved profile still applies. The replace needs the exact
        // text "\"selectedTab\": 1" in the file; if it is missing, nothing changes and the assert
        // fails.
        server.stop();
        server = null;
        new UPref("profil").save(saved.replace("\"selectedTab\": 1", "\"selectedTab\": 3"), app);
        launchToMain(null);
        assertEquals(3, Config.selectedTab);
    }

    @Test
    public void developerOptionsBlockAndExtrasSetKeywordOrOpenWebUrl() throws Exception {
        // the host keeps this Global key apart; the app reads it through Settings.Secure, as on a phone
        Settings.Secure.putInt(app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        Bundle extras = new Bundle();
        extras.putString("search", "jazz");
        extras.putString("customIntent", "1");
        extras.putString("webUrl", "http://app-backend.example/page");
        launchToMain(extras);
        // Developer options on leads to blocked; the search extra sets the keyword, and
        // customIntent "1" opens the webUrl page.
        assertTrue(Config.blocked);
        assertEquals("jazz", Config.searchKeyword);
        assertTrue(startedIntents.stream().anyMatch(i -> Uri.parse("http://app-backend.example/page").equals(i.getData())));
    }
}
