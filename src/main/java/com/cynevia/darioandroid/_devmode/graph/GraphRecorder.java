/*
 * Collects audio frames in memory while recording and, on stop, writes them one sample per text
 * line to a temp file in the external cache, then offers that file through a share chooser.
 * start() subscribes to the supplier's stream and appends each frame to a list. stop() snapshots
 * and clears that list, unsubscribes, and hands the snapshot to a background thread. That thread
 * writes the file and then fires the send intent. The Context is held weakly, so the chooser is
 * skipped if that Context has been collected.
 */
package com.cynevia.darioandroid._devmode.graph;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.MessageUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

class GraphRecorder {
    /**
     * Holds frame arrays by reference in arrival order; it is cleared at each start and at each
     * stop.
     */
    private final List<short[]> audioBuffer = new ArrayList<>();
    private final AudioBufferSupplier audioBufferSupplier;
    private Subscription subscription;
    private final WeakReference<Context> contextWeakRef;

    GraphRecorder(AudioBufferSupplier audioBufferSupplier, Context context) {
        this.audioBufferSupplier = audioBufferSupplier;
        this.contextWeakRef = new WeakReference<>(context);
    }

    /**
     * Acts only while a subscription is live, so a second stop, or a stop without a start, writes
     * nothing. The list is copied before clearing because the writer thread reads it later.
     */
    void stop() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            writeToTempFileAndEmail(new ArrayList<>(audioBuffer));
            audioBuffer.clear();
            subscription.unsubscribe();
        }
    }

    /**
     * Ignored while already subscribed, so a repeated start keeps the current recording instead of
     * discarding it.
     */
    void start() {
        if (subscription == null || subscription.isUnsubscribed()) {
            audioBuffer.clear();
            subscription = audioBufferSupplier.giveMeAudioBuffers()
                    .subscribe(new Action1<short[]>() {
                        @Override
                        public void call(short[] shorts) {
                            audioBuffer.add(shorts);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            DarioUtils.logException("exception in giveMeAudioBuffers from audioBufferSupplier : ", throwable.getCause());
                        }
                    });
        }
    }

    /**
     * Runs on a new thread, not the caller's. The name prefix embeds brand, model and current
     * epoch milliseconds, and createTempFile appends its own unique part before the .txt suffix.
     */
    private void writeToTempFileAndEmail(final List<short[]> audioBufferRef) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder fileNameBuilder = new StringBuilder("audioBuffer_");
                    fileNameBuilder.append("Brand: ").append(Build.BRAND);
                    fileNameBuilder.append("_Model:").append(Build.MODEL);
                    fileNameBuilder.append("_Date:").append(new Date().getTime());
                    File tempFile = File.createTempFile(fileNameBuilder.toString(), ".txt", Dario.getInstance().getExternalCacheDir());
                    // The file is removed when the JVM exits, after it has been handed to the
                    // chooser.
                    tempFile.deleteOnExit();
                    BufferedWriter out = new BufferedWriter(new FileWriter(tempFile));
                    // Each short becomes its own decimal line and frame boundaries are not marked,
                    // so two frames of 3 samples give 6 lines.
                    for (short[] buffer : audioBufferRef) {
                        for (short s : buffer) {
                            out.write(String.valueOf(s));
                            out.newLine();
                        }
                    }
                    out.close();
                    emailFile(tempFile);
                } catch (IOException e) {
                    // On any write error the exception is logged and no email intent is fired.
                    DarioUtils.logException("exception in writeToTempFileAndEmail: ", e.getCause());
                }
            }
        }).start();
    }

    private void emailFile(File file) {
        DarioUtils.log("emailing");
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, "Sending you the audio signal from mobile brand: " + Build.BRAND+" of model: "+Build.MODEL);
        i.putExtra(Intent.EXTRA_STREAM, MessageUtils.fromFile(Dario.getInstance().getApplicationContext(), file));
        // If the Context is gone, the intent is built but never launched. NEW_TASK is added
        // because the stored Context is not required to be an Activity.
        if (contextWeakRef.get() != null)
            contextWeakRef.get().startActivity(Intent.createChooser(i, "Send mail...").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
