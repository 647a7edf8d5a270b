// Stand-in for the app's backend: the endpoints under /api/Driver/, one method each, answering with
// the fields, types and success codes the app reads (see ../shared/endpoints.md).
package backend;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class Api {

    static final String UPLOAD_URL = "https://rides.example/package/upload/";
    static final String RIDER_IMAGE_URL = UPLOAD_URL + "rider/profile_image/";
    static final String SESSION_EXPIRED = "Your session has expired. Please log in again.";

    // the driver record keys each auth reply carries (endpoints.md section 3)
    static final String[] SIGNUP_KEYS = {"driver_id", "first_name", "last_name", "email_address", "contact_number",
            "otp_status", "profile_image", "taxi_id", "cab_plate_number", "license_no", "make_id", "taximodel_id",
            "taxicolor_id", "passenger", "start_date", "expiry_date", "driving_license_image", "inspection_report_image",
            "inspection_start_date", "inspection_expiry_date", "insurance_policy_image", "oauth_token"};
    static final String[] VERIFY_KEYS = {"driver_id", "first_name", "last_name", "email_address", "contact_number",
            "location", "otp_status", "profile_image", "taxi_id", "make_id", "taximodel_id", "taxicolor_id", "passenger",
            "cab_plate_number", "license_no", "oauth_token"};
    static final String[] IMAGE_KEYS = {"profile_image", "driving_license_image", "inspection_report_image",
            "insurance_policy_image"};

    private final Store store;
    private final SecureRandom random = new SecureRandom();

    Api(Store store) {
        this.store = store;
    }

    ObjectNode call(String name, Body body) {
        switch (name) {
            case "Driver_Runting_status": return status(body);
            case "Login": return login(body);
            case "Verify_OTP": return verifyOtp(body);
            case "Signup": return signup(body);
            case "taxi/taxi_color": return taxiColor();
            case "taxi_make": return taxiMake(body);
            case "taxi_model": return taxiModel(body);
            case "Update_Cab_Info": return updateCabInfo(body);
            case "appupdateversion_android_driver": return Store.JSON.createObjectNode().put("version", store.settings.get("version").asText());
            case "logout": return logout(body);
            case "driverstatusupdate": return statusUpdate(body);
            case "driverDashboard": return dashboard(body);
            case "paymentHistory": return paymentHistory(body);
            case "driverCancelBookingList": return cancelList(body);
            case "driverAfterBooking": return afterBooking(body);
            case "driverReview": return review(body);
            case "bankDetails": return bankDetails(body);
            case "bankName": return bankName(body);
            case "banking": return banking(body);
            case "Change_Password": return changePassword(body);
            case "reportIssue": return reportIssue(body);
            case "drivertorider_chatList": return chatMessages(body);
            case "drivertorider_chat": return chat(body);
            case "chatList": return chatList(body);
            case "Edit_Profile": return editProfile(body);
            case "Forgot_Password": return forgotPassword(body);
            case "rider/cresh": return crash(body);
            default: return reply(0, "Unknown request " + name);
        }
    }

    // ---- sign-in ------------------------------------------------------------------------------

    private ObjectNode status(Body body) {
        ObjectNode driver = store.driver(body.get("driver_id"));
        if (driver == null) {
            return withApiKey(reply(2, "Your account was not found. Please log in again."));
        }
        ObjectNode reply = withApiKey(reply(1, "Welcome back"));
        reply.putArray("Driverinfo").add(fullRecord(driver));
        addRequest(reply, driver);
        return reply;
    }

    private ObjectNode login(Body body) {
        ObjectNode driver = store.driverByEmail(body.get("email_address").trim());
        if (driver == null) {
            return withApiKey(reply(2, "This e-mail address is not registered."));
        }
        if (!driver.get("password").asText().equals(body.get("password"))) {
            return withApiKey(reply(0, "Incorrect password."));
        }
        driver.put("oauth_token", newToken());
        driver.put("device_id", body.get("device_id"));
        driver.put("token", body.get("token"));
        ObjectNode reply = withApiKey(reply(1, "Login successful."));
        reply.putArray("login_data").add(fullRecord(driver));
        addRequest(reply, driver);
        return reply;
    }

    private ObjectNode verifyOtp(Body body) {
        ObjectNode driver = store.driver(body.get("driver_id"));
        if (driver == null) {
            return reply(4, "Your account was not found. Please log in again.");
        }
        if (!driver.get("oauth_token").asText().equals(body.get("oauth_token"))) {
            return reply(4, SESSION_EXPIRED);
        }
        driver.put("otp_status", "1");
        ObjectNode reply = reply(1, "Your phone number is verified.");
        reply.putArray("Driverinfo").add(record(driver, VERIFY_KEYS));
        return reply;
    }

    private ObjectNode signup(Body body) {
        String email = body.get("email_address").trim();
        if (email.isEmpty() || body.get("password").isEmpty()) {
            return withApiKey(reply(2, "Please enter your e-mail address and password."));
        }
        if (store.driverByEmail(email) != null) {
            return withApiKey(reply(0, "This e-mail address is already registered."));
        }
        String id = String.valueOf(Store.nextId(store.drivers, "driver_id"));
        ObjectNode driver = Store.JSON.createObjectNode().put("driver_id", id);
        for (String key : new String[]{"first_name", "last_name", "email_address", "password", "contact_number",
                "location", "token", "device_id", "taxi_id", "taximodel_id", "taxicolor_id", "make_id", "passenger",
                "cab_plate_number", "license_no", "driving_license_number", "driving_license_issue_number",
                "start_date", "expiry_date", "inspection_start_date", "inspection_expiry_date"}) {
            driver.put(key, body.get(key));
        }
        driver.put("email_address", email);
        for (String key : IMAGE_KEYS) {
            Body.Upload upload = body.files.get(key);
            String path = "";
            if (upload != null) {
                path = "driver/" + (key.equals("profile_image") ? "profile_image/" : "documents/") + id + "_" + key + "_" + upload.filename;
                store.files.put(path, upload.data);
            }
            driver.put(key, path);
        }
        driver.put("otp_status", "0").put("is_online", "0").put("status", 0).put("oauth_token", newToken());
        store.drivers.add(driver);
        ObjectNode reply = withApiKey(reply(1, "Your account is created. Please verify your phone number."));
        reply.putArray("driverinfo").add(record(driver, SIGNUP_KEYS));
        return reply;
    }

    // ---- cab ----------------------------------------------------------------------------------

    private ObjectNode taxiColor() {
        ObjectNode reply = reply(1, "Taxi types");
        ArrayNode taxis = reply.putArray("taxi_list");
        for (ObjectNode taxi : store.taxis) {
            taxis.addObject().put("taxi_id", taxi.get("taxi_id").asInt()).put("taxi_name", taxi.get("taxi_name").asText());
        }
        reply.putArray("taxi_color_list").addAll(store.colours);
        return reply;
    }

    private ObjectNode taxiMake(Body body) {
        List<ObjectNode> makes = Store.filter(store.makes, "taxi_id", body.get("taxi_id"));
        if (makes.isEmpty()) {
            return reply(0, "No makes found for this taxi type.");
        }
        ObjectNode reply = reply(1, "Makes");
        ArrayNode list = reply.putArray("make_list");
        for (ObjectNode make : makes) {
            list.addObject().put("make_id", make.get("make_id").asInt()).put("make_name", make.get("make_name").asText());
        }
        return reply;
    }

    private ObjectNode taxiModel(Body body) {
        ObjectNode make = Store.find(store.makes, "make_id", body.get("make_id"));
        List<ObjectNode> models = make == null || !make.get("taxi_id").asText().equals(body.get("taxi_id"))
                ? new ArrayList<>() : Store.filter(store.models, "make_id", body.get("make_id"));
        if (models.isEmpty()) {
            return reply(0, "No models found for this make.");
        }
        ObjectNode reply = reply(1, "Models");
        ArrayNode list = reply.putArray("taxi_model_list");
        for (ObjectNode model : models) {
            list.addObject().put("taximodel_id", model.get("taximodel_id").asInt())
                    .put("taximodel_name", model.get("taximodel_name").asText());
        }
        ArrayNode passengers = reply.putArray("passenger");
        for (ObjectNode passenger : Store.filter(store.passengers, "taxi_id", body.get("taxi_id"))) {
            passengers.addObject().put("passenger", passenger.get("passenger").asText());
        }
        return reply;
    }

    private ObjectNode updateCabInfo(Body body) {
        ObjectNode driver = signedIn(body);
        if (driver == null) {
            return reply(11, SESSION_EXPIRED);
        }
        for (String key : new String[]{"taxi_id", "make_id", "taximodel_id", "taxicolor_id", "passenger",
                "cab_plate_number", "license_no"}) {
            driver.put(key, body.get(key));
        }
        return reply(1, "Cab information updated.");
    }

    // ---- online state -------------------------------------------------------------------------

    private ObjectNode logout(Body body) {
        ObjectNode driver = store.driver(body.get("driver_id"));
        if (driver == null) {
            return reply(2, "Your account was not found.");
        }
        if (signedIn(body) == null) {
            return reply(3, SESSION_EXPIRED);
        }
        driver.put("oauth_token", "").put("is_online", "0");
        return reply(1, "You are logged out.");
    }

    private ObjectNode statusUpdate(Body body) {
        ObjectNode driver = signedIn(body);
        if (driver == null) {
            return reply(11, SESSION_EXPIRED);
        }
        // the app sends "0" to go online and "1" to go offline
        switch (body.get("status")) {
            case "0":
                driver.put("is_online", "1");
                return reply(1, "You are online.");
            case "1":
                driver.put("is_online", "0");
                return reply(1, "You are offline.");
            default:
                return reply(0, "Unknown status.");
        }
    }

    // ---- trips and earnings -------------------------------------------------------------------

    private ObjectNode dashboard(Body body) {
        ObjectNode driver = signedIn(body);
        if (driver == null) {
            return reply(11, SESSION_EXPIRED);
        }
        driver.put("latitude", body.get("latitude")).put("longitude", body.get("longitude"));
        List<ObjectNode> done = trips(driver, "completed", null, null);
        double price = 0, distance = 0, commission = 0, toPay = 0, ratingSum = 0;
        int rated = 0;
        double percent = store.settings.get("commission_percent").asDouble();
        for (ObjectNode booking : done) {
            double tripPrice = number(fare(booking).get("trip_price").asText());
            price += tripPrice;
            distance += number(booking.get("distance").asText());
            commission += tripPrice * percent / 100;
            if (!booking.get("commission_paid").asBoolean()) {
                toPay += tripPrice * percent / 100;
            }
            if (!booking.get("rating").asText().isEmpty()) {
                ratingSum += number(booking.get("rating").asText());
                rated++;
            }
        }
        ObjectNode reply = reply(1, "Dashboard");
        reply.put("total_job", String.valueOf(done.size()))
                .put("totalprice", money(price))
                .put("totaldistance", money(distance))
                .put("rating", String.format(Locale.ROOT, "%.1f", rated == 0 ? 0 : ratingSum / rated))
                .put("total_commission", money(commission))
                .put("pay_commission", money(toPay));
        ArrayNode list = reply.putArray("booking_list");
        for (ObjectNode booking : done.subList(0, Math.min(10, done.size()))) {
            ObjectNode rider = rider(booking);
            list.addObject()
                    .put("full_name", rider.get("first_name").asText() + " " + rider.get("last_name").asText())
                    .put("trip_start_time", booking.get("start_date").asText() + " " + booking.get("time").asText())
                    .put("trip_price", fare(booking).get("trip_price").asText())
                    .put("profile_image", RIDER_IMAGE_URL + rider.get("profile_image").asText())
                    .put("ride_booking_id", booking.get("ride_booking_id").asInt())
                    .put("payment_type", booking.get("payment_type").asText());
        }
        return reply;
    }

    private ObjectNode paymentHistory(Body body) {
        ObjectNode driver = signedIn(body);
        if (driver == null) {
            return reply(11, SESSION_EXPIRED);
        }
        LocalDate[] range = range(body.get("type"), body.get("s_date"), body.get("e_date"));
        if (range == null) {
            return reply(0, "Please choose valid dates.");
        }
        List<ObjectNode> done = trips(driver, "completed", range[0], range[1]);
        double total = 0;
        ObjectNode reply = reply(1, "Payment history");
        ArrayNode list = reply.putArray("record");
        for (ObjectNode booking : done) {
            ObjectNode rider = rider(booking);
            String price = fare(booking).get("trip_price").asText();
            total += number(price);
            list.addObject()
                    .put("first_name", rider.get("first_name").asText())
                    .put("start_time", booking.get("time").asText())
                    .put("trip_start", booking.get("start_date").asText())
                    .put("trip_price", price)
                    .put("profile_image", rider.get("profile_image").asText())
                    .put("ride_booking_id", booking.get("ride_booking_id").asInt())
                    .put("payment_type", booking.get("payment_type").asText());
        }
        reply.put("cancel", String.valueOf(trips(driver, "cancelled", range[0], range[1]).size()))
                .put("total_trip_price", money(total))
                .put("accepted", String.valueOf(done.size()));
        return reply;
    }

    private ObjectNode cancelList(Body body) {
        // no oauth_token is sent here; an unknown driver gets 11 ("logged in with another device")
        ObjectNode driver = store.driver(body.get("driver_id"));
        if (driver == null) {
            return reply(11, SESSION_EXPIRED);
        }
        LocalDate[] range = range(body.get("status"), body.get("s_date"), body.get("e_date"));
        if (range == null) {
            return reply(0, "Please choose valid dates.");
        }
        ObjectNode reply = reply(1, "Cancelled trips");
        ArrayNode list = reply.putArray("record");
        for (ObjectNode booking : trips(driver, "cancelled", range[0], range[1])) {
            ObjectNode rider = rider(booking);
            list.addObject()
                    .put("ride_booking_id", booking.get("ride_booking_id").asText())
                    .put("pickup_location", booking.get("pickup_location").asText())
                    .put("destination", booking.get("destination").asText())
                    .put("start_date", booking.get("start_date").asText())
                    .put("trip_start_time", booking.get("time").asText())
                    .put("trip_price", fare(booking).get("trip_price").asText())
                    .put("full_name", rider.get("first_name").asText() + " " + rider.get("last_name").asText())
                    .put("payment_type", new String[]{"Cash", "Wallet", "Card"}[Math.min(2, booking.get("payment_type").asInt())])
                    .put("taxi_name", Store.find(store.taxis, "taxi_id", booking.get("taxi_id").asText()).get("taxi_name").asText())
                    .put("profile_image", RIDER_IMAGE_URL + rider.get("profile_image").asText())
                    .put("cancel_charge", booking.get("cancel_charge").asText());
        }
        return reply;
    }

    private ObjectNode afterBooking(Body body) {
        ObjectNode driver = store.driverByToken(body.get("oauth_token"));
        if (driver == null) {
            return reply(11, SESSION_EXPIRED);
        }
        ObjectNode booking = booking(driver, body.get("ride_booking_id"));
        if (booking == null) {
            return reply(0, "Booking not found.");
        }
        ObjectNode reply = reply(1, "Trip details");
        reply.set("record", fare(booking));
        return reply;
    }

    private ObjectNode review(Body body) {
        ObjectNode driver = signedIn(body);
        if (driver == null) {
            return reply(11, SESSION_EXPIRED);
        }
        ObjectNode booking = booking(driver, body.get("ride_booking_id"));
        if (booking == null) {
            return reply(0, "Booking not found.");
        }
        double rating;
        try {
            rating = Double.parseDouble(body.get("rating"));
        } catch (NumberFormatException e) {
            return reply(0, "Please rate the rider.");
        }
        booking.put("rating", String.format(Locale.ROOT, "%.1f", rating)).put("feedback", body.get("feedback"));
        if (booking.get("state").asText().equals("ongoing")) {
            booking.put("state", "completed");
        }
        if (booking.get("ride_booking_id").asText().equals(driver.path("current_booking").asText())) {
            driver.put("status", 0).remove("current_booking");
        }
        return reply(1, "Thank you for your feedback.");
    }

    // ---- bank ---------------------------------------------------------------------------------

    private ObjectNode bankDetails(Body body) {
        ObjectNode driver = signedIn(body);
        if (driver == null) {
            return reply(11, SESSION_EXPIRED);
        }
        ObjectNode reply = reply(1, "Bank details");
        ArrayNode list = reply.putArray("bankDetails");
        if (driver.has("bank")) {
            list.add(driver.get("bank"));
        }
        return reply;
    }

    private ObjectNode bankName(Body body) {
        if (store.driverByToken(body.get("oauth_token")) == null) {
            return reply(11, SESSION_EXPIRED);
        }
        ObjectNode reply = reply(1, "Banks");
        reply.putArray("bank").addAll(store.banks);
        return reply;
    }

    private ObjectNode banking(Body body) {
        ObjectNode driver = signedIn(body);
        if (driver == null) {
            return reply(11, SESSION_EXPIRED);
        }
        if (Store.find(store.banks, "bank_id", body.get("bank_id")) == null) {
            return reply(0, "Please choose your bank.");
        }
        // the request names differ from the names bankDetails answers with
        Map<String, String> names = new LinkedHashMap<>();
        names.put("first_name", "first_name");
        names.put("last_name", "last_name");
        names.put("phone_number", "contact_number");
        names.put("address", "home_address");
        names.put("post_code", "zip_code");
        names.put("bank_id", "bank_id");
        names.put("account_number", "account_number");
        names.put("sort_code", "short_code");
        names.put("iban_number", "iban_code");
        names.put("month", "month");
        names.put("cradit_card_number", "cradit_card_number");
        names.put("cvv", "cvv");
        names.put("year", "year");
        ObjectNode bank = driver.putObject("bank");
        names.forEach((stored, sent) -> bank.put(stored, body.get(sent)));
        return reply(1, "Bank details saved.");
    }

    // ---- account ------------------------------------------------------------------------------

    private ObjectNode changePassword(Body body) {
        ObjectNode driver = signedIn(body);
        if (driver == null) {
            return reply(11, SESSION_EXPIRED);
        }
        if (!driver.get("password").asText().equals(body.get("old_password"))) {
            return reply(0, "Your old password is incorrect.");
        }
        if (!body.get("new_password").equals(body.get("confirm_password"))) {
            return reply(4, "New password and confirm password do not match.");
        }
        driver.put("password", body.get("new_password"));
        return reply(1, "Your password is changed.");
    }

    private ObjectNode editProfile(Body body) {
        ObjectNode driver = signedIn(body);
        if (driver == null) {
            return reply(11, SESSION_EXPIRED);
        }
        ObjectNode owner = store.driverByEmail(body.get("email_address"));
        if (owner != null && owner != driver) {
            return reply(0, "This e-mail address is already in use.");
        }
        for (String key : new String[]{"first_name", "last_name", "email_address", "contact_number"}) {
            driver.put(key, body.get(key));
        }
        return reply(1, "Your profile is updated.");
    }

    private ObjectNode forgotPassword(Body body) {
        ObjectNode driver = store.driverByEmail(body.get("email_address").trim());
        if (driver == null) {
            return reply(0, "This e-mail address is not registered.");
        }
        // No e-mail is sent in this stub: the new password, the first eight characters of a fresh
        // token, is only printed to standard output, though the reply tells the app that it was
        // mailed.
        String password = newToken().substring(0, 8);
        driver.put("password", password);
        System.out.println("Forgot_Password: the new password of " + driver.get("email_address").asText() + " is " + password);
        return reply(1, "A new password has been sent to your e-mail address.");
    }

    private ObjectNode reportIssue(Body body) {
        ObjectNode driver = store.driver(body.get("sender_id"));
        if (driver == null || !driver.get("oauth_token").asText().equals(body.get("oauth_token"))) {
            return reply(2, SESSION_EXPIRED);
        }
        if (body.get("message").trim().isEmpty()) {
            return reply(0, "Please describe the issue.");
        }
        ObjectNode report = Store.JSON.createObjectNode().put("sender_id", body.get("sender_id"))
                .put("type", body.get("type")).put("message", body.get("message")).put("time", LocalDateTime.now().toString());
        store.reports.add(report);
        System.out.println("reportIssue: " + report);
        return reply(1, "Thank you, your issue is reported.");
    }

    private ObjectNode crash(Body body) {
        ObjectNode crash = Store.JSON.createObjectNode();
        body.fields.forEach(crash::put);
        crash.put("time", LocalDateTime.now().toString());
        store.crashes.add(crash);
        System.out.println("rider/cresh: " + crash);
        return reply(1, "Crash report received.");
    }

    // ---- chat ---------------------------------------------------------------------------------

    private ObjectNode chatList(Body body) {
        ObjectNode driver = signedIn(body);
        if (driver == null) {
            return reply(11, SESSION_EXPIRED);
        }
        // riders of this driver's trips (latest first), then riders who only chatted
        Map<String, ObjectNode> riders = new LinkedHashMap<>();
        for (ObjectNode booking : trips(driver, null, null, null)) {
            riders.putIfAbsent(booking.get("rider_id").asText(), rider(booking));
        }
        for (ObjectNode message : Store.filter(store.chats, "driver_id", driver.get("driver_id").asText())) {
            riders.putIfAbsent(message.get("rider_id").asText(), rider(message));
        }
        ObjectNode reply = reply(1, "Riders");
        ArrayNode list = reply.putArray("rider_list");
        for (ObjectNode rider : riders.values()) {
            list.addObject().put("rider_id", rider.get("rider_id").asText())
                    .put("rider_name", rider.get("first_name").asText() + " " + rider.get("last_name").asText())
                    .put("profile_image", RIDER_IMAGE_URL + rider.get("profile_image").asText());
        }
        return reply;
    }

    private ObjectNode chatMessages(Body body) {
        String driverId = body.get("driver_id");
        String riderId = body.get("rider_id");
        if (store.driver(driverId) == null || Store.find(store.riders, "rider_id", riderId) == null) {
            return reply(0, "No such chat.");
        }
        ObjectNode reply = reply(1, "Messages");
        ArrayNode list = reply.putArray("chat_list");
        for (ObjectNode message : store.chats) {
            if (message.get("driver_id").asText().equals(driverId) && message.get("rider_id").asText().equals(riderId)) {
                list.add(chatItem(message));
            }
        }
        return reply;
    }

    private ObjectNode chat(Body body) {
        String driverId = body.get("driver_id");
        String riderId = body.get("rider_id");
        if (store.driver(driverId) == null || Store.find(store.riders, "rider_id", riderId) == null) {
            return reply(0, "No such chat.");
        }
        Body.Upload media = body.files.get("media");
        if (media == null && body.get("message").isEmpty()) {
            return reply(0, "Please type a message.");
        }
        LocalDateTime now = LocalDateTime.now();
        ObjectNode message = Store.JSON.createObjectNode().put("driver_id", driverId).put("rider_id", riderId)
                .put("type", body.get("type")).put("file_type", media == null ? "Text" : "Image")
                .put("message", body.get("message")).put("chat_media", "")
                .put("date", now.toLocalDate().toString()).put("time", now.format(DateTimeFormatter.ofPattern("HH:mm")));
        if (media != null) {
            String path = "chat/" + System.currentTimeMillis() + "_" + media.filename;
            store.files.put(path, media.data);
            message.put("chat_media", path);
        }
        store.chats.add(message);
        ObjectNode reply = reply(1, "Message sent.");
        reply.putArray("chat_list").add(chatItem(message));
        return reply;
    }

    private ObjectNode chatItem(ObjectNode message) {
        String media = message.get("chat_media").asText();
        return Store.JSON.createObjectNode()
                .put("file_type", message.get("file_type").asText())
                .put("message", message.get("message").asText())
                .put("is_mine", message.get("type").asInt()) // 0: sent by the driver
                .put("chat_media", media.isEmpty() ? "" : UPLOAD_URL + media)
                .put("chat_time", message.get("time").asText())
                .put("date", message.get("date").asText());
    }

    // ---- helpers ------------------------------------------------------------------------------

    static ObjectNode reply(int success, String text) {
        return Store.JSON.createObjectNode().put("success", success).put("text", text);
    }

    private ObjectNode withApiKey(ObjectNode reply) {
        reply.set("api_key", store.settings.get("api_key"));
        return reply;
    }

    /** The driver named by driver_id when oauth_token is that driver's current token, else null. */
    private ObjectNode signedIn(Body body) {
        ObjectNode driver = store.driver(body.get("driver_id"));
        return driver != null && driver.get("oauth_token").asText().equals(body.get("oauth_token")) ? driver : null;
    }

    private String newToken() {
        return UUID.randomUUID().toString().replace("-", "") + Integer.toHexString(random.nextInt());
    }

    private ObjectNode record(ObjectNode driver, String... keys) {
        ObjectNode record = Store.JSON.createObjectNode();
        for (String key : keys) {
            record.put(key, driver.path(key).asText());
        }
        for (String key : IMAGE_KEYS) {
            if (record.has(key) && !record.get(key).asText().isEmpty()) {
                record.put(key, UPLOAD_URL + record.get(key).asText());
            }
        }
        return record;
    }

    /** The 25 fields of Status and Login, plus the trip status. */
    private ObjectNode fullRecord(ObjectNode driver) {
        ObjectNode record = record(driver, SIGNUP_KEYS);
        record.setAll(record(driver, "location", "is_online"));
        ObjectNode taxi = Store.find(store.taxis, "taxi_id", driver.get("taxi_id").asText());
        record.put("taxi_image", taxi == null ? "" : UPLOAD_URL + taxi.get("taxi_image").asText());
        record.put("status", driver.get("status").asInt());
        return record;
    }

    /** The current booking as the trip screens read it, when the driver is in a trip. */
    private void addRequest(ObjectNode reply, ObjectNode driver) {
        if (driver.get("status").asInt() != 0) {
            ObjectNode booking = Store.find(store.bookings, "ride_booking_id", driver.path("current_booking").asText());
            ObjectNode rider = rider(booking);
            reply.putObject("request")
                    .put("job_id", booking.get("ride_booking_id").asText())
                    .put("rider_name", rider.get("first_name").asText() + " " + rider.get("last_name").asText())
                    .put("pickup_location", booking.get("pickup_location").asText())
                    .put("destination", booking.get("destination").asText());
        }
    }

    private ObjectNode rider(ObjectNode item) {
        return Store.find(store.riders, "rider_id", item.get("rider_id").asText());
    }

    private ObjectNode booking(ObjectNode driver, String id) {
        ObjectNode booking = Store.find(store.bookings, "ride_booking_id", id);
        return booking != null && booking.get("driver_id").asText().equals(driver.get("driver_id").asText()) ? booking : null;
    }

    /** The driver's bookings in a state (any when null) between two dates (open when null), latest first. */
    private List<ObjectNode> trips(ObjectNode driver, String state, LocalDate from, LocalDate to) {
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode booking : Store.filter(store.bookings, "driver_id", driver.get("driver_id").asText())) {
            LocalDate date = LocalDate.parse(booking.get("start_date").asText());
            if ((state == null || booking.get("state").asText().equals(state))
                    && (from == null || !date.isBefore(from)) && (to == null || !date.isAfter(to))) {
                found.add(booking);
            }
        }
        found.sort(Comparator.comparing((ObjectNode b) -> b.get("start_date").asText() + " " + b.get("time").asText()).reversed());
        return found;
    }

    /** type/status 0: today, 1: this week (the last 7 days), 2: s_date to e_date (yyyy-MM-dd; empty is open). */
    private static LocalDate[] range(String type, String from, String to) {
        LocalDate today = LocalDate.now();
        switch (type) {
            case "0":
                return new LocalDate[]{today, today};
            case "1":
                return new LocalDate[]{today.minusDays(6), today};
            case "2":
                try {
                    return new LocalDate[]{from.isEmpty() ? null : LocalDate.parse(from), to.isEmpty() ? null : LocalDate.parse(to)};
                } catch (DateTimeParseException e) {
                    return null;
                }
            default:
                return null;
        }
    }

    /**
     * One booking's fare breakdown, as driverAfterBooking answers it. The taxi type's show_status picks
     * the scheme: "0" base price + distance and time rates; "1" a fixed price for the first
     * fixed_distance, then fixed_distance_charge per unit beyond it; "2" as "0" plus
     * additional_distance_charge per unit beyond additional_distance. Waiting and cancellation
     * charges are added, the coupon taken off, and GST (percent) added on top. A cancelled booking
     * costs its cancellation charge only.
     */
    private ObjectNode fare(ObjectNode booking) {
        ObjectNode taxi = Store.find(store.taxis, "taxi_id", booking.get("taxi_id").asText());
        ObjectNode rider = rider(booking);
        double distance = number(booking.get("distance").asText());
        double minutes = number(booking.get("duration").asText());
        double waiting = number(booking.get("waiting_amount").asText());
        double cancel = number(booking.get("cancel_charge").asText());
        double coupon = number(booking.get("coupon_discount").asText());
        String show = taxi.get("show_status").asText();
        boolean cancelled = booking.get("state").asText().equals("cancelled");
        ObjectNode record = Store.JSON.createObjectNode();
        double fare = 0;
        if (cancelled) {
            waiting = 0;
            coupon = 0;
        } else if (show.equals("1")) {
            double extra = Math.max(0, distance - number(taxi.get("fixed_distance").asText()));
            double extraPrice = extra * number(taxi.get("fixed_distance_charge").asText());
            fare = number(taxi.get("fixed_distance_price").asText()) + extraPrice;
            record.put("fixed_distance", taxi.get("fixed_distance").asText())
                    .put("fixed_distance_price", taxi.get("fixed_distance_price").asText())
                    .put("fixed_distance_charge", taxi.get("fixed_distance_charge").asText())
                    .put("extra_distance_in_fixed", money(extra))
                    .put("extra_distance_price_in_fixed", money(extraPrice));
        } else {
            fare = number(taxi.get("base_price").asText()) + distance * number(taxi.get("per_miles").asText())
                    + minutes * number(taxi.get("per_minuts").asText());
            if (show.equals("2")) {
                double extra = Math.max(0, distance - number(taxi.get("additional_distance").asText()));
                double extraPrice = extra * number(taxi.get("additional_distance_charge").asText());
                fare += extraPrice;
                record.put("additional_distance", taxi.get("additional_distance").asText())
                        .put("additional_distance_charge", taxi.get("additional_distance_charge").asText())
                        .put("extra_additional_distance", money(extra))
                        .put("extra_additional_distance_price", money(extraPrice));
            }
        }
        double subtotal = Math.max(0, fare + waiting + cancel - coupon);
        double gstPrice = cancelled ? 0 : subtotal * number(taxi.get("gst").asText()) / 100;
        record.put("destination", booking.get("destination").asText())
                .put("duration", booking.get("duration").asText())
                .put("trip_price", money(subtotal + gstPrice))
                .put("payment_type", booking.get("payment_type").asInt())
                .put("distance", booking.get("distance").asText())
                .put("first_name", rider.get("first_name").asText())
                .put("profile_image", rider.get("profile_image").asText())
                .put("pickup_location", booking.get("pickup_location").asText())
                .put("per_minuts", taxi.get("per_minuts").asText())
                .put("per_miles", taxi.get("per_miles").asText())
                .put("base_price", taxi.get("base_price").asText())
                .put("show_status", show)
                .put("cancel_charge", money(cancel))
                .put("coupon_discount", money(coupon))
                .put("discount_status", coupon > 0 ? "1" : "0")
                .put("waiting_amount", money(waiting))
                .put("gst_price", money(gstPrice))
                .put("gst", taxi.get("gst").asText());
        if (taxi.has("cash_charge_rate")) { // optional: shown on the payment screen only
            record.put("cash_charge_rate", taxi.get("cash_charge_rate").asText());
        }
        return record;
    }

    private static double number(String text) {
        return text.isEmpty() ? 0 : Double.parseDouble(text);
    }

    private static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }
}
