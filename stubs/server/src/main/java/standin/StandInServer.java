// Stand-in server for the services the app and its SDKs call and that can't be had here: gameday feeds, Twitter and the ticket API over HTTP on 127.0.0.1, the experience API and the Facebook Graph API over HTTPS by host name; it answers from a Store and logs each request.
package standin;

import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    public static final String PORT_PROPERTY = "standin.port";
    public static final String HTTPS_PORT_PROPERTY = "standin.https.port";
    public static final String KEYSTORE_PROPERTY = "standin.keystore";
    public static final String KEYSTORE_PASSWORD_PROPERTY = "standin.keystore.password";
    public static final int DEFAULT_PORT = 8765;
    public static final int DEFAULT_HTTPS_PORT = 443;

    private final Store store;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final ExecutorService executor;
    private HttpServer http;
    private HttpsServer https;

    private StandInServer(Store store) {
        this.store = store;
        this.executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "standin-server");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public static StandInServer start(File dataDir) throws IOException {
        return start(Store.load(dataDir));
    }

    public static StandInServer start(Store store) throws IOException {
        StandInServer server = new StandInServer(store);
        try {
            server.open();
        } catch (IOException | RuntimeException e) {
            server.stop();
            throw e;
        }
        return server;
    }

    private void open() throws IOException {
        InetAddress loopback = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        http = HttpServer.create(new InetSocketAddress(loopback, Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT)), 0);
        http.setExecutor(executor);
        logged(http.createContext("/feeds", new Feeds(store)));
        logged(http.createContext("/twitter", new Twitter(store)));
        logged(http.createContext("/tm", new TicketApi(store)));
        http.start();

        String keystore = System.getProperty(KEYSTORE_PROPERTY);
        // Unless the standin.keystore property names a keystore, no HTTPS listener is started at
        // all, so requests for the Facebook Graph API and experience API hosts get no answer here,
        // whereas the real services answer them over HTTPS.
        if (keystore != null && !keystore.isEmpty()) {
            https = HttpsServer.create(new InetSocketAddress(loopback, Integer.getInteger(HTTPS_PORT_PROPERTY, DEFAULT_HTTPS_PORT)), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore, System.getProperty(KEYSTORE_PASSWORD_PROPERTY, "standin"))));
            https.setExecutor(executor);
            final Map<String, HttpHandler> hosts = new HashMap<>();
            hosts.put("graph.facebook.com", new FacebookGraph(store));
            ExperienceApi experience = new ExperienceApi(store);
            hosts.put("toad.expapp.com", experience);
            hosts.put("non-prod-toad.expapp.com", experience);
            logged(https.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    // Requests are routed by host name alone, and every path under a host goes to
                    // that host's handler; a host other than the three mapped gets this server's
                    // own JSON 404, which no real service would send for it.
                    HttpHandler handler = hosts.get(Http.host(exchange));
                    if (handler == null) {
                        Http.sendJson(exchange, 404, Http.error("No stand-in for host " + Http.host(exchange)));
                    } else {
                        handler.handle(exchange);
                    }
                }
            }));
            https.start();
        }
    }

    private static SSLContext sslContext(String keystore, String password) throws IOException {
        try (InputStream in = new FileInputStream(keystore)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password.toCharArray());
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException("Can't use keystore " + keystore, e);
        }
    }

    private void logged(HttpContext context) {
        context.getFilters().add(new Filter() {
            @Override
            public void doFilter(HttpExchange exchange, Chain chain) throws IOException {
                String query = exchange.getRequestURI().getRawQuery();
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath() + (query == null ? "" : "?" + query));
                chain.doFilter(exchange);
            }

            @Override
            public String description() {
                return "request log";
            }
        });
    }

    public Store store() {
        return store;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public int httpsPort() {
        return https == null ? -1 : https.getAddress().getPort();
    }

    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (https != null) {
            https.stop(0);
        }
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = start(new File(args.length > 0 ? args[0] : "stubs/server/data"));
        System.out.println("Stand-in server on http://127.0.0.1:" + server.port()
                + (server.https == null ? "" : " and https port " + server.httpsPort()));
        new CountDownLatch(1).await();
    }
}
