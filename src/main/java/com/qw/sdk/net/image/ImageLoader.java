/*
 * Loads bitmaps from URLs or local file paths on a fixed pool of daemon threads and shows them in
 * ImageViews, keeping results in an LruCache keyed by path. loadImage tags the view with the path
 * and serves a cache hit at once. On a miss it queues a worker that decodes the bitmap, caches it
 * and posts it to the main thread. The tag check there drops results for views that were given
 * another path in the meantime. The pool and cache belong to the single instance and are shared by
 * every caller.
 */
package com.qw.sdk.net.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.qw.sdk.log.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 异步图片加载: 固定线程池 (FIFO/LIFO 取任务), LruCache 内存缓存
 */
public class ImageLoader {

    public enum Type {
        FIFO, LIFO
    }

    private static volatile ImageLoader instance;

    private final ThreadPoolExecutor pool;
    private final LruCache<String, Bitmap> cache;

    private ImageLoader(int threadCount, Type type) {
        // ThreadPoolExecutor enqueues through offer and takes from the head. Redirecting offer to
        // offerFirst therefore hands the newest request to the next free thread; FIFO uses a plain
        // queue.
        BlockingQueue<Runnable> queue = type == Type.LIFO
                ? new LinkedBlockingDeque<Runnable>() {
                    @Override
                    public boolean offer(Runnable r) {
                        return offerFirst(r);
                    }
                }
                : new LinkedBlockingQueue<Runnable>();
        // Core and max size are equal, so exactly threadCount threads run. The queue is unbounded,
        // so execute never rejects and the keep-alive of 0 has no effect.
        pool = new ThreadPoolExecutor(threadCount, threadCount, 0L, TimeUnit.MILLISECONDS, queue, r -> {
            Thread t = new Thread(r, "qw-image");
            // Daemon threads do not keep the process's JVM alive when only they remain.
            t.setDaemon(true);
            return t;
        });
        // The budget is an eighth of the max heap in bytes, e.g. a 256 MB heap allows 32 MB of
        // bitmaps. sizeOf returns byte counts, so eviction counts bytes rather than entries.
        cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    /**
     * Double-checked locking on the volatile field. Only the first call's threadCount and type
     * take effect; later calls get that same instance and their arguments are ignored.
     */
    public static ImageLoader getInstance(int threadCount, Type type) {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader(threadCount, type);
                }
            }
        }
        return instance;
    }

    /**
     * @param path      图片地址
     * @param isFromNet true = path 是 URL, false = 本地文件路径
     */
    public void loadImage(final String path, final ImageView imageView, final boolean isFromNet) {
        // The tag records the path this view currently wants; the worker compares against it
        // before setting the image.
        imageView.setTag(path);
        Bitmap cached = cache.get(path);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        pool.execute(() -> {
            // A failed decode gives null: nothing is cached and the view keeps whatever image it
            // had.
            final Bitmap bitmap = isFromNet ? download(path) : BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                return;
            }
            cache.put(path, bitmap);
            // The view may only be touched on the main thread, so the result is posted to the main
            // looper.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (path.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            });
        });
    }

    /**
     * Any failure is logged and returns null. The connect timeout is 10 s and the read timeout is
     * 20 s.
     */
    private static Bitmap download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            try (InputStream in = conn.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            Log.e("loadImage failed: " + url + " " + e);
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
