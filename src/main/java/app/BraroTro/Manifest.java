/*
 * Keeps permission name strings as constants so code can refer to them by field.
 */
package app.BraroTro;

public final class Manifest
{
	public static final class permission
	{
		public static final String C2D_MESSAGE = "com.brarotro.mp3.permission.C2D_MESSAGE";
		public static final String MEDIA_CONTENT_CONTROL = "android.permission.MEDIA_CONTENT_CONTROL";
	}
}
