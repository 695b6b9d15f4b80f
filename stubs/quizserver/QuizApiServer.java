// Stand-in for the quiz app's HTTP API server, which is not available here.
// A small HTTP server on this machine (127.0.0.1) that computes every answer
// from the JSON data file it is given. Coins are kept in memory only.
package quizserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizApiServer {

    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, Integer> coins = new HashMap<>();
    private final JSONArray scores;
    private final JSONArray contests;
    private HttpServer server;
    private ExecutorService executor;

    public QuizApiServer(File dataFile) throws IOException {
        try {
            String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
            JSONObject data = new JSONObject(text);
            JSONArray userList = data.optJSONArray("users");
            for (int i = 0; userList != null && i < userList.length(); i++) {
                JSONObject user = userList.getJSONObject(i);
                String id = user.getString("user_id");
                users.put(id, user);
                coins.put(id, user.optInt("coins", 0));
            }
            scores = data.has("scores") ? data.getJSONArray("scores") : new JSONArray();
            contests = data.has("contests") ? data.getJSONArray("contests") : new JSONArray();
        } catch (JSONException e) {
            throw new IOException("Bad quiz data file " + dataFile + ": " + e.getMessage(), e);
        }
    }

    /** Binds 127.0.0.1 on the given port (0 = any free port) and returns the port bound. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** The user's current balance (0 for an unknown user). */
    public synchronized int getCoins(String userId) {
        return coins.getOrDefault(userId, 0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> form = parseForm(body);
            byte[] bytes = answer(exchange.getRequestMethod(), form).toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            exchange.close();
        }
    }

    private synchronized JSONObject answer(String method, Map<String, String> form) throws JSONException {
        if (!"POST".equalsIgnoreCase(method)) {
            return error("Unknown request");
        } else if (form.containsKey("get_contest")) {
            return contests();
        } else if (form.containsKey("get_leaderboard")) {
            return leaderboard(form);
        } else if (form.containsKey("set_user_coins")) {
            return setCoins(form.get("user_id"), form.get("coins"));
        }
        return error("Unknown request");
    }

    private JSONObject contests() throws JSONException {
        String today = LocalDate.now().toString();
        JSONArray live = new JSONArray();
        JSONArray upcoming = new JSONArray();
        JSONArray past = new JSONArray();
        for (int i = 0; i < contests.length(); i++) {
            JSONObject contest = contests.getJSONObject(i);
            if (contest.getString("start_date").compareTo(today) > 0) {
                upcoming.put(contest);
            } else if (contest.getString("end_date").compareTo(today) < 0) {
                past.put(contest);
            } else {
                live.put(contest);
            }
        }
        JSONObject answer = new JSONObject();
        answer.put("live", section(live, "No live contests"));
        answer.put("upcoming", section(upcoming, "No upcoming contests"));
        answer.put("past", section(past, "No past contests"));
        return answer;
    }

    private JSONObject section(JSONArray list, String emptyMessage) throws JSONException {
        if (list.length() == 0) {
            return error(emptyMessage);
        }
        return new JSONObject().put("error", false).put("contests", list);
    }

    private JSONObject leaderboard(Map<String, String> form) throws JSONException {
        String date = form.get("date");
        String from = form.get("from");
        String to = form.get("to");
        Map<String, Long> totals = new HashMap<>();
        for (int i = 0; i < scores.length(); i++) {
            JSONObject score = scores.getJSONObject(i);
            String day = score.getString("date");
            if ((date != null && !day.equals(date))
                    || (from != null && day.compareTo(from) < 0)
                    || (to != null && day.compareTo(to) > 0)) {
                continue;
            }
            totals.merge(score.getString("user_id"), score.getLong("score"), Long::sum);
        }
        List<Map.Entry<String, Long>> ranked = new ArrayList<>(totals.entrySet());
        ranked.sort((a, b) -> a.getValue().equals(b.getValue())
                ? a.getKey().compareTo(b.getKey())
                : Long.compare(b.getValue(), a.getValue()));

        String userId = form.get("user_id");
        JSONObject myRank = userId == null ? new JSONObject()
                : new JSONObject().put("rank", "0").put("user_id", userId).put("score", "0");
        for (int i = 0; i < ranked.size(); i++) {
            if (ranked.get(i).getKey().equals(userId)) {
                myRank = row(i + 1, ranked.get(i));
            }
        }
        JSONArray data = new JSONArray();
        data.put(new JSONObject().put("my_rank", myRank));
        int offset = Math.max(0, parseInt(form.get("offset"), 0));
        int limit = Math.max(0, parseInt(form.get("limit"), 10));
        for (int i = offset; i < ranked.size() && i < offset + limit; i++) {
            data.put(row(i + 1, ranked.get(i)));
        }
        return new JSONObject().put("error", false)
                .put("total", String.valueOf(ranked.size()))
                .put("data", data);
    }

    private JSONObject row(int rank, Map.Entry<String, Long> entry) throws JSONException {
        JSONObject user = users.getOrDefault(entry.getKey(), new JSONObject());
        return new JSONObject()
                .put("rank", String.valueOf(rank))
                .put("user_id", entry.getKey())
                .put("name", user.optString("name", ""))
                .put("score", String.valueOf(entry.getValue()))
                .put("profile", user.optString("profile", ""));
    }

    private JSONObject setCoins(String userId, String amount) throws JSONException {
        if (userId == null || !coins.containsKey(userId)) {
            return error("User not found");
        }
        int change;
        try {
            change = Integer.parseInt(amount == null ? "" : amount.trim());
        } catch (NumberFormatException e) {
            return error("Invalid coins");
        }
        int balance = coins.get(userId) + change;
        coins.put(userId, balance);
        return new JSONObject().put("error", false).put("coins", String.valueOf(balance));
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("error", true).put("message", message);
    }

    private static int parseInt(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.isEmpty() ? new String[0] : body.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }
}
