package com.att.ui.media;

/**
 *
 * This interface works as EndPlaybackListener
 *
 */
public interface EndPlaybackNotifier {
    /**
     * Callback for the end of playback; it carries no details about the item.
     */
    void playbackEnded();
}
