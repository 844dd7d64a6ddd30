package simhome;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * STAND-IN for the vendor cloud's home query (https://&lt;doname&gt;/cgi-bin/homequery), which the
 * app's widget, shortcut and notification scenes call; not a rebuild of it. A small HTTPS server on
 * this machine's loopback only, answering from the simulated home of {@link ShadowLnkgInfo}:
 * mode=querylinkage lists the family's scenes, mode=execlinkage runs one of its rules; and the
 * account's password reset (/cgi-bin/linkuser, {@link ShadowCmntyUserInfo#resetPassword}). Its
 * certificate is stubs/simhome/simhome.p12 (self-signed for 127.0.0.1, password "simhome"), which
 * the test JVM trusts through javax.net.ssl.trustStore. Replies: result 0 done, 1 wrong key (the
 * app asks for the widget info again), 2 no such family or rule for the user.
 */
final class SimHomeQuery {
    private static final String KEY_STORE = "stubs/simhome/simhome.p12";
    private static final char[] PASSWORD = "simhome".toCharArray();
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
                sServer.start();
            } catch (IOException | GeneralSecurityException e) {
                throw new IllegalStateException("home query server not started", e);
            }
        }
        return "127.0.0.1:" + sServer.getAddress().getPort();
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        JSONObject reply = exchange.getRequestURI().getPath().endsWith("/linkuser")
                ? ShadowCmntyUserInfo.resetPassword(params) : reply(params);
        byte[] body = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JSONObject reply(Map<String, String> params) {
        JSONObject reply = new JSONObject();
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
}
