/*
 * Copies an HTTP response body to a file in saveDirectory and reports progress as a fraction of
 * contentLength. Afterwards it hands the result to the LoadImgListener of the
 * SDCardImageLoader$ImageFileResponse instance, decoding the file into a Bitmap on success. The
 * constructor creates the directory tree if it is missing. onResponse does the copy, picks a file
 * name if none was set and logs through the request listener.
 */
package com.dalvarel.YesHttp.core;

import android.graphics.BitmapFactory;

import com.att.utils.AppConfig;
import com.dorrira.MyDroidLib.image.LoadImgListener;
import com.dorrira.MyDroidLib.image.SDCardImageLoader$DownloadRateListener;
import com.dorrira.MyDroidLib.image.SDCardImageLoader$ImageFileResponse;
import com.dalvarel.IProtocol.log.UniversalLogHolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Saves the response stream to a file and hands the decoded image to the listener.
 */
public abstract class FileDownloadResponse implements ResponseHandler {
    /**
     * When still null or empty at the first response, it is set to AppConfig.hash of the request
     * URL bytes and then kept for later responses.
     */
    public String fileName = null;
    public ProgressListener progressListener;
    public final String saveDirectory;
    public Request2.RequestListener listener;

    /**
     * 下载的文件保存到本地
     * @param directory 保存路径
     * @param loggedListener 日志监听
     * @param progressListener 下载进度监听
     */
    public FileDownloadResponse(final String directory, final Request2.RequestListener loggedListener, final SDCardImageLoader$DownloadRateListener progressListener) {
        super();
        this.progressListener = progressListener;
        this.saveDirectory = directory;
        this.listener = loggedListener;
        File file = new File(directory);
        if (!file.exists()) {
            file.mkdirs();
        }
        directory.endsWith(File.separator);
    }

    @Override
    public final void onResponse(InputStream in, long contentLength , Request2 r) {
        if (this.listener != null) {
            this.listener.logInfo("FileDownLoadResponse contentLength:" + contentLength);
        }

        FileOutputStream fo = null;
        // The stream is copied in 1024-byte chunks, and the loop ends when read returns 0 or -1.
        int readSize = 1024;
        long savedSize = 0;
        float when = 0;
        int len;
        byte[] bytes = new byte[readSize];
        float progress = 0;
        IOException failure = null;
        try {

            if (fileName == null || "".equals(fileName)) {
                fileName = AppConfig.hash(r.url.getBytes());
            }
            fo = new FileOutputStream(new File(saveDirectory, fileName));
            while ((len = in.read(bytes)) > 0) {
                savedSize += len;
                fo.write(bytes, 0, len);
                if (progressListener != null) {
                    // Example: with contentLength 2,000,000 and full 1024-byte reads, each chunk
                    // adds about 0.000512, so onProgress fires about every second chunk.
                    progress = (float) savedSize / contentLength;
                    // report progress only after at least 0.1% more was saved
                    if (progress - when >= 0.001f) {
                        ((SDCardImageLoader$DownloadRateListener) progressListener).onProgress(progress);
                        when = progress;
                    }
                }
            }
            if (this.listener != null) {
                this.listener.logInfo("saved size when done:" + savedSize);
            }

            // flush is reached only after a complete copy, and on a read or write error the
            // finally block still closes the file.
            fo.flush();
        } catch (FileNotFoundException e) {
            if (this.listener != null) {
                this.listener.logError("FileDownLoadResponse A,error:" + e.getMessage());
            }
            // The saved error is what the listener's onFailed receives below, and the partly
            // written file stays on disk.
            failure = e;
        } catch (IOException e) {
            if (this.listener != null) {
                this.listener.logError("FileDownLoadResponse B,error:" + e.getMessage());
            }
            failure = e;
        } finally {
            try {
                if (fo != null)
                    fo.close();
            } catch (IOException e) {
                if (this.listener != null) {
                    this.listener.logError("FileDownLoadResponse C,error:" + e.getMessage());
                }
            }
        }
        // After a failed copy the listener gets onFailed instead of the image. The cast means only
        // SDCardImageLoader$ImageFileResponse may extend this class; any other subclass throws
        // ClassCastException here. The image is decoded from response.this$0.SDCARD_DIR_CACHE plus
        // fileName.
        SDCardImageLoader$ImageFileResponse response = (SDCardImageLoader$ImageFileResponse) this;
        UniversalLogHolder.d(SDCardImageLoader$ImageFileResponse.class.getSimpleName(), "the file name of newFileNameSimple:" + fileName);
        // val$e and val$f are read from the ImageFileResponse, and when val$e is null neither
        // outcome is reported.
        LoadImgListener loadListener = response.val$e;
        if (loadListener != null && failure != null) {
            loadListener.onFailed(failure);
        } else if (loadListener != null) {
            loadListener.onSuccess(BitmapFactory.decodeFile(response.this$0.SDCARD_DIR_CACHE + fileName), response.val$f);
        }
    }
}
