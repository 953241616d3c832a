/*
 * Lets a user whose account is not yet active ask the server to send an activation message, then
 * re-check their status by logging in again with the stored email and password. Both services
 * report back to this activity's onSuccess, which tells them apart by comparing the service
 * reference. Only a login response that parses and carries the status "active" saves the returned
 * user and opens PasswordActivity.
 */
package vn.torsarex.marco;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.json.JSONObject;

import vn.torsarex.marco.helper.TypefaceUtil;
import vn.torsarex.marco.model.User;
import vn.torsarex.marco.services.BaseService;
import vn.torsarex.marco.services.LoginService;
import vn.torsarex.marco.services.SendActiveService;

public class ActivateActivity extends BaseActivity {
    SendActiveService mSendActiveService;
    LoginService mLoginService;
    User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate);

        TypefaceUtil.overrideFonts(findViewById(R.id.content));

        user = User.get(this);

        mLoginService = new LoginService(this, this);
        mSendActiveService = new SendActiveService(this, this);
    }

    public void onActivate(View view) {
        mSendActiveService.sendActive(user.getEmail());
    }

    public void onRefreshClicked(View view) {
        mLoginService.login(user.getEmail(), user.getPassword());
    }

    @Override
    public void onSuccess(BaseService service, JSONObject result) {
        // Only the activation request gets the base success handling. A login success is handled
        // by the check below instead.
        if (service == mSendActiveService) {
            super.onSuccess(service, result);
        }

        // mLoginService.user is read only after parser has accepted this result, so the status
        // check sees the user from this response.
        if (mLoginService == service && mLoginService.parser(result)) {
            if ("active".equals(mLoginService.user.getStatus())) {
                // save user
                User.save(this, mLoginService.user);

                Intent intent = new Intent(this, PasswordActivity.class);
                startActivity(intent);
            }
        }
    }

}
