/*
 * Decodes a saved camera JPEG in two passes: first for its bounds only, then for real at a
 * power-of-two sample size. It then rotates the result and recycles the unrotated bitmap.
 * saveImage writes a bitmap back as a JPEG; a failed write is logged and otherwise ignored.
 */
package vn.torsarex.marco.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks the cameras' photos before they are posted.
 */
public class Util {

    /**
     * Decodes the landscape JPEG that a camera wrote, sampled down by powers of two while it stays
     * at least reqWidth by reqHeight once upright, and turns it upright: a quarter turn for the
     * rear camera, three quarters for the front one, whose sensor faces the other way.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight, boolean isFront) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Height is checked against reqWidth because the stored image is landscape and turns
        // portrait after rotation. For example, 4000x3000 with a request of 720x1280: 1500 ≥ 720
        // and 2000 ≥ 1280 give a sample size of 2; then 750 ≥ 720 but 1000 < 1280 stops the loop,
        // so the sample size stays 2.
        while (options.outHeight / (sampleSize * 2) >= reqWidth && options.outWidth / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        Matrix matrix = new Matrix();
        matrix.postRotate(isFront ? 270 : 90);
        // The rotation makes a new bitmap, so the decoded one is recycled unless the same object
        // came back.
        Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (upright != bitmap) {
            bitmap.recycle();
        }
        return upright;
    }

    /**
     * Writes the bitmap over the file as a JPEG.
     */
    public static void saveImage(File file, Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e("Util", "Can't save " + file, e);
        }
    }
}
