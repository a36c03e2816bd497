/*
 * Plays one song at a time through a MediaPlayer rebuilt for each song, and reports its state on
 * the shared dispatcher. start(ctx) must run before getInstance, which otherwise returns null. The
 * constructor subscribes to songSelectedToPlay and registers a MediaSession for headset buttons.
 * play prepares asynchronously, and resume starts only once the prepared flag is set, so pause,
 * resume and toggle do nothing before preparation ends.
 */
package MyClasses;

import All_Events.Event1;

import All_Interfaces.EventHandler_yo;

import MyUtils.UPref;

import TheConfig.Config;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.session.MediaSession;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.view.KeyEvent;
import android.widget.Toast;

import app.BraroTro.R;

/**
 * The app's one player: it plays the song of each songSelectedToPlay event (or downloads it when the
 * config and the song-click setting say so), and fires playerPreparing, playerPlay and playerPause.
 */
public class MusicPlayer
{
	static final int NOTIFICATION_ID = 1;
	static MusicPlayer instance;
	Context ctx;
	MediaPlayer mp;
	/**
	 * True only after the current MediaPlayer has finished preparing; each play resets it.
	 */
	boolean prepared = false;
	MediaSession session;
	final MediaSession.Callback mediaButtons = new MediaSession.Callback()
	{
		@Override
		public boolean onMediaButtonEvent(Intent intent)
		{
			return onMediaButton((KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT));
		}
	};

	/** Makes the player once, at the app's start. */
	public static MusicPlayer start(Context ctx)
	{
		if (instance == null)
			instance = new MusicPlayer(ctx.getApplicationContext());
		return instance;
	}

	public static MusicPlayer getInstance()
	{
		return instance;
	}

	MusicPlayer(final Context ctx)
	{
		this.ctx = ctx;
		Globals.getGlobalEvent().addEventListner(Globals.songSelectedToPlay, new EventHandler_yo()
		{
			@Override
			public void callback(Event1 event)
			{
				// event.obj must be a songData; only its song is used.
				Song s = ((songData) event.obj).song;
				// A song-click setting of 1 means download instead of play, unless
				// Config.listenOnly or Config.blocked is set.
				if (!Config.listenOnly && !Config.blocked && new UPref(Preferences.songClickActionPref).getIntValue(ctx) == 1)
					SongDownloader.download(ctx, s);
				else
					play(s);
			}
		});
		session = new MediaSession(ctx, "player");
		session.setCallback(mediaButtons);
		session.setActive(true);
	}

	public void play(Song s)
	{
		// The old player is released before a new one is made, so only one plays at a time.
		if (mp != null)
			mp.release();
		Globals.currentSong = s;
		prepared = false;
		mp = new MediaPlayer();
		try
		{
			mp.setDataSource(s.getStream());
		}
		catch (Exception e)
		{
			Toast.makeText(ctx, R.string.error, Toast.LENGTH_SHORT).show();
			// On a bad source the new, unprepared player stays in mp and no preparing event is
			// fired.
			return;
		}
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer player)
			{
				prepared = true;
				resume();
			}
		});
		// playerPreparing is fired before prepareAsync, so listeners hear it before the matching
		// playerPlay.
		Globals.getGlobalEvent().myCallback(s, Globals.playerPreparing);
		mp.prepareAsync();
	}

	public boolean isPlaying()
	{
		return mp != null && mp.isPlaying();
	}

	public void pause()
	{
		if (!isPlaying())
			return;
		mp.pause();
		NotificationManagerCompat.from(ctx).cancel(NOTIFICATION_ID);
		Globals.getGlobalEvent().myCallback(Globals.currentSong, Globals.playerPause);
	}

	public void resume()
	{
		if (!prepared || isPlaying())
			return;
		mp.start();
		// The ongoing notification is shown only when musicNotifPref is 1, and pause removes it
		// again.
		if (new UPref(Preferences.musicNotifPref).getIntValue(ctx) == 1)
			NotificationManagerCompat.from(ctx).notify(NOTIFICATION_ID, new NotificationCompat.Builder(ctx, channel(ctx))
					.setSmallIcon(R.drawable.ic_notif_play).setContentTitle(Globals.currentSong.title)
					.setContentText(Globals.currentSong.artist).setOngoing(true).build());
		Globals.getGlobalEvent().myCallback(Globals.currentSong, Globals.playerPlay);
	}

	public void toggle()
	{
		if (isPlaying())
			pause();
		else
			resume();
	}

	/** The headset's button toggles play/pause when headsetControl is 1. */
	boolean onMediaButton(KeyEvent key)
	{
		if (key == null || new UPref(Preferences.headsetControl).getIntValue(ctx) != 1)
			return false;
		if (key.getAction() == KeyEvent.ACTION_DOWN && (key.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK
				|| key.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE))
			toggle();
		// The event is consumed for every key while the setting is on, but only the key-down press
		// toggles, so one press toggles once.
		return true;
	}

	/** The app's notification channel, made where the system has channels. */
	static String channel(Context ctx)
	{
		// Channels exist from API 26, and making the same channel again changes nothing, so this
		// can run before every notification; older systems ignore the id.
		if (Build.VERSION.SDK_INT >= 26)
			ctx.getSystemService(NotificationManager.class).createNotificationChannel(
					new NotificationChannel("music", ctx.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
		return "music";
	}
}
