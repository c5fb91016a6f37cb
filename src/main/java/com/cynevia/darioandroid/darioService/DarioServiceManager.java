/*
 * Binds to DarioService and keeps a weak reference to its local IDarioService interface. The
 * reference is set when the connection delivers the binder and cleared on disconnect or unbind,
 * while mBound pairs each bindService with one unbindService.
 */
package com.cynevia.darioandroid.darioService;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import java.lang.ref.WeakReference;

public class DarioServiceManager {
    /**
     * Weak, so the manager does not keep the service object reachable; getDarioService returns
     * null until onServiceConnected has run.
     */
    private WeakReference<IDarioService> mDarioService = new WeakReference<>(null);
    private boolean mBound = false;

    private ServiceConnection mConnection = new ServiceConnection(){
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            Log.i("ServiceHandler", "Attached.");
            try {
                String name = binder.getInterfaceDescriptor();
                // Works only in-process, where the descriptor matches the one DarioService
                // attached and the service object itself comes back; a failing cast is printed and
                // leaves the reference unchanged.
                IInterface temp = binder.queryLocalInterface(name);
                mDarioService = new WeakReference<>((IDarioService) temp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mDarioService = new WeakReference<>(null);
        }
    };

    public IDarioService getDarioService() {
        return mDarioService.get();
    }

    public void start(Context context) {
        doBindService(context);
    }


    public void stop(Context context) {
        doUnbindService(context);
    }

    /**
     * Ignores the context; true only between onServiceConnected and the next disconnect or unbind.
     */
    public boolean isRunning(Context context) {
        return getDarioService() != null;
    }

    private void doBindService(Context context) {
        Intent video = new Intent(context, DarioService.class);
        context.bindService(video, mConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        // Set regardless of what bindService returns, so any stop after start attempts
        // unbindService.
        mBound = true;
    }

    private void doUnbindService(Context context) {
        // Skipped only when bindService was not called since the last unbind.
        if (mBound) {
            context.unbindService(mConnection);
            mBound = false;
            mDarioService = new WeakReference<>(null);
            Log.i("ServiceHandler", "Unbinding.");
        }
    }
}
