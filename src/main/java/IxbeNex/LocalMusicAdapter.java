/*
 * Keeps a static, in-memory list of the device's audio files read from MediaStore, and hands out
 * copies of it. getSongsList fills the list through init when it is missing or empty, and it
 * subscribes once to the global local-song-deleted event so that a deleted song also leaves the
 * list. finish unsubscribes and drops the list, so the next getSongsList reads MediaStore again
 * and registers a new listener. scaneFile separately asks the media scanner to index one file
 * path.
 */
package IxbeNex;

import All_Events.Event1;

import All_Interfaces.EventHandler_yo;

import MyClasses.Globals;
import MyClasses.Song;

import MyUtils.ImageUtils;

import BrataVex.Listner;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

public class LocalMusicAdapter {
    /**
     * This is the shared cache that init fills and the delete listener trims; it is null after
     * finish. If MediaStore returns no music rows, the list stays empty, so each later
     * getSongsList call queries again.
     */
    public static List<Song> songList = new ArrayList();

    /**
     * Loads the cache when it is null or empty, and registers the delete listener when none is
     * registered. Returns a copy, so callers can't add to or remove from the cache.
     */
    public static List<Song> getSongsList(Context ctx) {
        if(songList==null){
            init(ctx);
        }else if(songList.size()==0){
            init(ctx);
        }
        if(localSongDeleted==null){
            localSongDeleted = Globals.getGlobalEvent().addEventListner(Globals.localSongDeleted, new EventHandler_yo() {
                @Override
                public void callback(Event1 event) {
                    // Songs are matched by stream, which init fills with the file's path. Only the
                    // first match is removed, and an event without a song object changes nothing.
                    Song s = (Song) event.obj;
                    if(s!=null){
                        if(songList!=null){
                            for(int i=0;i<songList.size();i++){
                                if(songList.get(i).getStream().equals(s.getStream()) || songList.get(i).getStream()==s.getStream() ){
                                    songList.remove(i);
                                    break;
                                }
                            }
                        }
                    }
                }
            });
        }
        List<Song> ls = new ArrayList<>();
        ls.addAll(songList);
        return ls;
    }

    /**
     * Handle of the delete listener. Null means none is registered, and getSongsList checks for
     * that before adding one.
     */
    static Listner localSongDeleted;

    public static void finish() {
        // The listener is removed first, then the list is cleared and set to null, so the next
        // getSongsList call rebuilds both.
        Globals.getGlobalEvent().removeEventListner(localSongDeleted);
        localSongDeleted=null;
        if(songList!=null){
            songList.clear();
            songList=null;
        }

    }

    public static void init(Context ctx) {
        // A non-empty list is kept as it is. An empty list is refilled in place, and a null one is
        // replaced by a new list.
        if(songList!=null){
            if(songList.size()<=0)
            {
            }
            else
            {
                return;
            }
        }else
        {
            songList =new ArrayList<>();
        }
        ContentResolver musicResolver = ctx.getContentResolver();
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // A null projection asks for every column. The loop then reads title, id, artist,
        // duration, size, the music flag, path and album id from each row.
        Cursor musicCursor = musicResolver.query(musicUri, null, null, null, null);
        // If there is no cursor or no row, nothing is added and the list keeps its previous
        // contents.
        if(musicCursor!=null && musicCursor.moveToFirst()){
            int titleColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.TITLE);
            int idColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media._ID);
            int artistColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.ARTIST);
            int durationColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.DURATION);
            int sizeColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.SIZE);
            int isMusicColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.IS_MUSIC);

            String isMusic;
            // add songs to list
            do {
                // skip entries that are not flagged as music
                isMusic=musicCursor.getString(isMusicColumn);
                // A null flag counts as music, and only the value "0" skips the row. A continue
                // inside a do-while still runs moveToNext, so the loop goes on to the next row.
                if(isMusic!=null) {
                    if (isMusic.equals("0") || isMusic == "0") {
                        continue;
                    }
                }
                // getColumnIndexOrThrow throws if the DATA column is absent, which ends the whole
                // load.
                int dataColumn = musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                long album_id;
                long thisId = musicCursor.getLong(idColumn);
                String thisTitle = musicCursor.getString(titleColumn);
                String thisArtist = musicCursor.getString(artistColumn);
                String path = musicCursor.getString(dataColumn);
                try {
                    // If the ALBUM_ID column is missing or reading it throws, album id 0 is used
                    // and is passed to ImageUtils.getImagePath as it is.
                    album_id = musicCursor.getLong(musicCursor
                            .getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                }catch (Exception ex){
                    album_id=0;
                }

                int sz = musicCursor.getInt(sizeColumn);
                int dur = musicCursor.getInt(durationColumn);

                String albumArt=ImageUtils.getImagePath(album_id);
                // The MediaStore id is narrowed to int. The DATA column, the file's path, is the
                // song's stream.
                songList.add(new Song(thisTitle,"","",thisArtist,"",albumArt, path, sz, 0, dur, (int) thisId,album_id));
                // This marks the entry just added, which is the last one in the list, as read from
                // the device.
                songList.get(songList.size()-1).isLocalMusic=true;

            }
            while (musicCursor.moveToNext());

        }
        // The cursor is closed whether or not any row was read.
        if(musicCursor!=null)
            musicCursor.close();
    }

    /**
     * Holds the latest connection made by scaneFile; each call replaces it.
     */
    public static MediaScannerConnection mScanner=null;
    public static void scaneFile(Context context, final String name){
        // each call's callbacks use its own connection; mScanner holds the latest one
        final MediaScannerConnection[] scanner = new MediaScannerConnection[1];
        mScanner = scanner[0] = new MediaScannerConnection(context, new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onMediaScannerConnected()  {
                scanner[0].scanFile(name, null);
            }

            @Override
            public void onScanCompleted(String path, Uri uri) {
                // Only the callback for the requested path ends the connection. A completion for
                // any other path leaves it open.
                if (path.equals(name)) {
                    scanner[0].disconnect();
                }
            }
        });
        mScanner.connect();
    }

}
