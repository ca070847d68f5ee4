/*
 * Extends MediaPlayer so that setting a data source logs failures instead of throwing, and so that
 * the playback-state calls are synchronized on the player. The static create factory sets the
 * source and prepares it synchronously, and returns null if that fails. Because the setDataSource
 * overloads swallow their own errors, a bad source usually shows up as a failure in prepare.
 */
package com.att.ui.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;

import com.att.logger.Log;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

// This class is created for additional control on playing audio
public class AudioPlayer extends MediaPlayer {
    private static final String TAG = "AudioPlayer";

    /**
     * Callers must check for null. The setDataSource override only logs a source error, so a bad
     * URI surfaces here as prepare throwing IOException or IllegalStateException.
     */
    public static AudioPlayer create(Context context, Uri uri) {
        AudioPlayer mp = new AudioPlayer();
        try {
            mp.setDataSource(context, uri);
            mp.prepare();
            return mp;
        } catch (IOException e) {
            Log.e(TAG, "Create failed");
        } catch (RuntimeException e) {
            Log.e(TAG, "Create failed");
        }
        // Frees the native player that never became usable before returning null.
        mp.release();
        return null;
    }

    @Override
    public synchronized int getDuration() {
        return super.getDuration();
    }

    /**
     * Returns 0 in place of an IllegalStateException when the player is in a state where the
     * position can't be read, for example after release.
     */
    @Override
    public synchronized int getCurrentPosition() {
        int position = 0;
        try {
            position = super.getCurrentPosition();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return position;
    }

    /**
     * Like start, stop, pause, seekTo, getDuration and getCurrentPosition, this is synchronized on
     * the player, so these calls from different threads run one at a time.
     */
    @Override
    public synchronized boolean isPlaying() {
        return super.isPlaying();
    }

    @Override
    public synchronized void pause() {
        super.pause();
    }

    @Override
    public synchronized void seekTo(int position) {
        super.seekTo(position);
    }

    @Override
    public void setAudioStreamType(int streamtype) {
        super.setAudioStreamType(streamtype);
    }

    /**
     * Paths that don't start with "content:" are opened as local files and handed over by
     * descriptor. Content URIs go to the string overload. A null url throws NullPointerException
     * from startsWith, which isn't caught.
     */
    @Override
    public void setDataSource(String url) {
        FileInputStream f = null;
        try {
            if(!url.startsWith("content:")) {
                f = new FileInputStream(url);
                super.setDataSource(f.getFD());
            } else
                super.setDataSource(url);
        } catch (IOException e) {
            // FileNotFoundException from opening the file lands here too. The player is then left
            // without a source.
            Log.e(TAG, "Access file failed");
        } catch (IllegalStateException e) {
            Log.e(TAG, "Called in illegal state");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "The path is invalid");
        } finally {
            // The stream is closed once the descriptor has been passed on, on both success and
            // failure.
            if(f != null) {
                try {
                    f.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Like the other overloads, failures are only logged, so the caller sees no exception and the
     * player stays without a source.
     */
    @Override
    public void setDataSource(FileDescriptor fd, long offset, long length) {
        try {
            super.setDataSource(fd, offset, length);
        } catch (IOException e) {
            Log.e(TAG, "Access file failed");
        } catch (IllegalStateException e) {
            Log.e(TAG, "Called in illegal state");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "One of the params is invalid");
        }
    }

    @Override
    public void setDataSource(FileDescriptor fd) {
        try {
            super.setDataSource(fd);
        } catch (IOException e) {
            Log.e(TAG, "Access file failed");
        } catch (IllegalStateException e) {
            Log.e(TAG, "Called in illegal state");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "The descriptor is invalid");
        }
    }

    /**
     * create relies on this overload. A failure is only logged here, and prepare then reports it.
     */
    @Override
    public void setDataSource(Context context, Uri uri) {
        try {
            super.setDataSource(context, uri);
        } catch (IOException e) {
            Log.e(TAG, "Access URI failed");
        } catch (IllegalStateException e) {
            Log.e(TAG, "Called in illegal state");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "One of the params is invalid");
        }
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        super.setDisplay(sh);
    }

    @Override
    public void setLooping(boolean looping) {
        super.setLooping(looping);
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        super.setOnBufferingUpdateListener(listener);
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        super.setOnCompletionListener(listener);
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        super.setOnErrorListener(listener);
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        super.setOnInfoListener(listener);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        super.setOnPreparedListener(listener);
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        super.setOnSeekCompleteListener(listener);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        super.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        super.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void setWakeMode(Context context, int mode) {
        super.setWakeMode(context, mode);
    }

    @Override
    public synchronized void start() {
        super.start();
    }

    @Override
    public synchronized void stop() {
        super.stop();
    }
}
