// Stand-in for the experience SDK's event-info REST API (POST /{apiVersion}/event/{endpoint} on the toad hosts): answers computed from the exp_events document of the Store.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ExperienceApi implements HttpHandler {
    private static final List<String> VERSIONS = Arrays.asList("v1");
    private static final List<String> ENDPOINTS = Arrays.asList("productInfo", "userInfo", "allInfo");
    private static final List<String> PRODUCTS = Arrays.asList("upgrades", "sitWithFriends", "notGoing");

    private final Store store;

    public ExperienceApi(Store store) {
        this.store = store;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonElement reply;
        List<String> path = new ArrayList<>();
        String context = exchange.getHttpContext().getPath();
        String fullPath = exchange.getRequestURI().getPath();
        for (String segment : fullPath.substring(fullPath.startsWith(context) ? context.length() : 0).split("/")) {
            if (!segment.isEmpty()) {
                path.add(segment);
            }
        }
        String apiKey = exchange.getRequestHeaders().getFirst("X-EXP-API-KEY");
        JsonObject request = parse(exchange.getRequestBody());
        if (path.size() != 3 || !VERSIONS.contains(path.get(0)) || !path.get(1).equals("event")
                || !ENDPOINTS.contains(path.get(2))) {
            status = 404;
            reply = message("Not found");
        } else if (!exchange.getRequestMethod().equalsIgnoreCase("POST")) {
            status = 405;
            reply = message("Method not allowed");
        } else if (apiKey == null || apiKey.trim().isEmpty()) {
            status = 401;
            reply = message("Missing X-EXP-API-KEY");
        } else if (request == null || !request.has("eventIds") || !request.get("eventIds").isJsonArray()
                || !"ticketmaster".equals(text(request, "ticketSystemId"))) {
            status = 400;
            reply = message("eventIds and a known ticketSystemId are required");
        } else {
            synchronized (store) {
                reply = eventInfos(request, path.get(2));
            }
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private JsonArray eventInfos(JsonObject request, String endpoint) {
        JsonElement document = store.get("exp_events");
        JsonObject data = document != null && document.isJsonObject() ? document.getAsJsonObject() : new JsonObject();
        String user = request.has("email") ? text(request, "email") : text(request, "accountId");
        JsonObject used = new JsonObject();
        for (String key : object(data, "productsUsed").keySet()) {
            if (key.equalsIgnoreCase(user)) {
                used = object(object(data, "productsUsed"), key);
            }
        }
        JsonArray infos = new JsonArray();
        for (JsonElement id : request.getAsJsonArray("eventIds")) {
            for (JsonElement candidate : data.has("events") ? data.getAsJsonArray("events") : new JsonArray()) {
                JsonObject event = candidate.getAsJsonObject();
                if (!id.getAsString().equals(text(event, "eventId"))) {
                    continue;
                }
                JsonObject info = new JsonObject();
                info.addProperty("eventId", text(event, "eventId"));
                info.addProperty("gameId", text(event, "gameId"));
                if (!endpoint.equals("productInfo")) {
                    JsonObject userInfo = new JsonObject();
                    JsonElement products = used.get(id.getAsString());
                    userInfo.add("productsUsed", products != null ? products.deepCopy() : new JsonArray());
                    info.add("userInfo", userInfo);
                }
                if (!endpoint.equals("userInfo")) {
                    JsonObject productInfo = new JsonObject();
                    for (String product : PRODUCTS) {
                        JsonObject window = new JsonObject();
                        for (String bound : Arrays.asList("openDate", "closeDate")) {
                            JsonElement value = object(object(event, "productInfo"), product).get(bound);
                            if (value != null && !value.isJsonNull()) {
                                window.addProperty(bound, value.getAsJsonPrimitive().isNumber() ? value.getAsLong()
                                        : OffsetDateTime.parse(value.getAsString()).toInstant().toEpochMilli());
                            }
                        }
                        productInfo.add(product, window);
                    }
                    info.add("productInfo", productInfo);
                }
                infos.add(info);
            }
        }
        return infos;
    }

    private static JsonObject parse(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        try {
            JsonElement body = JsonParser.parseString(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            return body.isJsonObject() ? body.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonObject message(String text) {
        JsonObject message = new JsonObject();
        message.addProperty("message", text);
        return message;
    }

    private static JsonObject object(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
