/*
 * Each method posts to its own endpoint with credentials taken from the passed User, so that User
 * must still hold the password the server knows. updatePassword sends the new password separately,
 * as new_password.
 */
package vn.torsarex.marco.services;

import android.content.Context;

import java.io.File;

import vn.torsarex.marco.model.User;

/**
 * Changes the signed-in user's account. Each call sends the user's id and stored password, which
 * the server checks; parser fills user with the account as the server now holds it.
 */
public class ProfileService extends BaseService {
    public ProfileService(Context context, ResponseHandler handler) {
        super(context, handler);
    }

    public void updatePassword(User user, String password) {
        post("update_password", null, "id", user.getId(), "password", user.getPassword(),
                "new_password", password);
    }

    public void updateEmail(User user) {
        post("update_email", null, "id", user.getId(), "password", user.getPassword(),
                "email", user.getEmail());
    }

    public void updateProfile(User user) {
        // All profile fields are sent together, so fields the caller did not change are sent again
        // as they are.
        post("update_profile", null, "id", user.getId(), "password", user.getPassword(),
                "nickname", user.getNickname(), "gender", user.getGender(), "age", user.getAge(),
                "nationality", user.getNationality(), "message", user.getMessage());
    }

    /**
     * Uploads the JPEG file as the user's photo.
     */
    public void updateImage(User user, File image) {
        // The file goes as the image/jpeg body, and the id and password go in the query string.
        post("update_image", image, "id", user.getId(), "password", user.getPassword());
    }
}
