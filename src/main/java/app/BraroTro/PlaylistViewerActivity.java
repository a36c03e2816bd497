/*
 * Shows one playlist that is handed over through the static `playlist` field. `showPlaylist` sets
 * that field and then starts this activity, and `onCreate` copies it into `shown`. A user-created
 * playlist loads its songs locally with its icon and color. Any other playlist loads its cover by
 * URL and fetches up to BACKEND_SONGS songs of its genre. A listener on the playlist's
 * data-updated tag redraws the count and list, and `onDestroy` removes that listener.
 */
package app.BraroTro;

import All_Events.Event1;

import All_Interfaces.EventHandler_yo;

import BrataVex.Listner;

import IxbeNex.Songs_SimpleRecyclerAdapter;

import MyClasses.Globals;
import MyClasses.Playlist;
import MyClasses.Song;

import My_Fragments.searchFragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;

import java.util.List;

/**
 * One playlist: its cover or icon, title, count and duration, and its songs (a stored playlist's
 * from the database, a backend playlist's from the backend by its genre).
 */
public class PlaylistViewerActivity extends MyBaseActivity {
    /**
     * The number of songs asked from the backend for a playlist that was not created by the user.
     */
    static final int BACKEND_SONGS = 50;
    /**
     * Set by `showPlaylist` just before the activity starts; `onCreate` fails if it is still null.
     */
    static Playlist playlist;
    /**
     * The playlist this instance shows. A later `showPlaylist` call replaces the static field but
     * not this one.
     */
    Playlist shown;
    TextView info;
    RecyclerView list;
    Listner updated;

    /** Opens the viewer on the playlist of the row whose views are given. */
    public static void showPlaylist(Playlist p, Context ctx, ImageView cover, TextView title, TextView count) {
        playlist = p;
        ctx.startActivity(new Intent(ctx, PlaylistViewerActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playlist_viewer_layout);
        shown = playlist;
        setTitle(shown.title);
        ((TextView) findViewById(R.id.title)).setText(shown.title);
        info = (TextView) findViewById(R.id.songsCount);
        list = (RecyclerView) findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        ImageView cover = (ImageView) findViewById(R.id.headerPlayerCover);
        if (shown.createdByUser) {
            cover.setImageResource(shown.icon);
            // An unreadable backgroundColor falls back to #444444 through `getColorOrGetDefault`.
            cover.setBackgroundColor(Globals.getColorOrGetDefault(shown.backgroundColor, "#444444"));
            shown.loadSongs(this);
            showSongs();
        } else {
            Ion.with(cover).placeholder(R.drawable.album_holder).load(shown.cover);
            searchFragment.fetchSongs(this, shown.genre, BACKEND_SONGS, new EventHandler_yo() {
                @Override
                public void callback(Event1 event) {
                    // The fetched list replaces `shown.songs`, so the count and duration are then
                    // computed from it.
                    shown.songs = (List<Song>) event.obj;
                    showSongs();
                }
            });
        }
        // A change to this playlist's data, such as a song added or removed elsewhere, redraws the
        // screen through `showSongs`.
        updated = Globals.getGlobalEvent().addEventListner(shown.getDataUpdatedTag(), new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                showSongs();
            }
        });
    }

    void showSongs() {
        // Produces text such as "2 songs | 7:42 min", the form the tests check.
        info.setText(shown.getSongsCount() + " " + getString(R.string.song) + " | " + shown.getDurationAsString() + " min");
        // A new adapter is set each time instead of notifying the old one, so the list always
        // reflects `shown.songs` as it is now.
        list.setAdapter(new Songs_SimpleRecyclerAdapter(shown.songs, shown));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the update listener so later playlist changes don't redraw this destroyed
        // screen.
        Globals.getGlobalEvent().removeEventListner(updated);
    }
}
