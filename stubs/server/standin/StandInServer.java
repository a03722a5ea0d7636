// Stand-in for the app's server (the real one can't be had here): serves every URL the app calls from the seed data it ships, doing the real work.
// One in-memory state (seeded below around Islamabad), changed by requests and by the control-room methods; JDK HttpServer + org.json.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StandInServer {
    private static final String API = "/cris/php-resources/apis/";
    private static final String JSON = "application/json; charset=utf-8", HTML = "text/html; charset=utf-8",
            TEXT = "text/plain; charset=utf-8";

    record Zone(int id, String name, String desc, String contact) {}
    record Sector(int id, int zone, String name, String desc, String contact) {}
    record Marker(int id, int status, int type, double lat, double lng, String title, String desc) { // type 1 police post, 2 fuel station
        String url() { return "http://localhost/cris/images/" + (type == 1 ? "police" : "fuel") + ".png"; }
    }
    record Section(int id, String name, double lat1, double lng1, double lat2, double lng2, int length, int speed) {
        int seconds() { return (int) Math.round(length / (speed / 3.6)); }
    }
    record Msg(int id, int sector, int zone, int startKm, int endKm, int active, int priority, double lat, double lng, String text,
               String beat, int rev) {} // rev: revision at which it last changed
    record Complaint(int id, String user, String vehicle, String type, double lat, double lng, int status) {} // 1 registered, 2 solved
    record Reply(int code, String type, String body) {}

    // ---- seed data ----
    private final List<Zone> zones = List.of(
            new Zone(1, "Islamabad North", "Srinagar Highway and Margalla Road", "051-9261991"),
            new Zone(2, "Islamabad South", "Islamabad Expressway and Park Road", "051-9261992"));
    private final List<Sector> sectors = List.of(
            new Sector(1, 1, "Srinagar Highway", "G-13 to Zero Point", "051-9262001"),
            new Sector(2, 1, "Margalla Road", "Faisal Mosque to Bhara Kahu", "051-9262002"),
            new Sector(3, 2, "Islamabad Expressway", "Zero Point to Koral Chowk", "051-9262003"),
            new Sector(4, 2, "Park Road", "Chak Shahzad to Bani Gala", "051-9262004"));
    private final List<Msg> msgs = new ArrayList<>(List.of(
            new Msg(1, 1, 1, 2, 4, 1, 1, 33.6760, 73.0240, "Road works near G-9, use the left lane", "Beat 1", 1),
            new Msg(2, 1, 1, 8, 9, 1, 2, 33.6600, 72.9950, "Heavy traffic at G-11 interchange", "Beat 2", 1),
            new Msg(3, 2, 1, 3, 5, 1, 3, 33.7380, 73.0650, "Fog expected after 10 pm, drive slowly", "Beat 3", 1),
            new Msg(4, 3, 2, 6, 8, 1, 1, 33.6620, 73.0830, "Accident near Faizabad, expect delays", "Beat 4", 1),
            new Msg(5, 3, 2, 12, 13, 1, 2, 33.6200, 73.1400, "One lane closed at Koral Chowk", "Beat 5", 1),
            new Msg(6, 4, 2, 1, 2, 0, 3, 33.6650, 73.1300, "Park Road resurfacing finished", "Beat 6", 1)));
    private final List<Marker> markers = List.of(
            new Marker(1, 1, 1, 33.6790, 73.0120, "Police Post G-10", "Traffic police help point, open 24 h"),
            new Marker(2, 1, 1, 33.6630, 73.0850, "Police Post Faizabad", "Traffic police help point, open 24 h"),
            new Marker(3, 1, 2, 33.6650, 72.9980, "PSO Fuel Station G-11", "Petrol, diesel, tyre shop"),
            new Marker(4, 1, 2, 33.6150, 73.1350, "Shell Fuel Station Koral", "Petrol, diesel, CNG"),
            new Marker(5, 1, 2, 33.7350, 73.0700, "Total Fuel Station Margalla", "Petrol, diesel"));
    private final List<Section> sections = List.of( // one chain along Srinagar Highway, G-13 -> Zero Point
            new Section(1, "G-13 to G-11", 33.6420, 72.9600, 33.6560, 72.9900, 3184, 80),
            new Section(2, "G-11 to G-9", 33.6560, 72.9900, 33.6700, 73.0150, 2789, 70),
            new Section(3, "G-9 to G-7", 33.6700, 73.0150, 33.6830, 73.0350, 2348, 60),
            new Section(4, "G-7 to Zero Point", 33.6830, 73.0350, 33.6940, 73.0540, 2142, 50));

    // ---- state ----
    private int rev = 1, latestVersion = 9, minimumVersion = 0;
    private final Map<String, String> idByPhone = new HashMap<>(), nameById = new HashMap<>();
    private final Map<String, Integer> asked = new HashMap<>(); // "kind|user" -> revision when last asked
    private final Map<String, Deque<String>> inbox = new HashMap<>();
    private final List<Complaint> complaints = new ArrayList<>();
    private final List<String> feedback = new ArrayList<>(), chat = new ArrayList<>();
    private HttpServer http;
    private ExecutorService pool;

    public static StandInServer start(int port) {
        StandInServer s = new StandInServer();
        try { s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0); } catch (IOException e) { throw new IllegalStateException(e); }
        s.pool = Executors.newCachedThreadPool();
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::serve);
        s.http.start();
        return s;
    }
    public int port() { return http.getAddress().getPort(); }
    public void stop() { http.stop(0); pool.shutdownNow(); }

    public static void main(String[] args) {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server on http://localhost:" + s.port() + API); // runs until killed
    }

    // ---- control room / data change ----
    public synchronized void sendControlRoomMessage(String userId, String text) {
        inbox.computeIfAbsent(userId, k -> new ArrayDeque<>()).add(text);
    }
    public synchronized void updateMessage(int messageId, String text, int active, int priority) {
        Msg m = msgs.stream().filter(x -> x.id() == messageId).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no message " + messageId));
        msgs.set(msgs.indexOf(m), new Msg(m.id(), m.sector(), m.zone(), m.startKm(), m.endKm(), active, priority, m.lat(), m.lng(), text, m.beat(), ++rev));
    }
    public synchronized void setAppVersion(int latest, int minimum) { latestVersion = latest; minimumVersion = minimum; }
    public synchronized List<String> chatLines() { return List.copyOf(chat); }
    public synchronized int complaintCount() { return complaints.size(); }
    public synchronized List<String> feedback() { return List.copyOf(feedback); }

    // ---- HTTP ----
    private void serve(HttpExchange ex) throws IOException {
        Reply r;
        try {
            r = route(ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()));
        } catch (IllegalArgumentException e) { r = new Reply(400, TEXT, "bad request: " + e.getMessage() + "\n");
        } catch (RuntimeException e) { r = new Reply(500, TEXT, e + "\n"); }
        byte[] b = r.body().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", r.type());
        ex.sendResponseHeaders(r.code(), b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (!kv.isEmpty()) q.putIfAbsent(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)).trim());
        }
        return q;
    }
    private static String arg(Map<String, String> q, String k) { return q.getOrDefault(k, ""); }
    private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }
    private static Double num(Map<String, String> q, String k) {
        try { double d = Double.parseDouble(arg(q, k)); return Double.isFinite(d) ? d : null; }
        catch (NumberFormatException e) { return null; }
    }
    private static Reply json(Object o) { return new Reply(200, JSON, o.toString()); }
    private static JSONObject obj(Object... kv) {
        try {
            JSONObject o = new JSONObject();
            for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) o.put((String) kv[i], kv[i + 1]);
            return o;
        } catch (JSONException e) { throw new IllegalStateException(e); }
    }

    private synchronized Reply route(String path, Map<String, String> q) {
        String user = arg(q, "user_id");
        boolean onlyChanged = "1".equals(q.get("check_updates"));
        return switch (path) {
            case API + "user-registration.php" -> json(register(arg(q, "name"), arg(q, "phone")));
            case API + "zones.php" -> json(new JSONArray(zones.stream().map(z -> obj("zone_id", z.id(), "zone_name", z.name(),
                    "zone_desc", z.desc(), "zone_contact", z.contact())).toList()));
            case API + "sectors.php" -> json(new JSONArray(sectors.stream().map(s -> obj("sector_id", s.id(), "zone_id", s.zone(),
                    "sector_name", s.name(), "sector_contact", s.contact(), "sector_desc", s.desc())).toList()));
            case API + "travel-advisory-road-messages-single-dimension.php" -> json(changed("messages", user, onlyChanged, msgs, Msg::rev,
                    m -> obj("message_id", m.id(), "sector_id", m.sector(), "zone_id", m.zone(), "start_km_id", m.startKm(), "end_km_id", m.endKm(),
                            "active", m.active(), "priority", m.priority(), "lat", m.lat(), "lng", m.lng(), "message", m.text(), "beat", m.beat())));
            case API + "get-markers.php" -> json(changed("markers", user, onlyChanged, markers, m -> 1, // seeded markers never change
                    m -> obj("marker_id", m.id(), "status", m.status(), "type", m.type(), "lat", m.lat(), "lng", m.lng(),
                            "title", m.title(), "description", m.desc(), "url", m.url())));
            case API + "check-new-updates.php" -> json(checkUpdates(user, num(q, "app_version")));
            case API + "complaint-registration2.php" -> json(complaint(q, user));
            case API + "solve-complaint1.php" -> json(solve(user));
            case API + "user-feedback.php" -> json(store(feedback, arg(q, "message"), 1, 0));
            case API + "post-chat-message.php" -> json(store(nameById.containsKey(user) ? chat : null, arg(q, "message"), "1", "0"));
            case API + "get-section-info.php" -> json(sectionInfo(num(q, "lat_cur"), num(q, "lng_cur"), num(q, "lat_prv"), num(q, "lng_prv")));
            case "/cris/journey-time-activity.php" -> new Reply(200, HTML, page("Journey time", "Journey time (min:sec)",
                    s -> String.format("%d:%02d", s.seconds() / 60, s.seconds() % 60)));
            case "/cris/speed-summary-activity.php" -> new Reply(200, HTML, page("Speed summary", "Average speed (km/h)", s -> "" + s.speed()));
            default -> new Reply(404, TEXT, "not found: " + path + "\n");
        };
    }

    private JSONObject register(String name, String phone) {
        if (name.isEmpty() || phone.isEmpty()) return obj("success", 0, "user_id", "", "auto_auth", 0);
        String id = idByPhone.computeIfAbsent(phone, p -> String.valueOf(idByPhone.size() + 1));
        nameById.put(id, name);
        return obj("success", 1, "user_id", id, "auto_auth", 1);
    }

    /** Rows changed since this user last asked for this kind (all rows when not onlyChanged or never asked); records "asked now". */
    private <T> JSONArray changed(String kind, String user, boolean onlyChanged, List<T> rows, Function<T, Integer> rowRev, Function<T, JSONObject> row) {
        Integer last = asked.put(kind + "|" + user, rev);
        int since = onlyChanged && last != null ? last : 0;
        return new JSONArray(rows.stream().filter(r -> rowRev.apply(r) > since).map(row).toList());
    }

    private JSONObject checkUpdates(String user, Double version) {
        int since = asked.getOrDefault("messages|" + user, 0), v = version == null ? 0 : (int) Math.floor(version);
        Deque<String> box = inbox.get(user); // a waiting message is delivered exactly once, oldest first (null: no "message")
        return obj("new_vms_update", msgs.stream().anyMatch(m -> m.rev() > since) ? 1 : 0,
                "app_update", v < minimumVersion ? 2 : v < latestVersion ? 1 : 0, "new_app_version", latestVersion,
                "message", box == null ? null : box.poll());
    }

    private JSONObject complaint(Map<String, String> q, String user) {
        Double lat = num(q, "lat"), lng = num(q, "lng");
        if (lat == null || lng == null) return obj("success", 0);
        Complaint c = new Complaint(complaints.size() + 1, user, arg(q, "vehicle_no"), arg(q, "problem_type"), lat, lng, 1);
        complaints.add(c);
        return obj("success", inArea(lat, lng) ? 1 : 2, "complaint_id", c.id());
    }

    /** Inside the bounding box of all messages, markers and section ends, with a 0.1 degree margin. */
    private boolean inArea(double lat, double lng) {
        double[] box = {90, -90, 180, -180}; // min lat, max lat, min lng, max lng
        msgs.forEach(m -> grow(box, m.lat(), m.lng()));
        markers.forEach(m -> grow(box, m.lat(), m.lng()));
        sections.forEach(s -> { grow(box, s.lat1(), s.lng1()); grow(box, s.lat2(), s.lng2()); });
        return box[0] - 0.1 <= lat && lat <= box[1] + 0.1 && box[2] - 0.1 <= lng && lng <= box[3] + 0.1;
    }
    private static void grow(double[] box, double lat, double lng) {
        box[0] = Math.min(box[0], lat); box[1] = Math.max(box[1], lat); box[2] = Math.min(box[2], lng); box[3] = Math.max(box[3], lng);
    }

    private JSONObject solve(String user) {
        for (int i = complaints.size() - 1; i >= 0; i--) {
            Complaint c = complaints.get(i);
            if (c.user().equals(user) && c.status() == 1) {
                complaints.set(i, new Complaint(c.id(), user, c.vehicle(), c.type(), c.lat(), c.lng(), 2));
                return obj("success", 1);
            }
        }
        return obj("success", 0);
    }

    private static JSONObject store(List<String> into, String message, Object ok, Object fail) {
        if (into == null || message.isEmpty()) return obj("success", fail);
        into.add(message);
        return obj("success", ok);
    }

    /** Equirectangular projection around (lat0, lng0), in metres. */
    private static double[] xy(double lat, double lng, double lat0, double lng0) {
        double k = Math.PI / 180 * 6371000;
        return new double[] {(lng - lng0) * k * Math.cos(Math.toRadians(lat0)), (lat - lat0) * k};
    }

    private JSONObject sectionInfo(Double lat, Double lng, Double latPrv, Double lngPrv) {
        if (lat == null || lng == null) return obj("success", 0);
        Section best = null;
        double bestDist = Double.MAX_VALUE, bestT = 0, dx = 0, dy = 0;
        for (Section s : sections) { // current position is the origin
            double[] a = xy(s.lat1(), s.lng1(), lat, lng), b = xy(s.lat2(), s.lng2(), lat, lng);
            double ex = b[0] - a[0], ey = b[1] - a[1];
            double t = Math.max(0, Math.min(1, -(a[0] * ex + a[1] * ey) / (ex * ex + ey * ey)));
            double d = Math.hypot(a[0] + t * ex, a[1] + t * ey);
            if (d < bestDist) { best = s; bestDist = d; bestT = t; dx = ex; dy = ey; }
        }
        if (best == null || bestDist > 2000) return obj("success", 0);
        double[] prv = latPrv == null || lngPrv == null ? new double[] {0, 0} : xy(latPrv, lngPrv, lat, lng);
        boolean forward = -prv[0] * dx - prv[1] * dy >= 0; // movement prv->cur against start->end
        int remaining = (int) Math.round(best.length() * (forward ? 1 - bestT : bestT));
        int secs = (int) Math.round(remaining / (best.speed() / 3.6));
        Section cur = best, next = sections.stream().filter(s -> forward // the chain shares exact end points
                ? s.lat1() == cur.lat2() && s.lng1() == cur.lng2() : s.lat2() == cur.lat1() && s.lng2() == cur.lng1()).findFirst().orElse(null);
        return obj("cur_section", obj("section_id", cur.id(), "section_name", cur.name(), "remaining_length", remaining,
                        "remaining_time", secs / 60 + " min, " + secs % 60 + " sec"),
                "next_section", next == null ? obj("is_next_section", 0, "section_id", 0, "section_name", "", "total_time", 0)
                        : obj("is_next_section", 1, "section_id", next.id(), "section_name", next.name(), "total_time", next.seconds()));
    }

    private String page(String title, String column, Function<Section, String> cell) {
        StringBuilder b = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>").append(title)
                .append("</title></head>\n<body><h1>").append(title).append("</h1>\n<table border=\"1\">\n<tr><th>Section</th><th>")
                .append(column).append("</th></tr>\n");
        for (Section s : sections)
            b.append("<tr><td>").append(s.name().replace("&", "&amp;").replace("<", "&lt;")).append("</td><td>").append(cell.apply(s)).append("</td></tr>\n");
        return b.append("</table></body></html>\n").toString();
    }
}
