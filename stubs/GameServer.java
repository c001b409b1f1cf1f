// A stand-in for the game's server behind the SDK's CloudSync (not the real server): JDK HTTP server on this machine.
// Run: java stubs/GameServer.java PORT [login:password ...]   (PORT: the one the SDK settings name, 8765)
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Answers as CloudSync reads: an int error code (0: fine), the call's payload, one UTF of key:value; pairs.
 * The calls' action names are hidden (empty), so a call is told by its parameters; what the SDK sends under
 * a hidden key lands after the system value (the fields URL, ending in '/'), and the user id after the password.
 */
public class GameServer {
    private static final int[] PRICES = {0, 50, 100, 200, 500};
    private final HttpServer http;
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, byte[]> saved = new HashMap<>();
    private final Map<String, byte[]> achievements = new HashMap<>();
    private final List<String[]> records = new ArrayList<>();
    private final List<byte[]> recordData = new ArrayList<>();
    private final Map<String, List<String[]>> tables = new HashMap<>();
    private final Map<String, TreeSet<String>> levels = new HashMap<>();
    private int nextRecordId = 1;
    private int hellos = 0;

    public GameServer(int port, String... users) throws IOException {
        for (String user : users) {
            passwords.put(user.substring(0, user.indexOf(':')), user.substring(user.indexOf(':') + 1));
        }
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
        System.out.println("GameServer on http://localhost:" + server.getPort() + "/");
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** What the login uploaded under the index (null: nothing). */
    public synchronized byte[] getSaved(String login, int index) {
        return saved.get(login + "/" + index);
    }

    /** How many hellos (the SDK's greeting after its start's sync) came in. */
    public synchronized int getHellos() {
        return hellos;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String path = exchange.getRequestURI().getPath();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        int status = 200;
        if (path.startsWith("/sess")) {
            String session = UUID.randomUUID().toString();
            sessions.put(session, "");
            out.writeBytes(session);
        } else if (path.startsWith("/users") || path.startsWith("/fields")) {
            answer(path.startsWith("/fields"), params, out);
        } else if (path.startsWith("/hello")) {
            out.writeBytes("hello " + ++hellos);
        } else {
            status = 404;
        }
        exchange.sendResponseHeaders(status, bytes.size() == 0 ? -1 : bytes.size());
        exchange.getResponseBody().write(bytes.toByteArray());
        exchange.close();
    }

    private void answer(boolean fields, Map<String, String> p, DataOutputStream out) throws IOException {
        String system = p.getOrDefault("system", "");
        String extra = system.substring(system.lastIndexOf('/') + 1);
        String session = p.get("session");
        String login = p.get("login");
        String pairs = "";
        if (p.containsKey("get_achievements")) {
            String password = passwords.get(login);
            if (password == null || !sessions.containsKey(session) || !p.getOrDefault("password", "").startsWith(md5(session + password))) {
                out.writeInt(3);
                return;
            }
            sessions.put(session, login);
            byte[] merged = mergeAchievements(login, p.get("achievements"));
            out.writeInt(0);
            out.writeInt(merged.length);
            out.write(merged);
        } else if (login != null && p.containsKey("password")) {
            if (passwords.containsKey(login) || !sessions.containsKey(session)) {
                out.writeInt(4);
                return;
            }
            String password = p.get("password");
            passwords.put(login, password.substring(0, password.length() - 1)); // less the user id (0 before sign-in)
            sessions.put(session, login);
            mergeAchievements(login, p.get("achievements"));
            out.writeInt(0);
        } else if (login != null) {
            out.writeInt(0);
            pairs = "exists:" + (passwords.containsKey(login) ? 1 : 0) + ";";
        } else if ((login = sessions.get(session)) == null || login.isEmpty()) {
            out.writeInt(12);
            return;
        } else if (fields) {
            if (p.containsKey("fields")) {
                queryRecords(p, out);
            } else {
                int id = Integer.parseInt(extra);
                if (id < 1 || id > recordData.size()) {
                    out.writeInt(8);
                    return;
                }
                out.writeInt(0);
                out.writeInt(recordData.get(id - 1).length);
                out.write(recordData.get(id - 1));
            }
        } else if (p.containsKey("data") && p.containsKey("index")) {
            saved.put(login + "/" + p.get("index"), decode(p.get("data")));
            out.writeInt(0);
        } else if (p.containsKey("index")) {
            byte[] data = saved.getOrDefault(login + "/" + p.get("index"), new byte[0]);
            out.writeInt(0);
            out.writeInt(data.length);
            out.write(data);
        } else if (p.containsKey("name")) {
            records.add(new String[]{"" + (records.size() + 1), login, p.get("name"), p.get("description")});
            recordData.add(decode(p.get("data")));
            out.writeInt(0);
            pairs = "record_id:" + records.size() + ";";
        } else if (p.containsKey("achievements")) {
            byte[] merged = mergeAchievements(login, p.get("achievements"));
            out.writeInt(0);
            out.writeInt(merged.length);
            out.write(merged);
        } else if (p.containsKey("table_id")) {
            tableRows(p, out);
        } else if (p.containsKey("level_id")) {
            levels.computeIfAbsent(login, k -> new TreeSet<>()).add(p.get("level_id"));
            out.writeInt(0);
            pairs = "levels:" + levels.get(login).size() + ";";
        } else if (extra.matches("\\d+")) {
            int type = Integer.parseInt(extra);
            if (type >= PRICES.length) {
                out.writeInt(8);
                return;
            }
            out.writeInt(0);
            pairs = "price:" + PRICES[type] + ";";
        } else if (extra.length() > 0) {
            if (!rank(decode(extra), out)) {
                return;
            }
        } else {
            out.writeInt(0);
            out.writeInt((int) (System.currentTimeMillis() / 1000));
        }
        out.writeUTF("login:" + login + ";" + pairs);
    }

    private void queryRecords(Map<String, String> p, DataOutputStream out) throws IOException {
        List<String> columns = Arrays.asList("id", "login", "name", "description");
        int sort = Math.max(0, columns.indexOf(p.get("sort")));
        List<String[]> sorted = new ArrayList<>(records);
        sorted.sort((a, b) -> sort == 0 ? Integer.parseInt(a[0]) - Integer.parseInt(b[0]) : a[sort].compareTo(b[sort]));
        int offset = Integer.parseInt(p.getOrDefault("offset", "0"));
        int count = Integer.parseInt(p.getOrDefault("count", "" + sorted.size()));
        List<String[]> rows = sorted.subList(Math.min(offset, sorted.size()), Math.min(offset + count, sorted.size()));
        out.writeInt(0);
        out.writeInt(rows.size());
        for (String[] record : rows) {
            StringBuilder row = new StringBuilder();
            for (String field : p.get("fields").split(",")) {
                row.append(row.length() == 0 ? "" : "|").append(record[Math.max(0, columns.indexOf(field.trim()))]);
            }
            out.writeUTF(row.toString());
        }
    }

    /** A ranking payload: version, game id, table, name, score, record id, MD5 of them; answers record id|rank|count|best. */
    private boolean rank(byte[] payload, DataOutputStream out) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload));
        in.readInt();
        int gameId = in.readInt();
        String table = in.readUTF();
        String name = in.readUTF();
        int score = in.readInt();
        int recordId = in.readInt();
        if (!in.readUTF().equals(md5(table + gameId + name + score + recordId))) {
            out.writeInt(9);
            return false;
        }
        List<String[]> rows = tables.computeIfAbsent(table, k -> new ArrayList<>());
        String[] mine = null;
        for (String[] row : rows) {
            mine = row[0].equals(name) ? row : mine;
        }
        if (mine == null) {
            rows.add(mine = new String[]{name, "0", "" + nextRecordId++});
        }
        mine[1] = "" + Math.max(score, Integer.parseInt(mine[1]));
        rows.sort((a, b) -> Integer.parseInt(b[1]) - Integer.parseInt(a[1]));
        out.writeInt(0);
        out.writeUTF(mine[2] + "|" + (rows.indexOf(mine) + 1) + "|" + rows.size() + "|" + mine[1]);
        return true;
    }

    /** Rows rank|name|score|record id: the top ones, and those around the caller's record. */
    private void tableRows(Map<String, String> p, DataOutputStream out) throws IOException {
        List<String[]> rows = tables.getOrDefault(p.get("table_id"), new ArrayList<>());
        TreeSet<Integer> picked = new TreeSet<>();
        int top = Integer.parseInt(p.get("top_offset"));
        for (int i = top; i < Math.min(rows.size(), top + Integer.parseInt(p.get("top_count"))); i++) {
            picked.add(i);
        }
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i)[2].equals(p.get("record_id"))) {
                for (int j = Math.max(0, i - Integer.parseInt(p.get("above_count"))); j <= Math.min(rows.size() - 1, i + Integer.parseInt(p.get("below_count"))); j++) {
                    picked.add(j);
                }
            }
        }
        out.writeInt(0);
        out.writeInt(picked.size());
        for (int i : picked) {
            out.writeUTF((i + 1) + "|" + rows.get(i)[0] + "|" + rows.get(i)[1] + "|" + rows.get(i)[2]);
        }
    }

    /** Achievements are flag bytes: what a login has is every flag it ever sent. */
    private byte[] mergeAchievements(String login, String encoded) {
        byte[] merged = achievements.getOrDefault(login, new byte[0]);
        if (encoded != null) {
            byte[] sent = decode(encoded);
            merged = Arrays.copyOf(merged, Math.max(merged.length, sent.length));
            for (int i = 0; i < sent.length; i++) {
                merged[i] |= sent[i];
            }
            achievements.put(login, merged);
        }
        return merged;
    }

    private static byte[] decode(String text) {
        return Base64.getUrlDecoder().decode(text);
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        for (String pair : form == null ? new String[0] : form.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }
}
