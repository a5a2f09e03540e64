package com.obsavel.videoeditor.image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import java.util.HashMap;
import java.util.Map;

/** Thumbnails of images and video frames, loaded off the main thread and cached by Glide. */
public class ImageLoader {
    private static ImageLoader instance;
    // path -> version; remove() bumps it so a changed file gets a new cache key
    private static final Map<String, Integer> versions = new HashMap<>();
    private final Context context;

    public ImageLoader(Context context) {
        // Uses the application context so the shared instance holds no activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized ImageLoader getInstance(Context context) {
        // Later calls ignore their context argument.
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    public void displayImage(String path, ImageView view, String type) {
        displayImage(path, 0, view, type, false);
    }

    public void displayImage(String path, ImageView view, String type, boolean forceRefresh) {
        displayImage(path, 0, view, type, forceRefresh);
    }

    /** type names the thumbnail kind ("hsview", "sortclip"...); Glide sizes each to its view. startTime: video frame, ms. */
    public void displayImage(String path, int startTime, ImageView view, String type, boolean forceRefresh) {
        if (forceRefresh) {
            // Must run before the version is read, so this load already uses the new key.
            remove(path);
        }
        Integer version;
        synchronized (versions) {
            version = versions.get(path);
        }
        // frameOf takes microseconds: a startTime of 2500 ms becomes 2,500,000 µs. Negative values
        // clamp to 0.
        RequestOptions options = RequestOptions.frameOf(Math.max(0, startTime) * 1000L)
                .signature(new ObjectKey(version == null ? 0 : version));
        Glide.with(context).load(path).apply(options).into(view);
    }

    public static void remove(String path) {
        synchronized (versions) {
            Integer v = versions.get(path);
            versions.put(path, v == null ? 1 : v + 1);
        }
    }

    public void clearCache() {
        // Clears only the memory cache; entries on disk stay.
        Glide.get(context).clearMemory();
    }
}
