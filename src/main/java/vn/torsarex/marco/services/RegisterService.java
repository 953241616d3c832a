/*
 * Posts email, nickname and gender to register without a password; the inherited parser reads the
 * created account from the reply's data.
 */
package vn.torsarex.marco.services;

import android.content.Context;

/**
 * Creates an inactive account; parser fills user with it, including the password the server made.
 */
public class RegisterService extends BaseService {
    public RegisterService(Context context, ResponseHandler handler) {
        super(context, handler);
    }

    public void register(String email, String nickname, String gender) {
        post("register", null, "email", email, "nickname", nickname, "gender", gender);
    }
}
