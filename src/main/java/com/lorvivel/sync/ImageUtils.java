package com.lorvivel.sync;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ImageUtils {
    /**
     * Takes the smaller of the rounded height and width ratios. Example: 4000x3000 for a 1000x1000
     * request gives height 3 and width 4, so the result is 3.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int ratio = 1;
        // Returns 1 when the image already fits in both dimensions.
        if (height > reqHeight || width > reqWidth) {
            int heightRatio = Math.round((float) height / (float) reqHeight);
            ratio = Math.round((float) width / (float) reqWidth);
            if (heightRatio < ratio) {
                ratio = heightRatio;
            }
        }
        return ratio;
    }

    public static Bitmap decodeSampledBitmapFromUri(Context context, Uri uri, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions. It consumes the stream, so the stream is
            // reopened for the real decode.
            options.inJustDecodeBounds = true;
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(inputStream, null, options);
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            inputStream.close();
            options.inJustDecodeBounds = false;
            inputStream = context.getContentResolver().openInputStream(uri);
            Bitmap decoded = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            bitmap = decoded;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static Bitmap decodeSampledBitmapFromFile(String imagePath, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        try {
            File file = new File(imagePath);
            ExifInterface exif = new ExifInterface(file.getPath());
            // EXIF orientations 6, 3 and 8 map to 90, 180 and 270 degrees. Any other value,
            // including the default 1, leaves the angle at 0.
            int orientation = exif.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);
            int angle = 0;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                angle = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                angle = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                angle = 270;
            }
            Matrix mat = new Matrix();
            mat.postRotate(angle);

            BitmapFactory.Options options = new BitmapFactory.Options();
            int sampleSize = 1;
            options.inJustDecodeBounds = true;
            // Bounds-only pass; the sample size rule matches calculateInSampleSize.
            InputStream fileStream = new FileInputStream(file);
            BitmapFactory.decodeStream(fileStream, null, options);
            fileStream.close();
            if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
                int heightRatio = Math.round((float) options.outHeight / (float) reqHeight);
                sampleSize = Math.round((float) options.outWidth / (float) reqWidth);
                if (heightRatio < sampleSize) {
                    sampleSize = heightRatio;
                }
            }
            options.inSampleSize = sampleSize;

            options.inJustDecodeBounds = false;
            fileStream = new FileInputStream(file);
            Bitmap decodedBitmap = BitmapFactory.decodeStream(fileStream, null, options);
            fileStream.close();
            // Applies the rotation, so the returned bitmap is upright.
            bitmap = Bitmap.createBitmap(decodedBitmap, 0, 0, decodedBitmap.getWidth(), decodedBitmap.getHeight(), mat, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
