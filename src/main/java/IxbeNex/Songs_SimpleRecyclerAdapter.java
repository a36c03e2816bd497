/*
 * Shows a list of songs as rows with title and artist, colours the row of Globals.currentSong
 * orange, and sends a tapped song out as a global songSelectedToPlay event unless selectMode is
 * on. The constructor subscribes to the global play, pause and preparing events, and each one
 * redraws every row 200 ms later so the highlight follows the player. Those three subscriptions
 * stay active until onDetachedFromRecyclerView removes them.
 */
package IxbeNex;

import All_Events.Event1;

import All_Interfaces.EventHandler_yo;

import MyClasses.Globals;
import MyClasses.Playlist;
import MyClasses.Song;
import MyClasses.songData;

import BrataVex.Listner;

import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.BraroTro.R;

import java.util.List;

public class Songs_SimpleRecyclerAdapter extends RecyclerView.Adapter<Songs_SimpleRecyclerAdapter.MyViewHolder>
{
	List<Song> selected;
	Listner playListener , pauseListener , preparingListener;
	public String prefix = "";
	public List<Song> list;
	public boolean selectMode = false;
	public String Id = "";


	public Songs_SimpleRecyclerAdapter(List<Song> songs , Playlist playlist)
    {
		list = songs;
		// Id holds the construction time in milliseconds as a string, so each adapter made at a
		// different millisecond gets its own value.
		Id = ""+ System.currentTimeMillis();

		// The play, pause and preparing handlers all do the same thing. The handles returned here
		// are kept in fields so the detach callback can remove exactly these listeners.
		playListener = Globals.getGlobalEvent().addEventListner(Globals.playerPlay, new EventHandler_yo() {
			@Override
			public void callback(Event1 event1) {

				// The full redraw runs 200 ms after the event rather than at once.
				// notifyDataSetChanged rebinds every row, which re-runs the currentSong colour
				// check.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// we haz to notify  the list adapter that we have changed the songs view informations
						notifyDataSetChanged();
					}
				} , 200);
			}
		});
		pauseListener = Globals.getGlobalEvent().addEventListner(Globals.playerPause, new EventHandler_yo() {
			@Override
			public void callback(Event1 event1) {


				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// we haz to notify  the list adapter that we have changed the songs view informations
						notifyDataSetChanged();
					}
				} , 200);
			}
		});
		preparingListener = Globals.getGlobalEvent().addEventListner(Globals.playerPreparing, new EventHandler_yo() {
			@Override
			public void callback(Event1 event1) {


				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// we haz to notify  the list adapter that we have changed the songs view informations
						notifyDataSetChanged();
					}
				} , 200);
			}
		});
    }

	public List<Song> getSelected() {
		return selected;
	}

	/**
	 * This removes the three global listeners that the constructor added, so player events no
	 * longer redraw this adapter once it is detached.
	 */
	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);


		Globals.getGlobalEvent().removeEventListner(playListener);
		Globals.getGlobalEvent().removeEventListner(pauseListener);
		Globals.getGlobalEvent().removeEventListner(preparingListener);

	}

	public class MyViewHolder extends RecyclerView.ViewHolder
    {
		public TextView artist;
        public TextView title;
        public RelativeLayout bg;
        public View parent;

        public MyViewHolder(View view)
        {
            super(view);

            parent = view;

            title = (TextView) view.findViewById(R.id.title);
            artist = (TextView) view.findViewById(R.id.artist);

            bg = (RelativeLayout) view.findViewById(R.id.headerPlaylistHolder);
        }
    }

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.song_simple_item_layout, parent, false);

		return new MyViewHolder(itemView);
	}

	@Override
	public int getItemViewType(int position) {
		// Every row uses view type 0, so onCreateViewHolder only ever inflates the single
		// song_simple_item_layout.
		return 0;
	}

	@Override
    public void onBindViewHolder(final MyViewHolder holder, final int position)
    {
		// Songs are matched to the current song by SongId, not by the id field, so the same track
		// highlights in any list that holds it.
		final Song song = list.get(position);
		holder.title.setText(song.title);
		holder.artist.setText(song.artist);


		// change the color of the title if the current song is th song list item
		if (Globals.currentSong != null && Globals.currentSong.SongId == song.SongId)
		{
			holder.title.setTextColor( holder.parent.getResources().getColor(R.color.orange) );
		}
		else
		{
			holder.title.setTextColor(Color.BLACK);
		}



        // A new listener is set on each bind so that it captures this position's song. The event
        // payload is a songData built from the song, null and the whole adapter list. While
        // selectMode is true, taps do nothing here.
        holder.parent.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
				if (!selectMode)
				{
					// we disable the play option, while selecting
					Globals.getGlobalEvent().myCallback(new songData(song, null, list), Globals.songSelectedToPlay);
				}
            }
        });


    }


	@Override
    public int getItemCount()
    {
        // A null list is shown as zero rows instead of throwing.
        return list == null ? 0 : list.size();
    }


}
