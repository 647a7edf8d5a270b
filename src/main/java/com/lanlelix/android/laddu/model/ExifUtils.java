/*
 * Turns a decoded bitmap to the upright orientation recorded in its file's EXIF data. The
 * orientation tag picks one transform built on a Matrix, and Bitmap.createBitmap draws the bitmap
 * through it into a new bitmap.
 */
package com.lanlelix.android.laddu.model;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

public class ExifUtils {

    /**
     * Returns the bitmap turned upright as the EXIF orientation of the file at path says, or null
     * when the orientation can't be read or the bitmap can't be made.
     */
    public static Bitmap rotateBitmap(String path, Bitmap bitmap) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            Matrix matrix = new Matrix();
            switch (orientation) {
                // Mirrors left to right; createBitmap moves the mapped bounds back to the origin,
                // so a negative scale needs no translate.
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    matrix.setScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.setRotate(180);
                    break;
                // A 180° turn followed by a left-right mirror gives a top-bottom flip.
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    matrix.setRotate(180);
                    matrix.postScale(-1, 1);
                    break;
                // Transpose and transverse are a 90° or -90° turn followed by a mirror; like the
                // plain 90° and 270° cases they swap width and height, so 4000×3000 becomes
                // 3000×4000.
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    matrix.setRotate(90);
                    matrix.postScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.setRotate(90);
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    matrix.setRotate(-90);
                    matrix.postScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.setRotate(-90);
                    break;
                // Normal, undefined and unrecognised values return the same bitmap, unrecycled.
                default:
                    return bitmap;
            }

            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // The source is recycled once the copy exists, so callers must use the returned bitmap
            // and drop the one they passed.
            bitmap.recycle();
            return rotated;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
