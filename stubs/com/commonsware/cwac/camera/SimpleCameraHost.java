// Stand-in for CWAC-Camera (com.commonsware.cwac.camera), which no registry serves: a small
// working replacement over android.hardware.Camera with the members this app uses.
package com.commonsware.cwac.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * What a CameraFragment asks of its app: parameters, where and how a picture is saved.
 */
public class SimpleCameraHost implements Camera.AutoFocusCallback {
    private final Context context;
    private boolean singleShot;

    public SimpleCameraHost(Context context) {
        this.context = context;
    }

    public Camera.Parameters adjustPictureParameters(PictureTransaction xact, Camera.Parameters parameters) {
        return parameters;
    }

    public Camera.Parameters adjustPreviewParameters(Camera.Parameters parameters) {
        return parameters;
    }

    public Camera.ShutterCallback getShutterCallback() {
        return null;
    }

    /**
     * True: the preview stays stopped after a picture until restartPreview.
     */
    public boolean useSingleShotMode() {
        return singleShot;
    }

    /**
     * A new file in the app's Pictures folder.
     */
    protected File getPhotoPath() {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return new File(dir, "Photo_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * Writes the JPEG to getPhotoPath(). Called off the main thread.
     */
    public void saveImage(PictureTransaction xact, byte[] image) {
        try {
            FileOutputStream out = new FileOutputStream(getPhotoPath());
            out.write(image);
            out.close();
        } catch (IOException e) {
            Log.e("SimpleCameraHost", "Can't save the picture", e);
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
    }

    public static class Builder {
        private final SimpleCameraHost host;

        public Builder(SimpleCameraHost host) {
            this.host = host;
        }

        /**
         * The preview here always fills the fragment.
         */
        public Builder useFullBleedPreview(boolean fullBleed) {
            return this;
        }

        public Builder useSingleShotMode(boolean singleShot) {
            host.singleShot = singleShot;
            return this;
        }

        public SimpleCameraHost build() {
            return host;
        }
    }
}
