/*
 * Records microphone audio as AMR narrowband into a file. Build it with a path, optionally set a
 * maximum duration, then call start, poll getMaxAmplitude while recording, and call stop. The
 * recorder field is non-null only between a successful start and stop, and both stop and
 * getMaxAmplitude do nothing harmful when it is null.
 */
package com.att.ui.media;

import android.media.MediaRecorder;
import android.os.Environment;

import com.att.logger.Log;

import java.io.File;
import java.io.IOException;

/**
 * This class is created to create custom recorder over MediaRecorder.
 */
public class AudioRecorder {
    private static final String TAG = "AudioRecorder";
    MediaRecorder recorder;
    String path;
    /**
     * Defaults to 0, which MediaRecorder takes as no limit. It only takes effect when set before
     * start.
     */
    private int maxDuration;

    public AudioRecorder(String path) {
        this(path, true);
    }

    public AudioRecorder(String path, boolean isSanitizePath) {
        if (isSanitizePath) {
            this.path = sanitizePath(path);
        } else {
            this.path = path;
        }
    }

    /**
     * Example: "memo" becomes "/memo", then "/memo.amr", and is put under the external storage
     * root. A dot anywhere in the part, as in "a.b/memo", stops the ".amr" suffix from being
     * added.
     */
    public static String sanitizePath(String _pathPart) {

        String pathPart = _pathPart;

        if (!pathPart.startsWith("/")) {
            pathPart = "/" + pathPart;
        }

        if (!pathPart.contains(".")) {
            pathPart = pathPart + ".amr";
        }

        return Environment.getExternalStorageDirectory().getAbsolutePath() + pathPart;
    }

    /**
     * Needs <uses-permission android:name="android.permission.RECORD_AUDIO" />
     *
     * @throws java.io.IOException if the directory of the path can not be created, or the
     *         recorder can not be prepared or started
     */
    public void start() throws IOException {
        File file = new File(path);
        File parentFile = file.getParentFile();
        // Missing directories are created first, so a failure throws before any recorder exists.
        if(!parentFile.exists()) {
            if(!parentFile.mkdirs()) {
                throw new IOException("Path to file could not be created.");
            }
        }
        try
        {
            // Call stop before calling start again, because this line overwrites the field without
            // releasing the recorder it held.
            recorder = new MediaRecorder();
            recorder.reset();

            Log.i (TAG, "start()  new MediaRecorder()");
            // MediaRecorder needs this order: audio source, then output format, then encoder, then
            // output file, all before prepare.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(path);
            recorder.setMaxDuration(maxDuration);

            Log.i (TAG, "Preparing recorder url: " + path);
            recorder.prepare();
            Log.i (TAG, "start() prepare()");

            recorder.start();
            Log.i (TAG, "start() start()");
        }

        catch (Exception ex)
        {
        	// The recorder is released and nulled, which turns stop and getMaxAmplitude into
        	// no-ops, and the failure is rethrown to the caller.
        	Log.e (TAG, "recorder exception", ex);
        	try {
        		recorder.release();
        	}
        	catch (Exception e) {
        		Log.e (TAG, "Cant make release of the MediaFecorder's instance", e);
        	}
        	
        	recorder = null;
        	// The original exception is kept as the cause. The recorder field is already null, so
        	// a later stop does nothing.
        	throw new IOException("Recorder could not be started.", ex);
        }
    }

    public void stop() {
    	if (recorder != null) {
	        try {
	        	// stop throws RuntimeException if no valid audio was captured, for example when
	        	// called right after start. That case is logged, the recorder is still released,
	        	// and the output file may not be usable.
	        	recorder.stop();
	        	Log.i (TAG, "recorder stop()");
	        }
	        catch (RuntimeException e) {
	        	Log.e (TAG, "recorder stop() failed", e);
	        }
	        recorder.release();
	        recorder = null;
	        Log.i (TAG, "recorder release()");
    	}
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public int getMaxAmplitude() {
        int progress = 0;

        if (recorder == null) {
        	progress = 0;
        }
        else {
        	// MediaRecorder reports the peak amplitude since the previous call, so polling gives a
        	// level for each interval. It is 0 when not recording.
        	progress = recorder.getMaxAmplitude();
        }
        
        return progress;
    }

    public String getPath() {
        return path;
    }

    /**
     * Not sanitized, and it only takes effect at the next start.
     */
    public void setPath(String path) {
        this.path = path;
    }
}
