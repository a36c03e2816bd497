/*
 * Holds the download state of one song, including its DB status, last shown percent and a
 * notification builder. It turns byte counts into progress on that builder. mBuilder must be
 * assigned before either progress method is called, because both use it directly.
 */
package MyClasses;

import Db_Utils.DbHelper;

import android.support.v4.app.NotificationCompat;

import app.BraroTro.R;

import java.io.File;
import java.util.concurrent.Future;

public class DnInctance
{
    public Song song;
    public int status = 0;
    public boolean started = false;
    public int currentDownloadProgress = 0;
    public int updatesMade = 0;
    public NotificationCompat.Builder mBuilder;
    public Dner dner;

    public DnInctance(Song s, Future<File> fut)
    {
        this.song = s;
    }

    public NotificationCompat.Builder setNotificationProgress(double downloaded, double fileSize)
    {
        NotificationCompat.Builder rs = null;

        // Example: 512 of 2048 bytes gives 25.0, cast to 25. If fileSize is 0, the double division
        // gives Infinity or NaN, which the cast turns into Integer.MAX_VALUE or 0.
        double val = 100.0 * downloaded / fileSize;
        int percent = (int) val;

        // share the progress
        if (percent != currentDownloadProgress)
        {
            currentDownloadProgress = percent;
            mBuilder.setProgress(100, percent, false);
            mBuilder.setSmallIcon(R.drawable.download_icon_1);
            rs = mBuilder;
        }

        return rs;
    }

    public NotificationCompat.Builder setNotificationProgressForDownoader(double downloaded, double fileSize)
    {
        // share the progress
        updatesMade++;
        // updatesMade cycles 1, 2, 3, 0, which picks icons 2, 3, 4 and then the default icon 1.
        // The icon therefore animates one frame per call, whether or not the progress changed.
        if (updatesMade >= 4 )
            updatesMade = 0;

        int id = R.drawable.download_icon_1;
        switch (updatesMade)
        {
            case 1:
            {
                id = R.drawable.download_icon_2;
                break;
            }
            case 2:
            {
                id = R.drawable.download_icon_3;
                break;
            }
            case 3:
            {
                id = R.drawable.download_icon_4;
                break;
            }
        }
        // Raw byte counts are used as max and progress. The casts drop fractions and clamp
        // anything beyond int range.
        int max = (int) fileSize;
        int progress = (int) downloaded;
        mBuilder.setProgress(max, progress, false);
        mBuilder.setSmallIcon(id);
        return  mBuilder;
    }



    public boolean checkIfFaildFromDb(DbHelper dbh)
    {
        // Caches the stored state in status.
        status = dbh.getSongStatue(song);
        return status == DbHelper.STATE_FAILED;
    }
}
