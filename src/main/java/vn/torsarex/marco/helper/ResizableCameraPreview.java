/*
 * Lets the caller pick one of the camera's supported preview sizes by index and cap the view's
 * size, then re-measures through CameraPreview.onMeasure.
 */
package vn.torsarex.marco.helper;

import android.app.Activity;
import android.hardware.Camera;

import java.util.List;

/**
 * A camera preview whose size is chosen among the camera's preview sizes.
 */
public class ResizableCameraPreview extends CameraPreview {

    public ResizableCameraPreview(Activity activity, int cameraId, LayoutMode mode, boolean portrait) {
        super(activity, cameraId, mode, portrait);
    }

    /**
     * Uses the camera's preview size at index and fits the view in width by height; a side of 0
     * leaves that side to the parent.
     */
    public void setPreviewSize(int index, int width, int height) {
        Camera.Parameters parameters = mCamera.getParameters();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        // An index past the end keeps the current preview size but still applies the new width and
        // height limits. mCamera must not yet be released.
        if (sizes != null && index < sizes.size()) {
            mPreviewSize = sizes.get(index);
            parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
            mCamera.setParameters(parameters);
        }
        mMaxWidth = width;
        mMaxHeight = height;
        requestLayout();
    }
}
