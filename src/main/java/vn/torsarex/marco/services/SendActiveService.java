/*
 * Posts only the email to send_active, and the reply gets BaseService's default handling.
 */
package vn.torsarex.marco.services;

import android.content.Context;

/**
 * Asks the server to mail the activation link again.
 */
public class SendActiveService extends BaseService {
    public SendActiveService(Context context, ResponseHandler handler) {
        super(context, handler);
    }

    public void sendActive(String email) {
        post("send_active", null, "email", email);
    }
}
