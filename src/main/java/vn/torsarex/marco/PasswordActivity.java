/*
 * Lets the signed-in user, read from local storage in onCreate, set a new password. The two fields
 * must be non-empty and equal before the password is sent through ProfileService. Once the server
 * replies, the local user is updated and saved and HomeActivity opens in a new task.
 */
package vn.torsarex.marco;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;

import vn.torsarex.marco.helper.TypefaceUtil;
import vn.torsarex.marco.model.User;
import vn.torsarex.marco.services.BaseService;
import vn.torsarex.marco.services.ProfileService;

/**
 * PasswordActivity
 *
 */
public class PasswordActivity extends BaseActivity {

    EditText password;
    EditText retypePass;

    ProfileService mProfileService;

    User user;

    /**
     * The password sent with the last update, stored once the server accepts it.
     */
    String sentPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        TypefaceUtil.overrideFonts(findViewById(R.id.content));
        user = User.get(this);
        mProfileService = new ProfileService(this,this);
        password = findViewById(R.id.password);
        retypePass = findViewById(R.id.retype_password);
        password.setTransformationMethod(new PasswordTransformationMethod());
        retypePass.setTransformationMethod(new PasswordTransformationMethod());
    }

    /**
     * Update password clicked
     *
     * @param view the view
     */
    @Override
    public void onLoginClicked(View view) {
        // The checks run in order and the later one overwrites the message: both fields empty
        // reports empty, while one empty and one filled, or two different texts, report a
        // mismatch.
        String message = null;
        if ("".equals(password.getText().toString()) || "".equals(retypePass.getText().toString())) {
            message = "Password is empty";
        }

        if (!password.getText().toString().equals(retypePass.getText().toString())) {
            message = "Retype password doesn't match";
        }

        if (message!=null) {
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(message)
                    .create();
            // No request is sent while a message shows; the user edits the fields and taps again.
            alertDialog.show();
        }
        else {
            //Update password
            sentPassword = password.getText().toString();
            mProfileService.updatePassword(user, sentPassword);
        }

    }

    /**
     * ProfileService success
     */
    @Override
    public void onSuccess(BaseService service, JSONObject response) {
        // The new password is stored locally only after the server call succeeds. It is the one
        // that was sent, whatever the field holds now.
        user.setPassword(sentPassword);
        User.save(this,user);
        Intent intent = new Intent(this, HomeActivity.class);
        // Clearing the task drops this screen and those below it, so Back does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

}
