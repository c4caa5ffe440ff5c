/*
 * STAND-IN, not part of the app: a small working replacement for the outside reservation server
 * that ReserveManager posts to. It listens on 127.0.0.1 only, keeps subscriptions in
 * memory and computes every answer from the request. Point the app at it with the system property
 * auworldservice.reserve.url (see URL_PROPERTY and getBaseUrl()).
 */
package stubs.reserve;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import stubs.StandInServer;

/**
 * Reservation server stand-in. Every command is a POST of one JSON object to
 * {@code <base>/api/rest/v3.2/<command>}:
 * <ul>
 * <li>{@code plans}: EntranceCountry, ExitCountry and EffectiveStartTime are required. Answers
 * Result 1000 with ServerTimestamp (now) and one package per validity period of 1 to 30 days:
 * its PackageCode (BrandAttrib "SekadeV1" gives the codes 0009-0016 and 0025-0046, any other brand
 * 0017-0024 and 0047-0068), EffectiveStartTime as asked, EffectiveEndTime = start + days * 24 h,
 * PackagePrice = days * {@link #DAILY_PRICE}.</li>
 * <li>{@code subscriptions/activate}: PackageCode must be one of those codes, both countries
 * given, EffectiveEndTime - EffectiveStartTime must be the package's hours. Stores the
 * subscription for the MSISDN and answers Result 1000 with a new SubscriptionID.</li>
 * <li>{@code subscriptions/deactivate}: removes the MSISDN's subscription SubscriptionID: Result
 * 1000; no such subscription of that MSISDN: Result 2021.</li>
 * <li>{@code subscriptions/active}: the MSISDN's subscriptions that have not ended (only
 * SubscriptionID when given), by start time, each with SubscriptionStatus 1 (not started) or 2 (in
 * use): Result 1000; none: Result 2021 (the app reads this as an empty list).</li>
 * </ul>
 * Times are "MM/dd/yyyy HH:mm:ss" in Tokyo time. A request with an MSISDN must carry the Token
 * that RequestBodyBase computes from MSISDN, CustomerID and CurrentTime; the subscription commands
 * need an MSISDN. A request that breaks these rules is answered with HTTP 400 (401 for a wrong
 * token), 404 for another path, 405 for another method, each with a JSON Description.
 */
public final class ReserveServer extends StandInServer {
    /** The system property ReserveManager reads for the reservation host. */
    public static final String URL_PROPERTY = "auworldservice.reserve.url";

    public static final int RESULT_SUCCESS = 1000;
    public static final int RESULT_SUBSCRIPTION_DOES_NOT_EXIST = 2021;
    /** Price of one day of a plan, in yen. */
    public static final int DAILY_PRICE = 980;

    private static final String API_PATH = "/api/rest/v3.2/";
    private static final String DATE_FORMAT = "MM/dd/yyyy HH:mm:ss";
    private static final TimeZone TOKYO = TimeZone.getTimeZone("Asia/Tokyo");
    private static final long HOUR = 60L * 60L * 1000L;
    private static final int MAX_DAYS = 30;

    private final Map<String, Subscription> subscriptions = new LinkedHashMap<>();
    private long lastNumber = 0;

    /** One stored subscription, kept as the request gave it. */
    private static final class Subscription {
        String msisdn;
        String id;
        long usageId;
        String packageCode;
        int days;
        long start;
        long end;
        long subscribed;
        String startLocal;
        String endLocal;
        String entranceCountry;
        String exitCountry;
    }

    /** An answer that breaks off the command: HTTP status and description. */
    private static final class Refusal extends Exception {
        final int status;

        Refusal(int status, String description) {
            super(description);
            this.status = status;
        }
    }

    private ReserveServer(int port) throws IOException {
        super(port);
        listen();
    }

    /**
     * Starts the server on 127.0.0.1.
     *
     * @param port port to listen on, 0 for any free port
     */
    public static ReserveServer start(int port) throws IOException {
        return new ReserveServer(port);
    }

    /** The value for {@link #URL_PROPERTY}: the host the app appends "api/rest/v3.2" to. */
    public String getBaseUrl() {
        return host() + "/";
    }

    /** Runs the server by hand: {@code java stubs.reserve.ReserveServer [port]}. */
    public static void main(String[] args) throws IOException {
        ReserveServer reserveServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("-D" + URL_PROPERTY + "=" + reserveServer.getBaseUrl());
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        JsonObject answer;
        int status = 200;
        String transactionId = null;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                throw new Refusal(405, "Only POST is served");
            }
            String path = exchange.getRequestURI().toString().replaceFirst("[?#].*", "").replaceAll("/+", "/");
            int at = path.indexOf(API_PATH);
            if (at < 0) {
                throw new Refusal(404, "No such command: " + path);
            }
            String command = path.substring(at + API_PATH.length());
            JsonObject request = readRequest(exchange.getRequestBody());
            transactionId = text(request, "TransactionID");
            String msisdn = checkCaller(request);
            synchronized (this) {
                switch (command) {
                    case "plans":
                        answer = plans(request);
                        break;
                    case "subscriptions/activate":
                        answer = activate(request, needLine(msisdn));
                        break;
                    case "subscriptions/deactivate":
                        answer = deactivate(request, needLine(msisdn));
                        break;
                    case "subscriptions/active":
                        answer = active(request, needLine(msisdn));
                        break;
                    default:
                        throw new Refusal(404, "No such command: " + command);
                }
            }
        } catch (Refusal refusal) {
            status = refusal.status;
            answer = new JsonObject();
            answer.addProperty("Description", refusal.getMessage());
        }
        if (transactionId != null) {
            answer.addProperty("TransactionID", transactionId);
        }
        send(exchange, status, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject readRequest(InputStream in) throws IOException, Refusal {
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        try {
            JsonElement element = JsonParser.parseString(body);
            if (element.isJsonObject()) {
                return element.getAsJsonObject();
            }
        } catch (RuntimeException e) {
            // falls through to the refusal
        }
        throw new Refusal(400, "The body is not a JSON object");
    }

    /**
     * Checks the token of a request that names a line.
     *
     * @return the request's MSISDN, or null when it names none
     */
    private static String checkCaller(JsonObject request) throws Refusal {
        String msisdn = text(request, "MSISDN");
        if (msisdn == null) {
            return null;
        }
        Long customerId = number(request, "CustomerID");
        Long currentTime = number(request, "CurrentTime");
        String token = text(request, "Token");
        if (customerId == null || currentTime == null || token == null) {
            throw new Refusal(400, "CustomerID, CurrentTime and Token are required with MSISDN");
        }
        if (!token.equals(expectedToken(msisdn, customerId, currentTime))) {
            throw new Refusal(401, "Token does not match");
        }
        return msisdn;
    }

    /**
     * The token RequestBodyBase.updateToken makes: "MSISDN:CustomerID:CurrentTime" encrypted with
     * AES/CBC, key and IV built from the UTC date of CurrentTime, in Base64.
     */
    private static String expectedToken(String msisdn, long customerId, long currentTime) {
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
        dayFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String day = dayFormat.format(new Date(currentTime));
        String plain = String.format(Locale.ROOT, "%s:%d:%d", msisdn, customerId, currentTime);
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec((day + "KEY_PLACEHOLDER_").getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec((day + "IV_PLACE").getBytes(StandardCharsets.UTF_8)));
            byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(sealed);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String needLine(String msisdn) throws Refusal {
        if (msisdn == null) {
            throw new Refusal(400, "MSISDN is required");
        }
        return msisdn;
    }

    private JsonObject plans(JsonObject request) throws Refusal {
        required(request, "EntranceCountry", "ExitCountry");
        long start = time(request, "EffectiveStartTime");
        boolean firstBrand = "SekadeV1".equals(text(request, "BrandAttrib"));

        JsonArray packages = new JsonArray();
        for (int days = 1; days <= MAX_DAYS; days++) {
            JsonObject item = new JsonObject();
            item.addProperty("PackageCode", packageCode(days, firstBrand));
            item.addProperty("PackageName", packageName(days));
            item.addProperty("PackageModel", 1);
            item.addProperty("EffectiveStartTime", format(start));
            item.addProperty("EffectiveEndTime", format(start + days * 24 * HOUR));
            item.addProperty("PackagePrice", price(days));
            item.addProperty("PackageDescription", packageName(days) + " from "
                    + text(request, "EntranceCountry") + " to " + text(request, "ExitCountry"));
            packages.add(item);
        }

        JsonObject answer = lineAnswer(request, RESULT_SUCCESS, "Success");
        answer.add("PackageList", packages);
        return answer;
    }

    private JsonObject activate(JsonObject request, String msisdn) throws Refusal {
        required(request, "EntranceCountry", "ExitCountry");
        String code = text(request, "PackageCode");
        int days = daysOf(code);
        if (days == 0) {
            throw new Refusal(400, "Unknown PackageCode: " + code);
        }
        long start = time(request, "EffectiveStartTime");
        long end = time(request, "EffectiveEndTime");
        if (end - start != days * 24 * HOUR) {
            throw new Refusal(400, "EffectiveEndTime is not " + (days * 24) + " hours after EffectiveStartTime");
        }

        Subscription subscription = new Subscription();
        subscription.usageId = ++lastNumber;
        subscription.id = String.format(Locale.ROOT, "SUB%08d", subscription.usageId);
        subscription.msisdn = msisdn;
        subscription.packageCode = code;
        subscription.days = days;
        subscription.start = start;
        subscription.end = end;
        subscription.subscribed = System.currentTimeMillis();
        subscription.startLocal = text(request, "EffectiveStartTimeLocal");
        subscription.endLocal = text(request, "EffectiveEndTimeLocal");
        subscription.entranceCountry = text(request, "EntranceCountry");
        subscription.exitCountry = text(request, "ExitCountry");
        subscriptions.put(subscription.id, subscription);

        JsonObject answer = result(RESULT_SUCCESS, "Success");
        answer.addProperty("SubscriptionID", subscription.id);
        return answer;
    }

    private JsonObject deactivate(JsonObject request, String msisdn) {
        String id = text(request, "SubscriptionID");
        Subscription subscription = (id != null) ? subscriptions.get(id) : null;
        if (subscription == null || !subscription.msisdn.equals(msisdn)) {
            return result(RESULT_SUBSCRIPTION_DOES_NOT_EXIST, "Subscription does not exist");
        }
        subscriptions.remove(id);
        return result(RESULT_SUCCESS, "Success");
    }

    private JsonObject active(JsonObject request, String msisdn) {
        String id = text(request, "SubscriptionID");
        long now = System.currentTimeMillis();
        List<Subscription> found = new ArrayList<>();
        for (Subscription subscription : subscriptions.values()) {
            if (subscription.msisdn.equals(msisdn) && subscription.end > now
                    && (id == null || id.equals(subscription.id))) {
                found.add(subscription);
            }
        }
        found.sort(Comparator.comparingLong(s -> s.start));

        if (found.isEmpty()) {
            return lineAnswer(request, RESULT_SUBSCRIPTION_DOES_NOT_EXIST, "Subscription does not exist");
        }
        JsonArray list = new JsonArray();
        for (Subscription subscription : found) {
            boolean inUse = subscription.start <= now;
            JsonObject item = new JsonObject();
            item.addProperty("SubscriptionID", subscription.id);
            item.addProperty("SubscriptionStatus", inUse ? 2 : 1);
            item.addProperty("PackageCode", subscription.packageCode);
            item.addProperty("PackageName", packageName(subscription.days));
            item.addProperty("PackageModel", 1);
            item.addProperty("EffectiveStartTime", format(subscription.start));
            item.addProperty("EffectiveEndTime", format(subscription.end));
            item.addProperty("SubscriptionTime", format(subscription.subscribed));
            item.addProperty("PackagePrice", price(subscription.days));
            item.addProperty("ExitCountry", subscription.exitCountry);
            item.addProperty("EntranceCountry", subscription.entranceCountry);
            item.addProperty("EffectiveStartTimeLocal", subscription.startLocal);
            item.addProperty("EffectiveEndTimeLocal", subscription.endLocal);
            item.addProperty("UsageId", subscription.usageId);
            item.addProperty("UsedTraffic", 0L);
            if (inUse) {
                item.addProperty("UsageStartTime", format(subscription.start));
            }
            list.add(item);
        }
        JsonObject answer = lineAnswer(request, RESULT_SUCCESS, "Success");
        answer.add("SubscriptionList", list);
        return answer;
    }

    private static JsonObject result(int code, String description) {
        JsonObject answer = new JsonObject();
        answer.addProperty("Result", code);
        answer.addProperty("Description", description);
        return answer;
    }

    /** A result that also names the line, as asked, and the server's time. */
    private static JsonObject lineAnswer(JsonObject request, int code, String description) {
        JsonObject answer = result(code, description);
        answer.addProperty("MSISDN", text(request, "MSISDN"));
        answer.addProperty("IMSI", text(request, "IMSI"));
        answer.addProperty("SubscriberGroupID", text(request, "SubscriberGroupID"));
        answer.addProperty("ServerTimestamp", System.currentTimeMillis());
        return answer;
    }

    /** Codes by brand: days 1-8 and 9-30 each take a run of four-digit codes. */
    private static String packageCode(int days, boolean firstBrand) {
        int number = firstBrand ? (days <= 8 ? 8 + days : 16 + days) : (days <= 8 ? 16 + days : 38 + days);
        return String.format(Locale.ROOT, "%04d", number);
    }

    /** Days of a package code this server offers, 0 for any other code. */
    private static int daysOf(String code) {
        for (int days = 1; days <= MAX_DAYS; days++) {
            if (packageCode(days, true).equals(code) || packageCode(days, false).equals(code)) {
                return days;
            }
        }
        return 0;
    }

    private static String packageName(int days) {
        return days + " day plan (" + (days * 24) + " hours)";
    }

    private static String price(int days) {
        return String.valueOf(days * DAILY_PRICE);
    }

    private static void required(JsonObject request, String... keys) throws Refusal {
        for (String key : keys) {
            String value = text(request, key);
            if (value == null || value.isEmpty()) {
                throw new Refusal(400, key + " is required");
            }
        }
    }

    private static long time(JsonObject request, String key) throws Refusal {
        String value = text(request, key);
        if (value != null) {
            try {
                return dateFormat().parse(value).getTime();
            } catch (ParseException e) {
                // falls through to the refusal
            }
        }
        throw new Refusal(400, key + " must be a time as " + DATE_FORMAT);
    }

    private static String format(long time) {
        return dateFormat().format(new Date(time));
    }

    private static SimpleDateFormat dateFormat() {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.ROOT);
        format.setTimeZone(TOKYO);
        format.setLenient(false);
        return format;
    }

    private static String text(JsonObject request, String key) {
        JsonElement element = request.get(key);
        return (element != null && element.isJsonPrimitive()) ? element.getAsString() : null;
    }

    private static Long number(JsonObject request, String key) throws Refusal {
        JsonElement element = request.get(key);
        if (element == null || element.isJsonNull()) {
            return null;
        }
        try {
            return element.getAsLong();
        } catch (RuntimeException e) {
            throw new Refusal(400, key + " must be a number");
        }
    }
}
