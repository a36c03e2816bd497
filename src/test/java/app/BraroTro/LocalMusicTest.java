/*
 * Checks the local-music tab, deletion events and media scans against a Robolectric content
 * provider, registered under the "media" authority, that serves a fixed list of MediaStore audio
 * rows. Before each test, phoneMusic fills three rows and registers the provider. Each test then
 * reads those rows through LocalMusicAdapter or the tab's list. The provider's call method blocks
 * on a static latch, so a test can keep scans open and release them together.
 */
package app.BraroTro;

import static org.junit.Assert.*;

import IxbeNex.LocalMusicAdapter;

import MyClasses.Globals;
import MyClasses.MusicPlayer;
import MyClasses.Song;

import My_Fragments.localMusicFragment;

import TheConfig.Config;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class LocalMusicTest extends AppTestSupport {
    /** The phone's MediaStore audio rows, as the host's content provider for "media". */
    public static class Media extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself, so tests reach the rows
         * through the class; phoneMusic replaces the list before each test, so rows never carry
         * over.
         */
        static List<Object[]> rows;
        /**
         * A count of zero lets await return at once; the scan test swaps in a count of one.
         * Nothing resets it, so a swapped-in latch must be counted down or later scans would
         * block.
         */
        static CountDownLatch scans = new CountDownLatch(0);

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Uri, projection, selection and sort order are all ignored, so every row comes back
            // in COLUMNS order; skipping the non-music row must happen in the app's code.
            MatrixCursor cursor = new MatrixCursor(COLUMNS);
            rows.forEach(cursor::addRow);
            return cursor;
        }

        /** A file scan; it waits until the test lets scans finish. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            try {
                // Blocks each scan's provider call until the current latch reaches zero, then
                // answers null.
                scans.await();
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The order here must match the Object[] built in addRow: id, title, artist, duration, size,
     * music flag, file path, album id.
     */
    static final String[] COLUMNS = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.IS_MUSIC, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID};

    static void addRow(long id, String title, String artist, int isMusic, String path) {
        // Duration 200000, size 5000 and album id 7 are the same for every row; only id, title,
        // artist, music flag and path vary.
        Media.rows.add(new Object[]{id, title, artist, 200000, 5000, isMusic, path, 7});
    }

    @Before
    public void phoneMusic() {
        Media.rows = new ArrayList<>();
        addRow(1, "Sea", "Waves", 1, "/sdcard/Music/sea.mp3");
        // IS_MUSIC is 0 here, so a music-only list holds two songs, Sea and then Hill.
        addRow(2, "Ring", "Phone", 0, "/sdcard/Ringtones/ring.ogg");
        addRow(3, "Hill", "Wind", 1, "/sdcard/Music/hill.mp3");
        Robolectric.setupContentProvider(Media.class, "media");
        grantStorage();
    }

    @Test
    public void tabListsMusicRowsWithArtistAndTapPlays() throws Exception {
        MainActivity main = launchToMain(null);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(Config.LocalMusic);
        RecyclerView local = list(tab(main, localMusicFragment.class), 2);
        assertEquals(2, local.getAdapter().getItemCount());
        // Index 1 is Hill, which shows the ringtone row is skipped and provider order is kept.
        assertEquals("Hill", rowText(local, 1, R.id.title));
        assertEquals("Wind", rowText(local, 1, R.id.artist));
        // Clicking the first row (Sea) must start playback with Sea's DATA path as the current
        // stream.
        local.getChildAt(0).performClick();
        waitFor(() -> MusicPlayer.getInstance().isPlaying());
        assertEquals("/sdcard/Music/sea.mp3", Globals.currentSong.getStream());
    }

    @Test
    public void deleteEventDropsTheSongAndFinishRereads() {
        List<Song> songs = LocalMusicAdapter.getSongsList(app);
        assertEquals(2, songs.size());
        // Fires the deleted event for Sea, and the next getSongsList returns only Hill without the
        // provider losing any row.
        Globals.getGlobalEvent().myCallback(songs.get(0), Globals.localSongDeleted);
        assertEquals("Hill", LocalMusicAdapter.getSongsList(app).get(0).title);
        assertEquals(1, LocalMusicAdapter.getSongsList(app).size());
        // After finish, getSongsList reports two songs again, so it has read the provider afresh;
        // the second delete checks that the event still acts on the reread list.
        LocalMusicAdapter.finish();
        songs = LocalMusicAdapter.getSongsList(app);
        assertEquals(2, songs.size());
        Globals.getGlobalEvent().myCallback(songs.get(0), Globals.localSongDeleted);
        assertEquals(1, LocalMusicAdapter.getSongsList(app).size());
    }

    @Test
    public void twoScansStartedTogetherEachCloseTheirConnection() throws Exception {
        // A count of one makes both scans block inside the provider, so both connections are open
        // at the same time.
        Media.scans = new CountDownLatch(1);
        LocalMusicAdapter.scaneFile(app, "/sdcard/Music/a.mp3");
        // Captured between the calls because the second scaneFile replaces mScanner.
        MediaScannerConnection first = LocalMusicAdapter.mScanner;
        LocalMusicAdapter.scaneFile(app, "/sdcard/Music/b.mp3");
        MediaScannerConnection second = LocalMusicAdapter.mScanner;
        // Releasing both scans at once; the wait passes only if each connection is disconnected,
        // not just the one left in mScanner.
        Media.scans.countDown();
        waitFor(() -> !first.isConnected() && !second.isConnected());
    }
}
