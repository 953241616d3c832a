/*
 * Checks the first-password form, opened for an active user already stored on the device. submit
 * fills both fields, clicks and returns the dialog's message. A good password must reach both the
 * device and the server before home opens.
 */
package vn.torsarex.marco;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import vn.torsarex.marco.model.User;

/**
 * The first password is checked, stored on the server and on the device, then home opens.
 */
public class PasswordTest extends AppTest {
    private PasswordActivity activity;

    @Before
    public void openScreen() throws Exception {
        User.save(RuntimeEnvironment.getApplication(), register("a@x.vn", "M", true));
        activity = Robolectric.buildActivity(PasswordActivity.class).setup().get();
    }

    private String submit(String password, String retype) throws Exception {
        // Reset first, so the message read is the one this submission produced, not an earlier
        // one.
        ShadowAlertDialog.reset();
        setText(activity, R.id.password, password);
        setText(activity, R.id.retype_password, retype);
        activity.onLoginClicked(null);
        return dialogMessage();
    }

    @Test
    public void emptyAndMismatchAreRefused() throws Exception {
        assertEquals("Password is empty", submit("", ""));
        assertEquals("Retype password doesn't match", submit("secret1", "secret2"));
        // An empty password with a filled retype is reported as a mismatch, not as empty.
        assertEquals("Retype password doesn't match", submit("", "secret1"));
    }

    @Test
    public void goodPasswordIsStoredAndOpensHome() throws Exception {
        setText(activity, R.id.password, "secret1");
        setText(activity, R.id.retype_password, "secret1");
        activity.onLoginClicked(null);
        assertEquals(HomeActivity.class.getName(), nextStarted(activity));
        assertEquals("secret1", User.get(activity).getPassword());
        // A login through the server API with the new password shows the server stored it, not
        // only the device.
        assertEquals("Logged in", call("login", null, "email", "a@x.vn", "password", "secret1")
                .getString("message"));
    }
}
