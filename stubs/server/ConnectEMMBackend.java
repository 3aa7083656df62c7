/*
 * Stand-in for the app's backend and its sign-in server (servers that command devices, which can't
 * be had here). One small JDK-only program that keeps its state in memory:
 *  - companies and their enrollment PINs from companies.properties beside it;
 *  - devices registered by POST provision, with the API credentials it issues;
 *  - bearer tokens it issues at login/refresh (OpenID Connect form posts) and checks: a missing,
 *    unknown or expired token gets 401;
 *  - commands queued per device by whoever runs it (POST /admin/commands?device=<id>[&group=true],
 *    body = the payload JSON), handed out by sync/group until feedback for their uuid arrives;
 *  - everything the app sends, listable with GET /admin/received[?path=<endpoint>];
 *  - files the app downloads (apk, certificates, media, images) served from the files/ folder.
 * Run: java stubs/server/ConnectEMMBackend.java [port]   (the app's API base URL is then
 * http://127.0.0.1:<port>/emm/api/v1/app/ and its sign-in URL http://127.0.0.1:<port>/auth/realms/app-emm/)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConnectEMMBackend {

    public static final String API = "/emm/api/v1/app/";
    public static final String AUTH = "/auth/realms/app-emm/";

    /** Lifetime in seconds of the access tokens issued; settable for tests of expiry. */
    public volatile int tokenLifetime = 300;

    private final HttpServer server;
    private final Path home;
    private final Properties companies = new Properties();
    /** installation id -> registration (the provision body, with the credentials issued) */
    private final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();
    private final Map<String, Long> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, List<String>> commands = new ConcurrentHashMap<>();
    private final Map<String, List<String>> groupCommands = new ConcurrentHashMap<>();
    private final Map<String, List<String>> received = new ConcurrentHashMap<>();
    private volatile String permissionPolicies = "[]";

    public ConnectEMMBackend(int port, Path home) throws IOException {
        this.home = home;
        try (InputStream in = Files.newInputStream(home.resolve("companies.properties"))) {
            companies.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ConnectEMMBackend backend = new ConnectEMMBackend(port, Path.of("stubs/server"));
        backend.start();
        System.out.println("ConnectEMM backend stand-in on " + backend.baseUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // ---------------------------------------------------------------- admin side, also for tests

    public void queueCommand(String device, String payloadJson, boolean group) {
        (group ? groupCommands : commands).computeIfAbsent(device, k -> Collections.synchronizedList(new ArrayList<>())).add(payloadJson);
    }

    /** The bodies the app sent to an endpoint (its path under the API, e.g. "commandfeedback"). */
    public List<String> received(String endpoint) {
        return new ArrayList<>(received.getOrDefault(endpoint, Collections.emptyList()));
    }

    public Map<String, String> device(String installationId) {
        return devices.get(installationId);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.startsWith("/admin/")) {
                admin(exchange, path.substring(7), query, body);
            } else if (path.startsWith(AUTH)) {
                token(exchange, parseForm(body));
            } else if (path.startsWith("/files/")) {
                file(exchange, path.substring(7));
            } else if (path.startsWith(API)) {
                api(exchange, exchange.getRequestMethod(), path.substring(API.length()), query, body);
            } else {
                send(exchange, 404, "{}");
            }
        } catch (Exception e) {
            send(exchange, 500, "{\"items\":[{\"ErrorMessage\":\"" + escape(String.valueOf(e)) + "\"}]}");
        }
    }

    private void admin(HttpExchange exchange, String what, Map<String, String> query, String body) throws IOException {
        switch (what) {
            case "commands":
                queueCommand(query.get("device"), body, "true".equals(query.get("group")));
                send(exchange, 200, "{}");
                break;
            case "permissions":
                permissionPolicies = body;
                send(exchange, 200, "{}");
                break;
            case "received":
                StringBuilder out = new StringBuilder("{");
                for (Map.Entry<String, List<String>> entry : received.entrySet()) {
                    if (query.containsKey("path") && !query.get("path").equals(entry.getKey())) continue;
                    if (out.length() > 1) out.append(',');
                    out.append('"').append(escape(entry.getKey())).append("\":[").append(String.join(",", quoteAll(entry.getValue()))).append(']');
                }
                send(exchange, 200, out.append('}').toString());
                break;
            default:
                send(exchange, 404, "{}");
        }
    }

    private void token(HttpExchange exchange, Map<String, String> form) throws IOException {
        record("token", String.valueOf(form.get("grant_type")));
        String subject = null;
        if ("password".equals(form.get("grant_type"))) {
            Map<String, String> device = devices.get(String.valueOf(form.get("username")));
            if (device != null && device.get("password").equals(form.get("password"))) subject = form.get("username");
        } else if ("refresh_token".equals(form.get("grant_type"))) {
            subject = refreshTokens.remove(String.valueOf(form.get("refresh_token")));
        }
        if (subject == null) {
            send(exchange, 401, "{\"error\":\"invalid_grant\"}");
            return;
        }
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, System.currentTimeMillis() + tokenLifetime * 1000L);
        refreshTokens.put(refresh, subject);
        send(exchange, 200, "{\"access_token\":\"" + access + "\",\"refresh_token\":\"" + refresh
                + "\",\"expires_in\":" + tokenLifetime + ",\"refresh_expires_in\":" + (tokenLifetime * 6) + "}");
    }

    private void file(HttpExchange exchange, String name) throws IOException {
        Path file = home.resolve("files").resolve(name).normalize();
        if (!file.startsWith(home.resolve("files")) || !Files.isRegularFile(file)) {
            send(exchange, 404, "");
            return;
        }
        byte[] bytes = Files.readAllBytes(file);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void api(HttpExchange exchange, String method, String endpoint, Map<String, String> query, String body) throws IOException {
        String metadata = query.get("metadata");
        switch (endpoint) {
            case "pin":
                pin(exchange, metadata);
                return;
            case "provision":
                provision(exchange, body);
                return;
            case "term":
            case "faq":
                sendHtml(exchange, endpoint);
                return;
            case "sessions":
            case "disableapplication":
            case "checkdisable":
                record(endpoint, body);
                send(exchange, 200, "{}");
                return;
            default:
        }
        // Every other call carries the bearer token issued at login.
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        Long expiry = authorization == null ? null : accessTokens.get(authorization.replaceFirst("^Bearer ", ""));
        if (expiry == null || expiry < System.currentTimeMillis()) {
            send(exchange, 401, "{\"items\":[{\"ErrorMessage\":\"Unauthorized\"}]}");
            return;
        }
        if (endpoint.startsWith("rollouts/") || endpoint.startsWith("upload/")) {
            record(endpoint.substring(0, endpoint.indexOf('/')), endpoint + " " + body.length() + " " + metadata);
            send(exchange, 200, "{}");
            return;
        }
        switch (endpoint) {
            case "sync":
                send(exchange, 200, pending(commands.get(metadata)));
                return;
            case "group":
                send(exchange, 200, pending(groupCommands.get(metadata)));
                return;
            case "company":
                Map<String, String> device = devices.get(metadata);
                send(exchange, device == null ? 404 : 200, device == null ? "{}" : "{\"pin\":\"" + device.get("pin")
                        + "\",\"tradingName\":\"" + escape(device.get("tradingName")) + "\",\"uuid\":\"" + device.get("companyUuid") + "\"}");
                return;
            case "gptoken":
                record(endpoint, body);
                send(exchange, 200, "{\"token\":\"" + UUID.randomUUID() + "\",\"commandUuid\":\"" + UUID.randomUUID() + "\"}");
                return;
            case "newapplication":
                record(endpoint, body);
                send(exchange, 200, permissionPolicies);
                return;
            case "application":
                link(exchange, query.get("packageName") + ".apk");
                return;
            case "certificate":
                link(exchange, query.get("alias"));
                return;
            case "mediacontent":
                link(exchange, query.get("idmediacontent"));
                return;
            case "filesgroups":
                StringBuilder files = new StringBuilder("[");
                String[] names = home.resolve("files").toFile().list();
                for (int i = 0; names != null && i < names.length; i++) {
                    files.append(i > 0 ? "," : "").append("{\"id\":").append(i + 1).append(",\"link\":\"").append(baseUrl())
                            .append("/files/").append(names[i]).append("\",\"name\":\"").append(names[i]).append("\",\"updated\":\"\"}");
                }
                send(exchange, 200, files.append(']').toString());
                return;
            case "commandfeedback":
                record(endpoint, body);
                Matcher uuid = Pattern.compile("\"commandUuid\"\\s*:\\s*\"([^\"]+)\"").matcher(body);
                while (uuid.find()) {
                    String done = "\"" + uuid.group(1) + "\"";
                    for (List<String> queue : List.of(commands, groupCommands).stream().flatMap(m -> m.values().stream()).toList()) {
                        queue.removeIf(payload -> payload.contains(done));
                    }
                }
                send(exchange, 200, "{}");
                return;
            default:
                record(endpoint, body);
                send(exchange, 200, "{}");
        }
    }

    private void pin(HttpExchange exchange, String pin) throws IOException {
        String company = pin == null ? null : companies.getProperty(pin);
        if (company == null) {
            send(exchange, 404, "{\"items\":[{\"ErrorMessage\":\"Código da empresa não encontrado\"}]}");
            return;
        }
        String[] parts = company.split("\\|", -1);
        send(exchange, 200, "{\"result\":true,\"pin\":\"" + pin + "\",\"googlePlay\":" + parts[1] + ",\"requiredFieldTypes\":["
                + String.join(",", quoteAll(parts[2].isEmpty() ? List.of() : List.of(parts[2].split(",")))) + "]}");
    }

    private void provision(HttpExchange exchange, String body) throws IOException {
        String pin = field(body, "pin");
        String company = pin == null ? null : companies.getProperty(pin);
        String identification = field(body, "identification");
        if (company == null || identification == null) {
            send(exchange, 400, "{\"items\":[{\"ErrorMessage\":\"Empresa ou dispositivo inválido\"}]}");
            return;
        }
        record("provision", body);
        Map<String, String> device = new LinkedHashMap<>();
        device.put("pin", pin);
        device.put("tradingName", company.split("\\|")[0]);
        device.put("companyUuid", UUID.nameUUIDFromBytes(pin.getBytes(StandardCharsets.UTF_8)).toString());
        device.put("idByCompany", String.valueOf(devices.size() + 1));
        device.put("login", identification);
        device.put("password", UUID.randomUUID().toString());
        device.put("administratorPassword", String.valueOf(100000 + Math.abs(identification.hashCode() % 900000)));
        // the device's screen-lock reset token, which the backend keeps to send with SET_PASSWORD and UNLOCK
        byte[] resetToken = new byte[32];
        new java.security.SecureRandom().nextBytes(resetToken);
        device.put("passwordToken", java.util.Base64.getEncoder().encodeToString(resetToken));
        devices.put(identification, device);
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, String> entry : device.entrySet()) {
            out.append('"').append(entry.getKey()).append("\":\"").append(escape(entry.getValue())).append("\",");
        }
        List<String> group = groupCommands.get(identification);
        send(exchange, 200, out.append("\"identification\":\"").append(escape(identification))
                .append("\",\"toSyncGroupAfterProvision\":").append(group != null && !group.isEmpty()).append('}').toString());
    }

    private void link(HttpExchange exchange, String name) throws IOException {
        boolean exists = name != null && Files.isRegularFile(home.resolve("files").resolve(name));
        send(exchange, exists ? 200 : 404, exists ? baseUrl() + "/files/" + name : "");
    }

    private static String pending(List<String> queue) {
        if (queue == null) return "[]";
        List<String> items = new ArrayList<>();
        synchronized (queue) {
            for (String payload : queue) items.add("{\"payload\":" + payload + "}");
        }
        return "[" + String.join(",", items) + "]";
    }

    private void record(String endpoint, String body) {
        received.computeIfAbsent(endpoint, k -> Collections.synchronizedList(new ArrayList<>())).add(body);
    }

    private void sendHtml(HttpExchange exchange, String page) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        send(exchange, 200, "<html><body><h1>" + ("term".equals(page) ? "Termos de uso" : "Perguntas frequentes")
                + "</h1><p>Servidor local de testes.</p></body></html>");
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> values = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return values;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    /** The value of a top-level string field of a JSON object, or null. */
    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    private static List<String> quoteAll(List<String> values) {
        List<String> quoted = new ArrayList<>();
        for (String value : values) quoted.add(value.startsWith("{") || value.startsWith("[") ? value : "\"" + escape(value) + "\"");
        return quoted;
    }

    private static String escape(String value) {
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
