// Stand-in for the gameday feed servers: the app config (its feed URL templates point back here), teams and stats configs, the config build number and every section feed, each filtered and paged from the store's events, articles, guides, media, posts, venues, sponsors and settings.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Feeds implements HttpHandler {
    private static final Set<String> EVENT_INTERNAL = new HashSet<>(Arrays.asList("season", "venueId"));
    private static final Set<String> SPORT_INTERNAL = new HashSet<>(Arrays.asList("schools", "rankings", "venueId", "iconColor"));
    private static final Set<String> LIVE = new HashSet<>(Arrays.asList("IN_PROGRESS", "DELAYED"));
    private static final Set<String> NOT_PLAYED = new HashSet<>(Arrays.asList("SCHEDULED", "PRE_GAME"));
    private static final Pattern IMAGE_NAME = Pattern.compile("(.+?)(?:@([23])x)?\\.png");
    private static final String MARKER_PREFIX = "ic_map_marker_";

    private final Store store;
    private final Map<String, Route> routes = new LinkedHashMap<>();

    private interface Route {
        Object answer(Request request);
    }

    private static final class Request {
        final String rest;
        final Map<String, String> params;

        Request(String rest, Map<String, String> params) {
            this.rest = rest;
            this.params = params;
        }

        String get(String key) {
            String value = params.get(key);
            return value == null ? "" : value.trim();
        }

        int number(String key, int fallback) {
            String value = get(key);
            if (value.isEmpty()) {
                return fallback;
            }
            try {
                int number = Integer.parseInt(value);
                if (number >= 1) {
                    return number;
                }
            } catch (NumberFormatException e) {
            }
            throw new Failure(400, key + " must be a whole number of at least 1: " + value);
        }
    }

    private static final class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public Feeds(Store store) {
        this.store = store;
        routes.put("/feeds/config", this::config);
        routes.put("/feeds/config/build", this::buildInfo);
        routes.put("/feeds/teams", this::teams);
        routes.put("/feeds/stats", this::stats);
        routes.put("/feeds/events/featured", this::featuredEvent);
        routes.put("/feeds/events/event", this::event);
        routes.put("/feeds/scores/top25", this::top25Scores);
        routes.put("/feeds/scores/school", this::schoolScores);
        routes.put("/feeds/scores/conference", this::conferenceScores);
        routes.put("/feeds/media/events", this::mediaEvents);
        routes.put("/feeds/media/live", this::liveMedia);
        routes.put("/feeds/media/ondemand", this::onDemandMedia);
        routes.put("/feeds/stream", this::stream);
        routes.put("/feeds/articles/school", this::schoolArticles);
        routes.put("/feeds/guide", this::guide);
        routes.put("/feeds/guide/detail", this::guideDetail);
        routes.put("/feeds/bracket", this::bracket);
        routes.put("/feeds/sponsors", this::sponsors);
        routes.put("/feeds/schoolcolors", this::schoolColors);
        routes.put("/feeds/facebook/token", this::facebookToken);
        routes.put("/feeds/settings", this::settings);
        routes.put("/feeds/roh", this::ringOfHonor);
        routes.put("/feeds/sporticon/", this::sportIcon);
        routes.put("/feeds/amenities/", this::amenityIcon);
        routes.put("/feeds/images/", this::image);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            if (!"GET".equals(method) && !"HEAD".equals(method)) {
                throw new Failure(405, "Only GET is served here");
            }
            String path = exchange.getRequestURI().getPath();
            Route route = routes.get(path);
            String rest = "";
            if (route == null) {
                for (Map.Entry<String, Route> entry : routes.entrySet()) {
                    if (entry.getKey().endsWith("/") && path.startsWith(entry.getKey())) {
                        route = entry.getValue();
                        rest = path.substring(entry.getKey().length());
                    }
                }
            }
            if (route == null) {
                throw new Failure(404, "No feed at " + path);
            }
            Object answer = route.answer(new Request(rest, Http.query(exchange)));
            if (answer instanceof byte[]) {
                Http.send(exchange, 200, "image/png", (byte[]) answer);
            } else {
                String host = exchange.getRequestHeaders().getFirst("Host");
                String base = "http://" + (host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort());
                Http.sendJson(exchange, 200, absolute((JsonElement) answer, base));
            }
        } catch (Failure failure) {
            Http.sendJson(exchange, failure.status, Http.error(failure.getMessage()));
        } catch (RuntimeException e) {
            Http.sendJson(exchange, 500, Http.error(String.valueOf(e)));
        }
    }

    private static JsonElement absolute(JsonElement element, String base) {
        if (element == null || element.isJsonNull()) {
            return element;
        }
        if (element.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                copy.add(entry.getKey(), absolute(entry.getValue(), base));
            }
            return copy;
        }
        if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                copy.add(absolute(item, base));
            }
            return copy;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isString() && primitive.getAsString().startsWith("/feeds/")) {
            return new JsonPrimitive(base + primitive.getAsString());
        }
        return primitive;
    }

    private List<JsonObject> docs(String name) {
        List<JsonObject> objects = new ArrayList<>();
        for (JsonElement element : Http.array(store.get("feeds/" + name))) {
            if (element.isJsonObject()) {
                objects.add(element.getAsJsonObject());
            }
        }
        return objects;
    }

    private JsonObject config() {
        JsonElement config = store.get("feeds/config");
        if (config == null || !config.isJsonObject()) {
            throw new Failure(404, "No app config in the store");
        }
        return config.getAsJsonObject();
    }

    private static JsonObject byKey(List<JsonObject> objects, String key, String value) {
        for (JsonObject object : objects) {
            if (value != null && value.equalsIgnoreCase(Http.string(object, key))) {
                return object;
            }
        }
        return null;
    }

    private JsonObject sport(String sportCode) {
        return byKey(docs("sports"), "sportCode", sportCode);
    }

    private JsonObject school(String schoolCode) {
        return byKey(docs("schools"), "schoolCode", schoolCode);
    }

    private JsonObject venue(String venueId) {
        JsonObject venue = byKey(docs("venues"), "id", venueId);
        if (venue == null) {
            return null;
        }
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : venue.entrySet()) {
            if (!"id".equals(entry.getKey())) {
                copy.add(entry.getKey(), entry.getValue());
            }
        }
        return copy;
    }

    private static boolean listedOrOpen(JsonObject object, String key, String value) {
        JsonElement list = object.get(key);
        if (list == null || list.isJsonNull() || value.isEmpty()) {
            return true;
        }
        if (list.isJsonPrimitive()) {
            return value.equalsIgnoreCase(list.getAsString());
        }
        for (JsonElement item : Http.array(list)) {
            if (item.isJsonPrimitive() && value.equalsIgnoreCase(item.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(JsonElement list, String value) {
        for (JsonElement item : Http.array(list)) {
            if (item.isJsonPrimitive() && item.getAsString().equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    private static Instant instant(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        String value = text.trim();
        if (!value.endsWith("Z") && !value.matches(".*[+-]\\d\\d:?\\d\\d$")) {
            value = value + "Z";
        }
        try {
            return OffsetDateTime.parse(value).toInstant();
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static Instant dateParam(Request request, String key) {
        String value = request.get(key);
        if (value.isEmpty()) {
            return null;
        }
        Instant instant = instant(value);
        if (instant == null) {
            throw new Failure(400, key + " is not a date: " + value);
        }
        return instant;
    }

    private static Comparator<JsonObject> byDate(final String key) {
        return new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                Instant first = instant(Http.string(a, key));
                Instant second = instant(Http.string(b, key));
                if (first == null || second == null) {
                    return first == null ? (second == null ? 0 : 1) : -1;
                }
                return first.compareTo(second);
            }
        };
    }

    private String season(Request request, String sportCode) {
        String season = request.get("season");
        if (!season.isEmpty() && !"CURRENT".equalsIgnoreCase(season)) {
            return season;
        }
        JsonObject sport = sport(sportCode);
        return sport == null ? null : Http.string(sport, "season");
    }

    private static boolean isMediaEvent(JsonObject event) {
        String type = Http.string(event, "eventType");
        return type != null && type.toLowerCase().contains("mediaevent");
    }

    private static boolean involves(JsonObject event, String schoolCode) {
        for (JsonElement participant : Http.array(event.get("participants"))) {
            if (participant.isJsonObject() && schoolCode.equalsIgnoreCase(Http.string(participant.getAsJsonObject(), "schoolCode"))) {
                return true;
            }
        }
        return false;
    }

    private static String status(JsonObject event) {
        String status = Http.string(event, "eventStatus");
        return status == null ? "UNKNOWN" : status.toUpperCase();
    }

    private List<JsonObject> events(Request request) {
        String sportCode = request.get("sport");
        String season = season(request, sportCode);
        List<JsonObject> events = new ArrayList<>();
        for (JsonObject event : docs("events")) {
            if ((sportCode.isEmpty() || sportCode.equalsIgnoreCase(Http.string(event, "sportCode")))
                    && (season == null || season.equals(Http.string(event, "season")))) {
                events.add(event);
            }
        }
        Collections.sort(events, byDate("eventDate"));
        return events;
    }

    private List<JsonObject> games(Request request) {
        String school = request.get("school");
        List<JsonObject> games = new ArrayList<>();
        for (JsonObject event : events(request)) {
            if (!isMediaEvent(event) && (school.isEmpty() || involves(event, school))) {
                games.add(event);
            }
        }
        return games;
    }

    private Object featuredEvent(Request request) {
        List<JsonObject> games = games(request);
        Instant now = Instant.now();
        JsonObject featured = null;
        for (JsonObject game : games) {
            if (LIVE.contains(status(game))) {
                featured = game;
                break;
            }
        }
        if (featured == null) {
            for (JsonObject game : games) {
                Instant date = instant(Http.string(game, "eventDate"));
                if (NOT_PLAYED.contains(status(game)) && date != null && !date.isBefore(now)) {
                    featured = game;
                    break;
                }
            }
        }
        if (featured == null) {
            for (JsonObject game : games) {
                if (NOT_PLAYED.contains(status(game))) {
                    featured = game;
                    break;
                }
            }
        }
        if (featured == null) {
            for (JsonObject game : games) {
                if ("FINAL".equals(status(game))) {
                    featured = game;
                }
            }
        }
        if (featured == null) {
            throw new Failure(404, "No event to feature");
        }
        return buildEvent(featured, true);
    }

    private Object event(Request request) {
        String eventUid = request.get("eventUid");
        if (eventUid.isEmpty()) {
            throw new Failure(400, "eventUid is required");
        }
        JsonObject event = byKey(docs("events"), "id", eventUid);
        if (event == null) {
            throw new Failure(404, "No event " + eventUid);
        }
        return buildEvent(event, true);
    }

    private JsonObject schedule(List<JsonObject> events) {
        JsonArray built = new JsonArray();
        for (JsonObject event : events) {
            built.add(buildEvent(event, false));
        }
        JsonObject schedule = new JsonObject();
        schedule.add("events", built);
        return schedule;
    }

    private Object schoolScores(Request request) {
        if (request.get("school").isEmpty()) {
            throw new Failure(400, "school is required");
        }
        return schedule(games(request));
    }

    private Object conferenceScores(Request request) {
        JsonObject school = school(request.get("school"));
        if (school == null) {
            throw new Failure(404, "No school " + request.get("school"));
        }
        String conference = Http.string(school, "conferenceCode");
        List<JsonObject> games = new ArrayList<>();
        for (JsonObject event : events(request)) {
            if (isMediaEvent(event) || conference == null) {
                continue;
            }
            boolean conferenceGame = Http.array(event.get("participants")).size() > 0;
            for (JsonElement participant : Http.array(event.get("participants"))) {
                JsonObject other = school(Http.string(participant.getAsJsonObject(), "schoolCode"));
                conferenceGame &= other != null && conference.equals(Http.string(other, "conferenceCode"));
            }
            if (conferenceGame) {
                games.add(event);
            }
        }
        return schedule(games);
    }

    private Object top25Scores(Request request) {
        List<JsonObject> games = new ArrayList<>();
        for (JsonObject event : events(request)) {
            if (isMediaEvent(event)) {
                continue;
            }
            for (JsonElement participant : Http.array(event.get("participants"))) {
                Integer rank = rank(Http.string(event, "sportCode"), Http.string(participant.getAsJsonObject(), "schoolCode"));
                if (rank != null && rank <= 25) {
                    games.add(event);
                    break;
                }
            }
        }
        return schedule(games);
    }

    private Integer rank(String sportCode, String schoolCode) {
        JsonObject sport = sport(sportCode);
        JsonElement rankings = sport == null ? null : sport.get("rankings");
        if (schoolCode == null || rankings == null || !rankings.isJsonObject()) {
            return null;
        }
        JsonElement rank = rankings.getAsJsonObject().get(schoolCode);
        return rank == null || !rank.isJsonPrimitive() ? null : rank.getAsInt();
    }

    private Object mediaEvents(Request request) {
        List<JsonObject> media = new ArrayList<>();
        for (JsonObject event : events(request)) {
            if (isMediaEvent(event)) {
                media.add(event);
            }
        }
        return schedule(media);
    }

    private Object liveMedia(Request request) {
        int pageSize = request.number("pageSize", 5);
        String sportCode = request.get("sport");
        String school = request.get("school");
        List<JsonObject> live = new ArrayList<>();
        for (JsonObject event : docs("events")) {
            String eventSport = Http.string(event, "sportCode");
            JsonObject sport = sport(eventSport);
            boolean currentSeason = sport == null || Http.string(sport, "season") == null
                    || Http.string(sport, "season").equals(Http.string(event, "season"));
            if ((sportCode.isEmpty() || sportCode.equalsIgnoreCase(eventSport)) && currentSeason
                    && (school.isEmpty() || isMediaEvent(event) || involves(event, school)) && hasLiveMedia(event)) {
                live.add(event);
            }
        }
        Collections.sort(live, byDate("eventDate"));
        return schedule(live.subList(0, Math.min(pageSize, live.size())));
    }

    private static boolean hasLiveMedia(JsonObject event) {
        JsonElement assets = event.get("assets");
        if (assets == null || !assets.isJsonObject()) {
            return false;
        }
        for (String section : new String[]{"LIVE_VIDEO", "LIVE_AUDIO"}) {
            for (JsonElement asset : Http.array(assets.getAsJsonObject().get(section))) {
                JsonObject link = asset.getAsJsonObject();
                JsonElement media = link.has("mediaAsset") ? link.get("mediaAsset") : link.get("sourceMedia");
                if (media != null && media.isJsonObject() && !"finished".equalsIgnoreCase(Http.string(media.getAsJsonObject(), "mediaState"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private Object onDemandMedia(Request request) {
        int pageNum = request.number("pageNum", 1);
        int pageSize = request.number("pageSize", 10);
        String sportCode = request.get("sport");
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject item : docs("media")) {
            if (listedOrOpen(item, "sportCode", sportCode)) {
                items.add(item);
            }
        }
        Collections.sort(items, Collections.reverseOrder(byDate("date")));
        int from = Math.min((pageNum - 1) * pageSize, items.size());
        int to = Math.min(from + pageSize, items.size());
        JsonArray page = new JsonArray();
        for (JsonObject item : items.subList(from, to)) {
            page.add(item);
        }
        JsonObject list = new JsonObject();
        list.add("media", page);
        list.addProperty("numberOfElements", page.size());
        list.addProperty("nextPageToken", to < items.size() ? String.valueOf(pageNum + 1) : null);
        list.addProperty("type", "media");
        return list;
    }

    private Object stream(Request request) {
        int pageSize = request.number("pageSize", 10);
        String sportCode = request.get("sport");
        String school = request.get("school");
        String eventUid = request.get("eventUid");
        Instant endDate = dateParam(request, "endDate");
        Instant startDate = dateParam(request, "startDate");
        List<JsonObject> posts = new ArrayList<>();
        for (JsonObject post : docs("posts")) {
            Instant modified = instant(Http.string(post, "lastModDate"));
            if (listedOrOpen(post, "sportCode", sportCode) && listedOrOpen(post, "schoolCode", school)
                    && (eventUid.isEmpty() || contains(post.get("eventIds"), eventUid))
                    && (endDate == null || (modified != null && !modified.isAfter(endDate)))
                    && (startDate == null || (modified != null && !modified.isBefore(startDate)))) {
                posts.add(post);
            }
        }
        Collections.sort(posts, Collections.reverseOrder(byDate("lastModDate")));
        JsonArray content = new JsonArray();
        for (JsonObject post : posts.subList(0, Math.min(pageSize, posts.size()))) {
            content.add(post);
        }
        JsonObject stream = new JsonObject();
        stream.add("content", content);
        return stream;
    }

    private static JsonObject articles(List<JsonObject> articles) {
        JsonArray list = new JsonArray();
        for (JsonObject article : articles) {
            list.add(article);
        }
        JsonObject news = new JsonObject();
        news.add("articles", list);
        return news;
    }

    private Object schoolArticles(Request request) {
        String school = request.get("school");
        List<String> eventIds = new ArrayList<>();
        for (String id : request.get("eventIds").split(",")) {
            if (!id.trim().isEmpty()) {
                eventIds.add(id.trim());
            }
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject article : docs("articles")) {
            String articleSchool = Http.string(article, "schoolCode");
            if (articleSchool == null || !articleSchool.equalsIgnoreCase(school)) {
                continue;
            }
            for (String eventId : eventIds) {
                if (contains(article.get("eventIds"), eventId)) {
                    found.add(article);
                    break;
                }
            }
        }
        return articles(found);
    }

    private Object guide(Request request) {
        String eventUid = request.get("eventUid");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject guide : docs("guides")) {
            if (listedOrOpen(guide, "sportCode", request.get("sport")) && listedOrOpen(guide, "schoolCode", request.get("school"))
                    && (eventUid.isEmpty() || contains(guide.get("eventIds"), eventUid))) {
                found.add(guide);
            }
        }
        return articles(found);
    }

    private Object guideDetail(Request request) {
        String uid = request.get("articleUid");
        if (uid.isEmpty()) {
            throw new Failure(400, "articleUid is required");
        }
        JsonObject article = byKey(docs("guides"), "uid", uid);
        if (article == null) {
            article = byKey(docs("articles"), "uid", uid);
        }
        if (article == null) {
            throw new Failure(404, "No article " + uid);
        }
        return article;
    }

    private Object bracket(Request request) {
        Set<String> tags = new HashSet<>();
        JsonElement metadata = config().get("metadata");
        for (String key : new String[]{"championship_tag", "playoff_tag_1", "playoff_tag_2"}) {
            String tag = metadata != null && metadata.isJsonObject() ? Http.string(metadata.getAsJsonObject(), key) : null;
            if (tag != null) {
                tags.add(tag.toLowerCase());
            }
        }
        List<JsonObject> games = new ArrayList<>();
        for (JsonObject event : events(request)) {
            for (JsonElement tag : Http.array(event.get("tags"))) {
                String displayTag = Http.string(tag.getAsJsonObject(), "displayTag");
                if (displayTag != null && tags.contains(displayTag.toLowerCase())) {
                    games.add(event);
                    break;
                }
            }
        }
        return schedule(games);
    }

    private JsonObject buildEvent(JsonObject raw, boolean withLastMatchup) {
        JsonObject event = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : raw.entrySet()) {
            if (!EVENT_INTERNAL.contains(entry.getKey())) {
                event.add(entry.getKey(), entry.getValue());
            }
        }
        String id = Http.string(raw, "id");
        JsonObject sport = sport(Http.string(raw, "sportCode"));
        if (sport != null && !event.has("sportName")) {
            event.addProperty("sportName", Http.string(sport, "sportName"));
        }
        JsonArray participants = new JsonArray();
        String home = null;
        String away = null;
        for (JsonElement element : Http.array(raw.get("participants"))) {
            JsonObject participant = participant(element.getAsJsonObject(), raw);
            participants.add(participant);
            if ("home".equalsIgnoreCase(Http.string(participant, "homeOrAway"))) {
                home = Http.string(participant, "schoolAlias");
            } else {
                away = Http.string(participant, "schoolAlias");
            }
        }
        if (participants.size() > 0) {
            event.add("participants", participants);
        }
        if (!event.has("name") && home != null && away != null) {
            boolean neutral = raw.has("neutralSite") && raw.get("neutralSite").getAsBoolean();
            event.addProperty("name", away + (neutral ? " vs. " : " at ") + home);
        }
        JsonObject venue = venue(Http.string(raw, "venueId"));
        if (venue != null) {
            event.add("venue", venue);
        }
        List<JsonObject> articles = new ArrayList<>();
        for (JsonObject article : docs("articles")) {
            if (Http.string(article, "schoolCode") == null && id != null && contains(article.get("eventIds"), id)) {
                articles.add(article);
            }
        }
        if (!articles.isEmpty()) {
            event.add("articles", articles(articles).get("articles"));
        }
        if (withLastMatchup) {
            JsonObject last = lastMatchup(raw);
            if (last != null) {
                event.add("lastMatchup", buildEvent(last, false));
            }
        }
        return event;
    }

    private JsonObject participant(JsonObject raw, JsonObject event) {
        JsonObject participant = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : raw.entrySet()) {
            participant.add(entry.getKey(), entry.getValue());
        }
        String code = Http.string(raw, "schoolCode");
        JsonObject school = school(code);
        if (school != null) {
            for (String key : new String[]{"schoolName", "schoolAlias", "schoolAbbreviation"}) {
                if (!participant.has(key) && school.has(key)) {
                    participant.add(key, school.get(key));
                }
            }
            if (!participant.has("logoUrl")) {
                participant.addProperty("logoUrl", "/feeds/images/logo/" + code + ".png");
                participant.addProperty("logoUrlDark", "/feeds/images/logo/" + code + "_dark.png");
                participant.addProperty("logoUrlLight", "/feeds/images/logo/" + code + "_light.png");
            }
        }
        if (code != null && !participant.has("record")) {
            participant.add("record", record(code, Http.string(event, "sportCode"), Http.string(event, "season")));
        }
        return participant;
    }

    private JsonObject record(String schoolCode, String sportCode, String season) {
        int wins = 0;
        int losses = 0;
        int draws = 0;
        for (JsonObject event : docs("events")) {
            if (!"FINAL".equals(status(event)) || sportCode == null || !sportCode.equalsIgnoreCase(Http.string(event, "sportCode"))
                    || (season != null && !season.equals(Http.string(event, "season")))) {
                continue;
            }
            Integer own = null;
            Integer other = null;
            JsonElement details = event.get("details");
            for (JsonElement element : Http.array(event.get("participants"))) {
                JsonObject participant = element.getAsJsonObject();
                String side = "home".equalsIgnoreCase(Http.string(participant, "homeOrAway")) ? "scoreHome" : "scoreAway";
                Integer score = details != null && details.isJsonObject() ? score(Http.string(details.getAsJsonObject(), side)) : null;
                if (schoolCode.equalsIgnoreCase(Http.string(participant, "schoolCode"))) {
                    own = score;
                } else {
                    other = score;
                }
            }
            if (own != null && other != null) {
                if (own > other) {
                    wins++;
                } else if (own < other) {
                    losses++;
                } else {
                    draws++;
                }
            }
        }
        JsonObject record = new JsonObject();
        record.addProperty("wins", wins);
        record.addProperty("losses", losses);
        if (draws > 0) {
            record.addProperty("draws", draws);
        }
        Integer rank = rank(sportCode, schoolCode);
        if (rank != null) {
            record.addProperty("nationalRank", rank);
        }
        return record;
    }

    private static Integer score(String text) {
        try {
            return text == null ? null : Integer.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private JsonObject lastMatchup(JsonObject event) {
        Set<String> schools = schoolsOf(event);
        Instant date = instant(Http.string(event, "eventDate"));
        if (schools.size() != 2 || date == null) {
            return null;
        }
        JsonObject last = null;
        Instant lastDate = null;
        for (JsonObject other : docs("events")) {
            Instant otherDate = instant(Http.string(other, "eventDate"));
            if ("FINAL".equals(status(other)) && otherDate != null && otherDate.isBefore(date)
                    && String.valueOf(Http.string(event, "sportCode")).equalsIgnoreCase(Http.string(other, "sportCode"))
                    && schools.equals(schoolsOf(other)) && (lastDate == null || otherDate.isAfter(lastDate))) {
                last = other;
                lastDate = otherDate;
            }
        }
        return last;
    }

    private static Set<String> schoolsOf(JsonObject event) {
        Set<String> schools = new HashSet<>();
        for (JsonElement participant : Http.array(event.get("participants"))) {
            String code = Http.string(participant.getAsJsonObject(), "schoolCode");
            if (code != null) {
                schools.add(code.toLowerCase());
            }
        }
        return schools;
    }

    private JsonObject configFor(Request request) {
        JsonObject config = config();
        String app = request.get("app");
        String appCode = Http.string(config, "appCode");
        if (!app.isEmpty() && appCode != null && !appCode.equalsIgnoreCase(app)) {
            throw new Failure(404, "No config for app " + app);
        }
        return config;
    }

    private Object config(Request request) {
        return configFor(request);
    }

    private Object buildInfo(Request request) {
        JsonElement buildNumber = configFor(request).get("buildNumber");
        JsonObject info = new JsonObject();
        info.addProperty("buildNumber", buildNumber == null ? 1 : buildNumber.getAsInt());
        return info;
    }

    private Object teams(Request request) {
        String school = request.get("school");
        JsonArray schools = new JsonArray();
        for (JsonObject each : docs("schools")) {
            if (school.isEmpty() || school.equalsIgnoreCase(Http.string(each, "schoolCode"))) {
                JsonObject entry = new JsonObject();
                entry.add("schoolCode", each.get("schoolCode"));
                schools.add(entry);
            }
        }
        if (schools.size() == 0) {
            throw new Failure(404, "No school " + school);
        }
        JsonArray sports = new JsonArray();
        for (JsonObject sport : docs("sports")) {
            if (!listedOrOpen(sport, "schools", school)) {
                continue;
            }
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : sport.entrySet()) {
                if (!SPORT_INTERNAL.contains(entry.getKey())) {
                    copy.add(entry.getKey(), entry.getValue());
                }
            }
            JsonObject venue = venue(Http.string(sport, "venueId"));
            if (venue != null) {
                copy.add("venue", venue);
            }
            sports.add(copy);
        }
        JsonObject list = new JsonObject();
        list.add("sports", sports);
        list.add("schools", schools);
        return list;
    }

    private Object stats(Request request) {
        JsonArray descriptors = new JsonArray();
        for (JsonObject descriptor : docs("stats")) {
            if (listedOrOpen(descriptor, "sportCode", request.get("sport"))) {
                descriptors.add(descriptor);
            }
        }
        return descriptors;
    }

    private Object sponsors(Request request) {
        JsonArray sponsors = new JsonArray();
        for (JsonObject sponsor : docs("sponsors")) {
            if (listedOrOpen(sponsor, "schoolCode", request.get("school"))) {
                sponsors.add(sponsor);
            }
        }
        JsonObject list = new JsonObject();
        list.add("sponsors", sponsors);
        return list;
    }

    private Object schoolColors(Request request) {
        JsonArray colors = new JsonArray();
        for (JsonObject school : docs("schools")) {
            JsonObject color = new JsonObject();
            color.add("schoolCode", school.get("schoolCode"));
            String primary = Http.string(school, "primary");
            color.addProperty("primary", primary == null ? null : primary.replace("#", ""));
            colors.add(color);
        }
        JsonObject list = new JsonObject();
        list.add("schoolColors", colors);
        return list;
    }

    private Object facebookToken(Request request) {
        JsonElement app = store.get("facebook/app");
        String token = app != null && app.isJsonObject() ? Http.string(app.getAsJsonObject(), "token") : null;
        if (token == null) {
            throw new Failure(404, "No Facebook token in the store");
        }
        JsonObject social = new JsonObject();
        social.addProperty("token", token);
        return social;
    }

    private Object settings(Request request) {
        JsonArray settings = new JsonArray();
        for (JsonObject setting : docs("settings")) {
            if (listedOrOpen(setting, "platforms", request.get("platform")) && listedOrOpen(setting, "environments", request.get("env"))) {
                settings.add(setting);
            }
        }
        JsonObject list = new JsonObject();
        list.add("settings", settings);
        return list;
    }

    private Object ringOfHonor(Request request) {
        JsonObject entry = byKey(docs("roh"), "schoolCode", request.get("school"));
        return entry == null ? new JsonArray() : Http.array(entry.get("sets"));
    }

    private static Matcher imageName(Request request) {
        Matcher matcher = IMAGE_NAME.matcher(request.rest);
        if (!matcher.matches()) {
            throw new Failure(404, "No image " + request.rest);
        }
        return matcher;
    }

    private static int scale(Matcher matcher) {
        return matcher.group(2) == null ? 1 : Integer.parseInt(matcher.group(2));
    }

    private Object sportIcon(Request request) {
        Matcher name = imageName(request);
        JsonObject sport = sport(name.group(1));
        if (sport == null) {
            throw new Failure(404, "No sport " + name.group(1));
        }
        int size = Math.min(request.number("size", 44), 512) * scale(name);
        return Http.png(size, size, Http.rgb(Http.string(sport, "iconColor")));
    }

    private Object amenityIcon(Request request) {
        Matcher name = imageName(request);
        Set<String> icons = new HashSet<>();
        icons.add(MARKER_PREFIX + "generic");
        for (JsonObject venue : docs("venues")) {
            icons.add(markerName(Http.string(venue, "category")));
            for (JsonElement related : Http.array(venue.get("related"))) {
                icons.add(markerName(Http.string(related.getAsJsonObject(), "category")));
            }
        }
        if (!icons.contains(name.group(1))) {
            throw new Failure(404, "No amenity " + name.group(1));
        }
        int size = 48 * scale(name);
        return Http.png(size, size, Http.rgbOf(name.group(1)));
    }

    private static String markerName(String category) {
        if (category == null || category.isEmpty()) {
            return MARKER_PREFIX + "generic";
        }
        return MARKER_PREFIX + category.toLowerCase().replaceAll(" ", "_").replaceAll("-", "_");
    }

    private Object image(Request request) {
        Matcher name = imageName(request);
        int scale = scale(name);
        String image = name.group(1);
        if (image.startsWith("logo/")) {
            String code = image.substring("logo/".length());
            String variant = "";
            if (code.endsWith("_dark") || code.endsWith("_light")) {
                variant = code.substring(code.lastIndexOf('_'));
                code = code.substring(0, code.lastIndexOf('_'));
            }
            JsonObject school = school(code);
            if (school == null) {
                throw new Failure(404, "No school " + code);
            }
            int rgb = Http.rgb(Http.string(school, "_light".equals(variant) ? "secondary" : "primary"));
            if ("_dark".equals(variant)) {
                rgb = (rgb >> 1) & 0x7F7F7F;
            }
            return Http.png(90 * scale, 90 * scale, rgb);
        }
        JsonElement images = store.get("feeds/images");
        JsonElement spec = images != null && images.isJsonObject() ? images.getAsJsonObject().get(image) : null;
        if (spec == null || !spec.isJsonObject()) {
            throw new Failure(404, "No image " + image);
        }
        JsonObject size = spec.getAsJsonObject();
        int width = size.has("width") ? size.get("width").getAsInt() : 48;
        int height = size.has("height") ? size.get("height").getAsInt() : width;
        return Http.png(width * scale, height * scale, Http.rgb(Http.string(size, "color")));
    }
}
