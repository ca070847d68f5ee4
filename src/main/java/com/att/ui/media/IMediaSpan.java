package com.att.ui.media;

import android.net.Uri;

/**
 * Interface is used to get some important data for media span
 */
public interface IMediaSpan {

    /**
     * Method returns uri of media item
     *
     * @return uri of media file
     */
    public Uri getMediaUri();

    /**
     * Returns the file name of the media object
     *
     * @return file name of media object
     */
    public String getFileName();
}
