/*
 * Runs backgroundTask's callback on the AsyncTask worker thread, then postTask's callback in
 * onPostExecute. Both receive a null event, and either task may be null, in which case it is
 * skipped.
 */
package MyClasses;

import All_Interfaces.EventHandler_yo;

import android.os.AsyncTask;

public class MyAsyncTask extends AsyncTask
{

    EventHandler_yo postTask, backgroundTask;

    public MyAsyncTask(EventHandler_yo backgroundTask, EventHandler_yo postTask)
    {
        this.backgroundTask = backgroundTask;
        this.postTask = postTask;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        if (backgroundTask != null)
            backgroundTask.callback(null);

        return null;
    }

    @Override
    protected void onPostExecute(Object o)
    {
        super.onPostExecute(o);
        if ( postTask != null)
            postTask.callback(null);
    }
}
