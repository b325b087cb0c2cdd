/*
 * Replaces the two ActiveCaptain servers the app posts to: http://activecaptain.com/FLY2/v2015_1.php
 * (c=validate: login; syncCounts, syncD, syncR: the records changed since a time; newR: post a review)
 * and http://www.activemap.com/xmlload.php (c=counts, details, reviews: the whole data set as a zip of
 * _details.xml or _reviews.xml behind a 15-byte length header). It answers from the users, markers and
 * reviews of stubs/servers/data/activecaptain.txt. A posted review is kept (in memory), adds to its
 * marker's rating sums and appears in later exports and syncs; the data time ("timeNow", ExportTime)
 * is the newest LastUpdate of the data.
 */

package standins;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class ActiveCaptainStandIn {
    private static final String EXPORT_URL = "http://www.activemap.com/xmlload.php";
    private static final List<String[]> USERS = new ArrayList<>();
    private static final List<Map<String, String>> MARKERS = new ArrayList<>();
    private static final List<Map<String, String>> REVIEWS = new ArrayList<>();
    /** Review fields that sum into the marker's fields of the same name plus Sum and Count. */
    private static final String[][] SUB_RATINGS = {{"cu", "Current"}, {"ho", "Holding"}, {"wi", "Wind"},
            {"wa", "Wake"}, {"sc", "Scenery"}, {"sh", "Shopping"}};
    private static long time;

    static void register() {
        try {
            for (String line : Files.readAllLines(Paths.get("stubs/servers/data/activecaptain.txt"))) {
                String[] p = line.split("\\|");
                if (p[0].equals("user")) USERS.add(p);
                if (!p[0].equals("marker") && !p[0].equals("review")) continue;
                Map<String, String> rec = new LinkedHashMap<>();
                for (int i = 1; i < p.length; i++) rec.put(p[i].substring(0, p[i].indexOf('=')), p[i].substring(p[i].indexOf('=') + 1));
                (p[0].equals("marker") ? MARKERS : REVIEWS).add(rec);
                time = Math.max(time, Long.parseLong(rec.get("LastUpdate")));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        StandInServers.host("activecaptain.com", ex -> serve(ex, "/FLY2/v2015_1.php"));
        StandInServers.host("www.activemap.com", ex -> serve(ex, "/xmlload.php"));
    }

    private static void serve(HttpExchange ex, String path) throws IOException {
        Map<String, String> f = new LinkedHashMap<>();
        for (String kv : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1).split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) f.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        if (!ex.getRequestURI().getPath().equals(path)) {
            StandInServers.send(ex, 404, "text/plain", "no such page".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] answer;
        synchronized (ActiveCaptainStandIn.class) {
            answer = answer(path.equals("/xmlload.php"), f.getOrDefault("c", ""), f, user(f.get("uc")));
        }
        if (answer == null) StandInServers.send(ex, 403, "text/plain", "result=err".getBytes(StandardCharsets.UTF_8));
        else StandInServers.send(ex, 200, "text/plain", answer);
    }

    /** The answer to command c, or null when the command needs a known user code and has none. */
    private static byte[] answer(boolean export, String c, Map<String, String> f, String[] user) throws IOException {
        long since = parse(f.get("time"), Long.MAX_VALUE);
        int start = (int) parse(f.containsKey("rec") ? f.get("rec") : f.get("start"), 0);
        int count = (int) parse(f.get("count"), 0);
        String text;
        if (export && c.equals("counts")) {
            text = user == null ? "result=err" : "result=OK&dSize=" + export(MARKERS, "MarkerDetails", "_details.xml",
                    0, MARKERS.size()).length + "&rSize=" + export(REVIEWS, "MarkerReview", "_reviews.xml", 0, REVIEWS.size()).length;
        } else if (export && (c.equals("details") || c.equals("reviews"))) {
            if (user == null) return null;
            return c.equals("details") ? export(MARKERS, "MarkerDetails", "_details.xml", start, count)
                    : export(REVIEWS, "MarkerReview", "_reviews.xml", start, count);
        } else if (export) {
            text = "result=err";
        } else if (c.equals("validate")) {
            String[] u = null;
            for (String[] candidate : USERS) {
                if (candidate[1].equalsIgnoreCase(f.getOrDefault("u", "")) && md5(rot13(candidate[2].toLowerCase())).equals(f.get("p"))) u = candidate;
            }
            text = u == null ? "result=Invalid" : "result=OK&uc=" + u[3] + "&id=" + u[4] + "&url=" + EXPORT_URL;
        } else if (c.equals("syncCounts")) {
            text = "<ActiveCaptain><result>OK</result><timeNow>" + time
                    + "</timeNow><detailCount>" + changed(MARKERS, since).size()
                    + "</detailCount><reviewCount>" + changed(REVIEWS, since).size()
                    + "</reviewCount><url>" + EXPORT_URL + "</url></ActiveCaptain>";
        } else if (c.equals("syncD") || c.equals("syncR")) {
            boolean d = c.equals("syncD");
            text = xml(changed(d ? MARKERS : REVIEWS, since), d ? "MarkerDetails" : "MarkerReview", start, count, false);
        } else if (c.equals("newR")) {
            text = newReview(f, user);
        } else {
            text = "result=err";
        }
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static String[] user(String usercode) {
        for (String[] u : USERS) {
            if (u[3].equals(usercode)) return u;
        }
        return null;
    }

    private static long parse(String value, long otherwise) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static List<Map<String, String>> changed(List<Map<String, String>> records, long since) {
        List<Map<String, String>> res = new ArrayList<>();
        for (Map<String, String> r : records) {
            if (Long.parseLong(r.get("LastUpdate")) > since) res.add(r);
        }
        return res;
    }

    /** Records start..start+count as XML, one element per field, values URL-encoded. */
    private static String xml(List<Map<String, String>> records, String tag, int start, int count, boolean exportTime) {
        StringBuilder b = new StringBuilder("<ActiveCaptain>");
        if (exportTime) b.append("<ExportTime>").append(time).append("</ExportTime>");
        for (int i = Math.max(start, 0); i < records.size() && i < (long) start + count; i++) {
            b.append('<').append(tag).append('>');
            for (Map.Entry<String, String> e : records.get(i).entrySet()) {
                b.append('<').append(e.getKey()).append('>').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
                        .append("</").append(e.getKey()).append('>');
            }
            b.append("</").append(tag).append('>');
        }
        return b.append("</ActiveCaptain>").toString();
    }

    /** The export download: 15 digits giving the length of the zip that follows, then the zip. */
    private static byte[] export(List<Map<String, String>> records, String tag, String entry, int start, int count) throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            ZipEntry e = new ZipEntry(entry);
            e.setTime(time * 1000L);
            out.putNextEntry(e);
            out.write(xml(records, tag, start, count, true).getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        ByteArrayOutputStream res = new ByteArrayOutputStream();
        res.write(String.format("%015d", zip.size()).getBytes(StandardCharsets.US_ASCII));
        zip.writeTo(res);
        return res.toByteArray();
    }

    /** Keeps a posted review of a known marker by a known user and adds its ratings to the marker. */
    private static String newReview(Map<String, String> f, String[] user) {
        Map<String, String> marker = null;
        for (Map<String, String> m : MARKERS) {
            if (m.get("ID").equals(f.get("ID"))) marker = m;
        }
        if (user == null || marker == null || f.getOrDefault("t", "").isEmpty() || f.getOrDefault("r", "").isEmpty()) {
            return "result=err";
        }
        time = Math.max(System.currentTimeMillis() / 1000, time + 1);
        long id = 0;
        for (Map<String, String> r : REVIEWS) id = Math.max(id, Long.parseLong(r.get("ID")));
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        int stars = (int) parse(f.get("s"), 0);
        Map<String, String> review = new LinkedHashMap<>();
        review.put("ID", String.valueOf(id + 1));
        review.put("MarkerID", marker.get("ID"));
        review.put("CaptainID", user[4]);
        review.put("LastUpdate", String.valueOf(time));
        review.put("CaptainText", user[5]);
        review.put("Date", day.format(new Date(time * 1000L)));
        review.put("Stars", String.valueOf(stars));
        review.put("Title", f.get("t"));
        review.put("Review", f.get("r"));
        review.put("eBCBlog", "0");
        add(marker, "Rating", stars);
        for (String[] sub : SUB_RATINGS) {
            int v = (int) parse(f.get(sub[0]), 0);
            review.put(sub[1], String.valueOf(v));
            add(marker, sub[1], v);
        }
        marker.put("LastUpdate", String.valueOf(time));
        REVIEWS.add(review);
        return "result=OK&rID=" + review.get("ID") + "&cTxt=" + URLEncoder.encode(user[5], StandardCharsets.UTF_8);
    }

    private static void add(Map<String, String> marker, String name, int rating) {
        if (rating <= 0) return;
        marker.put(name + "Sum", String.valueOf(parse(marker.get(name + "Sum"), 0) + rating));
        marker.put(name + "Count", String.valueOf(parse(marker.get(name + "Count"), 0) + 1));
    }

    private static String rot13(String s) {
        StringBuilder b = new StringBuilder();
        for (char ch : s.toCharArray()) b.append(ch >= 'a' && ch <= 'm' ? (char) (ch + 13) : ch >= 'n' && ch <= 'z' ? (char) (ch - 13) : ch);
        return b.toString();
    }

    private static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
