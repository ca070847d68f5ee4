/*
 * Loads images by URL, caching downloads in an imgCache folder under the app's external files
 * directory, with each file named by TextUtils2.md5Hex of the URL bytes. One loader instance is
 * created on first request and then reused. Each load is wrapped in a Job and queued through
 * PriorityTask. When the job runs, it either decodes the cached file and reports the image as
 * coming from the SD card, or starts an HTTP GET whose response handler is given the cache
 * directory.
 */
package com.dorrira.MyDroidLib.image;

import a_vcard.android.syncml.pim.vcard.c;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.dalvarel.IProtocol.log.UniversalLogHolder;
import com.dalvarel.MyConveyor.core.Conveyor;
import com.dalvarel.MyConveyor.core.Job;
import com.dalvarel.YesHttp.core.FileDownloadResponse;
import com.dalvarel.YesHttp.core.HttpEngine;
import com.dalvarel.YesHttp.core.HttpMethod;
import com.dalvarel.YesHttp.core.Request2;
import com.dalvarel.YesHttp.core.StringRequest;
import com.dalvarel.itool.TextUtils2;

import java.io.File;

public class SDCardImageLoader implements ImgLoader
{
    private final Context mContext;

    /**
     * Cache directory path; file names are appended to it directly, which is why the constructor
     * makes it end with a separator.
     */
    public final String SDCARD_DIR_CACHE;

    private static ImgLoader imgLoader;


    /**
     * Shared logger passed to every request and download response; each level maps onto the
     * matching UniversalLogHolder call.
     */
    private static final Request2.RequestListener yeslog = new Request2.RequestListener()
    {

        @Override
        public void error(String msg)
        {
            UniversalLogHolder.e(getClass().getSimpleName(), msg);
        }

        @Override
        public void warn(String msg)
        {
            UniversalLogHolder.w(getClass().getSimpleName(), msg);
        }

        @Override
        public void info(String msg)
        {
            UniversalLogHolder.i(getClass().getSimpleName(), msg);
        }

        @Override
        public void debug(String msg)
        {
            UniversalLogHolder.d(getClass().getSimpleName(), msg);
        }

        @Override
        public void verbose(String msg)
        {
            UniversalLogHolder.v(getClass().getSimpleName(), msg);
        }
    };

    private SDCardImageLoader(Context context)
    {
        mContext = context;
        String directory = mContext.getExternalFilesDir("imgCache").getAbsolutePath();
        if (!directory.endsWith(File.separator))
        {
            directory = c.c(directory, File.separator);
        }
        SDCARD_DIR_CACHE = directory;
        File file = new File(this.SDCARD_DIR_CACHE);
        if (!file.exists())
        {
            file.mkdir();
        }
        UniversalLogHolder.d(this.getClass().getSimpleName(), "the img cache dir is:" + SDCARD_DIR_CACHE);
    }

    /**
     * Creates the loader on the first call only; the context from that first call is kept, and
     * contexts passed in later calls are ignored.
     */
    public static ImgLoader getImgLoader(Context context)
    {
        if (null == imgLoader)
        {
            imgLoader = new SDCardImageLoader(context);
        }
        return imgLoader;
    }


    @Override
    public void loadImage(String url, LoadImgListener listener)
    {
        // Defaults to reading the cache first, so an existing cached file is used instead of a
        // download.
        loadImage(url, listener, false);
    }

    @Override
    public void loadImage(final String url, final LoadImgListener listener, final boolean fromNetwork)
    {
        // A URL that TextUtils2.isEmpty rejects fails at once on the caller's thread with
        // IllegalArgumentException, and nothing is queued.
        if (TextUtils2.isEmpty(url))
        {
            if (null != listener)
            {
                listener.onFailed(new IllegalArgumentException("please make sure you pass the correct image url!"));
            }
            return;
        }

        runHeavyTask(new Job()
        {
            @Override
            public void run()
            {
                // fromNetwork skips the cache check and always downloads, even when a cached copy
                // exists.
                if (fromNetwork)
                {
                    executeDownload(url, listener, ImageFrom.NETWORK_URL);
                    return;
                }
                // The same URL always gives the same file name, so a second load of a URL whose
                // first download saved its file decodes that file instead of downloading again.
                String cachePath = SDCARD_DIR_CACHE + TextUtils2.md5Hex(url.getBytes());
                if (!new File(cachePath).exists())
                {
                    executeDownload(url, listener, ImageFrom.NETWORK_URL);
                } else
                {
                    UniversalLogHolder.d(getClass().getSimpleName(), "the file exists...");
                    if (null != listener)
                    {
                        // BitmapFactory.decodeFile returns null when the file cannot be decoded,
                        // and that null reaches onSuccess unchanged, still tagged as SDCARD.
                        listener.onSuccess(BitmapFactory.decodeFile(SDCARD_DIR_CACHE + TextUtils2.md5Hex(url.getBytes())), ImageFrom.SDCARD);
                    }
                }
            }
        });
    }

    /**
     * Every job goes through PriorityTask, so all image loads share one priority in the queue.
     */
    private void runHeavyTask(Job task)
    {
        Conveyor.INSTANCE.enqueue(new PriorityTask(task));
    }

    private void executeDownload(String url, final LoadImgListener listener, final ImageFrom imgFrom)
    {
        // Both the request and the response log through yeslog, and the response also gets the
        // cache directory and a DownloadRateListener for progress.
        StringRequest request = new StringRequest(HttpMethod.GET, url, new FileDownloadResponse(SDCARD_DIR_CACHE, yeslog, new DownloadRateListener())
        {
            // The response reads these two to hand over the saved image or the failure.
            final LoadImgListener val$e = listener;
            final ImageFrom val$f = imgFrom;
        }, null, yeslog, (short) 0);
        // A new engine is created for each download, and execute is called from inside the queued
        // job.
        new HttpEngine().execute(request);
    }
}
