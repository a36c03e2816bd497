/*
 * Builds an album art content URI by appending the album id as the last path segment, so album 7
 * ends in /7.
 */
package MyUtils;

import android.content.ContentUris;
import android.net.Uri;

public class ImageUtils
{
	/** The album art URI of a MediaStore album. */
	public static String getImagePath(long albumId)
	{
		return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId).toString();
	}
}
