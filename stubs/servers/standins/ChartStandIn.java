/*
 * Replaces the offline chart download of charts.seachartvendor.example
 * (/download/get?cht=&lt;chart_hsh_key&gt;, behind the client certificate the harness asks for): finds
 * the chart with that key in the app's own catalogue (src/main/res/raw/chart_list), builds one MBTiles
 * file for each zoom level its mbtiles_names name (tiles drawn by TileStandIn, in the metre chart's
 * colours, over the bounds of the chart's outline) and sends them zipped. An unknown key gets 404.
 */

package standins;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * For each zoom 6 to 17 whose mbtiles_names entry is not "null", builds a one-zoom SQLite MBTiles
 * file in a temp file and returns all of them in one zip. The files cover the
 * west/south/east/north box of the chart's Coordinates. Their tiles are drawn by
 * TileStandIn.render in the metre colours, not taken from chart data, and each row is stored
 * flipped to TMS numbering as (2^z - 1 - y). A request on any other path is answered 404, the same
 * as an unknown key.
 */
final class ChartStandIn {
    private static final String CATALOGUE = "src/main/res/raw/chart_list";

    static void register() {
        StandInServers.host("charts.seachartvendor.example", ChartStandIn::serve);
    }

    private static void serve(HttpExchange ex) throws IOException {
        String key = StandInServers.query(ex).get("cht");
        JsonObject chart = null;
        if ("/download/get".equals(ex.getRequestURI().getPath())) {
            String json = new String(Files.readAllBytes(Paths.get(CATALOGUE)), StandardCharsets.UTF_8);
            for (JsonElement e : JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("offline_charts_list")) {
                if (e.getAsJsonObject().get("chart_hsh_key").getAsString().equals(key)) chart = e.getAsJsonObject();
            }
        }
        if (chart == null) {
            StandInServers.send(ex, 404, "text/plain", "unknown chart".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // west, south, east, north of the outline
        double[] b = {180, 90, -180, -90};
        for (JsonElement e : chart.getAsJsonArray("Coordinates")) {
            double lat = e.getAsJsonObject().get("Lat").getAsDouble(), lon = e.getAsJsonObject().get("Lon").getAsDouble();
            b[0] = Math.min(b[0], lon);
            b[1] = Math.min(b[1], lat);
            b[2] = Math.max(b[2], lon);
            b[3] = Math.max(b[3], lat);
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(zip)) {
            JsonObject names = chart.getAsJsonObject("mbtiles_names");
            for (int z = 6; z <= 17; z++) {
                String name = names.get("chart" + z).getAsString();
                if (name.equalsIgnoreCase("null")) continue;
                zos.putNextEntry(new ZipEntry(name));
                zos.write(mbtiles(name, chart.get("chart_name").getAsString(), z, b));
                zos.closeEntry();
            }
        } catch (SQLException e) {
            throw new IOException(e);
        }
        StandInServers.send(ex, 200, "application/zip", zip.toByteArray());
    }

    /** An MBTiles file (metadata and TMS-numbered PNG tiles) of zoom z over bounds b. */
    private static byte[] mbtiles(String file, String chartName, int z, double[] b) throws IOException, SQLException {
        File f = File.createTempFile("chart", ".mbtiles");
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + f.getAbsolutePath())) {
            c.setAutoCommit(false);
            try (Statement s = c.createStatement()) {
                s.execute("CREATE TABLE metadata (name text, value text)");
                s.execute("CREATE TABLE tiles (zoom_level integer, tile_column integer, tile_row integer, tile_data blob)");
            }
            String[][] meta = {{"name", file.substring(0, file.lastIndexOf('.'))}, {"type", "baselayer"}, {"version", "1"},
                    {"description", chartName}, {"format", "png"}, {"minzoom", String.valueOf(z)}, {"maxzoom", String.valueOf(z)},
                    {"bounds", b[0] + "," + b[1] + "," + b[2] + "," + b[3]}};
            try (PreparedStatement m = c.prepareStatement("INSERT INTO metadata VALUES (?, ?)")) {
                for (String[] kv : meta) {
                    m.setString(1, kv[0]);
                    m.setString(2, kv[1]);
                    m.executeUpdate();
                }
            }
            try (PreparedStatement t = c.prepareStatement("INSERT INTO tiles VALUES (?, ?, ?, ?)")) {
                for (int x = tileX(b[0], z); x <= tileX(b[2], z); x++) {
                    for (int y = tileY(b[3], z); y <= tileY(b[1], z); y++) {
                        ByteArrayOutputStream png = new ByteArrayOutputStream();
                        ImageIO.write(TileStandIn.render(1, chartName, z, x, y), "png", png);
                        t.setInt(1, z);
                        t.setInt(2, x);
                        t.setInt(3, (1 << z) - 1 - y);
                        t.setBytes(4, png.toByteArray());
                        t.executeUpdate();
                    }
                }
            }
            c.commit();
        }
        byte[] data = Files.readAllBytes(f.toPath());
        f.delete();
        return data;
    }

    private static int tileX(double lon, int z) {
        return (int) ((lon + 180) / 360 * (1 << z));
    }

    private static int tileY(double lat, int z) {
        double r = Math.toRadians(lat);
        return (int) ((1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * (1 << z));
    }
}
