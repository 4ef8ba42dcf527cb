// Stand-in for the outside hosts that the app reaches: the listing site and its proxies, the
// app's API and the payment server. Tests and runs start it; it points the JVM's
// http.proxyHost / http.proxyPort at itself, so the code's host names and fixed IP stay as
// written and no request leaves this machine (https requests go to it too, and fail).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class StubServer {
    static final Set<String> SITE_HOSTS = Set.of("www.primewire.ag",
            "primewire-proxy.unblocknetb.com", "primewire.unblocknetb.com");
    static final String API_HOST = "203.0.113.10";
    static final Set<String> PAYMENT_HOSTS = Set.of("sandbox.elnerio.com", "app.elnerio.com");
    static final int PAGE_SIZE = 4;

    /** The catalogue: title, kind, genre, year, rating, description. */
    static final String[][] CATALOGUE = {
            {"The Long Road", "movie", "Drama", "2010", "7.1", "Two brothers cross a country."},
            {"Night Harbour", "movie", "Thriller", "2012", "6.4", "A pilot hides in a port."},
            {"Paper Moons", "movie", "Comedy", "2010", "5.9", "A printer falls in love."},
            {"Iron Valley", "movie", "Action", "2014", "6.8", "Miners fight a company."},
            {"Quiet Fields", "movie", "Drama", "2016", "7.5", "A farm in a dry summer."},
            {"Glass Garden", "movie", "Comedy", "2018", "6.0", "A botanist and her rivals."},
            {"Station Nine", "tv", "Drama", "2011", "8.2", "Life at a remote research base."},
            {"The Counting House", "tv", "Comedy", "2013", "7.0", "An office that never closes."},
            {"Harbour Lights", "tv", "Thriller", "2015", "7.7", "Detectives on the coast."},
            {"Wild Acre", "tv", "Action", "2017", "6.9", "Rangers keep a park."},
            {"Small Hours", "tv", "Drama", "2019", "7.3", "A night-shift nurse."},
    };

    /** Each request seen, as its absolute URI. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** The media ids that the API recorded as favourites, per user id. */
    public final Map<String, List<String>> favourites = new ConcurrentHashMap<>();
    /** The last request that the payment server accepted. */
    public volatile JSONObject lastPayment;
    final String searchKey = UUID.randomUUID().toString();
    final Set<String> deviceKeys = ConcurrentHashMap.newKeySet();
    private HttpServer server;

    public static StubServer start() throws IOException {
        StubServer stub = new StubServer();
        stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        stub.server.createContext("/", stub::handle);
        stub.server.setExecutor(Executors.newCachedThreadPool());
        stub.server.start();
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(stub.server.getAddress().getPort()));
        }
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        requests.add(uri.toString());
        Map<String, String> params = params(uri.getRawQuery());
        String host = uri.getHost() != null ? uri.getHost()
                : exchange.getRequestHeaders().getFirst("Host").split(":")[0];
        int status = 200;
        String type = "text/html";
        String body;
        if (SITE_HOSTS.contains(host)) {
            body = uri.getPath().startsWith("/item/") ? item(uri.getPath().substring(6)) : listing(params);
            if (body == null) {
                status = 404;
                body = "<html><body>Not found</body></html>";
            }
        } else if (API_HOST.equals(host) && "AddFav".equals(params.get("cmd"))) {
            favourites.computeIfAbsent(params.get("userid"), k -> new CopyOnWriteArrayList<>())
                    .add(params.get("tvid"));
            body = "{\"result\":\"ok\"}";
        } else if (PAYMENT_HOSTS.contains(host)) {
            type = "application/json";
            try {
                body = payment(new JSONObject(new String(exchange.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8))).toString();
            } catch (IllegalArgumentException | JSONException e) {
                status = 400;
                body = "{\"error\":" + JSONObject.quote(e.getMessage()) + "}";
            }
        } else {
            status = 404;
            body = "not found";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A page of the site's list, filtered by kind, search words, genre and year. */
    private String listing(Map<String, String> params) {
        boolean tv = params.containsKey("tv") || "2".equals(params.get("search_section"));
        String words = params.get("search_keywords");
        if (words != null && !searchKey.equals(params.get("key"))) {
            words = "\u0000"; // a search without the form's key finds nothing
        }
        List<String> items = new ArrayList<>();
        for (int i = 0; i < CATALOGUE.length; i++) {
            String[] m = CATALOGUE[i];
            if (m[1].equals(tv ? "tv" : "movie")
                    && (words == null || m[0].toLowerCase().contains(words.toLowerCase()))
                    && (!params.containsKey("genre") || m[2].equalsIgnoreCase(params.get("genre")))
                    && (!params.containsKey("year") || m[3].equals(params.get("year")))) {
                items.add("<div class=\"index_item\"><a href=\"/item/" + i + "\" title=\"" + m[0]
                        + "\"><img src=\"/images/" + i + ".jpg\"></a><div class=\"rating\">" + m[4]
                        + "</div></div>");
            }
        }
        int page = params.containsKey("page") ? Integer.parseInt(params.get("page")) : 1;
        int from = Math.min(items.size(), (page - 1) * PAGE_SIZE);
        return "<html><body><form action=\"index.php\"><input type=\"hidden\" name=\"key\" value=\""
                + searchKey + "\"><input name=\"search_keywords\"></form>"
                + String.join("", items.subList(from, Math.min(items.size(), from + PAGE_SIZE)))
                + "</body></html>";
    }

    /** An item's page: its description in the first cell, and a link to the episodes of a show. */
    private String item(String id) {
        int i;
        try {
            i = Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return null;
        }
        if (i < 0 || i >= CATALOGUE.length) {
            return null;
        }
        String[] m = CATALOGUE[i];
        return "<html><body><h1>" + m[0] + "</h1><table><tr><td>" + m[5] + "</td></tr></table>"
                + ("tv".equals(m[1]) ? "<a href=\"/item/" + i + "/episodes\">Click for episodes</a>" : "")
                + "</body></html>";
    }

    /** The payment server: a new device key and token, or a token for a known device key. */
    private JSONObject payment(JSONObject request) throws JSONException {
        if (request.optString("appKey").isEmpty()) {
            throw new IllegalArgumentException("Missing app key");
        }
        JSONObject reply = new JSONObject();
        if ("prepare".equals(request.optString("cmd"))) {
            if (!deviceKeys.contains(request.optString("deviceKey"))) {
                throw new IllegalArgumentException("Unknown device key");
            }
        } else {
            String key = UUID.randomUUID().toString();
            deviceKeys.add(key);
            reply.put("symmetricKey", key);
        }
        lastPayment = request;
        reply.put("token", UUID.randomUUID().toString());
        reply.put("fundSources", new JSONArray(List.of("CreditCard", "PayPal")));
        return reply;
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }
}
