/*
 * Drives the add tab's camera screens and checks which picture, if any, the server receives as the
 * user's profile photo. openAddTab runs before each test. It pauses frames, gives both cameras
 * focus modes, stores a registered user and opens the add tab. JpegCamera answers each shutter
 * press with a 1280 by 960 JPEG, delivered later on the main looper. uploadedTop waits for the
 * server to hold the photo and reduces its top pixel to red, blue or the colour as read, so a test
 * can tell which camera's picture was sent.
 */
package vn.torsarex.marco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import vn.torsarex.marco.model.User;

/**
 * A photo taken with the rear or the front camera becomes the profile photo.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraTest.JpegCamera.class)
public class CameraTest extends AppTest {
    private HomeActivity activity;

    /**
     * Robolectric's camera, whose pictures carry a landscape JPEG as a device's would.
     */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * The real Camera this shadow belongs to, handed to the callback as a device hands over
         * its own camera.
         */
        @RealObject
        private Camera camera;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                final Camera.PictureCallback jpeg) {
            // Posting makes the picture arrive after takePicture has returned, and only when the
            // main looper runs, rather than inside the call.
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    jpeg.onPictureTaken(jpeg(1280, 960), camera);
                } catch (Exception e) {
                    // Wrapping rethrows a checked failure from the callback as an unchecked one,
                    // so it still ends the looper run.
                    throw new IllegalStateException(e);
                }
            });
        }
    }

    @Before
    public void openAddTab() throws Exception {
        // Frames run only as the tests move the clock: SpotsDialog's endless animation would
        // otherwise keep the main looper busy for ever.
        ShadowChoreographer.setPaused(true);
        // Ids 0 and 1 are the two cameras the tests switch between. Each is opened only to set its
        // focus modes, then released so the app can open it itself.
        for (int id = 0; id < 2; id++) {
            Camera camera = Camera.open(id);
            shadowOf(camera.getParameters()).setSupportedFocusModes("auto", "continuous-picture");
            camera.release();
        }
        User.save(RuntimeEnvironment.getApplication(), register("me@x.vn", "M", true));
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(activity, R.id.btn_add);
    }

    /**
     * Waits for the upload and the home tab; returns the colour on top of the uploaded photo,
     * which is 480 by 640: the 1280 by 960 picture halved and turned upright.
     */
    private Color uploadedTop() throws Exception {
        // Waits both for the photo on the server and for the return to HomeFragment, so the check
        // does not run before the screen change ends.
        waitFor(() -> server.photoOf("me@x.vn") != null && shown(activity) instanceof HomeFragment);
        BufferedImage photo = ImageIO.read(new ByteArrayInputStream(server.photoOf("me@x.vn")));
        assertEquals(480, photo.getWidth());
        assertEquals(640, photo.getHeight());
        // Point 240,20 is the horizontal middle of the 480-wide photo, 20 pixels from the top.
        Color top = new Color(photo.getRGB(240, 20));
        // Snapping absorbs JPEG's drift from exact values: 230,10,20 counts as RED. A colour that
        // is neither is returned as read, so the failing assertion shows the real value.
        return top.getRed() > 200 && top.getBlue() < 50 ? Color.RED : top.getBlue() > 200 && top.getRed() < 50 ? Color.BLUE : top;
    }

    @Test
    public void rearPostBeforeTakeUploadsTheNextPhoto() throws Exception {
        assertTrue(shown(activity) instanceof CameraFragmentNew);
        // Post is pressed before take, yet the picture taken afterwards must be the one uploaded;
        // red is expected at the top of the rear camera's picture.
        click(activity, R.id.btn_post);
        click(activity, R.id.btn_take);
        assertEquals(Color.RED, uploadedTop());
    }

    @Test
    public void frontTakeSavesInPicturesThenPostUploads() throws Exception {
        // Three switches (front, rear, front again) check that the button toggles both ways and
        // leave the front camera open.
        click(activity, R.id.btn_switch_camera);
        assertTrue(shown(activity) instanceof FrontCameraFragment);
        click(activity, R.id.btn_switch_camera);
        assertTrue(shown(activity) instanceof CameraFragmentNew);
        click(activity, R.id.btn_switch_camera);
        click(activity, R.id.btn_take);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CameraAPIDemo");
        // dir.list() is null until the folder exists, hence the null check before the length;
        // exactly one file is expected.
        waitFor(() -> dir.list() != null && dir.list().length == 1);
        click(activity, R.id.btn_post);
        assertEquals(Color.BLUE, uploadedTop());
    }

    @Test
    public void postBeforeTakeSendsOnlyThatPhoto() throws Exception {
        User me = User.get(activity);
        String password = me.getPassword();
        for (int camera = 0; camera < 2; camera++) {
            // The first upload is refused, so the camera screen stays open.
            me.setPassword("changed elsewhere");
            User.save(activity, me);
            click(activity, R.id.btn_post);
            click(activity, R.id.btn_take);
            // The progress dialog closing marks the refused upload as finished.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            // The right password is restored before cancel and the second take, so only a post
            // left pending from the first attempt could still upload.
            me.setPassword(password);
            User.save(activity, me);
            click(activity, R.id.btn_cancel);
            click(activity, R.id.btn_take);
            // Half a second, in which an upload on loopback would have landed.
            for (int i = 0; i < 25; i++) {
                // Sleeping in real time gives the network thread time to run, while idleFor moves
                // the paused main clock so main-looper work runs too.
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            // Null means neither the refused upload nor the second take sent a photo.
            assertNull(server.photoOf("me@x.vn"));
            // On the first pass this moves to the other camera, so the second pass repeats the
            // check there.
            click(activity, R.id.btn_switch_camera);
        }
    }
}
