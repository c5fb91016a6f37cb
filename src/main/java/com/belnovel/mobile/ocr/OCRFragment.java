package com.belnovel.mobile.ocr;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Shows the camera's frames and hands each to the engine and what it read to the controller,
 * while the fragment is resumed.
 */
public class OCRFragment extends Fragment implements OCREngine.FrameListener {

    private BelnovelOCRController controller;
    private ImageView preview;
    private final OCREngine engine = new OCREngine();

    void setController(BelnovelOCRController controller) {
        this.controller = controller;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preview = new ImageView(inflater.getContext());
        preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return preview;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (controller != null) {
            engine.start(this);
        }
    }

    @Override
    public void onPause() {
        engine.stop();
        super.onPause();
    }

    @Override
    public void onFrame(Bitmap frame, String text) {
        preview.setImageBitmap(frame);
        if (controller.onFrameRead(frame, text)) {
            engine.stop();
        }
    }
}
