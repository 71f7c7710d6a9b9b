package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN SERVER (not the app's real server, which cannot be had here). One small HTTP server on
 * 127.0.0.1 (JDK com.sun.net.httpserver) that answers what the app asks its own API, the news and
 * push-report endpoints, the sound download host and the ad server. Every answer is computed from
 * the request and from the data files in stubs/standin/data:
 * <ul>
 * <li>POST .../status/check/ : the request's version code (param "ver") against status.properties
 * ("latest", "minimum") gives status 1 up to date, 2 optional update, 3 forced update.</li>
 * <li>POST .../initial/gettime/ : this machine's clock as dobj.dte "yyyy-MM-dd@HH:mm".</li>
 * <li>POST /news/ (and /news/check/) by param "event": news_get, news_check (the list from
 * news.tsv with its view and like counts), news_view and news_like (count one for jsonStr's id).</li>
 * <li>POST /push/view : records the push event (push_delivery, push_click, push_dismiss).</li>
 * <li>GET .../muezzin/NAME.mp3, .../alert/NAME.mp3 : a short tone from data/sounds.</li>
 * <li>POST /ads/banner/get, /ads/popup/get (JSON body) : ad items from ads.tsv; .../click and
 * .../view count and record. GET /img/NAME : the placeholder images in data/img.</li>
 * </ul>
 * The envelope is the one ServerModel parses: {"rel":bool,"rer":"msg","dobj":{},"darr":[]}. It hands
 * out no account token. Every request is recorded so that tests can read what the app sent.
 * By hand: {@code java stubs/standin/StandInServer.java [port] [data dir]} (port 8765 by default).
 */
public class StandInServer {

    public static final int DEFAULT_PORT = 8765;

    /** One request as the server got it: form or JSON fields in params, raw body in body. */
    public static class Received {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final String body;

        Received(String method, String path, Map<String, String> params, String body) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    private final int port;
    private final Path dataDir;
    private HttpServer server;
    private final List<Received> received = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Integer> newsViews = new ConcurrentHashMap<>();
    private final Map<String, Integer> newsLikes = new ConcurrentHashMap<>();
    private final Map<String, Integer> adClicks = new ConcurrentHashMap<>();
    private final Map<String, Integer> adViews = new ConcurrentHashMap<>();

    public StandInServer() {
        this(DEFAULT_PORT, Paths.get("stubs", "standin", "data"));
    }

    public StandInServer(int port, Path dataDir) {
        this.port = port;
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path data = args.length > 1 ? Paths.get(args[1]) : Paths.get("stubs", "standin", "data");
        new StandInServer(port, data).start();
        System.out.println("stand-in server on http://127.0.0.1:" + port + "/ (data " + data + ")");
    }

    /** Builds on this machine run side by side: waits up to a minute for the port to be free. */
    public StandInServer start() throws IOException {
        for (int tries = 0; server == null; tries++) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (java.net.BindException e) {
                if (tries >= 120) throw e;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                    throw e;
                }
            }
        }
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** Requests received so far, oldest first. */
    public List<Received> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** Requests received so far whose path contains pathPart. */
    public List<Received> received(String pathPart) {
        List<Received> out = new ArrayList<>();
        for (Received r : received()) if (r.path.contains(pathPart)) out.add(r);
        return out;
    }

    public int newsLikes(int id) {
        return newsLikes.getOrDefault(String.valueOf(id), 0);
    }

    public int newsViews(int id) {
        return newsViews.getOrDefault(String.valueOf(id), 0);
    }

    public int adClicks(int id) {
        return adClicks.getOrDefault(String.valueOf(id), 0);
    }

    public int adViews(int id) {
        return adViews.getOrDefault(String.valueOf(id), 0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Map<String, String> params = type.contains("json") ? jsonFields(body) : formFields(body);
            if (ex.getRequestURI().getRawQuery() != null) params.putAll(formFields(ex.getRequestURI().getRawQuery()));
            received.add(new Received(ex.getRequestMethod(), path, params, body));

            if (path.endsWith(".mp3") && (path.contains("/alert/") || path.contains("/muezzin/"))) {
                String folder = path.contains("/alert/") ? "alert" : "muezzin";
                sendFile(ex, dataDir.resolve("sounds").resolve(folder + ".mp3"), "audio/mpeg");
            } else if (path.startsWith("/img/")) {
                sendFile(ex, dataDir.resolve("img").resolve(Paths.get(path).getFileName().toString()), "image/png");
            } else if (path.endsWith("/status/check/")) {
                send(ex, 200, status(params));
            } else if (path.endsWith("/initial/gettime/")) {
                String now = new SimpleDateFormat("yyyy-MM-dd@HH:mm").format(new Date());
                send(ex, 200, envelope(true, "", "{\"dte\":" + q(now) + "}"));
            } else if (path.startsWith("/news/")) {
                send(ex, 200, news(params));
            } else if (path.endsWith("/push/view")) {
                boolean known = params.getOrDefault("event", "").startsWith("push_") && idOf(params) != null;
                send(ex, 200, envelope(known, known ? "" : "unknown push event", "{}"));
            } else if (path.startsWith("/ads/")) {
                send(ex, 200, ads(path, params));
            } else {
                send(ex, 404, envelope(false, "not found", "{}"));
            }
        } catch (Exception e) {
            send(ex, 500, envelope(false, String.valueOf(e), "{}"));
        } finally {
            ex.close();
        }
    }

    /** 1 up to date, 2 optional update (ver below latest), 3 forced update (ver below minimum). */
    private String status(Map<String, String> params) throws IOException {
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(dataDir.resolve("status.properties"), StandardCharsets.UTF_8)) {
            p.load(r);
        }
        int latest = Integer.parseInt(p.getProperty("latest").trim());
        int minimum = Integer.parseInt(p.getProperty("minimum", "0").trim());
        int ver;
        try {
            ver = Integer.parseInt(params.getOrDefault("ver", "").trim());
        } catch (NumberFormatException e) {
            return envelope(false, "no version code", "{}");
        }
        int status = ver >= latest ? 1 : ver >= minimum ? 2 : 3;
        String msg = status == 1 ? "" : p.getProperty(status == 2 ? "msg_optional" : "msg_forced", "");
        return envelope(true, "", "{\"status\":" + status + ",\"ven\":" + latest
                + ",\"lnk\":" + q(p.getProperty("link", "")) + ",\"msg\":" + q(msg) + "}");
    }

    /** news.tsv: id, dateStart (epoch s), title, desc, text (HTML), img, views, likes. */
    private String news(Map<String, String> params) throws IOException {
        String event = params.getOrDefault("event", "");
        if (event.equals("news_view") || event.equals("news_like")) {
            String id = idOf(params);
            if (id == null || newsRow(id) == null) return envelope(false, "unknown news id", "{}");
            (event.equals("news_view") ? newsViews : newsLikes).merge(id, 1, Integer::sum);
            return envelope(true, "", "{}");
        }
        if (!event.equals("news_get") && !event.equals("news_check")) return envelope(false, "unknown event", "{}");
        StringBuilder sb = new StringBuilder();
        for (String[] c : rows("news.tsv")) {
            if (sb.length() > 0) sb.append(',');
            sb.append("{\"id\":").append(c[0]).append(",\"dateStart\":").append(c[1])
                    .append(",\"title\":").append(q(c[2])).append(",\"desc\":").append(q(c[3]))
                    .append(",\"text\":").append(q(c[4])).append(",\"img\":").append(q(c[5]))
                    .append(",\"view\":").append(Integer.parseInt(c[6]) + newsViews(Integer.parseInt(c[0])))
                    .append(",\"like\":").append(Integer.parseInt(c[7]) + newsLikes(Integer.parseInt(c[0])))
                    .append('}');
        }
        return envelope(true, "", "{\"news\":[" + sb + "]}");
    }

    private String[] newsRow(String id) throws IOException {
        for (String[] c : rows("news.tsv")) if (c[0].equals(id)) return c;
        return null;
    }

    /**
     * ads.tsv: id, placement (popup or a banner sizeType), onclick_type, image, text, textBtn, url.
     * get answers up to "num" items of the asked sizeType (the popup base: the popup items).
     */
    private String ads(String path, Map<String, String> params) throws IOException {
        boolean popup = path.startsWith("/ads/popup/");
        if (path.endsWith("/click") || path.endsWith("/view")) {
            String id = params.get("id");
            boolean known = false;
            for (String[] c : rows("ads.tsv")) known |= c[0].equals(id);
            if (!known) return "{\"success\":false}";
            (path.endsWith("/click") ? adClicks : adViews).merge(id, 1, Integer::sum);
            return "{\"success\":true}";
        }
        if (!path.endsWith("/get")) return "{\"success\":false}";
        String placement = popup ? "popup" : params.getOrDefault("sizeType", "");
        int num = popup ? 1 : Integer.parseInt(params.getOrDefault("num", "1"));
        StringBuilder sb = new StringBuilder();
        int n = 0;
        for (String[] c : rows("ads.tsv")) {
            if (!c[1].equals(placement) || n >= num) continue;
            if (n++ > 0) sb.append(',');
            sb.append("{\"id\":").append(c[0]).append(",\"onclick_type\":").append(c[2])
                    .append(",\"image\":").append(q(c[3])).append(",\"text\":").append(q(c[4]))
                    .append(",\"textBtn\":").append(q(c[5])).append(",\"url\":").append(q(c[6])).append('}');
        }
        return "{\"success\":true,\"data\":{\"items\":[" + sb + "]}}";
    }

    /** Rows of a tab-separated data file; lines starting with # are comments. */
    private List<String[]> rows(String file) throws IOException {
        List<String[]> out = new ArrayList<>();
        for (String line : Files.readAllLines(dataDir.resolve(file), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) out.add(line.split("\t", -1));
        }
        return out;
    }

    /** The "id" inside the jsonStr param ({"id":"7"}) that news and push reports carry. */
    private static String idOf(Map<String, String> params) {
        String json = params.get("jsonStr");
        return json == null ? null : jsonFields(json).get("id");
    }

    private static String envelope(boolean rel, String rer, String dobj) {
        return "{\"rel\":" + rel + ",\"rer\":" + q(rer) + ",\"dobj\":" + dobj + ",\"darr\":[]}";
    }

    private static Map<String, String> formFields(String body) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    /** The top-level string and number fields of a flat JSON object. */
    private static Map<String, String> jsonFields(String json) {
        Map<String, String> out = new LinkedHashMap<>();
        Matcher m = Pattern.compile("\"([^\"]+)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|-?[0-9.]+|true|false)").matcher(json);
        while (m.find()) out.put(m.group(1), m.group(3) != null ? m.group(3).replace("\\\"", "\"").replace("\\/", "/") : m.group(2));
        return out;
    }

    private static String q(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static void sendFile(HttpExchange ex, Path file, String type) throws IOException {
        if (!Files.isRegularFile(file)) {
            send(ex, 404, envelope(false, "not found", "{}"));
            return;
        }
        byte[] bytes = Files.readAllBytes(file);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
