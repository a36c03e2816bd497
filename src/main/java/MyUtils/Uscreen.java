/*
 * Caches the screen width in pixels; it stays 0 until Init runs.
 */
package MyUtils;

import android.app.Activity;

public class Uscreen
{
	public static int width = 0;

	public static void Init(Activity ac)
	{
		width = ac.getResources().getDisplayMetrics().widthPixels;
	}
}
