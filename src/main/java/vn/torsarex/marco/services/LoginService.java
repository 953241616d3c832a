/*
 * Posts the email and password as a form to login; the inherited parser reads the reply's data
 * object into user.
 */
package vn.torsarex.marco.services;

import android.content.Context;

/**
 * Signs in; parser fills user with the account and its status.
 */
public class LoginService extends BaseService {
    public LoginService(Context context, ResponseHandler handler) {
        super(context, handler);
    }

    public void login(String email, String password) {
        post("login", null, "email", email, "password", password);
    }
}
