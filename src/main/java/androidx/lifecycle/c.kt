/*
 * Closeable coroutine scope: closing it cancels the Job in its context, and does nothing when the
 * context has no Job.
 */
package androidx.lifecycle

import java.io.Closeable
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class c(override val coroutineContext: CoroutineContext) : Closeable, CoroutineScope {
    override fun close() {
        coroutineContext[Job]?.cancel(null)
    }
}
