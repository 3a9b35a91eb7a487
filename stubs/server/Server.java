/*
 * Stand-in for the app's server, which can't be had: a small HTTP server on this machine that keeps its
 * data in SQLite (schema.sql and seed.sql beside this file, images in images/) and answers the app's calls
 * in the shapes that the app reads. Run: java -cp <sqlite-jdbc.jar> stubs/server/Server.java [port] [data dir]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Server {
    static final String TOKEN_APP = "APP_TOKEN_PLACEHOLDER";
    static Path home, data;
    static Connection db;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        home = Paths.get(System.getProperty("server.home", "stubs/server"));
        data = Paths.get(args.length > 1 ? args[1] : "target/server-data");
        Files.createDirectories(data.resolve("images"));
        File file = data.resolve("server.sqlite").toFile();
        boolean fresh = !file.exists();
        db = DriverManager.getConnection("jdbc:sqlite:" + file);
        if (fresh) {
            script(db, home.resolve("schema.sql"));
            script(db, home.resolve("seed.sql"));
            for (File image : home.resolve("images").toFile().listFiles()) {
                Files.copy(image.toPath(), data.resolve("images").resolve(image.getName()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/aapi/", Server::handle);
        server.start();
        System.out.println("listening on " + port);
    }

    static void exec(String sql) throws Exception {
        try (Statement s = db.createStatement()) {
            s.execute(sql);
        }
    }

    static void script(Connection c, Path path) throws Exception {
        try (Statement s = c.createStatement()) {
            for (String sql : new String(Files.readAllBytes(path), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "").split(";\\s*\n")) {
                if (!sql.trim().isEmpty()) s.execute(sql);
            }
        }
    }

    static synchronized void handle(HttpExchange ex) {
        try {
            String name = ex.getRequestURI().getPath().substring("/aapi/".length());
            Map<String, String> p = form(ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, List<byte[]>> files = new HashMap<>();
            if (type != null && type.startsWith("multipart/")) p.putAll(multipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", ""), files));
            else p.putAll(form(new String(body, StandardCharsets.UTF_8)));
            if (name.equals("dbDownload")) {
                if (!TOKEN_APP.equals(p.get("token_app"))) { send(ex, 403, "text/plain", "bad token_app".getBytes()); return; }
                send(ex, 200, "application/zip", download(p));
                return;
            }
            send(ex, 200, "application/json", answer(name, p, files).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            try { send(ex, 500, "text/plain", e.toString().getBytes()); } catch (Exception ignored) { }
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] bytes) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    static Map<String, String> form(String s) throws Exception {
        Map<String, String> m = new HashMap<>();
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    // Fields of a multipart body; the bytes of its file parts go into files, every part under its name.
    static Map<String, String> multipart(byte[] body, String boundary, Map<String, List<byte[]>> files) {
        Map<String, String> m = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            int n = part.indexOf("name=\"");
            if (head < 0 || n < 0) continue;
            String key = part.substring(n + 6, part.indexOf('"', n + 6));
            String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            if (part.substring(0, head).contains("filename=")) files.computeIfAbsent(key, k -> new ArrayList<>()).add(value.getBytes(StandardCharsets.ISO_8859_1));
            else m.put(key, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return m;
    }

    // Keeps an uploaded picture in the images that a sync with images brings.
    static void save(String name, byte[] bytes) throws Exception {
        Files.write(data.resolve("images").resolve(name), bytes);
    }

    static String q(Object v) {
        return v == null ? "NULL" : "'" + v.toString().replace("'", "''") + "'";
    }

    static String json(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    static String ok(String extra) {
        return "{\"data\":{\"success\":true" + extra + "},\"errors\":[]}";
    }

    static String fail(String error) {
        return "{\"data\":{\"success\":false},\"errors\":[" + json(error) + "]}";
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // The user that the request's credentials name, or null.
    static Map<String, String> user(Map<String, String> p) throws Exception {
        String id = p.containsKey("from_user_id") ? p.get("from_user_id") : p.get("id");
        if (!TOKEN_APP.equals(p.get("token_app")) || id == null) return null;
        return row("SELECT * FROM Users WHERE id = ? AND passhash = ?", id, p.get("passhash"));
    }

    static Map<String, String> row(String sql, Object... args) throws Exception {
        try (PreparedStatement s = db.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) s.setObject(i + 1, args[i]);
            ResultSet r = s.executeQuery();
            if (!r.next()) return null;
            Map<String, String> m = new HashMap<>();
            for (int i = 1; i <= r.getMetaData().getColumnCount(); i++) m.put(r.getMetaData().getColumnName(i), r.getString(i));
            return m;
        }
    }

    // Runs an SQL statement on the server's data and hands it back for the app's copy.
    static String apply(String sql) throws Exception {
        exec(sql);
        return ",\"sql\":" + json(sql);
    }

    static String insert(String table, Map<String, String> values) {
        StringBuilder columns = new StringBuilder(), list = new StringBuilder();
        for (Map.Entry<String, String> e : values.entrySet()) {
            columns.append(columns.length() == 0 ? "" : ", ").append(e.getKey());
            list.append(list.length() == 0 ? "" : ", ").append(q(e.getValue()));
        }
        return "INSERT INTO " + table + " (" + columns + ") VALUES (" + list + ")";
    }

    static String update(String table, Map<String, String> values, String where) {
        StringBuilder set = new StringBuilder();
        for (Map.Entry<String, String> e : values.entrySet()) set.append(set.length() == 0 ? "" : ", ").append(e.getKey()).append(" = ").append(q(e.getValue()));
        return "UPDATE " + table + " SET " + set + " WHERE " + where;
    }

    static String answer(String name, Map<String, String> p, Map<String, List<byte[]>> files) throws Exception {
        if (name.equals("auth")) {
            Map<String, String> u = row("SELECT * FROM Users WHERE email = ? AND password = ?", p.get("email"), p.get("password"));
            if (u == null || !TOKEN_APP.equals(p.get("token_app"))) return fail("Wrong e-mail or password");
            return ok(",\"token\":" + json(u.get("token")) + ",\"user_id\":" + json(u.get("id")) + ",\"passhash\":" + json(u.get("passhash")));
        }
        Map<String, String> u = user(p);
        if (u == null) return fail("Wrong credentials");
        String uid = u.get("id");
        String adId = p.get("ad_id");
        Map<String, String> ad = adId == null ? null : row("SELECT * FROM Ads WHERE id = ?", adId);
        boolean own = ad != null && uid.equals(ad.get("user_id"));
        switch (name) {
            case "adCommentCreate": {
                String message = p.getOrDefault("message", "");
                if (ad == null || message.length() < 10) return fail("Missing ad or message");
                String comments = ad.get("comments");
                String c = "{\"id\":\"" + System.nanoTime() + "\",\"user_id\":\"" + uid + "\",\"name\":" + json(u.get("name")) + ",\"created\":\"" + now() + "\",\"message\":" + json(message) + "}";
                comments = comments.equals("[]") ? "[" + c + "]" : comments.substring(0, comments.length() - 1) + "," + c + "]";
                return ok(apply("UPDATE Ads SET comments = " + q(comments) + ", comments_count = comments_count + 1 WHERE id = " + q(adId)));
            }
            case "intmailCreate": {
                String to = p.containsKey("to_user_id") ? p.get("to_user_id") : ad == null ? null : ad.get("user_id");
                Map<String, String> other = to == null ? null : row("SELECT * FROM Users WHERE id = ?", to);
                if (other == null || p.getOrDefault("message", "").isEmpty()) return fail("Missing recipient or message");
                int a = Integer.parseInt(uid), b = Integer.parseInt(to);
                String conversation = "[" + Math.min(a, b) + "," + Math.max(a, b) + "]";
                return ok(apply("INSERT INTO Messages (conversation, from_user_id, to_user_id, from_name, to_name, ad_id, message, created) VALUES ("
                        + q(conversation) + ", " + uid + ", " + to + ", " + q(u.get("name")) + ", " + q(other.get("name")) + ", " + q(adId == null ? "0" : adId) + ", " + q(p.get("message")) + ", " + q(now()) + ")"));
            }
            case "adDel":
                return own ? ok(apply("DELETE FROM Ads WHERE id = " + q(adId))) : fail("Not your ad");
            case "adAct":
                return own ? ok(apply("UPDATE Ads SET status = 3 WHERE id = " + q(adId))) : fail("Not your ad");
            case "adDeact":
                return own ? ok(apply("UPDATE Ads SET status = 4 WHERE id = " + q(adId))) : fail("Not your ad");
            case "adPromote": {
                Map<String, String> svc = row("SELECT * FROM Svc WHERE id = ?", p.get("svc"));
                if (!own || svc == null) return fail("Not your ad");
                int balance = Integer.parseInt(u.get("balance")) - Integer.parseInt(svc.get("price"));
                if (balance < 0) return fail("Not enough balance");
                exec("UPDATE Users SET balance = " + balance + " WHERE id = " + uid);
                String column = svc.get("type").equals("1") ? "svc_marked_to" : "svc_quick_to";
                return ok(apply("UPDATE Ads SET " + column + " = '2100-01-01 0:0:0' WHERE id = " + q(adId)) + ",\"uBalance\":" + balance);
            }
            case "activateCard":
                return fail("Card refused");
            case "profileUpdate": {
                StringBuilder set = new StringBuilder();
                for (String key : new String[]{"name", "reg1_country", "reg2_region", "reg3_city", "addr_addr"}) {
                    if (p.containsKey(key)) set.append(set.length() == 0 ? "" : ", ").append(key).append(" = ").append(q(p.get(key)));
                }
                if (p.containsKey("phones_val")) set.append(set.length() == 0 ? "" : ", ").append("phones = ").append(q(p.get("phones_val")));
                if (set.length() == 0) return fail("Nothing to change");
                exec("UPDATE Users SET " + set + " WHERE id = " + uid);
                return ok(",\"sql\":" + json("UPDATE UserInfo SET " + set + " WHERE id = 1"));
            }
            case "setAvatar":
                if (files.containsKey("qqfile")) save("avatar_" + uid + ".png", files.get("qqfile").get(0));
                return "{\"success\": " + files.containsKey("qqfile") + "}";
            case "delAvatar": {
                boolean deleted = Files.deleteIfExists(data.resolve("images").resolve("avatar_" + uid + ".png"));
                return "{\"success\": " + deleted + ", \"data\": {\"success\": " + deleted + "}, \"errors\": []}";
            }
            case "storeCreate":
            case "storeUpdate": {
                if (p.getOrDefault("title", "").isEmpty()) return fail("Missing title");
                Map<String, String> shop = row("SELECT * FROM Shops WHERE user_id = ?", uid);
                String icon = files.containsKey("icon") ? "shop_" + uid + "_" + System.currentTimeMillis() + ".jpg" : shop == null ? null : shop.get("icon");
                if (files.containsKey("icon")) save(icon, files.get("icon").get(0));
                StringBuilder phones = new StringBuilder();
                for (int i = 1; i <= 5; i++) {
                    if (p.containsKey("phones[" + i + "]")) phones.append(phones.length() == 0 ? "" : ",").append("{\"v\":").append(json(p.get("phones[" + i + "]"))).append(",\"m\":\"\"}");
                }
                Map<String, String> values = new LinkedHashMap<>();
                values.put("title", p.get("title"));
                values.put("descr", p.get("descr"));
                values.put("site", p.get("site"));
                values.put("reg3_city", p.getOrDefault("region_id", "0"));
                values.put("addr_addr", p.get("addr_addr"));
                values.put("icon", icon);
                values.put("phones", "[" + phones + "]");
                if (shop == null) {
                    values.put("id", "" + (100 + Integer.parseInt(uid)));
                    values.put("user_id", uid);
                }
                return ok(apply(shop == null ? insert("Shops", values) : update("Shops", values, "user_id = " + uid)) + ",\"icon\":" + json(icon == null ? "" : icon));
            }
            case "adCreate":
            case "adUpdate": {
                if (p.getOrDefault("title", "").isEmpty() || p.getOrDefault("cat_id1", "0").equals("0")) return fail("Missing title or category");
                if (name.equals("adUpdate") && !own) return fail("Not your ad");
                List<byte[]> pictures = files.getOrDefault("images[]", new ArrayList<>());
                int images = pictures.size();
                String id = name.equals("adCreate") ? "" + (1 + Integer.parseInt(row("SELECT MAX(id) AS m FROM Ads").get("m"))) : adId;
                Map<String, String> values = new LinkedHashMap<>();
                for (String key : new String[]{"title", "descr", "price", "price_curr", "cat_id1", "cat_id2", "cat_id3", "cat_id4"}) values.put(key, p.get(key));
                values.put("price_search", p.getOrDefault("price", "0"));
                values.put("price_ex", p.get("price_ex[1]"));
                values.put("cat_id", p.get("cat_id4").equals("0") ? p.get("cat_id3").equals("0") ? p.get("cat_id2").equals("0") ? p.get("cat_id1") : p.get("cat_id2") : p.get("cat_id3") : p.get("cat_id4"));
                StringBuilder imgs = new StringBuilder("[");
                StringBuilder feedback = new StringBuilder("[");
                for (int i = 0; i < images; i++) {
                    imgs.append(i == 0 ? "" : ",").append("\"").append(id).append("v").append(i).append(".jpg\"");
                    save(id + "v" + i + ".jpg", pictures.get(i));
                    feedback.append(i == 0 ? "" : ",").append("\"").append(i).append(".jpg\"");
                }
                if (images > 0) {
                    values.put("imgs", imgs + "]");
                    values.put("imgs_pre", id + "v0.jpg");
                }
                for (String key : p.keySet()) {
                    if (!key.startsWith("d[")) continue;
                    Map<String, String> prop = row("SELECT data_field FROM DynProps WHERE id = ?", key.split("[\\[\\]]+")[2]);
                    if (prop != null && !p.get(key).isEmpty()) values.put("f" + prop.get("data_field"), p.get(key));
                }
                if (name.equals("adCreate")) {
                    values.put("id", id);
                    values.put("user_id", uid);
                    values.put("author", u.get("name"));
                    values.put("created", now());
                    values.put("status", "3");
                    values.put("city_id", u.get("reg3_city"));
                }
                String sql = name.equals("adCreate") ? insert("Ads", values) : update("Ads", values, "id = " + id);
                return ok(apply(sql) + ",\"id\":" + json(id) + ",\"feedback\":" + json(feedback + "]"));
            }
            default:
                return fail("Unknown call " + name);
        }
    }

    // A fresh Data.sqlite from the server's data; with credentials, UserInfo holds the user as row 1 and the
    // user's messages are in. With img=1 the images go along.
    static byte[] download(Map<String, String> p) throws Exception {
        Path made = data.resolve("Data-" + System.nanoTime() + ".sqlite");
        exec("VACUUM INTO " + q(made.toString()));
        Map<String, String> u = p.containsKey("id") ? row("SELECT * FROM Users WHERE id = ? AND passhash = ?", p.get("id"), p.get("passhash")) : null;
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + made); Statement s = c.createStatement()) {
            s.execute("DROP TABLE Users");
            if (u != null) {
                s.execute("INSERT INTO UserInfo VALUES (1, " + q(u.get("name")) + ", " + q(u.get("email")) + ", " + u.get("balance") + ", " + q(u.get("phones"))
                        + ", " + u.get("reg1_country") + ", " + u.get("reg2_region") + ", " + u.get("reg3_city") + ", " + q(u.get("addr_addr")) + ")");
                s.execute("DELETE FROM Messages WHERE from_user_id <> " + u.get("id") + " AND to_user_id <> " + u.get("id"));
            } else {
                s.execute("DELETE FROM Messages");
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("Data.sqlite"));
            zip.write(Files.readAllBytes(made));
            if ("1".equals(p.get("img"))) {
                for (File image : data.resolve("images").toFile().listFiles()) {
                    zip.putNextEntry(new ZipEntry("images/" + image.getName()));
                    zip.write(Files.readAllBytes(image.toPath()));
                }
            }
        }
        Files.delete(made);
        return bytes.toByteArray();
    }
}
