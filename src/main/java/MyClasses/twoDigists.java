/*
 * Pair of ints in which SongDownloader carries download progress.
 */
package MyClasses;

public class twoDigists
{
	public int v1;
	public int v2;

	public twoDigists(int v1, int v2)
	{
		this.v1 = v1;
		this.v2 = v2;
	}
}
