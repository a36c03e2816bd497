/*
 * Lists the stored playlists from DbHelper, loading them on first use, and refreshes the list when
 * a playlist is created. The adapter shows DbHelper's own list object, so changes to it appear
 * after notifyDataSetChanged. The listener handle is kept so that onDestroyView can remove exactly
 * this registration.
 */
package My_Fragments;

import All_Events.Event1;

import All_Interfaces.EventHandler_yo;

import BrataVex.Listner;

import Db_Utils.DbHelper;

import IxbeNex.Playlist_user_RecyclerAdapter;

import MyClasses.Globals;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * My library tab: the stored playlists; a playlist made later joins the list.
 */
public class userLibraryFragment extends Fragment {
    Listner playlistCreated;

    public static userLibraryFragment getInstance() {
        return new userLibraryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DbHelper dbh = DbHelper.getInstance(getContext());
        if (dbh.playlists == null)
            dbh.start(getContext());
        final Playlist_user_RecyclerAdapter adapter = new Playlist_user_RecyclerAdapter(dbh.playlists);
        // DbHelper.addPlaylist puts the new playlist in the list this adapter shows
        playlistCreated = Globals.getGlobalEvent().addEventListner(Globals.PlaylistCreatedEventTag, new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                adapter.notifyDataSetChanged();
            }
        });
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this the shared dispatcher would keep calling the adapter of a destroyed view.
        Globals.getGlobalEvent().removeEventListner(playlistCreated);
        // the adapter removes its listeners when it leaves the list
        ((RecyclerView) getView()).setAdapter(null);
    }
}
