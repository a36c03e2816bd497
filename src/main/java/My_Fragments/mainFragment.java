/*
 * Fetches the playlist catalogue as a JSON array over HTTP and shows it in a RecyclerView that is
 * the whole fragment view. The list starts without an adapter and gets one only when the reply
 * arrives. Each object needs title, genre, cover, id and color fields.
 */
package My_Fragments;

import IxbeNex.Playlist_RecyclerAdapter;

import MyClasses.Playlist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.BraroTro.R;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Explorer tab: the backend's playlists.
 */
public class mainFragment extends Fragment {
    public static mainFragment getInstance() {
        return new mainFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // The request is asynchronous, so onCreateView returns the empty list at once.
        Ion.with(getContext()).load("http://app-backend.example/musicApp/playlists.php").asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        List<Playlist> playlists = new ArrayList<>();
                        try {
                            // A failed request or a malformed reply ends in the catch; playlists
                            // parsed before the error are still shown.
                            JSONArray js = new JSONArray(result);
                            for (int i = 0; i < js.length(); i++) {
                                JSONObject o = js.getJSONObject(i);
                                playlists.add(new Playlist(o.getString("title"), o.getString("genre"), o.getString("cover"),
                                        o.getInt("id"), o.getString("color")));
                            }
                        } catch (Exception ex) {
                            // Uses the list's context, which the view keeps even if the fragment
                            // has been detached before the reply arrives.
                            Toast.makeText(list.getContext(), R.string.error, Toast.LENGTH_SHORT).show();
                        }
                        list.setAdapter(new Playlist_RecyclerAdapter(playlists));
                    }
                });
        return list;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // the adapter removes its listeners when it leaves the list
        ((RecyclerView) getView()).setAdapter(null);
    }
}
