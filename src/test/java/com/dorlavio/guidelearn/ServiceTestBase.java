/*
 * Gives each test a fresh MockWebServer that the system HTTPS proxy properties point at, so the
 * app's HTTPS requests arrive as CONNECT tunnels, which are answered and then switched to TLS.
 * Routes are tried in insertion order, and the first whose key occurs in the request line plus
 * body wins; unmatched requests get 404. Subclasses register routes with answer before starting
 * activities, read requests back with takeRequest and wait for results with await.
 */
package com.dorlavio.guidelearn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/**
 * Answers the guide service's requests from MockWebServer over HTTPS, reached through the proxy
 * setting's CONNECT with a certificate that the JVM's trust store holds: each route is a text that
 * the request line and body must hold.
 */
public abstract class ServiceTestBase {
    /**
     * Generated by keytool on first use and reused by later runs; the same file serves as both key
     * store and trust store.
     */
    private static final File KEYSTORE = new File("target", "test-service.p12");
    protected final MockWebServer server = new MockWebServer();
    protected final Map<String, MockResponse> routes = new LinkedHashMap<>();

    static {
        // Runs keytool from the running JDK, naming the test hosts as subject alternative names;
        // waitFor blocks until keytool exits.
        try {
            if (!KEYSTORE.exists()) {
                new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
                        "-keystore", KEYSTORE.getPath(), "-storetype", "PKCS12", "-storepass", "changeit", "-alias", "guide",
                        "-keyalg", "RSA", "-dname", "CN=guide.example", "-ext", "SAN=dns:guide.example,dns:service.example")
                        .inheritIO().start().waitFor();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Set in the static initializer so the trust store is in place before the default SSL
        // context is first created.
        System.setProperty("javax.net.ssl.trustStore", KEYSTORE.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
    }

    @Before
    public void startServer() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // The key managers present the generated key pair; null trust managers and random source
        // select the defaults.
        context.init(keys.getKeyManagers(), null, null);
        // Passing true makes the server expect proxy tunnels: it answers in plain HTTP first and
        // switches to TLS when a response's socket policy says so.
        server.useHttps(context.getSocketFactory(), true);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse peek() {
                // UPGRADE_TO_SSL_AT_END switches the connection to TLS once the CONNECT reply has
                // been sent.
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }

            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("CONNECT".equals(request.getMethod())) {
                    return peek();
                }
                // The body is cloned so reading it here leaves it intact for takeRequest. Keys are
                // matched against text such as "POST /login HTTP/1.1 mobile=...", so a route can
                // key on a path or on a form field.
                String text = request.getRequestLine() + " " + request.getBody().clone().readUtf8();
                for (Map.Entry<String, MockResponse> route : routes.entrySet()) {
                    if (text.contains(route.getKey())) {
                        return route.getValue();
                    }
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // System-wide proxy settings send the app's HTTPS traffic to this server until stopServer
        // clears them.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void stopServer() throws Exception {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        server.shutdown();
    }

    /** The next request that the app made through the tunnel. */
    protected RecordedRequest takeRequest() throws InterruptedException {
        // Skips each tunnel's CONNECT request by recursing; blocks until a request arrives.
        RecordedRequest request = server.takeRequest();
        return "CONNECT".equals(request.getMethod()) ? takeRequest() : request;
    }

    protected void answer(String route, String json) {
        // Putting an existing route again replaces its response but keeps its place in the
        // matching order.
        routes.put(route, new MockResponse().setBody(json));
    }

    public static void await(Callable<Boolean> done) throws Exception {
        // Checks the condition, then idles the main looper so callbacks posted from background
        // threads run, sleeping 20 ms per round; after 30 seconds the test fails.
        long end = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }
}
