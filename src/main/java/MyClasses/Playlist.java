package MyClasses;

import Db_Utils.DbHelper;

import MyUtils.Utime;

import android.content.Context;
import android.util.Log;

import app.BraroTro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Playlist
{
	public int id;
	public String title;
	public String genre;
	public String cover;
	public String backgroundColor = "#444444";
	public List<Song> songs;
	public int icon = R.drawable.ic_playlist_normal;
	public boolean createdByUser = false;
	public boolean isDownloadPlaylistType = false;
	public boolean isFavoritePlaylistType = false;
	public boolean isGeneralPlaylist;


	public Playlist(String title, String genre, String cover, int id, String backgroundColor)
	{
		this.title = title;
		this.genre = genre;
		this.cover = cover;
		this.backgroundColor = backgroundColor;
		this.id = id;
		songs = new ArrayList<Song>();
	}


	/**
	 * Event tags are title, then id, then a suffix. Example: "Rock" and 3 give "Rock3da".
	 */
	public String getDataUpdatedTag()
	{
		return title + id + "da";
	}


	/**
	 * Matches on id, not SongId, and removes only the first match. Events fire only when updatedb
	 * is set, the database delete succeeds and fireEvent is set. dbh may be null only when
	 * updatedb is false.
	 */
	public void removeSong(Song s , boolean updatedb , DbHelper dbh , boolean fireEvent)
	{
		if (songs != null)
		{
			if ( s != null)
			{
				// here wei iterate to look to the song that we want
				for (int i = 0;i < songs.size();i++)
				{
					if (songs.get(i).id == s.id)
					{
						// here we catch in the case where we want to forece to remove the dowanloaded musci in the memory
						try {
							// For the download playlist the stored file is deleted as well.
							if (isDownloadPlaylistType)
							{
								File f = new File(songs.get(i).getFilePath());
								if (f.exists())
									f.delete();
							}
						}catch(Exception ex ){}

						// we remove the song now
						songs.remove(i);
						break;
					}
				}
			}
		}

		// we remove from Db if ubdateDb is true
		if (s!= null && updatedb && dbh.deleteSong(s) && fireEvent)
		{

			Globals.getGlobalEvent().myCallback(this, getSongDeletedTag());
			Globals.getGlobalEvent().myCallback(this, getDataUpdatedTag());
		}
	}

	/**
	 * Duplicates are not checked. With updateDb, the song is added in memory only if the insert
	 * does not return -1, yet the events still fire.
	 */
	public boolean addSong(Song s, boolean updateDb, DbHelper dbh, boolean fireEvent , boolean useUium)
	{
		if (s == null)
			return false;

		if (songs == null)
			songs = new ArrayList<>();

		// we update to db if updateDb is true
		if (updateDb)
		{
			boolean added = false;
			if (dbh.addSongToPlaylist(s, this, useUium) != -1)
			{
				songs.add(s);
				added = true;
			}

			// here we fir the event that just a song is added
			if (fireEvent)
			{
				Globals.getGlobalEvent().myCallback(this, getSongAddedTag());
				Globals.getGlobalEvent().myCallback(this, getDataUpdatedTag());
			}
			return added;
		}
		else
		{
			songs.add(s);
		}
		return true;
	}

	public int getSongsCount()
	{
		return songs == null ? 0 : songs.size();
	}

	public String getDeletPlaylistTag()
	{
		return title + id + "pd";
	}

	public void Delete(DbHelper dbh , boolean fireEvent)
	{
		// The events below fire whatever this delete does.
		dbh.deleteSongsForPlaylist(this, true);

		// we fire the  events ....
		if (fireEvent)
		{
			Globals.getGlobalEvent().myCallback(this, getDeletPlaylistTag());
			Globals.getGlobalEvent().myCallback(this, Globals.PlaylistDeletedEventTag);
		}
	}

	public void postToDb(DbHelper dbh)
	{
		// The id changes here, so tags built before this call no longer match.
		id = dbh.addPlaylist(this);

		Log.e("pllaylist posted" , title + "/" + id);
		// here we fire the event that a playlist is stored
		Globals.getGlobalEvent().myCallback(this, Globals.PlaylistCreatedEventTag);
	}

	public String getSongAddedTag()
	{
		return title + id + "sa";
	}

	public String getSongDeletedTag()
	{
		return title + id + "sd";
	}

	public void loadSongs(Context ctx)
	{
		DbHelper dbh = DbHelper.getInstance(ctx);
		songs = dbh.getSongsForPlaylist(id);
	}

	/**
	 * Empties the playlist. Only the download playlist deletes the songs' files, as removeSong
	 * does; events fire only when fireEvents is true.
	 */
	public void clearSongs(DbHelper dbh , boolean fireEvents)
	{
		// this clear the song from the Db
		dbh.deleteSongsForPlaylist(this, false);


		// only the download playlist owns its files
		for (int i = 0 ;isDownloadPlaylistType && i < songs.size();i++)
		{
			Song ss  = songs.get(i);
			// deleting the real files
			try
			{
				File f = new File(ss.getFilePath() );
				if ( f.exists() )
					f.delete();
			}
			catch (Exception e) {
			}
		}

		// the songs leave the list, and the events tell that they have been removed
		int i = 0;


		while (songs.size() > 0)
		{
			// take the first element
			Song d = songs.get(i);
			songs.remove(i);
			// Together with i++ below, i stays 0, so the first element is always taken.
			i--;																							// we decrease the i val so that to be in place of the other elements ...

			if ( fireEvents)
			{
				Globals.getGlobalEvent().myCallback(d, getSongDeletedTag());
				Globals.getGlobalEvent().myCallback(d, Globals.SongRemovedEventTag);

				Globals.getGlobalEvent().myCallback(d, getDataUpdatedTag());
			}
			i++;
		}


	}

	/**
	 * Removes every match by id. songs must be non-null.
	 */
	public void removeSongs(List<Song> songsToRemove , boolean fireEvent)
	{
		if (songsToRemove != null)
		{

			for (int i = 0; i < songsToRemove.size();i++)
			{
				for (int j = 0; j < songs.size();j++)
				{
					if (songsToRemove.get(i).id == songs.get(j).id)
					{
						songs.remove(j);

						Song ss = songsToRemove.get(i);
						// Steps back so the element that shifted into index j is checked too.
						j--;

						// we launch the fact that a song has been removed...
						if (fireEvent)
							Globals.getGlobalEvent().myCallback(ss, getSongDeletedTag());

					}
				}
			}
		}
	}


	public String getDurationAsString()
	{
		int dr = 0;
		// Sums into an int, which Utime reads as milliseconds.
		for (int i = 0 ; i < songs.size() ; i ++)
			dr += songs.get(i).duration;

		return Utime.getTimeAsSctringFromMs( dr );
	}

}
