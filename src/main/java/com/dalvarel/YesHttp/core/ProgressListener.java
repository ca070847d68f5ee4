package com.dalvarel.YesHttp.core;

/**
 * Told the fraction of a download saved so far.
 */
public interface ProgressListener {
    void onProgress(float percent);
}
