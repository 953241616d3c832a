/*
 * Collects email, nickname and gender and registers them through RegisterService. When the
 * response parses, the new user is saved locally and the activation screen opens. Gender is "M" or
 * "F", set by the two gender handlers, which also swap the toggle image.
 */
package vn.torsarex.marco;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import org.json.JSONObject;

import vn.torsarex.marco.helper.TypefaceUtil;
import vn.torsarex.marco.model.User;
import vn.torsarex.marco.services.BaseService;
import vn.torsarex.marco.services.RegisterService;

/**
 * RegisterActivity
 *
 */
public class RegisterActivity extends BaseActivity {

    ImageButton btnMale;
    ImageButton btnFemale;

    EditText editTextEmail;
    EditText editNickname;

    private RegisterService mRegisterService;

    private ImageView imgToge;

    private String gender;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        TypefaceUtil.overrideFonts(findViewById(R.id.content));
        editTextEmail = findViewById(R.id.email);
        editNickname = findViewById(R.id.nickname);
        btnFemale = findViewById(R.id.btn_female);
        btnMale = findViewById(R.id.btn_male);
        imgToge = findViewById(R.id.img_toge);
        mRegisterService = new RegisterService(this,this);
        // Defaults to male so a request carries a gender even if neither button is tapped.
        gender = "M";
    }

    public void onMaleClicked(View view) {
        imgToge.setImageResource(R.drawable.select_left);
        gender = "M";
    }

    public void onFemaleClicked(View view) {
        imgToge.setImageResource(R.drawable.select_right);
        gender = "F";
    }

    /**
     * Register clicked
     *
     * @param view the view
     */
    @Override
    public void onRegisterClicked(View view) {
        // Sends the field text as typed with the current gender; no checks run here before the
        // request.
        mRegisterService.register(editTextEmail.getText().toString(), editNickname.getText().toString(), gender);
    }

    @Override
    /**
     * Base service
     */
    public void onSuccess(BaseService service, JSONObject response) {
        // The base class handles the response first; if the parser then fails, nothing is saved
        // and this screen stays open.
        super.onSuccess(service,response);
        if (mRegisterService.parser(response)) {
            //save user here
            User.save(this,mRegisterService.user);
            // The task is not cleared, so Back from activation returns here.
            Intent intent = new Intent(this, ActivateActivity.class);
            startActivity(intent);
        }
    }

}
