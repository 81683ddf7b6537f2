/*
 * Helpers for picture data: reading a stream fully into bytes, and scaling a bitmap to fit a box.
 */
package chat.innovate.chat.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    /** FIT: the whole picture inside the given size, its aspect ratio kept. */
    public enum ScalingLogic {
        FIT
    }

    public static byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        // The stream is closed here, so callers must not use it afterwards.
        inputStream.close();
        return out.toByteArray();
    }

    public static Bitmap createScaledBitmap(Bitmap src, int width, int height, ScalingLogic logic) {
        // For example, 600x300 into 300x300 gives a scale of min(0.5, 1.0) = 0.5, so the result is
        // 300x150; Math.max(1, ...) keeps tiny results at least one pixel wide and high.
        float scale = Math.min((float) width / src.getWidth(), (float) height / src.getHeight());
        return Bitmap.createScaledBitmap(src, Math.max(1, Math.round(src.getWidth() * scale)),
                Math.max(1, Math.round(src.getHeight() * scale)), true);
    }
}
