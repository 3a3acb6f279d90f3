/*
 * Stand-in for the app's PHP backend (stubs/, see README): a small HTTP server on this machine that
 * answers the *.php endpoints the app posts to, from state held in memory and seeded from a JSON
 * file of drivers, retailers and bookings. Every reply is a JSON array whose element 0 holds "code".
 *
 * By hand: java -cp <gson jar> stubs/server/backend/BackendStub.java <seed.json> [port]
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackendStub {

    public final List<JsonObject> drivers = new ArrayList<>();
    public final List<JsonObject> retailers = new ArrayList<>();
    public final List<JsonObject> bookings = new ArrayList<>();
    private final HttpServer server;

    public BackendStub(int port, Path seed) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject();
        load(drivers, data.getAsJsonArray("drivers"));
        load(retailers, data.getAsJsonArray("retailers"));
        load(bookings, data.getAsJsonArray("bookings"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
        new BackendStub(port, Paths.get(args[0]));
        System.out.println("Backend stand-in listening on http://localhost:" + port + "/");
    }

    public void stop() {
        server.stop(0);
    }

    private static void load(List<JsonObject> list, JsonArray array) {
        for (JsonElement element : array) {
            list.add(element.getAsJsonObject());
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonArray reply;
        synchronized (this) {
            reply = answer(path.substring(path.lastIndexOf('/') + 1), form(body));
        }
        byte[] bytes = (reply == null ? "no such endpoint" : reply.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private JsonArray answer(String endpoint, Map<String, String> p) {
        switch (endpoint) {
            case "adddriver.php": return addDriver(p);
            case "logindriver.php": return loginDriver(p.get("mobile"), p.get("password"));
            case "editprofile.php": return editProfile(p);
            case "resetpassword.php": return resetPassword(p.get("id"), p.get("password"));
            case "bookinghistory.php": return bookingHistory(p.get("driverid"));
            case "bookingstatus.php": return bookingStatus(p.get("driverId"), p.get("userId"), p.get("otp"));
            case "updatelocation.php": return updateLocation(p);
            case "confirmbooking.php": return confirmBooking(p.get("driverid"), p.get("userid"));
            case "loginretailer.php": return loginRetailer(p.get("mobile"), p.get("password"));
            default: return null;
        }
    }

    /** A new driver waits for activation, so it has no password and cannot log in yet. */
    private JsonArray addDriver(Map<String, String> p) {
        String mobile = p.getOrDefault("mobile", ""), email = p.getOrDefault("email", "");
        if (mobile.isEmpty()) {
            return reply("failed");
        } else if (find(drivers, "mobile", mobile) != null) {
            return reply("mobile_exists", "message", "This mobile number is already registered");
        } else if (!email.isEmpty() && find(drivers, "email", email) != null) {
            return reply("email_exists", "message", "This email address is already registered");
        }
        JsonObject driver = new JsonObject();
        driver.addProperty("id", nextId(drivers));
        driver.addProperty("name", p.get("name"));
        driver.addProperty("mobile", mobile);
        driver.addProperty("email", email);
        driver.addProperty("city", p.get("city"));
        driver.addProperty("address", p.get("address"));
        driver.addProperty("aadhar", p.get("aadhar"));
        driver.addProperty("drivinglicense", p.get("dlNo"));
        driver.addProperty("vehicletype", p.get("vehicleType"));
        driver.addProperty("vehicleno", p.get("vehicleNo"));
        driver.addProperty("retailer_id", p.get("retailer_id"));
        driver.addProperty("password", "");
        driver.addProperty("status", "pending");
        drivers.add(driver);
        return reply("success");
    }

    private JsonArray loginDriver(String mobile, String password) {
        JsonObject driver = find(drivers, "mobile", mobile);
        if (driver == null || password == null || password.isEmpty() || !password.equals(text(driver, "password"))) {
            return reply("invalid_login");
        } else if (!text(driver, "status").equals("active")) {
            return reply("account_" + text(driver, "status"));
        }
        return reply("success", "ID", text(driver, "id"), "NAME", text(driver, "name"), "MOBILE", text(driver, "mobile"),
                "EMAIL", text(driver, "email"), "VEHICLETYPE", text(driver, "vehicletype"),
                "VEHICLENO", text(driver, "vehicleno"), "DRIVINGLICENSE", text(driver, "drivinglicense"));
    }

    /** Refuses an email or mobile that another driver has. */
    private JsonArray editProfile(Map<String, String> p) {
        JsonObject driver = find(drivers, "id", p.get("id"));
        if (driver == null) {
            return reply("failed");
        }
        JsonObject emailOwner = find(drivers, "email", p.get("email"));
        JsonObject mobileOwner = find(drivers, "mobile", p.get("mobile"));
        if (emailOwner != null && emailOwner != driver) {
            return reply("email_exists", "message", "This email address is already registered");
        } else if (mobileOwner != null && mobileOwner != driver) {
            return reply("mobile_exists", "message", "This mobile number is already registered");
        }
        driver.addProperty("name", p.get("name"));
        driver.addProperty("email", p.get("email"));
        driver.addProperty("mobile", p.get("mobile"));
        return reply("success", "NAME", text(driver, "name"), "MOBILE", text(driver, "mobile"), "EMAIL", text(driver, "email"));
    }

    private JsonArray resetPassword(String id, String password) {
        JsonObject driver = find(drivers, "id", id);
        if (driver == null || password == null || password.isEmpty()) {
            return reply("failed");
        }
        driver.addProperty("password", password);
        return reply("success");
    }

    /** Element 0 holds the code, the driver's bookings follow. */
    private JsonArray bookingHistory(String driverId) {
        JsonArray reply = reply("success");
        for (JsonObject booking : bookings) {
            if (driverId != null && driverId.equals(text(booking, "driverid"))) {
                reply.add(booking.deepCopy());
            }
        }
        return reply.size() > 1 ? reply : reply("empty_list");
    }

    private JsonArray bookingStatus(String driverId, String userId, String otp) {
        for (JsonObject booking : bookings) {
            if (text(booking, "driverid").equals(driverId) && text(booking, "userid").equals(userId) && text(booking, "otp").equals(otp)) {
                return reply("success", "booking_id", text(booking, "booking_id"), "booking_status", text(booking, "booking_status"));
            }
        }
        return reply("not_found");
    }

    private JsonArray updateLocation(Map<String, String> p) {
        JsonObject driver = find(drivers, "id", p.get("id"));
        if (driver == null) {
            return reply("failed");
        } else if (text(driver, "status").equals("suspended")) {
            return reply("account_suspended");
        }
        driver.addProperty("latitude", p.get("latitude"));
        driver.addProperty("longitude", p.get("longitude"));
        return reply("success");
    }

    /** Gives the user's open booking (no driver yet, not cancelled) to an active driver, once. */
    private JsonArray confirmBooking(String driverId, String userId) {
        JsonObject driver = find(drivers, "id", driverId);
        if (driver == null || !text(driver, "status").equals("active")) {
            return reply("failed");
        }
        for (JsonObject booking : bookings) {
            if (text(booking, "userid").equals(userId) && text(booking, "driverid").isEmpty() && !text(booking, "booking_status").equals("0")) {
                booking.addProperty("driverid", driverId);
                return reply("success", "booking_id", text(booking, "booking_id"));
            }
        }
        return reply("already_booked");
    }

    private JsonArray loginRetailer(String mobile, String password) {
        JsonObject retailer = find(retailers, "mobile", mobile);
        if (retailer == null || password == null || !password.equals(text(retailer, "password"))) {
            return reply("invalid_login");
        }
        return reply("success", "ID", text(retailer, "id"), "NAME", text(retailer, "name"),
                "MOBILE", text(retailer, "mobile"), "EMAIL", text(retailer, "email"));
    }

    private static JsonArray reply(String code, String... fields) {
        JsonObject head = new JsonObject();
        head.addProperty("code", code);
        for (int i = 0; i + 1 < fields.length; i += 2) {
            head.addProperty(fields[i], fields[i + 1]);
        }
        JsonArray reply = new JsonArray();
        reply.add(head);
        return reply;
    }

    private static JsonObject find(List<JsonObject> list, String key, String value) {
        for (JsonObject item : list) {
            if (value != null && !value.isEmpty() && value.equals(text(item, key))) {
                return item;
            }
        }
        return null;
    }

    private static String text(JsonObject item, String key) {
        JsonElement value = item.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String nextId(List<JsonObject> list) {
        int max = 0;
        for (JsonObject item : list) {
            max = Math.max(max, Integer.parseInt(text(item, "id")));
        }
        return String.valueOf(max + 1);
    }
}
