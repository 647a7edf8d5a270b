// Stand-in for the app's backend: its state, loaded from stubs/backend/data.json (and the images
// under stubs/backend/upload) on start and then kept in memory for the run.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class Store {

    static final ObjectMapper JSON = new ObjectMapper();

    final ObjectNode settings;
    final List<ObjectNode> taxis, colours, makes, models, passengers, banks, riders, drivers, bookings, chats;
    final List<ObjectNode> reports = new ArrayList<>();
    final List<ObjectNode> crashes = new ArrayList<>();
    // uploaded and seeded files, keyed by their path under /package/upload/
    final Map<String, byte[]> files = new HashMap<>();

    Store(Path dataFile) throws IOException {
        settings = (ObjectNode) JSON.readTree(dataFile.toFile());
        taxis = list("taxi_types");
        colours = list("colours");
        makes = list("makes");
        models = list("models");
        passengers = list("passengers");
        banks = list("banks");
        riders = list("riders");
        drivers = list("drivers");
        bookings = list("bookings");
        chats = list("chats");
        LocalDate today = LocalDate.now();
        for (ObjectNode item : bookings) {
            item.put("start_date", today.minusDays(item.remove("days_ago").asLong()).toString());
        }
        for (ObjectNode item : chats) {
            item.put("date", today.minusDays(item.remove("days_ago").asLong()).toString());
        }
        Path upload = dataFile.resolveSibling("upload");
        try (Stream<Path> paths = Files.walk(upload)) {
            for (Path file : (Iterable<Path>) paths.filter(Files::isRegularFile)::iterator) {
                files.put(upload.relativize(file).toString().replace('\\', '/'), Files.readAllBytes(file));
            }
        }
    }

    private List<ObjectNode> list(String key) {
        List<ObjectNode> items = new ArrayList<>();
        for (JsonNode item : settings.remove(key)) {
            items.add((ObjectNode) item);
        }
        return items;
    }

    /** The first item whose key has the given text (ids are compared as text), or null. */
    static ObjectNode find(List<ObjectNode> items, String key, String value) {
        for (ObjectNode item : items) {
            if (item.path(key).asText().equals(value)) {
                return item;
            }
        }
        return null;
    }

    static List<ObjectNode> filter(List<ObjectNode> items, String key, String value) {
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode item : items) {
            if (item.path(key).asText().equals(value)) {
                found.add(item);
            }
        }
        return found;
    }

    ObjectNode driver(String driverId) {
        return find(drivers, "driver_id", driverId);
    }

    ObjectNode driverByEmail(String email) {
        for (ObjectNode driver : drivers) {
            if (driver.get("email_address").asText().equalsIgnoreCase(email)) {
                return driver;
            }
        }
        return null;
    }

    ObjectNode driverByToken(String token) {
        return token == null || token.isEmpty() ? null : find(drivers, "oauth_token", token);
    }

    /** The next free integer id of a list (ids are kept as in the data file: text or number). */
    static int nextId(List<ObjectNode> items, String key) {
        int max = 0;
        for (ObjectNode item : items) {
            max = Math.max(max, item.get(key).asInt());
        }
        return max + 1;
    }
}
