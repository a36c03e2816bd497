package app.BraroTro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import MyUtils.UPref;

import TheConfig.Config;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {
    @Test
    public void startWithoutBackendFallsBackToDefaultsAndOpensMain() throws Exception {
        MainActivity main = launchToMain(null);
        assertNotNull(main);
        assertEquals(3, Config.tabsSize);
        assertTrue(Config.listenOnly);
        assertEquals("", new UPref("profil").getStringValue(app));
    }
}
