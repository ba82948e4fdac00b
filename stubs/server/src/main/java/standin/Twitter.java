// Stand-in for the Twitter REST API's statuses lookup (GET /1.1/statuses/lookup.json?id=1,2): the tweets of the store with those ids, in snake_case JSON.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public final class Twitter implements HttpHandler {
    private final Store store;

    public Twitter(Store store) {
        this.store = store;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.equals("/twitter/1.1/statuses/lookup.json")) {
            Http.sendJson(exchange, 404, errors(34, "Sorry, that page does not exist."));
            return;
        }
        if (!"GET".equals(exchange.getRequestMethod())) {
            Http.sendJson(exchange, 405, errors(86, "This method requires a GET."));
            return;
        }
        // Only id is read, so map, trim_user and the Authorization header are ignored, whereas the
        // Twitter API honours those parameters and rejects requests without OAuth credentials.
        String ids = Http.query(exchange).get("id");
        if (ids == null || !ids.trim().matches("\\d+(\\s*,\\s*\\d+)*")) {
            Http.sendJson(exchange, 400, errors(44, "id parameter is invalid."));
            return;
        }
        JsonArray found = new JsonArray();
        for (String id : ids.split(",")) {
            for (JsonElement tweet : Http.array(store.get("twitter/tweets"))) {
                if (tweet.isJsonObject() && id.trim().equals(Http.string(tweet.getAsJsonObject(), "id_str"))) {
                    found.add(tweet);
                }
            }
        }
        Http.sendJson(exchange, 200, found);
    }

    private static JsonObject errors(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonArray list = new JsonArray();
        list.add(error);
        JsonObject body = new JsonObject();
        body.add("errors", list);
        return body;
    }
}
