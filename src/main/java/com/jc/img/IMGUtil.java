package com.jc.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads URL images into ImageViews through a file cache: one file per URL, named by the MD5 of
 * the URL, under the directory given to initImgUtil.
 */
public class IMGUtil {
    /**
     * Null until initImgUtil runs, and getImgUtil returns that null. Each initImgUtil call builds
     * a new instance with its own thread pool and client.
     */
    private static IMGUtil imgUtil;

    private final File cacheDir;
    /**
     * At most three loads run at once; further disPlay calls wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final OkHttpClient client = new OkHttpClient();

    private IMGUtil(String dir) {
        cacheDir = new File(dir);
    }

    public static void initImgUtil(String dir) {
        imgUtil = new IMGUtil(dir);
    }

    public static IMGUtil getImgUtil() {
        return imgUtil;
    }

    /**
     * Loads in the background, from the cache file or else from the network, and sets the image
     * on the main thread. Views are recycled in adapters, so the image is set only while the
     * view's tag still holds this url.
     */
    public void disPlay(final ImageView iv, final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The tag is set before the task is queued. A later disPlay on the same view overwrites
        // it, and the earlier result is then dropped at the check below.
        iv.setTag(url);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = getcacheBitmap(url);
                if (bitmap == null) {
                    bitmap = download(url);
                }
                if (bitmap == null) {
                    return;
                }
                final Bitmap result = bitmap;
                // The image may only be set on the main thread; loading runs on a pool thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(iv.getTag())) {
                            iv.setImageBitmap(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads the cache file only; null when the url has not been loaded yet.
     */
    public Bitmap getcacheBitmap(String url) {
        File file = cacheFile(url);
        if (!file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getPath());
    }

    /**
     * Fetches the image, writes it to the cache file and decodes it; null on any failure, and a
     * reply that is not an image is not kept.
     */
    private Bitmap download(String url) {
        Request request = new Request.Builder().url(url).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                return null;
            }
            // The reply is decoded before anything is written, so a body that is not an image
            // never reaches the cache.
            byte[] bytes = response.body().bytes();
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap == null) {
                return null;
            }
            cacheDir.mkdirs();
            // The bytes go to "<name>.tmp" and are then renamed, so getcacheBitmap never opens a
            // half-written file under the final name.
            File tmp = new File(cacheDir, cacheFile(url).getName() + ".tmp");
            try (FileOutputStream out = new FileOutputStream(tmp)) {
                out.write(bytes);
            }
            tmp.renameTo(cacheFile(url));
            return bitmap;
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    private File cacheFile(String url) {
        return new File(cacheDir, md5(url));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // BigInteger(1, …) reads the digest as positive, and %032x pads with zeros. A digest
            // starting with a zero byte still gives 32 hex characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // The fallback name is the decimal String.hashCode, which can begin with a minus sign.
            return String.valueOf(text.hashCode());
        }
    }
}
