// Stand-in for the app's API server, which can't be had here: accounts, activation, profiles and
// photos kept in memory, served on this machine's loopback only. Its "mails" (the activation
// links) are printed and kept in an outbox. Run it with `mvn -q exec:java` (port 8088, or the
// first argument).
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer implements HttpHandler {
    private static final String LETTERS = "abcdefghijkmnpqrstuvwxyz23456789";

    static class Account {
        int id;
        String email, password, nickname, gender, age = "", nationality = "", message = "";
        String status = "inactive";
        String token;
        byte[] photo;
        int photoVersion;
    }

    private final HttpServer server;
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, String> outbox = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        new ApiServer(port);
        System.out.println("API stand-in on http://127.0.0.1:" + port + "/");
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The last mail sent to this address, or null.
     */
    public synchronized String mailTo(String email) {
        return outbox.get(email);
    }

    /**
     * The photo that the account with this email uploaded last, or null.
     */
    public synchronized byte[] photoOf(String email) {
        Account account = byEmail(email);
        return account == null ? null : account.photo;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                get(exchange, path, query);
                return;
            }
            byte[] body = read(exchange.getRequestBody());
            Map<String, String> params = "update_image".equals(path)
                    ? query : parse(new String(body, StandardCharsets.UTF_8));
            JSONObject reply;
            synchronized (this) {
                reply = route(path, params, body, base);
            }
            send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The activation link, and the members' photos.
     */
    private synchronized void get(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        if ("activate".equals(path)) {
            for (Account account : accounts) {
                if (account.token.equals(query.get("token"))) {
                    account.status = "active";
                    send(exchange, 200, "text/plain", "Account activated".getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
        } else if (path.startsWith("photos/")) {
            for (Account account : accounts) {
                if (path.equals("photos/" + account.id + ".jpg") && account.photo != null) {
                    send(exchange, 200, "image/jpeg", account.photo);
                    return;
                }
            }
        }
        send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject route(String path, Map<String, String> params, byte[] body, String base) throws JSONException {
        String email = params.containsKey("email") ? params.get("email").trim() : "";
        switch (path) {
            case "register": {
                if (email.isEmpty()) {
                    return fail("Email is required");
                }
                if (byEmail(email) != null) {
                    return fail("Email is already registered");
                }
                Account account = new Account();
                account.id = accounts.size() + 1;
                account.email = email;
                account.nickname = params.get("nickname");
                account.gender = params.get("gender");
                account.password = code(8);
                account.token = code(24);
                accounts.add(account);
                mail(account, base);
                return ok("Registered: open the link in the mail to activate your account", json(account, base, true));
            }
            case "send_active": {
                Account account = byEmail(email);
                if (account == null) {
                    return fail("No account with this email");
                }
                mail(account, base);
                return ok("The activation mail was sent to " + account.email, json(account, base, true));
            }
            case "login": {
                Account account = byEmail(email);
                if (account == null || !account.password.equals(params.get("password"))) {
                    return fail("Wrong email or password");
                }
                return ok("Logged in", json(account, base, true));
            }
            case "images": {
                JSONArray users = new JSONArray();
                for (Account account : accounts) {
                    if (account.photo != null && matches(account, params)) {
                        users.put(json(account, base, false));
                    }
                }
                return new JSONObject().put("success", true).put("message", "").put("data", users);
            }
        }
        // The rest change an account: its id and password must match.
        Account account = null;
        for (Account candidate : accounts) {
            if (String.valueOf(candidate.id).equals(params.get("id"))) {
                account = candidate;
            }
        }
        if (account == null || !account.password.equals(params.get("password"))) {
            return fail("Wrong password");
        }
        switch (path) {
            case "update_password":
                String password = params.get("new_password");
                if (password == null || password.length() < 6) {
                    return fail("Password must have 6 characters or more");
                }
                account.password = password;
                return ok("Password changed", json(account, base, true));
            case "update_email":
                if (email.isEmpty()) {
                    return fail("Email is required");
                }
                Account owner = byEmail(email);
                if (owner != null && owner != account) {
                    return fail("Email is already registered");
                }
                account.email = email;
                return ok("Email changed", json(account, base, true));
            case "update_profile":
                account.nickname = params.get("nickname");
                account.gender = params.get("gender");
                account.age = params.get("age");
                account.nationality = params.get("nationality");
                account.message = params.get("message");
                return ok("Profile saved", json(account, base, true));
            case "update_image":
                if (body.length == 0) {
                    return fail("No photo");
                }
                account.photo = body;
                account.photoVersion++;
                return ok("Photo saved", json(account, base, true));
        }
        return fail("Unknown request " + path);
    }

    /**
     * An empty gender or nationality matches all; a member with no age matches any ages.
     */
    private static boolean matches(Account account, Map<String, String> filter) {
        String gender = filter.get("gender");
        String nationality = filter.get("nationality");
        if (gender != null && !gender.isEmpty() && !gender.equals(account.gender)) {
            return false;
        }
        if (nationality != null && !nationality.isEmpty() && !nationality.equals(account.nationality)) {
            return false;
        }
        if (account.age == null || account.age.isEmpty()) {
            return true;
        }
        int age = Integer.parseInt(account.age);
        return age >= Integer.parseInt(filter.get("min_age")) && age <= Integer.parseInt(filter.get("max_age"));
    }

    private Account byEmail(String email) {
        for (Account account : accounts) {
            if (account.email.equalsIgnoreCase(email)) {
                return account;
            }
        }
        return null;
    }

    /**
     * The mail stand-in: the activation mail is printed and kept in the outbox.
     */
    private void mail(Account account, String base) {
        String mail = "To " + account.email + ": open " + base + "activate?token=" + account.token
                + " to activate your account.";
        outbox.put(account.email, mail);
        System.out.println(mail);
    }

    /**
     * An account as the app reads it; only its owner gets the email and password.
     */
    private static JSONObject json(Account account, String base, boolean own) throws JSONException {
        JSONObject json = new JSONObject().put("id", String.valueOf(account.id)).put("nickname", account.nickname)
                .put("gender", account.gender).put("age", account.age).put("nationality", account.nationality)
                .put("message", account.message).put("status", account.status);
        if (own) {
            json.put("email", account.email).put("password", account.password);
        }
        if (account.photo != null) {
            json.put("image", base + "photos/" + account.id + ".jpg?v=" + account.photoVersion);
        }
        return json;
    }

    private static JSONObject ok(String message, JSONObject user) throws JSONException {
        return new JSONObject().put("success", true).put("message", message).put("data", user);
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("success", false).put("message", message);
    }

    private String code(int length) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) {
            code.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
        }
        return code.toString();
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
