package com.jc.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 二维码生成与解析
 */
public class CodeUtils {
    /**
     * One client is shared by all downloads, so OkHttp reuses its connections and threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * A square black-on-white QR code of size x size pixels; null if the content cannot be
     * encoded.
     */
    public static Bitmap createQRCode(String content, int size) {
        return createQRCode(content, size, null);
    }

    /**
     * As above, with the logo scaled to a fifth of the size and drawn in the centre. The highest
     * error correction level keeps the code readable under the logo.
     */
    public static Bitmap createQRCode(String content, int size, Bitmap logo) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // This is UTF-8 so that non-ASCII content keeps its characters; parseQRCode decodes with
        // the same set.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        if (logo != null) {
            // Level H is used only with a logo; without one, the writer's default level applies.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        }
        BitMatrix matrix;
        try {
            // ZXing throws IllegalArgumentException for input such as empty content.
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
        // The matrix can be larger than size when the code needs more modules than size pixels, so
        // its own dimensions are used.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Opaque black for set modules and opaque white elsewhere, in ARGB.
                pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo != null) {
            // A 300px code gets a 60px logo. The max keeps the size at least 1 for widths under 5,
            // since a 0 size would fail to scale.
            int logosize = Math.max(1, width / 5);
            Bitmap scaled = Bitmap.createScaledBitmap(logo, logosize, logosize, true);
            Canvas canvas = new Canvas(bitmap);
            // This centres the logo: for 300 and 60, it is drawn at (120, 120).
            canvas.drawBitmap(scaled, (width - logosize) / 2f, (height - logosize) / 2f, null);
        }
        return bitmap;
    }

    /**
     * Downloads the image synchronously (not on the main thread) and decodes it; null when the
     * download fails or no QR code is found.
     */
    public static String networkparseQRCode(String url) {
        try {
            Request request = new Request.Builder().url(url).build();
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    return null;
                }
                byte[] bytes = response.body().bytes();
                // A body that is not an image decodes to null, and parseQRCode then returns null.
                return parseQRCode(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            }
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes the image file at path; null when it is missing, not an image or holds no QR code.
     */
    public static String localparseQRCode(String path) {
        return parseQRCode(BitmapFactory.decodeFile(path));
    }

    private static String parseQRCode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel; a 1000x1000 image takes about 4 MB here.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new HashMap<>();
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        // TRY_HARDER spends more time so that codes in harder images are still found.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            return new QRCodeReader().decode(binaryBitmap, hints).getText();
        } catch (Exception e) {
            return null;
        }
    }
}
