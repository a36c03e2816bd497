/*
 * Drives playback from the search tab's result rows while the backend serves DATA. It checks the
 * header bar, player events, the notification, the headset button and the add-to-playlist dialog.
 * play launches the main screen only on its first call in a test and keeps main and results in
 * fields, so later calls click rows in the same list. Player state sits in
 * MusicPlayer.getInstance() and Globals, so every step within a test sees what the earlier steps
 * left.
 */
package app.BraroTro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import Db_Utils.DbHelper;

import MyClasses.Globals;
import MyClasses.MusicPlayer;
import MyClasses.Playlist;
import MyClasses.Preferences;

import MyUtils.UPref;

import My_Fragments.searchFragment;

import TheConfig.Config;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.session.MediaSession;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends AppTestSupport {
    MainActivity main;
    RecyclerView results;

    /**
     * Each call clicks a row and waits until the player reports playing, so the asserts that
     * follow never race the start of playback.
     */
    void play(int row) throws Exception {
        if (main == null) {
            startBackend(DATA);
            main = launchToMain(null);
            results = list(tab(main, searchFragment.class), 2);
        }
        results.getChildAt(row).performClick();
        waitFor(() -> MusicPlayer.getInstance().isPlaying());
    }

    @Test
    public void tappedRowPlaysAndHeaderBarPausesAndResumes() throws Exception {
        List<String> events = new ArrayList<>();
        // Records event types in the order they fire; each lambda captures its own loop variable.
        for (String type : new String[]{Globals.playerPreparing, Globals.playerPlay, Globals.playerPause})
            Globals.getGlobalEvent().addEventListner(type, e -> events.add(type));
        // Row 1 is "Loud Morning" and row 0 is "Stone Road", as the later asserts show.
        play(1);
        assertEquals("Loud Morning", Globals.currentSong.title);
        assertEquals("Loud Morning", ((TextView) main.findViewById(R.id.headerTitle)).getText().toString());
        int orange = main.getResources().getColor(R.color.orange);
        // Waits because the highlight may land after playback starts; only the playing row turns
        // orange.
        waitFor(() -> ((TextView) results.getChildAt(1).findViewById(R.id.title)).getCurrentTextColor() == orange);
        assertNotEquals(orange, ((TextView) results.getChildAt(0).findViewById(R.id.title)).getCurrentTextColor());
        ImageView cover = (ImageView) main.findViewById(R.id.headerCover);
        // With the default header style the cover is rounded but not circular; headerPlayerStyle 1
        // before the next play makes it circular.
        assertFalse(((RoundedBitmapDrawable) cover.getDrawable()).isCircular());

        Button playPause = (Button) main.findViewById(R.id.playPause);
        // The first click pauses and relabels the button "Play", and the second resumes; resuming
        // fires play again but not preparing.
        playPause.performClick();
        assertFalse(MusicPlayer.getInstance().isPlaying());
        assertEquals("Play", playPause.getText().toString());
        playPause.performClick();
        assertTrue(MusicPlayer.getInstance().isPlaying());
        assertEquals(Arrays.asList(Globals.playerPreparing, Globals.playerPlay, Globals.playerPause, Globals.playerPlay), events);

        Config.headerPlayerStyle = 1;
        play(0);
        assertTrue(((RoundedBitmapDrawable) cover.getDrawable()).isCircular());
    }

    @Test
    public void notificationAndHeadsetFollowTheirSettings() throws Exception {
        play(0);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Stone Road", n.extras.getString(Notification.EXTRA_TITLE));

        // the system hands the headset's button to the player's media session
        MediaSession.Callback session = (MediaSession.Callback) field(MusicPlayer.getInstance(), "mediaButtons");
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        // Under default settings a hook press pauses playback and the notification is gone.
        session.onMediaButtonEvent(button);
        assertFalse(MusicPlayer.getInstance().isPlaying());
        assertEquals(0, shadowOf(nm).size());

        // Saving "0" switches both headset control and the music notification off; after that,
        // play posts nothing and a hook press leaves playback running.
        new UPref(Preferences.headsetControl).save("0", app);
        new UPref(Preferences.musicNotifPref).save("0", app);
        play(0);
        assertEquals(0, shadowOf(nm).size());
        session.onMediaButtonEvent(button);
        assertTrue(MusicPlayer.getInstance().isPlaying());
    }

    @Test
    public void addButtonStoresSongInPickedOrNewPlaylistOnce() throws Exception {
        play(0);
        DbHelper dbh = DbHelper.getInstance(app);
        Playlist favorites = dbh.playlists.get(0);
        // Adding the same song to the first playlist twice must give a toast and keep one stored
        // row.
        pick(0);
        pick(0);
        assertEquals("The song is already in this playlist", ShadowToast.getTextOfLatestToast());
        assertEquals(1, dbh.getSongsForPlaylist(favorites.id).size());

        // Item 2 opens a naming dialog; an empty name is refused with a toast, and the dialog
        // stays open for a second try.
        pick(2);
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Write something first", ShadowToast.getTextOfLatestToast());
        find(name.getWindow().getDecorView(), EditText.class).setText("Road trip");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The new playlist sits at index 2 and holds the song that was playing.
        Playlist made = dbh.playlists.get(2);
        assertEquals("Road trip", made.title);
        assertEquals("Stone Road", dbh.getSongsForPlaylist(made.id).get(0).title);
    }

    /**
     * Opens the add dialog afresh each time and checks it lists three entries before clicking the
     * given position.
     */
    void pick(int item) {
        main.findViewById(R.id.addToPlaylist).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(3, dialog.getListView().getCount());
        dialog.getListView().performItemClick(null, item, 0);
    }
}
