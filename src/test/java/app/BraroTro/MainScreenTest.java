/*
 * Checks the main screen's tab pager and its settings menu. One test serves the config from DATA
 * before launching, the other launches without calling startBackend. The two tab orders and first
 * pages therefore show the served config and the built-in fallback.
 */
package app.BraroTro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestSupport {
    /**
     * Reads each page title from the adapter, in pager order.
     */
    static List<String> titles(ViewPager pager) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++)
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        return titles;
    }

    @Test
    public void servedTabOrderOpensOnSelectedTabAndMenuOpensSettings() throws Exception {
        startBackend(DATA);
        MainActivity main = launchToMain(null);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        assertEquals(Arrays.asList("My library", "Explorer", "Search", "My music"), titles(pager));
        // The served config selects tab 1, Explorer.
        assertEquals(1, pager.getCurrentItem());

        RoboMenu menu = new RoboMenu(main);
        // RoboMenu lets the activity fill a menu without a real window; the first item must be
        // Settings, and choosing it must queue a start of SettingsActivity.
        main.onCreateOptionsMenu(menu);
        MenuItem settings = menu.getItem(0);
        assertEquals("Settings", settings.getTitle().toString());
        main.onOptionsItemSelected(settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fallbackTabOrderHasNoExplorer() throws Exception {
        MainActivity main = launchToMain(null);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        assertEquals(Arrays.asList("My library", "Search", "My music"), titles(pager));
        // Without the served config there are three tabs, and the first one is shown.
        assertEquals(0, pager.getCurrentItem());
    }
}
