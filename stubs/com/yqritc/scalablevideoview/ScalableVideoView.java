// Stand-in for the scalable video view library: not served here. A TextureView that owns a
// MediaPlayer, plays a raw resource on the view's surface and scales it by its ScalableType.
package com.yqritc.scalablevideoview;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

public class ScalableVideoView extends TextureView implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnVideoSizeChangedListener {
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private ScalableType scalableType = ScalableType.NONE;
    private Surface surface;

    public ScalableVideoView(Context context) {
        this(context, null);
    }

    /**
     * Unlike the library, which reads a scale type from the view's XML attributes and offers many
     * more types, this stub ignores the attributes for scaling, so the type stays NONE until
     * setScalableType is called.
     */
    public ScalableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
        setOpaque(false);
        mediaPlayer.setOnVideoSizeChangedListener(this);
    }

    public void setRawData(int resId) throws IOException {
        AssetFileDescriptor afd = getResources().openRawResourceFd(resId);
        mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        afd.close();
    }

    public void setScalableType(ScalableType scalableType) {
        this.scalableType = scalableType;
        scaleVideo();
    }

    public void prepareAsync(MediaPlayer.OnPreparedListener listener) {
        mediaPlayer.setOnPreparedListener(listener);
        mediaPlayer.prepareAsync();
    }

    public void start() {
        mediaPlayer.start();
    }

    private void scaleVideo() {
        int videoWidth = mediaPlayer.getVideoWidth(), videoHeight = mediaPlayer.getVideoHeight();
        if (videoWidth == 0 || videoHeight == 0 || getWidth() == 0 || getHeight() == 0)
            return;

        Matrix matrix = new Matrix();
        if (scalableType == ScalableType.CENTER_CROP) {
            // The texture is drawn stretched over the view: undo the stretch, then cover the view
            float scale = Math.max((float) getWidth() / videoWidth, (float) getHeight() / videoHeight);
            matrix.setScale(videoWidth * scale / getWidth(), videoHeight * scale / getHeight(),
                    getWidth() / 2f, getHeight() / 2f);
        }
        setTransform(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scaleVideo();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        scaleVideo();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        mediaPlayer.setSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        mediaPlayer.setSurface(null);
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mediaPlayer.release();
    }
}
