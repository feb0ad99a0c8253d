// Stand-in for the com.common.async.task library's SimpleAsyncTask: hands on to android.os.AsyncTask
// (doInBackground on a worker thread, onPostExecute on the main thread, execute).
package com.common.async.task;

import android.os.AsyncTask;

public abstract class SimpleAsyncTask<Params, Progress, Result>
        extends AsyncTask<Params, Progress, Result> {
}
