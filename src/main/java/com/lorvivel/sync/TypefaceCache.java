/*
 * Loads the SDK's bundled fonts once per process. The constructor maps each raw resource id to a
 * `FontEntry` and starts a background task. For each entry the task uses a copy in the app's files
 * directory, copying the raw resource there first if needed, and fills in the `Typeface`. Until
 * the task finishes, every `typeface` field is null.
 */
package com.lorvivel.sync;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;

import com.lorvivel.standalonesdk.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class TypefaceCache {
    private static TypefaceCache instance;
    private final String aileronLightFile = "lorvivel_sdk_aileron_light.otf";
    private final String aileronThinFile = "lorvivel_sdk_aileron_thin.otf";
    /**
     * Keyed by raw resource id; the id also tells `loadFonts` which resource to copy.
     */
    public HashMap<Integer, FontEntry> fontEntries;
    private final String robotoLightFile = "lorvivel_sdk_roboto_light.ttf";
    private final String robotoMediumFile = "lorvivel_sdk_roboto_medium.ttf";
    private final String robotoRegularFile = "lorvivel_sdk_roboto_regular.ttf";

    private TypefaceCache(Context ctx) {
        this.fontEntries = new HashMap<>();
        this.fontEntries.put(Integer.valueOf(R.raw.lorvivel_sdk_aileron_light), new FontEntry(ctx, "lorvivel_sdk_aileron_light.otf"));
        this.fontEntries.put(Integer.valueOf(R.raw.lorvivel_sdk_aileron_thin), new FontEntry(ctx, "lorvivel_sdk_aileron_thin.otf"));
        this.fontEntries.put(Integer.valueOf(R.raw.lorvivel_sdk_roboto_light), new FontEntry(ctx, "lorvivel_sdk_roboto_light.ttf"));
        this.fontEntries.put(Integer.valueOf(R.raw.lorvivel_sdk_roboto_medium), new FontEntry(ctx, "lorvivel_sdk_roboto_medium.ttf"));
        this.fontEntries.put(Integer.valueOf(R.raw.lorvivel_sdk_roboto_regular), new FontEntry(ctx, "lorvivel_sdk_roboto_regular.ttf"));
        // Runs asynchronously, so `getInstance` returns before any font is loaded.
        new FontLoadTask((byte) 0).execute(new Void[0]);
    }

    public static TypefaceCache getInstance(Context ctx) {
        if (instance == null) {
            instance = new TypefaceCache(ctx);
        }
        return instance;
    }

    public final Typeface getRegularTypeface() {
        // Null until the loader has finished this entry, or if loading it failed.
        return this.fontEntries.get(Integer.valueOf(R.raw.lorvivel_sdk_roboto_regular)).typeface;
    }

    public final class FontEntry {
        public Context context;
        public String fileName;
        public Typeface typeface;

        public FontEntry(Context ctx, String file) {
            this.context = ctx;
            this.fileName = file;
            this.typeface = null;
        }

        @Override
        public final boolean equals(Object obj) {
            if (!(obj instanceof FontEntry)) {
                return false;
            }
            return TypefaceCache.this.fontEntries.equals(((FontEntry) obj).fileName);
        }
    }

    final class FontLoadTask extends AsyncTask {
        private FontLoadTask() {
        }

        FontLoadTask(byte b) {
            this();
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return loadFonts();
        }

        @Override
        protected final void onPostExecute(Object result) {
        }

        private Void loadFonts() {
            // Names the worker thread after the task class, so it can be told apart in thread
            // dumps.
            Thread.currentThread().setName(getClass().getSimpleName());
            for (Map.Entry<Integer, FontEntry> entry : TypefaceCache.this.fontEntries.entrySet()) {
                Integer num = entry.getKey();
                FontEntry f = entry.getValue();
                File fontFile = null;
                // use the font from the app's files directory, copying it from the raw resource if missing
                File localFile = new File(f.context.getFilesDir().getAbsolutePath() + "/" + f.fileName);
                // Copies only when the file is missing. A failed copy leaves `fontFile` null, and
                // that entry's typeface stays null.
                if (localFile.exists() || ResourceCopier.copyRawResource(f.context, localFile, num.intValue())) {
                    fontFile = localFile;
                }
                if (fontFile != null) {
                    try {
                        // An unreadable file is logged and skipped; the other fonts still load.
                        f.typeface = Typeface.createFromFile(fontFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }
    }
}
