/*
 * Gives every activity one default reaction to a BaseService call: a spinner dialog shown on start
 * and dismissed on finish, a toast of the service's message on success, and both an alert and a
 * toast of it on failure. The Login and Register handlers start those activities from any screen
 * that extends this class.
 */
package vn.torsarex.marco;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import dmax.dialog.SpotsDialog;

import org.json.JSONObject;

import vn.torsarex.marco.services.BaseService;

/**
 * Base of the app's activities: the same default service callbacks as BaseFragment, and the Login
 * and Register buttons' handlers, which open those screens.
 */
public class BaseActivity extends Activity implements BaseService.ResponseHandler {
    /**
     * The spinner is reused across calls: it is created on the first onStart and afterwards only
     * dismissed, so AppTest.waitForReply can read it. It stays null until a request starts.
     */
    AlertDialog dialog;

    public void onLoginClicked(View view) {
        startActivity(new Intent(this, LoginActivity.class));
    }

    public void onRegisterClicked(View view) {
        startActivity(new Intent(this, RegisterActivity.class));
    }

    @Override
    public void onSuccess(BaseService service, JSONObject result) {
        Toast.makeText(this, service.message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFail(BaseService service, JSONObject result) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(service.message)
                .create()
                .show();
        Toast.makeText(this, service.message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStart(BaseService service) {
        if (dialog == null) {
            dialog = new SpotsDialog(this);
        }
        dialog.show();
    }

    @Override
    public void onFinish(BaseService service) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
