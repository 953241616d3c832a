/*
 * Lets the signed-in user choose a new password. The client checks that the two fields match and
 * that the password has at least six characters, then sends it with ProfileService. The value sent
 * is kept in sentPassword. Only when the server reports success is it copied into the stored User.
 * The keyboard is then hidden and the fragment backs out.
 */
package vn.torsarex.marco;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONObject;

import vn.torsarex.marco.model.User;
import vn.torsarex.marco.services.BaseService;
import vn.torsarex.marco.services.ProfileService;

public class EditPasswordFragment extends BaseFragment {
    EditText editPassword;
    EditText editRetypePasword;
    Button btnSave;

    ProfileService profileService;

    /**
     * The password sent with the last update, stored once the server accepts it.
     */
    String sentPassword;

    public static EditPasswordFragment newInstance() {
        return new EditPasswordFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        profileService = new ProfileService(getActivity(), this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_password_edit, container, false);

        editPassword = view.findViewById(R.id.password);
        editRetypePasword = view.findViewById(R.id.retype_password);
        btnSave = view.findViewById(R.id.btn_save);

        // change input text to password style
        editPassword.setTransformationMethod(new PasswordTransformationMethod());
        editRetypePasword.setTransformationMethod(new PasswordTransformationMethod());

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order, so for "abc" and "abd" the mismatch message appears rather
                // than the length one. Once the fields match, the length test on the retyped field
                // covers both. For example, "12345" in both fails the length check because 5 is
                // below 6.
                if (!editRetypePasword.getText().toString().equals(editPassword.getText().toString())) {
                    Toast.makeText(getActivity(), "Password confirmation doesn't match Password",
                            Toast.LENGTH_SHORT).show();
                } else if (editRetypePasword.getText().toString().length() < 6) {
                    Toast.makeText(getActivity(), "Password must from 6 characters",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // The value is captured at send time, so edits made while the request runs do
                    // not change what is saved on success.
                    sentPassword = editPassword.getText().toString();
                    profileService.updatePassword(User.get(getActivity()), sentPassword);
                }
            }
        });

        return view;
    }

    @Override
    public void onSuccess(BaseService service, JSONObject result) {
        // super shows the service message as a toast before the password is stored.
        super.onSuccess(service, result);

        // hide keyboard
        View view = getActivity().getCurrentFocus();
        // The keyboard is hidden only when a view has focus, since the window token comes from
        // that view.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // change password for user
        User user = User.get(getActivity());
        // The new password is written to the stored User and saved, and the screen closes through
        // the activity's back handling. With no stored user nothing is saved and the screen stays
        // open.
        if (user != null && editPassword != null) {
            user.setPassword(sentPassword);
            User.save(getActivity(), user);

            getActivity().onBackPressed();
        }
    }
}
