/*
 * Formats a millisecond count as minutes and seconds.
 */
package MyUtils;

import java.util.Locale;

public class Utime
{
	/** Minutes and seconds. Example: 185000 gives "3:05". */
	public static String getTimeAsSctringFromMs(int ms)
	{
		// Minutes are not capped at 59: 3725000 gives "62:05".
		return String.format(Locale.US, "%d:%02d", ms / 60000, ms / 1000 % 60);
	}
}
