/*
 * Searches the song catalogue by keyword and shows the results; fetchSongs is static, so other
 * code can run the same query without this fragment. The keyword comes from the text field on
 * click, or from Config.searchKeyword when the view is built, and the result limit comes from the
 * search-count setting. Each reply reaches done exactly once, with an empty or partial list on
 * failure.
 */
package My_Fragments;

import All_Events.Event1;

import All_Interfaces.EventHandler_yo;

import IxbeNex.Songs_SimpleRecyclerAdapter;

import MyClasses.Preferences;
import MyClasses.Song;

import MyUtils.UPref;

import TheConfig.Config;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import app.BraroTro.R;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Search tab: the catalogue songs for a keyword, as many as the search-count setting says.
 */
public class searchFragment extends Fragment {
    public static searchFragment getInstance() {
        return new searchFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.search_fragment_layout, container, false);
        final EditText keyword = (EditText) v.findViewById(R.id.keyword);
        final RecyclerView list = (RecyclerView) v.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        v.findViewById(R.id.searchButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View b) {
                search(keyword.getText().toString().trim(), list);
            }
        });
        keyword.setText(Config.searchKeyword);
        if (Config.searchKeyword.length() > 0)
            search(Config.searchKeyword, list);
        return v;
    }

    void search(String keyword, final RecyclerView list) {
        if (keyword.length() == 0) {
            Toast.makeText(list.getContext(), R.string.empty_text, Toast.LENGTH_SHORT).show();
            return;
        }
        String[] counts = list.getResources().getStringArray(R.array.search_counts);
        // The setting is an index into the search_counts string array, not the count itself: unset
        // reads as 0, so the array's first entry is used.
        int limit = Integer.parseInt(counts[new UPref(Preferences.searchCountPref).getIntValue(list.getContext())]);
        fetchSongs(list.getContext(), keyword, limit, new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                // event.obj is the List<Song> built in fetchSongs, and each search replaces the
                // adapter.
                list.setAdapter(new Songs_SimpleRecyclerAdapter((List<Song>) event.obj, null));
            }
        });
    }

    /** The backend's songs whose title, artist or genre holds q, at most limit; done gets the list. */
    public static void fetchSongs(final Context ctx, String q, int limit, final EventHandler_yo done) {
        // The keyword and limit go as the query string values q and limit.
        Ion.with(ctx).load("http://app-backend.example/musicApp/songs.php").addQuery("q", q).addQuery("limit", "" + limit)
                .asString().setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        List<Song> songs = new ArrayList<>();
                        try {
                            JSONArray js = new JSONArray(result);
                            for (int i = 0; i < js.length(); i++) {
                                JSONObject o = js.getJSONObject(i);
                                // Only some fields come from the reply: the server id fills
                                // SongId, and genre, artist, image, size and duration are copied;
                                // the other text fields are empty and the other numbers 0.
                                songs.add(new Song(o.getString("title"), "", o.getString("genre"), o.getString("artist"), "",
                                        o.getString("image"), "", o.getInt("size"), 0, o.getInt("duration"), o.getInt("id"), 0));
                            }
                        } catch (Exception ex) {
                            Toast.makeText(ctx, R.string.error, Toast.LENGTH_SHORT).show();
                        }
                        // done runs on success and on failure alike, with every song parsed before
                        // any error.
                        done.callback(new Event1("", songs));
                    }
                });
    }
}
