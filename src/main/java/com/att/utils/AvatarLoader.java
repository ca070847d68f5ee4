package com.att.utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.att.bl.managers.syncmanager.ContactHelper;
import com.att.encore.EncoreApplication;
import com.att.ui.views.AvatarView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Loads contact photos into avatar views off the main thread. A view that waits for its photo is
 * in pendingViews; message 1 to the handler starts the loading of all waiting photos. Loaded
 * photos (and the lack of one) are kept, so a view is set from the cache next time.
 */
public final class AvatarLoader {
    public static final int MESSAGE_LOAD = 1;
    private static final int MESSAGE_LOADED = 2;

    /** The views waiting for a photo, with their contact id. */
    public final HashMap<AvatarView, Long> pendingViews = new HashMap<>();
    /** While paused (the screen is stopped), nothing is loaded. */
    public boolean paused;
    /** True while a load message is queued. */
    public boolean loadPending;

    private final HashMap<Long, Bitmap> cache = new HashMap<>();
    private HandlerThread loaderThread;
    private Handler loaderHandler;

    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_LOAD) {
                loadPending = false;
                if (!paused) {
                    requestLoading();
                }
            } else if (msg.what == MESSAGE_LOADED) {
                @SuppressWarnings("unchecked")
                Map<Long, Bitmap> loaded = (Map<Long, Bitmap>) msg.obj;
                cache.putAll(loaded);
                if (!paused) {
                    bindLoadedViews();
                }
            }
        }
    };

    /** Sets the view's photo when it is already known; true when it was. */
    public boolean loadFromCache(AvatarView view, long contactId) {
        if (!cache.containsKey(contactId)) {
            return false;
        }
        view.setAvatarImage(cache.get(contactId));
        return true;
    }

    public void resume() {
        paused = false;
        if (!pendingViews.isEmpty() && !loadPending) {
            loadPending = true;
            handler.sendEmptyMessage(MESSAGE_LOAD);
        }
    }

    public void stop() {
        paused = true;
    }

    /** Stops loading and forgets the views and the photos. */
    public void release() {
        stop();
        handler.removeCallbacksAndMessages(null);
        loadPending = false;
        pendingViews.clear();
        cache.clear();
        if (loaderThread != null) {
            loaderThread.quit();
            loaderThread = null;
            loaderHandler = null;
        }
    }

    private void bindLoadedViews() {
        Iterator<Map.Entry<AvatarView, Long>> it = pendingViews.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<AvatarView, Long> entry = it.next();
            if (loadFromCache(entry.getKey(), entry.getValue())) {
                it.remove();
            }
        }
    }

    private void requestLoading() {
        final ArrayList<Long> ids = new ArrayList<>();
        for (Long id : pendingViews.values()) {
            if (!cache.containsKey(id) && !ids.contains(id)) {
                ids.add(id);
            }
        }
        if (ids.isEmpty()) {
            bindLoadedViews();
            return;
        }
        if (loaderThread == null) {
            loaderThread = new HandlerThread("AvatarLoader");
            loaderThread.start();
            loaderHandler = new Handler(loaderThread.getLooper());
        }
        loaderHandler.post(new Runnable() {
            @Override
            public void run() {
                ContentResolver resolver = EncoreApplication.getContext().getContentResolver();
                HashMap<Long, Bitmap> loaded = new HashMap<>();
                for (Long id : ids) {
                    InputStream photo = ContactHelper.loadContactPhoto(resolver, id);
                    loaded.put(id, photo == null ? null : BitmapFactory.decodeStream(photo));
                }
                handler.obtainMessage(MESSAGE_LOADED, loaded).sendToTarget();
            }
        });
    }
}
