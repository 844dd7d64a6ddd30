package simhome;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galmevo.aprivate.utils.UrlPwdMD5;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.StandardProtocolFamily;
import java.net.StandardSocketOptions;
import java.net.UnknownHostException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * STAND-IN for the vendor cloud's home query (https://&lt;doname&gt;/cgi-bin/homequery), which the
 * app's widget, shortcut and notification scenes call; not a rebuild of it. A small HTTPS server on
 * this machine's loopback only, answering from the simulated home of {@link ShadowLnkgInfo}:
 * mode=querylinkage lists the family's scenes, mode=execlinkage runs one of its rules,
 * mode=hometype lists the family types of P2's home (p2.home_types); and the account's password
 * reset (/cgi-bin/linkuser, {@link ShadowCmntyUserInfo#resetPassword}). Its certificate is
 * stubs/simhome/simhome.p12 (self-signed for 127.0.0.1 and the vendor hosts below, password
 * "simhome"), which the test JVM trusts through javax.net.ssl.trustStore. Replies: result
 * 0 done, 1 wrong key (the app asks for the widget info again), 2 no such family or rule for the
 * user.
 * <p>
 * The vendor's other services that the app names by host: the data store that keeps uploaded
 * files (feedback, network reports), the rank pages' share elements, P2's advert service (see
 * {@link #advert}), all reached through a tunnelling proxy on this machine that the JVM's
 * https.proxyHost/https.proxyPort point at (the certificate names their hosts); and the ICE
 * servers' echo of the network detection's UDP pings, on the loopback addresses that the hosts
 * file of the tests (jdk.net.hosts.file) gives them.
 */
final class SimHomeQuery {
    private static final String KEY_STORE = "stubs/simhome/simhome.p12";
    private static final char[] PASSWORD = "simhome".toCharArray();
    /** The ICE servers whose echo the stand-in answers; the data store's files by path. */
    private static final String[] ICE_SERVERS = {"cn.server.example", "us.server.example"};
    private static final Map<String, byte[]> STORE = new ConcurrentHashMap<>();
    private static HttpsServer sServer;

    private SimHomeQuery() {
    }

    /** host:port of the server, started on first use. */
    static synchronized String address() {
        if (sServer == null) {
            try {
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(KEY_STORE)) {
                    keys.load(in, PASSWORD);
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keys, PASSWORD);
                SSLContext tls = SSLContext.getInstance("TLS");
                tls.init(kmf.getKeyManagers(), null, null);
                sServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                sServer.setHttpsConfigurator(new HttpsConfigurator(tls));
                sServer.createContext("/cgi-bin/homequery", SimHomeQuery::answer);
                sServer.createContext("/cgi-bin/linkuser", SimHomeQuery::answer);
                sServer.createContext("/cgi-bin/wu_report_srv/get_share_element", SimHomeQuery::answer);
                sServer.createContext("/InternalApi/WujiaApp/DataStore", SimHomeQuery::store);
                sServer.createContext("/lnkg/p2/", SimHomeQuery::p2Lnkg);
                sServer.createContext("/cgi-bin/i8_adinfo", SimHomeQuery::advert);
                sServer.createContext("/advert/", SimHomeQuery::advertPicture);
                sServer.createContext("/", SimHomeQuery::storedFile);
                sServer.start();
                startProxy(sServer.getAddress().getPort());
                startEcho();
            } catch (IOException | GeneralSecurityException e) {
                throw new IllegalStateException("home query server not started", e);
            }
        }
        return "127.0.0.1:" + sServer.getAddress().getPort();
    }

    /** The address of one of P2's linkage files (manifests, modules, icons) on this server. */
    static String p2LnkgUrl(String name) {
        return "https://" + address() + "/lnkg/p2/" + name;
    }

    /** P2's linkage files, as the stand-in's home holds them; 404 for any other. */
    private static void p2Lnkg(HttpExchange exchange) throws IOException {
        byte[] body = ShadowP2CLib.lnkgFile(exchange.getRequestURI().getPath().substring("/lnkg/p2/".length()));
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        String path = exchange.getRequestURI().getPath();
        send(exchange, path.endsWith("/linkuser") ? ShadowCmntyUserInfo.resetPassword(params)
                : path.endsWith("/get_share_element") ? shareElement(params)
                : "hometype".equals(params.get("mode")) ? ShadowP2CLib.p2Home().getJSONArray("home_types") : reply(params));
    }

    private static void send(HttpExchange exchange, JSON reply) throws IOException {
        byte[] body = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JSONObject reply(Map<String, String> params) {
        JSONObject reply = ShadowP2CLib.widgetReply(params);
        if (reply != null) {
            return reply;
        }
        reply = new JSONObject();
        JSONObject family = memberFamily(params.get("home_id"), params.get("user_id"));
        if (!ShadowLnkgInfo.lnkg().getJSONObject("widget").getString("key").equals(params.get("key"))) {
            reply.put("result", 1);
        } else if (family == null) {
            reply.put("result", 2);
        } else if ("execlinkage".equals(params.get("mode"))) {
            reply.put("result", ShadowLnkgInfo.exec(family, Integer.parseInt(params.get("rule_id"))) ? 0 : 2);
        } else {
            JSONArray linkage = new JSONArray();
            for (Object item : ShadowLnkgInfo.home(family.getIntValue("mId")).getJSONArray("scenes")) {
                JSONObject scene = (JSONObject) item;
                JSONObject entry = new JSONObject();
                entry.put("name", scene.getString("mName"));
                entry.put("rule_id", scene.getIntValue("mRuleId"));
                entry.put("index", scene.getIntValue("slot"));
                entry.put("ctime", scene.getIntValue("mTimestamp"));
                linkage.add(entry);
            }
            reply.put("result", 0);
            reply.put("linkage", linkage);
        }
        return reply;
    }

    /** The family with this id, if the user is one of its members. */
    private static JSONObject memberFamily(String homeId, String userId) {
        try {
            JSONObject family = ShadowLnkgInfo.familyById(Integer.parseInt(homeId));
            if (family != null) {
                for (Object member : family.getJSONArray("mMembers")) {
                    if (((JSONObject) member).getIntValue("mId") == Integer.parseInt(userId)) {
                        return family;
                    }
                }
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return null;
    }

    /**
     * The data store: action=post keeps the file posted (multipart, part "file") as
     * dir1/.../name; then, for any action, the file's address and time, or an error if it has none.
     * It serves the files it keeps at that address ({@link #storedFile}).
     */
    private static void store(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        StringBuilder path = new StringBuilder();
        for (int i = 1; i <= Integer.parseInt(params.getOrDefault("dircount", "0")); i++) {
            path.append(params.get("dir" + i)).append('/');
        }
        path.append(params.get("name"));
        byte[] file = "post".equals(params.get("action")) ? postedFile(exchange) : null;
        if (file != null) {
            STORE.put(path.toString(), file);
        }
        JSONObject reply = new JSONObject();
        if (STORE.containsKey(path.toString())) {
            reply.put("result", "true");
            reply.put("url", "https://" + exchange.getRequestHeaders().getFirst("Host") + "/" + path);
            reply.put("file_stamptime", System.currentTimeMillis() / 1000);
        } else {
            reply.put("result", "false");
            reply.put("error", "no such file");
        }
        send(exchange, reply);
    }

    /** A file that the data store keeps, at the address it hands out; 404 for any other. */
    private static void storedFile(HttpExchange exchange) throws IOException {
        byte[] body = STORE.get(exchange.getRequestURI().getPath().substring(1));
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    /** The content of the multipart body's file part, or null. */
    private static byte[] postedFile(HttpExchange exchange) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
            int head = part.indexOf("\r\n\r\n");
            if (head > 0 && part.substring(0, head).contains("filename=")) {
                return part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    /**
     * A rank page's share element (sn, time, and key: the MD5 the app makes of them): the
     * device's name as the title, its SN as the content, and its picture; result 1 for
     * a wrong key or an unknown device.
     */
    private static JSONObject shareElement(Map<String, String> params) {
        JSONObject reply = new JSONObject();
        String sn = params.get("sn");
        JSONObject dev = sn == null ? null : ShadowClib.findDev(sn.replaceFirst("^0+", ""));
        if (dev == null && sn != null && sn.matches("\\d{1,18}")) {
            dev = ShadowP2CLib.findDevBySn(Long.parseLong(sn));
        }
        if (dev == null || !UrlPwdMD5.encrypt_passwd(sn, params.get("time")).equals(params.get("key"))) {
            reply.put("result", 1);
        } else {
            reply.put("result", 0);
            reply.put("title", dev.getString("name"));
            reply.put("content", "SN " + sn);
            reply.put("picture", "https://www.cloud-service.example/share/" + sn + ".png");
        }
        return reply;
    }

    /**
     * STAND-IN for P2's advert service (i8_adinfo), which is not rebuilt: the p2 home's adverts
     * (p2.adverts: the reply's settings, and each advert's link), each with a placeholder picture
     * that this server serves, one solid colour at the size that was asked for.
     */
    private static void advert(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        JSONObject reply = JSON.parseObject(ShadowP2CLib.p2Home().getJSONObject("adverts").toJSONString());
        JSONArray ads = (JSONArray) reply.remove("ads");
        for (int i = 0; i < ads.size(); i++) {
            JSONObject ad = ads.getJSONObject(i);
            ad.put("ad_imgpath", "advert/" + i + ".png");
            ad.put("ad_linkurl", "https://" + exchange.getRequestHeaders().getFirst("Host") + "/advert/" + i + ".png?color="
                    + ad.getString("color") + "&width=" + params.get("width") + "&height=" + params.get("height"));
        }
        reply.remove("about");
        reply.put("result", 0);
        reply.put("language", params.get("language"));
        reply.put("count", ads.size());
        reply.put("ad_list", ads);
        send(exchange, reply);
    }

    /** An advert's placeholder picture: a PNG of one colour (RRGGBB), width by height. */
    private static void advertPicture(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        int width = Integer.parseInt(params.get("width"));
        int height = Integer.parseInt(params.get("height"));
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, Integer.parseInt(params.get("color"), 16));
        picture.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    /** The proxy that tunnels the app's HTTPS to the vendor's hosts (CONNECT) to this server. */
    private static void startProxy(int serverPort) throws IOException {
        ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (true) {
                Socket client = proxy.accept();
                daemon(() -> tunnel(client, serverPort));
            }
        });
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
    }

    private static void tunnel(Socket client, int serverPort) throws IOException {
        try (Socket app = client; Socket server = new Socket(InetAddress.getLoopbackAddress(), serverPort)) {
            InputStream in = app.getInputStream();
            // the CONNECT request, up to the empty line that ends it
            for (int ends = 0, b; ends < 4 && (b = in.read()) >= 0; ) {
                ends = b == '\r' || b == '\n' ? ends + 1 : 0;
            }
            app.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            daemon(() -> {
                in.transferTo(server.getOutputStream());
                server.shutdownOutput();
            });
            server.getInputStream().transferTo(app.getOutputStream());
        }
    }

    /**
     * The ICE servers' echo: each UDP ping to its ports (1000-1010, 52300-52310) comes back as
     * sent. Bound with SO_REUSEPORT, as each test JVM binds them; a port that can't be bound stays
     * silent.
     */
    private static void startEcho() throws IOException {
        Selector selector = Selector.open();
        for (String server : ICE_SERVERS) {
            InetAddress address;
            try {
                address = InetAddress.getByName(server);
            } catch (UnknownHostException e) {
                continue;
            }
            for (int offset = 0; offset <= 10; offset++) {
                for (int base : new int[] {1000, 52300}) {
                    try {
                        DatagramChannel channel = DatagramChannel.open(StandardProtocolFamily.INET);
                        channel.setOption(StandardSocketOptions.SO_REUSEPORT, true);
                        channel.bind(new InetSocketAddress(address, base + offset)).configureBlocking(false);
                        channel.register(selector, SelectionKey.OP_READ);
                    } catch (IOException e) {
                        // taken by another program, or a privileged port: unanswered
                    }
                }
            }
        }
        daemon(() -> {
            ByteBuffer buffer = ByteBuffer.allocate(1024);
            while (true) {
                selector.select();
                for (SelectionKey key : selector.selectedKeys()) {
                    DatagramChannel channel = (DatagramChannel) key.channel();
                    buffer.clear();
                    SocketAddress sender = channel.receive(buffer);
                    if (sender != null) {
                        channel.send(buffer.flip(), sender);
                    }
                }
                selector.selectedKeys().clear();
            }
        });
    }

    private interface Task {
        void run() throws IOException;
    }

    private static void daemon(Task task) {
        Thread thread = new Thread(() -> {
            try {
                task.run();
            } catch (IOException e) {
                // the connection or the socket ended
            }
        });
        thread.setDaemon(true);
        thread.start();
    }
}
