/*
 * Holds one member's fields as strings, built from the server's JSON and turned back into JSON by
 * toJson. The static get, save and logout read, write and delete that JSON under one key of
 * private SharedPreferences. A stored value that no longer parses counts as signed out. Setters
 * change only this object; nothing is stored until save runs.
 */
package vn.torsarex.marco.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A member as the server sends it. The signed-in user is kept on the device as the server's JSON
 * in the "user" preferences.
 */
public class User implements Serializable {
    /**
     * The preferences file name, and the key under which the JSON string is kept.
     */
    private static final String PREFS = "user";
    private static final String KEY = "json";

    private String id;
    private String email;
    private String password;
    private String nickname;
    private String gender;
    private String age;
    private String nationality;
    private String message;
    private String image;
    private String status;

    /**
     * Reads the server's fields. Age, nationality and message are "" when the server has none;
     * image is null then, so Picasso shows nothing.
     */
    public User(JSONObject json) {
        id = json.optString("id");
        email = json.optString("email");
        password = json.optString("password");
        nickname = json.optString("nickname");
        gender = json.optString("gender");
        age = json.optString("age");
        nationality = json.optString("nationality");
        message = json.optString("message");
        // With a null fallback, a missing image stays null. toJson then puts null, which
        // JSONObject.put treats as removing the key, so a round trip through save and get keeps it
        // null.
        image = json.optString("image", null);
        status = json.optString("status");
    }

    public JSONObject toJson() {
        try {
            return new JSONObject().put("id", id).put("email", email).put("password", password)
                    .put("nickname", nickname).put("gender", gender).put("age", age)
                    .put("nationality", nationality).put("message", message).put("image", image)
                    .put("status", status);
        } catch (JSONException e) {
            // put throws only for a null key or a non-finite number, and every key here is a
            // literal with a string value.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The stored user, or null when nobody is signed in.
     */
    public static User get(Context context) {
        String json = prefs(context).getString(KEY, null);
        try {
            // A new object is built on each call, so two calls return different objects, and edits
            // to one reach storage only through save.
            return json == null ? null : new User(new JSONObject(json));
        } catch (JSONException e) {
            // Stored JSON that won't parse counts as nobody signed in; it is not deleted.
            return null;
        }
    }

    public static void save(Context context, User user) {
        // commit writes synchronously, so a get right after it, even from another screen, sees the
        // new user. The whole object replaces the stored one.
        prefs(context).edit().putString(KEY, user.toJson().toString()).commit();
    }

    public static void logout(Context context) {
        // After this, get returns null.
        prefs(context).edit().remove(KEY).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImage() {
        return image;
    }

    public String getStatus() {
        return status;
    }
}
