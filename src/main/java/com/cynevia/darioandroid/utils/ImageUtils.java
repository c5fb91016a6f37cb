/*
 * Static helpers for images. They encode bitmaps to PNG or JPEG bytes, decode files downsampled to
 * a target size and resolve content URIs to file paths. They also load a food image through a use
 * case and report the outcome to a listener. Profile image paths are kept relative to the app
 * files directory, starting with /Dario. buildImagePath, addSystemAbsolutePathIfNeeded,
 * removeLocalPathOfFileIfNecessary and isPathLocal convert between that relative form and absolute
 * paths.
 */
package com.cynevia.darioandroid.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.Log;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.fragments.entry.carbs.IGetAndAddFoodItemsUseCase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.UUID;

import rx.functions.Action1;

//encapsulate logic about images, like obtaining bitmaps different ways
public final class ImageUtils {

    /**
     * Used both as the subfolder in buildImagePath and as the prefix isPathLocal tests for. A
     * stored relative path such as /Dario/abc.png therefore starts with it.
     */
    private static final String PROFILE_IMAGE_FOLDER = "/Dario";

    /**
     * Throwing here also stops instantiation through reflection.
     */
    private ImageUtils(){
        throw new AssertionError("ImageUtils - non-instantiable class");
    }

    public static InputStream convertBitmapToStream(Bitmap bitmap) {
        ByteArrayInputStream is= null;
        if(bitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 0 is ignored. A null bitmap yields a null
            // stream.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
            byte[] byteArray = stream.toByteArray();
            is = new ByteArrayInputStream(byteArray);
        }
        return is;
    }

    // decodes the file downsampled to roughly the requested size
    public static Bitmap decodeSampledBitmapFromResource(String imagePath, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // In this bounds-only pass decodeFile returns null and just fills outWidth and outHeight.
        BitmapFactory.decodeFile(imagePath, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imagePath, options);
    }

    /**
     * Example: a 4000x3000 image with a 1000x1000 request gives ratios round(3.0)=3 and
     * round(4.0)=4, so 3. A 1500-high image against 1000 rounds 1.5 up to 2. The decoder itself
     * rounds the sample size down to a power of two.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        // Stays 1, meaning no downsampling, when the image already fits within the request in both
        // dimensions.
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = Math.round((float) height / (float) reqHeight);
            final int halfWidth = Math.round((float) width / (float) reqWidth);
            // Choose the smallest ratio as inSampleSize (height and reqWidth) value
            // This ensures that the height and width will be
            // greater than or equal to the requested height and width.
            inSampleSize = halfHeight < halfWidth? halfHeight : halfWidth;
        }
        return inSampleSize;
    }

    /**
     * Reads the DATA column of the first row. If the query returns no cursor, no row or no DATA
     * column, the URI's own path is returned instead.
     */
    public static String getRealPathFromURI(Uri contentUri, Context context) {
        Log.d("getRealPathFromURI", contentUri.getPath());
        String[] proj = { MediaStore.Images.Media.DATA };
        // The query runs on the URI as passed, before the gallery3d authority rewrite below.
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        if(contentUri.toString().startsWith("content://com.android.gallery3d.provider")){
            contentUri = Uri.parse(contentUri.toString().replace("com.android.gallery3d","com.google.android.gallery3d"));
        }
        if (cursor == null) {
            Log.d("getRealPathFromURI", "cursor null " + contentUri.getPath());
            return contentUri.getPath();
        } else {
            try {
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (!cursor.moveToFirst() || column_index < 0) {
                    return contentUri.getPath();
                }
                Log.d("getRealPathFromURI", "cursor exists " + cursor.getString(column_index));
                return cursor.getString(column_index);
            } finally {
                cursor.close();
            }
        }
    }

    public static File getTempBitmapFile(Context context) {
        // Creates the folder only one level deep, named after the package, at the external storage
        // root. Every call returns the same image.tmp, so each use overwrites the previous file.
        File dir = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
        if (!dir.exists()) {
            dir.mkdir();
        }

        return new File(dir, "image.tmp");
    }

    public static void loadImageReference(String refName, IGetAndAddFoodItemsUseCase getAndAddFoodItemsUseCase, ImageReferenceLoadListener listener){
        // No scheduler is set here, so the actions run on whatever thread the use case's
        // observable delivers on.
        getAndAddFoodItemsUseCase.getImageOfFood(refName)
                .subscribe(
                        getBitmapSearchAction(listener),
                        getBitmapSearchThrowableAction(listener)
                );
    }

    @NonNull
    private static Action1<Throwable> getBitmapSearchThrowableAction(final ImageReferenceLoadListener listener) {
        // Unlike the success action, this error path calls onNonFound but not onAfterLoad.
        return new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                DarioUtils.logException("cant get image of food", throwable);
                listener.onNonFound();
            }
        };
    }

    @NonNull
    private static Action1<Bitmap> getBitmapSearchAction(final ImageReferenceLoadListener listener) {
        return new Action1<Bitmap>() {
            @Override
            public void call(Bitmap bitmap) {
                // A null or zero-byte bitmap counts as not found. onAfterLoad then runs after
                // either outcome.
                if(bitmap == null || bitmap.getByteCount() == 0){
                    listener.onNonFound();
                } else {
                    listener.onImageBitmapLoaded(bitmap);
                }
                listener.onAfterLoad();
            }
        };
    }

    /**
     * Both null is equal, and one null is not. sameAs returns false for a null argument and
     * otherwise compares size, config and pixels.
     */
    public static boolean areBitmapsEqual(Bitmap first, Bitmap second){
        return ((first == null && second == null)
            || (first != null && first.sameAs(second)));
    }

    //name - file name, without extension
    public static String buildImagePath(Context context, String imageName) {
        // For the name abc this gives the files directory followed by /Dario/abc.png.
        return context.getFilesDir().getPath() + PROFILE_IMAGE_FOLDER +"/" + imageName + ".png";

    }

    public static boolean isPathLocalButFileDoesNotExistsInDisk(String path) {
        return isPathLocal(path) && !isFileExistLocally(path);
    }

    public static boolean isFileExistLocally(final String path) {
        return FileUtils.fileExist(addSystemAbsolutePathIfNeeded(path));
    }

    /**
     * Plain concatenation: /Dario/abc.png becomes the files directory plus /Dario/abc.png, and a
     * path already under that directory is returned unchanged.
     */
    public static String addSystemAbsolutePathIfNeeded(final String path) {
        String prefixIfNeeded = Dario.getInstance().getApplicationContext().getFilesDir().getAbsolutePath();
        if (!path.startsWith(prefixIfNeeded)) {
            prefixIfNeeded = prefixIfNeeded + path;
        } else {
            prefixIfNeeded = path;
        }
        return prefixIfNeeded;
    }

    /**
     * Null or empty counts as local. Otherwise only paths in the relative /Dario form pass, so an
     * absolute path under the files directory does not.
     */
    public static boolean isPathLocal(String path) {
        if (path != null && !path.isEmpty()) {
            return path.startsWith(PROFILE_IMAGE_FOLDER);
        } else {
            return true;
        }
    }

    public static String generateRandomNameForPicture() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }

    /**
     * Returns null when the resource cannot be decoded as a bitmap image.
     */
    public static Bitmap drawableToBitmap(int drawableResId) {
        return BitmapFactory.decodeResource(Dario.getInstance().getResources(), drawableResId);
    }

    public static String removeLocalPathOfFileIfNecessary(String path) {
        // strips the app files directory prefix, if present
        final String prefix = Dario.getInstance().getApplicationContext().getFilesDir().getAbsolutePath();
        if(path.startsWith(prefix)){
            // The inverse of addSystemAbsolutePathIfNeeded: the files directory plus /Dario/x.png
            // becomes /Dario/x.png, which isPathLocal accepts.
            return path.substring(prefix.length());
        }else{
            return path;
        }
    }


    public static byte[] toByteArray(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Unlike convertBitmapToStream this encodes JPEG, which keeps no alpha channel.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }


    /**
     * On success exactly one of onImageBitmapLoaded and onNonFound is called, followed by
     * onAfterLoad.
     */
    public interface ImageReferenceLoadListener{
        void onImageBitmapLoaded(Bitmap bitmap);
        void onAfterLoad();
        void onNonFound();
    }
}
