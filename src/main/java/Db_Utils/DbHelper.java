/*
 * Keeps playlists, their songs and per-song download states in a local SQLite database, and
 * mirrors the playlists in memory. start() must run to fill the playlists list; until then
 * addPlaylist and deleteSongsForPlaylist change only the tables. Songs are rows tied to a playlist
 * id, so one SongId can appear in several playlists, while song_state holds a single row per
 * SongId shared by all those copies. Songs read back take their downloaded flag from song_state.
 */
package Db_Utils;

import MyClasses.Playlist;
import MyClasses.Song;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.BraroTro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored playlists, their songs and each song's download state (kept per SongId).
 */
public class DbHelper extends SQLiteOpenHelper
{
	/**
	 * Values of song_state.state; a SongId with no row counts as STATE_NORMAL.
	 */
	public static final int STATE_NORMAL = 0, STATE_FAILED = 1, STATE_DOWNLOADED = 2;
	static DbHelper instance;
	/** The stored playlists with their songs, as start() loaded them; new ones join, deleted ones leave. */
	public List<Playlist> playlists;

	DbHelper(Context ctx)
	{
		super(ctx, "music.db", null, 1);
	}

	/**
	 * Lazily makes the single helper from the application context, so it never holds on to an
	 * activity; synchronized so that two threads can't each create one.
	 */
	public static synchronized DbHelper getInstance(Context ctx)
	{
		if (instance == null)
			instance = new DbHelper(ctx.getApplicationContext());
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE playlists (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, genre TEXT, cover TEXT,"
				+ " color TEXT, downloads INTEGER, favorites INTEGER)");
		db.execSQL("CREATE TABLE songs (id INTEGER PRIMARY KEY AUTOINCREMENT, playlist INTEGER, SongId INTEGER, title TEXT,"
				+ " genre TEXT, artist TEXT, artistImg TEXT, image TEXT, stream TEXT, size INTEGER, duration INTEGER,"
				+ " AlbumId INTEGER, local INTEGER)");
		// SongId is the primary key, so setState's replace keeps exactly one state row per song.
		db.execSQL("CREATE TABLE song_state (SongId INTEGER PRIMARY KEY, state INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	/** The default playlists, Favorites and Downloads. */
	public void initPlaylists(Context ctx)
	{
		// Favorites is marked by isFavoritePlaylistType and Downloads by isDownloadPlaylistType;
		// those flags, not the titles, are what the rest of the code checks.
		Playlist favorites = new Playlist(ctx.getString(R.string.favorites), "", "", 0, "#E91E63");
		favorites.isFavoritePlaylistType = true;
		favorites.createdByUser = true;
		favorites.postToDb(this);
		Playlist downloads = new Playlist(ctx.getString(R.string.downloads), "", "", 0, "#4CAF50");
		downloads.isDownloadPlaylistType = true;
		downloads.createdByUser = true;
		downloads.postToDb(this);
	}

	/** Loads the stored playlists with their songs. */
	public void start(Context ctx)
	{
		List<Playlist> ls = new ArrayList<>();
		// Columns are read by position: 0 id, 1 title, 2 genre, 3 cover, 4 color, 5 downloads
		// flag, 6 favorites flag.
		Cursor c = getReadableDatabase().rawQuery("SELECT id, title, genre, cover, color, downloads, favorites FROM playlists ORDER BY id", null);
		while (c.moveToNext())
		{
			Playlist p = new Playlist(c.getString(1), c.getString(2), c.getString(3), c.getInt(0), c.getString(4));
			p.isDownloadPlaylistType = c.getInt(5) == 1;
			p.isFavoritePlaylistType = c.getInt(6) == 1;
			p.createdByUser = true;
			// Each playlist issues its own song query, and each of its songs another state query.
			p.songs = getSongsForPlaylist(p.id);
			ls.add(p);
		}
		c.close();
		playlists = ls;
	}

	public int addPlaylist(Playlist p)
	{
		ContentValues v = new ContentValues();
		v.put("title", p.title);
		v.put("genre", p.genre);
		v.put("cover", p.cover);
		v.put("color", p.backgroundColor);
		v.put("downloads", p.isDownloadPlaylistType ? 1 : 0);
		v.put("favorites", p.isFavoritePlaylistType ? 1 : 0);
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails; the cast
		// keeps only an int.
		int id = (int) getWritableDatabase().insert("playlists", null, v);
		// Only an already loaded list gets the new playlist; otherwise the next start() reads it
		// from the table.
		if (playlists != null)
			playlists.add(p);
		return id;
	}

	/**
	 * Stores the song in the playlist and sets its id to the stored row. With unique, a song the
	 * playlist already holds (same SongId) is not added. Returns the row, or -1 when not added.
	 */
	public long addSongToPlaylist(Song s, Playlist p, boolean unique)
	{
		SQLiteDatabase db = getWritableDatabase();
		// The check is a separate query run before the insert, keyed on this playlist's id and the
		// song's SongId.
		if (unique)
		{
			Cursor c = db.rawQuery("SELECT 1 FROM songs WHERE playlist = ? AND SongId = ?", new String[]{"" + p.id, "" + s.SongId});
			boolean held = c.moveToFirst();
			c.close();
			if (held)
				return -1;
		}
		ContentValues v = new ContentValues();
		v.put("playlist", p.id);
		v.put("SongId", s.SongId);
		v.put("title", s.title);
		v.put("genre", s.genre);
		v.put("artist", s.artist);
		v.put("artistImg", s.artistImg);
		v.put("image", s.image);
		// a stored song from the server keeps its file path: it streams until that file is downloaded
		v.put("stream", s.getFilePath());
		v.put("size", s.size);
		v.put("duration", s.duration);
		v.put("AlbumId", s.AlbumId);
		v.put("local", s.isLocalMusic ? 1 : 0);
		long row = db.insert("songs", null, v);
		if (row != -1)
			s.id = (int) row;
		return row;
	}

	public List<Song> getSongsForPlaylist(int playlistId)
	{
		List<Song> ls = new ArrayList<>();
		// Column order matches the Song constructor arguments, with an empty string passed as its
		// second argument and SongId at index 9; local at index 11 is read separately.
		Cursor c = getReadableDatabase().rawQuery("SELECT title, genre, artist, artistImg, image, stream, size, id, duration,"
				+ " SongId, AlbumId, local FROM songs WHERE playlist = ? ORDER BY id", new String[]{"" + playlistId});
		while (c.moveToNext())
		{
			Song s = new Song(c.getString(0), "", c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5),
					c.getInt(6), c.getInt(7), c.getInt(8), c.getInt(9), c.getLong(10));
			s.isLocalMusic = c.getInt(11) == 1;
			s.downloaded = isDownloaded(s);
			ls.add(s);
		}
		c.close();
		return ls;
	}

	/** Deletes the stored song row (Song.id). */
	public boolean deleteSong(Song s)
	{
		// Deletes by the row id, so only this playlist entry goes; copies of the same SongId in
		// other playlists, and its song_state row, stay.
		return getWritableDatabase().delete("songs", "id = ?", new String[]{"" + s.id}) > 0;
	}

	public void deleteSongsForPlaylist(Playlist p, boolean alsoThePlaylist)
	{
		SQLiteDatabase db = getWritableDatabase();
		// The playlist's songs are always removed; the playlist row and its in-memory entry go
		// only when alsoThePlaylist is true.
		db.delete("songs", "playlist = ?", new String[]{"" + p.id});
		if (alsoThePlaylist)
		{
			db.delete("playlists", "id = ?", new String[]{"" + p.id});
			if (playlists != null)
				playlists.remove(p);
		}
	}

	/** The song's download state: 1 when its download failed. */
	public int getSongStatue(Song s)
	{
		Cursor c = getReadableDatabase().rawQuery("SELECT state FROM song_state WHERE SongId = ?", new String[]{"" + s.SongId});
		// No row means the song was never given a state, which reads as STATE_NORMAL (0).
		int state = c.moveToFirst() ? c.getInt(0) : STATE_NORMAL;
		c.close();
		return state;
	}

	public boolean isDownloaded(Song s)
	{
		return getSongStatue(s) == STATE_DOWNLOADED;
	}

	void setState(Song s, int state)
	{
		ContentValues v = new ContentValues();
		v.put("SongId", s.SongId);
		v.put("state", state);
		// Replace on conflict makes this an upsert: setting FAILED and then DOWNLOADED for one
		// SongId leaves a single row holding 2.
		getWritableDatabase().insertWithOnConflict("song_state", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void setSongStateToPaused(Song s)
	{
		setState(s, STATE_NORMAL);
	}

	public void setSongStateToFaild(Song s)
	{
		setState(s, STATE_FAILED);
	}

	public void setSongToDownloaded(Song s)
	{
		setState(s, STATE_DOWNLOADED);
	}
}
