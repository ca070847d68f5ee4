/*
 * Runs an AsyncTask2 in three strictly ordered phases inside one coroutine on a shared background
 * scope: a main-thread pre-execute step that only logs, the task's doInBackground on
 * Dispatchers.Default, then onPostExecute on Dispatchers.Main. Each phase is joined before the
 * next is launched, and uncaught failures are logged with the task's name.
 */
package com.att.utils

import com.att.logger.Logger2
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

object AsyncExecutor {
    /**
     * The SupervisorJob keeps one task's failure from cancelling the shared scope or other running
     * tasks.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    @JvmStatic
    fun execute(task: AsyncTask2) {
        val asyncName = task.name ?: "Async-Task"
        // A throw in any phase fails the enclosing coroutineScope, so the later phases are
        // cancelled and the error ends up here.
        val asyncExceptionHandler = CoroutineExceptionHandler { _, throwable ->
            Logger2.error("AsyncExecutor", " : exception was thrown$asyncName", throwable)
        }
        scope.launch(asyncExceptionHandler) {
            coroutineScope {
                var preExecuteJob = launch(Dispatchers.Main) {
                    Logger2.debug("AsyncExecutor", " : onPreExecute()$asyncName")
                    Logger2.debug("AsyncExecutor", " : onPreExecute not implemented${task.tag}")

                }
                preExecuteJob.join()
                Logger2.debug("AsyncExecutor", " : onPreExecute() execution completed$asyncName")
                var doInBackGroundJob = launch(Dispatchers.Default) {
                    Logger2.debug("AsyncExecutor", " : doInBackground()$asyncName")
                    task.doInBackground()
                }
                doInBackGroundJob.join()
                Logger2.debug("AsyncExecutor", " : doInBackground() execution completed$asyncName")
                // Reached only if doInBackground returned normally.
                var postExecuteJob = launch(Dispatchers.Main) {
                    Logger2.debug("AsyncExecutor", " : onPostExecute()$asyncName")
                    task.onPostExecute()
                }
                postExecuteJob.join()
                Logger2.debug("AsyncExecutor", " : onPostExecute() execution completed$asyncName")
            }
        }
    }
}
