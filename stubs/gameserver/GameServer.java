// Stand-in for the game's server, which can't be had here: answers the servlets that ElriRelApp calls, for one
// account, from the JSON data file beside this file, on 127.0.0.1:8080 under /SFW. Orders sent to it are kept in
// memory until it stops. Start it with: java -cp target/elrirel.jar gameserver.GameServer [data file]
package gameserver;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class GameServer {
    static final int MISC_ORDER_LINES = 40;

    private final JSONObject data;
    /** game/year to the ship orders by ship, as sent */
    private final Map<String, Map<String, JSONObject>> shipOrders = new HashMap<String, Map<String, JSONObject>>();
    /** game/year to the misc order lines, as sent */
    private final Map<String, JSONObject[]> miscOrders = new HashMap<String, JSONObject[]>();

    public GameServer(String dataPath) throws IOException {
        try (Reader reader = new FileReader(dataPath, StandardCharsets.UTF_8)) {
            data = (JSONObject) JSONValue.parse(reader);
        }
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? args[0] : "stubs/gameserver/game-data.json", 8080);
        System.out.println("Stand-in game server on http://127.0.0.1:8080/SFW");
    }

    public static HttpServer start(String dataPath, int port) throws IOException {
        GameServer game = new GameServer(dataPath);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/SFW/", game::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String servlet = exchange.getRequestURI().getPath().substring("/SFW/".length());
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery(), false);
        if ("POST".equals(exchange.getRequestMethod())) {
            params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), true));
        }
        Object answer = answer(servlet, params);
        if (answer == null) {
            reply(exchange, 404, "");
        } else {
            reply(exchange, 200, answer.toString());
        }
    }

    private static Map<String, String> parse(String text, boolean formEncoded) {
        Map<String, String> params = new HashMap<String, String>();
        if (text == null) {
            return params;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String value = pair.substring(eq + 1);
                params.put(pair.substring(0, eq), formEncoded ? URLDecoder.decode(value, StandardCharsets.UTF_8) : value);
            }
        }
        return params;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private boolean loggedIn(Map<String, String> params) {
        JSONObject account = (JSONObject) data.get("account");
        return account.get("user").equals(decode(params.get("user"))) && account.get("pass").equals(decode(params.get("pass")));
    }

    private static String decode(String base64) {
        try {
            return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The account's game of that id, or null. */
    private JSONObject game(Map<String, String> params) {
        for (Object game : (JSONArray) data.get("games")) {
            if (((JSONObject) game).get("game").equals(params.get("game"))) {
                return (JSONObject) game;
            }
        }
        return null;
    }

    /** The year of the account's game, or null. */
    private JSONObject year(Map<String, String> params) {
        JSONObject game = game(params);
        return game == null ? null : (JSONObject) ((JSONObject) game.get("years")).get(params.get("year"));
    }

    private static JSONObject object(String key, Object value) {
        JSONObject result = new JSONObject();
        result.put(key, value);
        return result;
    }

    private static JSONArray list(Object values) {
        JSONArray result = new JSONArray();
        if (values != null) {
            result.addAll((java.util.Collection) values);
        }
        return result;
    }

    private Object answer(String servlet, Map<String, String> params) {
        boolean in = loggedIn(params);
        JSONObject game = in ? game(params) : null;
        JSONObject year = in ? year(params) : null;
        switch (servlet) {
            case "GameListServlet": {
                JSONArray games = new JSONArray();
                for (Object each : (JSONArray) data.get("games")) {
                    JSONObject g = (JSONObject) each;
                    if (in && Arrays.asList(String.valueOf(params.get("status")).split(",")).contains(g.get("status"))) {
                        games.add(g.get("game"));
                    }
                }
                return object("games", games);
            }
            case "GameYearListServlet":
                return object("years", game == null ? list(null) : list(new TreeSet(((JSONObject) game.get("years")).keySet())));
            case "GameSectorListServlet":
                return object("sectors", game == null ? list(null) : list(new TreeSet(((JSONObject) game.get("sectors")).keySet())));
            case "GameCorporationNumberServlet":
                return game == null ? new JSONObject() : object("corporationId", game.get("corporationId"));
            case "GameSectorTerrainServlet":
                return object("hexes", list(game == null ? null : ((JSONObject) game.get("sectors")).get(params.get("sector"))));
            case "GameShipFileServlet":
                return object("ships", list(year == null ? null : year.get("ships")));
            case "GameCorporationFileServlet":
                return object("corporations", list(year == null ? null : year.get("corporations")));
            case "GameReportDownloadServlet":
                return year == null ? null : year.get("report");
            case "GameOrderFileServlet":
                return orderFile(params, year);
            case "GameUpdateShipOrderServlet":
                if (year != null) {
                    shipOrders.computeIfAbsent(key(params), k -> new LinkedHashMap<String, JSONObject>())
                            .put(params.get("ship_race") + "-" + params.get("ship_class") + "-" + params.get("ship_designator"), copy(params));
                }
                return object("success", String.valueOf(year != null));
            case "GameUpdateMiscOrderServlet": {
                int line = Integer.parseInt(params.get("line"));
                boolean stored = year != null && line >= 1 && line <= MISC_ORDER_LINES;
                if (stored) {
                    miscOrders.computeIfAbsent(key(params), k -> new JSONObject[MISC_ORDER_LINES])[line - 1] = copy(params);
                }
                return object("success", String.valueOf(stored));
            }
            case "GameSubmitOrdersServlet":
                return object("success", String.valueOf(year != null));
            case "GameShareSectorServlet": {
                boolean shared = game != null && ((JSONObject) game.get("sectors")).containsKey(params.get("sector"))
                        && ((JSONArray) game.get("corporations")).contains(params.get("to_corp"));
                return object("success", String.valueOf(shared));
            }
            default:
                return null;
        }
    }

    private static String key(Map<String, String> params) {
        return params.get("game") + "/" + params.get("year");
    }

    /** The posted fields without the account's. */
    private static JSONObject copy(Map<String, String> params) {
        JSONObject fields = new JSONObject();
        fields.putAll(params);
        fields.remove("user");
        fields.remove("pass");
        return fields;
    }

    private JSONObject orderFile(Map<String, String> params, JSONObject year) {
        JSONArray movementOrders = new JSONArray();
        JSONArray extraOrders = new JSONArray();
        if (year != null) {
            Map<String, JSONObject> ships = shipOrders.getOrDefault(key(params), new LinkedHashMap<String, JSONObject>());
            for (JSONObject orders : ships.values()) {
                JSONObject ship = new JSONObject(orders);
                ship.put("ship_speed", speed(year, orders));
                movementOrders.add(ship);
            }
            JSONObject[] lines = miscOrders.getOrDefault(key(params), new JSONObject[MISC_ORDER_LINES]);
            for (JSONObject line : lines) {
                extraOrders.add(line == null ? new JSONObject() : line);
            }
        }
        JSONObject result = object("movement_orders", movementOrders);
        result.put("extra_orders", extraOrders);
        return result;
    }

    /** The SPEED of the ship in that year's ship rows. */
    private static long speed(JSONObject year, JSONObject orders) {
        for (Object each : (JSONArray) year.get("ships")) {
            JSONObject ship = (JSONObject) each;
            if (ship.get("RACE").equals(orders.get("ship_race")) && ship.get("CLASS").equals(orders.get("ship_class"))
                    && ship.get("NUMBER").equals(orders.get("ship_designator"))) {
                return Long.parseLong((String) ship.get("SPEED"));
            }
        }
        return 0;
    }
}
