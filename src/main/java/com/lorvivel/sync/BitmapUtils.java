/*
 * Decodes a raw resource into a bitmap shrunk by a whole-number sample factor, which is chosen
 * from the image's real size and the wanted size. The stream is read twice: once for bounds only,
 * then again for pixels after it is rewound.
 */
package com.lorvivel.sync;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap utility class with a static method to decode a bitmap from a given raw resource.
 */
public final class BitmapUtils {
    /**
     * Returns null when decoding runs out of memory or reading the stream throws an IOException.
     * The result can still be larger than requested, because the factor comes from the smaller of
     * the two rounded ratios.
     */
    public static Bitmap decodeSampledBitmap(Context context, int id, int requiredWidth, int requiredHeight) {
        Bitmap reducedBitmap = null;
        try {
            InputStream is = context.getResources().openRawResource(id);
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels, so the
            // real size is known before a factor is chosen.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);

            // Calculate inSampleSize
            int sampleSize = 1;

            int height = options.outHeight;
            int width = options.outWidth;

            if (height > requiredHeight || width > requiredWidth) {

                final int halfHeight = Math.round((float) height / requiredHeight);
                final int halfWidth = Math.round((float) width / requiredWidth);

                // Takes the smaller rounded ratio. For example, a 4000x3000 image asked for at
                // 1000x1000 gives width 4 and height 3, so the factor is 3; a ratio of 0.8 rounds
                // to 1.
                sampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;

            }
            // Rewinds to the start so the second decode reads the whole image again.
            is.reset();
            BitmapFactory.Options myOptions = new BitmapFactory.Options();
            myOptions.inSampleSize = sampleSize;

            Bitmap roughBitmap = BitmapFactory.decodeStream(is, null, myOptions);
            reducedBitmap = Bitmap.createBitmap(roughBitmap, 0, 0, roughBitmap.getWidth(), roughBitmap.getHeight());
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return reducedBitmap;
    }

}
