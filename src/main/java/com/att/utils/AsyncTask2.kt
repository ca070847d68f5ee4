/*
 * Base for AsyncExecutor work: doInBackground runs off the main thread, then onPostExecute on
 * Main.
 */
package com.att.utils

abstract class AsyncTask2(val name: String?) {
    abstract fun doInBackground()
    abstract fun onPostExecute()
    internal val tag = name
}
