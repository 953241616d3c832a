/*
 * Signs a user in with the email and password fields through LoginService. Once the response
 * parses, it saves the user locally and routes by account status. A status other than "active",
 * including none, opens the activation screen, while an active account opens HomeActivity in a
 * fresh task.
 */
package vn.torsarex.marco;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;

import vn.torsarex.marco.helper.TypefaceUtil;
import vn.torsarex.marco.model.User;
import vn.torsarex.marco.services.BaseService;
import vn.torsarex.marco.services.LoginService;

/**
 * LoginActivity
 *
 */
public class LoginActivity extends BaseActivity {

    EditText editTextEmail;
    EditText editTextPass;

    LoginService mLoginService;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        TypefaceUtil.overrideFonts(findViewById(R.id.content));
        editTextEmail = findViewById(R.id.email);
        editTextPass = findViewById(R.id.password);
        mLoginService = new LoginService(this,this);
        editTextPass.setTransformationMethod(new PasswordTransformationMethod());
    }

    /**
     * Login clicked
     *
     * @param view the view
     */
    @Override
    public void onLoginClicked(View view) {
        // Sends the field text as typed; no checks run here before the request.
        mLoginService.login(editTextEmail.getText().toString(), editTextPass.getText().toString());
    }

    @Override
    /**
     * Base service
     */
    public void onSuccess(BaseService service, JSONObject response) {
        if (mLoginService.parser(response)) {
            User.save(this,mLoginService.user);
            // Calling equals on the literal treats a null status as inactive instead of throwing.
            if (!"active".equals(mLoginService.user.getStatus())) {
                Intent intent = new Intent(this, ActivateActivity.class);
                startActivity(intent);
            }
            else {
                User.save(this,mLoginService.user);
                Intent intent = new Intent(this, HomeActivity.class);
                // Clearing the task removes this screen, so Back from home does not return to
                // login; the activation path keeps it on the stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }
    }

}
