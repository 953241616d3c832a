/*
 * A SurfaceView that opens the given camera in its constructor and starts the preview once its
 * surface is created. surfaceDestroyed calls stop, which releases the camera and sets mCamera to
 * null. onMeasure scales the camera's preview size to fit the room available, swapping width and
 * height when mPortrait is set. Subclasses may change mPreviewSize and the mMaxWidth and
 * mMaxHeight limits, then request a layout.
 */
package vn.torsarex.marco.helper;

import android.app.Activity;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows one camera's preview. The camera is opened here and runs while the surface exists; stop
 * releases it.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * How the preview fills its parent; onMeasure does the one mode there is.
     */
    public enum LayoutMode {
        /**
         * As large as the parent allows, keeping the preview's shape.
         */
        FitToParent
    }

    protected Camera mCamera;
    protected Camera.Size mPreviewSize;
    /**
     * The preview is shown a quarter turn round, for a portrait screen.
     */
    protected final boolean mPortrait;
    /**
     * Size limits in pixels; 0 lets the parent's measure spec decide that side.
     */
    protected int mMaxWidth;
    protected int mMaxHeight;

    public CameraPreview(Activity activity, int cameraId, LayoutMode mode, boolean portrait) {
        super(activity);
        mPortrait = portrait;
        mCamera = Camera.open(cameraId);
        if (portrait) {
            // This rotates only what is shown; pictures the camera takes keep the sensor's
            // orientation.
            mCamera.setDisplayOrientation(90);
        }
        mPreviewSize = mCamera.getParameters().getPreviewSize();
        getHolder().addCallback(this);
    }

    public Camera getCamera() {
        return mCamera;
    }

    /**
     * Stops the preview and releases the camera; a second call does nothing.
     */
    public void stop() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = mMaxWidth > 0 ? mMaxWidth : MeasureSpec.getSize(widthMeasureSpec);
        int height = mMaxHeight > 0 ? mMaxHeight : MeasureSpec.getSize(heightMeasureSpec);
        // In portrait the rotated preview's sides swap, so a 640x480 preview counts as 480 wide
        // and 640 high. Fitted into 1080x1920, that gives min(2.25, 3) = 2.25, so the view is
        // 1080x1440.
        int previewWidth = mPortrait ? mPreviewSize.height : mPreviewSize.width;
        int previewHeight = mPortrait ? mPreviewSize.width : mPreviewSize.height;
        float scale = Math.min((float) width / previewWidth, (float) height / previewHeight);
        setMeasuredDimension(Math.round(previewWidth * scale), Math.round(previewHeight * scale));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            // On failure the error is only logged, and the view stays without a preview.
            Log.e("CameraPreview", "Can't show the preview", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // After this, getCamera returns null.
        stop();
    }
}
