/*
 * Drives ActivateActivity against the ApiServer. A stored inactive user refreshes to no effect,
 * resends the activation mail and opens the link in it. After that, refreshing leads on to the
 * next screen, and the stored user's status turns active.
 */
package vn.torsarex.marco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import vn.torsarex.marco.model.User;

/**
 * Refresh waits for the mailed link to be opened, then opens the first password screen.
 */
public class ActivateTest extends AppTest {

    @Test
    public void resendThenRefreshOnceActive() throws Exception {
        User user = register("a@x.vn", "M", false);
        User.save(RuntimeEnvironment.getApplication(), user);
        ActivateActivity activity = Robolectric.buildActivity(ActivateActivity.class).setup().get();

        // A refresh while the account is still inactive must start nothing.
        activity.onRefreshClicked(null);
        waitForReply(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.onActivate(null);
        waitForReply(activity);
        assertEquals("The activation mail was sent to a@x.vn", ShadowToast.getTextOfLatestToast());
        openActivationLink("a@x.vn");

        // There is no waitForReply here: nextStarted itself waits until an activity is started,
        // and the stored user is checked only after that.
        activity.onRefreshClicked(null);
        assertEquals(PasswordActivity.class.getName(), nextStarted(activity));
        assertEquals("active", User.get(activity).getStatus());
    }
}
