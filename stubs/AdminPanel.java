/*
 * Stand-in for the game's admin panel, the server at AppConstent.baseUrl (not part of this project): APPApi's five
 * POST calls on loopback, with JSON bodies. Its state is read at start from stubs/panel.json and changed by the calls.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class AdminPanel {
    final JsonObject data;
    final HttpServer server;

    public AdminPanel(Path dataFile) throws IOException {
        data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/adminpanel/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/adminpanel/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized JsonObject user(String userId) {
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("user_id").getAsString().equals(userId)) return user.getAsJsonObject();
        }
        return null;
    }

    void handle(HttpExchange exchange) throws IOException {
        JsonObject answer;
        try (InputStreamReader body = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            answer = answer(exchange.getRequestURI().getPath().substring("/adminpanel/".length()),
                    JsonParser.parseReader(body).getAsJsonObject());
        } catch (RuntimeException e) {
            answer = null;
        }
        if (answer == null) Gateway.send(exchange, 404, "text/plain", "Not Found");
        else Gateway.send(exchange, 200, "application/json", answer.toString());
    }

    synchronized JsonObject answer(String call, JsonObject request) {
        if (!call.matches("apigetprofile|apigetcontactdetails|apiadminbankdetails|apilastfundrequestdetail|apiaddmoneyviaupi")) {
            return null;
        }
        if (!data.get("app_key").equals(request.get("app_key"))) return refuse("Invalid app key");
        JsonObject user = request.has("user_id") ? user(request.get("user_id").getAsString()) : null;
        boolean forUser = !call.equals("apiadminbankdetails") && !call.equals("apigetcontactdetails");
        if (user == null && (forUser || request.has("user_id"))) return refuse("User not found");
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "true");
        switch (call) {
            case "apigetprofile":
                answer.add("profile", list(user));
                return answer;
            case "apigetcontactdetails":
                answer.add("whatsapp_no", data.get("whatsapp_no"));
                answer.add("mobile_1", data.get("mobile_1"));
                return answer;
            case "apiadminbankdetails":
                answer.add("bank_details", list(data.getAsJsonObject("bank_details")));
                return answer;
            case "apilastfundrequestdetail":
                JsonObject last = null;
                for (JsonElement fundRequest : data.getAsJsonArray("fund_requests")) {
                    if (fundRequest.getAsJsonObject().get("user_id").equals(user.get("user_id"))) last = fundRequest.getAsJsonObject();
                }
                if (last == null) answer = refuse("No fund request yet");
                else answer.add("last_req_detail", list(last));
                answer.add("min_amt", data.get("min_amt"));
                answer.add("max_amt", data.get("max_amt"));
                return answer;
            default: // apiaddmoneyviaupi
                BigDecimal amount;
                try {
                    amount = new BigDecimal(request.get("amount").getAsString());
                } catch (RuntimeException e) {
                    return refuse("Invalid amount");
                }
                if (amount.signum() <= 0) return refuse("Invalid amount");
                user.addProperty("wallet_balance", user.get("wallet_balance").getAsBigDecimal().add(amount));
                answer.addProperty("msg", "Wallet credited");
                return answer;
        }
    }

    static JsonArray list(JsonObject item) {
        JsonArray list = new JsonArray();
        list.add(item);
        return list;
    }

    static JsonObject refuse(String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "false");
        answer.addProperty("msg", msg);
        return answer;
    }
}
