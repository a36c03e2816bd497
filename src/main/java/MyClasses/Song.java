/*
 * Describes one track, either local or remote. isLocalMusic and downloaded decide where its file,
 * covers and stream come from. Per-song event tags are built as SongId followed by a short suffix.
 * Download state is read from and written to DbHelper.
 */
package MyClasses;

import Db_Utils.DbHelper;

import MyUtils.ImageUtils;

import TheConfig.Config;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.Serializable;

public class Song implements Serializable
{
	public String title;
	public String genre;
	String stream;
	public int SongId;
	public String artist;
	public String image;
	public int duration;
	public int size;
	public int id;
	public String artistImg;
	public boolean downloaded = false;
	public boolean isLocalMusic = false;
	public long AlbumId;

	public Song(String title, String description, String genre, String artist, String artistImg, String img, String stream, int size, int id , int duration , int songId , long AlbumId)
	{
		this.title = title;
		this.AlbumId = AlbumId;
		this.genre = genre;
		this.SongId = songId;
		this.artist = artist;
		this.artistImg = artistImg;
		this.image = img;
		this.stream = stream;
		this.size = size;
		this.id = id;
		this.duration = duration;
	}


	public String getLargeCover()
	{

		String r;
		if (isLocalMusic)
			r = ImageUtils.getImagePath(AlbumId);
		else
			try
			{
				// Example: "x-large.jpg" becomes "x-t300x300.jpg". A null image throws here, the
				// exception is caught, and null is returned.
				r = image.replace("large", "t300x300");
			}
			catch ( Exception e)
			{
				r = image;
			}
		return r;
	}

	public String getMediumCover()
	{
		return isLocalMusic ? ImageUtils.getImagePath(AlbumId) : image;
	}

	public String getFilePath()
	{
		// For local music, stream already holds the file path. Otherwise the path is the download
		// folder plus the cleaned title plus ".mp3", so two songs with the same title share one
		// file.
		return isLocalMusic ? stream : Config.getDownloadFolderPath() + "/" + toFileName(title) +  ".mp3";
	}

	private static String toFileName(String name)
	{
		// String.valueOf turns a null title into "null". Both '/' and the platform separator
		// become '_', so "A/B" gives "A_B".
		return String.valueOf(name).replace('/', '_').replace(File.separatorChar, '_');
	}
	
	/**
	 * This overload takes a Song, so it does not override Object.equals and collections will not
	 * call it. A null argument throws.
	 */
	public boolean equals(Song s)
	{
		return s.SongId == SongId;
	}

	public boolean fileExist(Context ctx)
	{
		File f = new File( getFilePath() );
		return f.exists();

	}

	public boolean isDownloaded(DbHelper dbh)
	{
		return dbh.isDownloaded(this);
	}

	public boolean remove(Context ctx)
	{
		boolean rs = false;
		File f = new File( getFilePath());
		if (f.exists())
		{
			rs = f.delete();
			MediaScannerConnection.scanFile(ctx, new String[] { stream }, new String[] { "mp3/*" }, null);
		}
		return rs;
	}

	public void setDownloadPaused(DbHelper dbh)
	{
		dbh.setSongStateToPaused(this);
	}

	public String getDownloadPausedEventTag()
	{
		// Example: SongId 42 gives "42dpd". Each tag method uses a different suffix, so their tags
		// never collide for the same song.
		return SongId + "dpd";
	}

	public void setDownloadFaild(DbHelper dbh)
	{
		dbh.setSongStateToFaild(this);
	}

	public String getDownloadFaildEventTag()
	{
		return SongId + "dfd";
	}

	public void setDownloadStateNormal(DbHelper dbh)
	{
		dbh.setSongStateToPaused(this);
	}

	public void setDownloaded(DbHelper dbh)
	{
		dbh.setSongToDownloaded(this);
	}

	public String getDownloadFinishedEventTag()
	{
		return SongId + "df";
	}


	public String getDownloadStartEventTag()
	{
		return SongId + "ds";
	}

	public String getDownloadProgressEventTag()
	{
		return SongId + "dp";
	}

	@Override
	public Song clone()
	{
		// The copy carries the flags that the constructor does not set, namely downloaded and
		// isLocalMusic.
		Song clone = new Song(title, "", genre, artist, artistImg, image, stream, size, id, duration, SongId, AlbumId);
		clone.downloaded = downloaded;
		clone.isLocalMusic = isLocalMusic;

		return clone;
	}

	public String getStream()
	{
		// Local or downloaded songs stream from their stored value. Any other song gets a server
		// URL built from SongId.
		return (isLocalMusic) || downloaded ? stream : "http://music-host.example/musicApp/song.php?id="+SongId;
	}
}
