// Stand-in for the ticketing account REST API the SDK reaches through its service url (Volley and blocking paths): answers computed from the tm_* documents of the Store.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class TicketApi implements HttpHandler {

    private enum Auth { NONE, SESSION, MEMBER, GATED, PASSWORD }

    private interface Action {
        Object run(Call c);
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final Auth auth;
        final Action action;

        Route(String method, String path, Auth auth, Action action) {
            this.method = method;
            this.segments = path.substring(1).split("/", -1);
            this.auth = auth;
            this.action = action;
        }

        Map<String, String> match(String[] path) {
            if (path.length != segments.length) {
                return null;
            }
            Map<String, String> vars = new HashMap<>();
            for (int i = 0; i < path.length; i++) {
                if (segments[i].startsWith("{")) {
                    vars.put(segments[i].substring(1, segments[i].length() - 1), path[i]);
                } else if (!segments[i].equals(path[i])) {
                    return null;
                }
            }
            return vars;
        }
    }

    private static final class ApiError extends RuntimeException {
        final int status;
        final int code;
        final String[] fields;

        ApiError(int status, int code, String description, String... fields) {
            super(description);
            this.status = status;
            this.code = code;
            this.fields = fields;
        }
    }

    private static final class Call {
        String method;
        String base;
        String path;
        Map<String, String> vars;
        Map<String, List<String>> query = new HashMap<>();
        Headers headers;
        JsonObject body;
        JsonObject session;
        JsonObject member;

        String query(String key) {
            List<String> values = queries(key);
            return values.isEmpty() ? null : values.get(0);
        }

        List<String> queries(String key) {
            List<String> values = new ArrayList<>();
            for (String name : Arrays.asList(key, key + "[]")) {
                if (query.containsKey(name)) {
                    values.addAll(query.get(name));
                }
            }
            return values;
        }
    }

    private static final Set<String> PRIVATE_MEMBER_KEYS = new HashSet<>(Arrays.asList("username", "password",
            "temporary_password", "failed_logins", "related_member_ids", "account_name", "account_linked",
            "validation_code", "payout_preference"));
    private static final Set<String> PRIVATE_EVENT_KEYS = new HashSet<>(Arrays.asList("policy", "recent_sales"));
    private static final DateTimeFormatter DATE_OUT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
    private static final long EVENT_LENGTH_MS = 6L * 60 * 60 * 1000;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Store store;
    private final List<Route> routes = new ArrayList<>();

    public TicketApi(Store store) {
        this.store = store;
        add("POST", "/session", Auth.NONE, this::login);
        add("DELETE", "/session", Auth.SESSION, this::logout);
        add("PUT", "/session", Auth.SESSION, this::switchAccount);
        add("DELETE", "/member/password", Auth.NONE, this::tempPassword);
        add("GET", "/member/password/policy", Auth.NONE, this::passwordPolicy);
        add("GET", "/text/mergetags", Auth.NONE, this::mergeTags);
        add("GET", "/text/termsofuse", Auth.SESSION, this::termsOfUse);
        add("GET", "/text/termsofuse/page", Auth.NONE, this::termsPage);
        add("GET", "/member/{m}", Auth.MEMBER, this::getMember);
        add("PATCH", "/member/{m}", Auth.MEMBER, this::editProfile);
        add("PUT", "/member/{m}", Auth.MEMBER, this::editProfile);
        add("PUT", "/member/{m}/password", Auth.PASSWORD, this::changePassword);
        add("POST", "/member/{m}/accept", Auth.MEMBER, this::acceptTerms);
        add("GET", "/member/{m}/inventory/search", Auth.GATED, this::search);
        add("GET", "/member/{m}/inventory/events", Auth.GATED, this::events);
        add("GET", "/member/{m}/inventory/event/{e}", Auth.GATED, this::inventoryEvent);
        add("GET", "/render/ticket", Auth.GATED, this::render);
        add("GET", "/member/{m}/postings", Auth.GATED, this::postings);
        add("GET", "/member/{m}/posting/policy", Auth.GATED, this::postingPolicy);
        add("GET", "/member/{m}/posting/payoutpreference", Auth.GATED, this::payoutPreference);
        add("PATCH", "/member/{m}/posting/payoutpreference", Auth.GATED, this::updatePayoutPreference);
        add("GET", "/member/{m}/posting/accountlink", Auth.GATED, this::accountLink);
        add("POST", "/member/{m}/posting/accountlink", Auth.GATED, this::accountLink);
        add("POST", "/member/{m}/posting", Auth.GATED, this::savePosting);
        add("PUT", "/member/{m}/posting/{id}", Auth.GATED, this::savePosting);
        add("GET", "/member/{m}/posting/{id}", Auth.GATED, this::getPosting);
        add("DELETE", "/member/{m}/posting/{id}", Auth.GATED, this::deletePosting);
        add("GET", "/posting/priceguide/{kind}", Auth.NONE, this::priceGuide);
        add("GET", "/member/{m}/transfers", Auth.GATED, this::outgoingTransfers);
        add("POST", "/member/{m}/transfer", Auth.GATED, this::createTransfer);
        add("DELETE", "/member/{m}/transfer/{id}", Auth.GATED, this::cancelTransfer);
        add("GET", "/transfer/invites", Auth.GATED, this::invites);
        add("PATCH", "/transfer/invite/{id}", Auth.GATED, this::answerInvite);
        add("GET", "/transfer/policy", Auth.GATED, this::transferPolicy);
    }

    private void add(String method, String path, Auth auth, Action action) {
        routes.add(new Route(method, path, auth, action));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object reply;
        try {
            synchronized (store) {
                reply = dispatch(exchange);
            }
        } catch (ApiError e) {
            status = e.status;
            reply = errorBody(e);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            reply = errorBody(new ApiError(500, 104, "Application error: " + e));
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                (reply instanceof String ? "text/html" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private Object dispatch(HttpExchange exchange) throws IOException {
        Call c = new Call();
        c.headers = exchange.getRequestHeaders();
        c.method = exchange.getRequestMethod().toUpperCase();
        String override = c.headers.getFirst("X-HTTP-Method-Override");
        if ("POST".equals(c.method) && override != null) {
            c.method = override.toUpperCase();
        }
        String context = exchange.getHttpContext().getPath();
        context = context.endsWith("/") ? context.substring(0, context.length() - 1) : context;
        c.base = "http://" + c.headers.getFirst("Host") + context;
        String rawPath = exchange.getRequestURI().getRawPath();
        c.path = rawPath.startsWith(context) ? rawPath.substring(context.length()) : rawPath;
        parseForm(exchange.getRequestURI().getRawQuery(), c.query);
        String[] segments = c.path.length() > 1 ? c.path.substring(1).split("/", -1) : new String[]{""};
        for (int i = 0; i < segments.length; i++) {
            segments[i] = decode(segments[i]);
        }
        boolean pathKnown = false;
        for (Route route : routes) {
            Map<String, String> vars = route.match(segments);
            if (vars == null) {
                continue;
            }
            pathKnown = true;
            if (route.method.equals(c.method)) {
                c.vars = vars;
                c.body = readBody(exchange.getRequestBody());
                authorize(c, route.auth);
                return route.action.run(c);
            }
        }
        if (pathKnown) {
            throw new ApiError(405, 2, "Method " + c.method + " not allowed on " + c.path);
        }
        throw new ApiError(404, 4001, "No resource at " + c.path);
    }

    // ---------------------------------------------------------------- sessions and members

    private void authorize(Call c, Auth auth) {
        String sessionId = c.headers.getFirst("X-Session-Id");
        if (auth == Auth.NONE || (auth == Auth.PASSWORD && isEmpty(sessionId))) {
            return;
        }
        c.session = null;
        long now = System.currentTimeMillis();
        for (JsonObject s : objects(list("tm_sessions", "sessions"))) {
            if (str(s, "session_id").equals(sessionId)) {
                c.session = s;
            }
        }
        if (c.session == null || num(c.session, "expires_at", 0) <= now) {
            throw new ApiError(401, 20, "Session expired or unknown");
        }
        c.session.addProperty("expires_at", now + 1000L * num(doc("tm_api"), "session_ttl_seconds", 1800));
        if (auth == Auth.SESSION) {
            return;
        }
        String memberId = c.vars.get("m");
        if (isEmpty(memberId)) {
            memberId = c.query("member_id");
        }
        if (isEmpty(memberId)) {
            memberId = str(c.session, "member_id");
        }
        if (!accessibleIds(c.session).contains(memberId) || (c.member = member(memberId)) == null) {
            throw new ApiError(404, 4001, "Member " + memberId + " not found");
        }
        if (auth == Auth.GATED && bool(c.member, "is_using_temporary_password", false)) {
            throw new ApiError(412, 4002, "Member is using a temporary password");
        }
        if (auth == Auth.GATED && termsRequired(c.member)) {
            throw new ApiError(412, 4003, "Member must accept the terms of use");
        }
    }

    private Object login(Call c) {
        String username = str(c.body, "username");
        String password = str(c.body, "password");
        if (username.isEmpty() || password.isEmpty()) {
            throw new ApiError(400, 1, "Username and password are required", "username", "password");
        }
        JsonObject m = null;
        for (JsonObject candidate : objects(list("tm_members", "members"))) {
            if (username.equalsIgnoreCase(str(candidate, "username"))) {
                m = candidate;
            }
        }
        if (m == null) {
            throw new ApiError(401, 7000, "Invalid credentials", "username", "password");
        }
        int failed = (int) num(m, "failed_logins", 0);
        if (failed >= num(doc("tm_api"), "max_failed_logins", 5)) {
            throw new ApiError(401, 7001, "Account locked after too many attempts");
        }
        boolean temporary = password.equals(str(m, "temporary_password"));
        if (!temporary && !password.equals(str(m, "password"))) {
            m.addProperty("failed_logins", failed + 1);
            throw new ApiError(401, 7000, "Invalid credentials", "username", "password");
        }
        m.addProperty("failed_logins", 0);
        if (temporary) {
            m.addProperty("is_using_temporary_password", true);
        }
        JsonObject session = new JsonObject();
        session.addProperty("session_id", UUID.randomUUID().toString().replace("-", ""));
        session.addProperty("login_member_id", str(m, "member_id"));
        session.addProperty("member_id", str(m, "member_id"));
        session.addProperty("expires_at",
                System.currentTimeMillis() + 1000L * num(doc("tm_api"), "session_ttl_seconds", 1800));
        list("tm_sessions", "sessions").add(session);
        JsonObject reply = ok();
        reply.addProperty("session_id", str(session, "session_id"));
        reply.addProperty("member_id", str(m, "member_id"));
        return reply;
    }

    private Object logout(Call c) {
        list("tm_sessions", "sessions").remove(c.session);
        return ok();
    }

    private Object switchAccount(Call c) {
        String memberId = str(c.body, "member_id");
        if (!accessibleIds(c.session).contains(memberId) || member(memberId) == null) {
            throw new ApiError(404, 7003, "Member " + memberId + " is not a related account", "member_id");
        }
        c.session.addProperty("member_id", memberId);
        JsonObject reply = ok();
        reply.addProperty("session_id", str(c.session, "session_id"));
        reply.addProperty("member_id", memberId);
        return reply;
    }

    private Object tempPassword(Call c) {
        String username = c.query("username") != null ? c.query("username") : str(c.body, "username");
        if (isEmpty(username)) {
            throw new ApiError(400, 1, "Username is required", "username");
        }
        for (JsonObject m : objects(list("tm_members", "members"))) {
            if (username.equalsIgnoreCase(str(m, "username"))) {
                m.addProperty("temporary_password", "Temp" + (100000 + RANDOM.nextInt(900000)));
                m.addProperty("failed_logins", 0);
                return ok();
            }
        }
        throw new ApiError(404, 4004, "Username not found", "username");
    }

    private Object passwordPolicy(Call c) {
        return obj(doc("tm_api"), "password_policy");
    }

    private Object mergeTags(Call c) {
        JsonObject reply = new JsonObject();
        JsonElement tags = doc("tm_api").get("merge_tags");
        reply.add("merge_tags", tags != null ? tags : new JsonArray());
        return reply;
    }

    private Object termsOfUse(Call c) {
        JsonObject reply = new JsonObject();
        reply.addProperty("version", str(obj(doc("tm_api"), "terms_of_use"), "version"));
        JsonObject self = new JsonObject();
        self.addProperty("href", c.base + "/text/termsofuse");
        JsonObject links = new JsonObject();
        links.add("self", self);
        reply.add("_links", links);
        JsonObject link = new JsonObject();
        link.addProperty("destination", c.base + "/text/termsofuse/page");
        reply.add("link", link);
        return reply;
    }

    private Object termsPage(Call c) {
        return "<html><body>" + str(obj(doc("tm_api"), "terms_of_use"), "text") + "</body></html>";
    }

    private Object acceptTerms(Call c) {
        String version = str(obj(doc("tm_api"), "terms_of_use"), "version");
        if (!"terms_of_use".equals(str(c.body, "type"))) {
            throw new ApiError(400, 2, "Unknown acceptance type", "type");
        }
        if (!version.equals(str(c.body, "value"))) {
            throw new ApiError(422, 4016, "Wrong terms of use version", "value");
        }
        if (!termsRequired(c.member)) {
            throw new ApiError(422, 4015, "Terms of use already accepted");
        }
        c.member.addProperty("terms_of_use_version", version);
        return ok();
    }

    private Object getMember(Call c) {
        JsonObject view = new JsonObject();
        for (Map.Entry<String, JsonElement> e : c.member.entrySet()) {
            if (!PRIVATE_MEMBER_KEYS.contains(e.getKey())) {
                view.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        view.addProperty("is_terms_of_use_acceptance_required", termsRequired(c.member));
        view.addProperty("has_inventory", !ticketsOf(str(c.member, "member_id")).isEmpty());
        JsonArray related = new JsonArray();
        for (String id : accessibleIds(c.session)) {
            JsonObject m = member(id);
            if (m == null) {
                continue;
            }
            JsonObject account = new JsonObject();
            account.addProperty("member_id", id);
            account.addProperty("name", m.has("account_name") ? str(m, "account_name")
                    : (str(m, "first_name") + " " + str(m, "last_name")).trim());
            account.addProperty("is_default", id.equals(str(c.session, "login_member_id")));
            account.addProperty("is_current", id.equals(str(c.session, "member_id")));
            related.add(account);
        }
        view.add("member_related_accounts", related);
        return view;
    }

    private Object editProfile(Call c) {
        JsonObject changes = c.body.has("member") && c.body.get("member").isJsonObject() ? obj(c.body, "member") : c.body;
        if (!bool(c.member, "can_edit", false)) {
            throw new ApiError(412, 4005, "Editing the profile is not allowed");
        }
        String oldEmail = str(c.member, "email");
        String email = str(changes, "email");
        if (changes.has("email") && !validEmail(email)) {
            throw new ApiError(422, 5, "Invalid email", "email");
        }
        for (String key : Arrays.asList("email", "first_name", "last_name", "middle_name", "phone", "company_name",
                "postal_code")) {
            if (changes.has(key) && !changes.get(key).isJsonNull()) {
                c.member.add(key, changes.get(key).deepCopy());
            }
        }
        if (changes.has("email") && oldEmail.equalsIgnoreCase(str(c.member, "username"))) {
            c.member.addProperty("username", email);
        }
        return ok();
    }

    private Object changePassword(Call c) {
        JsonObject m = c.member != null ? c.member : member(c.vars.get("m"));
        if (m == null) {
            throw new ApiError(404, 4001, "Member not found");
        }
        String current = str(c.body, "current");
        String next = c.body.has("new") ? str(c.body, "new") : str(c.body, "new_password");
        if (!bool(m, "can_edit_password", true)) {
            throw new ApiError(412, 4005, "Changing the password is not allowed");
        }
        if (current.isEmpty() || !(current.equals(str(m, "password")) || current.equals(str(m, "temporary_password")))) {
            throw new ApiError(422, 4012, "Current password does not match", "current");
        }
        JsonObject policy = obj(doc("tm_api"), "password_policy");
        if (next.length() < num(policy, "minimum", 1) || next.length() > num(policy, "maximum", 64)) {
            throw new ApiError(422, 4007, "New password does not meet the password policy", "new");
        }
        m.addProperty("password", next);
        m.remove("temporary_password");
        m.addProperty("is_using_temporary_password", false);
        m.addProperty("failed_logins", 0);
        return ok();
    }

    // ---------------------------------------------------------------- inventory and render data

    private Object search(Call c) {
        String memberId = str(c.member, "member_id");
        List<String> eventIds = c.queries("event_id");
        Map<String, List<JsonObject>> byEvent = new LinkedHashMap<>();
        for (JsonObject event : sortedEvents()) {
            String id = str(event, "event_id");
            boolean wanted = eventIds.isEmpty() ? !"next".equals(c.query("filter")) || upcoming(event) : eventIds.contains(id);
            List<JsonObject> tickets = ticketsOf(memberId, id);
            if (wanted && !tickets.isEmpty()) {
                byEvent.put(id, tickets);
            }
        }
        if ("1".equals(c.query("intersect")) && eventIds.size() > 1) {
            Set<String> common = null;
            for (String id : eventIds) {
                Set<String> seats = new HashSet<>();
                for (JsonObject t : byEvent.containsKey(id) ? byEvent.get(id) : Collections.<JsonObject>emptyList()) {
                    seats.add(seatKey(t));
                }
                if (common == null) {
                    common = seats;
                } else {
                    common.retainAll(seats);
                }
            }
            for (List<JsonObject> tickets : byEvent.values()) {
                for (Iterator<JsonObject> it = tickets.iterator(); it.hasNext(); ) {
                    if (!common.contains(seatKey(it.next()))) {
                        it.remove();
                    }
                }
            }
        }
        JsonArray items = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> e : byEvent.entrySet()) {
            if (!e.getValue().isEmpty()) {
                items.add(eventAndSections(event(e.getKey()), e.getValue()));
            }
        }
        if (items.size() == 0) {
            throw new ApiError(404, 3002, "No inventory");
        }
        JsonObject reply = new JsonObject();
        reply.add("links", links(c));
        reply.add("inventory_items", items);
        return reply;
    }

    private Object events(Call c) {
        JsonArray events = new JsonArray();
        for (JsonObject event : sortedEvents()) {
            if (upcoming(event) && !ticketsOf(str(c.member, "member_id"), str(event, "event_id")).isEmpty()) {
                events.add(eventView(event));
            }
        }
        if (events.size() == 0) {
            throw new ApiError(404, 3002, "No inventory");
        }
        JsonObject reply = new JsonObject();
        reply.add("links", links(c));
        reply.add("events", events);
        return reply;
    }

    private Object inventoryEvent(Call c) {
        return eventView(requireEvent(c.vars.get("e")));
    }

    private Object render(Call c) {
        List<String> ids = c.queries("ticket_id");
        if (ids.isEmpty()) {
            throw new ApiError(400, 1, "ticket_id is required", "ticket_id");
        }
        JsonObject event = null;
        JsonArray lines = new JsonArray();
        for (String id : ids) {
            JsonObject t = ticket(id);
            if (t == null || !str(t, "member_id").equals(str(c.member, "member_id")) || !can(t, "can_render")) {
                throw new ApiError(422, 6002, "Ticket " + id + " cannot be rendered", "ticket_id");
            }
            event = event != null ? event : event(str(t, "event_id"));
            long release = eventTime(event) - 60000L * num(obj(event, "policy"), "barcode_release_minutes", 0);
            boolean deferred = obj(event, "policy").has("barcode_release_minutes")
                    && eventTime(event) != Long.MIN_VALUE && System.currentTimeMillis() < release;
            JsonObject line = new JsonObject();
            line.addProperty("ticket_id", id);
            line.addProperty("is_deferred_delivery", deferred);
            if (deferred) {
                line.addProperty("deferred_delivery_offset_datetime", format(release, event));
                line.addProperty("deferred_delivery_message", "Your ticket will be delivered on " + format(release, event));
            } else {
                line.addProperty("barcode", str(t, "barcode"));
            }
            String[] memberParts = str(c.member, "member_id").split("\\.");
            line.addProperty("account_number_label", "Account");
            line.addProperty("account_number_id", memberParts.length > 2 ? memberParts[1] : str(c.member, "member_id"));
            line.addProperty("ticket_type_price_code_label", "Type");
            line.addProperty("ticket_type_price_code", str(t, "type"));
            line.addProperty("entry_gate_label", "Gate");
            line.addProperty("entry_gate", str(t, "entry_gate"));
            line.addProperty("seat_locator_line_1", "Section " + str(t, "section"));
            line.addProperty("seat_locator_line_2", "Row " + str(t, "row"));
            line.addProperty("seat_locator_line_3", "Seat " + str(t, "seat"));
            line.addProperty("vip_text", str(t, "vip_text"));
            line.addProperty("vip_color", str(t, "vip_color"));
            line.addProperty("is_attended", bool(t, "is_attended", false));
            lines.add(line);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("event_name_label", "Event");
        reply.addProperty("terms_and_conditions_label", "Terms and Conditions");
        reply.addProperty("terms_and_conditions", str(doc("tm_api"), "ticket_terms"));
        reply.addProperty("venue_phone_label", "Venue Phone");
        reply.addProperty("venue_address_label", "Venue Address");
        reply.add("event", eventView(event));
        reply.add("ticket_render_data_line_items", lines);
        return reply;
    }

    // ---------------------------------------------------------------- postings

    private Object postings(Call c) {
        JsonArray items = new JsonArray();
        for (JsonObject p : objects(list("tm_postings", "postings"))) {
            if (str(p, "member_id").equals(str(c.member, "member_id"))) {
                items.add(postingView(p));
            }
        }
        JsonObject reply = ok();
        reply.add("postings", items);
        return reply;
    }

    private Object getPosting(Call c) {
        return postingView(ownPosting(c));
    }

    private Object deletePosting(Call c) {
        list("tm_postings", "postings").remove(ownPosting(c));
        return ok();
    }

    private Object postingPolicy(Call c) {
        Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
        for (String id : c.queries("ticket_id")) {
            JsonObject t = ticket(id);
            if (t == null || !str(t, "member_id").equals(str(c.member, "member_id")) || !can(t, "can_resale")) {
                throw new ApiError(422, 5005, "Ticket " + id + " cannot be resold", "ticket_id");
            }
            String eventId = str(t, "event_id");
            if (!groups.containsKey(eventId)) {
                groups.put(eventId, new ArrayList<JsonObject>());
            }
            groups.get(eventId).add(t);
        }
        JsonArray policies = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> group : groups.entrySet()) {
            JsonObject rules = postingRules(event(group.getKey()));
            int[] limits = priceLimits(rules, group.getValue());
            JsonObject policy = new JsonObject();
            policy.add("minimum_price", amount(limits[0], currency(group.getValue())));
            policy.add("maximum_price", amount(limits[1], currency(group.getValue())));
            policy.add("pricing_methods", rules.has("pricing_methods") ? rules.get("pricing_methods") : new JsonArray());
            policy.add("price_formula", obj(rules, "price_formula"));
            JsonObject groupPolicy = new JsonObject();
            JsonArray ids = new JsonArray();
            for (JsonObject t : group.getValue()) {
                ids.add(str(t, "ticket_id"));
            }
            groupPolicy.add("ticket_ids", ids);
            groupPolicy.addProperty("expiration_cutoff", num(rules, "expiration_cutoff", 0));
            groupPolicy.add("seat_descriptions", rules.has("seat_descriptions") ? rules.get("seat_descriptions") : new JsonArray());
            groupPolicy.add("posting_policy", policy);
            policies.add(groupPolicy);
        }
        JsonObject reply = ok();
        reply.add("allowed_payout_methods", payoutMethods());
        reply.add("posting_group_policies", policies);
        return reply;
    }

    private Object savePosting(Call c) {
        String memberId = str(c.member, "member_id");
        if (!bool(c.member, "can_resale", false)) {
            throw new ApiError(412, 32, "Resale is not enabled for this member");
        }
        if (!bool(c.member, "account_linked", false)) {
            throw new ApiError(412, 5001, "Customer need to link account");
        }
        JsonObject posting;
        if (c.vars.containsKey("id")) {
            posting = ownPosting(c);
        } else {
            posting = new JsonObject();
            JsonArray ids = new JsonArray();
            for (JsonObject t : requestTickets(c.body)) {
                if (!str(t, "member_id").equals(memberId) || !can(t, "can_resale") || pendingAction(t) != null
                        || !upcoming(event(str(t, "event_id")))) {
                    throw new ApiError(422, 5005, "Ticket " + str(t, "ticket_id") + " cannot be resold", "ticket_id");
                }
                ids.add(str(t, "ticket_id"));
            }
            if (ids.size() == 0) {
                throw new ApiError(400, 1, "No tickets to post", "sections");
            }
            posting.addProperty("member_id", memberId);
            posting.addProperty("event_id", str(ticket(ids.get(0).getAsString()), "event_id"));
            posting.add("ticket_ids", ids);
            posting.addProperty("status", "active");
            posting.addProperty("add_datetime", format(System.currentTimeMillis(), null));
        }
        List<JsonObject> tickets = new ArrayList<>();
        for (JsonElement id : arr(posting, "ticket_ids")) {
            tickets.add(ticket(id.getAsString()));
        }
        JsonObject rules = postingRules(event(str(posting, "event_id")));
        int[] limits = priceLimits(rules, tickets);
        int price = (int) num(obj(c.body, "payout_price"), "value", -1);
        String method = str(c.body, "payout_method");
        String model = str(c.body, "pricing_model");
        if (!payoutMethods().contains(new JsonPrimitive(method))) {
            throw new ApiError(422, 5006, "Payout method " + method + " is not allowed", "payout_method");
        }
        if (!method.equals("account_credit") && !method.equals(str(obj(c.member, "payout_preference"), "payout_method"))) {
            throw new ApiError(412, 5007, "Payout preference must be set before posting", "payout_method");
        }
        if (!rules.has("pricing_methods") || !rules.getAsJsonArray("pricing_methods").contains(new JsonPrimitive(model))) {
            throw new ApiError(422, 5006, "Pricing method " + model + " is not allowed", "pricing_model");
        }
        if (price < limits[0] || price > limits[1]) {
            throw new ApiError(422, 5006, "Price must be between " + limits[0] + " and " + limits[1], "payout_price");
        }
        int minimum = (int) num(obj(c.body, "minimum_declining_price"), "value", limits[0]);
        if ("declining".equals(model) && (minimum < limits[0] || minimum > price)) {
            throw new ApiError(422, 5006, "Minimum declining price out of range", "minimum_declining_price");
        }
        long offset = num(c.body, "expiration_offset", 0);
        long eventTime = eventTime(event(str(posting, "event_id")));
        if (offset > num(rules, "expiration_cutoff", 0)
                || (eventTime != Long.MIN_VALUE && eventTime + offset * 60000L <= System.currentTimeMillis())) {
            throw new ApiError(422, 5006, "Sale end is past the posting cutoff", "expiration_offset");
        }
        Set<String> described = new HashSet<>();
        for (JsonObject d : objects(arr(c.body, "seat_descriptions"))) {
            described.add(str(d, "description"));
        }
        for (JsonObject d : objects(arr(rules, "seat_descriptions"))) {
            if (bool(d, "is_required", false) && !described.contains(str(d, "description"))) {
                throw new ApiError(422, 5006, "Seat description required: " + str(d, "description"), "seat_descriptions");
            }
        }
        for (String key : Arrays.asList("payout_method", "payout_price", "expiration_offset", "seat_descriptions",
                "is_allow_splits", "pricing_model", "minimum_declining_price")) {
            if (c.body.has(key)) {
                posting.add(key, c.body.get(key).deepCopy());
            }
        }
        if (!c.vars.containsKey("id")) {
            posting.addProperty("posting_id", nextId("tm_postings"));
            list("tm_postings", "postings").add(posting);
        }
        JsonObject reply = ok();
        reply.addProperty("posting_id", num(posting, "posting_id", 0));
        return reply;
    }

    private Object payoutPreference(Call c) {
        return c.member.has("payout_preference") ? obj(c.member, "payout_preference") : new JsonObject();
    }

    private Object updatePayoutPreference(Call c) {
        if (!bool(c.member, "account_linked", false)) {
            throw new ApiError(412, 5001, "Customer need to link account");
        }
        String method = str(c.body, "payout_method");
        if (!payoutMethods().contains(new JsonPrimitive(method))) {
            throw new ApiError(422, 2, "Payout method " + method + " is not allowed", "payout_method");
        }
        JsonObject bank = obj(c.body, "bank_account_information");
        if ((method.equals("bank_account") || method.equals("ach"))
                && (str(bank, "account_number").isEmpty() || str(bank, "routing_number").isEmpty())) {
            throw new ApiError(422, 106, "Account and routing numbers are required", "bank_account_information");
        }
        JsonObject address = obj(c.body, "address");
        if (method.equals("check") && (str(address, "line_1").isEmpty() || str(address, "city").isEmpty()
                || str(address, "postal_code").isEmpty())) {
            throw new ApiError(422, 2, "A mailing address is required", "address");
        }
        JsonObject stored = obj(c.member, "payout_preference");
        for (Map.Entry<String, JsonElement> e : c.body.entrySet()) {
            if (!e.getValue().isJsonNull()) {
                stored.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        c.member.add("payout_preference", stored);
        return ok();
    }

    private Object accountLink(Call c) {
        if (!bool(c.member, "account_linked", false) && c.method.equals("POST")) {
            String code = str(c.body, "validation_code");
            if (code.isEmpty()) {
                throw new ApiError(400, 1, "Validation code is required", "validation_code");
            }
            if (!code.equals(str(c.member, "validation_code"))) {
                throw new ApiError(422, 5000, "Wrong validation code", "validation_code");
            }
            c.member.addProperty("account_linked", true);
            c.member.remove("validation_code");
        } else if (!bool(c.member, "account_linked", false) && str(c.member, "validation_code").isEmpty()) {
            c.member.addProperty("validation_code", String.valueOf(100000 + RANDOM.nextInt(900000)));
        }
        JsonObject reply = ok();
        reply.addProperty("is_validation_required", !bool(c.member, "account_linked", false));
        return reply;
    }

    private Object priceGuide(Call c) {
        String kind = c.vars.get("kind");
        String section = c.query("section");
        if (!kind.equals("active") && !kind.equals("recent")) {
            throw new ApiError(404, 4001, "No price guide " + kind);
        }
        if (isEmpty(c.query("event_id")) || isEmpty(section)) {
            throw new ApiError(400, 1, "event_id and section are required", "event_id", "section");
        }
        JsonObject event = requireEvent(c.query("event_id"));
        JsonArray items = new JsonArray();
        if (kind.equals("recent")) {
            for (JsonObject sale : objects(arr(event, "recent_sales"))) {
                if (section.equalsIgnoreCase(str(sale, "section"))) {
                    items.add(sale.deepCopy());
                }
            }
        } else {
            JsonObject formula = obj(postingRules(event), "price_formula");
            for (JsonObject p : objects(list("tm_postings", "postings"))) {
                Map<String, Integer> rows = new LinkedHashMap<>();
                for (JsonElement id : arr(p, "ticket_ids")) {
                    JsonObject t = ticket(id.getAsString());
                    if (str(p, "event_id").equals(str(event, "event_id")) && t != null && section.equalsIgnoreCase(str(t, "section"))) {
                        Integer count = rows.get(str(t, "row"));
                        rows.put(str(t, "row"), count == null ? 1 : count + 1);
                    }
                }
                for (Map.Entry<String, Integer> row : rows.entrySet()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("section", section);
                    item.addProperty("row", row.getKey());
                    item.addProperty("quantity", row.getValue());
                    item.addProperty("price", buyerPrice((int) num(obj(p, "payout_price"), "value", 0), formula));
                    item.addProperty("datetime", str(p, "add_datetime"));
                    items.add(item);
                }
            }
        }
        JsonObject reply = ok();
        reply.add("posting_price_guide_line_items", items);
        return reply;
    }

    // ---------------------------------------------------------------- transfers

    private Object outgoingTransfers(Call c) {
        JsonArray items = new JsonArray();
        for (JsonObject tr : objects(list("tm_transfers", "transfers"))) {
            if (str(tr, "sender_member_id").equals(str(c.member, "member_id")) && "pending".equals(str(tr, "state"))) {
                items.add(transferView(tr));
            }
        }
        JsonObject reply = ok();
        reply.add("transfers", items);
        return reply;
    }

    private Object invites(Call c) {
        String email = c.query("email");
        Set<String> own = new HashSet<>();
        for (String id : accessibleIds(c.session)) {
            own.add(str(member(id), "email").toLowerCase());
        }
        JsonArray items = new JsonArray();
        for (JsonObject tr : objects(list("tm_transfers", "transfers"))) {
            String to = str(obj(tr, "recipient"), "email");
            if (to.equalsIgnoreCase(email) && own.contains(to.toLowerCase()) && "pending".equals(str(tr, "state"))) {
                items.add(transferView(tr));
            }
        }
        JsonObject reply = ok();
        reply.add("invites", items);
        return reply;
    }

    private Object createTransfer(Call c) {
        String memberId = str(c.member, "member_id");
        if (!bool(c.member, "can_transfer", false)) {
            throw new ApiError(412, 33, "Transfer is not enabled for this member");
        }
        JsonObject recipient = obj(c.body, "recipient");
        String email = str(recipient, "email").trim();
        if (!validEmail(email)) {
            throw new ApiError(422, 5, "Invalid recipient email", "recipient.email");
        }
        if (email.equalsIgnoreCase(str(c.member, "email"))) {
            throw new ApiError(422, 2, "Tickets cannot be transferred to yourself", "recipient.email");
        }
        JsonObject event = requireEvent(str(obj(c.body, "event"), "event_id"));
        List<JsonObject> tickets = requestTickets(c.body);
        if (tickets.isEmpty()) {
            throw new ApiError(422, 8004, "No transferable inventory", "sections");
        }
        long deadline = transferDeadline(event);
        JsonArray ids = new JsonArray();
        int price = 0;
        for (JsonObject t : tickets) {
            if (!str(t, "member_id").equals(memberId) || !str(t, "event_id").equals(str(event, "event_id"))
                    || !can(t, "can_transfer") || pendingAction(t) != null || System.currentTimeMillis() >= deadline) {
                throw new ApiError(422, 8006, "Ticket " + str(t, "ticket_id") + " cannot be transferred", "ticket_id");
            }
            ids.add(str(t, "ticket_id"));
            price += (int) num(obj(t, "price"), "value", 0);
        }
        JsonObject sender = new JsonObject();
        for (String key : Arrays.asList("first_name", "last_name", "email")) {
            sender.addProperty(key, str(c.member, key));
        }
        recipient.addProperty("email", email);
        JsonObject transfer = new JsonObject();
        transfer.addProperty("transfer_id", String.valueOf(nextId("tm_transfers")));
        transfer.addProperty("event_id", str(event, "event_id"));
        transfer.add("ticket_ids", ids);
        transfer.addProperty("sender_member_id", memberId);
        transfer.add("sender", sender);
        transfer.add("recipient", recipient);
        transfer.addProperty("note", str(c.body, "note"));
        transfer.addProperty("display_price", bool(c.body, "is_display_price", true) ? price : 0);
        transfer.addProperty("state", "pending");
        transfer.addProperty("add_datetime", format(System.currentTimeMillis(), event));
        list("tm_transfers", "transfers").add(transfer);
        JsonObject reply = ok();
        reply.addProperty("transfer_id", str(transfer, "transfer_id"));
        return reply;
    }

    private Object cancelTransfer(Call c) {
        JsonObject tr = transfer(c.vars.get("id"));
        if (tr == null || !str(tr, "sender_member_id").equals(str(c.member, "member_id"))) {
            throw new ApiError(404, 8000, "Offer not found");
        }
        if (!"pending".equals(str(tr, "state"))) {
            throw new ApiError(422, 8007, "Offer is no longer pending");
        }
        tr.addProperty("state", "cancelled");
        return ok();
    }

    private Object answerInvite(Call c) {
        JsonObject tr = transfer(c.vars.get("id"));
        String loginEmail = str(member(str(c.session, "login_member_id")), "email");
        if (tr == null || !str(obj(tr, "recipient"), "email").equalsIgnoreCase(loginEmail)) {
            throw new ApiError(404, 8000, "Offer not found");
        }
        if (!"pending".equals(str(tr, "state"))) {
            throw new ApiError(422, 8002, "Offer is no longer pending");
        }
        String state = str(c.body, "state");
        if (state.equals("declined")) {
            tr.addProperty("state", "declined");
        } else if (state.equals("accepted")) {
            if (isEmpty(c.query("member_id"))) {
                throw new ApiError(400, 1, "member_id is required to accept", "member_id");
            }
            if (System.currentTimeMillis() >= transferDeadline(event(str(tr, "event_id")))) {
                throw new ApiError(422, 8002, "Offer has expired");
            }
            for (JsonElement id : arr(tr, "ticket_ids")) {
                JsonObject t = ticket(id.getAsString());
                t.addProperty("member_id", str(c.member, "member_id"));
                t.addProperty("barcode", String.format("%016d", Math.abs(RANDOM.nextLong() % 10000000000000000L)));
            }
            tr.addProperty("state", "accepted");
            tr.addProperty("accepted_member_id", str(c.member, "member_id"));
        } else {
            throw new ApiError(400, 2, "State must be accepted or declined", "state");
        }
        if (c.body.has("note")) {
            tr.add("answer_note", c.body.get("note"));
        }
        return ok();
    }

    private Object transferPolicy(Call c) {
        JsonArray policies = new JsonArray();
        for (String id : c.queries("event_id")) {
            JsonObject event = requireEvent(id);
            JsonObject policy = new JsonObject();
            policy.addProperty("event_id", id);
            long deadline = transferDeadline(event);
            policy.addProperty("expiration_datetime", deadline == Long.MAX_VALUE ? null : format(deadline, event));
            policies.add(policy);
        }
        JsonObject reply = ok();
        reply.add("transfer_policies", policies);
        return reply;
    }

    // ---------------------------------------------------------------- views and rules

    private JsonObject eventView(JsonObject event) {
        JsonObject view = new JsonObject();
        for (Map.Entry<String, JsonElement> e : event.entrySet()) {
            if (!PRIVATE_EVENT_KEYS.contains(e.getKey())) {
                view.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return view;
    }

    private JsonObject eventAndSections(JsonObject event, List<JsonObject> tickets) {
        List<JsonObject> sorted = new ArrayList<>(tickets);
        Collections.sort(sorted, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int bySection = str(a, "section").compareTo(str(b, "section"));
                int byRow = str(a, "row").compareTo(str(b, "row"));
                return bySection != 0 ? bySection : byRow != 0 ? byRow : Long.compare(num(a, "seat", 0), num(b, "seat", 0));
            }
        });
        JsonArray sections = new JsonArray();
        JsonObject section = null;
        JsonObject row = null;
        for (JsonObject t : sorted) {
            if (section == null || !str(section, "section_name").equals(str(t, "section"))) {
                section = new JsonObject();
                section.addProperty("section_name", str(t, "section"));
                section.addProperty("formatted_section_name", str(t, "section"));
                section.addProperty("section_label", "Section");
                section.add("rows", new JsonArray());
                sections.add(section);
                row = null;
            }
            if (row == null || !str(row, "row_name").equals(str(t, "row"))) {
                row = new JsonObject();
                row.addProperty("row_name", str(t, "row"));
                row.addProperty("formatted_row_name", str(t, "row"));
                row.addProperty("row_label", "Row");
                row.add("tickets", new JsonArray());
                section.getAsJsonArray("rows").add(row);
            }
            row.getAsJsonArray("tickets").add(ticketView(t));
        }
        JsonObject item = new JsonObject();
        item.add("event", eventView(event));
        item.add("sections", sections);
        return item;
    }

    private JsonObject ticketView(JsonObject t) {
        JsonObject view = new JsonObject();
        view.addProperty("ticket_id", str(t, "ticket_id"));
        view.addProperty("seat", num(t, "seat", 0));
        view.addProperty("seat_label", "Seat");
        view.addProperty("formatted_seat_name", str(t, "seat"));
        view.addProperty("is_general_admission", bool(t, "is_general_admission", false));
        JsonObject source = new JsonObject();
        source.addProperty("name", t.has("source_system") ? str(t, "source_system") : "archtics");
        view.add("source_system", source);
        view.addProperty("is_mobile_enabled", bool(t, "is_mobile_enabled", true));
        view.addProperty("is_attended", bool(t, "is_attended", false));
        view.addProperty("has_pending_invoice", bool(t, "has_pending_invoice", false));
        view.addProperty("can_transfer", can(t, "can_transfer"));
        view.addProperty("can_resale", can(t, "can_resale"));
        view.addProperty("can_render", can(t, "can_render"));
        view.addProperty("type", str(t, "type"));
        view.addProperty("entry_gate", str(t, "entry_gate"));
        view.add("price", t.has("price") ? t.get("price").deepCopy() : amount(0, "USD"));
        view.add("pending_action", pendingAction(t));
        return view;
    }

    private JsonObject pendingAction(JsonObject t) {
        String id = str(t, "ticket_id");
        for (JsonObject tr : objects(list("tm_transfers", "transfers"))) {
            if ("pending".equals(str(tr, "state")) && arr(tr, "ticket_ids").contains(new JsonPrimitive(id))) {
                JsonObject action = new JsonObject();
                action.addProperty("action_id", str(tr, "transfer_id"));
                action.addProperty("type", "transfer");
                action.addProperty("state", "pending");
                action.addProperty("recipient_first_name", str(obj(tr, "recipient"), "first_name"));
                action.addProperty("recipient_last_name", str(obj(tr, "recipient"), "last_name"));
                action.addProperty("recipient_email", str(obj(tr, "recipient"), "email"));
                long deadline = transferDeadline(event(str(tr, "event_id")));
                action.addProperty("expiration_datetime", deadline == Long.MAX_VALUE ? null : format(deadline, event(str(tr, "event_id"))));
                return action;
            }
        }
        for (JsonObject p : objects(list("tm_postings", "postings"))) {
            if (arr(p, "ticket_ids").contains(new JsonPrimitive(id))) {
                JsonObject action = new JsonObject();
                action.addProperty("action_id", String.valueOf(num(p, "posting_id", 0)));
                action.addProperty("type", "posting");
                action.addProperty("state", "pending");
                action.add("posted_price", obj(p, "payout_price"));
                JsonObject event = event(str(p, "event_id"));
                long time = eventTime(event);
                action.addProperty("expiration_datetime", time == Long.MIN_VALUE ? null
                        : format(time + 60000L * num(p, "expiration_offset", 0), event));
                return action;
            }
        }
        return null;
    }

    private JsonObject transferView(JsonObject tr) {
        JsonObject event = event(str(tr, "event_id"));
        List<JsonObject> tickets = new ArrayList<>();
        for (JsonElement id : arr(tr, "ticket_ids")) {
            tickets.add(ticket(id.getAsString()));
        }
        JsonObject view = eventAndSections(event, tickets);
        view.addProperty("transfer_id", str(tr, "transfer_id"));
        view.addProperty("title", str(event, "name"));
        view.addProperty("note", str(tr, "note"));
        view.addProperty("state", str(tr, "state"));
        view.addProperty("display_price", num(tr, "display_price", 0));
        view.add("sender", obj(tr, "sender"));
        view.add("recipient", obj(tr, "recipient"));
        view.addProperty("add_datetime", str(tr, "add_datetime"));
        long deadline = transferDeadline(event);
        view.addProperty("expiration_datetime", deadline == Long.MAX_VALUE ? null : format(deadline, event));
        return view;
    }

    private JsonObject postingView(JsonObject p) {
        List<JsonObject> tickets = new ArrayList<>();
        for (JsonElement id : arr(p, "ticket_ids")) {
            tickets.add(ticket(id.getAsString()));
        }
        JsonObject view = eventAndSections(event(str(p, "event_id")), tickets);
        for (Map.Entry<String, JsonElement> e : p.entrySet()) {
            if (!e.getKey().equals("member_id") && !e.getKey().equals("event_id") && !e.getKey().equals("ticket_ids")) {
                view.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return view;
    }

    private JsonObject postingRules(JsonObject event) {
        return obj(obj(event, "policy"), "posting");
    }

    private int[] priceLimits(JsonObject rules, List<JsonObject> tickets) {
        int face = 0;
        for (JsonObject t : tickets) {
            face = (int) Math.max(face, num(obj(t, "price"), "value", 0));
        }
        return new int[]{(int) (face * num(rules, "minimum_percent", 0) / 100),
                (int) (face * num(rules, "maximum_percent", 100) / 100)};
    }

    private static int buyerPrice(int payout, JsonObject formula) {
        double multiplier = formula.has("multiplier") ? Double.parseDouble(str(formula, "multiplier")) : 1;
        double price = payout * multiplier + (formula.has("addend") ? Double.parseDouble(str(formula, "addend")) : 0);
        if ("round_up_dollar".equals(str(formula, "rounding_strategy"))) {
            return (int) Math.ceil(price / 100) * 100;
        }
        if ("truncate_decimals".equals(str(formula, "rounding_strategy"))) {
            return (int) Math.floor(price / 100) * 100;
        }
        return (int) Math.round(price);
    }

    private long transferDeadline(JsonObject event) {
        long time = eventTime(event);
        return time == Long.MIN_VALUE ? Long.MAX_VALUE : time - 60000L * num(obj(event, "policy"), "transfer_cutoff_minutes", 0);
    }

    private List<JsonObject> requestTickets(JsonObject body) {
        List<JsonObject> tickets = new ArrayList<>();
        for (JsonObject section : objects(arr(body, "sections"))) {
            for (JsonObject row : objects(arr(section, "rows"))) {
                for (JsonObject t : objects(arr(row, "tickets"))) {
                    JsonObject stored = ticket(str(t, "ticket_id"));
                    if (stored == null) {
                        throw new ApiError(404, 4001, "Ticket " + str(t, "ticket_id") + " not found", "ticket_id");
                    }
                    tickets.add(stored);
                }
            }
        }
        return tickets;
    }

    private JsonObject ownPosting(Call c) {
        for (JsonObject p : objects(list("tm_postings", "postings"))) {
            if (String.valueOf(num(p, "posting_id", 0)).equals(c.vars.get("id"))
                    && str(p, "member_id").equals(str(c.member, "member_id"))) {
                return p;
            }
        }
        throw new ApiError(404, 5004, "Posting not found");
    }

    private boolean can(JsonObject ticket, String flag) {
        return bool(ticket, flag, false) && bool(member(str(ticket, "member_id")), flag, false);
    }

    private boolean termsRequired(JsonObject member) {
        return !str(obj(doc("tm_api"), "terms_of_use"), "version").equals(str(member, "terms_of_use_version"));
    }

    private JsonArray payoutMethods() {
        JsonElement methods = doc("tm_api").get("allowed_payout_methods");
        return methods != null ? methods.getAsJsonArray() : new JsonArray();
    }

    private List<String> accessibleIds(JsonObject session) {
        List<String> ids = new ArrayList<>();
        ids.add(str(session, "login_member_id"));
        JsonObject login = member(str(session, "login_member_id"));
        for (JsonElement id : login != null && login.has("related_member_ids") ? login.getAsJsonArray("related_member_ids") : new JsonArray()) {
            ids.add(id.getAsString());
        }
        return ids;
    }

    private boolean upcoming(JsonObject event) {
        long time = eventTime(event);
        return time == Long.MIN_VALUE || time + EVENT_LENGTH_MS > System.currentTimeMillis();
    }

    private List<JsonObject> sortedEvents() {
        List<JsonObject> events = objects(list("tm_events", "events"));
        Collections.sort(events, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(eventTime(a), eventTime(b));
            }
        });
        return events;
    }

    private List<JsonObject> ticketsOf(String memberId, String... eventId) {
        List<JsonObject> tickets = new ArrayList<>();
        for (JsonObject t : objects(list("tm_tickets", "tickets"))) {
            if (str(t, "member_id").equals(memberId) && (eventId.length == 0 || str(t, "event_id").equals(eventId[0]))) {
                tickets.add(t);
            }
        }
        return tickets;
    }

    private static String seatKey(JsonObject t) {
        return str(t, "section") + "/" + str(t, "row") + "/" + str(t, "seat");
    }

    private static String currency(List<JsonObject> tickets) {
        String currency = tickets.isEmpty() ? "" : str(obj(tickets.get(0), "price"), "currency");
        return currency.isEmpty() ? "USD" : currency;
    }

    private static JsonObject amount(int value, String currency) {
        JsonObject amount = new JsonObject();
        amount.addProperty("value", value);
        amount.addProperty("currency", currency);
        return amount;
    }

    private JsonObject links(Call c) {
        JsonObject links = new JsonObject();
        links.addProperty("self", c.base + c.path);
        return links;
    }

    // ---------------------------------------------------------------- store access

    private JsonObject doc(String name) {
        JsonElement document = store.get(name);
        if (document == null || !document.isJsonObject()) {
            document = new JsonObject();
            store.put(name, document);
        }
        return document.getAsJsonObject();
    }

    private JsonArray list(String name, String key) {
        JsonObject document = doc(name);
        if (!document.has(key) || !document.get(key).isJsonArray()) {
            document.add(key, new JsonArray());
        }
        return document.getAsJsonArray(key);
    }

    private long nextId(String name) {
        JsonObject document = doc(name);
        long id = num(document, "next_id", 1);
        document.addProperty("next_id", id + 1);
        return id;
    }

    private JsonObject find(String name, String key, String idKey, String id) {
        for (JsonObject o : objects(list(name, key))) {
            if (id != null && id.equals(str(o, idKey))) {
                return o;
            }
        }
        return null;
    }

    private JsonObject member(String id) {
        return find("tm_members", "members", "member_id", id);
    }

    private JsonObject event(String id) {
        JsonObject event = find("tm_events", "events", "event_id", id);
        return event != null ? event : new JsonObject();
    }

    private JsonObject requireEvent(String id) {
        JsonObject event = find("tm_events", "events", "event_id", id);
        if (event == null) {
            throw new ApiError(404, 8003, "Event " + id + " not found", "event_id");
        }
        return event;
    }

    private JsonObject ticket(String id) {
        return find("tm_tickets", "tickets", "ticket_id", id);
    }

    private JsonObject transfer(String id) {
        return find("tm_transfers", "transfers", "transfer_id", id);
    }

    // ---------------------------------------------------------------- JSON, dates and HTTP helpers

    private static JsonObject ok() {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.addProperty("status_code", 200);
        return reply;
    }

    private static JsonObject errorBody(ApiError e) {
        JsonObject error = new JsonObject();
        JsonArray fields = new JsonArray();
        for (String field : e.fields) {
            fields.add(field);
        }
        error.add("fields", fields);
        error.addProperty("error_code", e.code);
        error.addProperty("description", e.getMessage());
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject body = new JsonObject();
        body.add("errors", errors);
        body.addProperty("status_code", e.status);
        body.addProperty("description", e.getMessage());
        return body;
    }

    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> objects = new ArrayList<>();
        for (JsonElement e : array != null ? array : new JsonArray()) {
            if (e.isJsonObject()) {
                objects.add(e.getAsJsonObject());
            }
        }
        return objects;
    }

    private static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static long num(JsonObject o, String key, long fallback) {
        try {
            return o.get(key).getAsLong();
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static boolean bool(JsonObject o, String key, boolean fallback) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? fallback : e.getAsBoolean();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static boolean validEmail(String email) {
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static long eventTime(JsonObject event) {
        String text = str(obj(event, "event_date"), "datetime");
        if (text.isEmpty()) {
            return Long.MIN_VALUE;
        }
        try {
            return OffsetDateTime.parse(text).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            try {
                return OffsetDateTime.parse(text, DATE_OUT).toInstant().toEpochMilli();
            } catch (RuntimeException e2) {
                return LocalDate.parse(text.substring(0, 10)).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
            }
        }
    }

    private static String format(long millis, JsonObject event) {
        String zone = event == null ? "" : str(obj(event, "venue"), "timezone");
        return DATE_OUT.format(Instant.ofEpochMilli(millis).atZone(zone.isEmpty() ? ZoneOffset.UTC : ZoneId.of(zone)));
    }

    private static JsonObject readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        String text = new String(bytes.toByteArray(), StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        if (!text.startsWith("{") && text.contains("=")) {
            Map<String, List<String>> form = new HashMap<>();
            parseForm(text, form);
            JsonObject body = new JsonObject();
            for (Map.Entry<String, List<String>> e : form.entrySet()) {
                body.addProperty(e.getKey(), e.getValue().get(0));
            }
            return body;
        }
        try {
            JsonElement body = JsonParser.parseString(text);
            if (body.isJsonObject()) {
                return body.getAsJsonObject();
            }
        } catch (RuntimeException e) {
            // falls through to the malformed payload error
        }
        throw new ApiError(400, 4, "Malformed payload");
    }

    private static void parseForm(String raw, Map<String, List<String>> into) {
        if (raw == null) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            if (!into.containsKey(key)) {
                into.put(key, new ArrayList<String>());
            }
            into.get(key).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
