/*
 * Intent helper that prefers an installed app and falls back to the browser.
 */
package MyUtils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class Utils
{
	/**
	 * Opens urlData in the app pkg when it is installed, else webUrl in the browser.
	 */
	public static void openIntentWithData(Activity ac, String pkg, String urlData, String webUrl)
	{
		Intent i = new Intent(Intent.ACTION_VIEW);
		if (pkg != null && urlData != null)
			i.setData(Uri.parse(urlData)).setPackage(pkg);
		// Falls back when pkg or urlData is null, or when no installed activity can take the
		// intent.
		if (i.getData() == null || i.resolveActivity(ac.getPackageManager()) == null)
			i = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
		ac.startActivity(i);
	}
}
