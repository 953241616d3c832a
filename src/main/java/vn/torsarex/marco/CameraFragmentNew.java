/*
 * Captures one photo through the CWAC camera fragment, shrinks it and uploads it as the user's
 * profile image. The MarcoCameraHost field mFile holds the shared state. The take and cancel
 * buttons clear it, the host sets it to the path it hands out, and Post either uploads that file
 * at once or sets requestPost so saveImage uploads it once written. A successful upload returns to
 * the home screen, and the progress dialog shown on Post is dismissed when the request finishes.
 */
package vn.torsarex.marco;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.commonsware.cwac.camera.CameraFragment;
import com.commonsware.cwac.camera.PictureTransaction;
import com.commonsware.cwac.camera.SimpleCameraHost;

import dmax.dialog.SpotsDialog;

import java.io.File;

import org.json.JSONObject;

import vn.torsarex.marco.helper.Util;
import vn.torsarex.marco.model.User;
import vn.torsarex.marco.services.BaseService;
import vn.torsarex.marco.services.ProfileService;

public class CameraFragmentNew extends CameraFragment implements BaseService.ResponseHandler {
    private MarcoCameraHost host;
    ImageButton btnTake;
    ImageButton btnPost;
    ImageButton btnCancel;
    ImageButton btnSwitch;
    private AlertDialog dialog;
    private ProfileService profileService;
    /**
     * Set when Post is pressed before a photo file is ready, so saveImage uploads right after
     * writing it. saveImage sets it back to false, so only that picture is posted.
     */
    public boolean requestPost = false;

    public static CameraFragmentNew newInstance() {
        return new CameraFragmentNew();
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        host = new MarcoCameraHost(getActivity());
        SimpleCameraHost.Builder builder = new SimpleCameraHost.Builder(host);
        // A full-bleed preview fills the view, and single-shot mode takes one picture per press,
        // which is why cancel calls restartPreview to resume the preview.
        setHost(builder.useFullBleedPreview(true).useSingleShotMode(true).build());
        dialog = new SpotsDialog(getActivity());
        profileService = new ProfileService(getActivity(), this);
    }

    /**
     * The upload triggered from saveImage is posted through runOnUiThread, so the service call
     * starts on the UI thread.
     */
    public class MarcoCameraHost extends SimpleCameraHost {
        public File mFile = null;
        public MarcoCameraHost(Context _ctxt) {
            super(_ctxt);
        }


        @Override
        public Camera.Parameters adjustPictureParameters(
                PictureTransaction xact, Camera.Parameters parameters) {
            // Continuous-picture focus is set for both capture and preview, so the focus mode does
            // not change between them.
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            return (parameters);
        }

        @Override
        public Camera.Parameters adjustPreviewParameters(Camera.Parameters parameters) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            return (parameters);
        }

        @Override
        public Camera.ShutterCallback getShutterCallback() {
            // Returning null means no shutter callback is used for the capture.
            return (null);
        }

        @Override
        public boolean useSingleShotMode() {
            return true;
        }

        @Override
        protected File getPhotoPath() {
            // The path the library writes to is kept in mFile, so saveImage and a later Post know
            // which file to work on.
            mFile = super.getPhotoPath();
            return mFile;
        }

        @Override
        public void saveImage(PictureTransaction xact, byte[] image) {
            // The superclass writes the full JPEG to mFile first. The file is then decoded with
            // sampling toward 300 by 400, written back over the same file, and the bitmap is
            // recycled. The gc calls around this step aim to free memory.
            super.saveImage(xact, image);
            System.gc();

            Bitmap myBitmap = Util.decodeSampledBitmapFromFile(mFile.getAbsolutePath(), 300, 400, false);
            Util.saveImage(mFile, myBitmap);
            myBitmap.recycle();

            System.gc();

            // requestPost is cleared before posting, so one Post press uploads at most one
            // picture.
            if (requestPost) {
                requestPost = false;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        post(mFile);
                    }
                });
            }
        }

        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public void onAutoFocus(boolean success, Camera camera) {
            super.onAutoFocus(success, camera);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View cameraView = super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        ViewGroup previewContainer = view.findViewById(R.id.camera);
        previewContainer.addView(cameraView);

        btnTake = view.findViewById(R.id.btn_take);
        btnPost = view.findViewById(R.id.btn_post);
        btnCancel = view.findViewById(R.id.btn_cancel);
        btnSwitch = view.findViewById(R.id.btn_switch_camera);

        btnPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPostClicked(v);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClicked(v);
            }
        });
        btnTake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTakeClicked(v);
            }
        });
        btnSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSwitchCamera(v);
            }
        });

        // Each new view starts with no picture, so a Post before the first capture waits for one
        // through requestPost.
        host.mFile = null;

        return view;
    }

    public void onSwitchCamera(View view) {
        ((HomeActivity) getActivity()).switchCamera(true);
    }

    public void onTakeClicked(View view) {
        // The press does nothing when autofocus is unavailable. mFile is cleared before capture,
        // so a Post during the capture is deferred instead of uploading an older file.
        if (isAutoFocusAvailable()) {
            host.mFile = null;
            takePicture(false, true);
        }
    }

    public void onCancelClicked(View view) {
        // Clearing mFile makes the next Post wait for a new capture.
        host.mFile = null;
        restartPreview();
    }

    public void onPostClicked(View view) {
        // The dialog is shown only if not already visible. onFinish dismisses it when the upload
        // request ends.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }

        // With no file yet, Post is deferred: saveImage sees requestPost and calls post once the
        // shrunk file is written.
        if (host.mFile == null) {
            requestPost = true;
        } else {
            profileService.updateImage(User.get(getActivity()), host.mFile);
        }
    }

    /**
     * Any success sends the app back to the home screen through the hosting activity, which this
     * cast requires to be a HomeActivity.
     */
    @Override
    public void onSuccess(BaseService service, JSONObject result) {
        ((HomeActivity) getActivity()).onHomeClicked(null);
    }

    @Override
    public void onFail(BaseService service, JSONObject result) {

    }

    /**
     * Nothing is shown when a request starts, because onPostClicked has already opened the dialog.
     */
    @Override
    public void onStart(BaseService service) {

    }

    @Override
    public void onFinish(BaseService service) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void post(File file) {
        profileService.updateImage(User.get(getActivity()), file);
    }
}
