/*
 * Checks app start without AppTest or a server. It asks the package manager for the launcher
 * intent and builds the activity that intent names. It checks that this is MainActivity, with
 * Login and Register buttons in the app's font. It then draws the window into a PNG file and
 * clicks each button to read the activity it starts.
 */
package vn.torsarex.marco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import vn.torsarex.marco.helper.TypefaceUtil;

/**
 * The README's start: MyApp, then the manifest's launcher activity, whose screen is saved
 * as target/main-screen.png. It needs no server, so it runs beside the README's API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherShowsLoginAndRegister() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApp);
        // The activity comes from the manifest's launcher entry rather than being named in code,
        // so the test checks what the manifest declares.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertTrue(activity instanceof MainActivity);

        LinearLayout content = activity.findViewById(R.id.content);
        // Login and Register are the content layout's children 1 and 2.
        Button login = (Button) content.getChildAt(1);
        Button register = (Button) content.getChildAt(2);
        assertEquals("Login", login.getText().toString());
        assertEquals("Register", register.getText().toString());
        // MyApp loaded the app's font, which every screen sets on its text.
        TextView probe = new TextView(app);
        Typeface standard = probe.getTypeface();
        // A fresh TextView starts with the default typeface. overrideFonts must replace it, and
        // the login button must hold that very Typeface object, which assertSame checks by
        // identity.
        TypefaceUtil.overrideFonts(probe);
        assertNotSame(standard, probe.getTypeface());
        assertSame(probe.getTypeface(), login.getTypeface());

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the laid-out size of the decor view; native graphics mode makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the stream fails if the target folder
        // does not exist.
        FileOutputStream out = new FileOutputStream("target/main-screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        login.performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity removes each intent as it returns it, so this read gets the
        // Register one.
        register.performClick();
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
