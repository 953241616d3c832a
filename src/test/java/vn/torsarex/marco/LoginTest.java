/*
 * Checks LoginActivity against the test server. login builds the activity, fills both fields and
 * calls onLoginClicked directly. An active account must be stored and sent home, and an inactive
 * one sent to activation. A refused or unreachable login must show a dialog with the reason.
 */
package vn.torsarex.marco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import vn.torsarex.marco.model.User;

/**
 * Login leads an active account home, an inactive one to activation, and shows why it fails.
 */
public class LoginTest extends AppTest {

    private LoginActivity login(String email, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        setText(activity, R.id.email, email);
        setText(activity, R.id.password, password);
        // Called directly with null standing for the clicked view.
        activity.onLoginClicked(null);
        return activity;
    }

    @Test
    public void activeAccountOpensHome() throws Exception {
        User user = register("a@x.vn", "M", true);
        LoginActivity activity = login("a@x.vn", user.getPassword());
        assertEquals(HomeActivity.class.getName(), nextStarted(activity));
        // The user stored after login carries the status the server returned.
        assertEquals("active", User.get(activity).getStatus());
    }

    @Test
    public void inactiveAccountOpensActivation() throws Exception {
        User user = register("a@x.vn", "M", false);
        LoginActivity activity = login("a@x.vn", user.getPassword());
        assertEquals(ActivateActivity.class.getName(), nextStarted(activity));
        assertEquals("a@x.vn", User.get(activity).getEmail());
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        register("a@x.vn", "M", true);
        LoginActivity activity = login("a@x.vn", "wrong");
        assertEquals("Wrong email or password", dialogMessage());
        // Both nulls show that a failed login neither moves on nor keeps a user.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(User.get(activity));
    }

    @Test
    public void unreachableServerShowsNetworkError() throws Exception {
        // With the server stopped the request cannot connect, which is reported apart from a
        // refusal by the server.
        server.stop();
        login("a@x.vn", "secret");
        assertEquals("Can't reach the server", dialogMessage());
    }
}
