/*
 * Holds app-wide mutable settings as static fields that other code reads and writes directly.
 */
package TheConfig;

import MyClasses.PrromoteApp;

import android.os.Environment;

public class Config 
{
	public static String downloadFolderName="My Music" ;
	public static String getDownloadFolderPath(){
		// Appends the folder name to the external storage root, so a root of /storage/x gives
		// /storage/x/My Music.
		return Environment.getExternalStorageDirectory().getPath()+ "/" + downloadFolderName ;
	}
	public static int headerPlayerStyle=1;
	public static boolean blocked=false;
	public static boolean listenOnly=true;
	public static int adb = 0;
	public static int selectedTab = 0;
	public static String searchKeyword = "";
	public static int interRate =4;
	public static int MyLibPos=0;
	/**
	 * Tab indexes run from 0 to 3, and tabsSize counts them.
	 */
	public static int ExplorerPos=1;
	public static int SearchPos=2;
	public static int LocalMusic=3;
	public static int tabsSize =4;
	
	public static PrromoteApp promoteApp = null;

}
