/*
 * Replaces the GeoNames web services on api.geonames.org (plain HTTP), one handler dispatching on
 * the path, over the populated places of stubs/servers/data/geonames.tsv:
 * /findNearbyPlaceNameJSON?lat=&lng=&radius=(km)&maxRows= gives the places within radius of the
 * point, nearest first, each with its country and its distance in km (this stand-in's default
 * radius is 300 km); /searchJSON?q=&maxRows= gives the places whose name, country or region hold
 * every word of q (any case), most populous first.
 */

package standins;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class GeoNamesStandIn {

    static void register() {
        StandInServers.host("api.geonames.org", GeoNamesStandIn::serve);
    }

    private static void serve(HttpExchange ex) throws IOException {
        // The username parameter is never read, so requests without it get an answer here, unlike
        // GeoNames, which rejects a request that names no account.
        Map<String, String> q = StandInServers.query(ex);
        JsonObject answer = new JsonObject();
        if (ex.getRequestURI().getPath().equals("/findNearbyPlaceNameJSON")) {
            findNearbyPlaceName(q, answer);
        } else if (ex.getRequestURI().getPath().equals("/searchJSON")) {
            search(q, answer);
        } else {
            StandInServers.send(ex, 404, "text/plain", "no such service".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StandInServers.send(ex, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void findNearbyPlaceName(Map<String, String> q, JsonObject answer) throws IOException {
        double lat, lng, radius;
        int maxRows;
        try {
            lat = Double.parseDouble(q.get("lat"));
            lng = Double.parseDouble(q.get("lng"));
            radius = Double.parseDouble(q.getOrDefault("radius", "300"));
            maxRows = Integer.parseInt(q.getOrDefault("maxRows", "1"));
        } catch (RuntimeException e) {
            status(answer, "invalid lat/lng");
            return;
        }
        List<String[]> near = new ArrayList<>();
        for (String[] p : places())
            if (km(lat, lng, p) <= radius)
                near.add(p);
        near.sort(Comparator.comparingDouble(p -> km(lat, lng, p)));
        JsonArray rows = new JsonArray();
        for (String[] p : near.subList(0, Math.min(maxRows, near.size()))) {
            JsonObject row = row(p);
            row.addProperty("distance", String.format(Locale.ROOT, "%.5f", km(lat, lng, p)));
            rows.add(row);
        }
        answer.add("geonames", rows);
    }

    private static void search(Map<String, String> q, JsonObject answer) throws IOException {
        String[] words = q.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT).split("\\s+");
        if (words[0].isEmpty()) {
            status(answer, "missing parameter q");
            return;
        }
        List<String[]> found = new ArrayList<>();
        for (String[] p : places()) {
            String text = (p[1] + " " + p[6] + " " + p[7]).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String w : words)
                all &= text.contains(w);
            if (all)
                found.add(p);
        }
        // Results always come most populous first here and orderby is never read, whereas
        // GeoNames' searchJSON orders by relevance unless orderby asks for population or another
        // order.
        found.sort(Comparator.comparingLong((String[] p) -> Long.parseLong(p[8])).reversed());
        int maxRows = Integer.parseInt(q.getOrDefault("maxRows", "100"));
        JsonArray rows = new JsonArray();
        for (String[] p : found.subList(0, Math.min(maxRows, found.size()))) {
            rows.add(row(p));
        }
        answer.addProperty("totalResultsCount", found.size());
        answer.add("geonames", rows);
    }

    /** GeoNames' error answer for a missing or invalid parameter (code 14). */
    private static void status(JsonObject answer, String message) {
        JsonObject status = new JsonObject();
        status.addProperty("message", message);
        status.addProperty("value", 14);
        answer.add("status", status);
    }

    private static JsonObject row(String[] p) {
        JsonObject row = new JsonObject();
        row.addProperty("geonameId", Long.parseLong(p[0]));
        row.addProperty("toponymName", p[1]);
        row.addProperty("name", p[1]);
        row.addProperty("lat", p[2]);
        row.addProperty("lng", p[3]);
        row.addProperty("fcl", "P");
        row.addProperty("fcode", p[4]);
        row.addProperty("countryCode", p[5]);
        row.addProperty("countryName", p[6]);
        row.addProperty("adminName1", p[7]);
        row.addProperty("population", Long.parseLong(p[8]));
        return row;
    }

    static List<String[]> places() throws IOException {
        List<String[]> places = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs/servers/data/geonames.tsv"), StandardCharsets.UTF_8))
            if (!line.startsWith("#") && !line.isEmpty())
                places.add(line.split("\t"));
        return places;
    }

    private static double km(double lat, double lng, String[] p) {
        return km(lat, lng, Double.parseDouble(p[2]), Double.parseDouble(p[3]));
    }

    static double km(double lat, double lng, double lat2, double lng2) {
        double f1 = Math.toRadians(lat), f2 = Math.toRadians(lat2);
        double df = f2 - f1, dl = Math.toRadians(lng2 - lng);
        double a = Math.sin(df / 2) * Math.sin(df / 2) + Math.cos(f1) * Math.cos(f2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
