/*
 * Checks HomeActivity's tabs, the members' grid, the age, gender and country filter, and a
 * member's profile. The members are ones each test registers on the server. addMembers registers
 * four members with photos of different shapes, stores the test user and builds the activity. grid
 * waits for the list to settle and reads back, in order, which members it shows. swipe and drag
 * turn gestures into MotionEvent sequences on the list and on the age bar, and selectedIcon reads
 * which drawable a tab button was given.
 */
package vn.torsarex.marco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import vn.torsarex.marco.model.User;

/**
 * The tabs, the members' grid, its filter and the profiles, with members that the test
 * registers.
 */
public class HomeTest extends AppTest {
    private HomeActivity activity;

    @Before
    public void addMembers() throws Exception {
        // Of these four, only an is female, in Vietnam and aged between 18 and 31; she is the one
        // member the filter test expects to remain.
        member("an@x.vn", "F", "20", "Vietnam", jpeg(400, 300));
        member("binh@x.vn", "M", "25", "Vietnam", jpeg(300, 400));
        member("chi@x.vn", "F", "30", "Japan", jpeg(300, 300));
        member("dung@x.vn", "F", "35", "Vietnam", jpeg(300, 300));
        User.save(RuntimeEnvironment.getApplication(), register("me@x.vn", "M", true));
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * The members that the grid shows, waiting until it holds count of them.
     */
    private List<String> grid(final int count) throws Exception {
        final ListView list = activity.findViewById(R.id.list_view);
        // Rows hold three members, so count members take (count + 2) / 3 rows: 4 members give 2
        // rows, 1 member gives 1. Waiting on the fragment's users too keeps rows from an earlier
        // load from being read.
        waitFor(() -> list.getChildCount() == (count + 2) / 3 && ((HomeFragment) shown(activity)).users.size() == count);
        List<String> emails = new ArrayList<>();
        for (int row = 0; row < list.getChildCount(); row++) {
            for (int id : new int[] {R.id.img_0, R.id.img_1, R.id.img_2}) {
                ImageView image = list.getChildAt(row).findViewById(id);
                // Unused cells of the last row are hidden, so only shown images count: with 4
                // members the second row yields img_0 alone.
                if (image.isShown()) {
                    emails.add(((User) image.getTag()).getNickname().substring(5));
                }
            }
        }
        return emails;
    }

    private int selectedIcon(int id) {
        // getCreatedFromResId gives the drawable resource behind the button's current image, which
        // the tests compare with the selected and default icons.
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tabsSwapFragmentsAndMarkOneIcon() throws Exception {
        assertTrue(shown(activity) instanceof HomeFragment);
        click(activity, R.id.btn_add);
        assertTrue(shown(activity) instanceof CameraFragmentNew);
        // The tab just opened shows its selected icon; the tab left shows its default one.
        assertEquals(R.drawable.btn_add_selected, selectedIcon(R.id.btn_add));
        assertEquals(R.drawable.btn_home_default, selectedIcon(R.id.btn_home));
        click(activity, R.id.btn_setting);
        assertTrue(shown(activity) instanceof SettingFragment);
        assertEquals(R.drawable.btn_setting_selected, selectedIcon(R.id.btn_setting));
        assertEquals(R.drawable.btn_add_default, selectedIcon(R.id.btn_add));
        click(activity, R.id.btn_home);
        assertTrue(shown(activity) instanceof HomeFragment);
        assertEquals(R.drawable.btn_home_selected, selectedIcon(R.id.btn_home));
        assertEquals(R.drawable.btn_setting_default, selectedIcon(R.id.btn_setting));
    }

    @Test
    public void gridShowsMembersWithPhotosThreeToARow() throws Exception {
        assertEquals(List.of("an@x.vn", "binh@x.vn", "chi@x.vn", "dung@x.vn"), grid(4));
        // Row 1, cell 0 is the fourth member, dung, since each row holds three.
        final ImageView photo = ((ListView) activity.findViewById(R.id.list_view)).getChildAt(1).findViewById(R.id.img_0);
        // The click waits until the cell's photo has a drawable.
        waitFor(() -> photo.getDrawable() != null);
        photo.performClick();
        waitFor(() -> shown(activity) instanceof ProfileFragment);
        assertEquals("Nick dung@x.vn", ((TextView) activity.findViewById(R.id.textViewNickname)).getText().toString());
    }

    @Test
    public void filterAppliesAgesGenderAndCountry() throws Exception {
        grid(4);
        click(activity, R.id.btn_filter);
        // The bar is the first child of the age filter layout.
        RangeSeekBar<?> bar = (RangeSeekBar<?>) ((android.view.ViewGroup) activity.findViewById(R.id.layout_age_filter)).getChildAt(0);
        // The lower thumb moves from 14 to 18, then the upper from 40 to 31; the spinners must
        // follow the bar.
        drag(bar, 14, 18);
        drag(bar, 40, 31);
        assertEquals("18", ((Spinner) activity.findViewById(R.id.edit_age1)).getSelectedItem());
        assertEquals("31", ((Spinner) activity.findViewById(R.id.edit_age2)).getSelectedItem());
        ((Spinner) activity.findViewById(R.id.edit_gender)).setSelection(2);
        ((Spinner) activity.findViewById(R.id.edit_national)).setSelection(1);
        click(activity, R.id.btn_filter_apply);
        assertEquals(List.of("an@x.vn"), grid(1));
        // The upper age is stored in "prefs" under FIL_MAX_AGE; 0 is only the fallback when the
        // key is absent.
        assertEquals(31, activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).getInt(FilterFragment.FIL_MAX_AGE, 0));
    }

    @Test
    public void filterButtonHidesOnScrollDownAndShowsOnScrollUp() throws Exception {
        // Twenty more members bring the total to 24, eight rows, so the list has room to scroll.
        for (int i = 0; i < 20; i++) {
            member("m" + i + "@x.vn", "F", "20", "Vietnam", jpeg(30, 30));
        }
        // A finger on the screen puts it in touch mode, where a list keeps no selected row.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        // Rebuilt so that the new activity loads all 24 members and starts in touch mode.
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> ((HomeFragment) shown(activity)).users.size() == 24);
        ListView list = activity.findViewById(R.id.list_view);
        // Dragging the finger up by 300 pixels scrolls the list down; the first visible row is
        // expected to be 2.
        swipe(list, 400, 100);
        assertEquals(2, list.getFirstVisiblePosition());
        // The button becomes INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_filter).getVisibility());
        swipe(list, 100, 400);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_filter).getVisibility());
    }

    /**
     * A finger drag on the list from one height to another, held still before it lifts so that
     * the list doesn't fling.
     */
    private void swipe(ListView list, int fromY, int toY) {
        long start = SystemClock.uptimeMillis();
        // Sixteen events, 50 ms apart: step 0 is down, 1 to 14 are moves, 15 is up. Math.min stops
        // y at toY from step 10, so the finger rests for the last steps before lifting. For
        // example, from 400 to 100, step 5 gives 400 - 300 * 5 / 10 = 250.
        for (int step = 0; step <= 15; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 50, step == 0 ? MotionEvent.ACTION_DOWN
                    : step < 15 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 100, fromY + (toY - fromY) * Math.min(step, 10) / 10, 0));
        }
        // Moves the main clock 20 ms so scroll callbacks posted during the gesture run before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Drags a thumb of the 14 to 40 bar from one age to another.
     */
    private void drag(RangeSeekBar<?> bar, int from, int to) {
        // Twelve density-independent pixels, converted to pixels, are taken as the thumb radius:
        // the inset at each end of the track.
        float radius = 12 * bar.getResources().getDisplayMetrics().density;
        // Ages 14 to 40 span 26 steps. For example, a 500-pixel bar at density 1 gives (500 - 24)
        // / 26 ≈ 18.3 px per year, so age 18 lies at 12 + 4 × 18.3 ≈ 85 px.
        float step = (bar.getWidth() - 2 * radius) / 26;
        long now = SystemClock.uptimeMillis();
        // All three events share one timestamp and touch 10 pixels down from the top of the bar.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, radius + (from - 14) * step, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, radius + (to - 14) * step, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, radius + (to - 14) * step, 10, 0));
    }

    @Test
    public void profileShowsDetailsAndCopiesNickname() throws Exception {
        grid(4);
        ((ListView) activity.findViewById(R.id.list_view)).getChildAt(0).findViewById(R.id.img_0).performClick();
        waitFor(() -> shown(activity) instanceof ProfileFragment);
        // Age, country and gender are joined on one line, with "F" shown as Female.
        assertEquals("20, Vietnam, Female", ((TextView) activity.findViewById(R.id.txt_age)).getText().toString());
        assertEquals("Hi an@x.vn", ((TextView) activity.findViewById(R.id.txt_message)).getText().toString());
        click(activity, R.id.btn_copy);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy places the whole nickname, "Nick " prefix included, on the clipboard, and the toast
        // repeats it.
        assertEquals("Nick an@x.vn", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied Nick an@x.vn", ShadowToast.getTextOfLatestToast());
    }
}
