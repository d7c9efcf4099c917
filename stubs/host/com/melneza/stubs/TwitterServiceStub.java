/*
 * TwitterServiceStub: a local stand-in for Twitter's service, for tests and for starting the app
 * without network access. It is NOT the real Twitter service. It answers only the calls Magnezio
 * makes through twitter4j 4.0.7, from what it is sent (no canned answers), with in-memory state:
 *   OAuth 1.0a  POST oauth/request_token, GET oauth/authorize|authenticate, POST oauth/access_token
 *               (signatures are not checked; unknown tokens or verifiers get 401)
 *   REST 1.1    account/verify_credentials, statuses/update, friends/ids, followers/ids, users/lookup
 *   Streaming   statuses/filter (track, follow) and user.json: chunked, one JSON object + "\r\n" a line
 * It listens on 127.0.0.1 only, on a free port, on daemon threads.
 *
 * What to call when:
 *   1. configure(), BEFORE the code under test creates its twitter4j factories. It starts the stub
 *      (or returns the running one) and sets the twitter4j.* system properties. twitter4j 4.0.7 reads
 *      them into PropertyConfigurationFactory.ROOT_CONFIGURATION only once, at the first
 *      ConfigurationContext.getInstance(), i.e. when class TwitterFactory or TwitterStreamFactory is
 *      initialised or `new TwitterFactory()` / `new TwitterStreamFactory()` first runs; properties
 *      set later are not seen by those no-arg factories. `new ConfigurationBuilder()` reads
 *      System.getProperties() afresh each time, so builders created after configure() see the stub.
 *      After stop(), configure() binds the port recorded in twitter4j.restBaseURL again if it can,
 *      so configurations cached earlier keep working.
 *   2. Optionally addUser / addFriend / addFollower (DEFAULT_USER always exists).
 *   3. Sign in as the app does: getOAuthRequestToken(callback), then approve(requestToken) (what the
 *      user's browser does; returns the callback URL with oauth_verifier), then
 *      getOAuthAccessToken(requestToken, verifier). Or skip this with issueAccessToken(screenName).
 *   4. awaitStream(...) until the app's stream is open (awaitStream(screenName, ...): that user's
 *      user stream), then postStatus / retweet as other users.
 *   5. stop().
 */
package com.melneza.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TwitterServiceStub {
    /** The user who approves requests at oauth/authorize when no screen name is given. */
    public static final String DEFAULT_USER = "magnezio_tester";

    private static final DateTimeFormatter TWITTER_DATE =
            DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
    private static final Pattern HASHTAG =
            Pattern.compile("(?<![\\p{L}\\p{N}_&#\uFF03])[#\uFF03]([\\p{L}\\p{M}\\p{N}_]+)");
    private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    private static final long KEEP_ALIVE_MILLIS = 5_000;
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static TwitterServiceStub running;

    private final SecureRandom random = new SecureRandom();
    private final Map<Long, User> usersById = new HashMap<>();
    private final Map<String, User> usersByName = new HashMap<>();
    private final Map<String, RequestToken> requestTokens = new HashMap<>();
    private final Map<String, AccessToken> accessTokens = new HashMap<>();
    private final Map<Long, Map<String, Object>> statuses = new HashMap<>();
    private final List<Stream> streams = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;
    private final Map<Long, Integer> statusCounts = new HashMap<>();
    private long nextUserId = 100;
    private long nextStatusId = 1_000_000;
    private volatile boolean stopped;

    private record User(long id, String screenName, String createdAt, Set<Long> friends, Set<Long> followers) { }

    /** verifier and userId are null / 0 until the request token is approved. */
    private record RequestToken(String token, String secret, String callback, String verifier, long userId) { }

    private record AccessToken(String token, String secret, long userId) { }

    /** One open streaming response; {@code friends} is the owner's live set (empty for filter and with=user). */
    private record Stream(OutputStream out, long ownerId, boolean userStream, Set<Long> friends,
            List<String> track, Set<Long> follow) {
        /** Called with the stub's lock held. */
        boolean wants(long authorId, String text, List<String> hashtags) {
            return userStream && (authorId == ownerId || friends.contains(authorId)) || follow.contains(authorId)
                    || track.stream().anyMatch(t -> matches(t, text, hashtags));
        }

        synchronized boolean write(String line) {
            try {
                out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }

    private TwitterServiceStub(int port) throws IOException {
        InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
        HttpServer s;
        try {
            s = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        } catch (BindException e) {
            s = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        }
        server = s;
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        addUser(DEFAULT_USER);
        // Started from a daemon thread, whose daemon status its dispatcher thread takes: the stub
        // never keeps a run's JVM alive.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Starts the stub (or returns the running one) and points twitter4j at it through system
     * properties. See the comment at the top of the file for when to call it.
     */
    public static synchronized TwitterServiceStub configure() {
        if (running == null || running.stopped) {
            Matcher m = Pattern.compile("^http://127\\.0\\.0\\.1:(\\d+)/")
                    .matcher(System.getProperty("twitter4j.restBaseURL", ""));
            try {
                running = new TwitterServiceStub(m.find() ? Integer.parseInt(m.group(1)) : 0);
            } catch (IOException e) {
                throw new IllegalStateException("cannot start TwitterServiceStub", e);
            }
        }
        String b = running.baseUrl;
        System.setProperty("twitter4j.restBaseURL", b + "1.1/");
        System.setProperty("twitter4j.streamBaseURL", b + "stream/1.1/");
        System.setProperty("twitter4j.userStreamBaseURL", b + "userstream/1.1/");
        System.setProperty("twitter4j.siteStreamBaseURL", b + "sitestream/1.1/");
        System.setProperty("twitter4j.oauth.requestTokenURL", b + "oauth/request_token");
        System.setProperty("twitter4j.oauth.authorizationURL", b + "oauth/authorize");
        System.setProperty("twitter4j.oauth.authenticationURL", b + "oauth/authenticate");
        System.setProperty("twitter4j.oauth.accessTokenURL", b + "oauth/access_token");
        return running;
    }

    /** Base URL of the stub, e.g. http://127.0.0.1:34567/ */
    public String baseUrl() {
        return baseUrl;
    }

    /** Stops the server and closes every open stream. */
    public void stop() {
        stopped = true;
        for (Stream s : streams) {
            synchronized (s) {
                s.notifyAll();
            }
        }
        server.stop(0);
        executor.shutdownNow();
    }

    // ---- state a test can set up or drive ----

    /** Adds a user (or returns the id of the existing one with that screen name). */
    public synchronized long addUser(String screenName) {
        User u = usersByName.get(screenName.toLowerCase(Locale.ROOT));
        if (u == null) {
            u = new User(nextUserId++, screenName, now(), new LinkedHashSet<>(), new LinkedHashSet<>());
            usersById.put(u.id(), u);
            usersByName.put(screenName.toLowerCase(Locale.ROOT), u);
        }
        return u.id();
    }

    /** {@code user} follows {@code friend}: friend joins user's friends, user joins friend's followers. */
    public synchronized void addFriend(String user, String friend) {
        User u = usersById.get(addUser(user));
        User f = usersById.get(addUser(friend));
        u.friends().add(f.id());
        f.followers().add(u.id());
    }

    /** {@code follower} follows {@code user}. */
    public void addFollower(String user, String follower) {
        addFriend(follower, user);
    }

    /** What the browser does at oauth/authorize: DEFAULT_USER approves the request token. */
    public String approve(String requestToken) {
        return approve(requestToken, DEFAULT_USER);
    }

    /** {@code screenName} approves; returns the callback URL with oauth_token and a fresh oauth_verifier. */
    public synchronized String approve(String requestToken, String screenName) {
        RequestToken rt = requestTokens.get(requestToken);
        if (rt == null) {
            throw new IllegalArgumentException("unknown request token: " + requestToken);
        }
        rt = new RequestToken(rt.token(), rt.secret(), rt.callback(), randomString(32), addUser(screenName));
        requestTokens.put(rt.token(), rt);
        return rt.callback() + (rt.callback().contains("?") ? "&" : "?")
                + "oauth_token=" + encode(rt.token()) + "&oauth_verifier=" + encode(rt.verifier());
    }

    /** Issues an access token without the OAuth dance; returns {token, secret}. */
    public synchronized String[] issueAccessToken(String screenName) {
        AccessToken at = newAccessToken(addUser(screenName));
        return new String[] {at.token(), at.secret()};
    }

    /** Posts a status as {@code screenName} and delivers it to the open streams; returns its id. */
    public synchronized long postStatus(String screenName, String text) {
        return (Long) createStatus(usersById.get(addUser(screenName)), text, null).get("id");
    }

    /** {@code screenName} retweets status {@code statusId}; returns the retweet's id. */
    public synchronized long retweet(String screenName, long statusId) {
        Map<String, Object> original = statuses.get(statusId);
        if (original == null) {
            throw new IllegalArgumentException("unknown status: " + statusId);
        }
        String text = "RT @" + ((Map<?, ?>) original.get("user")).get("screen_name") + ": " + original.get("text");
        return (Long) createStatus(usersById.get(addUser(screenName)), text, original).get("id");
    }

    /**
     * Waits until a user stream (or a filter stream) is open; true if one is. The wait is counted
     * in 10 ms slices, since under Robolectric System.currentTimeMillis/nanoTime stand still.
     */
    public boolean awaitStream(boolean userStream, long timeoutMillis) throws InterruptedException {
        return await(s -> s.userStream == userStream, timeoutMillis);
    }

    /** Waits until {@code screenName}'s user stream is open (streams of others don't count); true if it is. */
    public boolean awaitStream(String screenName, long timeoutMillis) throws InterruptedException {
        long id = addUser(screenName);
        return await(s -> s.userStream && s.ownerId == id, timeoutMillis);
    }

    private synchronized boolean await(Predicate<Stream> open, long timeoutMillis) throws InterruptedException {
        for (long waited = 0; streams.stream().noneMatch(open); waited += 10) {
            if (waited >= timeoutMillis) {
                return false;
            }
            wait(10);
        }
        return true;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            switch (path) {
                case "/stream/1.1/statuses/filter.json" -> stream(ex, p, false);
                case "/userstream/1.1/user.json" -> stream(ex, p, true);
                case "/oauth/request_token" -> requestToken(ex, p);
                case "/oauth/authorize", "/oauth/authenticate" -> authorize(ex, p);
                case "/oauth/access_token" -> accessToken(ex, p);
                default -> rest(ex, path, p);
            }
        } catch (RuntimeException e) {
            error(ex, 500, 131, "Internal error: " + e);
        } finally {
            ex.close();
        }
    }

    // Everything but the stream loops runs under the stub's lock; responses are small and local.

    private synchronized void requestToken(HttpExchange ex, Map<String, String> p) throws IOException {
        String callback = oauthParams(ex).getOrDefault("oauth_callback", p.getOrDefault("oauth_callback", "oob"));
        RequestToken rt = new RequestToken(randomString(32), randomString(40), callback, null, 0);
        requestTokens.put(rt.token(), rt);
        send(ex, 200, "application/x-www-form-urlencoded", "oauth_token=" + encode(rt.token())
                + "&oauth_token_secret=" + encode(rt.secret()) + "&oauth_callback_confirmed=true");
    }

    private synchronized void authorize(HttpExchange ex, Map<String, String> p) throws IOException {
        if (!requestTokens.containsKey(p.get("oauth_token"))) {
            send(ex, 401, "text/plain", "Invalid request token.");
            return;
        }
        String url = approve(p.get("oauth_token"), p.getOrDefault("screen_name", DEFAULT_USER));
        if (url.startsWith("oob")) {
            send(ex, 200, "text/html", "<html><body>PIN: <code>" + url.replaceAll(".*oauth_verifier=", "")
                    + "</code></body></html>");
        } else {
            ex.getResponseHeaders().set("Location", url);
            ex.sendResponseHeaders(302, -1);
        }
    }

    private synchronized void accessToken(HttpExchange ex, Map<String, String> p) throws IOException {
        Map<String, String> auth = oauthParams(ex);
        String verifier = auth.getOrDefault("oauth_verifier", p.get("oauth_verifier"));
        RequestToken rt = requestTokens.get(String.valueOf(auth.get("oauth_token")));
        if (rt == null || rt.verifier() == null || !rt.verifier().equals(verifier)) {
            send(ex, 401, "text/plain", rt == null ? "Invalid request token."
                    : "Error processing your OAuth request: Invalid oauth_verifier parameter");
            return;
        }
        requestTokens.remove(rt.token());
        AccessToken at = newAccessToken(rt.userId());
        User u = usersById.get(rt.userId());
        send(ex, 200, "application/x-www-form-urlencoded", "oauth_token=" + encode(at.token())
                + "&oauth_token_secret=" + encode(at.secret()) + "&user_id=" + u.id()
                + "&screen_name=" + encode(u.screenName()));
    }

    private synchronized void rest(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        User me = authenticated(ex);
        if (me == null) {
            error(ex, 401, 89, "Invalid or expired token.");
            return;
        }
        switch (path) {
            case "/1.1/account/verify_credentials.json" -> json(ex, userJson(me));
            case "/1.1/statuses/update.json" -> {
                String text = p.get("status");
                if (text == null || text.isEmpty()) {
                    error(ex, 403, 170, "Missing required parameter: status.");
                } else if (text.codePointCount(0, text.length()) > 280) {
                    error(ex, 403, 186, "Tweet needs to be a bit shorter.");
                } else {
                    // The same text can be posted twice in a row here. Twitter rejects a duplicate
                    // status with error 187.
                    json(ex, createStatus(me, text, null));
                }
            }
            case "/1.1/friends/ids.json", "/1.1/followers/ids.json" -> {
                User u = p.containsKey("user_id") || p.containsKey("screen_name") ? target(p) : me;
                if (u == null) {
                    error(ex, 404, 50, "User not found.");
                    return;
                }
                // All ids come back on one page here, with cursors fixed at 0. Twitter returns at
                // most 5000 ids a page and a real next_cursor.
                json(ex, obj("ids", path.contains("friends") ? u.friends() : u.followers(),
                        "next_cursor", 0, "next_cursor_str", "0",
                        "previous_cursor", 0, "previous_cursor_str", "0"));
            }
            case "/1.1/users/lookup.json" -> {
                // Any number of ids and names is looked up here. Twitter accepts at most 100 per
                // request.
                Set<User> users = new LinkedHashSet<>();
                split(p.get("user_id")).stream().filter(id -> id.matches("\\d+"))
                        .forEach(id -> users.add(usersById.get(Long.parseLong(id))));
                split(p.get("screen_name")).forEach(name -> users.add(usersByName.get(name.toLowerCase(Locale.ROOT))));
                users.remove(null);
                List<Object> found = users.stream().map(u -> (Object) userJson(u)).toList();
                if (found.isEmpty()) {
                    error(ex, 404, 17, "No user matches for specified terms.");
                } else {
                    json(ex, found);
                }
            }
            default -> error(ex, 404, 34, "Sorry, that page does not exist.");
        }
    }

    private void stream(HttpExchange ex, Map<String, String> p, boolean userStream) throws IOException {
        User me = authenticated(ex);
        if (me == null) {
            error(ex, 401, 89, "Invalid or expired token.");
            return;
        }
        List<String> track = split(p.get("track"));
        Set<Long> follow = split(p.get("follow")).stream().filter(id -> id.matches("\\d+")).map(Long::valueOf)
                .collect(Collectors.toSet());
        if (!userStream && track.isEmpty() && follow.isEmpty()) {
            send(ex, 406, "text/plain", "Parameter track or follow is required.");
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, 0);
        Stream s = new Stream(ex.getResponseBody(), me.id(), userStream,
                userStream && !"user".equals(p.get("with")) ? me.friends() : Set.of(), track, follow);
        synchronized (this) {
            if (!s.write(userStream ? json(obj("friends", new ArrayList<>(me.friends()))) : "")) {
                return;
            }
            streams.add(s);
            notifyAll();
        }
        try {
            do {
                synchronized (s) {
                    if (!stopped) {
                        // A blank keep-alive line goes out every 5 seconds here. Twitter sends one
                        // about every 30 seconds.
                        s.wait(KEEP_ALIVE_MILLIS);
                    }
                }
            } while (!stopped && s.write(""));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            streams.remove(s);
        }
    }

    // ---- the real work ----

    /** Stores the status and delivers it to the streams that want it. */
    private synchronized Map<String, Object> createStatus(User author, String text, Map<String, Object> retweeted) {
        List<Object> hashtagEntities = new ArrayList<>();
        List<String> hashtags = new ArrayList<>();
        Matcher m = HASHTAG.matcher(text);
        while (m.find()) {
            if (!m.group(1).matches("[\\p{N}_]+")) {
                hashtags.add(m.group(1));
                hashtagEntities.add(obj("text", m.group(1), "indices",
                        List.of(text.codePointCount(0, m.start()), text.codePointCount(0, m.end()))));
            }
        }
        long id = nextStatusId++;
        statusCounts.merge(author.id(), 1, Integer::sum);
        // user_mentions, urls and symbols are always empty here. Twitter fills them from the text,
        // as is done here only for hashtags.
        Map<String, Object> status = obj("created_at", now(), "id", id, "id_str", String.valueOf(id),
                "text", text, "source", "TwitterServiceStub", "truncated", false,
                "in_reply_to_status_id", null, "in_reply_to_user_id", null, "user", userJson(author),
                "entities", obj("hashtags", hashtagEntities, "symbols", List.of(),
                        "user_mentions", List.of(), "urls", List.of()),
                "retweet_count", 0, "favorite_count", 0, "favorited", false, "retweeted", false, "lang", "und");
        if (retweeted != null) {
            status.put("retweeted_status", retweeted);
        }
        statuses.put(id, status);
        String line = json(status);
        for (Stream s : streams) {
            if (s.wants(author.id(), text, hashtags) && !s.write(line)) {
                streams.remove(s);
            }
        }
        return status;
    }

    /**
     * Twitter's track semantics, simplified: a term is words separated by spaces that must all
     * match; "#tag" matches a hashtag, a plain word matches a word of the text or a hashtag/mention
     * without its sign. Case-insensitive.
     */
    private static boolean matches(String term, String text, List<String> hashtags) {
        List<String> words = new ArrayList<>();
        for (String w : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{M}\\p{N}_#@\uFF03]+")) {
            words.add(w.replaceFirst("^[#@\uFF03]", ""));
        }
        for (String word : term.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            String bare = word.replaceFirst("^[#\uFF03]", "");
            boolean hit = word.equals(bare) ? words.contains(word.replaceFirst("^@", ""))
                    : hashtags.stream().anyMatch(h -> h.equalsIgnoreCase(bare));
            if (!hit) {
                return false;
            }
        }
        return true;
    }

    private AccessToken newAccessToken(long userId) {
        AccessToken at = new AccessToken(userId + "-" + randomString(40), randomString(45), userId);
        accessTokens.put(at.token(), at);
        return at;
    }

    private synchronized User authenticated(HttpExchange ex) {
        AccessToken at = accessTokens.get(String.valueOf(oauthParams(ex).get("oauth_token")));
        return at == null ? null : usersById.get(at.userId());
    }

    private User target(Map<String, String> p) {
        String id = p.getOrDefault("user_id", "");
        return id.matches("\\d+") ? usersById.get(Long.parseLong(id))
                : usersByName.get(p.getOrDefault("screen_name", "").toLowerCase(Locale.ROOT));
    }

    private synchronized Map<String, Object> userJson(User u) {
        String image = baseUrl + "profile_images/" + u.id() + "/normal.png";
        return obj("id", u.id(), "id_str", String.valueOf(u.id()), "name", u.screenName(),
                "screen_name", u.screenName(),
                "location", "", "description", "", "url", null, "protected", false, "verified", false,
                "followers_count", u.followers().size(), "friends_count", u.friends().size(),
                "statuses_count", statusCounts.getOrDefault(u.id(), 0), "created_at", u.createdAt(),
                "profile_image_url", image, "profile_image_url_https", image);
    }

    private String randomString(int length) {
        StringBuilder b = new StringBuilder(length);
        random.ints(length, 0, ALPHABET.length()).forEach(i -> b.append(ALPHABET.charAt(i)));
        return b.toString();
    }

    private static String now() {
        return TWITTER_DATE.format(ZonedDateTime.now(ZoneOffset.UTC));
    }

    // ---- small helpers ----

    /** Query and form parameters together (GET or POST, as twitter4j sends them). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String form : new String[] {ex.getRequestURI().getRawQuery(), body}) {
            for (String pair : form == null || form.isEmpty() ? new String[0] : form.split("&")) {
                int eq = pair.indexOf('=');
                p.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return p;
    }

    /** The oauth_* parameters of the Authorization header (OAuth key="value", ...). */
    private static Map<String, String> oauthParams(HttpExchange ex) {
        Map<String, String> p = new HashMap<>();
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header != null && header.startsWith("OAuth ")) {
            Matcher m = OAUTH_PARAM.matcher(header);
            while (m.find()) {
                p.put(m.group(1), decode(m.group(2)));
            }
        }
        return p;
    }

    private static List<String> split(String commaList) {
        return commaList == null ? List.of()
                : Arrays.stream(commaList.split(",")).map(String::trim).filter(x -> !x.isEmpty()).toList();
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static void json(HttpExchange ex, Object body) throws IOException {
        send(ex, 200, "application/json;charset=utf-8", json(body));
    }

    private static void error(HttpExchange ex, int status, int code, String message) throws IOException {
        send(ex, status, "application/json;charset=utf-8",
                json(obj("errors", List.of(obj("code", code, "message", message)))));
    }

    private static void send(HttpExchange ex, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String json(Object v) {
        if (v == null || v instanceof Number || v instanceof Boolean) {
            return String.valueOf(v);
        } else if (v instanceof Map<?, ?> m) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            m.forEach((k, x) -> j.add(quote(k.toString()) + ":" + json(x)));
            return j.toString();
        } else if (v instanceof Collection<?> c) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            c.forEach(x -> j.add(json(x)));
            return j.toString();
        }
        return quote(v.toString());
    }

    private static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        s.chars().forEach(c -> b.append(c == '"' || c == '\\' ? "\\" + (char) c
                : c < 0x20 || c == 0x2028 || c == 0x2029 ? String.format("\\u%04x", c) : String.valueOf((char) c)));
        return b.append('"').toString();
    }
}
