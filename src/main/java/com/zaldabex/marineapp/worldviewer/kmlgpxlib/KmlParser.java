/*
 * Parses a KML file on an AsyncTask into a list of CommonMain placemarks and hands the list to a
 * Kmlparserdel. The constructor starts parsing at once, so the delegate must be ready before
 * construction. onPreExecute makes a fresh list on the UI thread. doInBackground streams the file
 * through a SAX handler that fills one CommonMain per Placemark, and onPostExecute passes the list
 * to kmldone. The handler keeps per-placemark state in a string map plus a CommonMain, and it
 * gathers text only while inside a Placemark.
 */
package com.zaldabex.marineapp.worldviewer.kmlgpxlib;

import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class KmlParser {

    /**
     * kmlerror is called from the background thread, while kmldone is called on the UI thread.
     */
    private Kmlparserdel del;
    /**
     * Shared by the task's callbacks: onPreExecute replaces it on each run, the worker thread
     * fills it and onPostExecute reads it.
     */
    private ArrayList<CommonMain> place;

    public KmlParser(Kmlparserdel delegate, String path) {
        this.del = delegate;
        parse(path);
    }

    private void parse(String path) {
        KmlAsyncParser myTask = new KmlAsyncParser(path);
        // Runs with no arguments because the path goes in through the task's constructor, so
        // doInBackground ignores its varargs.
        myTask.execute();
    }

    private class KmlAsyncParser extends AsyncTask<String, String, String> {

        SAXParser saxparser;
        String filePath;

        KmlAsyncParser(String filePath) {
            try {
                this.filePath = filePath;
                // If creating the parser fails, the exception is only printed and saxparser stays
                // null.
                saxparser = SAXParserFactory.newInstance().newSAXParser();
            } catch (ParserConfigurationException | SAXException e) {
                e.printStackTrace();
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
            place = new ArrayList<>();
        }

        protected String doInBackground(String... args) {
            DefaultHandler handler = new DefaultHandler() {

                // Text of each element inside the current Placemark, keyed by element qName. It is
                // null outside a Placemark, which also switches off text collection in characters.
                HashMap<String, String> row;
                CommonMain placemark;
                // Name of the most recently started element; the fallback in endElement stores
                // gathered text under this key.
                String currEle;
                StringBuilder data;
                // Accumulates the gx:coord values of the Placemark being read, each prefixed by a
                // newline.
                String gxcord;

                @Override
                public void startDocument() throws SAXException {
                }

                @Override
                public void endDocument() throws SAXException {
                }

                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    // Do not load external entities
                    return new InputSource(new StringReader(""));
                }

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes)
                        throws SAXException {
                    currEle = qName;
                    // A new Placemark resets the map, the result object and the gx:coord buffer,
                    // so nothing carries over from the previous one.
                    if (qName.equalsIgnoreCase("Placemark")) {
                        row = new HashMap<>();
                        placemark = new CommonMain();
                        gxcord = "";
                    } else if (qName.equalsIgnoreCase("Polygon")) {
                        row.put("type", "Polygon");
                        placemark.type = "Polygon";
                        placemark.trackpoly = new TrackPoly();
                        placemark.trackpoly.trackcordinates = new ArrayList<>();
                    } else if (qName.equalsIgnoreCase("Point")) {
                        row.put("type", "point");
                        placemark.type = "point";
                        placemark.point = new WayPoint();
                    } else if (qName.equalsIgnoreCase("Linestring")) {
                        row.put("type", "linestring");
                        placemark.type = "linestring";
                        placemark.lineroute = new RouteLine();
                    }
                    // Cleared on every start tag so text from a parent or an earlier sibling is
                    // not carried into the next element's value.
                    data = null;
                }

                @Override
                public void endElement(String uri, String localName, String qName) throws SAXException {
                    // The name comes from the map, so it is the text of the last name element seen
                    // in this Placemark, or null if there was none.
                    if (qName.equalsIgnoreCase("Placemark")) {
                        placemark.name = row.get("name");
                        row = null;
                        place.add(placemark);
                        placemark = null;
                    } else if (qName.equalsIgnoreCase("outerBoundaryIs")) {
                        // Boundary rings reuse the text stored when the inner coordinates element
                        // ended. Outer and inner rings go into the same list in document order.
                        row.put("polygonouter", row.get("coordinates"));
                        placemark.trackpoly.trackcordinates.add(row.get("coordinates"));
                    } else if (qName.equalsIgnoreCase("innerBoundaryIs")) {
                        row.put("polygoninner", row.get("coordinates"));
                        placemark.trackpoly.trackcordinates.add(row.get("coordinates"));
                    } else if (qName.equalsIgnoreCase("point")) {
                        row.put("point", row.get("coordinates"));
                        placemark.point.pointcoordinates = row.get("coordinates");
                    } else if (qName.equalsIgnoreCase("linestring")) {
                        row.put("linestring", row.get("coordinates"));
                        placemark.lineroute.linecoordinates = row.get("coordinates");
                    } else if (qName.equalsIgnoreCase("gx:track")) {
                        // Two gx:coord values give gxcord "\n-122.2 37.4 150\n-122.3 37.5 156".
                        // Trimming and replacing spaces yields "-122.2,37.4,150\n-122.3,37.5,156",
                        // the comma-tuple form the coordinate getters read.
                        row.put("gxtrack", gxcord.trim().replaceAll(" ", ","));
                        // Turning the leading newline into a space leaves one array element per
                        // gx:coord. A track with one sample therefore becomes a point, and two or
                        // more samples become a line string.
                        String[] coord = gxcord.replaceFirst("\n", " ").split("\n");
                        if (coord.length < 2) {
                            row.put("type", "point");
                            placemark.point = new WayPoint();
                            placemark.type = "point";
                            placemark.point.pointcoordinates = row.get("gxtrack");
                        } else {
                            row.put("type", "linestring");
                            placemark.lineroute = new RouteLine();
                            placemark.type = "linestring";
                            placemark.lineroute.linecoordinates = row.get("gxtrack");
                        }
                    } else if (row != null && data != null) {
                        // Every value is stored as the XML gives it, so "+" and "%" stay as written.
                        String decodedString = data.toString();
                        row.put(currEle, decodedString);
                        // Each gx:coord is also appended to the track buffer, because the map
                        // keeps only the last value per key.
                        if (currEle.equalsIgnoreCase("gx:coord")) {
                            gxcord = gxcord + "\n" + decodedString;
                        }
                    }
                }

                @Override
                public void characters(char[] ch, int start, int length) throws SAXException {
                    if (row != null) {
                        if (data == null) {
                            data = new StringBuilder();
                        }
                        // SAX may deliver one element's text in several chunks, so the chunks are
                        // appended rather than assigned.
                        data.append(new String(ch, start, length));
                    }
                }
            };
            // With a null path nothing is parsed, and kmldone still receives the empty list.
            if (filePath != null) {
                try {
                    saxparser.parse(new File(filePath), handler);
                } catch (SAXException | IOException | RuntimeException e) {
                    e.printStackTrace();
                    // onPostExecute still runs after this and passes kmldone whatever placemarks
                    // were collected before the failure.
                    del.kmlerror();
                }
            }
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            del.kmldone(place);
        }
    }

    public interface Kmlparserdel {
        void kmldone(ArrayList<CommonMain> places);
        void kmlerror();
    }
}
