/*
 * Stand-in for the driver backend, which can't be had here: a small working server on 127.0.0.1
 * that keeps drivers, riders, OTPs, documents, trips, transactions, withdrawals, dues and alerts in
 * memory and computes every reply from the requests it has had. OTPs go to an SMS stand-in that
 * prints them (and lastOtp lets a test read them); a trip offered to a driver goes as a data message
 * to the push token the app sent as device_id, to a push stand-in that prints it (lastPush). Two
 * more paths stand for the other programs of the real service: /rider/RequestTrip (the rider's app
 * asks for a trip) and /admin/... (the back office approves a driver or pays a withdrawal).
 *
 * Run: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=backend.DriverBackend [-Dbackend.port=8080]
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DriverBackend {
    static final String API = "/taxi/api_beta/driver/";
    static final float COMMISSION = 0.2f;
    static final Set<String> VEHICLES = new HashSet<>(Arrays.asList("Bike", "Auto", "ECO", "LUX"));
    static final Set<String> DOCUMENTS = new HashSet<>(Arrays.asList("Aadhar_front", "Aadhar_back", "RC", "Licance", "Cheque", "Profile"));

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> sms = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> pushes = new ConcurrentHashMap<>();
    private final List<Driver> drivers = new ArrayList<>();
    private final List<Rider> riders = new ArrayList<>();
    private final List<Trip> trips = new ArrayList<>();
    private final List<Txn> txns = new ArrayList<>();
    private final List<Withdraw> withdraws = new ArrayList<>();
    private final List<Due> dues = new ArrayList<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> cards = new HashMap<>();
    private final List<Map<String, String>> ratings = new ArrayList<>();
    private final List<String> cities;

    static class Driver {
        int id;
        String phone, token = "", fname = "", lname = "", email = "", city = "", vehicle = "", usedReferral = "", deviceId = "";
        String status = "Y", approval = "N";
        boolean verified;
        Map<String, String> docs = new HashMap<>();
        List<Map<String, Object>> alerts = new ArrayList<>();

        String name() {
            return fname.isEmpty() ? "" : (fname + " " + lname).trim();
        }
    }

    static class Rider {
        int id;
        String phone, name;
    }

    static class Trip {
        int id;
        Rider rider;
        Driver driver;
        Set<Driver> offered = new HashSet<>(), rejected = new HashSet<>();
        List<Rider> passengers = new ArrayList<>();
        String src, srcLat, srcLng, dst, dstLat, dstLng, distance, duration, payment, shuttle, created;
        String status = "P", reason = "", completed = "", collectedKatch = "0", collectedCash = "0";
        float fare;
    }

    static class Txn {
        int id;
        Trip trip;
        float driverPay, amount;
        String reason;
    }

    static class Withdraw {
        int id;
        Driver driver;
        float amount;
        String status = "N", created;
    }

    static class Due {
        int id;
        Driver driver;
        float amount;
        String transactionId, created;
    }

    public DriverBackend(int port) throws IOException {
        cities = Files.readAllLines(Paths.get(System.getProperty("backend.cities", "stubs/backend/cities.txt")));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        DriverBackend backend = new DriverBackend(Integer.getInteger("backend.port", 8080));
        System.out.println("Driver backend stand-in at " + backend.url() + " (run the app with -Dkatch.server=" + backend.url() + ")");
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The last OTP the SMS stand-in sent to this phone. */
    public String lastOtp(String phone) {
        return sms.get(phone);
    }

    /** The data of the last message the push stand-in sent to this device token. */
    public Map<String, String> lastPush(String token) {
        return pushes.get(token);
    }

    /** The fields of the last card registration posted for this phone. */
    public Map<String, String> card(String phone) {
        return cards.get(phone);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json; charset=utf-8";
        int code = 200;
        if (path.startsWith("/fronthome/")) {
            String title = path.endsWith("terms_condition") ? "Terms and Conditions" : path.endsWith("privacy_policy") ? "Privacy Policy" : null;
            code = title == null ? 404 : 200;
            body = ("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + title
                    + " of the Katch driver service.</p></body></html>").getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else if (path.startsWith("/uploads/") && uploads.containsKey(path.substring(9))) {
            body = uploads.get(path.substring(9));
            type = "image/png";
        } else {
            Map<String, Object> reply = null;
            Map<String, String> params = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            if ("POST".equals(exchange.getRequestMethod())) {
                parse(exchange, params, files);
                synchronized (this) {
                    reply = call(path, params, files);
                }
            }
            code = reply == null ? 404 : 200;
            body = Json.write(reply == null ? fail("Not found") : reply).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Reads a form or a multipart body into text params and file parts. */
    static void parse(HttpExchange exchange, Map<String, String> params, Map<String, byte[]> files) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (contentType.startsWith("multipart/form-data")) {
            byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, boundary, 0);
            while (start >= 0) {
                int headerStart = start + boundary.length + 2;
                int next = indexOf(body, boundary, headerStart);
                if (next < 0) {
                    break;
                }
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
                String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
                String name = headers.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
                if (headers.contains("filename=")) {
                    files.put(name, content);
                } else {
                    params.put(name, new String(content, StandardCharsets.UTF_8));
                }
                start = next;
            }
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                if (!pair.isEmpty()) {
                    String[] kv = pair.split("=", 2);
                    params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The keys and values in the order given. */
    static Map<String, Object> fields(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    static Map<String, Object> ok(Object... pairs) {
        Map<String, Object> reply = fields("success", "1");
        reply.putAll(fields(pairs));
        return reply;
    }

    static Map<String, Object> fail(String message) {
        return fields("success", "0", "message", message);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    static String money(float value) {
        return String.format(Locale.US, "%.2f", value);
    }

    static float number(String value) {
        try {
            return Float.parseFloat(value);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private void sendOtp(String phone) {
        String otp = String.format("%04d", random.nextInt(10000));
        sms.put(phone, otp);
        System.out.println("SMS to " + phone + ": your OTP is " + otp);
    }

    /**
     * Nothing is sent through Firebase Cloud Messaging here, so the app's TripMessagingService is
     * never called by this stub and no overlay card or trip-history reload follows a request; the
     * data is only printed and kept per token for lastPush.
     */
    private void sendPush(String token, Map<String, String> data) {
        pushes.put(token, data);
        System.out.println("Push to " + token + ": " + data);
    }

    /** Checks and uses up the OTP last sent to this phone. */
    private boolean otpMatches(String phone, String otp) {
        return otp != null && !otp.isEmpty() && sms.remove(phone, otp);
    }

    private String newToken() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    private Driver driver(String id) {
        for (Driver d : drivers) {
            if (String.valueOf(d.id).equals(id)) {
                return d;
            }
        }
        return null;
    }

    private Driver driverByPhone(String phone) {
        for (Driver d : drivers) {
            if (d.phone.equals(phone)) {
                return d;
            }
        }
        return null;
    }

    private Rider rider(String id, String phone) {
        for (Rider r : riders) {
            if (String.valueOf(r.id).equals(id) || r.phone.equals(phone)) {
                return r;
            }
        }
        return null;
    }

    private Trip trip(String id) {
        for (Trip t : trips) {
            if (String.valueOf(t.id).equals(id)) {
                return t;
            }
        }
        return null;
    }

    private Trip currentTrip(Driver d) {
        for (Trip t : trips) {
            if (t.driver == d && t.status.equals("A")) {
                return t;
            }
        }
        return null;
    }

    /** The driver whose id (under idKey) and auth_token match, or null. */
    private Driver auth(Map<String, String> p, String idKey) {
        Driver d = driver(p.get(idKey));
        return d != null && !d.token.isEmpty() && d.token.equals(p.get("auth_token")) ? d : null;
    }

    private static void alert(Driver d, String title, String message) {
        Map<String, Object> a = new HashMap<>();
        a.put("title", title);
        a.put("message", message);
        a.put("time", System.currentTimeMillis());
        d.alerts.add(0, a);
    }

    /** A trip's status as one driver sees it: N when another driver took it without this one's reply. */
    static String statusFor(Trip t, Driver d) {
        if (t.driver == d) {
            return t.status;
        }
        if (t.rejected.contains(d)) {
            return "R";
        }
        return t.status.equals("P") ? "P" : "N";
    }

    float wallet(Driver d) {
        float total = 0;
        for (Txn t : txns) {
            total += t.trip.driver == d ? t.amount : 0;
        }
        for (Withdraw w : withdraws) {
            total -= w.driver == d ? w.amount : 0;
        }
        for (Due due : dues) {
            total += due.driver == d ? due.amount : 0;
        }
        return total;
    }

    private Map<String, Object> complete(Trip t) {
        t.status = "D";
        t.completed = now();
        Txn txn = new Txn();
        txn.id = txns.size() + 1;
        txn.trip = t;
        txn.driverPay = t.fare * (1 - COMMISSION);
        boolean cash = t.payment.equalsIgnoreCase("Cash");
        txn.amount = cash ? -t.fare * COMMISSION : txn.driverPay;
        txn.reason = cash ? "Commission on cash trip" : "Earning on card trip";
        txns.add(txn);
        return ok("int_glcode", String.valueOf(t.id), "unique_id", "TRP" + t.id, "fk_user", String.valueOf(t.rider.id),
                "source_address", t.src, "destination_address", t.dst, "var_distance", t.distance, "var_duration", t.duration,
                "var_fare", money(t.fare), "payment_type", t.payment,
                "katch_amount", cash ? "0" : money(t.fare), "cash_collection", cash ? money(t.fare) : "0");
    }

    private Map<String, Object> userData(Driver d) {
        return fields("int_glcode", String.valueOf(d.id), "var_name", d.name(), "var_email", d.email, "var_phone", d.phone,
                "driver_status", d.status, "vehicle_type", d.vehicle, "auth_token", d.token, "refferal_code", "KATCH" + (1000 + d.id),
                "var_city", d.city, "Aadhar_front", d.docs.getOrDefault("Aadhar_front", ""), "Aadhar_back", d.docs.getOrDefault("Aadhar_back", ""),
                "RC", d.docs.getOrDefault("RC", ""), "Licance", d.docs.getOrDefault("Licance", ""),
                "bank_detail", d.docs.getOrDefault("Cheque", ""), "var_image", d.docs.getOrDefault("Profile", ""), "is_approval", d.approval);
    }

    Map<String, Object> call(String path, Map<String, String> p, Map<String, byte[]> files) {
        if (path.equals("/rider/RequestTrip")) {
            return requestTrip(p);
        } else if (path.equals("/admin/ApproveDriver")) {
            Driver d = driver(p.get("driver_id"));
            if (d == null) {
                return fail("Driver not found");
            }
            d.approval = "Y";
            alert(d, "Account approved", "Your documents are approved. You can take trips now.");
            return ok("message", "Driver approved");
        } else if (path.equals("/admin/CompleteWithdraw")) {
            for (Withdraw w : withdraws) {
                if (String.valueOf(w.id).equals(p.get("int_glcode"))) {
                    w.status = "Y";
                    return ok("message", "Withdraw paid");
                }
            }
            return fail("Withdraw request not found");
        } else if (!path.startsWith(API)) {
            return null;
        }
        String name = path.substring(API.length());
        switch (name) {
            case "RegisterDriver": {
                String phone = p.getOrDefault("var_phone", "");
                Driver d = driverByPhone(phone);
                if (!phone.matches("\\d{10}")) {
                    return fail("Enter a valid mobile number");
                } else if (d != null && d.verified) {
                    return fail("Mobile number already registered");
                } else if (d == null) {
                    d = new Driver();
                    d.id = drivers.size() + 1;
                    d.phone = phone;
                    drivers.add(d);
                }
                sendOtp(phone);
                return ok("message", "OTP sent");
            }
            case "DriverVerifyOTP": {
                Driver d = driverByPhone(p.getOrDefault("var_phone", ""));
                if (d == null || !otpMatches(d.phone, p.get("var_otp"))) {
                    return fail("Invalid OTP");
                }
                d.verified = true;
                d.token = newToken();
                Map<String, Object> driver = fields("int_glcode", String.valueOf(d.id), "var_auth_token", d.token);
                return ok("message", "Mobile number verified", "driver", List.of(driver));
            }
            case "ResendShutterOTP": {
                if (p.containsKey("fk_user")) {
                    Rider r = rider(p.get("fk_user"), null);
                    if (r == null) {
                        return fail("Passenger not found");
                    }
                    sendOtp(r.phone);
                } else {
                    Driver d = driverByPhone(p.getOrDefault("var_phone", ""));
                    if (d == null) {
                        return fail("Mobile number not registered");
                    }
                    sendOtp(d.phone);
                }
                return ok("message", "OTP sent");
            }
            case "UserLogin": {
                Driver d = driverByPhone(p.getOrDefault("var_phone", ""));
                if (d == null || !d.verified) {
                    return fail("Mobile number not registered");
                }
                sendOtp(d.phone);
                return ok("message", "OTP sent", "int_glcode", String.valueOf(d.id));
            }
            case "VerifyOTP": {
                Driver d = driver(p.get("driver_id"));
                if (d == null || !otpMatches(d.phone, p.get("var_otp"))) {
                    return fail("Invalid OTP");
                }
                d.token = newToken();
                d.deviceId = p.getOrDefault("device_id", "");
                return ok("message", "Login successful", "user_data", userData(d));
            }
            case "ResendOTP": {
                Driver d = driver(p.get("user_id"));
                if (d == null) {
                    return fail("Driver not found");
                }
                sendOtp(d.phone);
                return ok("message", "OTP sent");
            }
            case "CityList": {
                List<Object> list = new ArrayList<>();
                for (String city : cities) {
                    list.add(Map.of("var_city", city));
                }
                return ok("city", list);
            }
            case "ResendCardOTP": {
                String phone = p.getOrDefault("user_phone", "");
                if (driver(p.get("driver_id")) == null || !cards.containsKey(phone)) {
                    return fail("No card registration for this number");
                }
                sendOtp(phone);
                return ok("message", "OTP sent");
            }
            default:
                return driverCall(name, p, files);
        }
    }

    /** The endpoints that need the driver's token. */
    private Map<String, Object> driverCall(String name, Map<String, String> p, Map<String, byte[]> files) {
        boolean tripCall = name.equals("UpdateTripDetail") || name.equals("TripDetail");
        Driver d = auth(p, tripCall ? "fk_driver" : "driver_id");
        if (d == null) {
            return fail("Invalid Token");
        }
        Trip t = trip(p.get("trip_id"));
        switch (name) {
            case "UpdateDriverDetail":
                if (p.getOrDefault("var_fname", "").trim().isEmpty() || !VEHICLES.contains(p.get("vehicle_type")) || !cities.contains(p.get("var_city"))) {
                    return fail("Please fill in your details");
                }
                d.fname = p.get("var_fname").trim();
                d.lname = p.getOrDefault("var_lname", "").trim();
                d.email = p.getOrDefault("var_email", "");
                d.usedReferral = p.getOrDefault("used_refferal", "");
                d.city = p.get("var_city");
                d.vehicle = p.get("vehicle_type");
                return ok("message", "Details saved");
            case "UploadDocument": {
                String flag = p.getOrDefault("flag", "");
                if (!DOCUMENTS.contains(flag)) {
                    return fail("Please choose a document type");
                } else if (!files.containsKey("var_image")) {
                    return fail("Please choose an image");
                }
                String file = d.id + "_" + flag + "_" + uploads.size() + ".png";
                uploads.put(file, files.get("var_image"));
                d.docs.put(flag, url() + "uploads/" + file);
                return ok("message", "Document uploaded", "document_url", d.docs.get(flag));
            }
            case "DriverApprovalStatus": {
                return ok("is_approval", d.approval, "user_data", userData(d));
            }
            case "RegisterCard": {
                String phone = p.getOrDefault("var_phone", "");
                if (p.getOrDefault("var_name", "").isEmpty() || !phone.matches("\\d{10}") || p.getOrDefault("var_gender", "").isEmpty()) {
                    return fail("Please fill in the card details");
                }
                cards.put(phone, new HashMap<>(p));
                sendOtp(phone);
                return ok("message", "OTP sent");
            }
            case "VerifyRegisterCard": {
                Map<String, String> card = cards.get(p.getOrDefault("var_phone", ""));
                if (card == null || !otpMatches(card.get("var_phone"), p.get("var_otp"))) {
                    return fail("Invalid OTP");
                }
                card.put("verified", "Y");
                return ok("message", "Katch card registered for " + card.get("var_name"));
            }
            case "AddShuttleTripOTP": {
                Rider r = rider(null, p.getOrDefault("var_phone", ""));
                if (t == null || t != currentTrip(d) || !t.shuttle.equals("Y")) {
                    return fail("No shuttle trip in progress");
                } else if (r == null) {
                    return fail("Passenger not found");
                }
                sendOtp(r.phone);
                return ok("message", "OTP sent to passenger", "user_id", String.valueOf(r.id));
            }
            case "AddShuttleTrip": {
                Rider r = rider(p.get("user_id"), null);
                Trip shuttle = currentTrip(d);
                if (r == null || shuttle == null || !shuttle.shuttle.equals("Y")) {
                    return fail("No shuttle trip in progress");
                } else if (!otpMatches(r.phone, p.get("var_otp"))) {
                    return fail("Invalid OTP");
                }
                shuttle.passengers.add(r);
                return ok("message", r.name + " added at " + p.getOrDefault("source_address", ""));
            }
            case "UpdateTripDetail":
                return updateTrip(d, t, p);
            case "TripDetail":
                if (t == null || !(t.offered.contains(d) || t.driver == d)) {
                    return fail("Trip not found");
                }
                return ok("trip_data", tripData(t, d));
            case "TripHistory": {
                List<Object> list = new ArrayList<>();
                for (Trip trip : trips) {
                    if (trip.offered.contains(d)) {
                        Map<String, Object> row = tripData(trip, d);
                        row.put("distance", trip.distance);
                        row.put("var_price", money(trip.fare));
                        list.add(0, row);
                    }
                }
                return ok("trip_history", list);
            }
            case "SendInvoice":
                if (t == null || t.driver != d || !t.status.equals("D")) {
                    return fail("An invoice is sent only for a completed trip");
                }
                return ok("message", "Invoice of trip TRP" + t.id + " sent to " + (d.email.isEmpty() ? d.phone : d.email));
            case "CurrentTrip": {
                Trip current = currentTrip(d);
                Map<String, Object> trip = current == null ? new HashMap<>() : tripData(current, d);
                return ok("trip", trip);
            }
            case "UpdateCompleteLatLng":
            case "CompleteShuttleTrip":
                if (t == null || t != currentTrip(d) || t.shuttle.equals("Y") != name.equals("CompleteShuttleTrip")) {
                    return fail("No such trip in progress");
                }
                return complete(t);
            case "CollectShutterPayment":
                if (t == null || t.driver != d || !t.status.equals("D")) {
                    return fail("Trip not completed");
                }
                t.collectedKatch = p.getOrDefault("collect_katch", "0");
                t.collectedCash = p.getOrDefault("collect_cash", "0");
                return ok("message", "Payment recorded");
            case "PostRating": {
                if (rider(p.get("user_id"), null) == null) {
                    return fail("Rider not found");
                }
                ratings.add(new HashMap<>(p));
                return ok("message", "Thank you for your feedback");
            }
            case "TripTransaction": {
                List<Object> list = new ArrayList<>();
                for (Txn txn : txns) {
                    if (txn.trip.driver == d) {
                        list.add(Map.of("int_glcode", String.valueOf(txn.id), "var_distance", txn.trip.distance, "var_fare", money(txn.trip.fare),
                                "complete_date", txn.trip.completed, "driver_pay", money(txn.driverPay), "amount", money(txn.amount),
                                "txt_reason", txn.reason, "fk_trip", String.valueOf(txn.trip.id)));
                    }
                }
                return ok("data", list);
            }
            case "TripDriverDetail": {
                if (t == null || t.driver != d || !t.status.equals("D")) {
                    return fail("Trip not found");
                }
                boolean cash = t.payment.equalsIgnoreCase("Cash");
                return ok("trip_number", "TRP" + t.id, "Payment_type", t.payment,
                        "collected_cash", t.shuttle.equals("Y") ? t.collectedCash : cash ? money(t.fare) : "0",
                        "trip_value", money(t.fare), "gst_conveience", money(t.fare * COMMISSION), "driver_earning", money(t.fare * (1 - COMMISSION)));
            }
            case "GetWithdrawAmount":
                return ok("amount", money(wallet(d)));
            case "PutWithdrawRequest": {
                float amount = number(p.get("var_amount"));
                if (amount <= 0) {
                    return fail("You have no amount to withdraw");
                } else if (amount > wallet(d) + 0.005f) {
                    return fail("The amount is more than your wallet");
                }
                Withdraw w = new Withdraw();
                w.id = withdraws.size() + 1;
                w.driver = d;
                w.amount = amount;
                w.created = now();
                withdraws.add(w);
                alert(d, "Withdraw request", "Your request to withdraw " + money(amount) + " is received.");
                return ok("message", "Withdraw request sent");
            }
            case "WithdrawRequest": {
                List<Object> list = new ArrayList<>();
                for (Withdraw w : withdraws) {
                    if (w.driver == d) {
                        list.add(Map.of("int_glcode", String.valueOf(w.id), "fk_driver", String.valueOf(d.id), "var_amount", money(w.amount),
                                "chr_status", w.status, "dt_createddate", w.created, "var_name", d.name(), "var_phone", d.phone,
                                "var_email", d.email, "unique_code", "WR" + w.id));
                    }
                }
                return ok("data", list);
            }
            case "PayDueAmount": {
                float amount = number(p.get("var_payble_amount"));
                if (amount <= 0 || p.getOrDefault("var_transaction_id", "").isEmpty()) {
                    return fail("Payment not found");
                }
                Due due = new Due();
                due.id = dues.size() + 1;
                due.driver = d;
                due.amount = amount;
                due.transactionId = p.get("var_transaction_id");
                due.created = now();
                dues.add(due);
                alert(d, "Due paid", "Your payment of " + money(amount) + " is received.");
                return ok("message", "Due amount paid");
            }
            case "PayDueAmountList": {
                List<Object> list = new ArrayList<>();
                for (Due due : dues) {
                    if (due.driver == d) {
                        list.add(Map.of("int_glcode", String.valueOf(due.id), "var_payble_amount", money(due.amount),
                                "var_transaction_id", due.transactionId, "dt_createddate", due.created));
                    }
                }
                return ok("data", list);
            }
            case "DriverNotification": {
                List<Object> list = new ArrayList<>();
                for (Trip trip : trips) {
                    if (trip.offered.contains(d) && statusFor(trip, d).equals("P")) {
                        list.add(tripData(trip, d));
                    }
                }
                return ok("data", list);
            }
            case "GetNotification": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> a : d.alerts) {
                    long minutes = (System.currentTimeMillis() - (Long) a.get("time")) / 60000;
                    list.add(Map.of("var_message", a.get("title"), "alert_msg", a.get("message"),
                            "time_ago", minutes == 0 ? "just now" : minutes + " min ago"));
                }
                return ok("data", list);
            }
            case "DriverLogout":
                d.token = "";
                return ok("message", "Logged out");
            default:
                return null;
        }
    }

    private Map<String, Object> updateTrip(Driver d, Trip t, Map<String, String> p) {
        String status = p.getOrDefault("status", "");
        if (t == null || !t.offered.contains(d)) {
            return fail("Trip not found");
        }
        if (status.equals("C")) {
            if (t.driver != d || !t.status.equals("A")) {
                return fail("Only your trip in progress can be cancelled");
            }
            t.status = "C";
            t.reason = p.getOrDefault("var_reason", "");
            return ok("message", "Trip cancelled");
        }
        if (!statusFor(t, d).equals("P")) {
            return fail(t.driver != null && t.driver != d ? "this trip assign to another driver." : "This trip is no longer pending");
        }
        if (status.equals("A")) {
            if (currentTrip(d) != null) {
                return fail("Please finish your current trip first");
            }
            t.status = "A";
            t.driver = d;
            return ok("message", "Trip accepted");
        } else if (status.equals("R")) {
            t.rejected.add(d);
            t.reason = p.getOrDefault("var_reason", "");
            if (t.rejected.containsAll(t.offered)) {
                t.status = "R";
            }
            return ok("message", "Trip rejected");
        }
        return fail("Unknown status");
    }

    private Map<String, Object> tripData(Trip t, Driver d) {
        return fields("int_glcode", String.valueOf(t.id), "fk_user", String.valueOf(t.rider.id), "unique_id", "TRP" + t.id,
                "fk_driver", t.driver == null ? "" : String.valueOf(t.driver.id), "source_address", t.src, "source_latitude", t.srcLat,
                "source_longitude", t.srcLng, "destination_address", t.dst, "destination_latitude", t.dstLat, "destination_longitude", t.dstLng,
                "var_duration", t.duration, "var_distance", t.distance, "payment_type", t.payment, "var_fare", money(t.fare),
                "chr_status", statusFor(t, d), "var_reason", t.reason, "chr_delete", "N", "dt_createddate", t.created,
                "var_name", t.rider.name, "var_phone", t.rider.phone, "var_image", "", "is_shuttle", t.shuttle);
    }

    /** The rider's app asks for a trip; it is offered to every approved driver. */
    private Map<String, Object> requestTrip(Map<String, String> p) {
        String phone = p.getOrDefault("var_phone", "");
        if (!phone.matches("\\d{10}") || number(p.get("var_fare")) <= 0) {
            return fail("Please give the rider's phone and the fare");
        }
        Rider r = rider(null, phone);
        if (r == null) {
            r = new Rider();
            r.id = riders.size() + 1;
            r.phone = phone;
            riders.add(r);
        }
        r.name = p.getOrDefault("var_name", r.name == null ? "" : r.name);
        Trip t = new Trip();
        t.id = trips.size() + 1;
        t.rider = r;
        t.src = p.getOrDefault("source_address", "");
        t.srcLat = p.getOrDefault("source_latitude", "");
        t.srcLng = p.getOrDefault("source_longitude", "");
        t.dst = p.getOrDefault("destination_address", "");
        t.dstLat = p.getOrDefault("destination_latitude", "");
        t.dstLng = p.getOrDefault("destination_longitude", "");
        t.distance = p.getOrDefault("var_distance", "");
        t.duration = p.getOrDefault("var_duration", "");
        t.fare = number(p.get("var_fare"));
        t.payment = p.getOrDefault("payment_type", "Cash");
        t.shuttle = p.getOrDefault("is_shuttle", "N");
        t.created = now();
        for (Driver d : drivers) {
            if (d.approval.equals("Y") && d.status.equals("Y")) {
                t.offered.add(d);
                alert(d, "New trip request", "Pick up at " + t.src);
                if (!d.deviceId.isEmpty()) {
                    sendPush(d.deviceId, Map.of("source", t.src, "destination", t.dst, "distance", t.distance, "trip_id", String.valueOf(t.id)));
                }
            }
        }
        if (t.offered.isEmpty()) {
            return fail("No driver available");
        }
        trips.add(t);
        return ok("message", "Trip requested", "int_glcode", String.valueOf(t.id), "user_id", String.valueOf(r.id));
    }
}
