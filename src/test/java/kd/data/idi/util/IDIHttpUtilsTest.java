/*
 * Runs IDIHttpUtils against a local echo server whose reply status is taken from the request path
 * and whose body repeats the request's media type and body. An HTTPS echo server is built inside
 * one test from a freshly generated self-signed certificate, and the proxy lookup is checked
 * against an er_stdconfig row and then system properties.
 */
package kd.data.idi.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class IDIHttpUtilsTest {

    /** 以路径为状态码，回传请求的内容类型和正文 */
    private static final HttpHandler ECHO = exchange -> {
        // Splitting at ";" keeps only the media type, so a charset suffix does not change the
        // echoed text.
        String type = exchange.getRequestHeaders().getFirst("Content-Type").split(";")[0];
        // The body always holds at least the colon, so its length is never 0, which
        // sendResponseHeaders would treat as a chunked reply.
        byte[] body = (type + ":" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(Integer.parseInt(exchange.getRequestURI().getPath().substring(1)), body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    };

    private static HttpServer server;
    private static String base;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system pick a free port; base ends in "/", so base + "403" requests path
        // "/403" and gets status 403.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ECHO);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    @Test
    void jsonPostKeepsBodyOnlyWhenStatusPassesRule() {
        assertEquals("application/json:{\"a\":1}", IDIHttpUtils.sendHttpRequestByPost(base + "200", "{\"a\":1}", 2000, 2000));
        // For 403 the plain POST expects null, while the V1 variant still returns the echoed body.
        assertNull(IDIHttpUtils.sendHttpRequestByPost(base + "403", "{}", 2000, 2000));
        assertEquals("application/json:{}", IDIHttpUtils.sendHttpRequestByPostV1(base + "403", "{}", 2000, 2000));
    }

    @Test
    void formPostOverHttp() {
        assertEquals("application/x-www-form-urlencoded:a=1&b=2", IDIHttpUtils.sendHttpsRequest(base + "200", "a=1&b=2", 2000, 2000));
        // A 500 reply gives an empty string here, not null as sendHttpRequestByPost gave for 403;
        // the line above shows this method also accepts a plain http URL and sends the body
        // form-encoded.
        assertEquals("", IDIHttpUtils.sendHttpsRequest(base + "500", "a=1", 2000, 2000));
    }

    @Test
    void formPostOverHttps() throws Exception {
        String store = Files.createTempDirectory("idi-tls").resolve("localhost.p12").toString();
        // keytool writes a one-day RSA key pair and self-signed certificate for localhost, with a
        // SAN for hostname checks, into a PKCS12 file; exit code 0 is asserted before the file is
        // used.
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost",
                "-validity", "1", "-storetype", "PKCS12", "-keystore", store, "-storepass", "changeit").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        // The same file becomes the client's trust store so the self-signed certificate is
        // accepted; the default SSL context reads these properties once when first created, so
        // they take effect only if nothing in the JVM built it earlier.
        System.setProperty("javax.net.ssl.trustStore", store);
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(KeyStore.getInstance(new File(store), "changeit".toCharArray()), "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", ECHO);
        https.start();
        try {
            String url = "https://localhost:" + https.getAddress().getPort() + "/200";
            assertEquals("application/x-www-form-urlencoded:a=1&b=2", IDIHttpUtils.sendHttpsRequest(url, "a=1&b=2", 2000, 2000));
        } finally {
            https.stop(0);
        }
    }

    @Test
    void proxyFromConfigRowElseSystemProperties() {
        DynamicObject config = BusinessDataServiceHelper.newDynamicObject("er_stdconfig");
        config.set("key", "httpProxy");
        config.set("value", "proxy.local:3128");
        SaveServiceHelper.save(new DynamicObject[]{config});
        // "host:port" splits at the colon into two strings; a value without a colon is expected to
        // throw KDBizException, and an empty value falls back to the https.proxyHost and
        // https.proxyPort properties.
        assertArrayEquals(new String[]{"proxy.local", "3128"}, IDIHttpUtils.queryProxyHost());

        config.set("value", "proxy.local");
        // save set the id on config itself, so update stores under that same id and replaces the
        // row instead of adding a second one.
        SaveServiceHelper.update(config);
        assertThrows(KDBizException.class, IDIHttpUtils::queryProxyHost);

        config.set("value", "");
        SaveServiceHelper.update(config);
        System.setProperty("https.proxyHost", "sys.local");
        System.setProperty("https.proxyPort", "8080");
        try {
            assertArrayEquals(new String[]{"sys.local", "8080"}, IDIHttpUtils.queryProxyHost());
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }
}
