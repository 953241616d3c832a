/*
 * Subclasses build their request with post, which encodes the form, calls onStart and sends the
 * request on a new thread. The reply, or null on any failure, is handed back to the main thread
 * through a Handler. There deliver sets message and calls the handler. post and deliver never call
 * parser; it reads the JSONObject that onSuccess or onFail receives.
 */
package vn.torsarex.marco.services;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

import vn.torsarex.marco.R;
import vn.torsarex.marco.model.User;

/**
 * One call to the API server. The request runs on a background thread; the handler hears onStart,
 * then onSuccess or onFail as the reply's "success" says, then onFinish, all on the main thread.
 * message is the server's message, or a network error.
 */
public abstract class BaseService {
    /**
     * Set on the main thread just before onSuccess or onFail, so until then it still holds the
     * previous reply's message.
     */
    public String message;
    /**
     * The user in the reply's "data", filled by parser.
     */
    public User user;

    protected final Context mContext;
    private final ResponseHandler mHandler;

    public interface ResponseHandler {
        void onSuccess(BaseService service, JSONObject result);

        void onFail(BaseService service, JSONObject result);

        void onStart(BaseService service);

        void onFinish(BaseService service);
    }

    public BaseService(Context context, ResponseHandler handler) {
        mContext = context;
        mHandler = handler;
    }

    /**
     * Reads the user in the reply's "data"; false when the reply holds none.
     */
    public boolean parser(JSONObject result) {
        // A null result, which onFail gets when the server could not be reached, or a reply
        // without a "data" object leaves user unchanged.
        JSONObject data = result == null ? null : result.optJSONObject("data");
        if (data == null) {
            return false;
        }
        user = new User(data);
        return true;
    }

    /**
     * Posts the key/value pairs as a form to path on the server. With a body file, the file is
     * the request body (a JPEG) and the pairs go in the query.
     */
    protected void post(String path, final File body, String... keyValues) {
        StringBuilder form = new StringBuilder();
        try {
            // Pairs are read two at a time, so keyValues needs an even length; an odd count throws
            // ArrayIndexOutOfBoundsException. Only the values are URL-encoded, so ("email", "a b")
            // gives email=a+b.
            for (int i = 0; i < keyValues.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                        .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Without a file, the form becomes the body and the URL carries no query.
        final String url = mContext.getString(R.string.server_url) + path
                + (body != null ? "?" + form : "");
        final byte[] formBytes = form.toString().getBytes();
        final Handler main = new Handler(Looper.getMainLooper());
        // Runs on the caller's thread, before any network work starts.
        mHandler.onStart(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject result;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type",
                            body != null ? "image/jpeg" : "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    if (body != null) {
                        try (FileInputStream in = new FileInputStream(body)) {
                            copy(in, out);
                        }
                    } else {
                        out.write(formBytes);
                    }
                    out.close();
                    ByteArrayOutputStream reply = new ByteArrayOutputStream();
                    copy(connection.getInputStream(), reply);
                    // getInputStream throws on an HTTP error status, and a body that isn't a JSON
                    // object throws too; both land in the catch.
                    result = new JSONObject(reply.toString("UTF-8"));
                } catch (Exception e) {
                    // Any failure, whether network, HTTP status or parsing, becomes null, which
                    // deliver reports as a failure with a fixed message.
                    result = null;
                }
                final JSONObject response = result;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(response);
                    }
                });
            }
        }).start();
    }

    private void deliver(JSONObject result) {
        // optString gives "" when the reply has no message. optBoolean is true only for true or
        // the string "true", so a missing flag counts as failure.
        message = result == null ? "Can't reach the server" : result.optString("message");
        if (result != null && result.optBoolean("success")) {
            mHandler.onSuccess(this, result);
        } else {
            mHandler.onFail(this, result);
        }
        // onFinish always follows the outcome call; this is what dismisses BaseActivity's spinner.
        mHandler.onFinish(this);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
