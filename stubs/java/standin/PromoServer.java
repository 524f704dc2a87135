/*
 * Stand-in for the game's promo-code server (not rebuilt), on loopback: POST /promo takes the form
 * promo_code, email, app_id (and purchaseId) and checks the code against promo_codes.txt; it
 * remembers who used which code while it runs. GET /avatar/<name> serves the avatar image that
 * the Weibo stand-in's users point at.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

/**
 * Starts serving on loopback as soon as it is constructed, until stop is called. A POST to /promo
 * is answered with rs 1 the first time a listed code comes with a given email. A repeat of that
 * pair gets errorCode 3, and anything else gets errorCode 1, all with status 200.
 */
public class PromoServer {
    private final HttpServer server;
    private final Set<String> codes = new HashSet<String>();
    private final Set<String> used = Collections.synchronizedSet(new HashSet<String>());

    public PromoServer(int port) throws IOException {
        Scanner in = new Scanner(read("/promo_codes.txt"), "UTF-8");
        while (in.hasNext()) {
            codes.add(in.next());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/promo", this::promo);
        server.createContext("/avatar/", this::avatar);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void promo(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(readAll(ex.getRequestBody()), "UTF-8").split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        String code = form.get("promo_code");
        String answer;
        if (!"POST".equals(ex.getRequestMethod()) || code == null || !codes.contains(code)) {
            answer = "{\"rs\":0,\"errorCode\":1}";
        } else if (!used.add(code + " " + form.get("email"))) {
            answer = "{\"rs\":0,\"errorCode\":3}";
        } else {
            answer = "{\"rs\":1}";
        }
        send(ex, 200, "application/json", answer.getBytes("UTF-8"));
    }

    private void avatar(HttpExchange ex) throws IOException {
        send(ex, 200, "image/png", readAll(read("/avatar.png")));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static InputStream read(String resource) {
        return PromoServer.class.getResourceAsStream(resource);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
