/*
 * Replaces Google Places on maps.googleapis.com, as MarkerActivity and its details dialog call it:
 * /maps/api/place/nearbysearch/json (places of stubs/servers/data/places.json within radius metres
 * of location, of the asked types, nearest first), /maps/api/place/details/json (one place by
 * placeid, with its opening hours, open_now from the place's hours at the current time in its UTC
 * offset, and its photos) and /maps/api/place/photo (the photo by photoreference, drawn maxwidth
 * wide).
 */

package standins;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

final class PlacesStandIn {
    private static final String[] DAYS = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};

    static void register() {
        StandInServers.host("maps.googleapis.com", PlacesStandIn::serve);
    }

    private static void serve(HttpExchange ex) throws IOException {
        // The key parameter is never read here, whereas Google Places answers a request without a
        // valid API key with status REQUEST_DENIED.
        Map<String, String> q = StandInServers.query(ex);
        String path = ex.getRequestURI().getPath();
        JsonArray places = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/servers/data/places.json")),
                StandardCharsets.UTF_8)).getAsJsonArray();
        JsonObject answer = new JsonObject();
        if (path.equals("/maps/api/place/nearbysearch/json")) {
            nearby(places, q, answer);
        } else if (path.equals("/maps/api/place/details/json")) {
            JsonObject place = find(places, "place_id", q.get("placeid"));
            if (place == null) {
                status(answer, q.containsKey("placeid") ? "NOT_FOUND" : "INVALID_REQUEST");
            } else {
                answer.add("result", details(place));
                status(answer, "OK");
            }
        } else if (path.equals("/maps/api/place/photo")) {
            photo(ex, places, q);
            return;
        } else {
            StandInServers.send(ex, 404, "text/plain", "no such service".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StandInServers.send(ex, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void status(JsonObject answer, String status) {
        answer.add("html_attributions", new JsonArray());
        answer.addProperty("status", status);
    }

    private static void nearby(JsonArray places, Map<String, String> q, JsonObject answer) {
        String[] location = q.getOrDefault("location", "").split(",");
        double lat, lng, radius;
        try {
            lat = Double.parseDouble(location[0]);
            lng = Double.parseDouble(location[1]);
            radius = Double.parseDouble(q.get("radius"));
        } catch (RuntimeException e) {
            answer.add("results", new JsonArray());
            status(answer, "INVALID_REQUEST");
            return;
        }
        String type = q.containsKey("types") ? q.get("types") : q.get("type");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : places) {
            JsonObject p = e.getAsJsonObject();
            boolean typed = type == null;
            for (JsonElement t : p.getAsJsonArray("types"))
                typed |= type != null && t.getAsString().equals(type);
            if (typed && metres(lat, lng, p) <= Math.min(radius, 50000))
                found.add(p);
        }
        // Results always come nearest first and rankby is ignored, whereas Google ranks a radius
        // search by prominence and sorts by distance only when rankby=distance is asked.
        found.sort(Comparator.comparingDouble(p -> metres(lat, lng, p)));
        JsonArray results = new JsonArray();
        // Every match goes into one answer here, whereas Google returns at most 20 results per
        // page, with a next_page_token for the rest.
        for (JsonObject p : found) {
            JsonObject r = summary(p);
            r.addProperty("vicinity", p.get("vicinity").getAsString());
            results.add(r);
        }
        answer.add("results", results);
        status(answer, found.isEmpty() ? "ZERO_RESULTS" : "OK");
    }

    /** The fields a search result and the details share. */
    private static JsonObject summary(JsonObject p) {
        JsonObject r = new JsonObject();
        JsonObject loc = new JsonObject();
        loc.add("lat", p.get("lat"));
        loc.add("lng", p.get("lng"));
        JsonObject geometry = new JsonObject();
        geometry.add("location", loc);
        r.add("geometry", geometry);
        r.addProperty("place_id", p.get("place_id").getAsString());
        r.addProperty("name", p.get("name").getAsString());
        r.add("types", p.get("types"));
        if (p.has("rating"))
            r.add("rating", p.get("rating"));
        if (p.has("hours")) {
            JsonObject hours = new JsonObject();
            hours.addProperty("open_now", openNow(p));
            r.add("opening_hours", hours);
        }
        return r;
    }

    private static JsonObject details(JsonObject p) {
        JsonObject r = summary(p);
        r.addProperty("formatted_address", p.get("address").getAsString());
        r.addProperty("url", "https://maps.google.com/?cid=" + Math.abs(p.get("place_id").getAsString().hashCode()));
        if (p.has("website"))
            r.add("website", p.get("website"));
        if (p.has("phone"))
            r.add("international_phone_number", p.get("phone"));
        if (p.has("hours")) {
            JsonArray text = new JsonArray();
            for (int d = 0; d < 7; d++)
                text.add(DAYS[d] + ": " + dayText(p.getAsJsonArray("hours").get(d).getAsString()));
            r.getAsJsonObject("opening_hours").add("weekday_text", text);
        }
        if (p.has("photos")) {
            JsonArray photos = new JsonArray();
            for (JsonElement e : p.getAsJsonArray("photos")) {
                JsonObject photo = new JsonObject();
                photo.addProperty("photo_reference", e.getAsJsonObject().get("ref").getAsString());
                // Width and height are fixed at 800 by 600 here, whereas Google gives each photo's
                // own maximum size.
                photo.addProperty("width", 800);
                photo.addProperty("height", 600);
                photos.add(photo);
            }
            r.add("photos", photos);
        }
        return r;
    }

    /** "08:00-19:00" as "8:00 AM – 7:00 PM"; an empty day is "Closed". */
    private static String dayText(String hours) {
        if (hours.isEmpty())
            return "Closed";
        DateTimeFormatter f = DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH);
        String[] h = hours.split("-");
        return LocalTime.parse(h[0]).format(f) + " \u2013 " + LocalTime.parse(h[1]).format(f);
    }

    private static boolean openNow(JsonObject p) {
        int offset = p.has("utc_offset") ? p.get("utc_offset").getAsInt() : 0;
        OffsetDateTime now = OffsetDateTime.now(ZoneOffset.ofTotalSeconds(offset * 60));
        String hours = p.getAsJsonArray("hours").get(now.getDayOfWeek().getValue() - 1).getAsString();
        if (hours.isEmpty())
            return false;
        String[] h = hours.split("-");
        LocalTime t = now.toLocalTime();
        return !t.isBefore(LocalTime.parse(h[0])) && t.isBefore(LocalTime.parse(h[1]));
    }

    private static void photo(HttpExchange ex, JsonArray places, Map<String, String> q) throws IOException {
        JsonObject photo = null;
        for (JsonElement e : places)
            if (e.getAsJsonObject().has("photos") && photo == null)
                photo = find(e.getAsJsonObject().getAsJsonArray("photos"), "ref", q.get("photoreference"));
        int width;
        try {
            // A maxheight alone is taken as the width here, and the drawing is always 4:3, whereas
            // Google scales the photo to fit maxheight and keeps the photo's own aspect.
            width = Math.max(1, Math.min(1600, Integer.parseInt(q.getOrDefault("maxwidth", q.get("maxheight")))));
        } catch (RuntimeException e) {
            width = 0;
        }
        if (photo == null || width == 0) {
            StandInServers.send(ex, 400, "text/plain", "bad photo request".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int height = width * 3 / 4;
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(Integer.parseInt(photo.get("colour").getAsString(), 16)));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, width / 16)));
        g.drawString(photo.get("caption").getAsString(), width / 20, height / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        // The JPEG comes straight back with 200 here, whereas Google answers a photo request with
        // a redirect to the image.
        StandInServers.send(ex, 200, "image/jpeg", out.toByteArray());
    }

    private static JsonObject find(JsonArray items, String key, String value) {
        for (JsonElement e : items)
            if (e.getAsJsonObject().get(key).getAsString().equals(value))
                return e.getAsJsonObject();
        return null;
    }

    private static double metres(double lat, double lng, JsonObject p) {
        return 1000 * GeoNamesStandIn.km(lat, lng, p.get("lat").getAsDouble(), p.get("lng").getAsDouble());
    }
}
