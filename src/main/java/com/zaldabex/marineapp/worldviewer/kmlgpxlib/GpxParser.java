/*
 * Reads a GPX file with SAX on an AsyncTask and turns each wpt, rte and trk into a CommonMain
 * whose coordinates are "lon,lat" text. Route points are joined into one newline-separated string,
 * and a track keeps one such string per trkseg. Text of an item's child elements, such as name, is
 * collected per item and read when the item closes. The constructor starts the parse at once. The
 * delegate is then called on the main thread with either gpxdone and the list, or gpxerror.
 */
package com.zaldabex.marineapp.worldviewer.kmlgpxlib;

import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GpxParser {
    private Gpxparserdel del;
    /**
     * Filled on the background thread and handed to the delegate only after the parse ends.
     */
    private ArrayList<CommonMain> place;

    public interface Gpxparserdel {
        void gpxdone(ArrayList<CommonMain> arrayList);

        void gpxerror();
    }

    public GpxParser(Gpxparserdel dell, String file_path) {
        this.del = dell;
        parse(file_path);
    }

    private void parse(String gpxpath) {
        // The path travels through the task's field, so no execute arguments are needed.
        new GpxAsyncParser(gpxpath).execute(new String[0]);
    }

    private class GpxAsyncParser extends AsyncTask<String, String, String> {
        String filePath;
        SAXParser saxparser;

        /**
         * If the parser cannot be created, saxparser stays null; the later parse call then throws
         * NullPointerException, which is caught as a RuntimeException and reported as "error".
         */
        GpxAsyncParser(String filename) {
            try {
                this.filePath = filename;
                this.saxparser = SAXParserFactory.newInstance().newSAXParser();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e2) {
                e2.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before each parse, so every run starts with an empty list.
            GpxParser.this.place = new ArrayList();
        }

        @Override
        protected String doInBackground(String... strings) {
            DefaultHandler handler = new DefaultHandler() {
                // Child element text keyed by tag for the current item. It is null until the first
                // wpt, rte or trk, so text before that is never buffered.
                HashMap<String, String> row;
                String currEle = "";
                CommonMain placemark = null;
                // Accumulates "\nlon,lat" for each rtept or trkpt. Route and track end tags store
                // it and clear it.
                String wpo = "";
                StringBuilder data = null;
                // True between a point's start and end tags, so point children like ele or time
                // stay out of row.
                boolean inPoint = false;

                @Override
                public void startDocument() throws SAXException {
                    super.startDocument();
                }

                @Override
                public void endDocument() throws SAXException {
                }

                @Override
                public void startElement(String str, String localName, String qName, Attributes attributes) throws SAXException {
                    // Key under which the text of this element is stored when it ends; data is
                    // reset below for each start tag.
                    this.currEle = qName;
                    if (qName.equalsIgnoreCase("trk")) {
                        this.row = new HashMap<>();
                        this.placemark = new CommonMain();
                        this.placemark.type = "trk";
                        this.placemark.trackpoly = new TrackPoly();
                        this.placemark.trackpoly.trackcordinates = new ArrayList<>();
                    } else if (qName.equalsIgnoreCase("wpt")) {
                        this.row = new HashMap<>();
                        this.placemark = new CommonMain();
                        this.placemark.type = "wpt";
                        this.placemark.point = new WayPoint();
                        // lon stays as text while lat goes through parseDouble, so "43.20" becomes
                        // "43.2". A missing or non-numeric lat ends the parse through gpxerror.
                        this.placemark.point.pointcoordinates = attributes.getValue("lon") + "," + Double.parseDouble(attributes.getValue("lat"));
                    } else if (qName.equalsIgnoreCase("rte")) {
                        this.row = new HashMap<>();
                        this.placemark = new CommonMain();
                        this.placemark.type = "rte";
                        this.placemark.lineroute = new RouteLine();
                    } else if (qName.equalsIgnoreCase("rtept")) {
                        // With lon 1.5 and lat 43.20, this adds "\n1.5,43.2".
                        this.wpo += "\n" + attributes.getValue("lon") + "," + Double.parseDouble(attributes.getValue("lat"));
                        this.inPoint = true;
                    } else if (qName.equalsIgnoreCase("trkpt")) {
                        this.wpo += "\n" + attributes.getValue("lon") + "," + Double.parseDouble(attributes.getValue("lat"));
                        this.inPoint = true;
                    }
                    this.data = null;
                }

                @Override
                public void endElement(String uri, String localName, String qName) throws SAXException {
                    if (qName.equalsIgnoreCase("wpt")) {
                        // An item with no name element gets a null name.
                        this.placemark.name = this.row.get("name");
                        GpxParser.this.place.add(this.placemark);
                        this.placemark = null;
                    } else if (qName.equalsIgnoreCase("trk")) {
                        this.placemark.name = this.row.get("name");
                        GpxParser.this.place.add(this.placemark);
                        this.placemark = null;
                    } else if (qName.equalsIgnoreCase("rte")) {
                        this.placemark.name = this.row.get("name");
                        this.placemark.lineroute.linecoordinates = this.wpo;
                        this.wpo = "";
                        GpxParser.this.place.add(this.placemark);
                        this.placemark = null;
                    } else if (qName.equalsIgnoreCase("trkseg")) {
                        // Each trkseg adds one string, so a track with two segments ends with two
                        // entries.
                        this.placemark.trackpoly.trackcordinates.add(this.wpo);
                        this.wpo = "";
                    } else if (qName.equalsIgnoreCase("rtept") || qName.equalsIgnoreCase("trkpt")) {
                        this.inPoint = false;
                    } else if (this.row != null && this.data != null && !this.inPoint) {
                        // The text is stored as the XML gives it, so "+" and "%" stay as written.
                        String d2 = this.data.toString();
                        this.row.put(this.currEle, d2);
                    }
                }

                @Override
                public void characters(char[] chars, int start, int length) throws SAXException {
                    if (this.row != null) {
                        if (this.data == null) {
                            this.data = new StringBuilder();
                        }
                        // SAX may deliver one text node in several chunks, and appending joins
                        // them.
                        this.data.append(new String(chars, start, length));
                    }
                }
            };
            String str = this.filePath;
            // A null path skips parsing and returns null, so gpxdone receives an empty list.
            if (str != null) {
                try {
                    this.saxparser.parse(new File(str), handler);
                } catch (IOException e) {
                    e.printStackTrace();
                    // onPostExecute reports the error on the main thread instead of gpxdone.
                    return "error";
                } catch (SAXException | RuntimeException e2) {
                    e2.printStackTrace();
                    return "error";
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                GpxParser.this.del.gpxerror();
                return;
            }
            GpxParser.this.del.gpxdone(GpxParser.this.place);
        }
    }
}
