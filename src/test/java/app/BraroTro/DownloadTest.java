/*
 * Tests downloads from the search results. The click-action preference is set to "1" to make a tap
 * download a song and to "0" to make it play. The tests check the events raised, the file written,
 * the Downloads playlist, the notification, the toast on a repeat tap, failure for an unserved
 * song, the listen-only mode, and how a Dner download object reports failure and cancellation.
 */
package app.BraroTro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import All_Interfaces.EventHandler_yo;

import Db_Utils.DbHelper;

import IxbeNex.Songs_SimpleRecyclerAdapter;

import MyClasses.Dner;
import MyClasses.Globals;
import MyClasses.MusicPlayer;
import MyClasses.Preferences;
import MyClasses.Song;
import MyClasses.songData;

import MyUtils.UPref;

import My_Fragments.searchFragment;

import TheConfig.Config;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends AppTestSupport {
    RecyclerView results;
    DbHelper dbh;
    NotificationManager nm;

    Song startWithDownloadAction() throws Exception {
        startBackend(DATA);
        MainActivity main = launchToMain(null);
        // The preference is saved after MainActivity opens but before any tap, and the click
        // handler reads it at tap time.
        new UPref(Preferences.songClickActionPref).save("1", app);
        results = list(tab(main, searchFragment.class), 2);
        dbh = DbHelper.getInstance(app);
        nm = app.getSystemService(NotificationManager.class);
        // The first song of the results adapter, which is the song behind row 0.
        return ((Songs_SimpleRecyclerAdapter) results.getAdapter()).list.get(0);
    }

    @Test
    public void tappedSongDownloadsToItsFileIsListedThenPlaysFromIt() throws Exception {
        Song song = startWithDownloadAction();
        List<String> events = new ArrayList<>();
        // The lambda captures each tag, so `events` records the order in which start and finish
        // arrive.
        for (String tag : new String[]{song.getDownloadStartEventTag(), song.getDownloadFinishedEventTag()})
            Globals.getGlobalEvent().addEventListner(tag, e -> events.add(tag));
        results.getChildAt(0).performClick();
        waitFor(() -> events.size() == 2);
        assertTrue(song.isDownloaded(dbh));
        File file = new File(song.getFilePath());
        // The size of the file that the test data serves for this song.
        assertEquals(16680, file.length());
        // Playlist index 1 is Downloads, the second default playlist; its stored copy must stream
        // from the local file.
        Song listed = dbh.getSongsForPlaylist(dbh.playlists.get(1).id).get(0);
        assertEquals(file.getPath(), listed.getStream());
        // The notification id is the song's SongId, and its title is the song title.
        Notification n = shadowOf(nm).getNotification(song.SongId);
        assertEquals("Stone Road", n.extras.getString(Notification.EXTRA_TITLE));

        results.getChildAt(0).performClick();
        assertEquals("This song is already downloaded", ShadowToast.getTextOfLatestToast());
        // "0" switches the tap back to playing. The song is already downloaded, so it must play
        // from the local path.
        new UPref(Preferences.songClickActionPref).save("0", app);
        results.getChildAt(0).performClick();
        waitFor(() -> MusicPlayer.getInstance().isPlaying());
        assertEquals(file.getPath(), Globals.currentSong.getStream());
    }

    @Test
    public void unknownSongFailsWithoutNotificationAndListenOnlyPlays() throws Exception {
        Song song = startWithDownloadAction();
        // Download notifications are turned off, which is why the check below expects none.
        new UPref(Preferences.downloadNotifPref).save("0", app);
        // Song id 99 is not in the served data, so its download fails.
        Song missing = new Song("Gone", "", "rock", "Nobody", "", "", "", 0, 0, 1000, 99, 0);
        List<Object> failed = new ArrayList<>();
        Globals.getGlobalEvent().addEventListner(missing.getDownloadFaildEventTag(), e -> failed.add(e.obj));
        // Raises the song-selected event directly, the way a tap would, without needing a row for
        // this song.
        Globals.getGlobalEvent().myCallback(new songData(missing, null, null), Globals.songSelectedToPlay);
        waitFor(() -> failed.size() == 1);
        // The failure leaves stored status 1 for this song.
        assertEquals(1, dbh.getSongStatue(missing));
        assertEquals(0, shadowOf(nm).size());

        // In listen-only mode a tap plays the song even though the click action is still set to
        // download, and no file is written.
        Config.listenOnly = true;
        results.getChildAt(0).performClick();
        waitFor(() -> MusicPlayer.getInstance().isPlaying());
        assertSame(song, Globals.currentSong);
        assertFalse(new File(song.getFilePath()).exists());
    }

    @Test
    public void cancelEndsTheDownloadAsFailedOrSilently() throws Exception {
        startBackend(DATA);
        List<String> calls = new ArrayList<>();
        String path = new File(app.getCacheDir(), "song.mp3").getPath();
        String url = "http://music-host.example/musicApp/song.php?id=1";
        EventHandler_yo failed = e -> calls.add("failed"), progress = e -> { }, complete = e -> calls.add("complete");
        Dner canceled = new Dner(url, path, false, failed, progress, complete);
        // Per this test, a Dner given false reports failure exactly once through the failed
        // handler.
        canceled.setCancel(false);
        canceled.execute();
        waitFor(() -> calls.size() == 1);
        assertEquals("failed", calls.get(0));

        Dner killed = new Dner(url, path, false, failed, progress, complete);
        // A Dner given true runs to FINISHED without calling any handler, so the count stays at 1.
        killed.setCancel(true);
        killed.execute();
        waitFor(() -> killed.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(1, calls.size());
    }
}
