/*
 * Declares playback controls: play, play from an offset, pause, seek, state queries, mount,
 * unmount.
 */
package com.att.ui.media.audio_player;

public interface AudioPlayerAccess {
    public void play();
    public boolean isPlaying();
    public void play(int offset);
    public void mount();
    public void unmount();
    public void pause();
    public void seekTo(int position);
    boolean isPaused();
}
