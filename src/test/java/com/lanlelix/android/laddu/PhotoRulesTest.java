/*
 * Checks ExifUtils.rotateBitmap with real JPEGs. ImageIO writes each file into the app's cache
 * directory, and ExifInterface then tags it with an orientation.
 */
package com.lanlelix.android.laddu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import com.lanlelix.android.laddu.model.ExifUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PhotoRulesTest {

    /** A real 40 x 20 JPEG, with the EXIF orientation given (null: no orientation tag). */
    private static String photo(String orientation) throws Exception {
        File file = File.createTempFile("photo", ".jpg", Device.app().getCacheDir());
        // The image is 40 wide and 20 high, so a quarter turn makes it 20 by 40.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", file);
        if (orientation != null) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
            exif.saveAttributes();
        }
        return file.getPath();
    }

    @Test
    public void rotateBitmapTurnsThePhotoAsItsExifOrientationSays() throws Exception {
        // A turn of 90 and a turn of 270 degrees both swap the width and the height.
        for (int orientation : new int[]{ExifInterface.ORIENTATION_ROTATE_90, ExifInterface.ORIENTATION_ROTATE_270}) {
            String path = photo(String.valueOf(orientation));
            Bitmap upright = ExifUtils.rotateBitmap(path, BitmapFactory.decodeFile(path));
            assertEquals(20, upright.getWidth());
            assertEquals(40, upright.getHeight());
        }

        String path = photo(null);
        Bitmap plain = BitmapFactory.decodeFile(path);
        // Without an orientation tag, the same bitmap instance comes back unrotated.
        assertSame(plain, ExifUtils.rotateBitmap(path, plain));
    }
}
