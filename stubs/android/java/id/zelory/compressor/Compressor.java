// Stand-in for the id.zelory:compressor 1.x library, which no registry serves (2.x has another
// API): getDefault(Context).compressToFileAsObservable(File) gives a smaller JPEG copy of the
// image in the cache directory.
package id.zelory.compressor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * Halving in powers of two leaves a larger image's longest side about 409 to 816 pixels (4000
 * gives sample 8, so 500); Compressor scales to exact maximum bounds and applies EXIF rotation,
 * which this stub skips.
 */
public class Compressor {

    private static final int MAX_SIZE = 816;
    private static final int QUALITY = 80;

    private final Context context;

    private Compressor(Context context) {
        this.context = context;
    }

    public static Compressor getDefault(Context context) {
        return new Compressor(context.getApplicationContext());
    }

    // The work runs on subscription, on the scheduler the caller picks with subscribeOn.
    public Observable<File> compressToFileAsObservable(final File file) {
        return Observable.fromCallable(new Callable<File>() {
            @Override
            public File call() throws Exception {
                return compressToFile(file);
            }
        });
    }

    private File compressToFile(File file) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        int inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / inSampleSize > MAX_SIZE) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("Cannot decode image " + file.getAbsolutePath());
        }

        File directory = new File(context.getCacheDir(), "images");
        directory.mkdirs();
        File compressed = new File(directory, file.getName());
        FileOutputStream out = new FileOutputStream(compressed);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
        return compressed;
    }
}
