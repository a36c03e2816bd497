/*
 * Starts a download unless the song is both marked downloaded and has its file, first adding a
 * clone of it to every Downloads playlist. Dner then calls back on failure, with progress and on
 * finish. Each callback updates song_state, the notification whose id is the SongId, or the song's
 * own start, progress, failed and finished events on the shared dispatcher.
 */
package MyClasses;

import All_Events.Event1;

import All_Interfaces.EventHandler_yo;

import Db_Utils.DbHelper;

import IxbeNex.LocalMusicAdapter;

import MyUtils.UPref;

import TheConfig.Config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.Toast;

import app.BraroTro.R;

import java.io.File;

/**
 * Downloads a tapped song with Dner to its file, lists it in Downloads and keeps its state, with
 * its progress in a notification (DnInctance) when downloadNotifPref is 1.
 */
public class SongDownloader
{
	/** Returns the started download, or null when the song is already downloaded. */
	public static DnInctance download(final Context ctx, final Song song)
	{
		final DbHelper dbh = DbHelper.getInstance(ctx);
		// A song marked downloaded whose file is gone is downloaded again.
		if (song.isDownloaded(dbh) && song.fileExist(ctx))
		{
			Toast.makeText(ctx, R.string.already_downloaded, Toast.LENGTH_SHORT).show();
			return null;
		}
		new File(Config.getDownloadFolderPath()).mkdirs();
		// The Downloads entry is a clone, so the tapped object and the stored one are both updated
		// on finish below.
		final Song stored = song.clone();
		// The playlists must be loaded here to find the Downloads playlist.
		if (dbh.playlists == null)
			dbh.start(ctx);
		for (Playlist p : dbh.playlists)
			if (p.isDownloadPlaylistType)
				p.addSong(stored, true, dbh, true, true);

		final boolean notify = new UPref(Preferences.downloadNotifPref).getIntValue(ctx) == 1;
		final NotificationManagerCompat nm = NotificationManagerCompat.from(ctx);
		final DnInctance inst = new DnInctance(song, null);
		if (notify)
			inst.mBuilder = new NotificationCompat.Builder(ctx, MusicPlayer.channel(ctx)).setContentTitle(song.title)
					.setSmallIcon(R.drawable.download_icon_1).setOnlyAlertOnce(true);
		final Handler main = new Handler(Looper.getMainLooper());
		Globals.getGlobalEvent().myCallback(song, song.getDownloadStartEventTag());
		inst.dner = new Dner(song.getStream(), song.getFilePath(), true, new EventHandler_yo()
		{
			@Override
			public void callback(Event1 event)
			{
				song.setDownloadFaild(dbh);
				// The notification id is the SongId, so a failure removes only this song's
				// progress notification.
				nm.cancel(song.SongId);
				Globals.getGlobalEvent().myCallback(song, song.getDownloadFaildEventTag());
			}
		}, new EventHandler_yo()
		{
			@Override
			public void callback(Event1 event)
			{
				// Dner reports on its worker thread and reuses its object: the values go to the UI thread.
				final twoDigists p = new twoDigists(((twoDigists) event.obj).v1, ((twoDigists) event.obj).v2);
				main.post(new Runnable()
				{
					@Override
					public void run()
					{
						// Without notify no builder is made; a positive v1 picks
						// setNotificationProgress, any other value
						// setNotificationProgressForDownoader, both given v2 first.
						NotificationCompat.Builder b = !notify ? null : p.v1 > 0 ? inst.setNotificationProgress(p.v2, p.v1)
								: inst.setNotificationProgressForDownoader(p.v2, p.v1);
						if (b != null)
							nm.notify(song.SongId, b.build());
						Globals.getGlobalEvent().myCallback(p, song.getDownloadProgressEventTag());
					}
				});
			}
		}, new EventHandler_yo()
		{
			@Override
			public void callback(Event1 event)
			{
				song.setDownloaded(dbh);
				for (Song s : new Song[]{song, stored})
				{
					// Both copies now hold the file path in their stream field and are flagged
					// downloaded.
					s.stream = s.getFilePath();
					s.downloaded = true;
				}
				// setProgress(0, 0, false) removes the progress bar from the finished
				// notification.
				if (notify)
					nm.notify(song.SongId, inst.mBuilder.setProgress(0, 0, false).setContentText(ctx.getString(R.string.download_complete)).build());
				LocalMusicAdapter.scaneFile(ctx, song.getFilePath());
				Globals.getGlobalEvent().myCallback(song, song.getDownloadFinishedEventTag());
			}
		});
		return inst;
	}
}
