package travelsite;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the travel site's API, which is not here: a small HTTP server on 127.0.0.1, at the
 * port of the address that the system property travel.server names. It answers the calls that the
 * app's Java code makes, from travel-data.json beside it and from what it is sent. The site's web
 * pages are not rebuilt.
 */
public final class TravelSite {
    private static TravelSite instance;
    private final JsonObject data;
    private final List<Post> posts = new CopyOnWriteArrayList<>();
    private final List<byte[]> files = new CopyOnWriteArrayList<>();
    private static volatile String errorPage;

    /** A kept share or partner post: its API path, its kdata and the ids of its files. */
    public static final class Post {
        public final String path;
        public final JsonObject kdata;
        public final List<Integer> fileIds;

        Post(String path, JsonObject kdata, List<Integer> fileIds) {
            this.path = path;
            this.kdata = kdata;
            this.fileIds = fileIds;
        }
    }

    private TravelSite() throws IOException {
        try (InputStream in = TravelSite.class.getResourceAsStream("travel-data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        int port = URI.create(System.getProperty("travel.server")).getPort();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/share/login", route(new Route() {
            public Object answer(HttpExchange exchange, byte[] body) {
                JsonObject login = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                JsonObject user = user("mobile", string(login, "Mobile"));
                if (user == null || !user.get("password").getAsString().equals(string(login, "Password"))) {
                    return result(false, null);
                }
                JsonObject info = new JsonObject();
                info.add("Id", user.get("id"));
                return result(true, info);
            }
        }));
        server.createContext("/api/share/GetPoint", route(new Route() {
            public Object answer(HttpExchange exchange, byte[] body) {
                JsonElement count = data.getAsJsonObject("unread").get(query(exchange).get("userId"));
                return result(true, count == null ? 0 : count);
            }
        }));
        server.createContext("/api/share/getList", route(new Route() {
            public Object answer(HttpExchange exchange, byte[] body) {
                return result(true, data.get("areas"));
            }
        }));
        Route keep = new Route() {
            public Object answer(HttpExchange exchange, byte[] body) throws IOException {
                return result(keep(exchange, body), null);
            }
        };
        server.createContext("/api/share/add", route(keep));
        server.createContext("/api/share/AddPartner", route(keep));
        server.createContext("/ShowPicture/kinfo", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String id = query(exchange).get("id");
                byte[] file = id != null && id.matches("\\d+") && Integer.parseInt(id) < files.size() ? files.get(Integer.parseInt(id)) : null;
                send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
            }
        });
        server.start();
    }

    /** The one server of this run, started on first use. */
    public static synchronized TravelSite start() throws IOException {
        if (instance == null) {
            instance = new TravelSite();
        }
        return instance;
    }

    /** Until it is called with null, the API answers every call with this page and status 500. */
    public void failWith(String page) {
        errorPage = page;
    }

    public List<Post> posts() {
        return posts;
    }

    public byte[] file(int id) {
        return files.get(id);
    }

    /** Keeps a multipart post whose kdata names a user and lists the uploaded files in order. */
    private boolean keep(HttpExchange exchange, byte[] body) throws IOException {
        String header = exchange.getRequestHeaders().getFirst("kdata");
        if (header == null) {
            return false;
        }
        JsonObject kdata = JsonParser.parseString(URLDecoder.decode(header, "UTF-8")).getAsJsonObject();
        Matcher boundary = Pattern.compile("boundary=(.+)").matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
        if (!boundary.find() || user("id", string(kdata, "UserId")) == null) {
            return false;
        }
        List<String> names = new ArrayList<>();
        List<byte[]> contents = new ArrayList<>();
        String[] parts = new String(body, StandardCharsets.ISO_8859_1).split("--" + Pattern.quote(boundary.group(1)));
        for (String part : parts) {
            int split = part.indexOf("\r\n\r\n");
            Matcher file = Pattern.compile("name=\"files\"; filename=\"([^\"]*)\"").matcher(split < 0 ? "" : part.substring(0, split));
            if (file.find()) {
                names.add(file.group(1));
                contents.add(part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        if (names.isEmpty() || !new Gson().toJsonTree(names).equals(kdata.get("SortFile"))) {
            return false;
        }
        List<Integer> ids = new ArrayList<>();
        synchronized (files) {
            for (byte[] content : contents) {
                ids.add(files.size());
                files.add(content);
            }
        }
        posts.add(new Post(exchange.getRequestURI().getPath(), kdata, ids));
        return true;
    }

    private JsonObject user(String field, String value) {
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get(field).getAsString().equals(value)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private static String string(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject result(boolean isSucess, Object data) {
        JsonObject result = new JsonObject();
        result.addProperty("isSucess", isSucess);
        if (data != null) {
            result.add("data", new Gson().toJsonTree(data));
        }
        return result;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            try {
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            } catch (IOException ignored) {
            }
        }
        return query;
    }

    private interface Route {
        Object answer(HttpExchange exchange, byte[] body) throws IOException;
    }

    private static HttpHandler route(final Route route) {
        return new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                InputStream in = exchange.getRequestBody();
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                if (errorPage != null) {
                    send(exchange, 500, errorPage.getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Object answer;
                try {
                    answer = route.answer(exchange, body.toByteArray());
                } catch (RuntimeException e) {
                    answer = result(false, null);
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        };
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
