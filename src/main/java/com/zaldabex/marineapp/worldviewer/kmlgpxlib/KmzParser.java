/*
 * Extracts a KMZ archive on an AsyncTask into a kmzfiles folder under the app directory and
 * reports the extracted KML file to a Kmzparserdel. The constructor builds the target path from
 * MainActivity.appName and starts the task at once. doInBackground walks the zip entries, checks
 * each one with entryFile and copies file contents out. onPostExecute then passes the last .kml
 * file seen, or null if the archive had none, to kmzdone.
 */
package com.zaldabex.marineapp.worldviewer.kmlgpxlib;

import android.os.AsyncTask;
import android.util.Log;

import com.zaldabex.marineapp.worldviewer.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class KmzParser {

    private String PATH;
    private Kmzparserdel del;
    private File kmlfile;

    public KmzParser(Kmzparserdel delegate, String path) {
        this.del = delegate;
        // Depends on MainActivity.appName already being set. The trailing separator matters
        // because _dirChecker appends entry names straight onto this string.
        this.PATH = MainActivity.appName.toString() + "/Kmlkmzgpx/kmzfiles/";
        parse(path);
    }

    private void parse(String path) {
        KmzParser.KmzAsyncParser myTask = new KmzParser.KmzAsyncParser(path);
        myTask.execute();
    }

    private class KmzAsyncParser extends AsyncTask<String, String, String> {
        String filePath;

        KmzAsyncParser(String filePath) {
            this.filePath = filePath;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... args) {
            try (FileInputStream fin = new FileInputStream(filePath);
                 ZipInputStream zin = new ZipInputStream(fin)) {
                ZipEntry ze = null;
                while ((ze = zin.getNextEntry()) != null) {
                    Log.v("Decompress", "Unzipping " + ze.getName());

                    if (ze.isDirectory()) {
                        // Called here only for its check, so a directory entry that points outside
                        // the target folder aborts the whole extraction.
                        entryFile(ze.getName());
                        _dirChecker(ze.getName());
                    } else {
                        String fileName = ze.getName();
                        File file = entryFile(fileName);
                        if(fileName.endsWith(".kml")){
                            kmlfile = file;
                        }
                        System.out.println("file unzip : "+ file.getAbsoluteFile());
                        // Parent folders are created for every file because an archive may hold
                        // files without separate directory entries.
                        new File(file.getParent()).mkdirs();
                        try (FileOutputStream fout = new FileOutputStream(file)) {

                            if(ze.getName().endsWith(".kml")) {
                                kmlfile = file;
                            }

                            // Copies one byte at a time; read returns -1 at the end of the current
                            // entry, not at the end of the whole archive.
                            for (int c = zin.read(); c != -1; c = zin.read()) {
                                fout.write(c);
                            }

                            zin.closeEntry();
                            fout.close();
                        }
                    }
                }
                zin.close();

            } catch (Exception e) {
                Log.e("Decompress", "unzip", e);
                // Runs on the worker thread. onPostExecute still follows and calls kmzdone with
                // any KML file extracted before the error.
                del.kmzerror();
            }
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            del.kmzdone(kmlfile);
        }
    }


    /**
     * Resolves an entry name under PATH and rejects it when its canonical path leaves the base.
     * For example, "../x.kml" throws IOException, while "doc.kml" or "files/a.png" pass.
     */
    private File entryFile(String name) throws IOException {
        File base = new File(PATH);
        File file = new File(base, name);
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator)) {
            throw new IOException("Entry outside target folder: " + name);
        }
        return file;
    }

    private void _dirChecker(String dir) {
        File f = new File(PATH + dir);

        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }

    public interface Kmzparserdel {
        void kmzdone(File location);
        void kmzerror();
    }
}
