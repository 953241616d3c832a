/*
 * Holds one typeface loaded from the assets and applies it recursively to a view tree.
 * initializeFonts must run before overrideFonts; until then overrideFonts changes nothing.
 */
package vn.torsarex.marco.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The app's font, loaded once by MyApp and set on every text view of a screen.
 */
public class TypefaceUtil {
    /**
     * Static, so one typeface is shared by every screen for the life of the process.
     */
    private static Typeface sTypeface;

    public static void initializeFonts(Context context) {
        sTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/DejaVuSans.ttf");
    }

    /**
     * Sets the font on the view and every text view below it, keeping each one's bold or italic.
     */
    public static void overrideFonts(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                overrideFonts(group.getChildAt(i));
            }
        } else if (view instanceof TextView && sTypeface != null) {
            TextView textView = (TextView) view;
            Typeface current = textView.getTypeface();
            textView.setTypeface(sTypeface, current == null ? Typeface.NORMAL : current.getStyle());
        }
    }
}
