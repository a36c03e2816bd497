/*
 * Reads and writes single string settings in one private SharedPreferences file named UPref, with
 * int reading on top.
 */
package MyUtils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One value kept in the app's shared preferences under key, stored as a string.
 */
public class UPref
{
	String key;

	public UPref(String key)
	{
		this.key = key;
	}

	static SharedPreferences prefs(Context ctx)
	{
		return ctx.getSharedPreferences("UPref", Context.MODE_PRIVATE);
	}

	/** 0 when unset or not a number. */
	public int getIntValue(Context ctx)
	{
		try
		{
			// Every int setting therefore defaults to 0, which is why callers test for 1.
			return Integer.parseInt(getStringValue(ctx));
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	/** "" when unset. */
	public String getStringValue(Context ctx)
	{
		return prefs(ctx).getString(key, "");
	}

	public void save(String value, Context ctx)
	{
		// commit writes synchronously, so the value is stored when save returns.
		prefs(ctx).edit().putString(key, value).commit();
	}
}
