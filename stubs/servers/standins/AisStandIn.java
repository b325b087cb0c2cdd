/*
 * Replaces the AIS vessel downloads of downloads.marinevendor.example (GET /download/get?cht=NAME,
 * client certificate required by the harness). cht FTM_AIS_DATABASE_Latest gets a zip holding
 * FTM_AIS_DATABASE_Latest.db (table aisdatatable, every vessel column in the order the app reads
 * them), cht FTM_AIS_DATABASE_Update a zip holding FTM_AIS_DATABASE_Update.db (table aisupdatetable,
 * the fields that change). Both are built for each request from data/ais_vessels.csv: each vessel's
 * last report, AGE minutes before the request, has it moved from its position at the start of that
 * hour by its course and speed. Any other cht gets 404.
 */

package standins;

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
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class AisStandIn {
    private static final String LATEST = "FTM_AIS_DATABASE_Latest", UPDATE = "FTM_AIS_DATABASE_Update";
    private static final List<String> ALL = Arrays.asList("MMSI INTEGER PRIMARY KEY NOT NULL", "NAME TEXT", "TIME TEXT",
            "LONGITUDE FLOAT", "LATITUDE FLOAT", "COG FLOAT", "SOG FLOAT", "HEADING INTEGER", "ROT INTEGER",
            "NAVSTAT INTEGER", "IMO FLOAT", "CALLSIGN TEXT", "TYPE INTEGER", "AIS_TYPE_A INTEGER", "AIS_TYPE_B INTEGER",
            "AIS_TYPE_C INTEGER", "AIS_TYPE_D INTEGER", "DRAUGHT INTEGER", "DEST TEXT", "ETA TEXT");
    private static final List<String> MOVING = Arrays.asList("MMSI INTEGER PRIMARY KEY NOT NULL", "TIME TEXT",
            "LONGITUDE FLOAT", "LATITUDE FLOAT", "COG FLOAT", "SOG FLOAT", "HEADING INTEGER", "NAVSTAT INTEGER",
            "DEST TEXT", "ETA TEXT");
    /** Data columns stored under another name. */
    private static final Map<String, String> RENAMED = Map.of("A", "AIS_TYPE_A", "B", "AIS_TYPE_B", "C", "AIS_TYPE_C", "D", "AIS_TYPE_D");

    static void register() {
        StandInServers.host("downloads.marinevendor.example", AisStandIn::serve);
    }

    private static void serve(HttpExchange ex) throws IOException {
        String cht = StandInServers.query(ex).get("cht");
        if (!ex.getRequestURI().getPath().equals("/download/get") || !LATEST.equals(cht) && !UPDATE.equals(cht)) {
            StandInServers.send(ex, 404, "text/plain", ("no download " + cht).getBytes(StandardCharsets.UTF_8));
            return;
        }
        File db = File.createTempFile("ais", ".db");
        try {
            build(db, LATEST.equals(cht), System.currentTimeMillis());
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(zip)) {
                z.putNextEntry(new ZipEntry(cht + ".db"));
                Files.copy(db.toPath(), z);
            }
            StandInServers.send(ex, 200, "application/zip", zip.toByteArray());
        } catch (SQLException e) {
            throw new IOException(e);
        } finally {
            db.delete();
        }
    }

    private static void build(File db, boolean latest, long now) throws IOException, SQLException {
        List<String> cols = latest ? ALL : MOVING;
        List<String> lines = Files.readAllLines(Paths.get("stubs/servers/data/ais_vessels.csv"), StandardCharsets.UTF_8);
        String[] head = lines.get(1).split(";");
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db)) {
            c.setAutoCommit(false);
            try (Statement st = c.createStatement()) {
                st.execute("CREATE TABLE " + (latest ? "aisdatatable" : "aisupdatetable") + " (" + String.join(", ", cols) + ")");
            }
            StringBuilder sql = new StringBuilder("INSERT INTO " + (latest ? "aisdatatable" : "aisupdatetable") + " VALUES (?");
            for (int i = 1; i < cols.size(); i++) sql.append(", ?");
            try (PreparedStatement ps = c.prepareStatement(sql.append(")").toString())) {
                for (String line : lines.subList(2, lines.size())) {
                    String[] f = line.split(";", -1);
                    Map<String, String> v = new HashMap<>();
                    for (int i = 0; i < head.length; i++) v.put(RENAMED.getOrDefault(head[i], head[i]), f[i]);
                    report(v, now);
                    for (int i = 0; i < cols.size(); i++) {
                        String value = v.get(cols.get(i).substring(0, cols.get(i).indexOf(' ')));
                        ps.setString(i + 1, value.isEmpty() ? null : value);
                    }
                    ps.addBatch();
                }
                ps.executeBatch();
            }
            c.commit();
        }
    }

    /**
     * Sets TIME, LATITUDE and LONGITUDE of the vessel's last report: dead reckoning from LAT/LON for
     * the time from the start of that report's hour.
     */
    private static void report(Map<String, String> v, long now) {
        long time = now - Long.parseLong(v.get("AGE")) * 60000;
        double hours = time % 3600000 / 3600000.0;
        double nm = Double.parseDouble(v.get("SOG")) * hours, cog = Math.toRadians(Double.parseDouble(v.get("COG")));
        double lat = Double.parseDouble(v.get("LAT")), lon = Double.parseDouble(v.get("LON"));
        v.put("LATITUDE", String.format(Locale.ROOT, "%.6f", lat + nm * Math.cos(cog) / 60));
        v.put("LONGITUDE", String.format(Locale.ROOT, "%.6f", lon + nm * Math.sin(cog) / 60 / Math.cos(Math.toRadians(lat))));
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        v.put("TIME", f.format(new Date(time)));
    }
}
