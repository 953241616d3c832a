/*
 * Checks RegisterActivity: fill opens the form with an email and the nickname Lan, and
 * onRegisterClicked is called directly. Success must store an inactive user and open activation. A
 * taken email must show the server's message and start nothing.
 */
package vn.torsarex.marco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import vn.torsarex.marco.model.User;

/**
 * The form creates the account on the server, stores it and opens activation.
 */
public class RegisterTest extends AppTest {

    private RegisterActivity fill(String email) {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        setText(activity, R.id.email, email);
        setText(activity, R.id.nickname, "Lan");
        return activity;
    }

    @Test
    public void registersFemaleAndOpensActivation() throws Exception {
        RegisterActivity activity = fill("lan@x.vn");
        // Gender comes from the female button and is stored as "F".
        click(activity, R.id.btn_female);
        activity.onRegisterClicked(null);
        assertEquals(ActivateActivity.class.getName(), nextStarted(activity));
        User user = User.get(activity);
        assertEquals("lan@x.vn", user.getEmail());
        assertEquals("Lan", user.getNickname());
        assertEquals("F", user.getGender());
        assertEquals("inactive", user.getStatus());
        // fill sets no password, yet the stored user's password is one the server accepts.
        assertEquals("Logged in", call("login", null, "email", "lan@x.vn", "password", user.getPassword())
                .getString("message"));
    }

    @Test
    public void takenEmailShowsServerMessage() throws Exception {
        // Registering the email first makes the form's request meet an existing account.
        register("lan@x.vn", "F", false);
        RegisterActivity activity = fill("lan@x.vn");
        activity.onRegisterClicked(null);
        assertEquals("Email is already registered", dialogMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
