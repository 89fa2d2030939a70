/*
 * Stand-in for the payment gateway (a billing service, not rebuilt): on loopback, POST create-order makes a new
 * unpaid order and answers with the address of its page, which shows the amount and that it is unpaid.
 * Nothing here takes a payment or marks an order paid.
 */
package stubs;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Gateway {
    final Map<String, BigDecimal> unpaid = new HashMap<>();
    final HttpServer server;

    public Gateway() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/create-order", this::createOrder);
        server.createContext("/pay/", this::page);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    void createOrder(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        JsonObject answer = new JsonObject();
        BigDecimal amount;
        try {
            amount = new BigDecimal(form.get("amount"));
        } catch (RuntimeException e) {
            amount = BigDecimal.ZERO;
        }
        if (!"POST".equals(exchange.getRequestMethod()) || amount.signum() <= 0) {
            answer.addProperty("status", false);
            answer.addProperty("message", "A valid amount is required");
        } else {
            String orderId;
            synchronized (unpaid) {
                orderId = "ORD" + (unpaid.size() + 1) + "-" + form.get("order_id");
                unpaid.put(orderId, amount);
            }
            JsonObject result = new JsonObject();
            result.addProperty("orderId", orderId);
            result.addProperty("payment_url", url() + "/pay/" + orderId);
            answer.addProperty("status", true);
            answer.add("result", result);
        }
        send(exchange, 200, "application/json", answer.toString());
    }

    void page(HttpExchange exchange) throws IOException {
        String orderId = exchange.getRequestURI().getPath().substring("/pay/".length());
        BigDecimal amount;
        synchronized (unpaid) {
            amount = unpaid.get(orderId);
        }
        if (amount == null) send(exchange, 404, "text/plain", "No such order");
        else send(exchange, 200, "text/html", "<html><body><h1>Order " + orderId + "</h1><p>Amount: &#8377;" + amount
                + "</p><p>Status: unpaid</p></body></html>");
    }

    static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
