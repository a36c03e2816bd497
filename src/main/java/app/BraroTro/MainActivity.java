/*
 * Hosts the tab pager, an interstitial ad and a header bar that shows and controls the current
 * song. Global events drive it: `listen` registers each handler and keeps the returned Listner in
 * `listeners`, and `onDestroy` removes them all at once. `requestInterstitial` events are counted
 * to decide when the ad is shown. The player's preparing, play and pause events all run
 * `updateHeaderPlayer`. The header's add button opens a dialog built from DbHelper's stored
 * playlists, which can also create a playlist before adding the song.
 */
package app.BraroTro;

import All_Events.Event1;

import All_Interfaces.EventHandler_yo;

import BrataVex.Listner;

import Db_Utils.DbHelper;

import IxbeNex.SectionsPagerAdapter;

import MyClasses.Globals;
import MyClasses.MusicPlayer;
import MyClasses.Playlist;
import MyClasses.Song;

import MyUtils.UPref;

import TheConfig.Config;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

/**
 * The tabs, the header player bar and the menu; every Config.interRate-th interstitial request
 * shows the interstitial when one is loaded.
 */
public class MainActivity extends MyBaseActivity {
    InterstitialAd mInterstitialAd;
    /**
     * Counts every `requestInterstitial` event since this activity was created. With interRate 3
     * the ad can show on the 3rd, 6th, 9th request, and so on; a multiple that arrives while no ad
     * is loaded is skipped, not carried over to the next request.
     */
    int interstitialRequests = 0;
    List<Listner> listeners = new ArrayList<>();
    View headerPlayer;
    ImageView headerCover;
    TextView headerTitle;
    Button playPause;
    /**
     * The song whose cover was last requested, compared by identity so that play/pause events for
     * the same song don't reload the cover.
     */
    Song headerSong;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_layout);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager(), this));
        // Opens on the tab index kept in Config.selectedTab rather than on the first page.
        pager.setCurrentItem(Config.selectedTab);

        mInterstitialAd = new InterstitialAd(this);
        // The ad unit id comes from the stored "interstitial" preference, so it must be saved
        // before this screen opens.
        mInterstitialAd.setAdUnitId(new UPref("interstitial").getStringValue(this));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A closed interstitial cannot be shown again, so a fresh one is requested at once
                // for the next qualifying request.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        listen(Globals.requestInterstitial, new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                interstitialRequests++;
                // Example: interRate 2 and requests 1, 2, 3, 4 give remainders 1, 0, 1, 0, so only
                // the 2nd and 4th requests try to show the ad.
                if (interstitialRequests % Config.interRate == 0 && mInterstitialAd.isLoaded())
                    mInterstitialAd.show();
            }
        });

        headerPlayer = findViewById(R.id.headerPlayer);
        headerCover = (ImageView) findViewById(R.id.headerCover);
        headerTitle = (TextView) findViewById(R.id.headerTitle);
        playPause = (Button) findViewById(R.id.playPause);
        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicPlayer.getInstance().toggle();
            }
        });
        findViewById(R.id.addToPlaylist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads Globals.currentSong at click time, not at setup. The button lives in the
                // header, which is only visible while that song is non-null.
                showAddToPlaylistDialog(Globals.currentSong);
            }
        });
        // One handler serves all three player events, because each of them only changes what the
        // header must show.
        EventHandler_yo playerChanged = new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                updateHeaderPlayer();
            }
        };
        listen(Globals.playerPreparing, playerChanged);
        listen(Globals.playerPlay, playerChanged);
        listen(Globals.playerPause, playerChanged);
        // Renders once now, so a song already picked before this screen opened appears without
        // waiting for the next player event.
        updateHeaderPlayer();
    }

    void listen(String type, EventHandler_yo handler) {
        // The Listner is kept so `onDestroy` can unregister it; otherwise the global event object
        // would keep calling into this destroyed activity.
        listeners.add(Globals.getGlobalEvent().addEventListner(type, handler));
    }

    /** Shown once a song is picked: its cover (round when headerPlayerStyle is 1), title and play/pause. */
    void updateHeaderPlayer() {
        Song song = Globals.currentSong;
        headerPlayer.setVisibility(song == null ? View.GONE : View.VISIBLE);
        // With no current song the bar is hidden and nothing else is touched, so the views keep
        // whatever they last showed.
        if (song == null)
            return;
        headerTitle.setText(song.title);
        // Title and button label are refreshed on every event; only the cover below depends on the
        // song having changed.
        playPause.setText(MusicPlayer.getInstance().isPlaying() ? R.string.pause : R.string.play);
        if (song == headerSong)
            return;
        headerSong = song;
        // Puts the placeholder in first, so the previous song's cover is not left showing while
        // the new one downloads.
        setHeaderCover(null);
        Ion.with(this).load(song.getMediumCover()).asBitmap().setCallback(new FutureCallback<Bitmap>() {
            @Override
            public void onCompleted(Exception e, Bitmap result) {
                // A failed load passes a null bitmap, so the placeholder stays.
                if (result != null)
                    setHeaderCover(result);
            }
        });
    }

    void setHeaderCover(Bitmap cover) {
        RoundedBitmapDrawable d = RoundedBitmapDrawableFactory.create(getResources(),
                cover != null ? cover : BitmapFactory.decodeResource(getResources(), R.drawable.album_holder));
        // Any headerPlayerStyle other than 1 leaves the drawable uncircled.
        d.setCircular(Config.headerPlayerStyle == 1);
        headerCover.setImageDrawable(d);
    }

    /** The stored playlists and "New playlist"; the song goes to the one picked, never twice. */
    void showAddToPlaylistDialog(final Song song) {
        final DbHelper dbh = DbHelper.getInstance(this);
        if (dbh.playlists == null)
            dbh.start(this);
        // The dialog works on this copy, so the item indices keep pointing at the same playlists
        // even if `dbh.playlists` changes while the dialog is open.
        final List<Playlist> playlists = new ArrayList<>(dbh.playlists);
        String[] names = new String[playlists.size() + 1];
        for (int i = 0; i < playlists.size(); i++)
            names[i] = playlists.get(i).title;
        // The extra last entry sits at index playlists.size(). With 2 stored playlists, entries 0
        // and 1 pick them and entry 2 is "New playlist".
        names[playlists.size()] = getString(R.string.new_playlist);
        new AlertDialog.Builder(this).setTitle(R.string.add_to_playlist).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which < playlists.size()) {
                    addToPlaylist(playlists.get(which), song);
                    return;
                }
                Globals.askText(MainActivity.this, R.string.playlist_name, R.string.add, new EventHandler_yo() {
                    @Override
                    public void callback(Event1 event) {
                        // The entered name arrives as event.obj. The playlist is written to the
                        // database before the song is added to it.
                        Playlist p = new Playlist((String) event.obj, "", "", 0, "#3F51B5");
                        p.createdByUser = true;
                        p.postToDb(dbh);
                        addToPlaylist(p, song);
                    }
                });
            }
        }).show();
    }

    void addToPlaylist(Playlist p, Song song) {
        // `addSong` returns false when the song is already in the playlist, and that result picks
        // which of the two toasts is shown.
        boolean added = p.addSong(song.clone(), true, DbHelper.getInstance(this), true, true);
        Toast.makeText(this, added ? R.string.added : R.string.already_in_playlist, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only one item is added, so `onOptionsItemSelected` does not need to check which item was
        // picked.
        menu.add(R.string.settings);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        startActivity(new Intent(this, SettingsActivity.class));
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every handler registered through `listen` in one call.
        Globals.getGlobalEvent().removeEventListner(listeners);
    }
}
