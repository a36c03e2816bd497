/*
 * Holds app-wide state and helpers: the event type names used on the shared dispatcher, the song
 * now playing, and small dialog and intent helpers. The dispatcher is made on first use, so any
 * caller can reach it through getGlobalEvent without setup. The dialogs pass their results on
 * through EventHandler_yo callbacks, or act on a Playlist with the shared DbHelper.
 */
package MyClasses;

import All_Events.Event1;

import All_Interfaces.EventHandler_yo;

import BrataVex.My_EventDispatcher;

import Db_Utils.DbHelper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.BraroTro.R;

import java.util.ArrayList;
import java.util.List;

public class Globals
{
	/**
	 * Event type strings shared by senders and listeners on the dispatcher; a listener hears an
	 * event only when its type string matches.
	 */
	public static final String PlaylistDeletedEventTag = "PlaylistDeleted";
	public static final String PlaylistCreatedEventTag = "PlaylistCreated";
	public static final String SongRemovedEventTag = "SongRemoved";
	public static final String localSongDeleted = "localSongDeleted";
	public static final String requestInterstitial = "requestInterstitial";
	public static final String playerPlay = "playerPlay";
	public static final String playerPause = "playerPause";
	public static final String playerPreparing = "playerPreparing";
	public static final String songSelectedToPlay = "songSelectedToPlay";

	public static String privacyLink = "http://app-backend.example/privacy.html";
	public static String devName = "";
	/**
	 * Set by MusicPlayer.play and read when the player notifies or fires its play and pause
	 * events.
	 */
	public static Song currentSong = null;
	static My_EventDispatcher globalEvent;

	/** Makes the app-wide event dispatcher once. */
	public static void init()
	{
		if (globalEvent == null)
			globalEvent = new My_EventDispatcher();
	}

	public static My_EventDispatcher getGlobalEvent()
	{
		// Calling init here means this never returns null.
		init();
		return globalEvent;
	}

	public static void openLink(Context ctx, String url)
	{
		ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/** The colour given as "#rrggbb", or fallback when it can't be read. */
	public static int getColorOrGetDefault(String color, String fallback)
	{
		try
		{
			// Color.parseColor throws on text it can't read, but the fallback is parsed with no
			// such guard, so it must itself be valid. Example: "#4CAF50" parses, while "green?"
			// gives the fallback.
			return Color.parseColor(color);
		}
		catch (Exception e)
		{
			return Color.parseColor(fallback);
		}
	}

	/** A text field and Send, which hands the text to an e-mail app; an empty text is refused. */
	public static void showFeedBackDialog(final Context ctx)
	{
		askText(ctx, R.string.report, R.string.send, new EventHandler_yo()
		{
			@Override
			public void callback(Event1 event)
			{
				// The trimmed, non-empty text from askText arrives as event.obj and becomes the
				// mail body.
				Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@app-backend.example"))
						.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.feedback_subject))
						.putExtra(Intent.EXTRA_TEXT, (String) event.obj);
				ctx.startActivity(Intent.createChooser(mail, ctx.getString(R.string.send)));
			}
		});
	}

	/** Asks for a text; an empty one is refused with a message, any other goes to done. */
	public static void askText(final Context ctx, int title, int button, final EventHandler_yo done)
	{
		final EditText text = new EditText(ctx);
		// The positive button gets no listener here and a new one after show(), because getButton
		// returns the button only once the dialog is shown; a listener set directly on the button
		// does not close the dialog, so an empty text keeps it open.
		final AlertDialog dialog = new AlertDialog.Builder(ctx).setTitle(title).setView(text)
				.setPositiveButton(button, null).show();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String value = text.getText().toString().trim();
				if (value.length() == 0)
				{
					Toast.makeText(ctx, R.string.empty_text, Toast.LENGTH_SHORT).show();
					return;
				}
				dialog.dismiss();
				// The event's type is empty; only obj, the text, is meant to be read.
				done.callback(new Event1("", value));
			}
		});
	}

	public static void showHeadsetDialog(Context ctx)
	{
		new AlertDialog.Builder(ctx).setTitle(R.string.headset_control).setMessage(R.string.headset_message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/** Clear songs, and Delete for a playlist the user made (not Favorites or Downloads). */
	public static void showPlaylistOptionsDialog(final Context ctx, final Playlist playlist)
	{
		final DbHelper dbh = DbHelper.getInstance(ctx);
		List<String> items = new ArrayList<>();
		items.add(ctx.getString(R.string.clear_songs));
		// Delete is added as the second item only for other playlists, so which == 1 can only mean
		// Delete.
		if (!playlist.isFavoritePlaylistType && !playlist.isDownloadPlaylistType)
			items.add(ctx.getString(R.string.delete));
		new AlertDialog.Builder(ctx).setTitle(playlist.title).setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface d, int which)
			{
				if (which == 0)
					playlist.clearSongs(dbh, true);
				else
					playlist.Delete(dbh, true);
			}
		}).show();
	}
}
