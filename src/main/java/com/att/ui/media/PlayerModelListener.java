package com.att.ui.media;

/**
 * Reports the end of playback, either normal or with an error.
 */
public interface PlayerModelListener {
	/**
	 * Should be called when ended listening of the voice message
	 */
	public void playbackEnded();
	/**
	 * Should be called when ended listening of the voice message but 
	 * message is corrupted
	 */
	public void playerError();
}
