package com.weltenia.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the vendor's cloud (the REST API the app reaches through network.Rest), on 127.0.0.1.
 * Answers in the form Rest reads: {"status":1,"message":"","data":...}, or status 0 with a message
 * for a refused call, or with the HTML of a web page (*.jsp at the host's root). Keeps users, codes,
 * tokens and uploads in memory. Other stand-ins add their calls with route().
 */
public class CloudServer {

    /** One call: its verb, path groups, parameters (query, JSON, form or multipart) and files. */
    public static class Call {
        public String verb;
        public Matcher path;
        public JsonObject params = new JsonObject();
        public Map<String, byte[]> files = new HashMap<>();
        public String token;

        public String param(String key) {
            JsonElement e = params.get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }
    }

    public interface Route {
        /** Returns the data of a success; throws Refused for status 0. */
        Object answer(Call call) throws Refused;
    }

    public static class Refused extends Exception {
        public Refused(String message) {
            super(message);
        }
    }

    private final HttpServer server;
    private final List<Object[]> routes = new ArrayList<>();
    private final Random random = new Random();
    /** username -> user JSON as the app reads it; passwords (MD5) kept apart. */
    public final Map<String, JsonObject> users = new HashMap<>();
    public final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    public final Map<String, String> tokens = new HashMap<>();
    public final Map<String, byte[]> uploads = new HashMap<>();
    public final List<String> calls = new ArrayList<>();
    public MessageRoutes messages;

    public CloudServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        addAccountRoutes();
        MessageRoutes.install(this);
        AccountRoutes.install(this);
        FamilyRoutes.install(this);
        DeviceRoutes.install(this);
        EnergyRoutes.install(this);
        AddDeviceRoutes.install(this);
    }

    public CloudServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL to give the app as the setting weltenia.api. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v2/";
    }

    public synchronized void route(String verb, String pathRegex, Route route) {
        routes.add(new Object[]{verb, Pattern.compile(pathRegex), route});
    }

    /** Adds a user as registration would, and answers its JSON. */
    public synchronized JsonObject addUser(String username, String passwordMd5) {
        JsonObject user = new JsonObject();
        user.addProperty("userid", String.valueOf(1000 + users.size()));
        user.addProperty("username", username);
        users.put(username, user);
        passwords.put(username, passwordMd5);
        return user;
    }

    public synchronized String codeFor(String account) {
        return codes.get(account);
    }

    public synchronized JsonObject userById(String userId) {
        for (JsonObject user : users.values()) {
            if (user.get("userid").getAsString().equals(userId)) {
                return user;
            }
        }
        return null;
    }

    /** The user of that id, or the call is refused. */
    public JsonObject knownUser(String userId) throws Refused {
        JsonObject user = userById(userId);
        if (user == null) {
            throw new Refused("No such user");
        }
        return user;
    }

    private void addAccountRoutes() {
        route("POST", "login", c -> {
            String name = c.param("userName");
            if (!users.containsKey(name) || !passwords.get(name).equals(c.param("password"))) {
                throw new Refused("Wrong user name or password");
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, name);
            JsonObject data = new JsonObject();
            data.add("user", users.get(name));
            data.addProperty("token", token);
            return data;
        });
        route("GET", "user/vcode/([^/]+)", c -> issueCode(c.path.group(1)));
        route("POST", "user/email/vcode", c -> issueCode(c.param("email")));
        route("POST", "user/registe", c -> {
            checkCode(c);
            if (users.containsKey(c.param("userName"))) {
                throw new Refused("The user exists already");
            }
            return addUser(c.param("userName"), c.param("password"));
        });
        route("PUT", "user/resetpwd", c -> {
            checkCode(c);
            if (!users.containsKey(c.param("userName"))) {
                throw new Refused("No such user");
            }
            passwords.put(c.param("userName"), c.param("password"));
            return null;
        });
        route("PUT", "user", c -> {
            JsonObject user = knownUser(c.param("userId"));
            for (String key : c.params.keySet()) {
                if (!key.equals("userId")) {
                    user.add(key.toLowerCase(), c.params.get(key));
                }
            }
            return user;
        });
        route("POST", "user/upload", c -> {
            JsonObject user = userById(c.param("userId"));
            byte[] image = c.files.get("image");
            if (user == null || image == null) {
                throw new Refused("Nothing uploaded");
            }
            String name = "files/" + uploads.size() + ".png";
            uploads.put(name, image);
            String url = baseUrl() + name;
            user.addProperty("picurl", url);
            JsonObject pic = new JsonObject();
            pic.addProperty("url", url);
            return new Object[]{pic};
        });
    }

    private JsonObject issueCode(String account) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(account, code);
        JsonObject data = new JsonObject();
        data.addProperty("code", code);
        return data;
    }

    private void checkCode(Call c) throws Refused {
        String code = codes.get(c.param("userName"));
        if (code == null || !code.equals(c.param("vCode"))) {
            throw new Refused("Wrong verification code");
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath().replaceFirst("^(/v2)?/+", "").replaceAll("/+$", "");
        byte[] body = readAll(ex.getRequestBody());
        if (ex.getRequestMethod().equals("GET") && uploads.containsKey(path)) {
            send(ex, 200, "image/png", uploads.get(path));
            return;
        }
        Call call = new Call();
        call.verb = ex.getRequestMethod();
        call.token = ex.getRequestHeaders().getFirst("token");
        parseForm(ex.getRequestURI().getRawQuery(), call.params);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), call);
        } else if (type.startsWith("application/json")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                call.params.add(e.getKey(), e.getValue());
            }
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), call.params);
        }
        JsonObject reply = new JsonObject();
        synchronized (this) {
            calls.add(call.verb + " " + path + " " + call.params);
            Route route = null;
            for (Object[] r : routes) {
                Matcher m = ((Pattern) r[1]).matcher(path);
                if (r[0].equals(call.verb) && m.matches()) {
                    call.path = m;
                    route = (Route) r[2];
                }
            }
            if (route == null) {
                send(ex, 404, "text/plain", ("no route " + call.verb + " " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            try {
                Object data = route.answer(call);
                if (path.endsWith(".jsp")) { // the vendor's web pages: the route answers the HTML
                    send(ex, 200, "text/html; charset=utf-8", String.valueOf(data).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                reply.addProperty("status", 1);
                reply.addProperty("message", "");
                reply.add("data", new Gson().toJsonTree(data));
            } catch (Refused refused) {
                reply.addProperty("status", 0);
                reply.addProperty("message", refused.getMessage());
            }
        }
        send(ex, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void parseForm(String text, JsonObject into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.addProperty(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Call call) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (split < 0 || !name.find()) {
                continue;
            }
            String head = part.substring(0, split);
            byte[] value = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=") || head.contains("Content-Type: image")) {
                call.files.put(name.group(1), value);
            } else {
                call.params.addProperty(name.group(1), new String(value, StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
