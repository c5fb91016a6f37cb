/*
 * Stand-in for the camera and for the engine that recognises the digits on a meter's display;
 * neither can be had here. The "camera" films a display whose text is set with pointAt, drawing
 * it into each frame, and the "engine" reads that text back. With nothing pointed at, frames are
 * blank and nothing is read.
 */
package com.belnovel.mobile.ocr;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;

public class OCREngine {

    public interface FrameListener {
        void onFrame(Bitmap frame, String text);
    }

    private static final long FRAME_INTERVAL_MS = 200;
    private static volatile String display;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private FrameListener listener;

    /** Points the camera at a display showing text; null points it at nothing. */
    public static void pointAt(String text) {
        display = text;
    }

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            String text = display;
            Bitmap bitmap = Bitmap.createBitmap(320, 160, Bitmap.Config.ARGB_8888);
            new Canvas(bitmap).drawColor(Color.DKGRAY);
            if (text != null) {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.WHITE);
                paint.setTextSize(96);
                new Canvas(bitmap).drawText(text, 24, 120, paint);
            }
            handler.postDelayed(this, FRAME_INTERVAL_MS);
            listener.onFrame(bitmap, text);
        }
    };

    void start(FrameListener listener) {
        this.listener = listener;
        handler.removeCallbacks(frame);
        handler.postDelayed(frame, FRAME_INTERVAL_MS);
    }

    void stop() {
        handler.removeCallbacks(frame);
    }
}
