/*
 * Stand-in for the guide service behind https://guide.example/appService/AppService/ and
 * https://service.example/appService/AppService/, which can't be had here. The app reaches it
 * through the proxy setting (-Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=PORT): PORT takes each
 * CONNECT and tunnels it to this service's HTTPS server, whose key and certificate (for both host
 * names) keytool makes in target/guide-service.p12 at the first start; the app trusts it with
 * -Djavax.net.ssl.trustStore=target/guide-service.p12 -Djavax.net.ssl.trustStorePassword=changeit.
 * State is kept in memory. It also stands in for the SMS gateway: each code it sends is printed on
 * its output. Start it from the project's root: java stubs/GuideService.java PORT
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GuideService {
    private static final String BASE = "https://guide.example/appService/AppService/";
    private static final File KEYSTORE = new File("target", "guide-service.p12");
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, String> passwords = new HashMap<>();
    private static final Map<String, String> tgts = new HashMap<>();
    private static final Map<String, Integer> userIds = new HashMap<>();
    private static final List<String[]> lookups = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", GuideService::handle);
        server.start();
        ServerSocket proxy = new ServerSocket(port, 50, server.getAddress().getAddress());
        System.out.println("guide service stand-in on 127.0.0.1:" + port);
        while (true) {
            Socket client = proxy.accept();
            new Thread(() -> tunnel(client, server.getAddress())).start();
        }
    }

    private static SSLContext sslContext() throws Exception {
        if (!KEYSTORE.exists()) {
            KEYSTORE.getParentFile().mkdirs();
            new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
                    "-keystore", KEYSTORE.getPath(), "-storetype", "PKCS12", "-storepass", new String(PASSWORD),
                    "-alias", "guide", "-keyalg", "RSA", "-dname", "CN=guide.example",
                    "-ext", "SAN=dns:guide.example,dns:service.example").inheritIO().start().waitFor();
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /** Reads the proxy request's head; a CONNECT is joined to the HTTPS server, byte for byte. */
    private static void tunnel(Socket client, InetSocketAddress target) {
        try (Socket c = client; Socket server = new Socket(target.getAddress(), target.getPort())) {
            StringBuilder head = new StringBuilder();
            for (int b; !head.toString().endsWith("\r\n\r\n"); head.append((char) b)) {
                if ((b = c.getInputStream().read()) < 0) {
                    return;
                }
            }
            if (!head.toString().startsWith("CONNECT ")) {
                c.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread back = new Thread(() -> copy(server, c));
            back.start();
            copy(c, server);
            back.join();
        } catch (IOException | InterruptedException e) {
            System.out.println("tunnel: " + e);
        }
    }

    private static void copy(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // the other side closed
        }
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        if (name.endsWith(".png")) {
            send(exchange, "image/png", Files.readAllBytes(Paths.get("stubs", "placeholder.png")));
        } else if (name.equals("answer")) {
            String dxh = params.getOrDefault("questId", "");
            lookups.add(new String[] {new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), dxh,
                    BASE + "preview.png", UUID.randomUUID().toString()});
            send(exchange, "text/html; charset=utf-8", ("<html><body><h1>导学号 " + escape(dxh)
                    + " 的答案</h1></body></html>").getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, "application/json; charset=utf-8", answer(name, params).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String answer(String name, Map<String, String> p) {
        String mobile = p.getOrDefault("mobile", "");
        switch (name) {
            case "sendSMS":
                if (mobile.isEmpty()) {
                    return errno("1332", "手机号不能为空");
                }
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                codes.put(mobile, code);
                System.out.println("SMS to " + mobile + ": " + code);
                return errno("1331", "验证码已发送");
            case "updatePasswdByMobile":
                if (mobile.isEmpty() || !p.getOrDefault("vcode", "").equals(codes.get(mobile))) {
                    return errno("1102", "验证码错误");
                }
                codes.remove(mobile);
                passwords.put(mobile, p.get("passwdNew"));
                return errno("1101", "密码修改成功");
            case "login":
                if (mobile.isEmpty() || !p.getOrDefault("passwd", "").equals(passwords.get(mobile))) {
                    return errno("1002", "手机号或密码错误");
                }
                String tgt = "TGT-" + UUID.randomUUID();
                tgts.put(tgt, mobile);
                return "{\"errno\":\"1001\",\"errmsg\":\"登录成功\",\"userId\":"
                        + userIds.computeIfAbsent(mobile, m -> 100001 + userIds.size()) + ",\"tgt\":\"" + tgt + "\",\"uname\":\"" + escape(mobile)
                        + "\",\"nickname\":\"用户" + escape(mobile.substring(Math.max(0, mobile.length() - 4)))
                        + "\",\"imgurl\":\"" + BASE + "avatar.png\"}";
            case "logoutByTgt":
                return tgts.remove(p.getOrDefault("tgt", "")) != null ? errno("1601", "退出成功") : errno("1602", "登录已失效");
            case "checkHistory":
                return history(p);
            default:
                return errno("1404", "未知接口 " + escape(name));
        }
    }

    private static String history(Map<String, String> p) {
        int page = Integer.parseInt(p.getOrDefault("page", "1"));
        int rows = Math.max(1, Integer.parseInt(p.getOrDefault("rows", "10")));
        int maxPage = (lookups.size() + rows - 1) / rows;
        if (page < 1 || page > maxPage) {
            return "{\"success\":false,\"maxPage\":" + maxPage + ",\"rows\":[],\"message\":\"没有更多历史记录\"}";
        }
        StringBuilder json = new StringBuilder();
        for (int i = lookups.size() - 1 - (page - 1) * rows; i >= 0 && i > lookups.size() - 1 - page * rows; i--) {
            String[] l = lookups.get(i);
            json.append(json.length() == 0 ? "" : ",").append("{\"userId\":").append(Integer.parseInt(p.getOrDefault("userId", "0")))
                    .append(",\"checkTime\":\"").append(l[0]).append("\",\"dxh\":\"").append(escape(l[1]))
                    .append("\",\"previewImgPath\":\"").append(l[2]).append("\",\"sid\":\"").append(l[3]).append("\"}");
        }
        return "{\"success\":true,\"maxPage\":" + maxPage + ",\"rows\":[" + json + "],\"message\":\"\"}";
    }

    private static String errno(String errno, String errmsg) {
        return "{\"errno\":\"" + errno + "\",\"errmsg\":\"" + errmsg + "\"}";
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("<", "&lt;");
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        System.out.flush();
    }
}
