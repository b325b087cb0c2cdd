/*
 * Replaces the online chart and map tile hosts that MainActivity's tile templates name: the nautical
 * chart of tiles.marinevendor.example (/nautical/ft|mt/{z}/{x}/{y}.png, depths in feet or metres), the
 * Mapbox v4 raster maps of a.tiles.mapbox.com (/v4/{TYPE}/{z}/{x}/{y}.png?access_token=...) and the
 * OpenSeaMap seamark overlay of tiles.openseamap.org (/seamark/{z}/{x}/{y}.png). Each 256x256 PNG is
 * drawn for the asked tile: land and water from a coastline rule over the tile's latitude/longitude,
 * soundings from the same rule, in the colours of the asked map type.
 */

package standins;

import com.sun.net.httpserver.HttpExchange;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class TileStandIn {
    private static final List<String> MAPBOX = Arrays.asList("mapbox.streets", "mapbox.satellite",
            "mapbox.streets-satellite", "mapbox.outdoors", "mapbox.light", "mapbox.dark");
    /** Per type: deep water, shallow water, land, ink. */
    private static final int[][] COLOURS = {
            {0xF4FAFD, 0x9FD3F0, 0xF2E2A4, 0x202020}, {0xEAF4F0, 0x79BDE0, 0xE3D08C, 0x301010},
            {0xAAD3DF, 0xAAD3DF, 0xF2EFE9, 0x333333}, {0x0E2A47, 0x1D4E6E, 0x4A5D3A, 0xFFFFFF},
            {0x123456, 0x2A6080, 0x5B6B40, 0xFFE060}, {0x8FC1E3, 0xB5DAF0, 0xDDE8C8, 0x224422},
            {0xD6DEE2, 0xD6DEE2, 0xF5F5F3, 0x555555}, {0x1B1C1E, 0x1B1C1E, 0x343332, 0xBBBBBB}};

    private static final int SEAMARK = 8;

    static void register() {
        StandInServers.host("tiles.marinevendor.example", ex -> serve(ex, "/nautical/", Arrays.asList("ft", "mt"), 0));
        StandInServers.host("a.tiles.mapbox.com", ex -> serve(ex, "/v4/", MAPBOX, 2));
        StandInServers.host("tiles.openseamap.org", ex -> serve(ex, "/", Arrays.asList("seamark"), SEAMARK));
    }

    private static void serve(HttpExchange ex, String prefix, List<String> names, int first) throws IOException {
        if (first == 2 && StandInServers.query(ex).getOrDefault("access_token", "").isEmpty()) {
            StandInServers.send(ex, 401, "application/json",
                    "{\"message\":\"Not Authorized - No Token\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Matcher m = Pattern.compile(prefix + "([^/]+)/(\\d{1,2})/(\\d{1,7})/(\\d{1,7})\\.png").matcher(ex.getRequestURI().getPath());
        int type = m.matches() ? names.indexOf(m.group(1)) : -1, z = type < 0 ? 0 : Integer.parseInt(m.group(2));
        if (type < 0 || z > 22 || Integer.parseInt(m.group(3)) >= 1 << z || Integer.parseInt(m.group(4)) >= 1 << z) {
            StandInServers.send(ex, 404, "text/plain", "no such tile".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(render(first + type, m.group(1), z, Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4))), "png", png);
        StandInServers.send(ex, 200, "image/png", png.toByteArray());
    }

    private static double lon(double x, int z) {
        return x / (1 << z) * 360 - 180;
    }

    private static double lat(double y, int z) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / (1 << z)))));
    }

    /** Height above the sea in metres (negative: depth) at a position, from a made-up coastline. */
    static double height(double lat, double lon) {
        double p = Math.toRadians(lat), l = Math.toRadians(lon);
        double v = Math.sin(3 * l) * Math.cos(2 * p) + 0.35 * Math.sin(7 * l + 5 * p)
                + 0.15 * Math.sin(23 * l - 19 * p) + 0.05 * Math.sin(97 * l + 83 * p);
        return (v - 0.3) * 200;
    }

    static BufferedImage render(int type, String name, int z, int x, int y) {
        BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 12));
        if (type == SEAMARK) {
            // Seamark overlay: transparent, with a lateral buoy (port red / starboard green) at the tile centre.
            g.setColor(new Color(((x + y) & 1) == 0 ? 0xD01010 : 0x109010));
            int[] bx = {122, 134, 131, 125}, by = {140, 140, 116, 116};
            g.fillPolygon(bx, by, 4);
            g.fillOval(124, 108, 8, 8);
            g.setColor(Color.BLACK);
            g.drawLine(116, 142, 140, 142);
            g.drawString("seamark " + z + "/" + x + "/" + y, 6, 250);
            g.dispose();
            return img;
        }
        int[] c = COLOURS[type];
        double shallow = type == 0 ? 30 / 3.28084 : 10;
        for (int py = 0; py < 256; py++) {
            double la = lat(y + (py + 0.5) / 256, z);
            for (int px = 0; px < 256; px++) {
                double h = height(la, lon(x + (px + 0.5) / 256, z));
                int rgb = h >= 0 ? c[2] : -h < shallow ? c[1] : c[0];
                if (type == 3 || type == 4) rgb += ((px * 7919 + py * 104729) >> 3 & 7) * 0x010101; // satellite grain
                img.setRGB(px, py, 0xFF000000 | rgb);
            }
        }
        g.setColor(new Color(c[3]));
        if (type < 2) {
            // Soundings in feet or metres on a 4x4 grid over the water.
            for (int i = 0; i < 16; i++) {
                int px = 32 + 64 * (i % 4), py = 32 + 64 * (i / 4);
                double d = -height(lat(y + py / 256.0, z), lon(x + px / 256.0, z));
                if (d > 0) g.drawString(type == 0 ? String.valueOf(Math.round(d * 3.28084))
                        : String.format(Locale.ROOT, "%.1f", d), px - 8, py + 4);
            }
        }
        g.setStroke(new BasicStroke(1));
        g.drawRect(0, 0, 255, 255);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 16));
        g.drawString(z + "/" + x + "/" + y, 8, 122);
        g.drawString(type < 2 ? "nautical " + name : name, 8, 142);
        g.dispose();
        return img;
    }
}
