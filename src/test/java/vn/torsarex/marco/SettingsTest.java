/*
 * Drives the settings tab of HomeActivity against the test server. openSettings gives the user the
 * password secret1 on both the server and the device, opens the tab and waits for its first load.
 * touch sends a down and an up to a field to start editing it. waitForFragment waits until the
 * shown fragment's dialog has been created and closed. DeviceBack, enabled for one test, runs
 * Activity's own onBackPressed instead of Robolectric's.
 */
package vn.torsarex.marco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import vn.torsarex.marco.model.User;

/**
 * From the settings tab: edit the profile, change the password, logout, the page.
 */
public class SettingsTest extends AppTest {
    private HomeActivity activity;

    @Before
    public void openSettings() throws Exception {
        User user = register("me@x.vn", "M", true);
        // Server and device are given the same password, secret1, which the later logins in these
        // tests use.
        call("update_password", null, "id", user.getId(), "password", user.getPassword(), "new_password", "secret1");
        user.setPassword("secret1");
        User.save(RuntimeEnvironment.getApplication(), user);
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(activity, R.id.btn_setting);
        waitForFragment();
    }

    private void waitForFragment() throws Exception {
        // A dialog that exists and is not showing marks a finished request; null means no request
        // has started yet.
        waitFor(() -> shown(activity) instanceof BaseFragment && ((BaseFragment) shown(activity)).dialog != null
                && !((BaseFragment) shown(activity)).dialog.isShowing());
    }

    private void touch(int id) {
        View view = activity.findViewById(id);
        long now = SystemClock.uptimeMillis();
        // A down and an up at 1,1 inside the view, with one timestamp.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private JSONObject login(String email, String password) throws Exception {
        return call("login", null, "email", email, "password", password);
    }

    @Test
    public void editsEmailAndAgeOnServerAndForm() throws Exception {
        touch(R.id.edit_email);
        assertEquals("Save", ((Button) activity.findViewById(R.id.btn_edit_email)).getText().toString());
        setText(activity, R.id.edit_email, "new@x.vn");
        click(activity, R.id.btn_edit_email);
        // The re-login after the change refreshes the stored user.
        waitFor(() -> "new@x.vn".equals(User.get(activity).getEmail()));

        touch(R.id.edit_age);
        ((Spinner) activity.findViewById(R.id.edit_age)).setSelection(6);
        click(activity, R.id.btn_edit_age);
        waitFor(() -> "20".equals(User.get(activity).getAge()));
        // Logging in with the new email returns the new age under "data", so both changes reached
        // the server.
        assertEquals("20", login("new@x.vn", "secret1").getJSONObject("data").getString("age"));
        assertEquals("new@x.vn", ((EditText) activity.findViewById(R.id.edit_email)).getText().toString());
        assertEquals("20", ((Spinner) activity.findViewById(R.id.edit_age)).getSelectedItem());
        // Home tapped as soon as the spinner closes, while the re-login and the form's refresh
        // are still to come.
        touch(R.id.edit_nickname);
        setText(activity, R.id.edit_nickname, "Zed");
        click(activity, R.id.btn_edit_nickname);
        waitForFragment();
        click(activity, R.id.btn_home);
        waitFor(() -> "Zed".equals(User.get(activity).getNickname()));
        // Advances the clock 300 ms so the late re-login and refresh run; home must still be the
        // shown tab afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(shown(activity) instanceof HomeFragment);
    }

    /**
     * Back as a device does it: Robolectric's own back only finishes the activity.
     */
    @Implements(Activity.class)
    public static class DeviceBack extends ShadowActivity {
        @RealObject
        private Activity activity;

        @Implementation
        @Override
        protected void onBackPressed() {
            // The @Direct method reaches Activity's real onBackPressed instead of this override
            // again.
            reflector(ActivityBack.class, activity).onBackPressed();
        }

        @ForType(Activity.class)
        interface ActivityBack {
            @Direct
            void onBackPressed();
        }
    }

    @Test
    @Config(shadows = DeviceBack.class)
    public void changesPasswordAfterItsRules() throws Exception {
        click(activity, R.id.edit_password);
        assertTrue(shown(activity) instanceof EditPasswordFragment);
        setText(activity, R.id.password, "secret2");
        setText(activity, R.id.retype_password, "secret3");
        click(activity, R.id.btn_save);
        // Different entries are rejected for not matching; equal entries that are too short get
        // the length message.
        assertEquals("Password confirmation doesn't match Password", ShadowToast.getTextOfLatestToast());
        setText(activity, R.id.password, "short");
        setText(activity, R.id.retype_password, "short");
        click(activity, R.id.btn_save);
        assertEquals("Password must from 6 characters", ShadowToast.getTextOfLatestToast());
        setText(activity, R.id.password, "secret2");
        setText(activity, R.id.retype_password, "secret2");
        click(activity, R.id.btn_save);
        waitFor(() -> shown(activity) instanceof SettingFragment);
        assertEquals("secret2", User.get(activity).getPassword());
        // The server also accepts the new password, not only the device.
        assertTrue(login("me@x.vn", "secret2").getBoolean("success"));
    }

    @Test
    public void logoutClearsUserAndOpensMainOnNewTask() throws Exception {
        click(activity, R.id.btn_edit_logout);
        assertNull(User.get(activity));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Exactly these two flags and no others, so Main starts a fresh task in place of the old
        // one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
    }

    @Test
    public void facebookOpensAppWhenInstalledElseWebPage() throws Exception {
        click(activity, R.id.img_facebook);
        // Without the package installed, the link opens as an https page.
        assertEquals("https", shadowOf(activity).getNextStartedActivity().getData().getScheme());
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Once a package with this name is installed, the description view starts an fb link
        // instead.
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        click(activity, R.id.layout_facebook_des);
        assertEquals("fb", shadowOf(activity).getNextStartedActivity().getData().getScheme());
    }
}
