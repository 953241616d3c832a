/*
 * Hosts a three-tab screen whose bottom buttons swap fragments in one container. The field mode
 * holds the selected tab: 0 is home, 1 is add and 2 is settings. Each click handler updates mode
 * and calls buttonClicked, which repaints the buttons and replaces the container's fragment. It
 * reuses a fragment already registered under the class's simple name when the fragment manager
 * still has one. onCreate must look up the three buttons before its first buttonClicked call,
 * because that method repaints them, and switchCamera swaps between the two camera fragments in
 * the same container.
 */
package vn.torsarex.marco;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import org.json.JSONObject;

import vn.torsarex.marco.helper.TypefaceUtil;
import vn.torsarex.marco.model.User;
import vn.torsarex.marco.services.BaseService;

public class HomeActivity extends BaseActivity {
    ImageButton btnHome;
    ImageButton btnSetting;
    ImageButton btnAdd;

    /**
     * Selected tab; it starts at 0 so onCreate opens the home tab.
     */
    int mode = 0;

    public User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        TypefaceUtil.overrideFonts(findViewById(R.id.content));

        btnHome = findViewById(R.id.btn_home);
        btnSetting = findViewById(R.id.btn_setting);
        btnAdd = findViewById(R.id.btn_add);
        buttonClicked(mode);
    }


    /**
     * Does nothing when settings is already selected, so repeated taps do not rebuild the screen.
     */
    public void onSettingClicked(View view) {
        if (mode != 2) {
            mode = 2;
            buttonClicked(mode);
        }
    }

    public void onAddClicked(View view) {
        if (mode != 1) {
            mode = 1;
            buttonClicked(mode);
        }
    }

    /**
     * Unlike the other two handlers this one always runs, so tapping home while on home still
     * replaces the container and pops the back stack, which leaves screens such as a profile
     * pushed over the list.
     */
    public void onHomeClicked(View view) {
        mode = 0;
        buttonClicked(mode);
    }

    /**
     * Shows the front camera fragment when isFront is true and CameraFragmentNew otherwise,
     * tagging each with its class's simple name so a later call can find and reuse it. No back
     * stack entry is added.
     */
    public void switchCamera(boolean isFront) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (isFront) {
            Fragment fragment = fm.findFragmentByTag(FrontCameraFragment.class.getSimpleName());
            if (fragment == null) {
                ft.replace(R.id.container, FrontCameraFragment.newInstance(), FrontCameraFragment.class.getSimpleName());
            } else {
                ft.replace(R.id.container, fragment, FrontCameraFragment.class.getSimpleName());
            }
        } else {
            Fragment fragment = fm.findFragmentByTag(CameraFragmentNew.class.getSimpleName());
            if (fragment == null) {
                ft.replace(R.id.container, CameraFragmentNew.newInstance(), CameraFragmentNew.class.getSimpleName());
            } else {
                ft.replace(R.id.container, fragment, CameraFragmentNew.class.getSimpleName());
            }
        }
        ft.commit();
    }

    /**
     * Hides the soft keyboard for whichever view has focus, since a text field on the outgoing
     * fragment could otherwise leave it open.
     */
    public void buttonClicked(int mode) {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // All three buttons go back to their default image first so only the chosen one shows as
        // selected; a mode other than 0, 1 or 2 leaves all three unselected and adds no fragment.
        btnHome.setImageResource(R.drawable.btn_home_default);
        btnAdd.setImageResource(R.drawable.btn_add_default);
        btnSetting.setImageResource(R.drawable.btn_setting_default);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        switch (mode) {
            case 0:
                btnHome.setImageResource(R.drawable.btn_home_selected);
                Fragment fragment = fm.findFragmentByTag(HomeFragment.class.getSimpleName());
                if (fragment == null) {
                    ft.replace(R.id.container, HomeFragment.getInstance(), HomeFragment.class.getSimpleName());
                } else {
                    ft.replace(R.id.container, fragment, HomeFragment.class.getSimpleName());
                }
                break;
            case 1:
                fm.popBackStack();
                btnAdd.setImageResource(R.drawable.btn_add_selected);
                Fragment fragment1 = fm.findFragmentByTag(CameraFragmentNew.class.getSimpleName());
                if (fragment1 == null) {
                    ft.replace(R.id.container, CameraFragmentNew.newInstance(), CameraFragmentNew.class.getSimpleName());
                } else {
                    ft.replace(R.id.container, fragment1, CameraFragmentNew.class.getSimpleName());
                }
                break;
            case 2:
                btnSetting.setImageResource(R.drawable.btn_setting_selected);
                Fragment fragment2 = fm.findFragmentByTag(SettingFragment.class.getSimpleName());
                if (fragment2 == null) {
                    ft.replace(R.id.container, SettingFragment.getInstance(), SettingFragment.class.getSimpleName());
                } else {
                    ft.replace(R.id.container, fragment2, SettingFragment.class.getSimpleName());
                }
                break;
        }
        // Popping the back stack drops entries that fragments pushed with addToBackStack, such as
        // the filter or profile screens, so Back does not return to them after a tab switch; the
        // pop is queued and runs asynchronously.
        fm.popBackStack();
        ft.commit();
    }

    /**
     * Left empty; nothing in this activity issues a service call, so there is no response to
     * handle.
     */
    @Override
    public void onSuccess(BaseService service, JSONObject response) {

    }

}
