/*
 * Gives fragments default handling of service callbacks. A progress dialog is shown when a request
 * starts and dismissed when it finishes. Success shows the service message as a toast, and failure
 * shows it in an alert dialog plus a toast. Subclasses override onSuccess and call super to keep
 * the toast.
 */
package vn.torsarex.marco;

import android.app.AlertDialog;
import android.app.Fragment;
import android.widget.Toast;

import dmax.dialog.SpotsDialog;

import org.json.JSONObject;

import vn.torsarex.marco.services.BaseService;

public class BaseFragment extends Fragment implements BaseService.ResponseHandler {
    AlertDialog dialog;

    @Override
    public void onSuccess(BaseService service, JSONObject result) {
        Toast.makeText(getActivity(), service.message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFail(BaseService service, JSONObject result) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(service.message)
                .create();
        alertDialog.show();
        Toast.makeText(getActivity(), service.message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStart(BaseService service) {
        showProgress();
    }

    @Override
    public void onFinish(BaseService service) {
        hideProgress();
    }


    public void showProgress() {
        // The dialog is created once and reused, so repeated requests do not stack dialogs.
        // hideProgress does nothing before the first show.
        if (dialog == null) {
            dialog = new SpotsDialog(getActivity());
        }
        dialog.show();
    }


    public void hideProgress() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
