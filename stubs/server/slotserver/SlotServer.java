/*
 * Stand-in for the slot server (a game's server, not rebuilt here): an HTTP server on loopback with
 * the two routes that SlotMgr and SlotPayHelper call. It is used by the tests and the example and
 * is not shipped in the library.
 */
package slotserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicLong;

public class SlotServer {

    /** The port that the example's settings name. */
    public static final int PORT = 18765;

    private final AtomicLong orders = new AtomicLong();
    private HttpServer server;

    public SlotServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/slot/order", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JSONObject request = read(exchange);
                int price = request.getIntValue("price");
                JSONObject answer = new JSONObject();
                if (price <= 0) {
                    answer.put("code", 1);
                    answer.put("msg", "price must be positive");
                } else {
                    answer.put("code", 0);
                    answer.put("orderNum", "SO" + System.currentTimeMillis() + "-" + orders.incrementAndGet());
                    answer.put("price", price);
                }
                write(exchange, answer);
            }
        });
        server.createContext("/slot/login", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String sid = read(exchange).getString("sid");
                JSONObject answer = new JSONObject();
                if (sid == null || sid.isEmpty()) {
                    answer.put("code", 1);
                    answer.put("msg", "sid is empty");
                } else {
                    answer.put("code", 0);
                    answer.put("userId", "user_" + sid);
                }
                write(exchange, answer);
            }
        });
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private static JSONObject read(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, len);
        }
        JSONObject request = JSONObject.parseObject(bytes.toString("UTF-8"));
        return request == null ? new JSONObject() : request;
    }

    private static void write(HttpExchange exchange, JSONObject answer) throws IOException {
        byte[] body = answer.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
