// Stand-in for the Facebook Graph API (https://graph.facebook.com/[vX.Y/]<id>?fields=...&access_token=..., and POST batches): the posts of the store with the asked fields, refused unless the access token is the one the facebook-token feed hands out.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

public final class FacebookGraph implements HttpHandler {
    private final Store store;

    private static final class Answer {
        final int status;
        final JsonElement body;

        Answer(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }

    public FacebookGraph(Store store) {
        this.store = store;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        Map<String, String> params = "POST".equals(method) ? Http.formAndQuery(exchange) : Http.query(exchange);
        String path = withoutVersion(exchange.getRequestURI().getPath());
        Answer answer;
        if (params.containsKey("batch") && path.isEmpty()) {
            answer = batch(params);
        } else {
            answer = request(method, path, params);
        }
        Http.sendJson(exchange, answer.status, answer.body);
    }

    private static String withoutVersion(String path) {
        // Empty path segments count for nothing ("v2.8//777_4" is "v2.8/777_4").
        String trimmed = path.replaceAll("/+", "/").replaceFirst("^/", "");
        if (trimmed.matches("v\\d+\\.\\d+(/.*)?")) {
            int slash = trimmed.indexOf('/');
            trimmed = slash < 0 ? "" : trimmed.substring(slash + 1);
        }
        return trimmed.endsWith("/") ? trimmed.substring(0, trimmed.length() - 1) : trimmed;
    }

    private Answer batch(Map<String, String> params) {
        JsonElement requests;
        try {
            requests = JsonParser.parseString(params.get("batch"));
        } catch (JsonParseException e) {
            requests = null;
        }
        if (requests == null || !requests.isJsonArray()) {
            return error(400, "(#100) The parameter batch must be a JSON array", 100);
        }
        boolean includeHeaders = !"false".equalsIgnoreCase(params.get("include_headers"));
        JsonArray results = new JsonArray();
        // Batch items run with no size limit and without depends_on or named results. The Graph
        // API caps a batch at 50 requests and lets items refer to earlier results.
        for (JsonElement element : requests.getAsJsonArray()) {
            JsonObject request = element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
            String method = Http.string(request, "method");
            String relative = Http.string(request, "relative_url");
            relative = relative == null ? "" : relative;
            int question = relative.indexOf('?');
            Map<String, String> itemParams = Http.params(question < 0 ? null : relative.substring(question + 1));
            String body = Http.string(request, "body");
            for (Map.Entry<String, String> entry : Http.params(body).entrySet()) {
                if (!itemParams.containsKey(entry.getKey())) {
                    itemParams.put(entry.getKey(), entry.getValue());
                }
            }
            if (!itemParams.containsKey("access_token") && params.containsKey("access_token")) {
                itemParams.put("access_token", params.get("access_token"));
            }
            String path = withoutVersion(Http.decode(question < 0 ? relative : relative.substring(0, question)));
            Answer answer = request(method == null ? "GET" : method.toUpperCase(), path, itemParams);
            JsonObject result = new JsonObject();
            result.addProperty("code", answer.status);
            if (includeHeaders) {
                JsonObject header = new JsonObject();
                header.addProperty("name", "Content-Type");
                header.addProperty("value", "text/javascript; charset=UTF-8");
                JsonArray headers = new JsonArray();
                headers.add(header);
                result.add("headers", headers);
            }
            result.addProperty("body", Http.GSON.toJson(answer.body));
            results.add(result);
        }
        return new Answer(200, results);
    }

    private Answer request(String method, String path, Map<String, String> params) {
        String token = params.get("access_token");
        if (token == null || token.isEmpty()) {
            return error(400, "An access token is required to request this resource.", 104);
        }
        JsonElement app = store.get("facebook/app");
        String validToken = app != null && app.isJsonObject() ? Http.string(app.getAsJsonObject(), "token") : null;
        if (validToken == null || !validToken.equals(token)) {
            return error(400, "Invalid OAuth access token.", 190);
        }
        // Every non-GET call fails with code 3 here, while the Graph API also accepts POST and
        // DELETE where the token allows them.
        if (!"GET".equals(method)) {
            return error(400, "(#3) Application does not have the capability to make this API call.", 3);
        }
        // Edge paths such as <id>/comments are refused here, whereas the Graph API serves them.
        if (path.isEmpty() || path.contains("/")) {
            return error(400, "(#100) Unsupported get request: " + path, 100);
        }
        JsonObject post = null;
        for (JsonElement element : Http.array(store.get("facebook/posts"))) {
            if (element.isJsonObject() && path.equals(Http.string(element.getAsJsonObject(), "id"))) {
                post = element.getAsJsonObject();
            }
        }
        if (post == null) {
            return error(404, "(#803) Some of the aliases you requested do not exist: " + path, 803);
        }
        String fields = params.get("fields");
        if (fields == null || fields.trim().isEmpty()) {
            fields = "id,message,created_time";
        }
        JsonObject answer = new JsonObject();
        answer.add("id", post.get("id"));
        for (String field : fields.split(",")) {
            // Field expansions and modifiers are cut off here, so attachments{media} returns the
            // whole stored attachments value. The Graph API returns only the subfields asked for.
            String name = field.trim().replaceAll("[{.].*$", "");
            if (name.isEmpty() || !post.has(name)) {
                continue;
            }
            answer.add(name, post.get(name));
        }
        return new Answer(200, answer);
    }

    private static Answer error(int status, String message, int code) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        error.addProperty("type", "OAuthException");
        error.addProperty("code", code);
        error.addProperty("fbtrace_id", UUID.randomUUID().toString().replace("-", "").substring(0, 11));
        JsonObject body = new JsonObject();
        body.add("error", error);
        return new Answer(status, body);
    }
}
