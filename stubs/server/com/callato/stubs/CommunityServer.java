// Stand-in for the community server, which can't be had here: a small working replacement of every
// endpoint of com.callato.callato.api.CommunityApi and of the photos under /images, over JDK's
// com.sun.net.httpserver on 127.0.0.1, with its data loaded from stubs/server/seed.json.
// Run alone: see README.md. The tests start it in-process.
package com.callato.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommunityServer {

    private static final String API = "/api/v1";

    private final HttpServer server;
    private final JsonObject data;
    /** Signed-in users' ids by their token. */
    public final Map<String, String> tokens = new HashMap<>();
    /** Photos by incident id, as posted. */
    public final Map<String, byte[]> incidentPhotos = new HashMap<>();

    public CommunityServer(int port, String seedFile) throws IOException {
        data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new CommunityServer(port, args.length > 1 ? args[1] : "stubs/server/seed.json");
        System.out.println("Community server on http://127.0.0.1:" + port);
    }

    public void stop() {
        server.stop(0);
    }

    /** The stored rows of one table of the seed ("reservations", "incidents", ...). */
    public synchronized JsonArray table(String name) {
        return data.getAsJsonArray(name);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            Matcher m;
            if (method.equals("GET") && (m = match("/images/(incidents|users)/([^/]+)\\.jpg", path)) != null) {
                byte[] photo = m.group(1).equals("incidents") ? incidentPhotos.get(m.group(2)) : null;
                if (photo == null) {
                    send(exchange, 404, "text/plain", "No photo".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "image/jpeg", photo);
                }
                return;
            }
            if (method.equals("POST") && path.equals(API + "/authenticate/user")) {
                authenticate(exchange);
                return;
            }
            if (!tokens.containsKey(exchange.getRequestHeaders().getFirst("auth"))) {
                json(exchange, 401, "Not signed in");
                return;
            }
            if (method.equals("POST") && path.equals(API + "/reservation/")) {
                postReservation(exchange);
            } else if (method.equals("POST") && path.equals(API + "/incident/photo")) {
                postIncident(exchange);
            } else if (method.equals("GET")) {
                JsonElement answer = get(path, query(exchange.getRequestURI().getRawQuery()));
                if (answer == null) {
                    json(exchange, 404, "Not found");
                } else {
                    json(exchange, 200, answer);
                }
            } else {
                json(exchange, 405, "Method not allowed");
            }
        } catch (RuntimeException e) {
            json(exchange, 400, String.valueOf(e.getMessage()));
        }
    }

    private JsonElement get(String path, Map<String, String> query) {
        Matcher m;
        if ((m = match(API + "/community/([^/]+)", path)) != null) {
            JsonObject community = find("communities", "id", m.group(1));
            return community == null ? null : community.deepCopy();
        }
        if ((m = match(API + "/community/([^/]+)/service/([^/]+)/reservation/([^/]+)/", path)) != null) {
            String date = m.group(3);
            return reservationsOf(m.group(1), m.group(2), r -> string(r, "checkin").startsWith(date + " "));
        }
        if ((m = match(API + "/community/([^/]+)/service/([^/]+)/reservation/", path)) != null) {
            String in = query.get("dateIn");
            String out = query.get("dateOut");
            if (in == null || out == null) {
                throw new IllegalArgumentException("dateIn and dateOut are required");
            }
            return reservationsOf(m.group(1), m.group(2),
                    r -> string(r, "checkin").compareTo(out) < 0 && string(r, "checkout").compareTo(in) > 0);
        }
        if ((m = match(API + "/user/([^/]+)/reservation/", path)) != null) {
            String id = m.group(1);
            return withServices(filter("reservations", r -> string(r, "user_id").equals(id)));
        }
        if ((m = match(API + "/community/([^/]+)/user/", path)) != null) {
            String id = m.group(1);
            return residents(filter("users", u -> string(u, "community_id").equals(id)));
        }
        if ((m = match(API + "/community/([^/]+)/user/(doorman|administrator)", path)) != null) {
            JsonObject community = find("communities", "id", m.group(1));
            JsonObject user = community == null ? null : find("users", "id", string(community, m.group(2)));
            return user == null ? null : resident(user);
        }
        if ((m = match(API + "/community/([^/]+)/service/", path)) != null) {
            String id = m.group(1);
            return filter("services", s -> string(s, "community_id").equals(id));
        }
        if ((m = match(API + "/community/([^/]+)/reservation/service/", path)) != null) {
            String id = m.group(1);
            return filter("services", s -> string(s, "community_id").equals(id) && s.get("reservable").getAsBoolean());
        }
        if ((m = match(API + "/community/([^/]+)/(incident|notice)/", path)) != null) {
            String id = m.group(1);
            return filter(m.group(2) + "s", row -> string(row, "community_id").equals(id));
        }
        return null;
    }

    private void authenticate(HttpExchange exchange) throws IOException {
        Map<String, String> form = query(new String(body(exchange), StandardCharsets.UTF_8));
        JsonObject user = find("users", "email", form.get("userEmail"));
        if (user == null || !string(user, "password").equals(form.get("pass"))) {
            json(exchange, 401, "Wrong email or password");
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, string(user, "id"));
        JsonObject answer = new JsonObject();
        answer.addProperty("token", token);
        answer.addProperty("community_id", string(user, "community_id"));
        answer.add("user", resident(user));
        json(exchange, 200, answer);
    }

    private void postReservation(HttpExchange exchange) throws IOException {
        JsonObject request = new JsonParser().parse(new String(body(exchange), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject service = find("services", "id", string(request, "space_id"));
        if (service == null || find("users", "id", string(request, "user_id")) == null) {
            json(exchange, 404, "No such space or user");
            return;
        }
        JsonObject reservation = new JsonObject();
        reservation.addProperty("id", nextId("reservations"));
        reservation.addProperty("user_id", string(request, "user_id"));
        reservation.addProperty("service_id", string(service, "id"));
        reservation.addProperty("checkin", string(request, "start_date"));
        reservation.addProperty("checkout", string(request, "end_date"));
        table("reservations").add(reservation);
        json(exchange, 200, "Reservation " + string(reservation, "id") + " stored");
    }

    /** Reads the multipart form: the photo in part "img_user", the text in the other parts. */
    private void postIncident(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(type));
        if (!boundary.find()) {
            throw new IllegalArgumentException("Not a multipart form");
        }
        byte[] body = body(exchange);
        byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                byte[] content = new byte[next - 2 - (headersEnd + 4)];
                System.arraycopy(body, headersEnd + 4, content, 0, content.length);
                parts.put(name.group(1), content);
            }
            start = next;
        }
        for (String required : new String[]{"img_user", "idCommunity", "idUser", "title", "comment"}) {
            if (!parts.containsKey(required)) {
                throw new IllegalArgumentException("Missing part " + required);
            }
        }
        JsonObject incident = new JsonObject();
        incident.addProperty("id", nextId("incidents"));
        incident.addProperty("community_id", text(parts, "idCommunity"));
        incident.addProperty("user_id", text(parts, "idUser"));
        incident.addProperty("title", text(parts, "title"));
        incident.addProperty("comment", text(parts, "comment"));
        incident.addProperty("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        table("incidents").add(incident);
        incidentPhotos.put(string(incident, "id"), parts.get("img_user"));
        json(exchange, 200, incident);
    }

    private JsonArray reservationsOf(String communityId, String serviceId, Predicate<JsonObject> when) {
        JsonObject service = find("services", "id", serviceId);
        if (service == null || !string(service, "community_id").equals(communityId)) {
            return new JsonArray();
        }
        return withServices(filter("reservations", r -> string(r, "service_id").equals(serviceId) && when.test(r)));
    }

    /** Each reservation as the app reads it: its service (name and timetable), checkin and checkout. */
    private JsonArray withServices(JsonArray reservations) {
        JsonArray answer = new JsonArray();
        for (JsonElement element : reservations) {
            JsonObject reservation = element.getAsJsonObject().deepCopy();
            reservation.add("service", find("services", "id", string(reservation, "service_id")).deepCopy());
            answer.add(reservation);
        }
        return answer;
    }

    private JsonArray residents(JsonArray users) {
        JsonArray answer = new JsonArray();
        for (JsonElement user : users) {
            answer.add(resident(user.getAsJsonObject()));
        }
        return answer;
    }

    /** A user without the password. */
    private JsonObject resident(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        return copy;
    }

    private JsonArray filter(String table, Predicate<JsonObject> keep) {
        JsonArray answer = new JsonArray();
        for (JsonElement row : table(table)) {
            if (keep.test(row.getAsJsonObject())) {
                answer.add(row.deepCopy());
            }
        }
        return answer;
    }

    private JsonObject find(String table, String key, String value) {
        for (JsonElement row : table(table)) {
            if (string(row.getAsJsonObject(), key).equals(value)) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    private String nextId(String table) {
        int max = 0;
        for (JsonElement row : table(table)) {
            max = Math.max(max, Integer.parseInt(string(row.getAsJsonObject(), "id")));
        }
        return String.valueOf(max + 1);
    }

    private static String string(JsonObject row, String key) {
        JsonElement value = row.get(key);
        if (value == null || value.isJsonNull()) {
            throw new IllegalArgumentException("Missing " + key);
        }
        return value.getAsString();
    }

    private static String text(Map<String, byte[]> parts, String name) {
        return new String(parts.get(name), StandardCharsets.UTF_8);
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = from; i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (data[i + j] != target[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    private static void json(HttpExchange exchange, int code, Object answer) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
