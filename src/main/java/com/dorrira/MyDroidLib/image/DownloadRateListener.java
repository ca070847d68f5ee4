/*
 * Progress callback for downloads that only logs each reported percentage at debug level, using
 * its class name as the tag.
 */
package com.dorrira.MyDroidLib.image;

import com.dalvarel.IProtocol.log.UniversalLogHolder;
import com.dalvarel.YesHttp.core.ProgressListener;

public final class DownloadRateListener implements ProgressListener
{
    @Override
    public void onProgress(float percent)
    {
        UniversalLogHolder.d(DownloadRateListener.class.getSimpleName(), "the download rate :" + percent);
    }
}
