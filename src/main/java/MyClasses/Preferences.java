/*
 * Setting keys read through UPref; in the shown code a value of 1 turns a setting on, and
 * searchCountPref holds an index into the search_counts array.
 */
package MyClasses;

/**
 * Keys of the settings kept with UPref.
 */
public class Preferences
{
	public static final String musicNotifPref = "musicNotifPref";
	public static final String downloadNotifPref = "downloadNotifPref";
	public static final String headsetControl = "headsetControl";
	public static final String songClickActionPref = "songClickActionPref";
	public static final String searchCountPref = "searchCountPref";
	public static final String headerPlayerStyle = "headerPlayerStyle";
}
