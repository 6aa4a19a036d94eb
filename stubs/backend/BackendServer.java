// Stands in for the app's own HTTP backend, which can't be had here: a small loopback server
// (JDK HttpServer) that answers the app's api/v4 calls from what it holds in memory.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;

public class BackendServer {

    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** An answer with an HTTP status other than 200: the body is {"code","msg","message"}. */
    public static class HttpError extends RuntimeException {
        final int status;

        public HttpError(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    /** A non-JSON answer (a file) or a redirect. */
    public static class Raw {
        final int status;
        final String type;
        final byte[] body;
        final String location;

        public Raw(int status, String type, byte[] body, String location) {
            this.status = status;
            this.type = type;
            this.body = body;
            this.location = location;
        }
    }

    private static class Route {
        String method;
        String[] segs;
        Handler handler;
    }

    /** One request: the query, form, JSON and multipart fields merged in p; files by part name. */
    public static class Req {
        public String method, path;
        public String[] segs;
        public final JSONObject p = new JSONObject();
        public final Map<String, byte[]> files = new HashMap<>();
        public JSONObject user;
        public String session;
        public final Map<String, String> headers = new HashMap<>();

        public String s(String... keys) {
            for (String k : keys) {
                if (p.get(k) != null) return p.getString(k);
            }
            return null;
        }

        public long l(long def, String... keys) {
            String v = s(keys);
            try {
                return v == null || v.isEmpty() ? def : (long) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public int i(int def, String... keys) {
            return (int) l(def, keys);
        }

        public double d(double def, String... keys) {
            String v = s(keys);
            try {
                return v == null || v.isEmpty() ? def : Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public String seg(int i) {
            return segs[i];
        }

        public JSONObject me() {
            if (user == null) throw new HttpError(401, "not logged in");
            return user;
        }

        public long uid() {
            return user == null ? 0 : user.getLongValue("userid");
        }
    }

    final Store store = new Store();
    private final List<Route> routes = new ArrayList<>();
    private final int requestedPort;
    private HttpServer server;
    private Tunnel tunnel;
    /** The server's RSA key pair: the app encrypts passwords with the public half (preference rsa_public_key). */
    private final KeyPair rsa;
    /** The client's signing pair: the app signs uploads with the private half (preference rsa_private_key). */
    private final KeyPair client;

    public BackendServer(int port) {
        requestedPort = port;
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            rsa = g.generateKeyPair();
            client = g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Accounts.install(this);
        // Before Community, whose catch-all answers the other payment paths (order/*) as unreachable.
        Levels.install(this);
        Shop.install(this);
        Devices.install(this);
        Workouts.install(this);
        Rides.install(this);
        Maps.install(this);
        Routes.install(this);
        Clubs.install(this);
        Community.install(this);
        Segments.install(this);
    }

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port).start();
    }

    public BackendServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        tunnel = new Tunnel(rsa, getPort());
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (tunnel != null) tunnel.stop();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** The loopback proxy port that takes HTTPS (CONNECT) for the hosts the app names. */
    public int tunnelPort() {
        return tunnel.port();
    }

    /** The CA that signs the tunnel's certificates: trusted only where a run installs it. */
    public java.security.cert.X509Certificate caCertificate() {
        return tunnel.ca();
    }

    /** The public key (X.509, Base64) that a configured install holds. */
    public String publicKeyBase64() {
        return Base64.getEncoder().encodeToString(rsa.getPublic().getEncoded());
    }

    /** The client's signing key (PKCS#8, Base64) that a configured install holds. */
    public String clientKeyBase64() {
        return Base64.getEncoder().encodeToString(client.getPrivate().getEncoded());
    }

    /** Whether sign (Base64) is the client key's SHA1withRSA signature of content. */
    boolean signedByClient(String content, String sign) {
        try {
            Signature v = Signature.getInstance("SHA1withRSA");
            v.initVerify(client.getPublic());
            v.update(content.getBytes(StandardCharsets.UTF_8));
            return sign != null && v.verify(Base64.getMimeDecoder().decode(sign));
        } catch (Exception e) {
            return false;
        }
    }

    /** A password as the app sends it ("password;clin", RSA-encrypted, Base64) in plain text, or null. */
    String decryptPassword(String b64) {
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
            return new String(c.doFinal(Base64.getMimeDecoder().decode(b64)), StandardCharsets.UTF_8).replaceAll(";clin$", "");
        } catch (Exception e) {
            return null;
        }
    }

    /** Gives or takes pro membership; only a test's own call does this. */
    public void setPro(long userId, boolean pro) {
        store.pro.put(userId, pro);
    }

    /** The code last sent by SMS to this phone (no SMS leaves this machine). */
    public String smsCode(String phone) {
        return store.smsCodes.get(phone);
    }

    /** Publishes a news item: news is written by the operators, not sent by the app. */
    public JSONObject addNews(String title, String content, int type) {
        return store.news.add(Store.obj("title", title, "content", content, "n_type", type, "d_type", 0, "pic_url", "",
                "publish_time", System.currentTimeMillis(), "click", 0, "source", "", "allow_comment", 1, "like_count", 0));
    }

    /** Publishes a launch banner (kind "launch") or a pop-up (kind "popup"). */
    public JSONObject addNotice(String kind, JSONObject notice) {
        return store.notices.add(notice.fluentPut("kind", kind));
    }

    /** Publishes a shop item (a dashboard theme, object_pk) with one sku priced in credits. */
    public JSONObject addGoods(String title, int objectPk, int credits) {
        JSONObject g = store.goods.add(Store.obj("type", 3, "title", title, "content", title, "pic_url", "", "object_pk", objectPk,
                "start_time", 0L, "end_time", Long.MAX_VALUE / 2));
        g.put("sku_items", java.util.Collections.singletonList(Store.obj("id", g.getLongValue("id"), "title", title,
                "content", title, "pic_url", "", "price", 0, "credits", credits, "expire_rule", "forever", "payment", 0,
                "stock", 0, "count_limit", 1)));
        return g;
    }

    /** Publishes a district of the area list that the info card picks from. */
    public void addArea(String province, String city, String district) {
        store.areas.add(Store.obj("province", province, "city", city, "district", district));
    }

    /** Publishes a bike firmware: its file is served under files/bici/. */
    public void publishFirmware(int version, String updateLog, byte[] file) {
        store.files.put("bici/" + version + ".bin", file);
        store.firmware = Store.obj("version", version, "file_url", baseUrl() + "api/files/bici/" + version + ".bin", "update_log", updateLog);
    }

    /**
     * Publishes a Sprint firmware version main.sub in the firmware host's list (SPRINT/firmware.json).
     * Its file, served under files/sprint/, is a DFU package: a zip holding application.bin, whose
     * plain bytes name the version. Answers the file.
     */
    public byte[] publishSprintFirmware(int main, int sub, String description) {
        return publishFirmwareOn(store.sprintFirmware, "", main, sub, description);
    }

    /**
     * Publishes a pro map skin (level 1, open) in the map list of the pro perms. Its tiles are not
     * served: the app gets the link template only.
     */
    public JSONObject publishMapSkin(int id, String name, String tileLink, String trackColor) {
        JSONObject skin = Store.obj("id", id, "name", name, "map_type", "pro", "tile_link", tileLink, "tile_linkv1", tileLink,
                "thumbnail", "", "pro_level", 1, "pro_name", "PRO", "track_color", trackColor, "open_status", 1, "blingbling", 0);
        store.mapSkins.add(skin);
        return skin;
    }

    /** Publishes a XOSS G firmware version main.sub for a model, in that model's list on the firmware host. */
    public byte[] publishXossGFirmware(String model, int main, int sub, String description) {
        return publishFirmwareOn(store.xossGFirmware.computeIfAbsent(model, m -> new java.util.concurrent.CopyOnWriteArrayList<>()),
                model + "-", main, sub, description);
    }

    private byte[] publishFirmwareOn(List<JSONObject> list, String prefix, int main, int sub, String description) {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("application.bin"));
            out.write(("Sprint firmware V" + main + "." + sub).getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String name = prefix + "V" + main + "." + sub + ".zip";
        store.files.put("sprint/" + name, zip.toByteArray());
        list.add(Store.obj("main_version", main, "sub_version", sub,
                "firmware_url", baseUrl() + "api/files/sprint/" + name, "description", description));
        return zip.toByteArray();
    }

    public Store store() {
        return store;
    }

    public void on(String method, String pattern, Handler h) {
        Route r = new Route();
        r.method = method;
        r.segs = pattern.split("/");
        r.handler = h;
        routes.add(r);
    }

    /** A stored user by account (e-mail, phone or name). */
    JSONObject userByAccount(String account) {
        if (account == null) return null;
        for (JSONObject u : store.users.all()) {
            if (account.equals(u.getString("email")) || account.equals(u.getString("phone"))
                    || account.equals(u.getString("username"))) return u;
        }
        return null;
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        Req r = new Req();
        try {
            r.method = ex.getRequestMethod();
            for (String k : ex.getRequestHeaders().keySet()) {
                r.headers.put(k.toLowerCase(), ex.getRequestHeaders().getFirst(k));
            }
            String path = ex.getRequestURI().getRawPath();
            path = URLDecoder.decode(path, "UTF-8").replaceAll("/{2,}", "/").replaceAll("^/+|/+$", "");
            for (String prefix : new String[]{"api/", "v4/"}) {
                if (path.startsWith(prefix)) path = path.substring(prefix.length());
            }
            r.path = path;
            r.segs = path.split("/");
            parseForm(ex.getRequestURI().getRawQuery(), r.p);
            parseBody(r, readAll(ex.getRequestBody()));
            String password = r.s("password") == null ? null : decryptPassword(r.s("password"));
            if (password != null) r.p.put("password", password);
            attachUser(r);
            Route route = match(r);
            if (route == null) throw new HttpError(404, "no such path: " + path);
            Object result = route.handler.handle(r);
            if (r.user != null && !(result instanceof Raw && ((Raw) result).status >= 400)) store.countCall(r.uid(), r.segs[0]);
            if (r.session != null) {
                ex.getResponseHeaders().add("Set-Cookie", "sessionid=" + r.session + "; Path=/");
            }
            if (result instanceof Raw) {
                Raw raw = (Raw) result;
                status = raw.status;
                if (raw.type != null) type = raw.type;
                if (raw.location != null) ex.getResponseHeaders().add("Location", raw.location);
                out = raw.body == null ? new byte[0] : raw.body;
            } else {
                out = JSON.toJSONString(result, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
            }
        } catch (HttpError e) {
            status = e.status;
            out = error(e.status, e.getMessage());
        } catch (Exception e) {
            status = 500;
            out = error(500, String.valueOf(e));
        }
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        if (out.length > 0) ex.getResponseBody().write(out);
        ex.close();
    }

    private static byte[] error(int status, String msg) {
        JSONObject o = new JSONObject();
        o.put("code", status);
        o.put("msg", msg);
        o.put("message", msg);
        return o.toJSONString().getBytes(StandardCharsets.UTF_8);
    }

    private Route match(Req r) {
        boolean pathKnown = false;
        for (Route route : routes) {
            if (route.segs.length != r.segs.length) continue;
            boolean ok = true;
            for (int i = 0; i < route.segs.length && ok; i++) {
                ok = route.segs[i].equals("*") || route.segs[i].equals(r.segs[i]);
            }
            if (!ok) continue;
            pathKnown = true;
            if (route.method.equals("*") || route.method.equals(r.method)) return route;
        }
        if (pathKnown) throw new HttpError(405, "method not allowed: " + r.method);
        return null;
    }

    private void attachUser(Req r) {
        String cookie = r.headers.get("cookie");
        if (cookie != null) {
            for (String c : cookie.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("sessionid") && store.sessions.containsKey(kv[1])) {
                    r.user = store.users.get(store.sessions.get(kv[1]));
                }
            }
        }
        String auth = r.headers.get("authorization");
        if (r.user == null && auth != null && auth.startsWith("Basic ")) {
            String[] up = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
            JSONObject u = userByAccount(up[0]);
            if (u != null && up.length == 2 && up[1].equals(u.getString("password"))) r.user = u;
        }
    }

    static void parseForm(String s, JSONObject into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    private static void parseBody(Req r, byte[] body) throws IOException {
        if (body.length == 0) return;
        String ct = r.headers.getOrDefault("content-type", "");
        if (ct.startsWith("multipart/")) {
            parseMultipart(r, body, ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            return;
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            r.p.putAll(JSON.parseObject(text));
        } else if (ct.contains("x-www-form-urlencoded")) {
            parseForm(text, r.p);
        }
    }

    private static void parseMultipart(Req r, byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, headerEnd);
            if (headerEnd < 0 || next < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int from = headerEnd + 4, to = next - 2;
            byte[] content = new byte[Math.max(0, to - from)];
            System.arraycopy(body, from, content, 0, content.length);
            String name = headers.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=")) {
                r.files.put(name, content);
            } else {
                r.p.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    /** The bytes unzipped when they are gzip, else as they came. */
    static byte[] gunzip(byte[] data) {
        try {
            return readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
        } catch (IOException e) {
            return data;
        }
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend listening on " + s.baseUrl());
        System.out.println("rsa_public_key: " + s.publicKeyBase64());
        System.out.println("rsa_private_key: " + s.clientKeyBase64());
    }
}
