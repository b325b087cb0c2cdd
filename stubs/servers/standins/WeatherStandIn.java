/*
 * Replaces the WorldWeatherOnline API of api.worldweatheronline.com as WeatherActivity asks it:
 * /free/v2/marine.ashx (3-hour slots with waves, for positions at sea only) and /free/v2/weather.ashx
 * (the current condition and num_of_days days, 7 by default, of 3-hour slots with sun and moon times), in the JSON
 * that format=json gives. Each forecast is computed for the asked q=lat,lon and day from the climate
 * table data/weather_areas.csv, a weather pattern moving over date and position, the sun's course and
 * the moon's age; sea or land is the made-up coastline of TileStandIn's charts. It also serves the
 * icons its answers name, /icons/NAME.png, each drawn from its name.
 */

package standins;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * register() reads each non-comment row of the climate table into AREAS as numbers after the name
 * column, indexed by the column constants, then serve() answers icons, checks q and builds the
 * reply with forecast(). forecast() takes the first area whose latitude and longitude box holds
 * the position and fills each day with eight slot() results, every 3 hours from midnight, plus the
 * sun's times from sun(). Inside slot(), a single moving value drives cloud, rain, wind, pressure
 * and temperature together, so a rainy slot is also windier and cooler. All numbers are sent as
 * strings.
 */
final class WeatherStandIn {
    private static final String HOST = "api.worldweatheronline.com";
    private static final List<String> ICONS = Arrays.asList("sunny", "clear", "partly_cloudy", "partly_cloudy_night",
            "overcast", "light_rain", "moderate_rain");
    private static final String[] POINTS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
            "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
    /** Columns of weather_areas.csv after the name. */
    private static final int SOUTH = 0, NORTH = 1, WEST = 2, EAST = 3, AIR = 4, SWING = 5, RANGE = 6, WATER = 7,
            DIR = 8, WIND = 9, WAVE = 10, PERIOD = 11, HUMIDITY = 12, CLOUD = 13;
    private static final List<double[]> AREAS = new ArrayList<>();

    static void register() {
        try {
            for (String line : Files.readAllLines(Paths.get("stubs/servers/data/weather_areas.csv"))) {
                if (line.startsWith("#") || line.trim().isEmpty()) continue;
                String[] f = line.split(",");
                double[] a = new double[f.length - 1];
                for (int i = 1; i < f.length; i++) a[i - 1] = Double.parseDouble(f[i]);
                AREAS.add(a);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        StandInServers.host(HOST, WeatherStandIn::serve);
    }

    private static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String icon = path.startsWith("/icons/") && path.endsWith(".png") ? path.substring(7, path.length() - 4) : "";
        if (ICONS.contains(icon)) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(icon(icon), "png", png);
            StandInServers.send(ex, 200, "image/png", png.toByteArray());
            return;
        }
        boolean marine = path.equals("/free/v2/marine.ashx");
        if (!marine && !path.equals("/free/v2/weather.ashx")) {
            StandInServers.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // The app writes the land query as "q=LAT,LON &num_of_days=7 " with raw spaces; its client sends them as
        // they are and the server takes the target up to the first space, so num_of_days does not arrive here:
        // 7 days unless asked otherwise.
        Map<String, String> q = StandInServers.query(ex);
        String[] ll = q.getOrDefault("q", "").trim().split(",");
        double lat, lon;
        try {
            lat = Double.parseDouble(ll[0]);
            lon = Double.parseDouble(ll[1]);
        } catch (RuntimeException e) {
            lat = lon = Double.NaN;
        }
        if (ll.length != 2 || !(Math.abs(lat) <= 90 && Math.abs(lon) <= 180)) {
            error(ex, 400, "Unable to find any matching weather location to the query submitted!");
        } else if (marine && TileStandIn.height(lat, lon) >= 0) {
            error(ex, 400, "There is no marine weather for a position on land.");
        } else {
            int days = 7;
            try {
                days = Math.max(1, Math.min(7, Integer.parseInt(q.getOrDefault("num_of_days", "7").trim())));
            } catch (NumberFormatException ignored) {
            }
            StandInServers.send(ex, 200, "application/json",
                    new Gson().toJson(Collections.singletonMap("data", forecast(lat, lon, days, marine)))
                            .getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void error(HttpExchange ex, int code, String msg) throws IOException {
        Map<String, Object> data = Collections.singletonMap("error",
                Collections.singletonList(Collections.singletonMap("msg", msg)));
        StandInServers.send(ex, code, "application/json",
                new Gson().toJson(Collections.singletonMap("data", data)).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> forecast(double lat, double lon, int days, boolean marine) {
        double[] a = AREAS.stream().filter(r -> lat >= r[SOUTH] && lat <= r[NORTH] && lon >= r[WEST] && lon <= r[EAST])
                .findFirst().get();
        // Local times in the position's nautical time zone.
        int zone = (int) Math.round(lon / 15);
        LocalDate today = LocalDate.now(ZoneOffset.ofHours(zone));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("request", Collections.singletonList(map("type", "LatLon",
                "query", String.format(Locale.ROOT, "Lat %.2f and Lon %.2f", lat, lon))));
        if (!marine) {
            int hour = java.time.LocalTime.now(ZoneOffset.ofHours(zone)).getHour();
            Map<String, Object> now = slot(a, lat, lon, zone, today, hour, false);
            data.put("current_condition", Collections.singletonList(map("temp_C", now.get("tempC"),
                    "weatherIconUrl", now.get("weatherIconUrl"), "weatherDesc", now.get("weatherDesc"),
                    "windspeedKmph", now.get("windspeedKmph"), "winddir16Point", now.get("winddir16Point"),
                    "humidity", now.get("humidity"), "pressure", now.get("pressure"), "cloudcover", now.get("cloudcover"))));
        }
        List<Object> weather = new ArrayList<>();
        for (int d = 0; d < days; d++) {
            LocalDate day = today.plusDays(d);
            List<Map<String, Object>> hourly = new ArrayList<>();
            int max = Integer.MIN_VALUE, min = Integer.MAX_VALUE;
            double cloud = 0;
            for (int h = 0; h < 24; h += 3) {
                Map<String, Object> s = slot(a, lat, lon, zone, day, h, marine);
                hourly.add(s);
                max = Math.max(max, Integer.parseInt((String) s.get("tempC")));
                min = Math.min(min, Integer.parseInt((String) s.get("tempC")));
                cloud += Integer.parseInt((String) s.get("cloudcover")) / 8.0;
            }
            double[] sun = sun(lat, lon, zone, day);
            double age = ((day.toEpochDay() + 0.5 - zone / 24.0 - 10962.76) % 29.530588 + 29.530588) % 29.530588;
            // Moonrise here follows only the moon's age counted from sunrise, and moonset is
            // always 12.4 hours after moonrise, whereas the real service gives the times of the
            // actual moon at that place.
            double moonrise = sun[0] + age / 29.530588 * 24;
            Map<String, Object> w = map("date", day.toString(), "astronomy", Collections.singletonList(map(
                    "sunrise", sun[2] > 0 ? "No sunrise" : clock(sun[0]), "sunset", sun[2] > 0 ? "No sunset" : clock(sun[1]),
                    "moonrise", clock(moonrise), "moonset", clock(moonrise + 12.4))),
                    "maxtempC", String.valueOf(max), "mintempC", String.valueOf(min));
            if (!marine) {
                double noonHeight = 90 - Math.abs(lat - sun[3]);
                w.put("uvIndex", String.valueOf(noonHeight <= 0 ? 0
                        : Math.max(1, Math.round(11 * Math.sin(Math.toRadians(noonHeight)) * (1 - 0.6 * cloud / 100)))));
            }
            w.put("hourly", hourly);
            weather.add(w);
        }
        data.put("weather", weather);
        return data;
    }

    /** The forecast of one 3-hour slot starting at the local hour. */
    private static Map<String, Object> slot(double[] a, double lat, double lon, int zone, LocalDate day, int hour, boolean marine) {
        double t = day.toEpochDay() + hour / 24.0;
        double season = Math.cos(2 * Math.PI * (day.getDayOfYear() - 200) / 365.25) * (lat < 0 ? -1 : 1);
        double daily = Math.sin(2 * Math.PI * (hour - 9) / 24.0);
        // The passing weather: above 0 a low (cloud, rain, wind, cooler), below 0 a high.
        double w = Math.sin(0.8 * t + lon / 17) * Math.cos(0.5 * t - lat / 11);
        double temp = a[AIR] + a[SWING] * season + a[RANGE] / 2 * daily - 3 * w;
        long cloud = Math.round(Math.max(0, Math.min(100, a[CLOUD] + 45 * w)));
        double precip = w > 0.35 ? (w - 0.35) * 8 : 0;
        long humidity = Math.round(Math.max(20, Math.min(100, a[HUMIDITY] + 15 * w - 8 * daily)));
        double speed = Math.max(2, a[WIND] * (1 + 0.6 * w) + 3 * Math.sin(2.1 * t));
        long dir = Math.round(((a[DIR] + 40 * Math.sin(0.3 * t + lat / 9)) % 360 + 360) % 360) % 360;
        double[] sun = sun(lat, lon, zone, day);
        boolean night = hour + 1.5 < sun[0] || hour + 1.5 >= sun[1];
        String icon = precip > 2 ? "moderate_rain" : precip > 0 ? "light_rain" : cloud > 75 ? "overcast"
                : cloud > 40 ? (night ? "partly_cloudy_night" : "partly_cloudy") : night ? "clear" : "sunny";
        String desc = icon.replace("_night", "").replace('_', ' ');
        Map<String, Object> s = map("time", String.valueOf(hour * 100), "tempC", String.valueOf(Math.round(temp)),
                "windspeedKmph", String.valueOf(Math.round(speed)), "winddirDegree", String.valueOf(dir),
                "winddir16Point", POINTS[(int) Math.round(dir / 22.5) % 16],
                "weatherIconUrl", Collections.singletonList(map("value", "https://" + HOST + "/icons/" + icon + ".png")),
                "weatherDesc", Collections.singletonList(map("value", Character.toUpperCase(desc.charAt(0)) + desc.substring(1))),
                "precipMM", String.format(Locale.ROOT, "%.1f", precip), "humidity", String.valueOf(humidity),
                "visibility", String.valueOf(precip > 0 ? 5 : humidity > 90 ? 4 : 10),
                "pressure", String.valueOf(Math.round(1013 - 18 * w)), "cloudcover", String.valueOf(cloud));
        if (marine) {
            double swell = Math.sin(0.4 * t + lon / 13);
            s.put("sigHeight_m", String.format(Locale.ROOT, "%.1f", Math.max(0.1, a[WAVE] * Math.pow(speed / a[WIND], 2))));
            s.put("swellHeight_m", String.format(Locale.ROOT, "%.1f", 0.7 * a[WAVE] * (1 + 0.3 * swell)));
            s.put("swellDir", String.valueOf((dir + 15) % 360));
            s.put("swellPeriod_secs", String.format(Locale.ROOT, "%.1f", a[PERIOD] * (1 + 0.15 * swell)));
            s.put("waterTemp_C", String.valueOf(Math.round(a[WATER] + 0.4 * a[SWING] * season - 0.5 * w)));
        } else {
            double vapour = humidity / 100.0 * 6.105 * Math.exp(17.27 * temp / (237.7 + temp));
            double v = Math.pow(speed, 0.16);
            s.put("HeatIndexC", String.valueOf(Math.round(temp >= 27 ? temp + 0.33 * vapour - 4 : temp)));
            s.put("WindChillC", String.valueOf(Math.round(temp <= 10 && speed > 4.8
                    ? 13.12 + 0.6215 * temp - 11.37 * v + 0.3965 * temp * v : temp)));
        }
        return s;
    }

    /** Local sunrise and sunset hours, 1 for polar day or night (else 0), and the sun's declination. */
    private static double[] sun(double lat, double lon, int zone, LocalDate day) {
        double decl = 23.44 * Math.sin(2 * Math.PI * (284 + day.getDayOfYear()) / 365);
        double cos = -Math.tan(Math.toRadians(lat)) * Math.tan(Math.toRadians(decl));
        double half = cos <= -1 ? 12 : cos >= 1 ? 0 : Math.toDegrees(Math.acos(cos)) / 15;
        double noon = 12 + (zone * 15 - lon) / 15;
        return new double[] {noon - half, noon + half, Math.abs(cos) >= 1 ? 1 : 0, decl};
    }

    private static String clock(double hours) {
        int m = (int) Math.round(((hours % 24 + 24) % 24) * 60) % 1440;
        return String.format(Locale.ROOT, "%02d:%02d %s", (m / 60 + 11) % 12 + 1, m % 60, m < 720 ? "AM" : "PM");
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** A 64x64 weather symbol: sun or moon, cloud, rain drops, as the name says. */
    private static BufferedImage icon(String name) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        boolean cloud = !name.equals("sunny") && !name.equals("clear");
        if (name.equals("sunny") || name.equals("partly_cloudy")) {
            g.setColor(new Color(0xF9C80E));
            g.fillOval(8, 6, 36, 36);
        } else if (name.equals("clear") || name.equals("partly_cloudy_night")) {
            g.setColor(new Color(0xD8DEE9));
            g.fillOval(8, 6, 32, 32);
        }
        if (cloud) {
            g.setColor(new Color(name.equals("overcast") || name.endsWith("rain") ? 0x8A939C : 0xC8CDD2));
            g.fillOval(14, 24, 28, 24);
            g.fillOval(30, 18, 28, 28);
            g.fillRect(26, 34, 24, 14);
        }
        if (name.endsWith("rain")) {
            g.setColor(new Color(0x1E6FD9));
            g.setStroke(new BasicStroke(3));
            for (int x = 20; x <= 48; x += name.startsWith("moderate") ? 7 : 14) g.drawLine(x, 52, x - 4, 62);
        }
        g.dispose();
        return img;
    }
}
