/*
 * Tests the explorer tab, the search tab and how explorer rows are rebound. The explorer lists the
 * served playlists, and a long press gives an options dialog where a tap opens the viewer with
 * that playlist's genre songs; destroying MainActivity removes the playlist-deleted listener. Rows
 * reused for another playlist must not show a cover or react to an event meant for the playlist
 * they showed before. Search refuses an empty keyword, limits results according to the
 * search-count preference, and matches titles.
 */
package app.BraroTro;

import static org.junit.Assert.*;

import IxbeNex.Playlist_RecyclerAdapter;

import MyClasses.Globals;
import MyClasses.Playlist;
import MyClasses.Preferences;

import MyUtils.UPref;

import My_Fragments.mainFragment;
import My_Fragments.searchFragment;

import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ExplorerSearchTest extends AppTestSupport {
    @Test
    public void explorerListsServedPlaylistsAndOpensOneWithItsGenreSongs() throws Exception {
        startBackend(DATA);
        MainActivity main = launchToMain(null);
        RecyclerView explorer = list(tab(main, mainFragment.class), 2);
        assertEquals("Rock hits", rowText(explorer, 0, R.id.title));
        assertEquals("Jazz nights", rowText(explorer, 1, R.id.title));
        // A long press must show the two-item options dialog and must not open the viewer.
        longPress(explorer.getChildAt(1));
        assertNull(started(main, PlaylistViewerActivity.class));
        assertEquals(2, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
        explorer.getChildAt(1).performClick();
        PlaylistViewerActivity viewer = Robolectric.buildActivity(PlaylistViewerActivity.class,
                started(main, PlaylistViewerActivity.class)).setup().get();
        RecyclerView songs = list(viewer.findViewById(R.id.list), 2);
        assertEquals(2, songs.getAdapter().getItemCount());
        assertEquals("Late Train", rowText(songs, 1, R.id.title));
        // Two songs whose durations add up to 7:42 in the served data.
        assertEquals("2 songs | 7:42 min", ((TextView) viewer.findViewById(R.id.songsCount)).getText().toString());

        mainController.destroy();
        // Once MainActivity is destroyed, no listener on the playlist-deleted tag may remain
        // registered.
        assertFalse(Globals.getGlobalEvent().listners.stream().anyMatch(l -> l.getType().equals(Globals.PlaylistDeletedEventTag)));
    }

    @Test
    public void reboundRowShowsOnlyItsNewPlaylist() throws Exception {
        startBackend(DATA);
        // "Mine" is user-created with icon 3; "Rock hits" is a backend playlist with a cover URL
        // served by the local backend.
        Playlist mine = new Playlist("Mine", "", "", 3, "#123456"), rock = new Playlist("Rock hits", "rock",
                "http://music-host.example/covers/rock.png?rebound", 101, "#C62828");
        mine.createdByUser = true;
        Playlist_RecyclerAdapter adapter = new Playlist_RecyclerAdapter(Arrays.asList(mine, rock));
        RecyclerView parent = new RecyclerView(app);
        parent.setLayoutManager(new LinearLayoutManager(app));
        Playlist_RecyclerAdapter.MyViewHolder row = adapter.createViewHolder(parent, 0), other = adapter.createViewHolder(parent, 0);
        adapter.bindViewHolder(row, 0);
        // Binding the same holder first to Mine and then to Rock hits must leave no color filter
        // from Mine.
        adapter.bindViewHolder(row, 1);
        assertNull(row.image.getColorFilter());
        // Rebinding `row` to Mine before Rock's cover arrives means the cover may only land on
        // `other`, which still shows Rock.
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(other, 1);
        waitFor(() -> other.image.getDrawable() instanceof RoundedBitmapDrawable);
        assertFalse(row.image.getDrawable() instanceof RoundedBitmapDrawable);
        // A data-updated event for Rock must not rewrite the title of the row that now shows Mine.
        Globals.getGlobalEvent().myCallback(rock, rock.getDataUpdatedTag());
        assertEquals("Mine", row.title.getText().toString());
    }

    @Test
    public void searchListsMatchesUpToTheSettingsCountAndRefusesEmptyKeyword() throws Exception {
        File data = Files.createTempDirectory("catalogue").toFile();
        StringBuilder songs = new StringBuilder("[");
        // Builds a catalogue of 12 pop songs titled "Song 1" to "Song 12", served in place of the
        // usual data.
        for (int i = 1; i <= 12; i++)
            songs.append(i > 1 ? "," : "").append("{\"id\":").append(i).append(",\"title\":\"Song ").append(i)
                    .append("\",\"artist\":\"Pop Band\",\"genre\":\"pop\",\"image\":\"\",\"duration\":1000,\"size\":1}");
        Files.write(new File(data, "songs.json").toPath(), songs.append("]").toString().getBytes());
        startBackend(data);
        MainActivity main = launchToMain(null);
        View search = tab(main, searchFragment.class);
        EditText keyword = (EditText) search.findViewById(R.id.keyword);
        RecyclerView results = (RecyclerView) search.findViewById(R.id.list);

        search.findViewById(R.id.searchButton).performClick();
        assertEquals("Write something first", ShadowToast.getTextOfLatestToast());
        // An empty keyword is refused before any request is made, so no adapter is ever set.
        assertNull(results.getAdapter());

        new UPref(Preferences.searchCountPref).save("0", app);
        keyword.setText("pop");
        search.findViewById(R.id.searchButton).performClick();
        list(results, 1);
        // With the search-count preference at "0", the search shows 10 of the 12 matching songs.
        assertEquals(10, results.getAdapter().getItemCount());
        keyword.setText("song 1");
        search.findViewById(R.id.searchButton).performClick();
        // "song 1" matches Song 1, 10, 11 and 12 regardless of case, giving 4 results with "Song
        // 10" in row 1.
        waitFor(() -> results.getAdapter().getItemCount() == 4);
        assertEquals("Song 10", rowText(list(results, 2), 1, R.id.title));
    }
}
