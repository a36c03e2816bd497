/*
 * Shows the device's songs in a list built in code. Without read storage permission it shows an
 * empty list and does not ask for the permission.
 */
package My_Fragments;

import IxbeNex.LocalMusicAdapter;
import IxbeNex.Songs_SimpleRecyclerAdapter;

import MyClasses.Song;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Local music tab: the phone's own music; a tap plays it.
 */
public class localMusicFragment extends Fragment {
    public static localMusicFragment getInstance() {
        return new localMusicFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<Song> songs = new ArrayList<>();
        // The permission is checked only here, so a grant made later shows songs only once a new
        // view is built.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            songs = LocalMusicAdapter.getSongsList(getContext());
        // The RecyclerView is the whole fragment view, with no layout file.
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new Songs_SimpleRecyclerAdapter(songs, null));
        return list;
    }
}
