/*
 * Shows the stored user's profile on a settings screen and lets each field be edited in place,
 * then sent to the server. onCreateView finds the views, routes their clicks and touches to one
 * handler per field, loads the stored user, fills the form and logs in again to refresh it. Each
 * handler switches its field between show and edit modes. Text fields use their button's enabled
 * state as the edit flag and spinners use its selected state. Leaving edit mode writes the value
 * into the shared user and sends it through profileService. A successful update starts a login,
 * and a successful login saves the returned user and fills the form again.
 */
package vn.torsarex.marco;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;

import org.json.JSONObject;

import vn.torsarex.marco.helper.TypefaceUtil;
import vn.torsarex.marco.model.User;
import vn.torsarex.marco.services.BaseService;
import vn.torsarex.marco.services.LoginService;
import vn.torsarex.marco.services.ProfileService;

/**
 * Acts as the click listener for the buttons and as the touch listener for the fields, so one
 * onClick and one onTouch switch decide which handler runs.
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

    public static SettingFragment getInstance() {
        return new SettingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_fragment, container, false);
        TypefaceUtil.overrideFonts(view);
        profileService = new ProfileService(getActivity(),this);
        mLoginService = new LoginService(getActivity(), this);
        editEmail = view.findViewById(R.id.edit_email);
        editPassword = view.findViewById(R.id.edit_password);
        editNickname = view.findViewById(R.id.edit_nickname);
        editAge = view.findViewById(R.id.edit_age);
        editGender = view.findViewById(R.id.edit_gender);
        editNationality = view.findViewById(R.id.edit_national);
        editMessage = view.findViewById(R.id.edit_message);
        btnEditMail = view.findViewById(R.id.btn_edit_email);
        btnEditNickname = view.findViewById(R.id.btn_edit_nickname);
        btnEditMessage = view.findViewById(R.id.btn_edit_message);
        btnEditGender = view.findViewById(R.id.btn_edit_gender);
        btnEditAge = view.findViewById(R.id.btn_edit_age);
        btnEditNationality = view.findViewById(R.id.btn_edit_national);
        btnLogout = view.findViewById(R.id.btn_edit_logout);
        icFacebook = view.findViewById(R.id.img_facebook);
        btnFacebook = view.findViewById(R.id.layout_facebook_des);

        btnEditMail.setOnClickListener(this);
        btnEditNickname.setOnClickListener(this);
        btnEditMessage.setOnClickListener(this);
        btnEditAge.setOnClickListener(this);
        btnEditGender.setOnClickListener(this);
        btnEditNationality.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
        btnFacebook.setOnClickListener(this);
        icFacebook.setOnClickListener(this);

        editEmail.setOnTouchListener(this);
        // The password field takes clicks rather than touches, so it never enters in-place editing
        // and always opens the separate password screen.
        editPassword.setOnClickListener(this);
        editNickname.setOnTouchListener(this);
        editMessage.setOnTouchListener(this);
        editGender.setOnTouchListener(this);
        editAge.setOnTouchListener(this);
        editNationality.setOnTouchListener(this);

        user = User.get(getActivity());

        // With no stored user the form stays empty and no login is sent. The login repeats the
        // stored credentials so the server's copy comes back through onSuccess and refreshes the
        // form.
        if (user != null) {
            binData();
            mLoginService.login(user.getEmail(), user.getPassword());
        }

        return view;
    }

    /**
     * Fills the form from the field user, so user must be non-null when this is called. Spinners
     * are set by position, not by value.
     */
    public void binData() {
        Handler handler = new Handler();
        // After 200 ms this re-reads the stored user and sets the password field again, replacing
        // whatever the setText below put there. The form's context is used, as it stays valid
        // when another tab has replaced this fragment in the meantime.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                user = User.get(editPassword.getContext());
                if (user != null) {
                    editPassword.setText(user.getPassword());
                }
            }
        }, 200);
        editEmail.setText(user.getEmail());
        editPassword.setText(user.getPassword());
        editNickname.setText(user.getNickname());

        // Age position 0 stands for age 14, so a stored age of "20" selects position 6. An age
        // that is not a number is caught and printed, and the spinner keeps its current position.
        try {
            if (!user.getAge().isEmpty()) {
                editAge.setSelection(Integer.parseInt(user.getAge()) - 14);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any gender value other than "M", including null, selects position 1.
        editGender.setSelection(("M".equals(user.getGender())) ? 0 : 1);
        // The stored nationality is looked up by its index in the countries_array resource, the
        // same array the nationality handler reads when saving.
        editNationality.setSelection(Arrays.asList(getResources().getStringArray(R.array.countries_array)).indexOf(user.getNationality()));

        editMessage.setText(user.getMessage());
    }

    /**
     * Enters or leaves edit mode for a text field, with the button's enabled state as the flag.
     * Entering focuses the field, asks for the soft keyboard, moves the cursor to the end,
     * relabels the button as save and switches both views to the edit colours. Leaving clears the
     * label and restores the normal colours.
     */
    private void settingUI(EditText editText, Button button) {
        if (button.isEnabled()) {
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            if (editText.getText().length() > 0)
                editText.setSelection(editText.getText().length());
            button.setBackgroundColor(getResources().getColor(R.color.edit_text_enabled));
            button.setText(getResources().getString(R.string.btn_save));
            editText.setBackgroundColor(getResources().getColor(R.color.edit_text_enabled));

            button.setTextColor(getResources().getColor(R.color.btn_save));
            editText.setTextColor(getResources().getColor(R.color.bg_app));

        } else {
            button.setBackgroundColor(getResources().getColor(R.color.common_bg));
            button.setText("");
            editText.setBackgroundColor(getResources().getColor(R.color.common_bg));
            editText.setTextColor(getResources().getColor(R.color.white));
            // The keyboard is hidden through whichever view holds focus, and only when some view
            // does.
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Spinner version of the same switch, with the button's selected state as the flag. Entering
     * edit mode opens the spinner's dropdown through performClick.
     */
    private void settingUI(Spinner spinner, Button button) {
        if (button.isSelected()) {
            spinner.performClick();
            button.setBackgroundColor(getResources().getColor(R.color.edit_text_enabled));
            button.setText(getResources().getString(R.string.btn_save));

            button.setTextColor(getResources().getColor(R.color.btn_save));
            spinner.setBackgroundColor(getResources().getColor(R.color.edit_text_enabled));
            ((TextView) spinner.getChildAt(0)).setTextColor(getResources().getColor(R.color.bg_app));

            // keep the edit-mode text colour on the newly selected item
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.bg_app));
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) { }
            });

        } else {
            button.setBackgroundColor(getResources().getColor(R.color.common_bg));
            button.setText("");
            spinner.setBackgroundColor(getResources().getColor(R.color.common_bg));
            ((TextView) spinner.getChildAt(0)).setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Touching the field passes an EditText and turns edit mode on. Clicking the button passes the
     * Button, turns edit mode off and saves. A disabled button gets no clicks, so saving is only
     * reachable after the field has been touched.
     */
    public void btnEmailClicked(View v) {
        final Button button = btnEditMail;
        final EditText editText = editEmail;
        button.setEnabled(v instanceof EditText);
        settingUI(editText, button);
        if (!button.isEnabled()) {
            // The new email is sent through updateEmail. The other text fields go through
            // updateProfile.
            user.setEmail(editText.getText().toString());
            profileService.updateEmail(user);
        }
    }

    /**
     * Replaces the shared container with the password editor and adds the step to the back stack,
     * so Back returns to this screen.
     */
    public void btnPasswordClicked(View v) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.container, EditPasswordFragment.newInstance(), EditPasswordFragment.class.getSimpleName());
        ft.addToBackStack(null);
        ft.commit();
    }

    public void btnNicknameClicked(View v) {
        final Button button = btnEditNickname;
        final EditText editText = editNickname;
        button.setEnabled(v instanceof EditText);
        settingUI(editText, button);
        if (!button.isEnabled()) {
            user.setNickname(editText.getText().toString());
            profileService.updateProfile(user);
        }
    }

    /**
     * Unlike the other handlers, this one also saves the edited user on the device before sending
     * it.
     */
    public void btnMessageClicked(View v) {
        final Button button = btnEditMessage;
        final EditText editText = editMessage;
        button.setEnabled(v instanceof EditText);
        settingUI(editText, button);
        if (!button.isEnabled()) {
            user.setMessage(editText.getText().toString());
            User.save(getActivity(), user);
            profileService.updateProfile(user);
        }
    }

    public void btnGenderClicked(View v) {
        final Button button = btnEditGender;
        final Spinner spinner = editGender;

        // A button click always flips the flag. A spinner touch only turns edit mode on and never
        // saves. Touch callbacks come once for each motion event, and this check stops later
        // events of the same gesture from flipping the flag back.
        if (v instanceof Button || (v instanceof Spinner && !button.isSelected()))
            button.setSelected(!button.isSelected());

        settingUI(spinner, button);
        if (!button.isSelected()) {
            // Reverses the position mapping used in binData: position 0 saves "M" and any other
            // position saves "F".
            user.setGender(editGender.getSelectedItemPosition() == 0 ? "M" : "F");
            profileService.updateProfile(user);
        }
    }

    public void btnAgeClicked(View v) {
        final Button button = btnEditAge;
        Spinner spinner = editAge;
        if (v instanceof Button || (v instanceof Spinner && !button.isSelected()))
            button.setSelected(!button.isSelected());

        settingUI(spinner, button);
        if (!button.isSelected()) {
            // Reverses binData's offset: position 6 saves "20".
            user.setAge("" + (editAge.getSelectedItemPosition() + 14));
            profileService.updateProfile(user);
        }
    }

    public void btnNationalityClicked(View v) {
        final Button button = btnEditNationality;
        final Spinner spinner = editNationality;

        if (v instanceof Button || (v instanceof Spinner && !button.isSelected()))
            button.setSelected(!button.isSelected());

        settingUI(spinner, button);
        if (!button.isSelected()) {
            user.setNationality(getResources().getStringArray(R.array.countries_array)[editNationality.getSelectedItemPosition()]);
            profileService.updateProfile(user);
        }
    }

    /**
     * Clears the stored user, then starts MainActivity with NEW_TASK and CLEAR_TASK. This empties
     * the current task, so Back cannot return to this screen.
     */
    public void btnLogoutClicked(View v) {
        User.logout(getActivity());
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * getPackageInfo throws when the named package is not installed. The catch then falls back to
     * the web address, and otherwise the app-scheme URI is used.
     */
    public Intent getOpenFacebookIntent(Context context) {
        Intent intent;
        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExamplePage"));
        }
        return intent;
    }

    public void btnFacebookClicked(View v) {
        Intent intent = getOpenFacebookIntent(getActivity());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // The image and the layout beside it share one case, so both open the same page.
        switch (v.getId()) {
            case R.id.btn_edit_email:
                btnEmailClicked(v);
                break;
            case R.id.edit_password:
                btnPasswordClicked(v);
                break;
            case R.id.btn_edit_nickname:
                btnNicknameClicked(v);
                break;
            case R.id.btn_edit_message:
                btnMessageClicked(v);
                break;
            case R.id.btn_edit_gender:
                btnGenderClicked(v);
                break;
            case R.id.btn_edit_age:
                btnAgeClicked(v);
                break;
            case R.id.btn_edit_national:
                btnNationalityClicked(v);
                break;
            case R.id.btn_edit_logout:
                btnLogoutClicked(v);
                break;
            case R.id.img_facebook:
            case R.id.layout_facebook_des:
                btnFacebookClicked(v);
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Runs on every touch event of a field, not just the first.
        switch (v.getId()) {
            case R.id.edit_gender:
                btnGenderClicked(v);
                break;
            case R.id.edit_national:
                btnNationalityClicked(v);
                break;
            case R.id.edit_email:
                btnEmailClicked(v);
                break;
            case R.id.edit_nickname:
                btnNicknameClicked(v);
                break;
            case R.id.edit_message:
                btnMessageClicked(v);
                break;
            case R.id.edit_age:
                btnAgeClicked(v);
                break;
        }
        // Returning false leaves the event to the view itself, so fields still get focus and
        // cursor placement and spinners still open.
        return false;
    }

    @Override
    public void onSuccess(BaseService service, JSONObject object) {
        // After a successful profile update, logs in again so the server's copy of the user is
        // saved and shown. Only this branch calls super.onSuccess. The login takes the account as
        // the server now holds it, since the stored user still has the old email after an email
        // change.
        if (service == profileService && profileService.parser(object)){
            User u = profileService.user;
            mLoginService.login(u.getEmail(), u.getPassword());
            super.onSuccess(service, object);
        }
        if (service == mLoginService && mLoginService.parser(object)) {
            // The re-login may answer after another tab was tapped: the form's context still saves
            // the user, and the form is refreshed only while it is shown.
            User.save(editEmail.getContext(), mLoginService.user);
            user = mLoginService.user;
            if (isAdded()) {
                binData();
            }
        }
    }
    /**
     * The in-memory user that the handlers edit and send. It is replaced by the login result after
     * each successful login.
     */
    User user;
    EditText editEmail, editPassword, editNickname, editMessage;
    Spinner editAge, editGender, editNationality;
    Button btnEditMail, btnEditNickname, btnEditMessage, btnEditAge, btnEditGender, btnEditNationality, btnLogout;
    RelativeLayout btnFacebook;
    ImageView icFacebook;
    ProfileService profileService;
    LoginService mLoginService;
}
