/*
 * Takes a profile photo with the front camera through a ResizableCameraPreview and stores it as a
 * timestamped JPEG in the public pictures directory. It then shrinks the photo and uploads it with
 * ProfileService. The preview is built in onResume and torn down in onPause. isTaking blocks a
 * second capture until Cancel rebuilds the preview. mFile is cleared on each take and set once
 * onPictureTaken has written the file. Post uploads mFile at once or sets requestPost so
 * onPictureTaken uploads after saving. Success returns home, and the dialog shown on Post closes
 * when the request finishes.
 */
package vn.torsarex.marco;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import vn.torsarex.marco.helper.CameraPreview;
import vn.torsarex.marco.helper.ResizableCameraPreview;
import vn.torsarex.marco.helper.Util;
import vn.torsarex.marco.model.User;
import vn.torsarex.marco.services.BaseService;
import vn.torsarex.marco.services.ProfileService;

public class FrontCameraFragment extends BaseFragment implements BaseService.ResponseHandler, Camera.PictureCallback {
    /**
     * This is the camera createCameraPreview opens. The switch button hands over to HomeActivity
     * instead of changing this value.
     */
    private int mCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private RelativeLayout mLayout;
    private ResizableCameraPreview mPreview;
    private File mFile;

    ImageButton btnTake;
    ImageButton btnPost;
    ImageButton btnCancel;
    ImageButton btnSwitch;
    private AlertDialog dialog;
    private ProfileService profileService;
    /**
     * True from a take until Cancel. While it is set, further take presses do nothing, and Cancel
     * does nothing while it is false.
     */
    private boolean isTaking = false;
    /**
     * Set when Post is pressed before a photo is saved. onPictureTaken sets it back to false, so
     * only the next capture is posted.
     */
    public boolean requestPost = false;

    public static FrontCameraFragment newInstance() {
        return new FrontCameraFragment();
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        dialog = new SpotsDialog(getActivity());
        profileService = new ProfileService(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_front_camera, container, false);

        btnTake = view.findViewById(R.id.btn_take);
        btnPost = view.findViewById(R.id.btn_post);
        btnCancel = view.findViewById(R.id.btn_cancel);
        btnSwitch = view.findViewById(R.id.btn_switch_camera);
        mLayout = view.findViewById(R.id.camera);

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

        return view;
    }

    public void onSwitchCamera(View view) {
        ((HomeActivity) getActivity()).switchCamera(false);
    }

    public void onTakeClicked(View view) {
        if (!isTaking) {
            isTaking = true;
            mFile = null;
            // mFile is cleared before capture, so a Post during the capture waits for this picture
            // through requestPost. This fragment is passed as the JPEG callback, so onPictureTaken
            // receives the data.
            mPreview.getCamera().takePicture(null, null, this);
        }
    }

    public void onCancelClicked(View view) {
        if (isTaking) {
            // The preview is removed and rebuilt through createCameraPreview, the same path
            // onResume uses, so a fresh preview is ready for another shot.
            isTaking = false;
            mLayout.removeView(mPreview);
            mPreview = null;
            createCameraPreview();
        }
    }

    public void onPostClicked(View view) {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }

        // Post before the file is written only sets requestPost. onPictureTaken then uploads once
        // the file is saved and shrunk.
        if (mFile == null) {
            requestPost = true;
        } else {
            profileService.updateImage(User.get(getActivity()), mFile);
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

    @Override
    public void onStart(BaseService service) {

    }

    @Override
    public void onFinish(BaseService service) {
        // Dismissing here closes the dialog that onPostClicked opened once the request has
        // finished.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void post(File file) {
        profileService.updateImage(User.get(getActivity()), file);
    }

    private void createCameraPreview() {
        mPreview = new ResizableCameraPreview(getActivity(), mCameraId, CameraPreview.LayoutMode.FitToParent, false);
        RelativeLayout.LayoutParams previewLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Index 0 places the preview first among the layout's children, so it draws beneath the
        // buttons. It is then sized to the layout's current drawing rectangle.
        mLayout.addView(mPreview, 0, previewLayoutParams);
        Rect rect = new Rect();
        mLayout.getDrawingRect(rect);
        mPreview.setPreviewSize(0, rect.width(), rect.height());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause, so the preview exists only while the fragment is resumed.
        createCameraPreview();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The preview is stopped, removed and dropped, and onResume builds a new one.
        mPreview.stop();
        mLayout.removeView(mPreview);
        mPreview = null;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // The preview stops as soon as the picture data arrives. It stays stopped until Cancel or
        // the next resume rebuilds it.
        mPreview.stop();
        File pictureFileDir = getDir();
        // The directory is created on demand. If it is missing and cannot be created, a toast is
        // shown and nothing is saved or posted.
        if (!pictureFileDir.exists() && !pictureFileDir.mkdirs()) {
            Log.d("FrontCam", "Can't create directory to save image.");
            Toast.makeText(getActivity(), "Can't create directory to save image.",
                    Toast.LENGTH_LONG).show();
        } else {
            // The name uses local time to the second. A shot at 14:05:09 gets "Picture_", then the
            // date digits, then 140509 and ".jpg".
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String date = dateFormat.format(new Date());
            String photoFile = "Picture_" + date + ".jpg";

            String filename = pictureFileDir.getPath() + File.separator + photoFile;

            mFile = new File(filename);
            // try-with-resources closes the stream whether or not the write succeeds.
            try (FileOutputStream fos = new FileOutputStream(mFile)) {
                fos.write(data);
                Toast.makeText(getActivity(), "New Image saved:" + photoFile,
                        Toast.LENGTH_LONG).show();
            } catch (Exception error) {
                Log.d("FrontCam", "File" + filename + "not saved: "
                        + error.getMessage());
                Toast.makeText(getActivity(), "Image could not be saved.",
                        Toast.LENGTH_LONG).show();
                // There is no photo to shrink or post, and a pending post keeps waiting.
                mFile = null;
                return;
            }

            System.gc();

            // The full JPEG is decoded with sampling toward 300 by 400, written back over the same
            // file, and the bitmap is recycled. The gc calls around this step aim to free memory.
            Bitmap myBitmap = Util.decodeSampledBitmapFromFile(mFile.getAbsolutePath(), 300, 400, true);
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
    }

    private File getDir() {
        // Photos go into the "CameraAPIDemo" subfolder of the shared external Pictures directory.
        File sdDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return new File(sdDir, "CameraAPIDemo");
    }
}
