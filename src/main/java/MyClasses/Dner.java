package MyClasses;

import All_Events.Event1;

import All_Interfaces.EventHandler_yo;

import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads fileUrl to filePath. doInBackground returns 0 on an error or a non-200 response, 1 on
 * cancel and 4 on completion.
 */
public class Dner extends AsyncTask
{
    EventHandler_yo progressListener, completeListener, faildListener;
    String fileUrl;
    String filePath;
    twoDigists progress = new twoDigists(0,0);
    volatile boolean canceled = false;


	public Dner(String fileUrl, String filePath , boolean start, EventHandler_yo faild, EventHandler_yo progressListener, EventHandler_yo completeListener)
    {
        this.faildListener = faild;
        this.progressListener = progressListener;
        this.completeListener = completeListener;
        this.fileUrl = fileUrl;
        this.filePath = filePath;
		if (start)
			execute();
	}

	/**
	 * canceled is checked once per 4096-byte chunk. With die=true the task itself is cancelled,
	 * and AsyncTask then skips onPostExecute, so no listener fires.
	 */
	public void setCancel(boolean die)
	{
		if (die)
			cancel(die);

		canceled = true;
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		super.onProgressUpdate(values);


	}

	@Override
    protected Object doInBackground(Object[] params)
    {


		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection connection = null;
		try
		{
			URL url = new URL(fileUrl);
			connection = (HttpURLConnection)url.openConnection();

			// we set the connexion to follow directs
			connection.setInstanceFollowRedirects(true);

			int responseCode = connection.getResponseCode();
			boolean redirect = false;

			// this control is for checking the code and then make some action according the the stat of the request
			if (responseCode != HttpURLConnection.HTTP_OK) {
				// it's not HTTP_OK( we have a 200 code), so we have get another way to work, first we check if it's a direct :
				if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
						|| responseCode == HttpURLConnection.HTTP_MOVED_PERM
						|| responseCode == HttpURLConnection.HTTP_SEE_OTHER)
					redirect = true;
			}

			//play with direct if show has
			if (redirect) {

				// get new url redirect
				URL uri = new URL(connection.getHeaderField("Location"));
				connection.disconnect();
				connection = (HttpURLConnection)uri.openConnection();
			}

			// ok let maintenat connect
			connection.connect();

			// let check if the request has been succesfuly made
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				return  0;
			}

			// now let get the full size of file
			int fileLength = connection.getContentLength();

			// now let get the whole access to the input
			input = connection.getInputStream();

			// now lets make what need
			output = new FileOutputStream(filePath);

			byte data[] = new byte[4096];
			long total = 0;
			int count;
			int oldProgress = 0;
			long lastProgressChange = System.currentTimeMillis();
			while ((count = input.read(data)) != -1)
			{
				// for canceling the download
				if (canceled)
				{
					input.close();
					return 1;
				}

				total += count;
				// publishing the progress....
				if (fileLength > 0) {// only if total length is know
					// Example: 2048 of 8192 bytes gives 25. Reports are sent only when the percent
					// rises and more than 300 ms have passed.
					int progress =(int) (total * 100 / fileLength);

					if (progress > oldProgress) {
						oldProgress = progress;
						// we rest this current so that we don't proceed the changes each time
						long currT = System.currentTimeMillis();
						if ( currT > lastProgressChange + 300 ) {
							lastProgressChange = System.currentTimeMillis();
							setProgress(progress, 100);
						}
					}
				}
				else
				{
					setProgress(0, 0);
				}
				// now we write
				output.write(data, 0, count);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			return 0;
		}
		finally
		{
			try
			{
				if (output != null)
					output.close();
				if (input != null)
					input.close();
			}
			catch (IOException ignored) {
			}

			if (connection != null)
				connection.disconnect();
		}

		return 4;
    }

	/**
	 * Runs on the worker thread, not the UI thread. The same twoDigists object is reused for every
	 * report, with v1 = total (100 or 0) and v2 = percent.
	 */
	void setProgress(int prog , int files)
	{
		progress.v1 = files;
		progress.v2 = prog;
		progressListener.callback(new Event1("", progress));
	}

	@Override
	protected void onPostExecute(Object o)
	{
		super.onPostExecute(o);

		// Cancel (1) and failure (0) both go to faildListener.
		if (((int)o) == 0)
		{
			faildListener.callback(null);
		}
		else if (((int)o) == 1)
		{
			faildListener.callback(null);
		}
		else
		{
			completeListener.callback(null);
		}

	}
}
