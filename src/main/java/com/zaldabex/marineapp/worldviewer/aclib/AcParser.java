/*
 * Parses a downloaded XML file on a background AsyncTask and streams its records into the database
 * table named by the table type. Construction starts the task at once. The SAX handler opens a
 * bulk insert at document start and builds one key/value row per MarkerDetails or MarkerReview
 * element from the URL-decoded text of its child elements. It inserts each row as its element
 * closes and ends the bulk insert at document end. An ExportTime value met during parsing is
 * written to ACConfig and saved. Review files are deleted after any parse, marker files only after
 * a successful one, and the delegate then hears done or failed.
 */
package com.zaldabex.marineapp.worldviewer.aclib;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AcParser {


    /**
     * Both callbacks are invoked from doInBackground, so they run on the task's worker thread, not
     * the main thread.
     */
    public interface AcParserDelegate {
        void done(AcParser obj);
        void failed(AcParser obj);
    }

    ActiveCaptain activeCaptain;
    AcParserDelegate del;
    String pathUrl;
    AcDatabase.TableType ty;
    boolean bulk;

    /**
     * Parsing starts inside the constructor, so done or failed can fire before the caller has kept
     * the returned reference.
     */
    public AcParser(AcParserDelegate delegate, String url, boolean bulk, AcDatabase.TableType tableType) {
        this.del = delegate;
        this.pathUrl = url;
        this.ty = tableType;
        this.bulk = bulk;
        parse(tableType);
    }

    public void parse(AcDatabase.TableType tableType) {

        new AsyncInsertData(tableType).execute();
    }

    /**
     * recordCount counts the record elements started. bulkOpen tracks whether a bulk insert is
     * open, so endBulk ends it at most once. timeElapsed holds the document parse time in
     * nanoseconds for onPostExecute.
     */
    class AsyncInsertData extends AsyncTask<String, String, String> {
        int recordCount = 0;
        boolean bulkOpen;
        SAXParser saxparser;
        long timeElapsed;

        /**
         * The tableType argument is not read here; the handler below uses the outer field ty.
         */
        protected AsyncInsertData(AcDatabase.TableType tableType) {
            try {
                SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
                // Keep external entities from being resolved
                try {
                    saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException | SAXException e) {
                    // If the factory rejects these features, the error is only logged and the
                    // parser is still built with its default settings.
                    e.printStackTrace();
                }
                saxparser = saxParserFactory.newSAXParser();
            } catch (ParserConfigurationException | SAXException e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The handler keeps its per-parse state (current row, text buffer, current element
                // name) in its own fields, so one handler instance serves one document.
                DefaultHandler dh = new DefaultHandler() {

                    HashMap<String, String> row;
                    ContentValues cv;
                    StringBuilder data;
                    String currEle;
                    ArrayList<HashMap<String, String>> rows = new ArrayList<>();
                    long lStartTime;
                    long lEndTime;
                    ACBulkInsert bulkInsert = null;

                    @Override
                    public void startDocument() throws SAXException {
                        // The returned handle is passed to every insertFast call below; end(ty) in
                        // endDocument or endBulk closes it.
                        bulkInsert = AcDatabase.startBulkInserts(ty);
                        bulkOpen = true;
                        lStartTime = System.nanoTime();
                    }

                    @Override
                    public void endDocument() throws SAXException {
                        lEndTime = System.nanoTime();
                        AcDatabase.end(ty);
                        bulkOpen = false;
                        timeElapsed = lEndTime - lStartTime;


                    }

                    @Override
                    public void startElement(String uri, String localName, String qName,
                                             Attributes attributes) throws SAXException {
                        currEle = qName;
                        // A record element starts a fresh row, and its child elements become the
                        // row's keys. ActiveCaptain elements leave the row and the buffer
                        // untouched.
                        if (currEle.equalsIgnoreCase("MarkerDetails") || currEle.equalsIgnoreCase("MarkerReview")) {
                            row = new HashMap<>();
                            recordCount++;
                            data = null;

                        } else if (currEle.equalsIgnoreCase("ActiveCaptain")) {

                        } else {
                            // Any other element clears the buffer, so its text starts empty.
                            data = null;
                        }
                    }

                    @Override
                    public void endElement(String uri, String localName,
                                           String qName) throws SAXException {

                        // Closing a record inserts the whole row and then sets row to null, which
                        // stops characters from collecting text until the next record starts.
                        if (qName.equalsIgnoreCase("MarkerDetails") || qName.equalsIgnoreCase("MarkerReview")) {
                            AcDatabase.insertFast(bulkInsert, row);
                            row = null;
                        } else if (currEle.equalsIgnoreCase("ActiveCaptain")) {

                        } else {
                            // Child values are URL-decoded and stored under currEle, the last
                            // element started, which for a leaf child is its own name. For
                            // example, <MarkerDetails><Name>Dock+A%2C1</Name></MarkerDetails>
                            // gives the row {Name="Dock A,1"}, inserted when </MarkerDetails>
                            // closes.
                            if (row != null && data != null) {
                                String v = null;
                                try {
                                    v = URLDecoder.decode(data.toString(), "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                // A failed decode leaves v null, so the key is stored with an
                                // empty value rather than dropped.
                                if (v == null) {
                                    v = "";
                                }
                                row.put(currEle, v);
                            }
                        }
                    }

                    @Override
                    public void characters(char[] ch, int start, int length) throws SAXException {
                        // SAX may deliver one text node in several chunks, so the text is appended
                        // to a lazily created buffer rather than assigned.
                        if (row != null) {
                            if (data == null) {
                                data = new StringBuilder();
                            }
                            data.append(new String(ch, start, length));
                        }

                        // To save the date time in config
                        if (currEle.equalsIgnoreCase("ExportTime") && !(new String(ch, start, length).equalsIgnoreCase("\n"))) {
                            // Each chunk of ExportTime text other than a lone newline overwrites
                            // the stored export time, and the config is saved right away.
                            String sdate = new String(ch, start, length);
                            ACConfig.setCfg(ACConfigField.ACCFG_FIELD_EXPORTTIME, sdate);
                            ACConfig.save();
                        }
                    }

                };


                // Marker parse errors fall to the outer catch, which ends the bulk insert and
                // reports failure without deleting the file. Only a successful parse deletes the
                // file before done is called.
                if (ty == AcDatabase.TableType.TT_MARKER) {
                    saxparser.parse(new File(pathUrl), dh);
                    new File(pathUrl).delete();

                    del.done(AcParser.this);
                } else if (ty == AcDatabase.TableType.TT_REVIEW) {

                    File f = new File(pathUrl);
                    boolean ok = true;


                    // The review branch catches every exception itself, so the file is deleted in
                    // either case before done or failed is reported.
                    try
                    {
                        saxparser.parse(f, dh);
                    }
                    catch(Exception e1)
                    {
                        String message = e1.getMessage();
                        System.out.println(message);
                        endBulk();
                        ok = false;
                    }
                    new File(pathUrl).delete();
                    if (ok) {
                        del.done(AcParser.this);
                    } else {
                        del.failed(AcParser.this);
                    }

                    // The returned string only reaches onPostExecute, which does not use it.
                    return "reviewtable";
                }

            } catch (SAXException | IOException e) {
                e.printStackTrace();
                endBulk();
                del.failed(AcParser.this);
            }


            return null;
        }

        /**
         * Ends the bulk insert only if startDocument opened it and endDocument has not closed it,
         * so AcDatabase.end is not called twice for one document.
         */
        private void endBulk() {
            if (bulkOpen) {
                bulkOpen = false;
                AcDatabase.end(ty);
            }
        }


        @Override
        protected void onPostExecute(String resultPath) {
            // Runs on the main thread. timeElapsed is in nanoseconds, so dividing by 1,000,000
            // gives milliseconds; 2,500,000,000 ns logs as 2500 ms. If endDocument never ran, the
            // value stays 0.
            Log.d("Done inserting ", " records. Time elapsed: " + timeElapsed / 1000000 + " ms.");
        }
    }


}
