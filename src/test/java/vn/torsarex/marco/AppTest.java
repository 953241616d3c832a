/*
 * Before each test it starts an ApiServer on the port of the app's server_url, and it stops the
 * server after. Helpers set up accounts over HTTP the way the services do, drive views, and idle
 * the main looper until replies arrive, since BaseService answers from a real background thread.
 */
package vn.torsarex.marco;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import apistub.ApiServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import vn.torsarex.marco.model.User;

/**
 * Runs each test against a fresh API stand-in at the app's server address.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ApiServer server;
    protected String url;

    @Before
    public void startServer() throws Exception {
        // Tests use the same address as the app, so BaseService reaches this server unchanged.
        // Only the port is taken, and Uri.getPort gives -1 when the address has none.
        url = RuntimeEnvironment.getApplication().getString(R.string.server_url);
        server = new ApiServer(Uri.parse(url).getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper, its clock keeping up with real time, until the condition holds, for
     * 10 s at most.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each pass checks the condition, fails the test once 10 s have passed, runs main-looper
        // tasks for 20 ms of clock time, then sleeps 20 ms of real time so the background request
        // can progress.
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // A final 20 ms idle runs whatever the main looper queued just as the condition became
        // true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * A JPEG as a camera or a member's upload would make it: its left half red, its right half
     * blue.
     */
    protected static byte[] jpeg(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.RED);
        graphics.fillRect(0, 0, width / 2, height);
        graphics.setColor(Color.BLUE);
        // width - width / 2 covers an odd column; for example, width 5 gives 2 red and 3 blue.
        graphics.fillRect(width / 2, 0, width - width / 2, height);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /**
     * Calls the stand-in as the app does: a form, or a JPEG with the form in the query.
     */
    protected JSONObject call(String path, byte[] jpeg, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            // Unlike post, this puts '&' before every pair, so the form starts with an empty
            // field.
            form.append('&').append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url + path
                + (jpeg != null ? "?" + form : "")).openConnection();
        // setDoOutput makes HttpURLConnection send a POST, and no Content-Type is set here.
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(jpeg != null ? jpeg : form.toString().getBytes("UTF-8"));
        out.close();
        // getInputStream throws on an HTTP error status, which fails the test.
        return new JSONObject(read(connection.getInputStream()));
    }

    protected static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0; ) {
            out.write(b);
        }
        return out.toString("UTF-8");
    }

    /**
     * Registers an account; active ones have opened their activation link.
     */
    protected User register(String email, String gender, boolean active) throws Exception {
        // The server picks the password, and the returned User holds it, so later calls can sign
        // in with getPassword.
        User user = new User(call("register", null, "email", email, "nickname", "Nick " + email,
                "gender", gender).getJSONObject("data"));
        if (active) {
            openActivationLink(email);
        }
        return user;
    }

    /**
     * Opens the link in the last mail to this address, as its owner would.
     */
    protected void openActivationLink(String email) throws Exception {
        String mail = server.mailTo(email);
        // Takes the text from the first "http" up to " to activate" as the link, so the mail must
        // contain that phrase after the link. Fetching the link is what activates the account.
        read(new URL(mail.substring(mail.indexOf("http"), mail.indexOf(" to activate"))).openStream());
    }

    /**
     * An active member with age, country and a photo.
     */
    protected User member(String email, String gender, String age, String country, byte[] photo) throws Exception {
        User user = register(email, gender, true);
        call("update_profile", null, "id", user.getId(), "password", user.getPassword(), "nickname",
                user.getNickname(), "gender", gender, "age", age, "nationality", country, "message", "Hi " + email);
        // The photo bytes go as the body and the credentials in the query, as
        // ProfileService.updateImage sends them.
        call("update_image", photo, "id", user.getId(), "password", user.getPassword());
        return user;
    }

    protected static Fragment shown(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Waits for the screen's request: its spinner closes when the reply has been handled.
     */
    protected static void waitForReply(final BaseActivity activity) throws Exception {
        // A request must already have started, since dialog is created in onStart.
        waitFor(() -> !activity.dialog.isShowing());
    }

    protected static String nextStarted(final Activity activity) throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // peek leaves the intent queued and get then removes it, so each call consumes one started
        // activity.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    protected static String dialogMessage() throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Waits for any alert dialog, so one shown earlier in the same test is returned straight
        // away.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    protected static void setText(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // performClick returns false when the view has no click listener, which fails the test.
        assertTrue(view.performClick());
        // Idling lets main-thread work from the click, such as showing onStart's spinner, settle
        // before the test goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }
}
