package com.lorvivel.sync;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Responsible for handling resource copying.
 */
public final class ResourceCopier {

    /**
     * Copy raw resource file.
     *
     * @param context       the context of the application.
     * @param fileToSave    the file to save the the raw resource file.
     * @param resourceIdRaw the resource raw id.
     * @return true if the resource copied successfully otherwise false.
     */
    @SuppressWarnings("PMD.AssignmentInOperand")
    public static boolean copyRawResource(final Context context, final File fileToSave, final int resourceIdRaw) {
        // Copies byte by byte. Returns true only after every byte is written. Any exception gives
        // false and may leave a partial file, since the output file is created and truncated
        // first.
        FileOutputStream output = null;
        InputStream inputStream = context.getResources().openRawResource(resourceIdRaw);
        try {
            output = new FileOutputStream(fileToSave);
            int oneByte;
            // read returns -1 only at the end of the stream; other values are single bytes from 0
            // to 255.
            while ((oneByte = inputStream.read()) != -1) {
                output.write(oneByte);
            }
            // The finally block still closes the output. A failing close is logged, and true is
            // returned anyway.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }


}
