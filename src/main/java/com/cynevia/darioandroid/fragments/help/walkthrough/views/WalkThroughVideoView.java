package com.cynevia.darioandroid.fragments.help.walkthrough.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.IOException;

public class WalkThroughVideoView extends FrameLayout implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnVideoSizeChangedListener {

    private static final String TAG = WalkThroughVideoView.class.getCanonicalName();
    private static final int START_OFFSET = 250;
    private int vWidth;
    private int vHeight;
    boolean resized = false;
    private Uri mMediaUri;
    private MediaPlayer mMediaPlayer;
    private Surface mSurface;
    private boolean mIsSurfaceReady;
    private boolean mShouldPlayWhenSurfaceIsReady;
    private OnCompletionListener mOnCompletionListener;
    private int mIndex;
    private Drawable mFirstFrame;
    private View mFirstSlideView;

    public WalkThroughVideoView(Context context, Uri mediaUri, int index) {
        super(context);
        mMediaUri = mediaUri;
        mIndex = index;
    }

    @SuppressWarnings("deprecation")
    public Drawable getVideoFrame() {
        try {
            if (mFirstFrame == null) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(getContext(), mMediaUri);
                Bitmap audioBitmap = retriever.getFrameAtTime(0);
                if (audioBitmap != null) {
                    vWidth = audioBitmap.getWidth();
                    vHeight = audioBitmap.getHeight();
                }
                mFirstFrame = new BitmapDrawable(getResources(), audioBitmap);
                retriever.release();
            }
            return mFirstFrame;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (vWidth != 0 && vHeight != 0) {
            resize(vWidth, vHeight);
        }
    }

    private void log(String message) {
        Log.d(TAG, mIndex + " : " + message);
    }

    private void hideFirstFrame() {

        postDelayed(new Runnable() {
            @Override
            public void run() {
                mFirstSlideView.setVisibility(INVISIBLE);
            }
        }, START_OFFSET);
    }

    private void initLayout() {
        TextureView videoHolder = new TextureView(getContext());
        addView(videoHolder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        videoHolder.setSurfaceTextureListener(this);

        mFirstSlideView = new View(getContext());
        mFirstSlideView.setBackgroundDrawable(getVideoFrame());
        addView(mFirstSlideView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void initMediaPlayer(SurfaceTexture surface) {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        if (mSurface != null) {
            mSurface.release();
        }
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(this);
        mSurface = new Surface(surface);
        mMediaPlayer.setSurface(mSurface);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnVideoSizeChangedListener(this);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        log("onSurfaceTextureAvailable");
        initMediaPlayer(surface);
        mIsSurfaceReady = true;
        if (mShouldPlayWhenSurfaceIsReady) {
            start(mOnCompletionListener);
            mShouldPlayWhenSurfaceIsReady = false;
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        log("onSurfaceTextureDestroyed");
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mOnCompletionListener != null) {
            log("onCompletion");
            mOnCompletionListener.onCompletion(mp);
        }
    }

    public void start(OnCompletionListener stopListener) {
        mOnCompletionListener = stopListener;
        if (mIsSurfaceReady) {
            try {
                mMediaPlayer.setDataSource(getContext(), mMediaUri);
            } catch (IOException e) {
                log("setDataSource " + e.getMessage());
                e.printStackTrace();
            } catch (IllegalStateException ex) {
                log("IllegalStateException " + ex.getMessage());
                return;
            }
            try {
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mMediaPlayer.start();
                        hideFirstFrame();
                    }
                });
                mMediaPlayer.prepare();
            } catch (Exception ex) {
                log("prepare " + ex.getMessage());
                ex.printStackTrace();
            }
        } else {
            mShouldPlayWhenSurfaceIsReady = true;
        }
    }

    public void stop(final MediaPlayerReadinessListener mediaPlayerReadinessListener) {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.seekTo(0);
            mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    mMediaPlayer.reset();
                    mediaPlayerReadinessListener.onMediaPlayerIsReady();
                }
            });
        } else {
            if (mMediaPlayer != null) {
                mMediaPlayer.reset();
            }
            mediaPlayerReadinessListener.onMediaPlayerIsReady();
        }
        mOnCompletionListener = null;
    }

    public void clear() {
        mOnCompletionListener = null;
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
        }
        mIsSurfaceReady = false;
        removeAllViews();
    }

    public void init() {
        initLayout();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        resize(width, height);
    }

    private void resize(int videoWidth, int videoHeight) {
        if (resized) return;
        float xScale = (float) videoWidth / (float) (this.getMeasuredWidth());
        float yScale = (float) videoHeight / (float) (this.getMeasuredHeight());


        float minScale = Math.max(xScale, yScale);

        int newWidth = (int) (((float) videoWidth) / minScale);
        int newHeight = (int) (((float) videoHeight) / minScale);

        ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
        lp.width = newWidth;
        lp.height = newHeight;

        lp.topMargin = 0;
        lp.leftMargin = (((ViewGroup) getParent()).getMeasuredWidth() - newWidth) / 2;

        getParent().requestLayout();
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public interface MediaPlayerReadinessListener {
        void onMediaPlayerIsReady();
    }

}
