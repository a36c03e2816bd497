/*
 * MusicPlayer casts the songSelectedToPlay payload to this type and uses only its song field.
 */
package MyClasses;

import java.util.List;

/**
 * A song picked to play, with the playlist and the list it was picked from.
 */
public class songData
{
	public Song song;
	public Playlist playlist;
	public List<Song> songs;

	public songData(Song song, Playlist playlist, List<Song> songs)
	{
		this.song = song;
		this.playlist = playlist;
		this.songs = songs;
	}
}
