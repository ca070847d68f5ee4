/*
 * Logs the scanned path and its resulting content URI; onActivityResult passes this listener when
 * scanning a captured image.
 */
package com.att.ui.screen

import android.media.MediaScannerConnection
import android.net.Uri
import com.att.logger.Logger2

class MediaScanCompletionLogger : MediaScannerConnection.OnScanCompletedListener {
    override fun onScanCompleted(path: String?, uri: Uri?) {
        Logger2.info("ExternalStorage", "Scanned $path:")
        Logger2.info("ExternalStorage", "-> uri=$uri")
    }
}
