/*
 * Checks SettingsActivity: switch and spinner choices must survive into a new instance. The
 * report, privacy and headset-info entries must open a mail intent, a link or a dialog. The
 * download notification switch must hide under Config.blocked or Config.listenOnly. The Config
 * flags are set before each activity is built, because the visibility test shows they are read at
 * creation.
 */
package app.BraroTro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import MyClasses.Globals;
import MyClasses.Preferences;

import MyUtils.UPref;

import TheConfig.Config;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestSupport {
    /**
     * Each switch is clicked once; the later isChecked asserts hold only if all four start off.
     */
    static final int[] SWITCHES = {R.id.notification, R.id.dnldNotification, R.id.headsetSwitch, R.id.coverCircle};

    @Test
    public void switchesAndSpinnersAreSavedAndShownAgain() {
        // Both flags off, so the download switch is shown and can be clicked.
        Config.blocked = false;
        Config.listenOnly = false;
        ActivityController<SettingsActivity> first = Robolectric.buildActivity(SettingsActivity.class).setup();
        for (int id : SWITCHES)
            ((Switch) first.get().findViewById(id)).performClick();
        ((Spinner) first.get().findViewById(R.id.song_click_action_spinner)).setSelection(1);
        ((Spinner) first.get().findViewById(R.id.search_count_spinner)).setSelection(2);
        // Idles the main looper so the posted spinner selection callbacks run before the activity
        // is torn down.
        shadowOf(Looper.getMainLooper()).idle();
        // After teardown, the coverCircle switch has set headerPlayerStyle to 1 and the
        // notification pref reads 1.
        first.pause().stop().destroy();
        assertEquals(1, Config.headerPlayerStyle);
        assertEquals(1, new UPref(Preferences.musicNotifPref).getIntValue(app));

        // A fresh instance must show the saved choices; spinner position 2 holds "50".
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        for (int id : SWITCHES)
            assertTrue(((Switch) again.findViewById(id)).isChecked());
        assertEquals(1, ((Spinner) again.findViewById(R.id.song_click_action_spinner)).getSelectedItemPosition());
        assertEquals("50", ((Spinner) again.findViewById(R.id.search_count_spinner)).getSelectedItem());
        ((Switch) again.findViewById(R.id.coverCircle)).performClick();
        assertEquals(0, Config.headerPlayerStyle);
    }

    @Test
    public void reportPrivacyAndHeadsetInfoOpenWhatTheyShould() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.report).performClick();
        AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
        // With empty text, the positive button only shows a toast and starts nothing.
        report.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Write something first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());
        find(report.getWindow().getDecorView(), EditText.class).setText("Songs stop");
        report.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The started intent carries the mail intent in EXTRA_INTENT, and the typed text becomes
        // its body.
        Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("Songs stop", mail.getStringExtra(Intent.EXTRA_TEXT));

        settings.findViewById(R.id.privacy).performClick();
        assertEquals(Uri.parse(Globals.privacyLink), shadowOf(settings).getNextStartedActivity().getData());

        settings.findViewById(R.id.headsetinfo).performClick();
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(settings.getString(R.string.headset_message), message.getText().toString());
    }

    @Test
    public void downloadNotificationSwitchHiddenWhenBlockedOrListenOnly() {
        // The cases are neither flag, blocked only, and listen-only only; either flag makes the
        // switch GONE.
        boolean[][] cases = {{false, false}, {true, false}, {false, true}};
        for (boolean[] c : cases) {
            Config.blocked = c[0];
            Config.listenOnly = c[1];
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            int expected = c[0] || c[1] ? View.GONE : View.VISIBLE;
            assertEquals(expected, settings.findViewById(R.id.dnldNotification).getVisibility());
        }
    }
}
