/*
 * Tests the library tab and the playlist model against the app's database. It covers the two
 * default playlists, adding and deleting a user playlist, refusing a duplicate song, counts and
 * durations in the library and the viewer, and deleted events on removal. It also checks clearing
 * with and without deleting the downloaded file, the cover when a library row is rebound, and
 * saving a song's download state.
 */
package app.BraroTro;

import static org.junit.Assert.*;

import Db_Utils.DbHelper;

import IxbeNex.Playlist_user_RecyclerAdapter;

import MyClasses.DnInctance;
import MyClasses.Globals;
import MyClasses.Playlist;
import MyClasses.Song;

import My_Fragments.userLibraryFragment;

import TheConfig.Config;

import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest extends AppTestSupport {
    static Song song(int songId, String title) {
        // Every test song lasts 183000 ms, that is 3:03, so two of them show as 6:06.
        return new Song(title, "", "rock", "Band", "", "", "", 100, 0, 183000, songId, 0);
    }

    @Test
    public void defaultPlaylistsListedNewOneJoinsDeletedOneLeaves() throws Exception {
        // No backend is started, so only local playlists appear.
        MainActivity main = launchToMain(null);
        RecyclerView library = list(tab(main, userLibraryFragment.class), 2);
        assertEquals("Favorites", rowText(library, 0, R.id.title));
        assertEquals("Downloads", rowText(library, 1, R.id.title));

        Playlist mine = new Playlist("Mine", "", "", 0, "#123456");
        mine.createdByUser = true;
        mine.postToDb(DbHelper.getInstance(app));
        // Posting to the database is enough for the library to grow to 3 rows, with no manual
        // refresh.
        list(library, 3);
        assertEquals("Mine", rowText(library, 2, R.id.title));

        library.getChildAt(1).findViewById(R.id.options).performClick();
        // The options dialog of Downloads, a default playlist, has one item.
        assertEquals(1, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
        longPress(library.getChildAt(2));
        assertNull(started(main, PlaylistViewerActivity.class));
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // A user playlist gets two options on a long press, and the viewer stays closed.
        assertEquals(2, options.getListView().getCount());
        // Picks the second option, which must delete the playlist and bring the list back to 2
        // rows.
        options.getListView().performItemClick(null, 1, 0);
        waitFor(() -> library.getChildCount() == 2);
        // Reloads the playlists from the database to check that the deletion was stored and not
        // just hidden.
        DbHelper.getInstance(app).start(app);
        assertEquals(2, DbHelper.getInstance(app).playlists.size());
    }

    @Test
    public void songsAddedOnceShownInViewerRemovedAndCleared() throws Exception {
        MainActivity main = launchToMain(null);
        RecyclerView library = list(tab(main, userLibraryFragment.class), 2);
        DbHelper dbh = DbHelper.getInstance(app);
        Playlist favorites = dbh.playlists.get(0), downloads = dbh.playlists.get(1);
        Song a = song(1, "A"), b = song(2, "B");
        assertTrue(favorites.addSong(a, true, dbh, true, true));
        // A clone of a song already present is refused, so the duplicate check does not compare
        // object identity.
        assertFalse(favorites.addSong(a.clone(), true, dbh, true, true));
        assertTrue(favorites.addSong(b, true, dbh, true, true));
        assertEquals("2 songs | 6:06 min", rowText(library, 0, R.id.songsCount));

        library.getChildAt(0).performClick();
        PlaylistViewerActivity viewer = Robolectric.buildActivity(PlaylistViewerActivity.class,
                started(main, PlaylistViewerActivity.class)).setup().get();
        assertEquals("2 songs | 6:06 min", ((android.widget.TextView) viewer.findViewById(R.id.songsCount)).getText().toString());
        RecyclerView songs = list(viewer.findViewById(R.id.list), 2);
        assertEquals("B", rowText(songs, 1, R.id.title));

        List<Object> deleted = new ArrayList<>();
        Globals.getGlobalEvent().addEventListner(favorites.getSongDeletedTag(), e -> deleted.add(e.obj));
        // `removeSong` updates the database, the viewer's list and the library count together.
        favorites.removeSong(a, true, dbh, true);
        assertEquals(1, dbh.getSongsForPlaylist(favorites.id).size());
        list(songs, 1);
        assertEquals("1 songs | 3:03 min", rowText(library, 0, R.id.songsCount));
        favorites.removeSongs(Collections.singletonList(b), true);
        assertEquals(0, favorites.getSongsCount());
        // Both `removeSong` and `removeSongs` raise the song-deleted event, once per song.
        assertEquals(2, deleted.size());

        File file = new File(a.getFilePath());
        new File(Config.getDownloadFolderPath()).mkdirs();
        file.createNewFile();
        // A file is created at the song's download path first, so the clears below can show
        // whether they delete it.
        favorites.addSong(a.clone(), true, dbh, false, true);
        // Clearing Favorites with false empties the playlist but keeps the file.
        favorites.clearSongs(dbh, false);
        assertTrue(file.exists());
        assertEquals(0, favorites.getSongsCount());
        downloads.addSong(a.clone(), true, dbh, false, true);
        // Clearing Downloads with true empties it and also deletes the song's file.
        downloads.clearSongs(dbh, true);
        assertFalse(file.exists());
        assertEquals(0, dbh.getSongsForPlaylist(downloads.id).size());
    }

    @Test
    public void reboundRowDropsTheCoverOfItsOldPlaylist() throws Exception {
        startBackend(DATA);
        Playlist mine = new Playlist("Mine", "", "", 3, "#123456"), rock = new Playlist("Rock hits", "rock",
                "http://music-host.example/covers/rock.png?rebound", 101, "#C62828");
        mine.createdByUser = true;
        Playlist_user_RecyclerAdapter adapter = new Playlist_user_RecyclerAdapter(Arrays.asList(rock, mine));
        RecyclerView parent = new RecyclerView(app);
        parent.setLayoutManager(new LinearLayoutManager(app));
        Playlist_user_RecyclerAdapter.MyViewHolder row = adapter.createViewHolder(parent, 0), other = adapter.createViewHolder(parent, 0);
        adapter.bindViewHolder(row, 0);
        // `row` is moved from the backend playlist to Mine before Rock's cover loads, so only
        // `other` may end up with the rounded cover.
        adapter.bindViewHolder(row, 1);
        adapter.bindViewHolder(other, 0);
        waitFor(() -> other.image.getDrawable() instanceof RoundedBitmapDrawable);
        assertFalse(row.image.getDrawable() instanceof RoundedBitmapDrawable);
    }

    @Test
    public void downloadStateRoundTrip() {
        DbHelper dbh = DbHelper.getInstance(app);
        Song s = song(7, "S");
        DnInctance download = new DnInctance(s, null);
        // A new song is not downloaded, and its stored status starts out normal.
        assertFalse(s.isDownloaded(dbh));
        s.setDownloadFaild(dbh);
        assertTrue(download.checkIfFaildFromDb(dbh));
        s.setDownloaded(dbh);
        assertTrue(s.isDownloaded(dbh));
        // Marking the song downloaded clears the failed state; `setDownloadStateNormal` then
        // stores status 0.
        assertFalse(download.checkIfFaildFromDb(dbh));
        s.setDownloadStateNormal(dbh);
        assertEquals(0, dbh.getSongStatue(s));
    }
}
