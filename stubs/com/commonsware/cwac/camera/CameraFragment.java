// Stand-in for CWAC-Camera (com.commonsware.cwac.camera), which no registry serves: a small
// working replacement over android.hardware.Camera with the members this app uses.
package com.commonsware.cwac.camera;

import android.app.Fragment;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.List;

/**
 * Shows the rear camera's preview while resumed and takes pictures for its host.
 */
public class CameraFragment extends Fragment {
    private SimpleCameraHost host;
    private Camera camera;
    private SurfaceHolder holder;

    public void setHost(SimpleCameraHost host) {
        this.host = host;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SurfaceView preview = new SurfaceView(getActivity());
        preview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                holder = surfaceHolder;
                showPreview();
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                holder = null;
            }
        });
        return preview;
    }

    @Override
    public void onResume() {
        super.onResume();
        camera = Camera.open();
        camera.setParameters(host.adjustPreviewParameters(camera.getParameters()));
        showPreview();
        // Frames flow once a surface is there.
        camera.startPreview();
    }

    @Override
    public void onPause() {
        camera.stopPreview();
        camera.release();
        camera = null;
        super.onPause();
    }

    private void showPreview() {
        if (camera != null && holder != null) {
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                Log.e("CameraFragment", "Can't show the preview", e);
            }
        }
    }

    /**
     * True when the open camera can focus by itself.
     */
    public boolean isAutoFocusAvailable() {
        if (camera == null) {
            return false;
        }
        List<String> modes = camera.getParameters().getSupportedFocusModes();
        return modes != null && (modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)
                || modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE));
    }

    /**
     * Takes a picture; with needByteArray the host's saveImage gets its JPEG on a background
     * thread (a bitmap is not served here). In single-shot mode the preview stays stopped until
     * restartPreview.
     */
    public void takePicture(boolean needBitmap, boolean needByteArray) {
        final PictureTransaction xact = new PictureTransaction(needByteArray);
        camera.setParameters(host.adjustPictureParameters(xact, camera.getParameters()));
        camera.takePicture(host.getShutterCallback(), null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(final byte[] data, Camera taken) {
                if (xact.needByteArray) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            host.saveImage(xact, data);
                        }
                    }).start();
                }
                if (!host.useSingleShotMode()) {
                    taken.startPreview();
                }
            }
        });
    }

    public void restartPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }
}
